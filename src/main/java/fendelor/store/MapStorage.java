/*
 * Finds and remembers where the app keeps its data on the device's file roots. scanRoots lists the
 * registered roots as FileEntry records sorted by free space, noting the internal root and hiding
 * read-only ones, and listRoots caches that scan on the current instance. selectRoot then picks an
 * app directory, stored under the 'app' key of the PropertyManager. It takes a stored one with
 * enough space, a root whose scan found the app folder, or a folder found by searching the roots
 * up to two levels deep. Static helpers probe and create folders. An instance must be constructed
 * before any static listRoots call, because that call works on the most recently built instance.
 */
package fendelor.store;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileRegistry;
import javax.microedition.io.Connector;

import onyx.android.AndroidPlatform;
import shared.onyx.file.ContentProvider;
import shared.onyx.file.FileTask;
import shared.onyx.file.StorageType;
import shared.onyx.lang.StringTable;
import shared.onyx.util.FormatException;
import shared.onyx.util.StringUtil;

public class MapStorage {
    /**
     * Set by each constructor call and cleared by reset.
     */
    protected static MapStorage current;
    /**
     * Cached scan result; null until the first listRoots call, and again after a failed scan.
     */
    protected FileEntry[] roots;
    protected String error;
    protected PropertyManager storage;
    protected String appDir;
    protected String mapSuffix;
    protected FileEntry internRoot;
    /**
     * Number of non-hidden roots in the last scan, used to size the result of listRoots(false).
     */
    private int writableCount;

    public MapStorage(String appDir, String mapSuffix, PropertyManager storage) {
        this.storage = storage;
        this.appDir = appDir;
        this.mapSuffix = mapSuffix;
        current = this;
    }

    public static MapStorage getInstance() {
        return current;
    }

    public static void reset() {
        current = null;
    }

    /**
     * includeAll returns every root; otherwise only non-hidden roots are returned, in size order.
     * A failed scan is rethrown as an undeclared checked Exception carrying the scan error, and it
     * is retried on the next call because roots stays null.
     */
    public static FileEntry[] listRoots(boolean includeAll) {
        if (current.roots == null) {
            current.roots = current.scanRoots();
        }

        if (current.roots == null)
            throw sneakyThrow(new Exception(current.getError()));

        if (includeAll)
            return current.roots;

        FileEntry[] result = new FileEntry[current.writableCount];
        int index = 0;

        for (FileEntry root : current.roots) {
            if (!root.hidden && index < result.length) {
                result[index] = root;
                index++;
            }
        }

        return result;
    }

    /**
     * Delegates with no fallback and no hiding; this method's path2 becomes the subfolder
     * argument.
     */
    protected String resolveDir(String storageKey, String path1, String path2, boolean useCache) throws IOException {
        return resolveDirWithFallback(storageKey, path1, null, path2, useCache, false);
    }

    protected String resolveDirWithFallback(String storageKey, String path1, String path2, String subfolder, boolean useCache, boolean hidden) throws IOException {
        if (useCache) {
            String fromCache = this.storage.getString(storageKey);
            if ((fromCache != null) && fromCache.length() > 0) {
                return fromCache;
            }
        }

        String basePath = path1 + subfolder + "/";
        if (path2 != null) {
            boolean checkFirst = checkFolderCreate(basePath, false, false);
            if (!checkFirst) {
                String fallbackPath = path2 + subfolder + "/";

                if (checkFolderCreate(fallbackPath, false, false)) {
                    basePath = fallbackPath;
                }
            }
        }

        if (useCache)
            this.storage.putString(storageKey, basePath);

        checkFolderCreate(basePath, true, hidden);

        return basePath;
    }

    /**
     * Walks the children of basePath in listing order and returns child/appDir for the first child
     * where that folder exists or can be created. When that fails and depth remains, it recurses
     * into the child with maxDepth-1. Any error while opening or listing gives null.
     */
    private String searchDir(String basePath, int maxDepth) {
        try {
            FileConnection con = (FileConnection)Connector.open(basePath, 1);

            Enumeration<String> dirs = con.listFiltered("*", true);
            String result = null;

            while (dirs.hasMoreElements()) {
                String dir = StringUtil.ensureTrailingSlash(dirs.nextElement().trim());
                result = basePath + dir + this.appDir + "/";

                try {
                    checkFolder(result, true);
                    break;
                }
                catch (Exception ex) {
                    result = null;
                    if (maxDepth > 0) {
                        result = searchDir(basePath + dir, maxDepth - 1);
                        if (result != null)
                            break;
                    }
                }
            }

            con.close();
            return result;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * A platform override takes precedence over the stored 'app' value.
     */
    public String getAppDir() {
        String result;
        if ((result = AndroidPlatform.instance.getAppDirOverride()) != null)
            return result;

        return this.storage.getString("app");
    }

    public void setAppDir(String directory) {
        this.storage.putString("app", directory);
    }

    /**
     * The internal root's path is saved under 'intern' after the first lookup, which may trigger a
     * root scan; mapSuffix is appended with a trailing slash. Returns null when no internal root
     * was found.
     */
    public String getInternPath() {
        String location = this.storage.getString("intern");
        if (location == null) {
            listRoots(true);
            if (this.internRoot != null) {
                location = internRoot.path;
                this.storage.putString("intern", location);
            }
        }

        if (location != null)
            return location + StringUtil.ensureTrailingSlash(this.mapSuffix);

        return null;
    }

    /**
     * An explicit drive is used directly: its navbr path is created and stored as the app dir.
     * Otherwise the stored app dir is kept when it is an existing directory with more than
     * 512000000 bytes available.
     */
    public boolean selectRoot(boolean includeAll, FileEntry selectedDrive) {
        try {
            if (selectedDrive != null) {
                FileTask.createDirectory(selectedDrive.getNavbrPath());
                setAppDir(selectedDrive.getNavbrPath());
                return true;
            }

            String searchDir = null;
            this.error = null;
            String basePath = this.storage.getString("app");
            boolean isPathValid = false;
            FileEntry pathInfo = null;

            if ((basePath != null) && basePath.length() > 1) {
                try {
                    FileConnection con = (FileConnection)Connector.open(basePath);
                    isPathValid = con.exists() && con.isDirectory();
                    pathInfo = new FileEntry(basePath, con.getAvailableSize());
                    con.close();
                }
                catch (Exception ex) {
                    isPathValid = false;
                }

                if (isPathValid && (pathInfo.size > 512000000L))
                    return true;
            }

            // From here on, the local roots holds only the non-hidden subset.
            FileEntry[] roots = listRoots(false);
            // Auto-selection is skipped only when there is exactly one root, it has under
            // 512000000 bytes available and includeAll is false. In that case only the validity of
            // the stored path is reported.
            if ((roots != null) && ((roots.length != 1) || (roots[0].size >= 512000000L) || includeAll)) {
                for (int i = 0; i < roots.length; i++) {
                    // First choice is a root whose scan found the app folder, provided it is the
                    // only root or has more than 512000000 bytes available. Roots are in size
                    // order, so the largest qualifying root wins.
                    if ((roots[i].appPath != null) && !roots[i].hidden && ((roots.length == 1) || (roots[i].size > 512000000L))) {
                        this.storage.putString("app", roots[i].appPath);
                        return true;
                    }
                }

                // When no root qualifies, a valid stored path is kept even if it has little space.
                if (isPathValid)
                    return true;

                for (int i = 0; i < roots.length; i++) {
                    try {
                        // The first root is skipped when it is a Windows drive and other roots
                        // exist.
                        if ((roots.length <= 1) || (i != 0) || !roots[i].windowsDrive) {
                            String testDir = StringUtil.ensureTrailingSlash(roots[i].path) + this.appDir + "/";

                            try {
                                // Succeeds when appDir exists directly under the root or can be
                                // created there; otherwise the catch falls back to searching the
                                // root's subfolders.
                                checkFolder(testDir, true);
                                searchDir = testDir;
                                break;
                            }
                            catch (Exception ex) {
                                // searchDir is tried one level deep, then two. The following break
                                // ends the loop once a candidate is found.
                                searchDir = searchDir(roots[i].path, 0);

                                if (searchDir == null) {
                                    searchDir = searchDir(roots[i].path, 1);
                                }
                                if (searchDir != null)
                                    break;
                            }
                        }
                    }
                    catch (Exception ex) {
                        searchDir = null;
                    }
                }

                // No root gave a usable folder, so nothing is stored and false is returned.
                if (searchDir == null)
                    return false;

                this.storage.putString("app", searchDir);
            }
            else {
                return isPathValid;
            }

            return true;
        }
        catch (Exception ex) {
            // Any failure records a localized message in error and reports false.
            this.error = StringTable.storageSelectFailed + " (" + ex.getMessage() + ")";
            return false;
        }
    }

    private FileEntry[] scanRoots() {
        Enumeration<ContentProvider> roots = FileRegistry.getRoots();
        Vector<FileEntry> matches = new Vector<>();
        this.writableCount = 0;

        while (roots.hasMoreElements()) {
            ContentProvider root = roots.nextElement();
            String rootName = root.toString();
            FileConnection con = null;

            try {
                StringBuilder uriBuilder = new StringBuilder();
                if (rootName.startsWith("/"))
                    uriBuilder.append("file://").append(rootName);
                else
                    uriBuilder.append("file:///").append(rootName);

                con = (FileConnection)Connector.open(uriBuilder.toString(), 1);

                if (con.exists() && con.isDirectory()) {
                    FileEntry entry = new FileEntry(con.getFileUrl(), con.getAvailableSize());

                    // The last internal-type root seen becomes internRoot; read-only external
                    // roots are kept but hidden.
                    if (root.getStore() == StorageType.TYPE_INTERN) {
                        internRoot = entry;
                    }

                    if (root.getStore() == StorageType.TYPE_EXTERN_READONLY) {
                        entry.hidden = true;
                    }

                    // Duplicate detection relies on FileEntry.equals. A duplicate replaces the
                    // earlier entry only when the new one has multiColon set, and it then moves to
                    // the end.
                    int index = matches.indexOf(entry);
                    if (index == -1) {
                        matches.addElement(entry);
                    } else if (entry.multiColon) {
                        matches.removeElementAt(index);
                        matches.addElement(entry);
                    }

                    // Each top-level name is lowercased before matching. A name ending in appDir
                    // sets appPath and one ending in mapSuffix sets fileName, both as
                    // slash-terminated URLs; later matches overwrite earlier ones.
                    Enumeration<String> paths = con.listFiltered("*", true);

                    while (paths.hasMoreElements()) {
                        String path = paths.nextElement().toLowerCase();

                        if (path.endsWith(this.appDir) || path.endsWith(this.appDir + "/")) {
                            entry.appPath = StringUtil.ensureTrailingSlash(
                                    StringUtil.ensureTrailingSlash(con.getFileUrl())
                                            + path
                            );
                        }

                        if (path.endsWith(this.mapSuffix)) {
                            entry.fileName = StringUtil.ensureTrailingSlash(
                                    StringUtil.ensureTrailingSlash(con.getFileUrl())
                                            + path
                            );
                        }
                    }
                }

                con.close();
            }
            catch (Exception ex) {
                ex.printStackTrace();
                if (con != null) {
                    try {
                        con.close();
                    }
                    catch (Exception exClose) {

                    }
                }

                this.error = StringTable.storageScanFailed + " (" + ex.getMessage() + ")";
                return null;
            }

        }

        FileEntry[] result;
        int matchCount = matches.size();

        if (matchCount > 0) {
            result = new FileEntry[matchCount];
            for (int i = 0; i < matchCount; i++) {
                result[i] = matches.elementAt(i);
                if (!result[i].hidden)
                    this.writableCount++;
            }

            // sort by size, largest first
            for (int i = 1; i < result.length; i++) {
                // Adjacent swaps are repeated length-1 times. Equal sizes are never swapped, so
                // roots of equal size keep their scan order.
                for (int j = 0; j < result.length - 1; j++) {
                    if (result[j].size < result[j + 1].size) {
                        FileEntry entry = result[j];
                        result[j] = result[j + 1];
                        result[j + 1] = entry;
                    }
                }
            }
        }
        else {
            result = new FileEntry[0];
        }

        return result;
    }

    public String getError() {
        return this.error;
    }

    /**
     * Returns false for null, paths of length 0 or 1, missing paths and any error; otherwise
     * returns the connection's writability.
     */
    public static boolean isWritableFolder(String path) {
        boolean canWrite = false;

        if ((path != null) && (path.length() > 1)) {
            try {
                FileConnection con = (FileConnection)Connector.open(path, 1);
                if (con.exists()) {
                    canWrite = con.isWritable();
                }
                con.close();
            }
            catch (Exception ex) {
                canWrite = false;
            }
        }

        return canWrite;
    }

    /**
     * Returns true when the path exists, whether file or directory. Null, very short or failing
     * paths give false.
     */
    public static boolean isFolder(String path) {
        boolean isFolder = false;

        if ((path != null) && (path.length() > 1)) {
            try {
                FileConnection con = (FileConnection)Connector.open(path, 1);
                isFolder = con.exists();
                con.close();
            }
            catch (Exception ex) {
                isFolder = false;
            }
        }

        return isFolder;
    }

    public static boolean checkFolder(String path, boolean create) throws IOException {
        return checkFolderCreate(path, create, false);
    }

    /**
     * Returns true when path is an existing directory or was just created. An existing
     * non-directory raises FormatException, which the catch turns into an IOException naming the
     * path when create is set, and into false otherwise. makeHidden sets the hidden flag whether
     * or not the folder already existed.
     */
    public static boolean checkFolderCreate(String path, boolean create, boolean makeHidden) throws IOException {
        boolean validOrCreated = false;

        try {
            FileConnection con = (FileConnection)Connector.open(path);

            if (con.exists()) {
                if (!con.isDirectory()) {
                    con.close();
                    throw new FormatException(StringTable.notADirectory, path);
                }

                validOrCreated = true;
            }
            else if (create) {
                validOrCreated = con.makeDirectory();
            }

            if (makeHidden)
                con.setHidden(true);

            con.close();
        }
        catch (Exception ex) {
            if (create)
                throw new IOException(ex.getMessage() + " " + path);
            else
                validOrCreated = false;
        }


        return validOrCreated;
    }

    /**
     * Returns null in this class; subclasses may override it.
     */
    public String getPathFor(String ext) {
        return null;
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so the original throwable is thrown unchanged. The
        // RuntimeException return type lets callers write 'throw sneakyThrow(...)'.
        throw (T) thrown;
    }
}
