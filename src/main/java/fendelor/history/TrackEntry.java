/*
 * A track file referenced by path and named by its file name. Opening shows a notice instead when
 * the file is missing, and otherwise replaces the current screen with the track. Equality and hash
 * ignore any '#' suffix, so paths that differ only there count as one entry.
 */
package fendelor.history;

import shared.onyx.file.FileTask;
import shared.onyx.lang.StringTable;
import shared.onyx.track.ExportOptionsFactory;
import shared.onyx.track.Track;
import fendelor.apps.common.AccessMode;
import fendelor.apps.common.AppContext;
import fendelor.ui.Dialogs;

public class TrackEntry extends BaseEntry {

	private String path;
	
	public TrackEntry(String partialPath) {

		path = partialPath;
	}

	@Override
	public String getName() {
		return (path != null ? FileTask.getFileName(path) : null);
	}

	@Override
	public void open() {

	    if (!FileTask.existsNonNull(path)) {
	        
	        Dialogs.showNotice(StringTable.p, StringTable.jG);
	        return;
	    }
	    
		Track track = Track.open(ExportOptionsFactory.getInstance().defaultOptions(), path);
		AppContext.getApp().getScreenController().replaceScreen(track, false, AccessMode.ALLOWED);
	}

	public String getPath() {
		return path;
	}

	@Override
	public String serialize() {

		return "TrackEntry;" + path;
	}
	
	@Override
	public boolean equals(Object object) {

		if (object instanceof TrackEntry) {

		    String path1 = ((TrackEntry)object).path;
			String path2 = path;
			
			// A null path never equals anything, not even another null path.
			if (path1 != null && path2 != null) {
			
			    path1 = stripAnchor(path1);
			    path2 = stripAnchor(path2);

			    return path1.equals(path2);
			}
        }
		
		return false;
	}

	@Override
	public int hashCode() {

		return (path != null ? stripAnchor(path).hashCode() : 0);
	}
	
	private static String stripAnchor(String path) {

	    int index = path.indexOf('#');
	    // A '#' at index 0, or none at all, leaves the path unchanged. Otherwise the part before
	    // the '#' is joined to the extension FileTask reports for the full path.
	    if (index > 0) {
	    
	        String extension = FileTask.getExtension(path);
	        return path.substring(0, index) + extension;
	    }
	    
	    return path;
	}
}
