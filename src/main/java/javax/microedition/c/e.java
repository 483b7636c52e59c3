package javax.microedition.c;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.function.Predicate;

/**
 * Goes through the record ids of a record store (the MIDP RecordEnumeration): b() tells whether
 * another id follows, a() returns it. One kept up to date takes in records added or changed
 * meanwhile and skips deleted ones; each id is still returned only once.
 */
public class e {
    private final i store;
    private final Predicate<byte[]> filter;
    private final Comparator<byte[]> comparator;
    private final boolean keepUpdated;
    private final HashSet<Integer> returned = new HashSet<Integer>();
    private ArrayList<Integer> pending;
    private int version;

    e(i store, Predicate<byte[]> filter, Comparator<byte[]> comparator, boolean keepUpdated) {
        this.store = store;
        this.filter = filter;
        this.comparator = comparator;
        this.keepUpdated = keepUpdated;
        collect();
    }

    public boolean b() {
        if (keepUpdated && version != store.version) {
            collect();
        }
        return !pending.isEmpty();
    }

    public int a() {
        if (!b()) {
            throw new NoSuchElementException();
        }
        int id = pending.remove(0);
        returned.add(id);
        return id;
    }

    private void collect() {
        synchronized (store) {
            version = store.version;
            pending = new ArrayList<Integer>();
            for (Integer id : store.ids()) {
                if (!returned.contains(id) && (filter == null || filter.test(store.record(id)))) {
                    pending.add(id);
                }
            }
            if (comparator != null) {
                pending.sort((x, y) -> comparator.compare(store.record(x), store.record(y)));
            }
        }
    }
}
