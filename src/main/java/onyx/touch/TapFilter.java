package onyx.touch;

import shared.onyx.geo.Coordinate;

/**
 * TapFilter holds the previous altitude for a number of frames when the altitude
 * drops suddenly between two nearby coordinates.
 */
public class TapFilter {
	private Coordinate previous;
	private int holdFrames;
	private Coordinate held;
	private float minInterval;
	private float maxDistance;
	private int holdLength;
	
	/**
	 * create a tap filter with given settings.
	 * @param minSuddenInterval interval that is interpreted as sudden
	 * @param tapRadius max distance between two points to be considered tap
	 * @param frames amount of frames to hold data
	 */
	public TapFilter(float minSuddenInterval, float tapRadius, int frames) {
		minInterval = minSuddenInterval;
		maxDistance = tapRadius;
		holdLength = frames;
	}

	/**
	 * create a tap filter with default settings
	 */
	public TapFilter() {
		this(20,15,10);
	}

	/**
	 * process a coordinate
	 * @param coordinate coordinate to process
	 */
	public void process(Coordinate coordinate) {
		// While holding, a point more than twice the tap radius from the previous one ends the
		// hold early. Otherwise the held altitude is copied in until the count runs out.
		if (holdFrames>0) {
			if (previous.greatCircleMeters(coordinate)>2*maxDistance) {
				holdFrames = 0;
			}else {
				// stick with held altitude to filter out tap
				coordinate.setAltitude(held.getAltitude());
				holdFrames--;
			}
		}
		else if (previous!=null) {
			// A drop strictly greater than minInterval within less than maxDistance starts a hold.
			// With the defaults (20, 15, 10), a fall from 120 to 95 within 10 m keeps 120 for the
			// next 10 frames.
			if (previous.getAltitude()-coordinate.getAltitude()>minInterval && previous.greatCircleMeters(coordinate)<maxDistance) {
				held = previous;
				holdFrames = holdLength;
				coordinate.setAltitude(held.getAltitude());
			}
		}
		// The coordinate is stored after its altitude may have been overwritten, so the next
		// distance and drop checks compare against the adjusted point.
		previous = coordinate;
	}

}
