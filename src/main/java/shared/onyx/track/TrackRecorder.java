/*
 * Collects a track's fixes into point lists and derives navigation markers, a series of
 * distance/value samples, and minimum and maximum values from them. addPoint sorts each fix:
 * points carrying data go to breakPoints or may open segments and tracks, while plain fixes pass a
 * spike filter, a rate gate and a slope filter and are then stored with the running distance from
 * the owner's view state. reset rebuilds the lists and filter state before a new pass, and finish
 * mirrors order, times and distances.
 */
package shared.onyx.track;

import shared.onyx.airspace.AirspaceShape;
import shared.onyx.elevation.ElevationModel;
import shared.onyx.geo.Coordinate;
import shared.onyx.langjava.StringTable;
import shared.onyx.logging.Log2;
import shared.onyx.poi.Poi;
import shared.onyx.poi.PoiCollection;
import shared.onyx.poi.catalog.PoiTypes;
import shared.onyx.ab.cache.SegmentIndex;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.PropertyMap;

public class TrackRecorder {


	private static int timeoutSeconds = 36;



	public int mode = 0;

	public TrackPoint startPoint = null;
	public TrackPoint endPoint = null;



	PropertyMap tracker = null;

	public DynamicArray<TrackPoint> points = new DynamicArray<TrackPoint>();
	public DynamicArray<TrackPoint> breakPoints = new DynamicArray<TrackPoint>();
	public DynamicArray trackPoints = new DynamicArray();
	public DynamicArray<TrackPoint> navPoints = new DynamicArray<TrackPoint>();

	public double maxDistance = 100;

	public int bounceCount;

	public int segmentCount;


	public DynamicArray<TrackPoint> sortedPoints;
	private TrackPoint lastPoint;
	private TrackPoint previousPoint;
	private TrackPoint startMarker;
	private TrackPoint endMarker;

	private boolean useSpeedFilter = true;

	public SegmentIndex navigationListener;
	public SegmentIndex callback;

	private boolean pendingFlag=false;

	/**
	 * Point count XOR the integer product of both end coordinates. The ends come from
	 * startPoint/endPoint unless startPoint still has the -89 latitude set by the constructor,
	 * otherwise from the first and last stored point; 0 is used when neither is available.
	 */
	@Override
	public int hashCode() {
		int size = points.size();
		TrackPoint first = null;
		TrackPoint last;
		if (startPoint != null && endPoint != null && startPoint.getLatitude() > -89.0) {
			first = startPoint;
			last = endPoint;
		} else if (size > 0) {
			first = points.get(0);
			last = points.get(size - 1);
		} else {
			last = null;
		}
		return size ^ (first != null && last != null ? (int) (first.getLatitude() * first.getLongitude() * last.getLatitude() * last.getLongitude()) : 0);
	}

	protected void render(ElevationModel elevationModel) {
		if (points != null) {
			elevationModel.fillElevations(points.cast());
		}

		if (breakPoints != null) {
			elevationModel.fillElevations(breakPoints.cast());
		}
		if (navPoints != null) {
			elevationModel.fillElevations(navPoints.cast());
		}
		if (sortedPoints != null) {
			elevationModel.fillElevations(sortedPoints.cast());
		}
    }

	/** Sets every point's speed to the last point's speed if the track holds exactly the given number of points. */
	protected void applyLastSpeed(int expectedSize) {
		int size = points.size();
		if (size == expectedSize) {
			float speed = points.last().getSpeed();
			for (int i = 0; i < size; i++) {
				points.get(i).setSpeed(speed);
			}
		}
	}


	/**
	 * Returns the last point stored without force, or null when a zero-value spike is rejected;
	 * forced points are stored but never become lastPoint.
	 */
	protected TrackPoint addPoint(final TrackPoint p, final boolean force) {




		final String path = owner.path;
		final String name = owner.getDisplayName();
		final AirspaceShape projection = owner.projection;

		// The first call opens segment 1 and, unless p starts a new track, adds two markers at p:
		// endMarker with the start label, then startMarker with the end label, which later follows
		// the newest stored point.
		if (segmentCount == 0 && points.size() == 0) {

			segmentCount++;

			if (p.isNewTrack() == false) {
				startMarker = new TrackPoint(p, StringTable.end + " " + name, path);
				endMarker = new TrackPoint(p, StringTable.start + " " + name, path);
				navPoints.append(endMarker);
				navPoints.append(startMarker);
			}
		}


		if (p.data != null) {

			Rewindable.fillIndices(p, projection, indexBuffer);

			int size = points.size();

			// Points flagged as not commands go only to breakPoints and never into points.
			if (p.isNotCommand()) {
				breakPoints.append(p);
			} else {

				// Closing a segment replaces the trailing marker with End(n) at the previous
				// point, then adds Start and End markers numbered n+1 at p.
				if (p.isNewSegment() && segmentCount > 0 && size > 1) {
					TrackPoint lastCheckPoint = points.last();
					if (lastCheckPoint.isNewSegment() == false) {
						navPoints.removeLast();
						TrackPoint endPoint = new TrackPoint(lastCheckPoint, "End(" + segmentCount + ")", path);
						navPoints.append(endPoint);
						endMarker = new TrackPoint(p, "Start(" + (++segmentCount) + ")", path);
						startMarker = new TrackPoint(p, "End(" + (segmentCount) + ")", path);
						navPoints.append(endMarker);
						navPoints.append(startMarker);
					}
				} else if (p.isNewTrack()) {
					TrackPoint lastCheckPoint = points.last();
					String inoName = p.getDisplayName();
					if (lastCheckPoint != null && lastCheckPoint.isNewTrack() == false) {
						TrackPoint lastNavPoint = navPoints.last();
						lastNavPoint.copyFrom(lastCheckPoint);
					}
					endMarker = new TrackPoint(p, "Start(" + inoName + ")", path);
					startMarker = new TrackPoint(p, "End(" + inoName + ")", path);
					navPoints.append(endMarker);
					navPoints.append(startMarker);

				}
				points.append(p);
				if (this.previousPoint != null) {
					// Data points add no distance; they inherit the previous point's running
					// distance.
					p.distance = this.previousPoint.distance;
				}
				previousPoint = p;
			}

		} else if (previousPoint == null) {
			Rewindable.fillIndices(p, projection, indexBuffer);
			points.append(p);
			p.distance = (int)owner.viewState.distance;
			previousPoint = p;
			lastPoint = p;
			if(owner.gapDetected){
				this.minSpeed = p.getSpeed();
				this.maxSpeed = p.getSpeed();
				owner.firstPoint = p;
				owner.anchorPoint=p;
			}

		} else {
			if (p.isAfter(previousPoint)) {


				float current = p.getSpeed();
				if (current == 0 && owner.getStyle() != null) {
					current = owner.getStyle().getElevation(p);
					p.setSpeed(current);
				}
				
				float previous = (previousPoint).getSpeed();

				float dist = (float) p.distanceMeters(previousPoint);
				float delta = current - previous;
				float absLogDelta = Math.abs(delta / dist);

				// Elapsed time if both times are positive and differ, else 1, so batchSize is
				// meters per time unit; for example 50 m over 10 units gives 5.
				float pDist=previousPoint.time>0&&p.time>0 && p.time!=previousPoint.time?p.time-previousPoint.time:1;
				float batchSize=dist/pDist;


				// A zero value that jumps by more than 100 is rejected as a spike. After more than
				// 100 such rejections, the spike becomes the new comparison point.
				if (current == 0 && (delta > 100 || delta < -100)) {
					bounceCount++;
					if (bounceCount > 100) {
						previousPoint = p;
						bounceCount = 0;
					}
					return null;
				}
				previousPoint = p;

				// A fix passes only if a gap was detected, its rate is below the owner's
				// batchSize, or it is untimed and under 10 km away; a fix that fails only sets
				// pendingFlag.
				if(owner.gapDetected||batchSize < owner.batchSize ||(dist<10000&&p.time<=0)){
					// after skipped points, measure the distance from the last stored point

					if(pendingFlag){
						pendingFlag=false;
						dist=(float) p.distanceMeters(points.last());
					}

					owner.viewState.addDistance(dist);


					// Mean of the previous four slopes plus 0.30, taken before the current slope
					// enters the ring; for example, slopes 0.1, 0.2, 0.1 and 0.2 give 0.45.
					float threshold=(speedHistory[0]+speedHistory[1]+speedHistory[2]+speedHistory[3]) / 4f+0.30f;

					speedHistory[sampleIndex%4] = absLogDelta;
					++sampleIndex;

					// If the value rises by twice the distance in meters or more, the sample and
					// min/max updates are skipped, but the point is still stored.
					if(owner.gapDetected || delta < dist * +2){

						owner.viewState.setBaseAltitude(current);

						if (trackPoints.size() == 0) {
							trackPoints.append(new Sample(owner.viewState.distance, current));
						}
							// sampleIndex > 4 waits until the ring holds real slopes; the slope
							// must stay below the threshold, and the threshold below 2.
							if (owner.gapDetected ||(
							sampleIndex > 4 && current > 1 && threshold<2 && absLogDelta < threshold && absLogDelta >= 0)) {

							if (useSpeedFilter) {
								speedDeltaSum += delta;

							// A sample is emitted only once the summed change passes 4 in either
							// direction; for example, deltas 1.5, 2 and 1 sum to 4.5, emit one
							// sample and restart the sum at 0.
							if (speedDeltaSum > 4 || speedDeltaSum < -4) {
								speedDeltaSum = 0;

								trackPoints.append(new Sample(owner.viewState.distance, current));
								owner.viewState.updateSegment(current, p);

							}
							}

							// After reset minSpeed is 200000, so the first accepted value replaces
							// it.
							if (minSpeed < 0 || minSpeed > current) {
								minSpeed = current;
								owner.firstPoint = p;
							}
							if (maxSpeed < current) {
								maxSpeed = current;
								owner.anchorPoint = p;
							}

						}
						}


					p.distance = (int)owner.viewState.distance;

					Rewindable.fillIndices(p, projection, indexBuffer);

					if (force) {
						points.append(p);
					} else {
						points.append(p);
						lastPoint = p;
						if (owner.simplifyEnabled && owner.loadedPoints > 300 && Rewindable.isStraight(points)) {
							owner.thinned = true;
						}
					}
					// The marker with the end label follows the newest stored point; the marker
					// with the start label takes the first nonzero time.
					TrackPoint first = points.last();
					if (startMarker != null) {
						startMarker.copyFrom(first);
						if (endMarker.time==0&&first.time!=0) {
							endMarker.time=first.time;

						}
					}
				}else{
					pendingFlag=true;
			}
			}
		}

		return lastPoint;
	}


	private Track owner;

	TrackRecorder(Track track) {
		// Sentinel corners at latitude -89 and 89; hashCode ignores them while startPoint keeps
		// its -89 latitude.
		startPoint = new TrackPoint(new Coordinate("-89:00:00", "179:00:00"), null, null);
		endPoint = new TrackPoint(new Coordinate("89:00:00", "-179:00:00"), null, null);
		owner = track;
	}


	/**
	 * Scratch buffer reused by every fillIndices call.
	 */
	private int[] indexBuffer = new int[2];
	public int lastIndex = -1;

	/**
	 * breakPoints survive unless clearBreaks is set; lastPoint becomes an empty TrackPoint rather
	 * than null.
	 */
	protected void reset(boolean clearBreaks) {
		segmentCount = 0;
		bounceCount = 0;
		lastPoint = new TrackPoint();
		previousPoint = null;
		points = new DynamicArray<TrackPoint>();
		navigationListener=null;
		if (clearBreaks) {
			breakPoints = new DynamicArray<TrackPoint>();
		}
		navPoints = new DynamicArray<TrackPoint>();
		tracker = new PropertyMap();
		lastIndex = -1;

		int mapSize = owner.history.size();

		// The value filter is enabled only when the owner's history has at most one entry, and
		// only then are old samples cleared.
		useSpeedFilter=mapSize<=1;


		minSpeed = 200000;
		maxSpeed = 0;
		speedSum=0;
		speedDeltaSum=0;

		speedHistory = new float[4];
		sampleIndex=0;

		points.clear();
		if (useSpeedFilter) {
			trackPoints.clear();
		}


	}



	/**
	 * Reverses the list and mirrors each point: distance becomes total minus distance, and time
	 * becomes first plus last minus time. For example, times 10, 15, 30 become 10, 25, 30 in the
	 * new order, and distances 0, 400, 1000 with a total of 1000 become 0, 600, 1000.
	 */
	private void normalizeTimes(DynamicArray<TrackPoint> points) {
		final int size = points.size();
		final Object[] data = points.getBackingArray();

		int correctionDist = (int) owner.viewState.getDistance();

		long firstTime = ((TrackPoint) data[0]).time;
		long lastTime = ((TrackPoint) data[size - 1]).time;
		points.reverse();
		for (int i = 0; i < size; i++) {
			TrackPoint p = (TrackPoint) data[i];
			p.distance = correctionDist - p.distance;
			p.time = lastTime - p.time + firstTime;
		}
	}
	/**
	 * Ring of the last four slopes; sampleIndex counts every slope stored and selects the slot
	 * modulo 4.
	 */
	private float[] speedHistory = new float[4];
	private int sampleIndex;
	private float speedSum=0;
	private float speedDeltaSum=0;

	/**
	 * Re-adds every navigation-point TrackOverlayItem of the track as a POI; a failure is logged
	 * and the remaining items are still added.
	 */
	private void mirrorNavPoints(Track track) {
		PoiCollection col=new PoiCollection();
		track.collectItems(col,false,null);
		 DynamicArray<TrackOverlayItem> navPoints=new DynamicArray<TrackOverlayItem>();

		for (Poi p: col.getPois()) {
			if(p.getCategory()==PoiTypes.getInstance().navigationPoint.getId()){
				if(p instanceof TrackOverlayItem){
					navPoints.append((TrackOverlayItem)p);
				}
			}
		}
		for(TrackOverlayItem item:navPoints){
			try
                    {
                        item.setAnchor(item.getAnchor());
                        track.addPoi(item);
                    }
                    catch (Exception e)
                    {
                       Log2.error("mirrorNavPoint "+item+ " failed!",e);
                    }
		}
	}


	/**
	 * The same mirroring as normalizeTimes, applied to the distances of the samples.
	 */
	private void invertDistances(DynamicArray intervalPoints) {
		final int size = intervalPoints.size();
		final Object[] data = intervalPoints.getBackingArray();
		int correctionDist = (int) owner.viewState.getDistance();
		int index;
		intervalPoints.reverse();
		for (index = 0; index < size; index++) {
			Sample current = (Sample) data[index];
			current.distance = correctionDist - current.distance;
		}
	}

	/**
	 * Swaps the objects end for end and also swaps their data and time, so data and time stay at
	 * their original indexes while the other fields reverse. For example, A, B, C becomes C, B, A,
	 * with C holding A's data and time.
	 */
	private void reversePoints(DynamicArray<TrackPoint> paramPoints) {
		final int count = paramPoints.size();
		final Object[] points = paramPoints.getBackingArray();
		for (int x = 0; x < count / 2; x++) {
			TrackPoint current = (TrackPoint) points[x];
			TrackPoint successor = (TrackPoint) points[count - 1 - x];
			PointData temp = current.data;
			long tempTime = current.time;
			current.data = successor.data;
			current.time = successor.time;
			successor.data = temp;
			successor.time = tempTime;
			points[x] = successor;
			points[count - 1 - x] = current;
		}
	}

	/** Reverses the recorded track. */
	public void finish() {


		// Each step runs only on a list with more than one element; navigation markers are
		// mirrored into the owner before navPoints is reversed.
		if (points != null&&points.size()>1) {
			normalizeTimes(points);

		}


		mirrorNavPoints(owner);

		if (trackPoints != null&&trackPoints.size()>1) {
			invertDistances(trackPoints);

		}



		 if(sortedPoints != null&&sortedPoints.size()>1){
			 normalizeTimes(sortedPoints);

		 }

		 if(navPoints != null&&navPoints.size()>1){
			 reversePoints(navPoints);
		 }
	}

	public float minSpeed;
	public float maxSpeed;
	public int pointCount;
	public int nodeCount;


}
