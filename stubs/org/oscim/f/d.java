package org.oscim.f;

import org.oscim.renderer.GLMatrix;

/**
 * Stand-in for the vector map renderer (not the real library): the map's viewport. It holds the
 * map position (a), the screen size (p is the width) and the matrices derived from them, and
 * converts between screen pixels and geographic points. The map lies flat: the tilt (a.e) feeds
 * the matrices but not the conversions. The bearing (a.d) turns the map clockwise on the screen.
 * a() recomputes the matrices after every change; subclasses may override it.
 */
public class d {
    /** Current map position. */
    protected final org.oscim.c.f a = new org.oscim.c.f();
    /** Projection: screen pixels around the centre to GL clip space. */
    protected final GLMatrix b = new GLMatrix();
    /** Inverse of the projection. */
    protected final GLMatrix d = new GLMatrix();
    /** Rotation by bearing, then tilt. */
    protected final GLMatrix e = new GLMatrix();
    /** View matrix. */
    protected final GLMatrix f = new GLMatrix();
    /** View-projection matrix. */
    protected final GLMatrix g_2 = new GLMatrix();
    /** Unprojection matrix (clip space back to screen pixels). */
    protected final GLMatrix h = new GLMatrix();
    /** Scratch matrix. */
    protected final GLMatrix i = new GLMatrix();
    /** Screen width in pixels. */
    protected float p;
    private float height;

    public d() {
    }

    /** Sets the screen size and recomputes the matrices. */
    public synchronized void setScreenSize(int width, int height) {
        this.p = width;
        this.height = height;
        if (width > 0 && height > 0) {
            b.b(2f / width, -2f / height, 1f / 1000);
            d.b(width / 2f, -height / 2f, 1000);
        } else {
            b.a();
            d.a();
        }
        a();
    }

    public synchronized float getWidth() {
        return p;
    }

    public synchronized float getHeight() {
        return height;
    }

    /** Recomputes the matrices from the position and screen size. */
    protected void a() {
        e.a(a.d, 0, 0, 1);
        i.a(a.e, 1, 0, 0);
        e.c(i);
        f.a(e);
        g_2.a(b, f);
        h.b(p, p, 1f);
        i.d(e);
        i.c(h);
        h.a(i, d);
    }

    /** Moves the map content by mx, my screen pixels. */
    public synchronized void a(float mx, float my) {
        move(mx, my);
        a();
    }

    private void move(double mx, double my) {
        double rad = Math.toRadians(a.d);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        double x = mx * cos + my * sin;
        double y = -mx * sin + my * cos;
        double worldSize = org.oscim.c.l.a * a.c;
        a.a -= x / worldSize;
        a.b -= y / worldSize;
        limit(a);
    }

    /**
     * Multiplies the scale by scale, keeping the map point under the pivot (pixels from the
     * screen centre) in place. False when the scale is at its limit and nothing changed.
     */
    public synchronized boolean a(float scale, float pivotX, float pivotY) {
        double newScale = clampScale(a.c * scale);
        double factor = newScale / a.c;
        if (factor == 1) {
            return false;
        }
        if (pivotX != 0 || pivotY != 0) {
            move(pivotX * (1 / factor - 1), pivotY * (1 / factor - 1));
        }
        a.c = newScale;
        a();
        return true;
    }

    /** Takes a new map position (scale and centre are kept within range). */
    public synchronized void a(org.oscim.c.f position) {
        a.a(position);
        limit(a);
        a();
    }

    /** Copies the current position into out. */
    public synchronized boolean getMapPosition(org.oscim.c.f out) {
        out.a(a);
        return true;
    }

    /** Sets the bearing in degrees. */
    public synchronized void setRotation(double degree) {
        double bearing = degree % 360;
        if (bearing < 0) {
            bearing += 360;
        }
        a.d = (float) bearing;
        a();
    }

    /** The geographic point at screen pixel x, y (from the top left corner). */
    public synchronized org.oscim.c.c b(float x, float y) {
        double dx = x - p / 2;
        double dy = y - height / 2;
        double rad = Math.toRadians(a.d);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        double worldSize = org.oscim.c.l.a * a.c;
        double mx = a.a + (dx * cos + dy * sin) / worldSize;
        double my = a.b + (-dx * sin + dy * cos) / worldSize;
        mx -= Math.floor(mx);
        my = Math.max(0, Math.min(1, my));
        return new org.oscim.c.c(org.oscim.c.g.b(my), org.oscim.c.g.d(mx));
    }

    public org.oscim.c.c fromScreenPoint(float x, float y) {
        return b(x, y);
    }

    /** Screen pixel of a geographic point, relative to the screen centre, into out. */
    public synchronized void b(org.oscim.c.c point, org.oscim.c.h out) {
        double worldSize = org.oscim.c.l.a * a.c;
        double dx = org.oscim.c.g.c(point.b()) - a.a;
        // the shorter way round the date line
        if (dx > 0.5) {
            dx -= 1;
        } else if (dx < -0.5) {
            dx += 1;
        }
        double mx = dx * worldSize;
        double my = (org.oscim.c.g.a(point.a()) - a.b) * worldSize;
        double rad = Math.toRadians(a.d);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        out.a = mx * cos - my * sin;
        out.b = mx * sin + my * cos;
    }

    public void toScreenPoint(org.oscim.c.c point, org.oscim.c.h out) {
        b(point, out);
    }

    private static void limit(org.oscim.c.f position) {
        position.c = clampScale(position.c);
        position.a -= Math.floor(position.a);
        position.b = Math.max(0, Math.min(1, position.b));
    }

    private static double clampScale(double scale) {
        if (!(scale >= org.oscim.c.f.MIN_SCALE)) {
            return org.oscim.c.f.MIN_SCALE;
        }
        return Math.min(scale, org.oscim.c.f.MAX_SCALE);
    }
}
