/*
 * Supplies routable position fixes and takes a track file through setTrackFile.
 */
package fendelor.gps;

import java.io.IOException;

import shared.onyx.track.Routable;
import shared.onyx.util.FormatException;

public interface FixProvider {
	public Routable getFix() throws IOException, InterruptedException, FormatException;

	public void setTrackFile(TrackFile next) ;
	
	
}
