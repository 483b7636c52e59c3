package org.oscim.c;

/**
 * Stand-in for the vector map renderer (not the real library): one map element (MapElement) with
 * its geometry, tags and layer. The geometry is a list of x/y pairs in a (tile pixels), cut into
 * parts; index holds the number of floats of each part, ending with -1.
 */
public class e {
    public static final int NONE = 0;
    public static final int POINT = 1;
    public static final int LINE = 2;
    public static final int POLY = 3;

    /** x/y pairs; the array may be longer than the points held (see pointPos). */
    public float[] a = new float[16];
    /** Floats held per part; -1 after the last part. */
    public int[] index = new int[] { -1, -1 };
    /** Number of floats held in a. */
    public int pointPos;
    /** Part being filled. */
    public int indexPos = -1;
    /** One of NONE, POINT, LINE, POLY. */
    public int type = NONE;
    /** Drawing layer (OSM layer tag + 5). */
    public int layer = 5;
    public final TagSet g = new TagSet();

    public e() {
    }

    /** Number of points held. */
    public int a() {
        return pointPos / 2;
    }

    /** Sets the drawing layer. */
    public void b(int layer) {
        this.layer = layer;
    }

    /** Starts a new line part; a line element keeps earlier parts. */
    public void f() {
        startPart(LINE);
    }

    public void startPoints() {
        startPart(POINT);
    }

    /** Starts a polygon; later parts of the same polygon element are its holes. */
    public void startPolygon() {
        startPart(POLY);
    }

    /** Adds a point to the current part. */
    public void a(float x, float y) {
        if (indexPos < 0) {
            startPart(type == NONE ? POINT : type);
        }
        if (pointPos + 2 > a.length) {
            float[] grown = new float[a.length * 2];
            System.arraycopy(a, 0, grown, 0, pointPos);
            a = grown;
        }
        a[pointPos++] = x;
        a[pointPos++] = y;
        index[indexPos] += 2;
    }

    private void startPart(int partType) {
        if (type != NONE && type != partType) {
            throw new IllegalStateException("element already holds type " + type);
        }
        type = partType;
        indexPos++;
        if (indexPos + 1 >= index.length) {
            int[] grown = new int[index.length * 2];
            System.arraycopy(index, 0, grown, 0, index.length);
            index = grown;
        }
        index[indexPos] = 0;
        index[indexPos + 1] = -1;
    }
}
