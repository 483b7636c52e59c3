package org.oscim.c;

/**
 * Stand-in for the vector map renderer (not the real library): a map position. a and b are the
 * map centre in the Mercator unit square (see {@link g}), c the scale (the world is
 * {@link l#a} * c pixels wide), d the bearing and e the tilt in degrees.
 */
public class f {
    /** Smallest and largest scale a position takes. */
    public static final double MIN_SCALE = 1;
    public static final double MAX_SCALE = 1 << 22;

    public double a = 0.5;
    public double b = 0.5;
    public double c = 1;
    public float d;
    public float e;

    public f() {
    }

    /** The scale. */
    public double a() {
        return c;
    }

    /** The zoom level the scale falls in (scale 2^z up to 2^(z+1)). */
    public int b() {
        return c < 1 ? 0 : (int) Math.floor(Math.log(c) / Math.log(2));
    }

    /** Centre as a point. */
    public c c() {
        return new c(d(), e());
    }

    /** Latitude of the centre in degrees. */
    public double d() {
        return g.b(b);
    }

    /** Longitude of the centre in degrees. */
    public double e() {
        return g.d(a);
    }

    /** Sets the scale. */
    public void a(double scale) {
        c = scale;
    }

    /** Sets the centre. */
    public void a(double latitude, double longitude) {
        a = g.c(longitude);
        b = g.a(latitude);
    }

    /** Copies another position into this one. */
    public void a(f other) {
        a = other.a;
        b = other.b;
        c = other.c;
        d = other.d;
        e = other.e;
    }

    @Override
    public String toString() {
        return "[lat=" + d() + ",lon=" + e() + ",scale=" + c + ",bearing=" + d + ",tilt=" + e + "]";
    }
}
