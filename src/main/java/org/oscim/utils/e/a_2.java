package org.oscim.utils.e;

/**
 * Quad-tree index with reference-counted nodes. Nodes whose count drops to zero are unlinked and
 * kept in the pool c for reuse.
 */
public abstract class a_2<T extends b_2<T, E>, E> {

    /**
     * This is top-tile in quad-tree
     */
    protected final T b;

    /**
     * Pool of recycled nodes
     */
    protected T c;

    public a_2() {
        b = b();
        // The root sits in no quadrant of a parent, so its child number is -1 and its parent link
        // points back to itself.
        b.g = -1;
        b.a = b;
    }

    public abstract T b();

    public abstract void a(E value);

    /**
     * Both coordinates must lie in 0 .. size-1.
     */
    static void a(int x, int y, int size) {
        if (x < 0 || x >= size || y < 0 || y >= size) {
            throw new IllegalArgumentException("invalid position " + x + "/" + y + "/" + (size >> 1));
        }
    }

    /**
     * Creates a node if it does not exist or increases
     * the nodes ref counter. The tile area is splitted to
     * get towards the node at position 'x, y, level'.
     * This will create intermediate nodes.
     *
     * @param x    position in Quadindex at level
     * @param y    position in Quadindex at level
     * @param zoom zoom-level to resolve position
     * @return the resolved node
     */
    @SuppressWarnings("unchecked")
    public T b(int x, int y, int zoom) {

        // At zoom z a position must lie in 0 .. 2^z - 1. For example, zoom 3 accepts 0..7 on each
        // axis.
        a(x, y, 1 << zoom);

        T node = b;

        int quadrant;

        for (int level = zoom - 1; level >= 0; level--) {

            // The x bit at this level is the low bit and the y bit is the high bit. For example,
            // at zoom 3 with x=5, y=2, the path is quadrant 1, then 2, then 1.
            quadrant = ((x >> level) & 1) | (((y >> level) & 1) << 1);
            // Each node on the path gains one reference per call, and a(T) later gives back
            // exactly one per node.
            node.h++;

            b_2 child = null;
            switch (quadrant) {
                case 0:
                    child = node.b;
                    break;
                case 1:
                    child = node.c;
                    break;
                case 2:
                    child = node.d;
                    break;
                case 3:
                    child = node.e;
                    break;
            }

            if (child == null) {

                // Take a node from the pool first. The pool is chained through the parent field a.
                if (c != null) {
                    child = c;
                    c = (T) c.a;
                } else {
                    child = b();
                }
                // The count starts at zero. The next pass, or the increment after the loop, adds
                // this call's reference.
                child.h = 0;
                child.g = (byte) quadrant;
                child.a = node;

                switch (quadrant) {
                    case 0:
                        child.a.b = child;
                        break;
                    case 1:
                        child.a.c = child;
                        break;
                    case 2:
                        child.a.d = child;
                        break;
                    case 3:
                        child.a.e = child;
                        break;
                }

            }

            node = (T) child;
        }

        // The target node also counts the caller's reference.
        node.h++;
        return (T) node;
    }

    /**
     * Gets node if exists. does not add references to nodes.
     *
     * @param x    resolve position
     * @param y    resolve position
     * @param zoom zoom-level
     * @return node at position or null
     */
    public E c(int x, int y, int zoom) {
        // Counts are not changed here. At zoom 0 the loop does not run and the result is null, not
        // the root's value.
        a(x, y, 1 << zoom);

        T node = b;
        int quadrant;
        for (int level = zoom - 1; level >= 0; level--) {
            quadrant = ((x >> level) & 1) | (((y >> level) & 1) << 1);
            switch (quadrant) {
                case 0:
                    node = (T) node.b;
                    break;
                case 1:
                    node = (T) node.c;
                    break;
                case 2:
                    node = (T) node.d;
                    break;
                case 3:
                    node = (T) node.e;
                    break;
            }

            if (node == null) {
                return null;
            }

            if (level == 0) {
                return (E) node.f;
            }
        }
        return null;
    }

    /**
     * Remove node and decrease ref-counters until
     * node is not used anymore. This will recursively
     * remove non-used nodes after decreasing the ref counters.
     *
     * @param node start node to remove.
     * @return always true
     */
    public boolean a(T node) {

        // Walks from node up to the root, giving back one reference per node, as b(x, y, zoom)
        // took them.
        while (node != b) {

            // A null on the way up means the chain never reached the root.
            if (node == null)
                throw new IllegalStateException("Item not in index");

            // Read the parent before the pool link below overwrites a.
            b_2 parent = node.a;

            node.h--;

            if (node.h == 0) {
                switch (node.g) {
                    case 0:
                        parent.b = null;
                        break;
                    case 1:
                        parent.c = null;
                        break;
                    case 2:
                        parent.d = null;
                        break;
                    case 3:
                        parent.e = null;
                        break;
                }

                // The pool reuses the parent field as its next link.
                node.a = c;
                c = node;
            }
            node = (T) parent;
        }
        b.h--;

        return true;
    }

}
