/*
 * Wraps a storage path and a size as a file URL, with flags about the path's shape.
 */
package fendelor.store;

import shared.onyx.file.FileTask;

public class FileEntry {
    public boolean hidden;
    public String path, appPath, fileName;
    public long size;
    public boolean multiColon, windowsDrive;
    
    public FileEntry(String p, long size) {
        if(!p.startsWith("file"))
            p= "file:///"+p;
        this.path = p;
        this.size= size;
        multiColon= path.indexOf(':')!=path.lastIndexOf(':');
        windowsDrive= path.indexOf("C:")!=-1 || path.indexOf("c:")!=-1;
    }
    
    public String getNavbrPath() {
        return FileTask.joinPath(path, "navbr/");
    }
    
    @Override
    public boolean equals(Object other) {
        if(other instanceof FileEntry) {
            FileEntry fe= (FileEntry)other;
            // Requires the other entry's size to be above 0, so a zero-size entry equals nothing,
            // not even itself.
            return fe.size>0 && fe.size==size && path.equals(fe.path);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 1;
    }

    @Override
    public String toString() {
        return path+" size:"+size+" realPath:"+multiColon+" internal:"+windowsDrive+" appPath:"+appPath;
    }
}
