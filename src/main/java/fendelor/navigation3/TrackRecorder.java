package fendelor.navigation3;

import fendelor.geo.Service2;
import onyx.platform.AppInitializer;
import shared.onyx.file.FileTask;
import shared.onyx.geo.Coordinate;
import shared.onyx.geo.FixListener;
import shared.onyx.geo.GpsFix;
import shared.onyx.track.ExportOptionsFactory;
import shared.onyx.track.Routable;
import shared.onyx.track.Track;
import shared.onyx.track.TrackPoint;
import shared.onyx.track.TrackUtil;

/**
 * Appends live fixes to a track, thinned by the record interval in meters.
 */
public class TrackRecorder implements FixListener {
	private int recordIntervalMeters = 10;
	private boolean hasRecorded;
	private Track track;
	/** The recorder RECORD_TRACK started, until it is chosen again. */
	private static TrackRecorder running;

	/**
	 * RECORD_TRACK: starts recording the live fixes into a new track of today's name in the tracks
	 * folder, with the settings initFilters registers; chosen again, stops and saves that track.
	 */
	public static Track toggle() throws Exception {
		Track recorded;
		if (running == null) {
			TrackManagementDialog.initFilters();
			running = new TrackRecorder(new Track(ExportOptionsFactory.getInstance().defaultOptions(),
					FileTask.joinPath(TrackPaths.getTracksPath(), TrackUtil.defaultName() + ".trk")));
			Service2.getInstance().addListener(running);
			recorded = running.track;
		} else {
			Service2.getInstance().removeListener(running);
			recorded = running.track;
			running = null;
			recorded.save(4);
		}
		return recorded;
	}

	/** The track RECORD_TRACK is recording, or null. */
	public static Track recording() {
		return running != null ? running.track : null;
	}

	public TrackRecorder(Track aTrack) {
		track = aTrack;
		try {
			// The 10 m default stays when the property cannot be read.
			recordIntervalMeters = AppInitializer.getApp().getPrefs().getInt("record intervall meters");
		} catch (Exception ex) {
		}
	}
	
	@Override
	public void onUpdate(shared.onyx.geo.Track aProducer, GpsFix aFix) {
		// A null producer only calls setNewSegment(false) and records nothing.
		if (aProducer == null) {
			track.setNewSegment(false);
			return;
		}
		// Only fixes of producer 1 are recorded
		boolean isLive = aProducer.getIndex() == 1;
		if (!isLive || aFix == null) return;

		Coordinate myPosition = aFix.getPosition();
		// Unfixed fixes and fixes in mode 131072 are dropped before any point is built.
		if (!aFix.isFixed() || aFix.getMode() == 131072) return;
		track.overflowPoint = new TrackPoint(myPosition, null, null);
		if (track.getProjection() != null) {
			track.projectPoint(track.overflowPoint);
		}			
		float speed = aFix.getSpeed();
		// Speed -1 passes, as does 0..1000; any other speed skips both recording and the altitude
		// update.
		if (speed == -1 || (speed >= 0 && speed <= 1000)) {
			if (aFix instanceof Routable) {
				Routable fix = (Routable)aFix;
				int myMinimumSatellites = 3;
				// Below 3 satellites a fix is still taken until a fix with enough satellites has
				// been seen. After that, weak fixes are dropped.
				if (fix.getSatelliteCount() < myMinimumSatellites) {
					if (hasRecorded)
						return;
				} else {
					hasRecorded = true;
				}
			}
			Coordinate lastTarget = track.cachedTarget;
			// Add a point only when it is farther than the record interval from the last one
			if (lastTarget == null || (int)Math.abs(myPosition.distanceWithAltitude(lastTarget)) > recordIntervalMeters) {
				track.cachedTarget = myPosition;
				TrackPoint myTarget = track.addPoint(myPosition, null, track.isModified());
				// The first point gets the track start time divided by 1000.
				if (track.state.points.size() == 1) {
					myTarget.time = track.startTime / 1000L;
				}
			}

			track.viewState.updateAltitude(myPosition);
		}
	}

	@Override
	public int getSize2() {
		return 2;
	}
}
