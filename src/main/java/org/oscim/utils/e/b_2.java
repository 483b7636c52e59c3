package org.oscim.utils.e;

public class b_2<T extends b_2<T, E>, E> {

    /**
     * Parent node (a) and the four child nodes (b to e)
     */
    public T a, b, c, d, e;
    public E f;

    /**
     * Child number in parent (0,1,2,3)
     */
    int g;
    /**
     * number of childs (references)
     */
    int h = 0;

    /**
     * Returns the parent's value, not this node's.
     */
    public E a() {
        return a.f;
    }

    /**
     * Returns null when that child is missing or the quadrant is outside 0..3.
     */
    public E a(int quadrant) {
        E empty = null;
        switch (quadrant) {
            case 0:
                return b != null ? b.f : empty;
            case 1:
                return c != null ? c.f : empty;
            case 2:
                return d != null ? d.f : empty;
            case 3:
                return e != null ? e.f : empty;
            default:
                return null;
        }
    }

}
