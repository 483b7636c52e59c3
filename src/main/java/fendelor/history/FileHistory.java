/*
 * Keeps the history tree in memory and mirrors it to a text file, one serialized entry per line.
 * Folders live only in the root folder's list, while other entries go to whichever folder is
 * current. Adding, removing and clearing run under one lock and rewrite the whole file. The
 * constructor loads the file, replaying its lines with persistence off so that reading writes
 * nothing.
 */
package fendelor.history;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import shared.onyx.file.FileTask;
import shared.onyx.file.LineReader;
import shared.onyx.geo.Coordinate;
import shared.onyx.lang.StringTable;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Logger;
import shared.onyx.util.StringUtil;
import fendelor.apps.common.AppContext;

public class FileHistory implements History {

    /**
     * The root folder itself is never serialized; its direct non-folder children are written first
     * in the file.
     */
    private FolderEntry rootFolder = new FolderEntry(StringTable.if_);
    /**
     * Target for non-folder entries and the list that getEntries, remove and clear work on; it is
     * set back to the root once loading finishes.
     */
    private FolderEntry currentFolder = rootFolder;

    private final Object lock = new Object();
    /**
     * Cap on the length of each folder list; zero or less means unlimited.
     */
    private int maxEntries;
    private String fileName;
    /**
     * When true, an entry that reports a change is re-added, which moves it to the front and saves
     * the file.
     */
    private boolean autoSave;

    public FileHistory(String fileName, int maxEntries, boolean autoSave) {

        this.maxEntries = maxEntries;
        this.fileName = fileName;
        this.autoSave = autoSave;

        loadHistory();
    }
    
    @Override
    public void onEntryChanged(Entry entry) {

        if (autoSave) {
            
            add(entry);
        }
    }

    @Override
    public void add(Entry entry) {
        
        store(entry, true);
    }

    /**
     * Shared by add and loading: persist true puts the entry at the front and rewrites the file,
     * while false appends without saving, so loaded lines keep their order.
     */
    private void store(Entry entry, boolean persist) {
        
        synchronized (lock) {
            
            entry.setHistory(this);
            
            // Folders always go to the root, so folders never nest.
            FolderEntry folder = (entry.isFolder() ? rootFolder : currentFolder);
            DynamicArray<Entry> children = folder.getChildren();

            // Any equal stored entry is merged into the new one, which then replaces it at index
            // 0. For example, reopening a stored location moves it to the front. Loading appends,
            // keeping the file's order (newest first).
            int index = children.indexOf(entry);
            Entry previous = (index >= 0) ? children.elementAt(index) : null;
            // previous is null when nothing equal is stored; merging lets a re-added folder keep
            // the children of the one it replaces.
            entry.mergeWith(previous);
            
            children.removeValue(entry);            
            children.insert(entry, persist ? 0 : children.size());
       
            // Only the last element is dropped, once per call. With maxEntries 3 and [A, B, C],
            // adding D gives [D, A, B, C], then C is dropped, leaving [D, A, B]. On load, the
            // appended line itself is the one dropped, so only the first maxEntries lines of a
            // list survive.
            if (maxEntries > 0 && children.size() > maxEntries) {
                
                children.removeAt(children.size() - 1);
            }
            
            if (persist) {
                
                saveHistory();
            }
        }
    }

    @Override
    public void remove(Entry entry) {
        
        synchronized (lock) {
            
            // Only the current folder's list is searched; an equal entry stored in another folder
            // stays.
            currentFolder.getChildren().removeValue(entry);
            
            saveHistory();
        }
    }

    @Override
    public void setCurrentFolder(FolderEntry folder) {

      // a folder that is not yet in the root list is added to it first.
      if (folder != rootFolder && !rootFolder.getChildren().contains(folder)) {
        
         // add files the folder in the root list and saves, so a new folder is persisted before it
         // becomes current.
         add(folder);
      }
      
        // switch current folder
        this.currentFolder = folder;
    }

    @Override
    public FolderEntry getCurrentFolder() {

        return currentFolder;
    }

    @Override
    public FolderEntry getRootFolder() {

        return rootFolder;
    }
    @Override
    public void clear() {
        
        synchronized (lock) {
            
            // Empties only the current folder; when that is the root, its folders go too, since
            // they share the same list.
            currentFolder.getChildren().reset();
            saveHistory();
        }
    }

    @Override
    public Entry[] getEntries() {
        
        synchronized (lock) {
            
            DynamicArray<Entry> children = currentFolder.getChildren();
            return children.toArray(new Entry[children.size()]);
        }
    }
    
    @Override
    public FolderEntry[] getFolders() {

        DynamicArray<FolderEntry> list = new DynamicArray<>();
        // Scans only the root list, since folders are filed there; the root itself is not part of
        // the result.
        for (Entry folder : rootFolder.getChildren()) {
            
            if (folder.isFolder()) {
                
                list.add((FolderEntry) folder);
            }
        }
        
        return list.toArray(new FolderEntry[list.size()]);
    }
    
    private Entry parseEntry(String line) {

        // Line layout is type;field;field. Tour and track lines carry a path and folder lines a
        // name, while location lines carry a coordinate and then a name, e.g.
        // LocationEntry;<coordinate>;Home.
        String args[] = StringUtil.splitLimited(line, ';', 3);
        String type = args[0];
        
        if (type.equals("TourEntry")) {
            
            return new TourEntry(args[1]);
        }
        
        if (type.equals("TrackEntry")) {
            
            return new TrackEntry(args[1]);
        }
        
        if (type.equals("LocationEntry")) {
            
            return new LocationEntry(args[2], new Coordinate(args[1]));
        }
        
        if (type.equals("LastLocationEntry")) {
            
            return new LastLocationEntry(args[2], new Coordinate(args[1]));
        }
        
        if (type.equals("FolderEntry")) {
            
            return new FolderEntry(args[1]);
        }
        
        // Unknown type tags yield null, which the loader skips.
        return null;
    }
    
    private void saveHistory() {

        String path;
        
        try {

            path = getFilePath();
            new FileTask(path, 3) {

                @Override
                protected void process(InputStream inStream, OutputStream outStream, Object tag) {

                    PrintStream out;
                    try {
                        
                        // With ISO-8859-1, characters outside Latin-1 are written as replacement
                        // characters and do not come back on load.
                        out = new PrintStream(outStream, true, "ISO-8859-1");
                    
                        for (Entry entry : rootFolder.getChildren()) {

                            if (!(entry instanceof FolderEntry)) {
                                
                                out.println(entry.serialize());
                            }
                        }
                        
                        // Each folder line is followed by its children, and on load those lines go
                        // into that folder until the next folder line. Root entries come first so
                        // they are read while the root is still current.
                        for (Entry entry : rootFolder.getChildren()) {

                            if (entry instanceof FolderEntry) {
                                
                                FolderEntry folder = (FolderEntry) entry;
                                out.println(entry.serialize());
                                
                                for (Entry item : folder.getChildren()) {
                                    
                                    out.println(item.serialize());
                                }
                            }
                        }
                        
                        out.flush();
                    } 
                    catch (Exception ex) {
                        
                        throw rethrowUnchecked(ex);
                    }
                }
                    
            }.execute3();
        } 
        catch (Exception ex1) {

            // Failures reaching here are logged, not rethrown, so the in-memory change stands even
            // if the file is not written.
            Logger.logErrorWithCause("save History failed!", ex1);
        }
    }    

    private void loadHistory() {
        
        String path;
        
        try {

            path = getFilePath();
            if (!FileTask.existsNonNull(path)){
                
                return;
            }
            
            long size = FileTask.getFileSize(path);
            // Files over 0x100000 bytes (1 MiB) are deleted unread, leaving an empty history.
            if (size > 0x100000) {
                
                Logger.logError("HistoryFile oversize: " + size + "file: " + path);
                FileTask.deleteIfExists(path);
                return;
            }
            
            new FileTask(path, 1) {

                @Override @lombok.SneakyThrows
                protected void process(InputStream inStream, OutputStream outStream, Object tag) {

                    LineReader reader = new LineReader(inStream);
                    
                    try {

                        while (true) {

                            String line = reader.readLine();
                            if (line == null) {
                                
                                return;
                            }
                            
                            Entry entry;
                            try {
                                
                                entry = parseEntry(line);
                            }
                            catch (Exception parseEx) {
                                
                                // A malformed line, such as one with too few fields, is logged and
                                // skipped, and the remaining lines still load.
                                Logger.logErrorWithCause("History line skipped", parseEx);
                                continue;
                            }
                            
                            if (entry != null) {
                         
                                if (entry.isFolder()) {
                                    
                                    setCurrentFolder(rootFolder);
                                }
                                
                                store(entry, false);
                                
                                // From here on, lines land in this folder until the next folder
                                // line or the end of the file.
                                if (entry.isFolder()) {
                                    
                                    currentFolder = (FolderEntry)entry;
                                }
                            }
                        }
                    }
                    catch (Exception ex) {
                        
                        throw rethrowUnchecked(ex);
                    }
                }
                    
            }.execute3();
            
            // Whatever folder was read last, the history starts at the root.
            currentFolder = rootFolder;
        } 
        catch (Exception ex) {
            
            Logger.logErrorWithCause("load History failed!", ex);
        }
    }

    private String getFilePath() {
 
        // The file lives in the app's "app" directory under the name given to the constructor.
        return FileTask.joinPath(AppContext.getApp().getDirectory("app"), fileName);
    }

    // passes any exception on unchanged, without having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {

        throw (T) thrown;
    }
}
