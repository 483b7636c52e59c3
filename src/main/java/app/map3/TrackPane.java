/*
 * Keeps a route or recorded track tied to the map view: setAnchor projects the viewport selection
 * onto the visible track nodes, then updates the selected index, the path range and the off-track
 * state, and sets the viewport target. Pointer releases are turned into action codes in onRelease,
 * and onAction then either steps through points that carry data (browsing) or pans the viewport
 * and reapplies the anchor (tracking or following). setTracking, setLocked and setMode set the
 * flags that setAnchor reads, and setAnchor returns false until a track is set and the layer is
 * enabled. setCurrentLocation centers on the selected point either directly or by handing run to
 * the task executor, and run sets the running flag that blocks point stepping.
 */
package app.map3;

import javax.microedition.midlet.MIDlet;

import app.map2.MapScreen;
import shared.onyx.geo.Coordinate;
import shared.onyx.lang.StringTable;
import shared.onyx.track.Sequence;
import shared.onyx.track.Track;
import shared.onyx.track.TrackPoint;
import shared.onyx.trend.Extrema;
import shared.onyx.trend.TrendTracker;
import shared.onyx.trend.TrendUtils;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Logger;
import shared.onyx.util.MenuItem2;
import shared.onyx.util.StringUtil;
import shared.onyx.util.Task2;
import shared.onyx.util.TaskExecutor;
import shared.onyx.util.TextSink;
import fendelor.apps.common.AppContext;
import fendelor.geo.HeadingTracker;
import app.sound.SoundManager;
import fendelor.store.PropertyManager;
import fendelor.tours.search.TourMarkers;
import fendelor.menu.tour.TourInfo;

/**
 * Specialization of {@link TrackPathLayer} with engine-like features, such as auto-following the active point while moving.
 */
public abstract class TrackPane extends TrackPathLayer implements TextSink, Task2 {

	/**
	 * Set by setAnchor from the adjusted heading at the nearest point and reversed by 180 degrees
	 * while the path is highlighted, then copied into startPos[2].
	 */
	public int bearing;
	

	/** Track mode: {@link #TRACK_MODE_NORMAL} or {@link #TRACK_MODE_RECORDED} */
	private int trackMode;

	/** 0: recording, track drawn to the last point */
	static final int TRACK_MODE_NORMAL = 0;

	/** 1: history of the recorded track, 1st point not moving */
	static final int TRACK_MODE_RECORDED = 1;

	/**
	 * Visible-node indices of the segment that the viewport targets; endIndex is the node after
	 * startIndex unless startIndex is already the last node.
	 */
	private int startIndex, endIndex;
	/** True during a run() execution */
	private boolean running; 

	/** True if drawing target is set to current position  */
	private boolean following;

	/**
	 * Stays -1 until setZoomLevel2 is called; setAnchor plays the off-track alarm only when this
	 * is above 2.
	 */
	public int zoomLevel3 = -1;

	/**
	 * Press position kept by onPress so that onRelease can tell a tap from a swipe.
	 */
	private int touchX;

	private int touchY;

	/** Squared distance in meters allowed before the position counts as off track */
	private int errorDistSq;

	/**
	 * Tap tolerance of 10 dp in pixels; tapSlop is its square, so onRelease compares squared
	 * deltas and needs no square root.
	 */
	private final int touchSlop = MIDlet.dpToPx(10);
	private int tapSlop = touchSlop * touchSlop;

	/**
	 * Square of one sixteenth of the view height, e.g. a height of 800 gives 50 and then 2500.
	 */
	private int toleranceSq;

	/**
	 * Track path saved when setTracking switches to replaying the recorded history.
	 */
	private String recordedPath;

	/** Set while browsing a route: the pane then takes keys and pointer events, as it does while tracking. */
	private boolean focused;

	/** Set while the position is farther from the track than the error distance. */
	protected boolean offTrack;

	/** Node after the position projected onto the track. */
	protected int anchorIndex;

	/** Whole part of pathEnd. */
	protected int scrollIndex;
	
	
	/**
	 * Registers both error settings with a default of "100", then reads the error distance at once
	 * so errorDistSq is set before the first setAnchor.
	 */
	public TrackPane(MapListener listener, MapScreen mapActivity, int[] colors) {
		super(listener, mapActivity, colors);
		PropertyManager.getInstance().register("trk.error_distance", "100", new MenuItem2(2, 3, 2, StringTable.errorDistanceTitle, StringTable.errorDistanceInfo, MenuItem2.NO_VALIDATOR, this));
		accept("trk.error_distance");
		
		PropertyManager.getInstance().register("trk.error_speed", "100", new MenuItem2(2, 3, 2, StringTable.errorSpeedTitle, StringTable.errorSpeedInfo, MenuItem2.NO_VALIDATOR, this));
		
		toleranceSq = viewHeight / 16;
		toleranceSq *= toleranceSq;
	}
	
	
	
	/**
	 * Stops tracking, puts the -1 sentinel back into startPos and returns to normal mode.
	 */
	public void reset() {
		setTracking(false);
		clearAnchor();
		setMode(0);
	}


	/**
	 * Stores the error distance squared so setAnchor can compare it with squared meters; positive
	 * values below 30 are raised to 30 (20 gives 900, 100 gives 10000), while zero or negative
	 * values are squared as they are.
	 */
	@Override
	public void accept(String key) {
		if ("trk.error_distance".equals(key)) {
			int m = PropertyManager.getInstance().getInt(key);
			if (m < 30 && m > 0)
				m = 30;
			errorDistSq = m * m;
		}
	}

	public void setTracking (boolean tracking) {
		// A track with more than one point is replayed as recorded history; otherwise its points
		// are cleared and recording starts fresh after a gap. In both cases unfiltered marks
		// tracking, which isTracking reads.
		if (tracking && track != null) {
			if (track.getPointCount() > 1) {
				recordedPath = track.getPath();
				skipCurrent = false;
				following = false;
				trackMode = TRACK_MODE_RECORDED;
			}
			else {
				skipCurrent = true;
				following  = true;
				track.gapDetected = true;
				track.getPoints2().clear();
				trackMode = TRACK_MODE_NORMAL;
			}
			track.unfiltered = true;
			viewport.resetTarget();
		}
		else  {
			if (track != null)
				track.unfiltered = false;
			// Stopping tracking also releases the lock flag.
			skipCurrent = false;
		}
	}

	public void setMode(int mode) {
		trackMode = mode;
	}

	public void setFocused(boolean focused) {
		this.focused = focused;
	}

	/**
	 * True while browsing a route with focus or while tracking.
	 */
	public boolean isActive() {
		return focused || isTracking();
	}

	public boolean isTracking () {
		return track != null ? track.unfiltered : false;
	}

	/**
	 * Giving the same track again only refreshes the track layer and keeps the selection; a new
	 * track restarts the selection at index 0 and takes following from isSimple. Returns false
	 * when the base class leaves no track.
	 */
	@Override
	public synchronized boolean setRoute(Track track) {
		if (track == this.track) {
			// Same track already set, only refresh the track layer
			if (trackLayer != null)
				trackLayer.reset();
			return true;
		}
		super.setRoute(track);
		selectedIndex = 0;
		lastIndex = selectedIndex;

		if (this.track != null) {
			following = this.track.isSimple();
			return true;
		}
		return false;
	}

	@Override
	public void setZoomLevel(int level) {
		super.setZoomLevel(level);
		// The anchor depends on the zoom, since pathEnd lies a zoom-dependent distance ahead, so
		// it is recomputed after every zoom change.
		applyAnchor();
	}


	/**
	 * Calls the base setEnabled directly, so following is not derived again here.
	 */
	@Override
	public void execute() {
		super.setEnabled(true);
	}

	/**
	 * following is derived again from isSimple only when enabling with a track present.
	 */
	@Override
	public void setEnabled (boolean b) {
		if (track != null && b) {
			super.setEnabled(b);
			following = track.isSimple();
		}
		else 
			super.setEnabled(b);
	}

	/** Centers the view on the selected point */
	@Override
	public void run() {
		running = true;
		try {
			TrackPoint m = getSelectedNode();
			// Coordinates of zero or below count as not yet projected, and then nothing is
			// centered.
			if(m != null && m.screenX > 0 && m.screenY > 0) {
				viewport.moveTo(m.screenX, m.screenY);
				clampAnchor(m.screenX, m.screenY, false);				
			}
		}
		catch (Exception e) {
			Logger.reportError(StringTable.trackCenterError, e);
		}
		running = false;
	}

	/**
	 * Shares skipCurrent with setTracking; while locked, setAnchor gives no pre-path and resets
	 * the viewport target unless in recorded mode.
	 */
	public void setLocked(boolean b) {
		skipCurrent = b;
	}
	public boolean isLocked() {
		return skipCurrent;
	}

	/** Set new anchor, center the view and update selected point */
	@Override
	public boolean setAnchor(int x1, int y1) {
		// The -1 popup coordinates make hasPrePath false, so this overload never keeps a pre-path.
		return setAnchor(x1, y1, -1, -1);
	}

	/** Centers on the selected point if it is off screen, either through the task executor or immediately */
	public synchronized boolean setCurrentLocation(boolean scheduleAnimation) {
		try {
			TrackPoint m = getSelectedNode();

			if (m != null && !isOnScreen(m) ) {
				if (scheduleAnimation)
					TaskExecutor.execute2(this);
				else {
					run();
				}

				return true;
			}
		}
		catch (Exception e) {
			Logger.logError("TrackPane.setCurrentLocation() " + e);
		}
		return false;
	}

	@Override
	public void applyAnchor() {
		// Passes the viewport screen position as the popup coordinates, so this path can keep a
		// pre-path.
		setAnchor(getViewX(), getViewY(), viewport.getScreenX(), viewport.getScreenY());
	}


	/**
	 * Chooses which sequence the nearest-point search in setAnchor uses.
	 */
	private boolean hasGpsFix() {
		return fendelor.geo.Service2.getInstance().getLastFix() != null && fendelor.geo.Service2.getInstance().getLastFix().isFixed();
	}




	/**
	 * Any exception yields index 0, which puts pathEnd and scrollIndex at the start of the track.
	 */
	private static double calcEndIndex(double index, DynamicArray<TrackPoint> visibleNodes, int shiftMeters) {
		try {
			final double k = TrendUtils.indexAtDistance(index, visibleNodes, shiftMeters);
			return k;
		} catch (Exception e) {
			Logger.logErrorWithCause("calcEndIndexPreTrackPathPixelNoThrow '" + e.getMessage() + "'", e);
			return 0;
		}
	}



	/** Updates hasPrePath, offTrack, selectedIndex, scrollIndex, pathStart, pathEnd */
	private boolean setAnchor(int viewTopLeftX, int viewTopLeftY, int popupTopLeftX, int popupTopLeftY) {

		synchronized (this) {
			try {
				// The target is reset first so that the early returns below leave no stale target.
				viewport.resetTarget();
				if (track == null)
					return false;
				if (!getEnabled())
					return false;

				// A pre-path needs real popup coordinates and an unlocked pane.
				hasPrePath = !(popupTopLeftX == -1 || popupTopLeftY == -1) && !skipCurrent;

				if (track.unfiltered) {
					pathBuffer.reset();
				}
				else {
					trackMode = TRACK_MODE_NORMAL;
				}

				// Get cached or compute and cache visible track nodes 
				DynamicArray<TrackPoint> visibleNodes = track.getVisiblePoints();

				nodes = visibleNodes;
				screenPos[0] = 0;
				// Node range of the visible points; with no nodes the upper bound becomes -1,
				// which the size check below stops before any node is read.
				screenPos[1] = nodes.size() - 1;


				startIndex = selectedIndex;
				// E.g. with 5 nodes and selectedIndex 4 the upper bound is 4, so endIndex stays 4.
				endIndex = selectedIndex + 1 <= screenPos[1] ? selectedIndex + 1 : selectedIndex;

				if (visibleNodes.size() == 0)
					return false;


				// recorded comes from the canvas items being active and recorded2 from the track
				// mode; the position marker is drawn only outside recorded mode.
				boolean recorded = getCanvas().getItems() != null ? getCanvas().getItems().isActive() : false;
				boolean recorded2 = trackMode == TRACK_MODE_RECORDED;
				drawMarker = !recorded2;


				if (hasPrePath) {
					popupTopLeftX++;
					popupTopLeftY++;
					int lastNodeInd = screenPos[1];
					// With canvas items active the pre-path starts at the last visible node.
					if (recorded)
						startIndex = lastNodeInd;

					selectedIndex = startIndex;
				}

				Coordinate pointMercator = viewport.getSelection();
				if (pointMercator != null) {
					if (recorded2) {
						TrendTracker trackPointInfo = track.getPointInfo(pointMercator);
						if (trackPointInfo != null) {
							sharedSource.pixelsFor(trackPointInfo.getPosition(),
									startPos);
							double index = trackPointInfo.getIndex();
							// The fractional index is cut to whole nodes and clamped, e.g. 7.4
							// with 5 nodes gives 7 and then 4.
							selectedIndex = (int) index;
							selectedIndex = selectedIndex < visibleNodes.size() ? selectedIndex  : visibleNodes.size() - 1;
							if (!recorded) {
								startIndex = selectedIndex;
								// An index of 0.01 or less collapses the segment to a single node;
								// anything larger spans to the next node, capped at the last one.
								endIndex = index > 0.01f ? startIndex  + 1 : startIndex; 
								if (endIndex > screenPos[1])
									endIndex = screenPos[1];
							}
							else {
								startIndex = screenPos[1];
								endIndex = startIndex;
							}
						}
					}
					else {
						// While off track the nearest search is skipped, so the selection is
						// mapped directly in the branch further down.
						Extrema extremum = offTrack ? null :  track.spatialIndex.findNearest(pointMercator, hasGpsFix() ? Sequence.first : Sequence.second);
						if (extremum != null) {
							highlightPath = extremum.isSignificant();

							// A significant extremum uses its lower point and highlights the path;
							// otherwise the upper point is used.
							TrendTracker trackPointInfo= extremum.isSignificant() ? extremum.getLower() : extremum.getUpper();
							if (trackPointInfo.getPosition() != null) {
								sharedSource.pixelsFor(trackPointInfo.getPosition(), startPos);
								pathStart = trackPointInfo.getIndex();
								// The node after the projection, clamped: pathStart 3.6 gives 4,
								// and with 4 nodes that becomes 3.
								anchorIndex = (int) pathStart + 1;
								if (anchorIndex >= visibleNodes.size())
									anchorIndex = visibleNodes.size() - 1;

								// pathEnd is the index found at the given shift from pathStart;
								// the shift shrinks as the zoom grows, e.g. zoomLevel 10 gives 12
								// dp.
								final double pathEndD = calcEndIndex(pathStart, visibleNodes, MIDlet.dpToPx(120 / zoomLevel));
								pathEnd = pathEndD;
								scrollIndex = (int)pathEnd;

								if (!highlightPath)
									selectedIndex = anchorIndex;
								else {
									// Highlight path, start selected point one before the anchor
									selectedIndex = anchorIndex > 0 ? anchorIndex - 1 : 0;
								}
								highlightMode = highlightPath;

								bearing = HeadingTracker.getAdjustedHeading(trackPointInfo.getEndIndex());
								// E.g. a heading of 270 becomes 90 while highlighting.
								if (highlightPath)
									bearing = (bearing + 180) % 360;
								startPos[2] = bearing;

								track.setNearest(highlightPath, selectedIndex);
							}
						}
						else {
							TrendTracker trackPointInfo = track.getPointInfo(pointMercator);
							if (trackPointInfo != null) {
								sharedSource.pixelsFor(trackPointInfo.getPosition(),
										startPos);
								int j = (int)trackPointInfo.getIndex();
								selectedIndex = j < visibleNodes.size() ? j  : visibleNodes.size() - 1;
							}
							// Without a nearest match the path range is zeroed.
							pathEnd = pathStart = 0;
						}
					}
				}

				// -1 is the sentinel written by clearAnchor, so the off-track test runs only while
				// an anchor position exists.
				if (startPos[0] != -1) /* on the track zone */ {
					startPos[0] -= viewTopLeftX;
					startPos[1] -= viewTopLeftY;

					int lastMercatorX = getViewX();
					int lastMercatorY = getViewY();


					// Squared pixel distance times squared meters per pixel gives squared meters;
					// e.g. 200 px at 0.5 m/px is 100 m, or 10000, which does not exceed an
					// errorDistSq of 10000.
					int i2 = squaredDistance(startPos[0], startPos[1], popupTopLeftX - lastMercatorX, popupTopLeftY - lastMercatorY);
					float metersPerPixel = AppContext.getApp().getMapController().getMetresPerPixel();
					double scaleSq = metersPerPixel * metersPerPixel;
					double l = i2 * scaleSq;
					if (!offTrack &&  l > errorDistSq) {
						offTrack = true;
						// The alarm sounds only for squared distances under 1000000 (1 km), with
						// heading tracking enabled and zoomLevel3 above 2.
						if (l < 1000000 && HeadingTracker.isEnabled() && zoomLevel3 > 2) 
							SoundManager.instance.importantAlarm.play();						
					}
					else if (offTrack && l < (errorDistSq / 2)) {
						offTrack = false;
					}
				}


				// A node that starts a new segment at either end of the range cancels the
				// pre-path.
				final TrackPoint firstNode = visibleNodes.get(startIndex);
				final TrackPoint lastNode  = visibleNodes.get(endIndex);
				if (firstNode != null && firstNode.isNewSegment() || lastNode != null && lastNode.isNewSegment()) 
					hasPrePath = false;

				// Locked outside recorded mode means no target; off track or in recorded mode the
				// viewport aims from the first to the last node of the range.
				if (isLocked() && !recorded2) {
					viewport.resetTarget();
				}
				else if (firstNode != null && (offTrack || recorded2 && visibleNodes.size() > 0)) {
					viewport.setTarget(firstNode.screenX, firstNode.screenY, true, isTracking(), lastNode.screenX, lastNode.screenY);
				}
				else {
					viewport.resetTarget();
				}

				if (hasPrePath)
					return true;
				// Without a pre-path the anchor position is cleared back to the sentinel.
				clearAnchor();
				return false;
			}
			catch (Exception e) {
				Logger.logErrorWithCause("TrackPane.setAnchor '" + e.getMessage() + "'", e);
				return false;
			}
		}
	}



	/** Move selected node to the next one with data */
	public synchronized int selectNextPoint() {
		int k = selectedIndex;
		int m = shiftIndex(1);
		int s = track.getPointCount();
		for (int i = m; i < s; i++) {
			TrackPoint n = track.getPoint(i);
			if (n.hasData()) {
				prevIndex = selectedIndex = i;
				startIndex = selectedIndex;
				return selectedIndex;
			}
		}
		selectedIndex = k;
		startIndex = selectedIndex;
		return selectedIndex;
	}

	/** Move selected node to the previous one with data */
	public synchronized int selectPreviousPoint() {
		int k = selectedIndex;
		int m = shiftIndex(-1);
		for (int i = m; i >= 0; i--) {
			TrackPoint n = track.getPoint(i);
			if (n.hasData()) {
				prevIndex = selectedIndex = i;
				startIndex = selectedIndex;
				return selectedIndex;
			}
		}
		selectedIndex = k;
		startIndex = selectedIndex;
		return selectedIndex;
	}

	/** Shows the document attached to the selected point, if there is one */
	public synchronized int showPointInfo() {

		int i = prevIndex >= 0 ? prevIndex : selectedIndex;
		if (i < 0)
			return 0;
		try {
			final TrackPoint selectedPoint = track.getVisiblePoints().get(i);
			String documentName = selectedPoint.getDocument();
			if (documentName != null) {
				final String trkDir = track.getPath();
				documentName = StringUtil.ensureTrailingSlash(trkDir.substring(0, trkDir.lastIndexOf('/'))) +  documentName;  
				TourInfo.showTourInfo(documentName, selectedPoint.screenY - getViewY() < viewHeight / 2 ? 2 : 1, TourMarkers.createIcon(track.markerIndex, false), TourMarkers.getLabel(track.markerIndex));
				return -1;
			}
		} catch (Exception ex) {
			Logger.logErrorWithCause(StringTable.pointInfoError, ex);
		}
		return 0;
	}



	/**
	 * Wraps at both ends and resets startIndex only on a wrap, e.g. 9 points, index 8, step +1
	 * gives 9 and then 0.
	 */
	protected int shiftIndex(int i) {
		selectedIndex += i;
		if (i > 0 && selectedIndex >= track.getPointCount())
			selectedIndex = startIndex = 0;
		if (i < 0 && selectedIndex < 0) {
			selectedIndex = startIndex = track.getPointCount() - 1;
		}
		return selectedIndex;
	}

	public synchronized void clearAnchor() {
		startPos[0] = -1;
		startPos[1] = -1;
	}

	@Override
	public boolean onPress(int x, int y) {
		touchX = x;
		touchY = y;
		return false;
	}

	@Override
	public boolean onRelease(int x, int y) {
		// Acts only while browsing without following, or while tracking. A tap inside the slop on
		// both axes sends 8. When not tracking, a mostly horizontal drag sends 5 if the finger
		// moved left, else 2, and a vertical drag sends 6 if it moved up, else 1.
		if (track != null && (!following || track.unfiltered)) {
			final int i = touchX - x;
			final int k = touchY - y;
			final int i2 = i * i, k2 = k * k;
			if (i2 < tapSlop && k2 < tapSlop) {
				onAction(8, 0);
			}
			else if (i2 > k2 && !track.unfiltered) {
				if (i > 0) 
					onAction(5, 0);
				else 
					onAction(2, 0);
			}
			else if (!track.unfiltered) {
				if (k > 0) 
					onAction(6, 0);
				else 
					onAction(1, 0);
			}
		}
		return false;
	}

	/**
	 * Refuses hits while browsing without following; while tracking it first re-aims the viewport
	 * at the current segment, then asks the viewport.
	 */
	@Override
	public boolean isInside(int x, int y) {
		if (track != null && !track.unfiltered && !following)
			return false;

		if (track != null && track.unfiltered) {
			final int k = track.getPointCount();
			if (startIndex < k) {
				final TrackPoint trackPoint = track.getPoint(startIndex);
				final TrackPoint lastPoint = track.getPoint(endIndex);
				viewport.setTarget(trackPoint.screenX, trackPoint.screenY, true, true, lastPoint.screenX, lastPoint.screenY);
			}
		}
		return viewport.isInside(x, y);
	}

	@Override
	public int onAction(int keyCode, int source) {
		if (track == null)
			return 0;
		if (!(track.unfiltered || following))  {
			switch (source) {
			case -6: case -7:
				return 0;
			}
			switch (keyCode) {
			case 2: case 1: // previous point
				if (!running) {
					selectPreviousPoint();
					setCurrentLocation(true);
				}
				break;
			case 5: case 6: // next point
				if (!running) {
					selectNextPoint();
					setCurrentLocation(true);						
				}
				break;
			case 8:
				return showPointInfo();
			}
			return -1;
		}

		if (keyCode == 8) {

			if (track.unfiltered) {
				if (trackMode == TRACK_MODE_NORMAL)
					trackMode = TRACK_MODE_RECORDED;
				refresh();
				return -1;
			}
		}
		else 	if (keyCode == 2 || keyCode == 5 || keyCode == 6  || keyCode == 1)	{
			viewport.onAction(keyCode, source);
			applyAnchor();
			return -1;
		}
		return 0;

	}	
	/**
	 * Called after code 8 switches the tracking mode.
	 */
	public abstract void refresh();


	@Override
	public String toString() {
		return "TrackPane";
	}


	/**
	 * Stores the zoom that gates the off-track alarm.
	 */
	public void setZoomLevel2(int zoom) {
		this.zoomLevel3 = zoom;
	}

}
