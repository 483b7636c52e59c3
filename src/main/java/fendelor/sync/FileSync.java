/*
 * Runs a file sync between folders under a local root and a server over HTTP. For each folder
 * chosen by the flag bits, it fetches the server's file list, scans the local folder and diffs the
 * two both ways. It then renames, deletes, uploads or downloads files to match. run() wraps sync()
 * for use on a background thread, stores any failure in lastError and still emits the closing
 * level-3 status. Progress flows through setStatus, which checks the cancel flag and drops
 * repeated text per level, into printStatus and printOk, which subclasses override to show
 * progress.
 */
package fendelor.sync;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import javax.microedition.io.file.FileConnection;

import shared.onyx.file.FileList;
import shared.onyx.file.FileTask;
import shared.onyx.util.StringUtil;

/**
 * Synchronisiert zwischen Server und Handy.
 */
public class FileSync implements Runnable {
  public Exception lastError;
  /**
   * Counts local renames, deletes and downloads (uploads and server renames are not counted);
   * nothing resets it, so it keeps adding up over repeated sync calls on one instance.
   */
  private int changes;

  /**
   * Passed as the case flag to both FileList.diff calls.
   */
  private boolean ignoreCase;

  /**
   * Holds the keys "user" and "password"; ServerRequest.openConnection copies each entry into a
   * request property, so the login travels as HTTP headers on every request.
   */
  private Hashtable credentials = new Hashtable();
  /** User or Progress hat den Vorgang abgebrochen */
  private boolean cancelled = false;

  /**
   * Last text shown per status level; the size of 4 limits levels to 0–3, and a higher level would
   * throw ArrayIndexOutOfBoundsException.
   */
  private String[] lastMessages = new String[4];
  private String serverUrl;
  private String localRoot;
  private int syncFlags;

  /**
   * A null user or password makes Hashtable.put throw NullPointerException here.
   */
  public FileSync(String serverUrl, String localRoot, String user,
  String password, int syncFlags) {
    this.serverUrl = serverUrl;
    this.localRoot = localRoot;
    this.credentials.put("user",  user);
    this.credentials.put("password", password);
    this.syncFlags = syncFlags;
  }

  public int getChanges() {
    return changes;
  }

  /**
   * Only sets the flag; the sync stops at the next setStatus call with a level other than 3, which
   * throws and so ends sync().
   */
  public void cancel() {
    this.cancelled = true;
  }

  @Override
  public void run() {
    try {
      sync(syncFlags);
    } catch(Exception e) {
      System.out.println("ERROR: " + e );
      lastError = e;
      // Level 3 skips the cancel check, so the end notice reaches printStatus even after a cancel;
      // a failure while reporting it is dropped.
      try {
        setStatus(3, "", null);
      } catch(Exception e2_whatsdis) {
      }
    }
  }

  /**
   * Clearing cancelled here means a cancel() made before sync starts has no effect.
   */
  public void sync(int syncFlags) throws Exception {
    lastError = null;
    cancelled = false;
    // Bit 1 pushes tracks and bit 2 pulls them; bits 4 and 8 do the same for overlays, e.g. flags
    // 10 (8|2) pulls both folders and pushes nothing.
    boolean tracksToServer = (syncFlags & 1) != 0;
    boolean tracksFromServer = (syncFlags & 2) != 0;

    if (tracksToServer || tracksFromServer) {
      syncTracks(tracksToServer, tracksFromServer);
    }
    boolean overlaysToServer = (syncFlags & 4) != 0;
    boolean overlaysFromServer = (syncFlags & 8) != 0;

    if (overlaysToServer || overlaysFromServer) {
      syncOverlays(overlaysToServer, overlaysFromServer);
    }

    // Status 3 meldet das Ende des Vorgangs
    setStatus(3, "", null);
  }

  /////////////////// FileSync - generic

  protected String getLocalRoot() {
    return localRoot;
  }


  protected String toLocalPath(String path) {
    return StringUtil.ensureTrailingSlash(getLocalRoot()) + path;
  }

  private void syncTracks( boolean toServer, boolean fromServer) throws Exception {
    syncFolder("tracks", toServer, fromServer, false);
  }

  private void syncOverlays( boolean toServer, boolean fromServer) throws Exception {
    // Local deletion is enabled only when overlays are pulled without being pushed: flags 8 gives
    // true, flags 12 gives false.
    syncFolder("overlays", toServer, fromServer, !toServer
      & fromServer);
  }

  /** @param deleteFiles sollen Entry-Delete Events lokale Dateien löschen ? Nur bei R2L möglich.
  */
  private void syncFolder(String folder, boolean toServer, boolean fromServer,
   boolean deleteFiles) throws Exception {
    // Both full lists are fetched before any change; localChanges is what diff reports for the
    // local list against the remote one, remoteChanges the reverse.
    FileList remoteRecent = fetchRemoteList(folder, -1);
    FileList localRecent = scanLocalFolder(folder, -1);
    FileList localChanges = FileList.diff(false, ignoreCase, localRecent, remoteRecent);
    FileList remoteChanges = FileList.diff(false, ignoreCase, remoteRecent, localRecent);

    // deleteFiles and toServer exclude each other; this runs after both lists are fetched but
    // before anything is changed.
    if (deleteFiles & toServer)
      throw new Exception("Local only files must not be used with"
        + " toServer!");

    // A marked local change whose unmarked name exists on the server with an equal compareWith
    // result is taken as a rename and done on the server instead of an upload; the upload loop
    // later skips every marked local entry.
    if (toServer) {
      for (int k=0, n=localChanges.size(); k<n; ++k) {
        FileList.Entry entry = localChanges.get(k);
        if (entry.isMarked()) {
          // renamed?
          final String oldName = entry.getUnmarkedName();
          FileList.Entry entry0 = remoteRecent.getByName(oldName);
          if ((entry0 != null) &&  (entry0.compareWith(entry, false) == 0)) {
            String fileOld = FileTask.joinPath(folder, oldName);
            System.out.println("remote-rename-from: " + fileOld);
            System.out.println("remote-rename-to  : " + entry.getMarkedName(false));
            renameRemote(fileOld,  entry.getMarkedName(false) );
            entry0.mark();
          }
        }
      }
    }

    if (fromServer) {
      for (int k=0, n=remoteChanges.size(); k<n; ++k) {
        FileList.Entry entry = remoteChanges.get(k);
        if (entry.isMarked()) {
          // Mirrors the remote-rename pass: a marked remote change whose unmarked name matches an
          // equal local entry renames the local file, and the download loop skips marked entries.
          FileList.Entry old = localRecent.getByName(entry.getUnmarkedName());
          if ((old != null) &&  (old.compareWith(entry, false) == 0)) {
            final String localFileOld = old.url;
            String localFilePathNew = old.getMarkedName(false);
            System.out.println("localRename-from: " + old.url );
            System.out.println("localRename-to  : " + localFilePathNew);
            ++changes;
            // Local paths may hold backslashes, so they are turned into slashes before the rename.
            FileTask.renameFile(localFileOld.replace('\\','/'), localFilePathNew);
            old.mark();
          }
        }
      }
    }

    // Stays true only if no list processed below has entries, which triggers the "alles aktuell"
    // message at the end.
    boolean upToDate = true;
    if (toServer) {
      final int num = localChanges.size();
      // Counts marked entries too, so a folder whose only change was a rename still counts as not
      // up to date.
      upToDate = (num > 0)? false: true;
      for (int k=0; k<num; ++k) {
        FileList.Entry entry = localChanges.get(k);
        if (!entry.isMarked()) {
          setStatus(0, "Schicke Datei: " + entry.name, entry);
          uploadFile(FileTask.joinPath(folder, entry.name), FileTask.joinPath(folder, entry.getFileName()), entry.modified);
          printOk();
        }
      }
    }


    // Runs through every entry of localChanges, marked or not; each still-existing file is passed
    // to moveToRecycleBin and then deleted.
    if (deleteFiles) {
      final int num = localChanges.size();
      if (num > 0) {
        upToDate = false;
      }
      for (int k=0; k<num; ++k) {
        FileList.Entry local = localChanges.get(k);
        setStatus(0, "L\u00f6sche Datei: " + local.name, local);
        ++changes;
        String path = local.url.replace('\\','/');
        if(FileTask.exists(path))
        {
          // The base version only logs; a subclass can keep a copy here before the delete on the
          // next line removes the file.
          moveToRecycleBin(path);
          FileTask.delete(path);
        }
        printOk();
      }
    }

    if (fromServer) {
      final int num = remoteChanges.size();
      if (num > 0) {
        upToDate = false;
      }
      for (int k=0; k<num; ++k) {
        FileList.Entry entry = remoteChanges.get(k);
        if (!entry.isMarked()) {
          setStatus(0, "Hole Datei: " + entry.name, entry);
          ++changes;
          // Passes the entry so downloadFile can restore its modification time.
          downloadFile(FileTask.joinPath(folder + "/", entry.name), FileTask.joinPath(folder + "/", entry.getFileName()), entry);
          printOk();
        }
      }
    }

    if (upToDate) {
      setStatus(0, folder + ": alles aktuell.", null);
      printOk();
    }
  }

  protected void moveToRecycleBin(String path) {
    System.out.println("RecycleBin: " + path);
  }

  /**
   * A null localPath falls back to the server path. The path is rejected if it holds a ".."
   * segment. An existing local file is handed to moveToRecycleBin, and then the server reply is
   * streamed into it by postTo. onFinish copies the server's modification time when it is
   * positive.
   */
  private void downloadFile(String url, String localPath, final FileList.Entry file)
  throws UnsupportedEncodingException {
    if (localPath == null) {
      localPath = url;
    }
    if (!staysInsideRoot(localPath)) {
      throw new IllegalArgumentException("Invalid file name: " + localPath);
    }
    String file2 = url;
    final String url0 = getServerUrl() + "/synchronize?op=getfile&file="
      + urlEncode(file2);
    final ServerRequest request = new ServerRequest(url0, credentials);
    final String localPath0 = toLocalPath(localPath);

    if(FileTask.exists(localPath0))
    {
      moveToRecycleBin(localPath0);
    }
    new FileTask(localPath0, 3) {
      @Override
      protected void process(InputStream in, OutputStream out, Object initData) {
        request.postTo("", out);
      }

      @Override
      protected void onFinish(FileConnection fc) {
        if (file != null && file.modified > 0) {
          fc.setLastModified(file.modified);
        }
      }
    }.execute3();
  }

  /**
   * Splits the slash-normalised path into segments and fails on any segment exactly "..". For
   * example, "a/.." checks "a" and then ".." and returns false, while "a/..b" passes. Once the
   * last segment is checked, start becomes length+1 and the loop ends.
   */
  private static boolean staysInsideRoot(String path) {
    String p = path.replace('\\', '/');
    int start = 0;
    while (start <= p.length()) {
      int end = p.indexOf('/', start);
      if (end < 0) {
        end = p.length();
      }
      if (p.substring(start, end).equals("..")) {
        return false;
      }
      start = end + 1;
    }
    return true;
  }

  /**
   * The lastmodified parameter is added only for positive times. The file size becomes the
   * Content-Length in postStream. The one-element array lets the anonymous task hand the server
   * reply back here for checkResponse.
   */
  private void uploadFile(String localPath, String url, long modified)
  throws Exception {
    if (url == null) {
      url = localPath;
    }

    String modified0 = modified > 0? "&lastmodified=" + modified: "";
    final String url0 = getServerUrl() + "/synchronize?op=putfile&file="
      + urlEncode(url) + modified0;
    final ServerRequest request = new ServerRequest(url0, credentials);
    final String[] response = new String[1];
    new FileTask(toLocalPath(localPath)) {
      @Override
      protected void process(InputStream in, OutputStream out, Object initData) {
        response[0] = request.postStream(in, (int) getSize());
      }
    }.execute3();

    checkResponse(response[0]);
  }

  public void renameRemote(String fileOld, String fileNew)
  throws Exception {
    String url0 = getServerUrl() + "/synchronize?op=renamefile&file="
    + urlEncode(fileOld) + "&newfilename=" + urlEncode(fileNew);
    ServerRequest request = new ServerRequest(url0, credentials);
    checkResponse( request.post(""));
  }

  public FileList scanLocalFolder(String path, int maxDepth)
  throws Exception {
    final String path0 = FileTask.joinPath(getLocalRoot(), path);
    FileTask.createDirectories(path0);
    return new FileList(maxDepth, new String[] { path0 });
  }

  /**
   * The folder and depth go into the query without urlEncode, so the folder name must be URL-safe.
   * A reply starting with "ERROR;" becomes an exception that carries the first item split from the
   * rest.
   */
  public FileList fetchRemoteList(String path, int maxDepth) throws Exception {
    String url = getServerUrl() + "/synchronize?op=getfilelist&folder=" + path + "&maxdepth=" + maxDepth;
    ServerRequest request = new ServerRequest(url, credentials);
    String s = request.post("");
    if (s.startsWith("ERROR;")) {
      String[] items = StringUtil.splitOnce(s.substring(6), ';');
      throw new Exception("Fehler von Remote: \"" + items[0] + "\"");
    }

    FileList recent = FileList.parse(s);
    return recent;
  }

  /**
   * "OK;..." passes. "ERROR;code;text" is split into three parts and thrown as "code,text", e.g.
   * "ERROR;404;not found" gives "404,not found". Anything else, such as "OK" or "ERROR;x", is
   * thrown as an unexpected response.
   */
  private void checkResponse(String response) throws Exception {
    if (response.startsWith("OK;")) {
      return;
    }
    String[] items = StringUtil.splitLimited(response, ';', 3);
    if (items.length == 3) {
      if (items[0].equals("ERROR")) {
        throw new Exception(items[1] + "," + items[2]);
      }
    }
    throw new Exception("Unexpected Response: \"" + response + "\"!");
  }

  /**
   * Works on ISO-8859-1 bytes and keeps digits, letters, '_', '-', '/' and '.', so path separators
   * stay readable. Every other byte, including the negative bytes of characters at 0x80 and above,
   * becomes '%' plus byteToHex, so "a b" becomes "a%20b". Java turns characters outside Latin-1
   * into '?', which is then escaped as well.
   */
  private static String urlEncode(String s) throws UnsupportedEncodingException {
    StringBuffer sb = new StringBuffer();
    final byte[] b = s.getBytes("ISO-8859-1");
    for (int k=0, n=b.length; k<n; ++k) {
      byte b0 = b[k];
      if ((0x30 <= b0) && (b0 <= 0x39)) {
        sb.append((char) b0);
      } else if ((0x41 <= b0) && (b0 <= 0x5A)) {
        sb.append((char) b0);
      } else if ((0x61 <= b0) && (b0 <= 0x7A)) {
        sb.append((char) b0);
      } else if (b0 == 0x5F || b0 == 0x2D || b0 == 0x2F || b0 == 0x2E) {
        sb.append((char) b0);
      } else {
        sb.append("%" + StringUtil.byteToHex(b0));
      }
    }
    return sb.toString();
  }

  private String getServerUrl() {
    return serverUrl;
  }


  /**
   * Every level except 3 throws "Abgebrochen!" once cancel() was called; run() stores that as
   * lastError. Text equal to the last text of the same level is not printed again, and two nulls
   * match by reference.
   */
  protected void setStatus(int level, String text, FileList.Entry earg) throws Exception {
    if (level != 3) {
      // if progress reported cancelled then allow all cleanup up first e.g. level==3!
      if (cancelled) {
        throw new Exception("Abgebrochen!");
      }
    }
    String s = lastMessages[level];
    if (s == text) {
      return;
    }
    if (s != null) {
      if (s.equals(text)) {
        return;
      }
    }
    printStatus(level, text);
    lastMessages[level] = text;
  }

  /**
   * Hook for progress output; SyncForm overrides it to update the screen.
   */
  protected void printStatus(int level, String text) {
    System.out.println(level + ": " + text);
  }

  protected void printOk() {
    System.out.println(" OK");
  }
}
