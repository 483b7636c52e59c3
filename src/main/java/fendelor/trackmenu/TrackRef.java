/*
 * Names a track either as a loaded Track or as a path string; each constructor sets one and leaves
 * the other null.
 */
package fendelor.trackmenu;

import shared.onyx.track.Track;

public class TrackRef {

	private String name;

	private Track track;

	public TrackRef(Track track) {
		this.track = track;
	}

	public TrackRef(String name) {
		this.name = name;
	}

	public Track getTrack() {
		return track;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		if (track != null) {
			return track.getPath();
		}
		return name;
	}
}
