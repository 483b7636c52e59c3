/*
 * Gives file-connection style access to one local path. The constructor turns a file URI into a
 * java.io.File, and the other methods read, write, list, rename or query that File. Streams from
 * the input and output openers are kept in fields so close() can shut the latest one of each. On
 * close(), a static callback set through setCache is handed the file if create() succeeded on it,
 * so the expected order is create(), write, close(). Several methods rethrow checked exceptions
 * undeclared through sneakyThrow.
 */
package javax.microedition.io.file;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;

import onyx.memory.MemoryStatus;
import shared.onyx.util.ValueCallback;

/**
 * Class that <b>extends</b> existing MIDP interface and provides- J2ME applications access to the FileSystem/commands
 * provided by os.
 */
public class FileConnection implements Connection {
    /**
     * Process-wide receiver of created files, shared by every connection; while it is null, no one
     * is told.
     */
    private static ValueCallback<File> cache;
    private InputStream inputStream;
    private OutputStream outputStream;
    /**
     * Set only by a successful create(), and read by registerCreated() when the connection closes.
     */
    private boolean created;
    private File file;
    /**
     * True makes input go through a seekable RandomAccessFile stream, and makes openOutputStream
     * and openDataOutputStream throw IOException.
     */
    private boolean readOnly;

    public FileConnection(String resorcename, boolean ReadOnly) {
        try {
            resorcename = UriUtil.toAbsolutePath(resorcename);
            file = new File(resorcename);
            readOnly = ReadOnly;
        } catch (Exception exc) {
            // Any failure during conversion is rethrown as an IOException naming the URI, though
            // the constructor declares no checked exception.
            throw sneakyThrow(new IOException("invalid URI = " + resorcename + "(" + exc + ")"));
        }
    }

    public static void setCache(ValueCallback<File> cache) {
        FileConnection.cache = cache;
    }

    public boolean isWritable() {
        return FileRegistry.isWritable(file);
    }

    public static String withFileScheme(String uri) {
        return !uri.startsWith("file://") ? ("file://" + uri) : uri;
    }

    @Override
    public void close() {
        // Each stream is closed in its own try, so a failure on the input side still lets the
        // output stream close and the fields reset.
        try {
            if (inputStream != null)
                inputStream.close();
        } catch (Exception ex) {
        }
        try {
            if (outputStream != null)
                outputStream.close();
        } catch (Exception ex) {
        }
        inputStream = null;
        outputStream = null;
        // Runs after the streams are closed, so the cache is told only once the output stream is
        // shut.
        registerCreated();
    }

    /**
     * Notifies the cache only when all of these hold: this connection created the file, the path
     * is not a directory, and a cache is set.
     */
    private void registerCreated() {
        if (file == null)
            return;
        if (!created)
            return;
        if (file.isDirectory())
            return;
        if (cache == null)
            return;
        cache.accept(file);
    }

    public InputStream openInputStream() throws IOException {
        if (readOnly) {
            if (!file.exists())
                throw new IOException("invalid URI_1(" + file.getAbsolutePath() + ")");
            // The seekable wrapper supports mark/reset at any distance and absolute repositioning
            // through onAdvance.
            RandomAccessFile f = new RandomAccessFile(file, "r");
            inputStream = new SeekableInputStream(f);
        } else {
            inputStream = new FileInputStream(file);
        }
        return inputStream;
    }

    /**
     * On the read-only path SeekableInputStream already implements DataInput, so it is returned
     * unwrapped; otherwise the file stream is wrapped in a DataInputStream.
     */
    public InputStream openDataInputStream() {
        try {
            if (readOnly) {
                if (!file.exists())
                    throw new IOException("invalid URI_3(" + file.getAbsolutePath() + ")");
                RandomAccessFile f = new RandomAccessFile(file, "r");
                inputStream = new SeekableInputStream(f);
            } else {
                FileInputStream in = new FileInputStream(file);
                inputStream = new DataInputStream(in);
            }
            return inputStream;
        } catch (Throwable thr) {
            throw sneakyThrow(thr);
        }
    }

    public void setHidden(boolean s) {
        // no-op
    }

    public OutputStream openOutputStream() {
        try {
            if (readOnly) {
                throw new IOException("Not supported");
            }
            outputStream = new FileOutputStream(file);
            return outputStream;
        } catch (Throwable thr) {
            throw sneakyThrow(thr);
        }
    }

    public OutputStream openDataOutputStream() throws IOException {

        if (readOnly) {
            throw new IOException("Not supported");
        } else {
            outputStream = new DataOutputStream(new FileOutputStream(file));
        }
        return outputStream;
    }

    public OutputStream openAppendOutputStream(long size) {
        try {
            // Append mode, so writing starts at the current end of the file; the caller owns this
            // stream because it is not stored in outputStream.
            return new FileOutputStream(file, true);
        } catch (Throwable thr) {
            throw sneakyThrow(thr);
        }
    }

    public long getAvailableSize() {
        return MemoryStatus.getTotalSpace(file.getPath());
    }

    public long getFileSize() {
        return file.length();
    }

    public boolean isReadable() {
        return file.canRead();
    }

    public boolean isHidden() {
        return file.isHidden();
    }

    public Enumeration<String> list() {
        // File.list() returns null when the path is not a readable directory; that case yields an
        // empty enumeration.
        String[] li = file.list();
        Vector<String> v = new Vector<String>();
        if (li != null)
            for (String s : li)
                v.add(s);
        return v.elements();
    }

    public Enumeration<String> listFiltered(String fileNameFilter, boolean hidden) {
        return list();
    }

    public void create() {
        try {
            // Any result of createNewFile, including false for an existing file, sets created;
            // only an exception leaves it false.
            file.createNewFile();
            created = true;
        } catch (Throwable thr) {
            throw sneakyThrow(thr);
        }
    }

    public boolean makeDirectory() {
        return file.mkdir();
    }

    public boolean exists() {
        return file.exists();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public void delete() {
        file.delete();
    }

    /**
     * A bare name is placed in the current directory: path "/sdcard/a.txt" with name "b.txt" gives
     * "/sdcard/b.txt". A name containing "/" is used as the whole target, and a path with no
     * separator is left alone.
     */
    public void rename(String fName) {
        String curName = file.getPath();
        int i = curName.lastIndexOf("/");
        if (i < 0) {
            i = curName.lastIndexOf("\\");
        }
        if (i != -1) {
            if (!fName.contains("/")) {
                fName = curName.substring(0, i + 1) + fName;
            }
            curName = UriUtil.toAbsolutePath(fName);
            file.renameTo(new File(curName));
        }
    }

    public String getName() {
        return file.getName();
    }

    /**
     * Always ends in "/": a directory yields its own path and a file yields its parent, so
     * "/sdcard/a.txt" gives "/sdcard/".
     */
    public String getDirectoryPath() {
        if (isDirectory()) {
            return new StringBuilder().append(file.getPath()).append("/").toString();
        }
        return new StringBuilder().append(file.getParent()).append("/").toString();
    }

    public String getFileUrl() {
        String path = file.toURI().getPath();
        if (path.charAt(0) == '/' && path.charAt(1) == '/') {
            return "file:" + path;
        }
        return "file://" + path;
    }

    public long lastModified() {
        return file.lastModified();
    }

    public boolean setLastModified(long l) {
        return file.setLastModified(l);
    }

    // The standard file-connection names that callers use.
    public long fileSize() { return getFileSize(); }
    public Enumeration<String> list(String fileNameFilter, boolean hidden) { return listFiltered(fileNameFilter, hidden); }
    public String getURL() { return getFileUrl(); }
    public void mkdir() { makeDirectory(); }
    public String getPath() { return getDirectoryPath(); }
    public boolean canRead() { return isReadable(); }
    public OutputStream openOutputStream(long byteOffset) { return openAppendOutputStream(byteOffset); }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thr) throws T {
        // The cast to the type variable is erased, so the original checked exception propagates
        // unchanged. The RuntimeException return type lets callers write throw sneakyThrow(...) to
        // end a branch.
        throw (T) thr;
    }

}
