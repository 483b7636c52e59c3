package fendelor.navigation3;

import fendelor.geo.Service2;
import app.device.DeviceContext;
import fendelor.stats.StatisticManagerImpl;
import fendelor.u.statistics.RecordingMenuItem;
import fendelor.ui.DisplayManager;
import onyx.platform.AppInitializer;
import shared.onyx.file.FileTask;
import shared.onyx.geo.Coordinate;
import shared.onyx.geo.FixListener;
import shared.onyx.geo.GpsFix;
import shared.onyx.service.ServiceState;
import shared.onyx.track.ExportOptionsFactory;
import shared.onyx.track.Routable;
import shared.onyx.track.Track;
import shared.onyx.track.TrackPoint;
import shared.onyx.track.TrackUtil;
import shared.onyx.util.Logger;

/**
 * Appends live fixes to a track, thinned by the record interval in meters.
 */
public class TrackRecorder implements FixListener {
	private int recordIntervalMeters = 10;
	private boolean hasRecorded;
	private Track track;
	/** The statistics page of the recording RECORD_TRACK started. */
	private RecordingMenuItem page;
	/** The recorder RECORD_TRACK started, until it is chosen again. */
	private static TrackRecorder running;

	/**
	 * RECORD_TRACK: starts recording the live fixes into a new track of today's name in the tracks
	 * folder, with the settings initFilters registers, and starts its live statistics, its
	 * statistics page and the heart-rate sensor; chosen again, stops them and saves that track.
	 */
	public static Track toggle() throws Exception {
		Track recorded;
		if (running == null) {
			TrackManagementDialog.initFilters();
			running = new TrackRecorder(new Track(ExportOptionsFactory.getInstance().defaultOptions(),
					FileTask.joinPath(TrackPaths.getTracksPath(), TrackUtil.defaultName() + ".trk")));
			Service2.getInstance().addListener(running);
			recorded = running.track;
			// its time runs with the clock from now on
			recorded.finish();
			StatisticManagerImpl.getInstance().start(recorded);
			startHeartRate(recorded);
			running.showPage(true);
		} else {
			Service2.getInstance().removeListener(running);
			recorded = running.track;
			StatisticManagerImpl.getInstance().stop(recorded);
			running.showPage(false);
			running = null;
			// its time stops here
			recorded.pause();
			ServiceState sensor = DeviceContext.getInstance().getHeartRateState();
			if (sensor != null) {
				sensor.reset();
			}
			recorded.save(4);
		}
		return recorded;
	}

	/**
	 * The chosen heart-rate sensor (the services' current state) sends its readings to the
	 * recording, with the configuration kept for it. A sensor that fails leaves the recording on.
	 */
	private static void startHeartRate(Track recording) {
		ServiceState sensor = DeviceContext.getInstance().getHeartRateState();
		if (sensor != null) {
			try {
				sensor.startWith(recording, DeviceContext.getInstance().getServices().loadState(sensor), 0);
			} catch (Exception e) {
				Logger.logErrorWithCause("heart-rate sensor", e);
			}
		}
	}

	/**
	 * The recording's statistics page shows in the widget area while the recording runs.
	 */
	private void showPage(final boolean show) {
		DisplayManager.runOnUi(new Runnable() {
			@Override
			public void run() {
				if (page == null) {
					page = new RecordingMenuItem(StatisticManagerImpl.getInstance());
				}
				if (show) {
					page.showInWidgetMode();
				} else {
					page.hide();
				}
			}
		});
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
