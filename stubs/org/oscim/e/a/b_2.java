package org.oscim.e.a;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vector map renderer (not the real library): a layer of markers
 * (ItemizedLayer). Subclasses tell how many items there are (c()) and make each one (a(int));
 * d() builds the item list from them. Items without a symbol of their own use the default one.
 */
public abstract class b_2<T extends a_2> extends org.oscim.e.c {
    private final d defaultMarker;
    private final List<T> items = new ArrayList<T>();

    public b_2(org.oscim.f.c map, d defaultMarker) {
        super(map);
        this.defaultMarker = defaultMarker;
    }

    /** Number of items. */
    public abstract int c();

    /** Makes the item at index (null for none). */
    protected abstract T a(int index);

    /** Rebuilds the item list and asks the map for a new frame. */
    public void d() {
        List<T> built = new ArrayList<T>();
        int size = c();
        for (int index = 0; index < size; index++) {
            T item = a(index);
            if (item != null) {
                built.add(item);
            }
        }
        synchronized (items) {
            items.clear();
            items.addAll(built);
        }
        b.a(true);
    }

    /** A copy of the items built last. */
    public List<T> getItems() {
        synchronized (items) {
            return new ArrayList<T>(items);
        }
    }

    /** The symbol an item is drawn with. */
    public d getMarker(T item) {
        return item.getMarker() != null ? item.getMarker() : defaultMarker;
    }
}
