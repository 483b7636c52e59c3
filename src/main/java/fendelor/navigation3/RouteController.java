/*
 * Lets the user edit a route track by position. recordPoint queues a low-priority task that calls
 * addPoint, and addPoint calls insertPoint. Depending on the attach switch and the vehicle,
 * insertPoint appends a point, inserts it between the nearest neighbours, removes a point lying
 * close to the position, or requests a routed segment. Every change pushes an undo action onto a
 * small ring buffer, and undo pops it. The `track` field is shared across threads and is read and
 * replaced inside synchronized(this) blocks. Subclasses supply handlePoint, which runs after each
 * edit, each undo and the end of finish.
 */
package fendelor.navigation3;

import javax.microedition.midlet.MIDlet;

import core.device.DeviceContext;
import shared.onyx.elevation.ElevationModel;
import shared.onyx.elevation.ElevationModelRegistry;
import shared.onyx.file.FileTask;
import shared.onyx.geo.Coordinate;
import shared.onyx.lang.StringTable;
import shared.onyx.service.LabelKind;
import shared.onyx.service.RouteFinder;
import shared.onyx.track.ExportOptionsFactory;
import shared.onyx.track.PointData;
import shared.onyx.track.ProxyPoint;
import shared.onyx.track.Track;
import shared.onyx.track.TrackPoint;
import shared.onyx.trend.TrendTracker;
import shared.onyx.util.ExecutorId;
import shared.onyx.util.Logger;
import shared.onyx.util.Task;
import shared.onyx.util.TaskExecutor;

import fendelor.apps.common.AccessMode;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppEvent;
import fendelor.ui.DisplayManager;
import app.poi.PoiManager;
import fendelor.store.RingBuffer;
import fendelor.store.ThreadLight;
import fendelor.store.UndoAction;
import fendelor.navigation.poi.PoiTypeList;

public abstract class RouteController implements RoutePlanner, PositionHandler {
	/**
	 * Track being edited; finish sets it to null, and insertPoint and setTrackName dereference it
	 * without checking.
	 */
	private Track track;
	/**
	 * When non-null, attach-mode positions are routed through the device's RouteFinder instead of
	 * being appended as a straight segment.
	 */
	public LabelKind vehicle;
	/**
	 * Passed on to point copying and merge undo actions; after a routed segment is copied, it also
	 * triggers the POI manager's pending work.
	 */
	private boolean recording;
	private EditTrackForm routeInfoPanel;
	private PoiTypeList infoPanel;
	/**
	 * Undo actions, pushed by every add, insert, route or removal and popped by undo; created with
	 * capacity 4.
	 */
	private RingBuffer actionQueue = new RingBuffer(4);
	/**
	 * Removal threshold in screen pixels: a position closer than 6 dp to the point it is compared
	 * with removes that point instead of adding one.
	 */
	private int defaultDistance = MIDlet.dpToPx(6);
	/**
	 * Selects attach mode in addPoint: when true, positions extend the track from its last point.
	 */
	private boolean enabled = true;
	
	public RouteController(Track aTrack) {
		updateTitle(aTrack);
	}
	
	/**
	 * Assigns the track and shows a status hint: the continue hint for more than one point, the
	 * start hint for zero or one point, and a cleared status for null.
	 */
	private void updateTitle(Track aTrack) {
		track = aTrack;
		if (track != null) {
			if (track.getPointCount() > 1)
				showMessage(StringTable.routeContinueHint);
			else
				showMessage(StringTable.routeStartHint);
		} else {
			showMessage(null);
		}
	}	
	
	@Override
	public void recordPoint(final Coordinate aPosition) {
		// Runs on an executor thread. The null check inside the lock means positions queued after
		// finish cleared the track are dropped.
		final Task addPointTask = new Task() {
			@Override
			public void execute() {
				synchronized (RouteController.this) {
					if (track != null) {
						RouteController.this.addPoint(aPosition);
					}
				}
			}
			@Override
			public void finish() {
				// failure is the Task's own field; a failed add is logged, while a successful one
				// restores the continue hint.
				if (failure != null) {
					Logger.reportError(StringTable.addPointError, failure);
					failure.printStackTrace();
				} else {
					showMessage(StringTable.routeContinueHint);
				}
				// handlePoint receives the reported position when it is a TrackPoint, not the
				// point insertPoint created.
				if (aPosition instanceof TrackPoint)
					handlePoint((TrackPoint)aPosition, false);
				else
					handlePoint(null, false);
			}
		};
		TaskExecutor.execute(
			addPointTask, ExecutorId.LOW
		);
	}

	@Override
	public boolean isActive() {
		return enabled;
	}
	
	/**
	 * Metres-per-pixel of the current map turns geographic distances into pixel distances, so the
	 * removal threshold follows the zoom level.
	 */
	public TrackPoint addPoint(Coordinate aPosition) {
		return insertPoint(aPosition, AppContext.getApp().getMapController().getMetresPerPixel(), enabled);
	}
	
	/**
	 * With an empty track, the first point is appended with time 0 and no undo action. With one
	 * point, both neighbours are index 0. Otherwise getPointInfo supplies a fractional index that
	 * is truncated to the source, clamped to the last point, and followed by a target one index
	 * later. For example, index 2.7 among 5 points gives source 2 and target 3, and index 4.2
	 * gives 4 and 4. If getPointInfo returns null, both stay -1 and non-attach mode changes
	 * nothing.
	 */
	private TrackPoint insertPoint(Coordinate aPosition, double aScale, final boolean aAttach) {
		int myPointCount = track.getPointCount();
		TrackPoint myPoint = null;
		if (myPointCount <= 0) {
			myPoint = new TrackPoint(aPosition, null, null, 0);
			track.appendPoint(myPoint);
		} else {
			int myOldPosition = -1;
			int myNewPosition = -1;
			TrendTracker myPointInfo = null;
			if (myPointCount == 1) {
				myOldPosition = 0;
				myNewPosition = 0;
			} else {	
				myPointInfo = track.getPointInfo(aPosition);
				if (myPointInfo != null) {
					myOldPosition = (int) myPointInfo.getIndex();
					if (myOldPosition >= myPointCount) {
						myOldPosition = myPointCount - 1;
					}
					myNewPosition = myOldPosition + 1;
					if (myNewPosition >= myPointCount) {
						myNewPosition = myOldPosition;
					}
				}
			}
			TrackPoint mySource = myOldPosition >= 0 ? track.getPoint(myOldPosition) : null;
			TrackPoint myOldTarget = myNewPosition >= 0 ? track.getPoint(myNewPosition) : null;
			if (!aAttach) {
				if (mySource != null && myOldTarget != null) {
					// For example, 30 m at 2 m per pixel is 15 px. With a defaultDistance of 18
					// px, the source would be removed rather than a point inserted.
					double distanceFromSource = aPosition.scaledDistance(mySource) / aScale;
					double distanceFromTarget = aPosition.scaledDistance(myOldTarget) / aScale;
					if (distanceFromSource < defaultDistance)
						removePoint(mySource, aAttach);
					else if (distanceFromTarget < defaultDistance)
						removePoint(myOldTarget, aAttach);
					else {
						// An altitude below 1 counts as missing and is taken from the matched
						// track position.
						if (aPosition.getAltitude() < 1.0f && myPointInfo != null)
							aPosition.setAltitude(myPointInfo.getPosition().altitude);
						// The new point's time is the midpoint of its neighbours' times, for
						// example (100 + 160) / 2 = 130.
						myPoint = new TrackPoint(aPosition, null, null , (mySource.time + myOldTarget.time) / 2L);
						// A fractional index under 0.01 means the position matches the very start,
						// so the point goes in front of the first one.
						if (myPointInfo != null && myPointInfo.getIndex() < 0.01f) {
							track.insertPoint(myPoint, 0);
						} else {
							// Appending at the end returns early after pushing its undo action.
							if (myOldPosition == myPointCount - 1) {
								track.appendPoint(myPoint);
								actionQueue.push(new TrackPointTask(track, myPoint));
								return myPoint;
							}
							// Inserting at the target index places the point between source and
							// target.
							track.insertPoint(myPoint, myNewPosition);
						}
						actionQueue.push(new TrackPointTask(track, myPoint));
					}
				}
			} else {
				// In attach mode only the last point matters: a position near it removes it, and
				// any other position extends the track from it.
				TrackPoint lastPoint = track.getLastPoint();
				double d = aPosition.scaledDistance(lastPoint) / aScale;
				if (d < defaultDistance)
					removePoint(lastPoint, aAttach);
				else {
					// The extending point copies the last point's time.
					myPoint = new TrackPoint(aPosition, null, null, lastPoint.time);
					if (vehicle != null) {
						// The tagged point is passed as the routing end. startRouting runs on this
						// same task thread and copies the returned segment into the track.
						myPoint.data = PointData.of("#CMDNewSegment");
						startRouting(new Coordinate[]{lastPoint, myPoint});
						DisplayManager.setTickerText(false, null);
					} else {
						track.appendPoint(myPoint);
						actionQueue.push(new TrackPointTask(track, myPoint));
					}
				}
			}
		}
		// Null when a nearby point was removed or no neighbours were found.
		return myPoint;
	}

	public void showMessage(String aMessage) {
		DisplayManager.getHost().showStatus(aMessage);
	}

	/**
	 * Without a RouteFinder this returns silently. The route request runs outside the lock, and
	 * only merging into the shared track is synchronized.
	 */
	private void startRouting(Coordinate[] aCoordinates) {
		RouteFinder myFinder = DeviceContext.getInstance().getRouteFinder();
		if (myFinder == null)
			return;
		else {
			DisplayManager.setTickerText(true, StringTable.routingInProgress);
			try {
				Track myTrackPart = myFinder.findRoute(aCoordinates, StringTable.languageCode, vehicle);
				((TrackPoint)aCoordinates[1]).data = null;
				synchronized (this) {
					// If the end point is already in the track past index 0, the segment gets a
					// proxy for it and the original is taken out before copying, so it does not
					// appear twice.
					int myStartIndex = track.indexOfPoint((TrackPoint)aCoordinates[1]);
					if (myStartIndex > 0) {
						myTrackPart.appendPoint(new ProxyPoint(myTrackPart, (TrackPoint)aCoordinates[1]));
						track.state.points.removeAt(myStartIndex);
					}
					// CopyTrackTask lets undo take the whole routed segment back out in one step.
					ProxyPoint.copyPoints(track, myTrackPart, true, recording);
	                if (recording) {
	                	PoiManager.getInstance().runPending();
	                }
					actionQueue.push(new CopyTrackTask(track, myTrackPart));
				}
			} catch (Exception ex) {
				// The ticker is cleared and the error is rethrown carrying only the exception's
				// text, so the enclosing task sees it as a failure.
				Logger.logErrorWithCause("startRouting", ex);
				DisplayManager.setTickerText(false, null);
				throw new RuntimeException(ex.toString());
			}
		}
	}	
	
	/**
	 * In attach mode, removing a proxy point removes its whole routed segment. A merge undo action
	 * is pushed only when the segment's last point is found in the track, and duplicates are
	 * discarded unless that point is at index 0.
	 */
	private void removePoint(TrackPoint aTrackPoint, boolean aAttach) {
		if (aAttach && (aTrackPoint instanceof ProxyPoint)) {
			ProxyPoint myProxy = (ProxyPoint)aTrackPoint;
			Track myTrackPart = myProxy.track;
			if (myTrackPart != null) {
				TrackPoint myEndPoint = myTrackPart.state.points.get(myTrackPart.state.points.size() - 1);
				int myTrackPointIndex = track.state.points.indexOf(myEndPoint); // Do we have a anchor point at the end?
				if (myTrackPointIndex >= 0) {
					boolean discardDuplicate = (myTrackPointIndex == 0) ? false : true;
					actionQueue.push(new TrackMergeTask(track, myTrackPart, discardDuplicate, recording));
				}
				ProxyPoint.removeFromTrack(track, myTrackPart);
				return;
			}
		}
		// For a plain point, the recorded position is -1 when it is the last point and its index
		// otherwise. With 5 points, index 4 gives -1 and index 2 gives 2.
		int myPosition = track.indexOfPoint(aTrackPoint);
		int myPrevPosition = track.getPointCount() - myPosition == 1 ? -1 : myPosition;
		actionQueue.push(
			new TrackPointEditTask(track, aTrackPoint, myPrevPosition)
		);
		// Outside attach mode the point is always removed. Attach mode passes the track's last
		// point, which records -1 and is removed as well.
		if (!aAttach || myPrevPosition == -1) {
			track.removePoint(aTrackPoint);
		}
	}


	@Override
	public void setVehicle(LabelKind aVehicle) {
		vehicle = aVehicle;
	}
	
	@Override
	public LabelKind getVehicle() {
		return vehicle;
	}
	
	@Override
	public void setEnabled(boolean aEnabled) {
		enabled = aEnabled;
	}
	
	@Override
	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * Needs a current track; it sets the track's path.
	 */
	@Override
	public void setTrackName(String aTrackName) {
		track.setPath(aTrackName);
	}
	
	@Override
	public boolean undo() {
		UndoAction myTask = actionQueue.pop();
		if (myTask != null) {
			myTask.undo();
			handlePoint(null, false);
			return true;
		}
		return false;
	}

	/**
	 * Closes the track on the screen controller first. Only when the track's path names an
	 * existing file does a thread reopen that file and show it; otherwise the callback runs on the
	 * UI thread at once. Returns whether the reopening thread was started.
	 */
	private static boolean saveTrack(final Track aTrack, final Runnable AfterTrackSaved) {
		AppContext.getApp().getScreenController().closeTrack();
		boolean myTrackSaved = false;
		if (aTrack != null && aTrack.getPath() != null && FileTask.existsNonNull(aTrack.getPath()))
		{
			DisplayManager.setTickerText(true, StringTable.savingTrack + "...");
			new ThreadLight(StringTable.savingTrack) {
				@Override
				public void execute() throws Exception {
				    	AppContext.getApp().getScreenController().showScreenWith(Track.open(ExportOptionsFactory.getInstance().createOptions(false, true), aTrack.getPath()), false, AccessMode.ALLOWED_ALT);
							if (AfterTrackSaved != null) DisplayManager.runOnUi(AfterTrackSaved);
				}
			}.start();
			
			myTrackSaved = true;
		} else {
			if (AfterTrackSaved != null) DisplayManager.runOnUi(AfterTrackSaved);
		}
		return myTrackSaved;
	}

	
	/**
	 * The callback unlocks the map, clears the ticker and tells the subclass with aDetach true.
	 */
	@Override
	public void finish(boolean aDetach) {
		final Runnable AfterTrackDetached = new Runnable() {
			@Override
			public void run() {
				AppContext.getApp().getMapController().setLocked(false);
				DisplayManager.setTickerText(false, null);
				handlePoint(null, true);
			}
		};
		final Track oldTrack;
		// Clearing the track under the lock stops queued recordPoint tasks from editing it.
		synchronized (this) {
			oldTrack = track;
			updateTitle(null);
		}
		
		if (aDetach) {
			if (oldTrack != null) {
				// A detached track with no points and no waypoints only logs a hint, and the
				// callback never runs.
				if (oldTrack.getPointCount() < 1 && oldTrack.getWaypointCount() < 1) {
					Logger.logHint(StringTable.emptyTrackHint);
					return;
				}
				DisplayManager.setTickerText(true, StringTable.detachingTrack + "...");
				saveTrackAsync(oldTrack, AfterTrackDetached);
			}
		} else {
			// Without detaching, the old track, even a null one, goes straight to saveTrack, so
			// the callback still runs.
			saveTrack(oldTrack, AfterTrackDetached);
		}
	}	
	/**
	 * Writes the track on a background thread, first applying the default elevation model when a
	 * gap was detected. The finally block hands over to saveTrack even when writing throws, so the
	 * callback still runs.
	 */
	private void saveTrackAsync(final Track aTrack, final Runnable AfterTrackDetached) {
		new ThreadLight("") {
			@Override
			public void execute() throws Exception {
				try {
					if (aTrack.getPath() != null) {
						ElevationModel myModel = ElevationModelRegistry.getDefault();
						if (aTrack.gapDetected && myModel != null) {
							aTrack.applyStyle(myModel);
						}
						aTrack.saveToFile(4, true);
					}
				} finally {
					saveTrack(aTrack, AfterTrackDetached);
				}
			}
		}.start();
	}	
	/**
	 * All panel changes run on the UI thread. Enabling needs a track with a path and titles the
	 * form with the file name without its extension. Anything else hides and drops both panels and
	 * posts EVENT_START with the current track, which may be null.
	 */
	public void toggleDetails(final boolean aEnable) {
		final RouteController controller = this;
		DisplayManager.runOnUi(new Runnable() {
			@Override
			public void run() {
				if (aEnable && track != null && track.getPath() != null) {
					infoPanel = new PoiTypeList();
					infoPanel.getWidget().show();
					String fileName = FileTask.removeExtension(FileTask.getFileName(track.getPath()));
					routeInfoPanel = new EditTrackForm(fileName, controller);
					routeInfoPanel.getWidget().show();
				} else {
					if (routeInfoPanel != null) {
						routeInfoPanel.getWidget().hide();
						routeInfoPanel = null;
					}
					if (infoPanel != null) {
						infoPanel.getWidget().hide();
						infoPanel = null;
					}
					AppContext.postEvent(AppEvent.EVENT_START, track);
				}
			}
		});		
	}		
	
	
	public boolean hasTrack() {
		return this.track != null;
	}

	@Override
	public void setRecording(boolean aEnabled) {
		recording = aEnabled;
	}

	@Override
	public boolean isRecording() {
		return recording;
	}

	/**
	 * aPoint may be null, and aDetach is true only from the finish callback.
	 */
	public abstract void handlePoint(TrackPoint aPoint, boolean aDetach);
}
