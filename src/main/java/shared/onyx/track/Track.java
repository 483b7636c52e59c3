/*
 * Keeps a recorded or loaded track as a list of track points plus a separate list of waypoints
 * (breakPoints), both held in the shared TrackRecorder `state` together with its start and end
 * points. Points enter through addPoint during recording (with segment markers, a size limit and
 * autosave), through parseText, readText or readBinary when loading, or through mergeFrom when
 * combining tracks. writeTrack writes them back in the same line layout that parseText reads stage
 * by stage, while GPX paths go through GpxWriter. updateProjection re-projects every held point
 * when the map projection changes and may build a filtered sorted list whose index serves
 * getPointsAt. In bulkMode, accessors take the eventBus lock through beginUpdate/endUpdate, which
 * callers pair in try/finally.
 */
package shared.onyx.track;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Iterator;

import org.xml.sax.SAXException;

import lombok.SneakyThrows;
import shared.onyx.elevation.ElevationModel;
import shared.onyx.file.LineReader;
import shared.onyx.langjava.StringTable;
import shared.onyx.logging.Log2;
import shared.onyx.poi.Poi;
import shared.onyx.poi.PoiCollection;
import shared.onyx.poi.catalog.PoiTypes;
import shared.onyx.service.Describable;
import shared.onyx.airspace.AirspaceShape;
import shared.onyx.ab.gpx.GpxReader;
import shared.onyx.ab.gpx.GpxWriter;
import shared.onyx.trend.Extrema;
import shared.onyx.trend.TrendTracker;
import shared.onyx.trend.TrendUtils;
import shared.onyx.util.DateUtils;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.FormatException;
import shared.onyx.util.LoadingLock;
import shared.onyx.util.PropertyMap;
import shared.onyx.util.RangeIterable;
import shared.onyx.util.StringUtil;
import shared.onyx.util.TaskExecutor;

public class Track implements TrackProvider, shared.onyx.service.Store {

	/**
	 * Counts lines consumed while thinning a mirror load, including lines read past and discarded.
	 */
	protected int loadedPoints;

	/**
	 * Set once the path has been switched to a resolved or mirror file; resolvePath takes a
	 * different branch afterwards.
	 */
	public boolean resolved;

	/**
	 * Set to 10 by setNewSegment(false); addPointInternal counts it down while new points stay
	 * close to the last one.
	 */
	private int segmentCountdown;

	/**
	 * When set, the next point added through addPointInternal gets a new-segment command as its
	 * data.
	 */
	private boolean newSegmentPending;

	private int nearestIndex;

	/**
	 * Number of track points already written; with a persistent track, writeTrack starts from here
	 * and writes no header again.
	 */
	private int savedSegmentCount;

	private int savedWaypointCount;

	/**
	 * Points added since the last autosave; autoSave needs more than 20 of them before a timed
	 * save.
	 */
	private int autoSaveCounter;

	private long lastAutoSaveTime;

	/**
	 * When positive, addPointInternal drops the oldest points so the count stays below this limit.
	 */
	private int maxPointCount;

	private boolean persistent;

	private boolean modified;

	private boolean nearestFlag;

	/**
	 * When set, the next refreshPoints or parseText with more than one point calls state.finish()
	 * once and clears it.
	 */
	private boolean pendingReset;

	private ElevationModel style;

	/**
	 * Millisecond time of the last pause; 0 means not paused.
	 */
	private long pausedAt;

	private boolean finished;

	/**
	 * Set by putLong; its styleIndex is copied into heartRate of each point that goes through
	 * applyStamp.
	 */
	public Stamp stamp;

	public shared.onyx.geo.Coordinate focusPoint;

	public TrackPoint markerPoint;

	/** The tour type (an ActivityType index) whose marker stands for this track. */
	public int markerIndex;

	public TrackPoint firstPoint;

	public TrackPoint anchorPoint;

	public boolean thinned;

	public boolean loaded;

	public boolean gapDetected;

	public boolean unfiltered;

	protected TrackPoint pivotPoint;

	/**
	 * Extra trailing point counted by getPointCount and returned by getPoint for indices past the
	 * list.
	 */
	public TrackPoint overflowPoint;

	public long startTime = System.currentTimeMillis();

	/**
	 * Only its size is read here: a size of at most one counts as a first load in refreshPoints
	 * and parseText.
	 */
	public DynamicArray history = new DynamicArray<>();

	public shared.onyx.geo.Coordinate cachedTarget;

	protected TrackPoint selectedPoint;

	public int selectedIndex = -1;

	public final LoadingLock eventBus = new LoadingLock();

	public TrackRecorder state = new TrackRecorder(this);

	public TrackStats viewState = new TrackStats(this);

	public NearestTrackFinder spatialIndex = new NearestTrackFinder(this);


	protected AirspaceShape projection = null;

	protected String path = null;

	protected String displayName = null;

	private boolean idle = true;

	protected int lineWidth = 1;

	protected boolean simplifyEnabled = true;

	/**
	 * Projection area at which the track was last reloaded; updateProjection re-projects in place
	 * only for areas at least this large.
	 */
	private double zoomThreshold = Double.MAX_VALUE;

	/**
	 * Format code passed to TrackPoint.format; saveToFile stores the last requested value, and
	 * later saves reuse it.
	 */
	private int outputFormat = 4;

	/**
	 * Replaced by settings.getMaxPoints() in the constructor.
	 */
	protected int batchSize = 50;

	/**
	 * Scratch array handed to Rewindable.applyProjection so each projection call reuses it.
	 */
	private int[] tmpIndices = new int[2];

	/**
	 * Track duration in seconds, -1 until finish() first computes it.
	 */
	private long duration = -1;

	private ExportOptions settings;

	public boolean bulkMode;

	public boolean packed;

	/**
	 * A path containing ".pk" marks the track packed, and saveToFile refuses to write such paths.
	 */
	public Track(ExportOptions s, String path) {
		super();
		this.settings = s;
		this.bulkMode = s.isSimplify();
		this.state.tracker = new PropertyMap();
		this.path = path;

		this.batchSize = settings.getMaxPoints();
		if (path != null && path.indexOf(".pk") != -1) {
			this.packed = true;
		}
	}

	/**
	 * Picks the reader from the configured format; GPX is read with summary set, so the bytes are
	 * filtered first.
	 */
	public Track(ExportOptions s, InputStream stream) throws IOException, FormatException {
		this(s, (String) null);

		if (s.getFormat() == TrackFormat.FORMAT_STRING) {
			parseText(stream, s.isCompressed(), null, false);
		} else if (s.getFormat() == TrackFormat.FORMAT_GPX) {
			readText(stream, true);
		} else {
			this.readBinary(stream);
		}
	}

	public static Track open(ExportOptions s, String path) {
		Track tour = new Track(s, path);
		tour.loadFromPath(path, s.isCompressed(), null, false);
		return tour;
	}

	/**
	 * Loads the same path twice with singleLine set, first in mirror mode and then in normal mode;
	 * each text parse resets the recorder state first, so for text files the second pass decides
	 * the final lists.
	 */
	public static Track openFresh(ExportOptions s, String path) {
		Track tour = new Track(s, path);
		tour.loadFromPath(path, true, null, true);
		tour.loadFromPath(path, false, null, true);
		return tour;
	}

	/**
	 * Returns null for an empty array; otherwise names the result after the joined display names
	 * in the first track's folder, e.g. tracks "a" and "b" under "/x/" give "/x/a_b.trk".
	 */
	public static Track combine(Track[] tracks) {
		Track tour;
		if (tracks.length > 0) {
			String combinedName = "";
			for (Track track : tracks) {
				if (combinedName.length() > 0) {
					combinedName += "_";
				}
				combinedName += track.getDisplayName();
			}
			tour = new Track(tracks[0].settings, tracks[0].getParentPath() + combinedName + ".trk");
			tour.mergeFrom(tracks);
		} else {
			tour = null;
		}
		return tour;
	}

	/**
	 * Locks only in bulkMode; every call must be matched by endUpdate, which the accessors do in
	 * finally blocks.
	 */
	public void beginUpdate() {
		if (bulkMode) {
			eventBus.acquire(this);
		}
	}

	public void endUpdate() {
		if (bulkMode) {
			eventBus.release(this);
		}
	}

	/** A fixed track is projected with all its points, never thinned. */
	public void setFixed(boolean fixed) {
		setSimplifyEnabled(!fixed);
	}

	/** A route is planned, not recorded: its points carry no altitudes. */
	public boolean isRoute() {
		return !hasAltitudeData();
	}

	/** The box around all points. */
	public shared.onyx.geo.BoundingBox getBounds() {
		// Walks getPointCount(), so the overflow point is included, and each getPoint call locks
		// separately in bulkMode.
		shared.onyx.geo.BoundingBox box = shared.onyx.geo.BoundingBox.empty();
		for (int i = 0; i < getPointCount(); i++)
			box.extendTo(getPoint(i).longitude, getPoint(i).latitude);
		return box;
	}

	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}

	public void setMaxPointCount(int maxPointCount) {
		this.maxPointCount = maxPointCount;
	}

	public void setPendingReset(boolean pendingReset) {
		this.pendingReset = pendingReset;
	}

	/**
	 * A null style is ignored, leaving the current style in place.
	 */
	public void applyStyle(ElevationModel style) {
		if (style != null) {
			this.setStyle(style);
			if (this.state != null && style != null) {
				this.state.render(style);
			}
		}
	}

	public void setStyle(ElevationModel style) {
		this.style = style;
	}

	public ElevationModel getStyle() {
		return this.style;
	}

	/**
	 * On the first call, looks for a file under the resolved name; if none exists, the recording
	 * is finished and rewound, the path is renamed to that name plus the old extension, and the
	 * track is saved in format 4. The rename must come before save so that the new file is
	 * written. If such a file exists, the path simply switches to it. Later calls switch to a file
	 * found under the rewind name and delete the current file.
	 */
	public void resolvePath() throws Exception {
		if (!this.resolved) {
			String ext = shared.onyx.file.FileTask.getExtension(path);

			String areaName = Rewindable.resolveName(path, true);

			String osrmName = shared.onyx.file.FileTask.findFileByName(areaName);

			if (osrmName == null) {

				this.state.finish();
				Rewindable.rewind(this, true);

				path = areaName + ext;

				this.save(4);
			} else {
				path = osrmName;
			}

			this.resolved = true;
		} else {
			String osrmName = shared.onyx.file.FileTask.findFileByName(Rewindable.rewindName(path));
			if (osrmName != null) {
				shared.onyx.file.FileTask.delete(path);
				path = osrmName;
			}
		}
	}

	public boolean hasPointLimit() {
		return this.maxPointCount > 0;
	}

	public void setSelectedPoint(TrackPoint point) {
		this.selectedPoint = point;
	}

	public TrackPoint getSelectedPoint() {
		return this.selectedPoint;
	}

	public void setSimplifyEnabled(boolean simplify) {
		this.simplifyEnabled = simplify;
	}

	/**
	 * Returns false only for a null projection. In non-bulk mode the threshold starts at
	 * Double.MAX_VALUE, so the first change reloads and stores the new area. A later projection
	 * with an equal or larger area re-projects and re-sorts in place, while a smaller one reloads
	 * again. A successful reload returns early, before waypoints and the start and end points are
	 * projected.
	 */
	public synchronized boolean updateProjection(AirspaceShape proj) {
		if (proj == null) {
			return false;
		}

		AirspaceShape oldlProj = this.projection;
		this.projection = proj;
		if (proj != oldlProj && this.state.points != null) {
			if (!bulkMode) {

				double projArea = proj.getArea();
				if (oldlProj != null && !(projArea < this.zoomThreshold)) {

					int num = this.state.points.size();
					Object[] array = this.state.points.getBackingArray();

					this.state.sortedPoints = new DynamicArray<>();
					for (int i = 0; i < num; i++) {
						TrackPoint point = (TrackPoint) array[i];
						this.projectPoint(point);
						if (point != null) {
							this.state.sortedPoints.append(point);

							// With more than 300 points, thinned is set once isSpread reports the
							// growing sorted list as spread; this branch never clears it.
							if (this.simplifyEnabled && num > 300) {
								if (Rewindable.isSpread(this.state.sortedPoints)) {
									this.thinned = true;
								}
							}
						}
					}
					// The sorted list gets its own index, which getPointsAt prefers while the
					// track is filtered.
					this.state.callback = new shared.onyx.ab.cache.SegmentIndex(this.state.sortedPoints);
				} else {
					this.zoomThreshold = projArea;
					this.state.sortedPoints = null;
					this.state.callback = null;
					if (this.reload(false)) {
						return true;
					}
				}
			} else {
				int num = this.state.points.size();
				Object[] array = this.state.points.getBackingArray();
				for (int i = 0; i < num; i++) {
					this.projectPoint((TrackPoint) array[i]);
				}
			}
			// Runs in both modes: waypoints, the overflow point and the start and end points
			// follow the new projection too.
			int num = this.state.breakPoints.size();
			Object[] array = this.state.breakPoints.getBackingArray();
			for (int i = 0; i < num; i++) {
				this.projectPoint((TrackPoint) array[i]);
			}
			if (this.overflowPoint != null) {
				this.projectPoint(this.overflowPoint);
			}

			this.projectPoint(this.state.startPoint);
			this.projectPoint(this.state.endPoint);
		}
		return true;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public boolean isModified() {
		return modified;
	}

	public AirspaceShape getProjection() {
		return this.projection;
	}

	public boolean isPacked() {
		return this.path != null && this.path.indexOf(".pk") != -1;
	}

	public boolean isConfigured() {
		return settings.isIncludeSpeed();
	}

	@Override
	public String toString() {
		return this.path;
	}

	/**
	 * Cached after the first call. Takes the text between the last '/' and the first '#', or else
	 * the last '.'; e.g. "/maps/tour.trk" gives "tour" and "/a/b#x.trk" gives "b". With no slash,
	 * or no cut point after it, the whole path is used.
	 */
	public String getDisplayName() {
		if (displayName == null) {
			if (path == null) {
				return "";
			}

			int slash = path.lastIndexOf('/');
			int hash = path.indexOf('#');
			if (hash == -1) {
				hash = path.lastIndexOf('.');
			}
			if (slash != -1 && hash > slash) {
				displayName = path.substring(slash + 1, hash);
			} else {
				displayName = path;
			}
		}
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Keeps the trailing slash, e.g. "/a/b.trk" gives "/a/"; a null path or a path without '/'
	 * gives "".
	 */
	public String getParentPath() {
		if (path == null) {
			return "";
		}

		int slash = path.lastIndexOf('/');
		if (slash == -1) {
			return "";
		}

		return path.substring(0, slash + 1);
	}

	public void setPath(String path) {
		this.path = path;
	}

	public TrackPoint getStartPoint() {
		return state.startPoint;
	}

	public TrackPoint getEndPoint() {
		return state.endPoint;
	}

	/**
	 * The overflow point counts as one extra point at the end.
	 */
	public final int getPointCount() {
		if (this.overflowPoint != null) {
			return state.points.size() + 1;
		}
		return state.points.size();
	}

	public final int getWaypointCount() {
		if (this.state.breakPoints != null) {
			return this.state.breakPoints.size();
		}
		return 0;
	}

	/**
	 * Returns null when pos is past the last waypoint or when there is no waypoint list.
	 */
	public TrackPoint getWaypoint(int pos) {
		if (this.state.breakPoints != null && this.state.breakPoints.size() > pos) {
			return this.state.breakPoints.get(pos);
		}
		return null;
	}

	public final int getTotalCount() {
		return this.getWaypointCount() + this.getPointCount();
	}

	/**
	 * Any index at or beyond the list size returns the overflow point when one exists; otherwise
	 * an IllegalArgumentException names the index and the highest valid index.
	 */
	public TrackPoint getPoint(int index) {
		try {
			this.beginUpdate();

			if (index >= this.state.points.size()) {

				if (this.overflowPoint == null) {
					throw new IllegalArgumentException(StringUtil.fillPlaceholders(StringTable.errorTrackPointOutOfRange, new String[] {
							"" + index, "" + (this.getPointCount() - 1) }));
				} else {
					return this.overflowPoint;
				}
			}

			return this.state.points.get(index);

		} finally {
			this.endUpdate();
		}
	}

	public TrackPoint getLastPoint() {
		return state.points.last();
	}

	public TrackPoint getFirstPoint() {
		return state.points.first();
	}

	public DynamicArray<TrackPoint> getPoints2() {
		return state.points;
	}

	/**
	 * The sorted, projection-filtered list is used only while it exists and the track is not
	 * unfiltered.
	 */
	public DynamicArray<TrackPoint> getVisiblePoints() {
		return !unfiltered && state.sortedPoints != null ? state.sortedPoints : state.points;
	}

	@Override
	public RangeIterable<TrackPoint> getPointsAt(shared.onyx.geo.Coordinate source) {

		// Prefers the sorted-list index, then the navigation index built when loading from a path;
		// with neither, the range over all points is unbounded.
		if (!unfiltered && state.callback != null) {
			return new RangeIterable<>(this.state.sortedPoints, state.callback.findNearby(source.getLatitude(), source
					.getLongitude(), null), false);
		} else if (state.navigationListener != null) {
			return new RangeIterable<>(this.state.points, state.navigationListener.findNearby(source.getLatitude(), source
					.getLongitude(), null), false);
		} else {
			return new RangeIterable<>(this.state.points, null, false);
		}
	}

	/**
	 * Returns the waypoint list, not the track points; addPoi and collectItems work on it.
	 */
	@Override
	public DynamicArray<TrackPoint> getPoints() {
		return state.breakPoints;
	}

	@Override
	public NearestTrackFinder getStatistics() {
		return this.spatialIndex;
	}

	public TrackPoint getOverflowPoint() {
		return this.overflowPoint;
	}

	public PropertyMap getMetadata() {
		return this.state.tracker;
	}

	/**
	 * True for exactly one point and no waypoint, one of each, or one waypoint alone.
	 */
	public boolean isSimple() {
		int num = this.state.points.size();
		int bp = this.state.breakPoints.size();
		return num == 1 && bp == 0 || num == 1 && bp == 1 || num == 0 && bp == 1;
	}

	/**
	 * Has no effect on an empty track. done=true moves the overflow point into the list without
	 * autosave and marks the next point as a segment start; false starts a 10-point countdown
	 * instead.
	 */
	public void setNewSegment(boolean done) {
		if (state.points.size() > 0) {

			if (done) {
				if (this.overflowPoint != null) {
					this.addPointInternal(this.overflowPoint, null, false, false);
				}
				this.newSegmentPending = true;
				this.cachedTarget = null;
			} else {
				this.segmentCountdown = 10;
			}
		}
	};

	public TrackPoint addPoint(shared.onyx.geo.Coordinate position, String data, boolean clear) {
		return this.addPointInternal(position, data, clear, true);
	}

	/**
	 * The start and end points are updated with the position first, and their return values decide
	 * whether they are re-projected once the lock is held.
	 */
	private TrackPoint addPointInternal(shared.onyx.geo.Coordinate position, String data, boolean clear, boolean autoSave) {
		boolean hasMoved = this.state.startPoint.moveTo(position);
		boolean hasMovedToEnd = (this.state.endPoint.moveToEnd(position));

		TrackPoint pt;
		// A passed TrackPoint is reused, and its label is set to this track's path; any other
		// coordinate is wrapped in a new point.
		if (position instanceof TrackPoint) {
			pt = (TrackPoint) position;

			if (pt.data != null) {
				pt.data.label = path;
			}
		} else {
			pt = new TrackPoint(position, data, path);
		}

		boolean newTrack = false;

		try {
			this.beginUpdate();

			// Drops the oldest points until the count is below the limit; e.g. a limit of 100 with
			// 100 points removes one. The count includes the overflow point.
			while (this.maxPointCount > 0 && this.getPointCount() >= this.maxPointCount) {
				this.state.points.removeAt(0);
			}

			if (this.projection != null) {
				if (hasMoved) {
					this.projectPoint(this.state.startPoint);
				}
				if (hasMovedToEnd) {
					this.projectPoint(this.state.endPoint);
				}
			}

			if (this.state.points.size() > 0) {

				// A pending segment replaces the point's data with the new-segment command, turns
				// off clear and asks autosave to save now.
				if (this.newSegmentPending) {
					this.newSegmentPending = false;
					this.segmentCountdown = 0;

					pt.data = PointData.of("#CMDNewSegment");
					clear = false;
					newTrack = true;
				}
				else if (this.segmentCountdown > 0) {
					TrackPoint last = this.state.points.last();
					if (this.segmentCountdown <= 10 && last.distanceWithAltitude(pt) < 200) {
						this.segmentCountdown--;
					} else {
						this.segmentCountdown = 0;
						pt.data = PointData.of("#CMDNewSegment");
						newTrack = true;
					}
					clear = false;
				}

				this.state.applyLastSpeed(3);
			}

			this.applyStamp(pt);

			this.state.addPoint(pt, true);

			// Only when clear is still set is the recorder state recorded with Rewindable; segment
			// markers turn clear off.
			if (clear) {
				Rewindable.record(this.state);
			}
		} catch (Exception e) {
			// A failed add is logged and not autosaved; the point is still returned.
			Log2.error("add TrackPoint Err:", e);
			autoSave = false;
		} finally {
			this.endUpdate();
		}

		// Autosave runs after the lock is released and only for persistent tracks.
		if (autoSave && this.persistent) {
			this.autoSave(newTrack);
		}
		return pt;
	}

	private void applyStamp(TrackPoint pt) {
		if (pt != null && this.stamp != null) {
			pt.heartRate = this.stamp.styleIndex;
		}
	}

	/**
	 * Skips the size limit, the segment logic, projection and autosave; only the stamp is applied.
	 */
	public TrackPoint addPointWithStamp(TrackPoint point) {
		this.applyStamp(point);
		return this.state.addPoint(point, false);
	}

	public void addLabeledPoint(shared.onyx.geo.Coordinate coord, String text) {
		this.addPoint(coord, text, false);
	}

	public void addPlainPoint(shared.onyx.geo.Coordinate coord) {
		this.addPoint(coord, null, false);
	}

	/**
	 * Appends and projects the point without touching the start and end points or the sorted list.
	 */
	public void appendPoint(TrackPoint pt) {
		try {
			this.beginUpdate();
			this.state.points.append(pt);
			this.projectPoint(pt);
		} finally {
			this.endUpdate();
		}
	}

	public int indexOfPoint(TrackPoint pt) {
		try {
			this.beginUpdate();
			return this.state.points.lastIndexOf(pt);
		} finally {
			this.endUpdate();
		}
	}

	public void insertPoint(TrackPoint pt, int index) {
		try {
			this.beginUpdate();
			this.state.points.insert(pt, index);
			this.projectPoint(pt);
		} finally {
			this.endUpdate();
		}
	}

	public void removePoint(TrackPoint pt) {
		try {
			this.beginUpdate();
			// Resets state.lastIndex before removing, as readBinary does on load.
			this.state.lastIndex = -1;
			this.state.points.removeValue(pt);
		} finally {
			this.endUpdate();
		}
	}

	public void save(int format) throws Exception {
		saveToFile(format, false);
	}

	/**
	 * A ".gpx" path, in any case, goes to GpxWriter; ".pk" paths throw; a track with no points and
	 * no waypoints deletes its file instead. After a text write, a non-persistent track rebuilds
	 * its derived state and is marked saved.
	 */
	public void saveToFile(int format, boolean forLoad) throws Exception {

		boolean gpx = (path.toLowerCase().endsWith(".gpx"));
		this.outputFormat = format;


		if (path.indexOf(".pk") != -1) {
			throw new Exception("Touren sind nicht speicherbar!");
		}

		if (this.getTotalCount() >= 1) {
			if (gpx) {
				GpxWriter gpx11nc = new GpxWriter();
				gpx11nc.exportTrack(this);
			} else {
				new shared.onyx.file.FileTask(path, 3) {

					@Override
					protected void process(InputStream in, OutputStream out, Object arg) {
						writeTrack(out, outputFormat, 0, forLoad, this.mode);
					}

				}.execute3();

				if (!this.persistent) {
					this.refreshPoints(false);
					Rewindable.markSaved(this, true);
				}
			}

		} else {
			shared.onyx.file.FileTask.deleteIfExists(this.path);
		}
	}

	public void scheduleSave() {
		scheduleSaveFrom(0);
	}

	/**
	 * Runs on the MAP_ALIAS executor only when more than two items remain after skip; e.g. 3 items
	 * with skip 1 leave 2, so nothing is saved. The last skip points are left unwritten.
	 */
	private void scheduleSaveFrom(final int skip) {
		if (this.getTotalCount() - skip > 2) {

			TaskExecutor.execute(new shared.onyx.file.FileTask(this.path, 3) {

				@Override
				protected void process(InputStream in, OutputStream out, Object arg) {
					writeTrack(out, outputFormat, skip, false, this.mode);
				}

			}, shared.onyx.util.ExecutorId.MAP_ALIAS);
		}
	}

	/**
	 * The idle flag keeps saves from overlapping: a call while one is pending returns at once and
	 * does not run afterSave.
	 */
	public void saveAsync(final Runnable afterSave) {
		if (this.getTotalCount() > 0) {

			if (!this.idle) {
				return;
			} else {
				this.idle = false;

				if (state.points.size() > 0) {
					// The newest point gets the current time in seconds before the save is queued.
					this.state.points.last().time = System.currentTimeMillis() / 1000L;
				}

				final Track self = this;
				TaskExecutor.execute(new shared.onyx.file.FileTask(this.path, 3) {

					@Override
					protected void process(InputStream in, OutputStream out, Object arg) {
						writeTrack(out, outputFormat, 0, false, this.mode);
					}

					@Override
					public void execute() {

						if (self.viewState.distance == 0) {

							if (!Track.this.persistent) {

								try {
									refreshPoints(false);
								} catch (Exception e) {
									e.printStackTrace();
								}

								Rewindable.markSaved(self, true);
							}
						}

						idle = true;

						if (afterSave != null) {
							afterSave.run();
						}
					}

				}, shared.onyx.util.ExecutorId.MAP_ALIAS);
			}
		}
	}

	@SneakyThrows
	private synchronized void writeTrack(OutputStream out, int format, final int skip, boolean forLoad, int mode) {
		
		if (this.loaded) {
			throw new RuntimeException(StringTable.errorSaveTrackPreview);
		}
		
		
		OutputStreamWriter man = new OutputStreamWriter(out, "ISO-8859-1");

		int segmentBegin = 0;
		int num = 0;
		int index = 0;

		// Mode 3 always writes the full header and every point, ignoring both the saved counts and
		// skip.
		boolean forceExpert = (3 == mode);

		if (!forceExpert && this.persistent && this.savedSegmentCount > 0) {
			segmentBegin = this.savedSegmentCount;
			index = this.savedWaypointCount;
		} else {
			if (forLoad) {
				writeLine(man, Rewindable.headerLine(2));
			} else {
				writeLine(man, Rewindable.headerLine(2));
			}

			writeLine(man, this.state.startPoint.format(2) + "            ");
			writeLine(man, this.state.endPoint.format(2) + "            ");

			this.state.tracker.writeTo(man);
			writeLine(man, "--start--");
		}
		num = this.state.points.size();
		num = (forceExpert) ? num : num - skip;

		for (; segmentBegin < num; segmentBegin++) {
			TrackPoint point = this.state.points.get(segmentBegin);
			writeLine(man, point.format(format));
		}

		int waypointCount = this.state.breakPoints.size();
		Object[] array = this.state.breakPoints.getBackingArray();
		for (int i = index; i < waypointCount; i++) {

			TrackPoint point = (TrackPoint) array[i];
			if (point.isRegular()) {
				writeLine(man, point.format(format));
			}
		}

		this.savedSegmentCount = num;
		this.savedWaypointCount = waypointCount;
		man.flush();
	}

	private static void writeLine(OutputStreamWriter out, String text) throws IOException {
		out.write(text, 0, text.length());
		out.write("\r\n", 0, 2);
	}

	/**
	 * Returns false only when there is no path; load errors are logged and still give true. For
	 * chasing, bulkMode is forced on during the load.
	 */
	public boolean reload(boolean forChasing) {
		boolean ret = true;
		if (this.path != null) {
			try {
				boolean loadLocked = bulkMode;
				if (forChasing) {
					this.bulkMode = true;
				}
				this.loadFromPath(path, false, null, false);
				if (forChasing) {
					this.bulkMode = loadLocked;
				}
			} catch (Exception e) {
				Log2.error("load Track Err:", e);
			}
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * On a SAXException the load is retried once in lenient mode, where GPX bytes are filtered
	 * before parsing.
	 */
	@SneakyThrows
	public void loadFromPath(String origin, boolean tryMirror, TrackMarker chasingAttribute, boolean singleLine) {
		try {
			this.loadFromPathInternal(origin, tryMirror, chasingAttribute, false, singleLine);
		} catch (SAXException e) {

			this.loadFromPathInternal(origin, tryMirror, chasingAttribute, true, singleLine);
		}
	}

	/**
	 * If a file found under the resolved name contains ".mirror", the path switches to it and is
	 * marked resolved, but the data is still read from origin.
	 */
	private void loadFromPathInternal(String origin, boolean mirrorPull, TrackMarker chasingAttribute, boolean leniant,
			boolean singleLine) throws SAXException {
		String name = origin;
		final boolean gpx = origin.toLowerCase().endsWith(".gpx");

		String areaName = Rewindable.resolveName(name, false);

		String osrmName = shared.onyx.file.FileTask.findFileByName(areaName);
		if (shared.onyx.file.FileTask.existsNonNull(osrmName) && osrmName.contains(".mirror")) {
			this.path = osrmName;
			this.resolved = true;
		} else {
			this.path = name;
		}


		new shared.onyx.file.FileTask(name) {

			@Override
			protected void process(InputStream in, OutputStream out, Object arg) {

				if (gpx) {
					if (mirrorPull) {
						readText(in, leniant);
					} else {
						// Outside mirror mode, GPX is re-parsed only when nothing was counted yet
						// or more nodes were counted than points are held; derived state is
						// rebuilt either way.
						if (Track.this.state.nodeCount > Track.this.state.points.size() || 0 == Track.this.state.nodeCount) {
							readText(in, leniant);
						}
						refreshPoints(false);
					}
				} else {
					parseText(in, mirrorPull, chasingAttribute, singleLine);
				}
			}
		}.execute3();

		// This index over the full point list is what getPointsAt falls back to when no sorted
		// index exists.
		this.state.navigationListener = new shared.onyx.ab.cache.SegmentIndex(this.state.points);

	}

	/**
	 * Stream layout: one mode byte checked by Rewindable.checkVersion, an int count, then that
	 * many points each read by the TrackPoint constructor. A point that fails is logged and left
	 * out.
	 */
	private synchronized void readBinary(InputStream in) throws IOException, FormatException {

		this.state.lastIndex = -1;

		DataInputStream din;
		if (in instanceof DataInputStream) {
			din = (DataInputStream) in;
		} else {
			din = new DataInputStream(in);
		}

		this.state.mode = din.readByte();
		Rewindable.checkVersion(this.state.mode);

		int num = din.readInt();
		for (int j = 0; j < num; j++) {
			try {
				this.state.points.append(new TrackPoint(din));
			} catch (Exception e) {
				Log2.error(StringTable.errorInvalidTrackPointBinary, e);
			}
		}

		// Marks everything read as already saved, so the next incremental write does not repeat
		// these points.
		this.savedSegmentCount = this.getPointCount();
		this.savedWaypointCount = this.state.breakPoints.size();

	}

	@SneakyThrows
	private synchronized void readText(InputStream in, boolean summary) {

		this.resetState(true);

		GpxReader parser = new GpxReader(settings);

		if (summary) {

			ByteArrayOutputStream buff = new ByteArrayOutputStream();
			byte[] b = new byte[2048];
			int bytes = 0;

			while ((bytes = in.read(b)) > 0) {
				buff.write(b, 0, bytes);
			}

			// blank out non-ASCII bytes and '&', and start at the first kept byte
			int start = -1;
			byte[] content = buff.toByteArray();
			for (int i = 0; i < content.length; i++) {
				// Java bytes are signed, so bytes of 128 and above are negative and fail the first
				// test.
				if (content[i] >= 0 && content[i] <= 127 && content[i] != 38) {
					if (start < 0) {
						start = i;
					}
				} else {
					content[i] = 32;
				}
			}

			in = new ByteArrayInputStream(content, start, content.length - start);
		}

		parser.parse(this, in);

		this.state.nodeCount = this.state.points.size();

	}

	/**
	 * Rebuilds the derived state from scratch: a new TrackStats, a reset recorder, then every
	 * non-null slot of the backing array, taken before the reset, is added again. On a first load
	 * with more than one point, a pending reset finishes the recording, and a Sample of total
	 * distance and last value is appended.
	 */
	public void refreshPoints(boolean refreshMirror) {
		this.gapDetected |= this.state.points.size() > 0 ? isCloseInTime(this.state.points.first(),
				this.state.points.last()) : false;

		if (refreshMirror) {
			this.history.clear();
		}

		Object[] array = this.state.points.getBackingArray();

		boolean first = history.size() <= 1;

		this.viewState = new TrackStats(this);
		this.state.reset(false);


		for (int index = 0; index < array.length; index++) {

			TrackPoint point = (TrackPoint) array[index];
			if (point != null) {
				this.state.addPoint(point, false);
			}
		}

		if (this.state.points.size() > 1) {

			if (first) {
				if (this.pendingReset) {
					this.pendingReset = false;
					state.finish();
				}

				TrackPoint endPoint = this.state.points.last();
				this.state.trackPoints.append(new Sample(this.viewState.distance, endPoint.getValue()));
				this.isModified();
			}
		}

		Rewindable.rewind(this, first);
	}

	/**
	 * Projection and metadata come from the first track. Each source track's first point is
	 * changed in place to carry a new-track command with that track's name, so the joined list
	 * shows where each part begins.
	 */
	private void mergeFrom(Track[] tracks) {

		DynamicArray order = new DynamicArray<>();
		projection = tracks[0].projection;

		this.state.tracker = tracks[0].state.tracker;

		for (Track tour : tracks) {

			gapDetected |= tour.gapDetected;

			tour.state.points.first().data = new PointData(new String[] { "#CMDNewTrack", tour.displayName });
			order.addAll(tour.state.points);
		}

		Iterator<TrackPoint> walker = order.iterator();
		while (walker.hasNext()) {

			TrackPoint point = walker.next();
			this.state.addPoint(point, false);
		}
	}

	/**
	 * Absolute difference below 600 in TrackPoint time units; saveAsync stores seconds, so there
	 * it means under ten minutes.
	 */
	public boolean isCloseInTime(TrackPoint phd1, TrackPoint phd2) {
		return Math.abs(phd1.time - phd2.time) < 600;
	}

	@SneakyThrows
	public synchronized void parseText(InputStream in, boolean mirrorPull, TrackMarker chasingAttribute,
			boolean singleLine) {

		LineReader reader = new LineReader(in);


		TrackPoint lastRecorded = null;
		TrackPoint previous = new TrackPoint();

		boolean firstLoad = this.history.size() <= 1;

		if (mirrorPull) {
			this.loadedPoints = 0;
		}

		if (firstLoad) {
			this.firstPoint = previous;
			this.anchorPoint = previous;
		}

		this.resetState(true);
		this.viewState = new TrackStats(this);
		this.loaded = false;

		int stage = 1;
		String start = null;
		int truncateIter = 0;

		while (true) {
			String line = reader.readLine();

			if (line == null) {
				break;
			}

			line = line.trim();
			if (line.length() == 0 || line.charAt(0) == ';')
				continue;

			switch (stage) {
				case 1:
					if (isSectionHeader(line)) {
						line = Rewindable.stripSection(line);
						stage = 2;
						start = Rewindable.stripSection(line);
					}
					break;
				case 2:
					if (isPointLine(line)) {

						TrackPoint point = new TrackPoint(line, this.path);
						if (point.isValid() && point.getLongitude() != 179.0) {
							state.startPoint = point;
						}
						stage = 3;
					}
					break;

				case 3:
					if (isPointLine(line)) {
						TrackPoint point = new TrackPoint(line, this.path);
						if (point.isValid() && point.getLongitude() != -179.0) {
							state.endPoint = point;
						}

						this.state.tracker = new PropertyMap();
						stage = 4;
					}
					break;

				case 4:
					if (isStartMarker(line)) {
						stage = 5;

						// A section name containing "handmade" sets gapDetected.
						this.gapDetected |= isHandmade(start);
					} else {
						this.state.tracker.putPairString(line);
					}
					break;

				case 5:
					// A line starting with the section name is skipped together with the next
					// three lines, unread.
					if (null != start && line.startsWith(start)) {
						reader.readLine();
						reader.readLine();
						reader.readLine();
						break;
					}

					if (!isPointLine(line)) {
						break;
					}

					try {

						lastRecorded = new TrackPoint(line, this.path);
						if (lastRecorded.getData() != null && lastRecorded.isNewTrack()) {
							lastRecorded.getDisplayName();
						}
						this.state.nodeCount++;

						// With a projection set, every point goes through state.addPoint and the
						// mirror thinning below is skipped.
						if (this.projection != null) {
							previous = this.state.addPoint(lastRecorded, false);
							break;
						}

						if (!mirrorPull) {
							// In singleLine mode, points that are not commands become waypoints
							// and command points go to the track list, without recorder
							// bookkeeping.
							if (singleLine) {
								if (lastRecorded.isNotCommand()) {
									state.breakPoints.append(lastRecorded);
								} else {
									state.points.append(lastRecorded);
								}
							} else {
								previous = state.addPoint(lastRecorded, false);
							}

							thinned = false;
							break;
						}

						// points close to the previous one are skipped, at most 100 in a row
						double dist = previous.squaredDistance(lastRecorded);
						if (dist > 0.0001 || truncateIter == 0
								|| truncateIter >= 100) {
							this.state.points.append(lastRecorded);
							this.state.startPoint.moveTo((shared.onyx.geo.Coordinate) lastRecorded);
							this.state.endPoint.moveToEnd(lastRecorded);

							if (dist > 0.0003
									|| truncateIter == 0) {
								truncateIter = 1;
							}

							for (int i = 0; i < truncateIter; i++) {
								if (reader.readLine() != null) {
									this.loadedPoints++;
								} else {
									break;
								}
							}
							previous = lastRecorded;
						} else {
							truncateIter++;
						}
						this.loadedPoints++;
						loaded = true;
						thinned = false;
					} catch (Exception e) {
						
						// In mirror mode a bad line aborts the whole parse; otherwise it is logged
						// and skipped.
						if (mirrorPull) {
							throw e;
						} else {
							Log2.error(StringTable.errorInvalidTrackPointString, e);
						}
					}
					break;
			}

		}


		if (this.state.points.size() > 1) {
			if (this.pendingReset) {
				this.pendingReset = false;
				state.finish();
			}

			TrackPoint head = state.points.first();
			TrackPoint tail = state.points.last();

			if (mirrorPull && this.loadedPoints > 1 && this.state.points.size() > 0) {
				this.gapDetected |= isCloseInTime(head, tail);
			}

			if (!mirrorPull) {
				this.state.trackPoints.append(new Sample(this.viewState.distance, tail.getValue()));
			}
		} else {
			// A short mirror load still gets its last parsed point if thinning left it out.
			if (mirrorPull && lastRecorded != null && !lastRecorded.equals(previous)) {
				this.state.points.append(lastRecorded);

				this.state.startPoint.moveTo((shared.onyx.geo.Coordinate) lastRecorded);
				this.state.endPoint.moveToEnd(lastRecorded);
			}
		}

		if (firstLoad) {
			Rewindable.purge(this);
		}

		// A negative ascent is clamped to 0, and in that case the rewind step is skipped.
		if (this.viewState.ascent < 0) {
			this.viewState.ascent = 0;
		} else {
			Rewindable.rewind(this, firstLoad);
		}


		// The final point is projected and gets the total distance; a point that is not regular is
		// appended again.
		if (lastRecorded != null && lastRecorded != previous) {
			projectPoint(lastRecorded);

			if (!lastRecorded.isRegular()) {
				this.state.points.append(lastRecorded);
			}
			lastRecorded.distance = (int) this.viewState.distance;
		}

		if (this.projection != null) {
			this.projectPoint(this.state.startPoint);
			this.projectPoint(this.state.endPoint);
		}

		// Marks everything loaded as already saved, as readBinary does.
		this.savedSegmentCount = this.getPointCount();
		this.savedWaypointCount = this.state.breakPoints.size();
	}

	/**
	 * Also clears the node count and the navigation index, so getPointsAt uses the full list until
	 * the next load builds a new index.
	 */
	public void resetState(boolean clearDirectionIndex) {
		this.state.reset(clearDirectionIndex);
		this.state.nodeCount = 0;
		this.state.navigationListener = null;
	}

	private boolean isSectionHeader(String line) {
		return line.charAt(0) == '[';
	}

	private boolean isStartMarker(String line) {
		return line.startsWith("--start--");
	}

	private boolean isHandmade(String start) {
		return start.contains("handmade");
	}

	/**
	 * Callers pass trimmed non-empty lines, so charAt(0) always exists.
	 */
	private boolean isPointLine(String line) {
		return line.charAt(0) == '(';
	}

	public boolean isLoaded() {
		return this.loaded;
	}

	public void projectPoint(TrackPoint point) {
		Rewindable.applyProjection(point, this.projection, this.tmpIndices);
	}

	/**
	 * Saves when stop is set, or when more than 600 seconds have passed and more than 20 points
	 * were added; e.g. the 21st point 11 minutes later only adds to the counter, while the 22nd
	 * saves. The save leaves out the newest point, and it needs a non-blank path.
	 */
	private void autoSave(boolean stop) {
		this.autoSaveCounter++;
		if (lastAutoSaveTime == 0) {
			lastAutoSaveTime = System.currentTimeMillis();
		}
		try {
			stop = stop
					|| (int) (System.currentTimeMillis() - lastAutoSaveTime) / 1000 > 600 && autoSaveCounter > 20;

			if (stop && this.path != null && this.path.trim().length() > 0) {

				this.scheduleSaveFrom(1);
				autoSaveCounter = 0;
				lastAutoSaveTime = System.currentTimeMillis();
			}
		} catch (Exception e) {
			Log2.error(StringTable.errorAutosaveFailed + e);
		}
	}

	/**
	 * Returns null when the spatial index finds nothing near the point.
	 */
	public TrendTracker getPointInfo(shared.onyx.geo.Coordinate point) {
		Extrema pois = spatialIndex.findNearest(point, Sequence.second);
		TrendTracker tracker = null;
		if (pois != null) {
			tracker = pois.getTracker();
		}
		return tracker;
	}

	/**
	 * Tries the trend calculation over the points near source first. Only on the fallback to the
	 * nearest visible point is nearestIndex updated.
	 */
	public shared.onyx.geo.Coordinate snapToTrack(shared.onyx.geo.Coordinate source) {
		Extrema result = TrendUtils.calculate(source, this.getPointsAt(source));
		shared.onyx.geo.Coordinate ret = null;
		if (result != null) {
			ret = result.getTracker().getPosition();
		} else {
			int[] nearestIndex = new int[1];
			ret = Rewindable.nearest(source, this.getVisiblePoints(), nearestIndex);
			this.nearestIndex = nearestIndex[0];
		}
		return ret;
	}

	public int getNearestIndex() {
		return this.nearestIndex;
	}

	public void setNearest(boolean nearest, int index) {
		this.nearestIndex = index;
		this.nearestFlag = nearest;
	}

	/**
	 * Samples only the middle point, e.g. index 3 of 7; true when its value is neither -1 nor 0.1
	 * or below.
	 */
	public boolean hasAltitudeData() {
		int num = this.getPointCount();
		if (num > 0) {
			TrackPoint mid = this.getPoint(num / 2);
			float spd = mid.getValue();
			return spd != -1 && spd > 0.1f;
		}
		return false;
	}

	@Override
	public int hashCode() {
		if (this.state != null) {
			return this.state.hashCode();
		} else {
			return 0;
		}
	}

	public boolean hasAnchors() {
		return firstPoint != null && anchorPoint != null;
	}

	/**
	 * Cuts at the last '/' without keeping it, unlike getParentPath; a path without '/' makes
	 * substring throw StringIndexOutOfBoundsException.
	 */
	public String getDirectory() throws Exception {
		String validPath = this.getPath();
		if (validPath == null) {
			throw new Exception("Track.getDirectory() must not be called for tracks without a name url!");
		}
		int dot = validPath.lastIndexOf('/');
		return validPath.substring(0, dot);
	}



	/**
	 * Duration is computed only on the first call: start time in seconds minus the last point's
	 * time, or 0 with no points. A call while paused adds the paused seconds and ends the pause.
	 */
	public void finish() {
		if (this.duration < 0) {
			if (this.state.points.size() > 0) {
				TrackPoint lastPoint = this.state.points.last();
				this.duration = (this.startTime / 1000) - lastPoint.time;
			} else {
				this.duration = 0;
			}
		}

		if (this.pausedAt > 0) {
			this.duration += (System.currentTimeMillis() - this.pausedAt) / 1000;
		}
		this.finished = true;
		this.pausedAt = 0;
	}

	public void pause() {
		this.pausedAt = System.currentTimeMillis();
	}

	public boolean isPaused() {
		return this.pausedAt > 0;
	}

	public void reopen() {
		this.finished = false;
	}

	public boolean isFinished() {
		return this.finished;
	}

	public long getStartTime() {
		return this.startTime;
	}

	public long getDuration() {
		return this.duration;
	}

	public long getPausedAt() {
		return this.pausedAt;
	}

	/**
	 * An overlay item is detached from its provider before its data is copied into a new waypoint.
	 */
	public void addPoi(Poi poi) {
		if (poi instanceof TrackOverlayItem) {
			((TrackOverlayItem) poi).removeFromProvider();

		}
		this.getPoints().append(toTrackPoint(poi));
	}

	/**
	 * Segment header items are added only outside bulkMode. Special categories bypass the category
	 * filter, and a null filter keeps everything. Items are hidden unless the track is unfiltered
	 * or in bulkMode.
	 */
	public void collectItems(PoiCollection collection, boolean includeSegments, DynamicArray<Integer> categories) {
		if (includeSegments && !bulkMode) {
			addHeaderItem(collection);
		}
		for (TrackPoint ip : this.getPoints()) {
			Poi pt = TrackOverlayItem.obtain(this, ip);
			if (pt == null) {
				continue;
			}
			if (!pt.isSpecialCategory() && categories != null) {
				if (!categories.contains(pt.getCategory())) {
					continue;
				}
			}
			pt.setHidden(!this.unfiltered && !this.bulkMode);
			collection.add(pt);
		}
	}

	public void collectAllItems(PoiCollection collection, DynamicArray<Integer> categories) {
		// Header items are included only while the track is filtered.
		collectItems(collection, !unfiltered, categories);
	}

	/**
	 * Needs more than one navigation point and more than one track point. A "doc" metadata value
	 * is put in the track's folder, e.g. "/t/a.trk" with "info.html" gives "/t/info.html", and
	 * becomes the first item's description with the start-tour style. All header items are hidden.
	 */
	private void addHeaderItem(PoiCollection collection) {
		TrackRecorder vis = this.state;
		Object[] breakPoints = vis.navPoints.getBackingArray();
		int num = vis.navPoints.size();

		if (num > 1 && state.points.size() > 1) {

			TrackPoint origin = (TrackPoint) breakPoints[0];

			String label = null;

			PropertyMap tracker = this.getMetadata();
			if (tracker != null) {
				label = tracker.getOrEmpty("doc");
				if (label != null && label.length() > 0) {
					String track = this.getPath();
					label = StringUtil.ensureTrailingSlash(track.substring(0, track.lastIndexOf('/'))) + label;
				}
			}

			for (int i = 0; i < num; i++) {
				Poi converted = TrackOverlayItem.obtain(this, (TrackPoint) breakPoints[i]);
				if (converted != null) {
					if (i == 0 && label != null && label.length() > 0) {
						converted.setDescription(label);
						converted.setStyleKey(StringTable.startTourInfo);
					}
					converted.setHidden(true);
					collection.add(converted);
				}
			}
		}
	}

	/**
	 * Waypoint data holds four fields: an empty one, the style key, the category as text and the
	 * properties text.
	 */
	private static TrackPoint toTrackPoint(Poi poi) {
		TrackPoint result = new TrackPoint(poi.getAnchor().getPoint(), "", "");
		String label = poi.getProperties().toString();
		String[] attr = new String[] { "", poi.getStyleKey(), String.valueOf(poi.getCategory()), label };
		result.setData(new PointData(attr, attr.length, 0));
		return result;
	}

	public String getStartDateText() {
		if (this.getPointCount() > 0) {
			long time = this.getPoint(0).getTimeMillis();
			return DateUtils.formatDateTime(new Date(time));
		} else {
			return null;
		}
	}

	public String getEndDateText() {
		if (this.getPointCount() > 0) {
			// Uses the last counted point, which is the overflow point when one exists.
			long time = this.getPoint(this.getPointCount() - 1).getTimeMillis();
			return DateUtils.formatDateTime(new Date(time));
		} else {
			return null;
		}
	}

	/**
	 * Collects items with no category filter and reports whether any has the camera category.
	 */
	public boolean hasCamera() {
		PoiCollection items = new PoiCollection();
		this.collectAllItems(items, null);
		DynamicArray<Poi> pois = items.getPois();
		for (int i = 0; i < pois.size(); i++) {
			Poi po = pois.get(i);
			int cat = po.getCategory();
			if (cat == PoiTypes.getInstance().getCameraId()) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void putString(int messageId, String value) {

	}

	@Override
	public void putLong(long value, int style) {
		// Points added later get style as heartRate through applyStamp.
		this.stamp = new Stamp(style, value);
	}

	@Override
	public void putFlag(Describable field, boolean flag) {
	}

	/**
	 * Only styleIndex is read in this class; timestamp is just stored.
	 */
	private class Stamp {
		public int styleIndex;
		public long timestamp;

		public Stamp(int styleIndex, long timestamp) {
			this.styleIndex = styleIndex;
			this.timestamp = timestamp;
		}
	}

	/**
	 * Returns the first waypoint only when its data's int field is the camera category and it lies
	 * inside shape, or shape is null; otherwise null.
	 */
	public TrackPoint findMatchingStart(String aka, AirspaceShape shape) {
		TrackPoint start = getWaypoint(0);
		if (start != null && (shape == null || shape.contains(start))
				&& start.getData() != null
				&& start.getData().getIntField() == PoiTypes.getInstance().getCameraId()) {
			return start;
		} else {
			return null;
		}
	}
}
