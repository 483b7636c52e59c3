/*
 * Searches an Android device for storage roots from several sources in turn. These are the
 * external storage directory, its children and those of /mnt/ whose names match storage keywords,
 * vfat mount points from /proc/mounts, and, from API 19 on, the external files directories. Each
 * candidate becomes a RootEntry in a Hashtable keyed by id. The first source to yield an id wins,
 * and later duplicates are only logged. Diagnostic lines gather in one StringBuilder and are
 * logged together.
 */
package javax.microedition.io.file;

import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import onyx.memory.MemoryStatus;
import shared.onyx.file.ContentProvider;
import shared.onyx.file.StorageType;
import shared.onyx.util.Logger;

/**
 * Class that finds roots including external storages.
 */

public class StorageRootFinder implements RootProvider {
    /**
     * Lower-case fragments that isKnownName looks for anywhere in a folder name.
     */
    private static String[] storageKeywords = {"sdcard", "_sd", "sd_", "emmc", "external", "ext_card", "extsdcard", "removable"};

    /**
     * The id comes from the space value MemoryStatus reports for the path, not from the path
     * itself, so two paths reporting the same value collapse to one entry.
     */
    static class RootEntry implements ContentProvider {
        private File root;
        private StorageType type;
        private String id;

        public RootEntry(File rootDir, StringBuilder outLog) {
            this(rootDir, outLog, StorageType.TYPE_UNKNOWN);
        }

        public RootEntry(File rootDir, StringBuilder outLog, StorageType type) {
            root = rootDir;
            this.type = type;
            id = "ID" + MemoryStatus.getTotalSpace(rootDir.getPath());
            appendLog(outLog, "     ID: " + id);
        }

        public String getId() {
            return id;
        }

        public String getPath() {
            return root.getAbsolutePath() + "/";
        }

        @Override
        public StorageType getStore() {
            return type;
        }

        @Override
        public String toString() {
            return getPath();
        }
    }

    /**
     * From API 19 on, proves write access by creating and deleting a temp file in the directory;
     * below 19 no file is made and true is returned. Any exception is logged and yields false.
     */
    private static boolean checkTempFileWrite(File file) {
        try {
            if (Build.VERSION.SDK_INT >= 19) {
                File t = File.createTempFile("tmp", ".txt", file);
                if (t.exists()) {
                    t.delete();
                }
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.writeLine("Verify write access: " + file + " " + ex);
        }
        return false;
    }

    @Override
    public boolean isWritable(File file) {
        // The directory must exist, be visible, be writable according to File, and pass the temp
        // file test; the cheap checks run first, so the temp file is tried only when they pass.
        if (file.exists() && file.isDirectory() && file.canWrite() && !file.isHidden() && checkTempFileWrite(file)) {
            return true;
        }
        return false;
    }

    @Override
    public Enumeration<ContentProvider> getRoots() {
        StringBuilder outLog = new StringBuilder();
        Hashtable<String, RootEntry> out = new Hashtable<String, RootEntry>();

        File intSd = Environment.getExternalStorageDirectory();
        String rootFirst = intSd.getAbsolutePath() + "/";
        appendLog(outLog, "Root: " + rootFirst);

        // The internal entry is added only if the directory can be listed, but its children are
        // scanned whenever it exists.
        if (intSd.exists()) {
            if (intSd.listFiles() != null) {
                try {
                    addRoot(new RootEntry(intSd, outLog, StorageType.TYPE_INTERN), out, outLog);
                } catch (Exception ex) {
                    appendLog(outLog, "ERR4: " + ex);
                }
            }
            scanDirectory(intSd, out, outLog);
        }

        // try with mount, below folder duplicates with above
        try {
            // A volume reachable both here and under the external storage directory produces the
            // same id, and addRoot keeps the entry found first.
            scanDirectory(new File("/mnt/"), out, outLog);
        } catch (Exception ex) {
            appendLog(outLog, "ERR3: " + ex.getMessage() + " " + ex);
        }

        // vfat in /proc/mounts
        ArrayList<String> mounts = readVfatMounts();
        // Mount points skip the keyword filter; probeRoot alone decides whether they qualify.
        for (String mount : mounts) {
            RootEntry r = toRoot(mount, outLog);
            if (r != null)
                addRoot(r, out, outLog);
        }

        // external files dirs of all volumes (API 19+)
        if (Build.VERSION.SDK_INT >= 19) {
            File[] exFiles = MIDlet.a.getExternalFilesDirs(null);
            if (exFiles != null) {
                // Each non-null directory is probed the same way as a mount point.
                for (File dir : exFiles) {
                    if (dir != null) {
                        RootEntry r = probeRoot(dir, outLog);
                        if (r != null) {
                            addRoot(r, out, outLog);
                        }
                    }
                }
            }
        }

        Vector<ContentProvider> vv = new Vector<ContentProvider>();
        // Hashtable.values() has no defined order, so the roots come back in no fixed order.
        for (RootEntry root : out.values()) {
            String p = root.getPath();
            // For a root inside an Android folder, the path before "Android" is also added as a
            // read-only entry ahead of the root: "/storage/X/Android/data/app/files/" adds
            // "/storage/X/" when it exists.
            int i = p.indexOf("Android");
            if (i != -1) {
                String p2 = p.substring(0, i);
                File possibleOTGfile = new File(p2);
                if (possibleOTGfile.exists()) {
                    try {
                        vv.add(new RootEntry(possibleOTGfile, outLog, StorageType.TYPE_EXTERN_READONLY));
                    } catch (Exception ex) {
                    }
                }
            }
            vv.add(root);
        }

        Logger.logBuffered(outLog.toString());

        // Used only when no source produced a root: the getFilesDir() directory is offered when
        // the "Model" property contains "5690" and the directory can be listed.
        if (vv.size() == 0) {
            // Try to obtain the underlying files directory of the bound {@link
            // Activity}.
            MIDlet m = (MIDlet) MIDlet.a();
            if (m != null) {
                String model = m.getAppProperty("Model");
                if (model != null && model.indexOf("5690") != -1) {
                    File ff = MIDlet.a().getFilesDir();
                    if (ff.exists() && ff.list() != null) {
                        try {
                            vv.add(new RootEntry(ff, outLog));
                        } catch (Exception ex) {
                            appendLog(outLog, "ERR5: " + ex);
                        }
                    }
                }
            }
        }

        return vv.elements();
    }

    private static boolean isKnownName(String name) {
        if (name == null)
            return false;
        // Case-insensitive substring match: "extSdCard" matches, while "emulated" does not.
        for (int i = 0; i < storageKeywords.length; i++) {
            if (name.toLowerCase().indexOf(storageKeywords[i]) >= 0)
                return true;
        }
        return false;
    }

    private static void appendLog(StringBuilder builder, String line) {
        if (builder != null) {
            builder.append(line);
            builder.append("\n");
        }
    }

    private RootEntry toRoot(String mount, StringBuilder outLog) {
        File f = new File(mount);
        return probeRoot(f, outLog);
    }

    /**
     * A writable directory becomes an entry of unknown type, and a non-writable one whose
     * canonical path contains "Android" becomes read-only external. Anything else returns null, as
     * does an exception such as a failing getCanonicalPath, which is logged first.
     */
    private RootEntry probeRoot(File f, StringBuilder outLog) {
        try {
            appendLog(outLog, " url: " + f + " exists: " + f.exists() + " isDirectory: " + f.isDirectory() + " canWrite: " + f.canWrite());
            if (isWritable(f)) {
                return new RootEntry(f, outLog);
            } else if (f.getCanonicalPath().contains("Android")) {
                return new RootEntry(f, outLog, StorageType.TYPE_EXTERN_READONLY);
            }
        } catch (Exception ex) {
            appendLog(outLog, "     ERR0: " + ex.getMessage() + " " + ex);
            ex.printStackTrace(Logger.out);
        }
        return null;
    }

    private void scanDirectory(File rootDir, Hashtable<String, RootEntry> out, StringBuilder outLog) {
        try {
            appendLog(outLog, "[" + rootDir.getName() + "]");

            File[] subDirList = rootDir.listFiles();
            if (subDirList == null)
                return;
            // Every child is probed and logged, but only those whose names match a keyword are
            // added.
            for (int i = 0; i < subDirList.length; i++) {
                File subDir = subDirList[i];
                if (subDir == null)
                    continue;
                String child = subDir.getName();
                boolean isKnown = isKnownName(child);
                appendLog(outLog, "  name: " + child + " Known: " + isKnown);
                RootEntry r = toRoot(rootDir.getAbsolutePath() + "/" + child, outLog);
                if (r != null && isKnown) {
                    addRoot(r, out, outLog);
                }
            }
        } catch (Exception ex1) {
            appendLog(outLog, "ERR1: " + ex1.getMessage() + " " + ex1);
        }
    }

    private static void addRoot(RootEntry r, Hashtable<String, RootEntry> out, StringBuilder outLog) {
        // On an id clash the stored entry stays, and the new one is only logged.
        if (out.get(r.getId()) != null) {
            appendLog(outLog, "   ERR2: Already existing, Root ID: " + r.getId());
        } else {
            out.put(r.getId(), r);
        }
    }

    /**
     * Gets vfat mounted points
     *
     * @return List of mounted points mounted with vfat
     */
    private static ArrayList<String> readVfatMounts() {
        ArrayList<String> list = new ArrayList<String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/mounts")));
            // Each /proc/mounts line holds device, mount point, type and options. The type field
            // must equal "vfat" exactly, and the mount point is collected. A read error keeps
            // whatever was gathered before it.
            for (String line; (line = reader.readLine()) != null; ) {
                if (-1 != line.indexOf("vfat")) {
                    String[] dev = line.split("\\s");
                    // Get devices mounted with vfat
                    if (dev[2].equals("vfat")) {
                        list.add(dev[1]);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                }
            }
        }
        return list;
    }
}
