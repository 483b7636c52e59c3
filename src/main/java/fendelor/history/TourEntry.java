/*
 * A tour referenced by path; its title comes from a fresh Tour built on each getTour or getName
 * call, and equality is by path.
 */
package fendelor.history;

import shared.onyx.file.FileTask;
import shared.onyx.track.ExportOptionsFactory;
import shared.onyx.track.Track;
import shared.onyx.tour.Tour;
import fendelor.apps.common.AccessMode;
import fendelor.apps.common.AppContext;

public class TourEntry extends BaseEntry {

	private String path;
	
	public TourEntry(String partialPath) {

		path = partialPath;
	}

	public Tour getTour() {
		return new Tour(path);
	}

	@Override
	public String getName() {
		return getTour().title;
	}

	@Override
	public void open() {

        String effectivePath = path;
		// A path that doesn't exist as given is taken as relative to the "touren" directory.
		if (!FileTask.exists(path)) {
			
			String toursDir = AppContext.getApp().getDirectory("touren");
			effectivePath = FileTask.joinPath(toursDir, path);
		}

		// Cuts the path just after ".pk", so /t/a.pk/3 becomes /t/a.pk. That tour supplies only
		// the title, while the track itself is read from tour.trk inside the full path.
		String trackPath = effectivePath.substring(0, effectivePath.indexOf(".pk") + 3);
        Tour tour = new Tour(trackPath, "");
 
        trackPath = effectivePath + "/tour.trk";
        Track track = Track.open(ExportOptionsFactory.getInstance().createOptions(false, true), trackPath);
        track.setDisplayName(tour.title);
        AppContext.getApp().getScreenController().replaceScreen(track, true, AccessMode.ALLOWED);
	}

	@Override
	public String serialize() {

		return "TourEntry;" + path;
	}
	
	@Override
	public boolean equals(Object object) {

		if (object instanceof TourEntry) {
		
			String path1 = ((TourEntry)object).path;
			String path2 = path;
			
			return path2.equals(path1);
        }
		
		return false;
	}

	@Override
	public int hashCode() {

		return path.hashCode();
	}
}
