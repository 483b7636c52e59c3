/*
 * Turns points, tracks and tours into history entries and files them through a folder dialog.
 * openEntry hops to the UI thread and shows a FolderPicker. On a pick, that folder is made current
 * before the entry is added, so the entry lands in the chosen folder.
 */
package fendelor.history;

import javax.microedition.ui.DisplayController;
import javax.microedition.midlet.MIDlet;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.presenter.PresentCallback;
import shared.onyx.poi.Poi;
import shared.onyx.track.Track;
import shared.onyx.tour.Tour;
import shared.onyx.util.Logger;

public class EntryActions {

	private History history;
	
	public EntryActions(History history){

		this.history = history;
	}

	/**
	 * Points carrying a Tour as user data are filed as tour entries; all others become a location
	 * entry named after the point, at its anchor coordinate.
	 */
	public void openItem(Poi poi) {
		
		if (poi.getUserData() != null && poi.getUserData() instanceof Tour) {
   
		    openTour((Tour) poi.getUserData());
		}
		else {

	    	openEntry(new LocationEntry(
	    	        poi.getName(), 
	    	        poi.getAnchor().getCoordinate()));
		}
	}
	
	public void openTrack(Track track) {

		openEntry(new TrackEntry(track.getPath()));
	}

	public void openTour(Tour tour) {

		openEntry(new TourEntry(tour.path));
	}
	
	public void openEntry(final Entry entry) {

		MIDlet midlet = null;
		DisplayController.getInstance(midlet).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
			    moveToFolder(entry);
			}
		});
	}

    private void moveToFolder(final Entry entry) {

        new FolderPicker(history) {
            
            @Override
            protected void onFolderPicked(FolderEntry folder) {

                // A null folder means no usable choice was made; only a hint is logged and nothing
                // is stored.
                if (folder != null) {
                    
                    history.setCurrentFolder(folder);
                    history.add(entry);
                }
                else {
                    
                    Logger.logHint(StringTable.ty);
                }
            }
        }.present((PresentCallback) null);
    }
}
