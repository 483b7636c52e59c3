package javax.microedition.c;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

import javax.microedition.midlet.MIDlet;

import shared.onyx.microedition.lcdui.store.StorageMode;

/**
 * A record store (the MIDP RecordStore): byte records numbered from 1, kept under a name in one
 * file of the app's storage and rewritten after every change. DEFAULT stores live in the files
 * that are not backed up, the kept ones (see StorageMode) in the backed-up files dir, both in
 * folder "rms". Opening an open store again gives the same object; it stays open until each open
 * was closed. Failures throw IOException without declaring it.
 * <p>
 * Short names: static a(name, create, mode) opens, static a(name) deletes a store, a(filter,
 * comparator, keepUpdated) enumerates, a(data, offset, length) adds, a(id, data, offset, length)
 * replaces, c(id) reads, a(id) deletes a record, a() closes.
 */
public class i {
    private static final String FOLDER = "rms";
    private static final Hashtable<File, i> openStores = new Hashtable<File, i>();

    private final File file;
    private final TreeMap<Integer, byte[]> records = new TreeMap<Integer, byte[]>();
    private int nextId = 1;
    private int openCount;
    /** Counts the changes, so enumerations kept up to date see them. */
    int version;

    private i(File file) {
        this.file = file;
    }

    public static synchronized i a(String name, boolean create, StorageMode mode) {
        try {
            File file = new File(folderOf(mode), name);
            i store = openStores.get(file);
            if (store == null) {
                store = new i(file);
                if (file.exists()) {
                    store.load();
                } else if (create) {
                    store.save();
                } else {
                    throw new IOException("Record store not found: " + name);
                }
                openStores.put(file, store);
            }
            store.openCount++;
            return store;
        } catch (Throwable thr) {
            throw sneakyThrow(thr);
        }
    }

    /**
     * Deletes the store of that name, whatever its mode. It must exist and be closed.
     */
    public static synchronized void a(String name) {
        try {
            boolean found = false;
            for (StorageMode mode : new StorageMode[] {StorageMode.DEFAULT, StorageMode.KEEP_DURING_UNINTSTALL}) {
                File file = new File(folderOf(mode), name);
                if (openStores.containsKey(file)) {
                    throw new IOException("Record store is open: " + name);
                }
                if (file.exists()) {
                    found = true;
                    if (!file.delete()) {
                        throw new IOException("Record store not deleted: " + name);
                    }
                }
            }
            if (!found) {
                throw new IOException("Record store not found: " + name);
            }
        } catch (Throwable thr) {
            throw sneakyThrow(thr);
        }
    }

    /**
     * The records that pass filter (all for null), ordered by comparator (by id for null). With
     * keepUpdated the enumeration follows later changes of the store.
     */
    public synchronized e a(java.util.function.Predicate<byte[]> filter, java.util.Comparator<byte[]> comparator,
            boolean keepUpdated) {
        checkOpen();
        return new e(this, filter, comparator, keepUpdated);
    }

    public synchronized int a(byte[] data, int offset, int length) {
        checkOpen();
        int id = nextId++;
        records.put(id, copy(data, offset, length));
        changed();
        return id;
    }

    public synchronized void a(int id, byte[] data, int offset, int length) {
        checkRecord(id);
        records.put(id, copy(data, offset, length));
        changed();
    }

    /** A copy of the record, or null for an empty one. */
    public synchronized byte[] c(int id) {
        checkRecord(id);
        byte[] data = records.get(id);
        return data.length == 0 ? null : data.clone();
    }

    public synchronized void a(int id) {
        checkRecord(id);
        records.remove(id);
        changed();
    }

    public synchronized void a() {
        synchronized (i.class) {
            checkOpen();
            if (--openCount == 0) {
                openStores.remove(file);
            }
        }
    }

    /** The ids of the records, in ascending order. */
    synchronized Integer[] ids() {
        checkOpen();
        return records.keySet().toArray(new Integer[0]);
    }

    synchronized byte[] record(int id) {
        return records.get(id);
    }

    private void checkOpen() {
        if (openCount <= 0) {
            throw sneakyThrow(new IOException("Record store not open: " + file.getName()));
        }
    }

    private void checkRecord(int id) {
        checkOpen();
        if (!records.containsKey(id)) {
            throw sneakyThrow(new IOException("Invalid record id: " + id));
        }
    }

    private static byte[] copy(byte[] data, int offset, int length) {
        byte[] record = new byte[length];
        if (length > 0) {
            System.arraycopy(data, offset, record, 0, length);
        }
        return record;
    }

    private void changed() {
        version++;
        try {
            save();
        } catch (IOException ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * The app's storage, from the context of the running MIDlet.
     */
    private static File folderOf(StorageMode mode) throws IOException {
        Context context = MIDlet.a;
        if (context == null) {
            throw new IOException("No app storage for record stores");
        }
        File base = mode == StorageMode.DEFAULT ? context.getNoBackupFilesDir() : context.getFilesDir();
        return new File(base, FOLDER);
    }

    // File layout: next id, record count, then id, length and bytes of each record.
    private void load() throws IOException {
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            nextId = in.readInt();
            for (int n = in.readInt(); n > 0; n--) {
                int id = in.readInt();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                records.put(id, data);
            }
        } finally {
            in.close();
        }
    }

    /**
     * Writes a new file next to the old one and then puts it in its place, so a failed write
     * leaves the old content.
     */
    private void save() throws IOException {
        File folder = file.getParentFile();
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("No folder for record stores: " + folder);
        }
        File temp = new File(folder, file.getName() + ".new");
        DataOutputStream out = new DataOutputStream(new FileOutputStream(temp));
        try {
            out.writeInt(nextId);
            out.writeInt(records.size());
            for (Map.Entry<Integer, byte[]> record : records.entrySet()) {
                out.writeInt(record.getKey());
                out.writeInt(record.getValue().length);
                out.write(record.getValue());
            }
        } finally {
            out.close();
        }
        if (!temp.renameTo(file)) {
            throw new IOException("Record store not written: " + file);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException sneakyThrow(Throwable thr) throws T {
        throw (T) thr;
    }
}
