/*
 * Names the track menus; TrackOperation.supports matches an operation against one.
 */
package fendelor.trackmenu;

public enum TrackMenuType {

	OpenTrackMenu,

	CurrentTrackMenu,
	
	CurrentRecordingTrackMenu,
	
	CurrentPoiMenu
}
