package org.oscim.c;

/**
 * Stand-in for the vector map renderer (not the real library): a point on the screen or in
 * projected space, x in a and y in b.
 */
public class h {
    public double a;
    public double b;

    public h() {
    }

    public h(double x, double y) {
        a = x;
        b = y;
    }
}
