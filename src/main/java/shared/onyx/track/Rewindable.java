package shared.onyx.track;

import shared.onyx.airspace.AirspaceShape;
import shared.onyx.file.FileTask;
import shared.onyx.geo.Coordinate;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.FormatException;

/**
 * Static helpers of Track and its recorder: the .trk header, the names of a track's mirror file,
 * projection of points onto the current map, nearest-point lookups and the reset of cached
 * positions after a load.
 */
public class Rewindable {

    /**
     * Name part that marks the mirror copy of a track: "walk.trk" is mirrored as
     * "walk.mirror.trk".
     */
    static final String MIRROR = ".mirror";

    /**
     * Name part of a replacement that waits next to a mirror: "walk.mirror.rewind.trk".
     */
    static final String REWIND = ".rewind";

    /**
     * Binary track files start with this version byte.
     */
    static final int BINARY_VERSION = 1;

    /**
     * The track's mirror name without extension, for FileTask.findFileByName. A path that already
     * names a mirror keeps its name. forWrite says the name is wanted for writing the mirror, which
     * gives the same name.
     */
    public static String resolveName(String path, boolean forWrite) {
        String base = FileTask.removeExtension(path);
        return base.endsWith(MIRROR) ? base : base + MIRROR;
    }

    /**
     * The name (without extension) of a replacement waiting for the given track file.
     */
    public static String rewindName(String path) {
        return FileTask.removeExtension(path) + REWIND;
    }

    /**
     * The first line of a .trk text file, for example "[track] v2".
     */
    public static String headerLine(int version) {
        return "[track] v" + version;
    }

    /**
     * The section part of a header line, up to and including the first ']'; the rest of the line
     * is dropped. "[track] v2" gives "[track]". Applying it twice gives the same text.
     */
    public static String stripSection(String line) {
        int end = line.indexOf(']');
        return end >= 0 ? line.substring(0, end + 1) : line;
    }

    /**
     * Throws for a binary track of an unknown version.
     */
    public static void checkVersion(int version) throws FormatException {
        if (version != BINARY_VERSION) {
            throw new FormatException("Unsupported binary track version " + version);
        }
    }

    /**
     * Moves the point to its pixel position on the projection, if there is one.
     */
    public static void applyProjection(TrackPoint point, AirspaceShape projection, int[] buffer) {
        TrackGeometry.fillScreenPosition(point, projection, buffer);
    }

    /**
     * Same as applyProjection; used while points are recorded.
     */
    public static void fillIndices(TrackPoint point, AirspaceShape projection, int[] buffer) {
        TrackGeometry.fillScreenPosition(point, projection, buffer);
    }

    /**
     * True when the two newest projected points fall within one pixel of each other, so drawing
     * both adds nothing.
     */
    public static boolean isSpread(DynamicArray<TrackPoint> points) {
        int n = points.size();
        if (n < 2) {
            return false;
        }
        TrackPoint last = points.get(n - 1);
        TrackPoint previous = points.get(n - 2);
        return last.screenX >= 0 && previous.screenX >= 0 && last.distanceTo(previous) <= 1;
    }

    /**
     * True when the three newest points lie on a straight line (the middle one is less than about
     * a meter, 0.00001 degrees, off the line through the other two), so the middle one could be
     * left out.
     */
    public static boolean isStraight(DynamicArray<TrackPoint> points) {
        int n = points.size();
        if (n < 3) {
            return false;
        }
        TrackPoint a = points.get(n - 3);
        TrackPoint b = points.get(n - 2);
        TrackPoint c = points.get(n - 1);
        return shared.onyx.airspace.GeoUtils.distanceToSegment(a, c, b) < 0.00001;
    }

    /**
     * Called after a point was added with clear set: the cached nearest index and the segment
     * index over the points no longer match, so both are dropped.
     */
    public static void record(TrackRecorder state) {
        state.lastIndex = -1;
        state.navigationListener = null;
    }

    /**
     * After a save the track counts as unmodified (saved true) or modified (saved false).
     */
    public static void markSaved(Track track, boolean saved) {
        track.setModified(!saved);
    }

    /**
     * Drops the positions cached from an earlier load, so lookups start afresh.
     */
    public static void purge(Track track) {
        track.pivotPoint = null;
        track.focusPoint = null;
        track.cachedTarget = null;
        track.state.lastIndex = -1;
    }

    /**
     * Goes back to the start of the track: no selected point and no nearest point. On a first
     * load the selected index is cleared as well.
     */
    public static void rewind(Track track, boolean first) {
        track.setSelectedPoint(null);
        track.setNearest(false, -1);
        if (first) {
            track.selectedIndex = -1;
        }
    }

    /**
     * The point of the list nearest to the source (in squared degrees), or null for an empty
     * list. Its index goes to index[0], -1 when there is none.
     */
    public static Coordinate nearest(Coordinate source, DynamicArray<TrackPoint> points, int[] index) {
        int i = findIndex(source, points);
        index[0] = i;
        return i >= 0 ? points.get(i) : null;
    }

    /**
     * Index of the point nearest to the coordinate, or -1 for a null or empty list.
     */
    public static int findIndex(Coordinate point, DynamicArray<TrackPoint> points) {
        int best = -1;
        if (point == null || points == null) {
            return best;
        }
        double bestDistance = Double.MAX_VALUE;
        int n = points.size();
        for (int i = 0; i < n; i++) {
            TrackPoint p = points.get(i);
            if (p != null) {
                double d = p.squaredDistance(point);
                if (d < bestDistance) {
                    bestDistance = d;
                    best = i;
                }
            }
        }
        return best;
    }

    /**
     * Saves the track in full text format under its path and returns that path. A tour stays in
     * the file it was downloaded to (a .pk pack, or a .trk read with a preview header), which
     * Track.save refuses to write: its path is returned as it is.
     */
    public static String save(Track track) throws Exception {
        if (track.getPath().indexOf(".pk") == -1 && !track.loaded) {
            track.save(4);
        }
        return track.getPath();
    }

    public static boolean isPaused(Track track) {
        return track.isPaused();
    }
}
