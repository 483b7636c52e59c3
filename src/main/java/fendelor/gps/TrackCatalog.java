/*
 * Names a source of tracks and opens one as a TrackFile.
 */
package fendelor.gps;

import java.io.IOException;

public interface TrackCatalog {
	public String getName();
	
	public TrackFile openTrack() throws IOException;
	 
}
