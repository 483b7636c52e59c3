/*
 * Turns a stream of GPS fixes into a steadied heading, with all state held in static fields. Each
 * store call records the fix's course, or derives one from the last two distinct positions, and
 * measures distance and bearing to the current fix from the three kept fixes. classifySample then
 * rates the sample from 1 to 4, correct1stPDM turns the rating into streak and trust counters, and
 * trackSmooth folds accepted samples into a ten-slot history whose densest cluster becomes the
 * stick heading. Bearings passed to storeHeading are averaged into compHeading, and getHeading and
 * evaluateHeading choose between that value and the stick heading by the streaming flag and recent
 * movement.
 */
package fendelor.geo;

import shared.onyx.geo.Coordinate;
import shared.onyx.geo.GeoMath;
import shared.onyx.geo.GpsFix;

public class HeadingTracker extends GeoMath{

	/**
	 * getCourse's cache: the time the position last changed, the bearing then measured, and the
	 * position it was measured from.
	 */
	private static long timeStamp;
	private static float lastVal;
	private static Coordinate lastSpot;
	
	/**
	 * Run of accepted samples: class 1 adds two, classes 2 and 3 add one, class 4 zeroes a
	 * positive run or counts further below zero; trackSmooth needs it above 6.
	 */
	private static int streak;
	
	/**
	 * Set once a disagreement while moving has forced resetVars, so evaluateHeading resets only
	 * once until movement stops.
	 */
	private static boolean correctFailed;
	private static int correctionCount;
	
	private static int stickHeading, lastHeading, prevBearing, smoothedHeading, arrIndex, idx, anchorStick, sampleCt;
	/**
	 * wndwHdgCt counts recent moving fixes between 0 and 3: a speed of 0.2 or more raises it, a
	 * slower fix lowers it.
	 */
	public static int compHeading, hdgMode, wndwHdgCt;
	public static boolean m_Streaming;
	
	private static boolean m_Tracking, gpsReady, disableFallback;
	
	/**
	 * After store advances idx, slot idx holds the previous fix, slot (idx+1)%3 the fix three back
	 * and slot (idx+2)%3 the fix two back.
	 */
	private static Coordinate[] lastSpots = new Coordinate[3];
	private static final String[] DIRECTIONS = {"N", "O", "S", "W"};
		
	private static int[] compHeadings = new int[10];
	
	private static int[] storedHeadings = new int[3];
	/**
	 * Per sample slot, the distance in whole meters and the bearing to the current fix from each
	 * kept fix, column 0 the oldest and column 2 the previous; a cell stays unchanged when the
	 * distance is 0.
	 */
	private static int[][] storedDistances = new int[3][3];
	private static int[][] storedCourseDistances = new int[3][3];
	/**
	 * targetTrustFactor is recomputed after each rating, so classifySample always uses the value
	 * left by the previous sample.
	 */
	private static int targetTrustFactor = 12, trustCt = 1;
	public static int tweak = 0;

	/**
	 * Turn of the 2D map in quarter steps, as the key codes name them: 0 north up, 3 upside down,
	 * 5 and 6 the two quarter turns.
	 */
	public static int offset;

	/** Set while the map turns with the heading (heading up). */
	public static boolean active;

	/** Rejected samples since the last trusted one (trustCt); 0 means the heading is stable. */
	public static int stability;

	/** The "map rotation" setting as last passed in: true while the map may turn. */
	private static boolean locked;

	public static int getOffset() {
		return offset;
	}

	public static void setOffset(int quarterTurn) {
		offset = quarterTurn;
	}

	public static void setActive(boolean on) {
		active = on;
	}

	public static void setLocked(boolean rotationAllowed) {
		locked = rotationAllowed;
	}
	
	
	/**
	 * compHeading is used only while streaming and no recent fix showed movement; otherwise the
	 * clustered stick heading.
	 */
	public static int getHeading() {		
		return wndwHdgCt <= 0 && m_Streaming ? compHeading : getStickHeading();
	}
	
	
	public static int getRawHeading(){
		return lastHeading;
	}
	
		
	public static int getFinalHeading() {
		return lastHeading;
	}
	
	
	public static int getSmoothedHeading() {
		return smoothedHeading;
	}
	
	
	public static int getStickHeading() {
		return stickHeading;
	}
	
	
	public static int getTweak() {
		return tweak;
	}
	
	
	public static void  storeHeading(float bearing) {
		int h = (int)bearing;
		// A previous bearing of 0 counts as none, so that sample is taken unaveraged.
		if (prevBearing > 0) {
			int diff = prevBearing - h;
			// unwrap across north before averaging
			if (diff < -180) prevBearing += 360;
			if (diff > 180) prevBearing -= 360;
			// Example: previous 350 and new 10 give diff 340, previous becomes -10 and the result
			// is 0; previous 10 and new 350 lift previous to 370, and (360 + 360) % 360 is 0.
			compHeading = ((prevBearing + h)/2 + 360) % 360;
		} else compHeading = h;
		prevBearing = h;
	}
	
	
	/**
	 * Acts only when the master link exists. Switching on sets hdgMode to 1 even when rewind is
	 * refused, but m_Streaming follows only if the link can rewind; switching off clears both.
	 */
	public static void setIsStopped(boolean act) {
		if (LinkHolder.m_MasterLink != null) {			
			if (act) {
				if (LinkHolder.m_MasterLink.canRewind()) {
					LinkHolder.m_MasterLink.setRewind(act);
					m_Streaming = act;
				}
				hdgMode = 1;
			} else {
				LinkHolder.m_MasterLink.setRewind(act);
				m_Streaming = act;
				hdgMode = 0;
			}
		}
	}
	
	
	public static boolean getIsStopped() {
		return m_Streaming;
	}
	
	
	public static void setTweak(int v) {
		tweak = v;
	}
	
	
	public static void enable(boolean bool) {
		m_Tracking = bool;
	}
	
	
	public static boolean isEnabled() {
		return m_Tracking;
	}
	
	
	public static void gpsOnly(boolean bool) {
		disableFallback = bool;
	}
	
	
	public static boolean isUsingGPS() {
		return hdgMode > 0;
	}
	
	
	public static void setHeadingMode(int mode) {
		hdgMode = mode;
	}


	public static void setGPSPrefChange(boolean checked) {
		setIsStopped(checked);
	}
	
	
    /**
     * The kept positions become null, so the next store measures no distances and skips the
     * same-spot check; every heading slot, the stick heading and the last heading take hdg.
     */
    private static void resetVars(int hdg) {
		storedDistances = new int[3][3];
		storedCourseDistances = new int[3][3];
		idx = 0;
		arrIndex = 0;
		 
		for (int cn = 0; cn < 10;cn++)
			compHeadings[cn] = 0;
		
		for(int a = 0; a < storedHeadings.length; a++){
			lastSpots[a] = null;
			storedHeadings[a] = hdg;
			stickHeading = hdg;
			lastHeading = hdg;
		}
	   
		correctionCount++;
	}
	
	
	
	/**
	 * While streaming and moving, a gap of 45 degrees or more between the last GPS heading and
	 * compHeading returns compHeading, unless the move counter is 3 or a reset already happened;
	 * the first other case resets the history to compHeading. Standing still clears the flag and
	 * adopts compHeading.
	 */
	private static int evaluateHeading() {
		int tDiff = 0;
		if (m_Streaming) {
			if (wndwHdgCt > 0) {
				tDiff = Math.abs(getDifference(lastHeading, compHeading));
				
				if (tDiff >= 45 && correctFailed == false && wndwHdgCt != 3) {
					return compHeading;
				} else {
					if (!correctFailed) { 
						correctFailed = true;
						resetVars(compHeading);
					}
				}
			} else {
				correctFailed = false;
				stickHeading = compHeading;
				return compHeading;
			}
		}
		return stickHeading;
	}
	
	
	/**
	 * Example with granularity 90: half is 45 and lim is 7; direction 140 gives nb 3, then 3/2 + 1
	 * = 2, so 180, unless bearing is 90, whose band 22.5 to 157.5 keeps 90. Direction 350 gives nb
	 * 7, equal to lim, so 0.
	 */
	public static int simpleSmooth(int granularity, int bearing, int travel) {
		float quart = granularity / 4f, half = granularity / 2f;
		int lim = (int) (360f / half) - 1, nb = 0;
		float direction = travel == -1 ? evaluateHeading() : travel;
		
		nb = (int) (direction / half);
		nb = nb != 0 && nb != lim ? nb/2 + nb%2 : 0;

		float low = bearing - half - quart, high = bearing + half + quart;
		// A negative low wraps the band past north: bearing 0 with granularity 90 accepts
		// directions above 292.5 or below 67.5.
		if (low < 0 ? (direction > low + 360 || direction < high) : (direction > low && direction < high))
			return bearing;
		
		return nb * granularity;
	}
	
	
	
	/**
	 * The bearing is refreshed only when the position changes; after 40 s without a change the
	 * result is -1. As timeStamp starts at 0, it is also -1 until the first change.
	 */
	private static float getCourse(Coordinate spot) {		
		if (lastSpot == null) lastSpot = spot;
		long ts = System.currentTimeMillis();
		if (lastSpot.differsFrom(spot)) {
			lastVal = lastSpot.bearingTo(spot);
			lastSpot = spot;
			timeStamp = ts;
		}
		if (ts - timeStamp > 40000) return -1;
		return lastVal;
	}
	
	
	public static void store(GpsFix gps){
		if (m_Tracking) {
			if (gps == null) return; 
			Coordinate geoSpot = gps.getPosition();
			if (geoSpot == null || geoSpot.isValid() == false) return;
			float br = gps.getCourse();
			
			if (gps.getSpeed() >= 0.2f) {if (wndwHdgCt < 3) wndwHdgCt++;} 
			else if (wndwHdgCt > 0) wndwHdgCt--;
			
			if (Float.isNaN(br) || br < 0){// no usable bearing: derive the course from positions
				br = getCourse(geoSpot);
				if (Float.isNaN(br)) br = -1;
				// gpsReady marks a course derived from positions; it widens class 2 in
				// classifySample and lowers targetTrustFactor from 12 to 10.
				gpsReady = true;
			}else gpsReady = false;
			
			lastHeading = (int)br;
			// The heading is stored before the same-spot check, so a repeated position overwrites
			// the current slot but returns without rating or advancing idx.
			storedHeadings[idx] = lastHeading;
						
			// Check proximity window
			if ((lastSpots[idx] != null) && (int) geoSpot.greatCircleMeters(lastSpots[idx]) == 0) return;
					
			for (int c = 0; c < storedHeadings.length; c++) {
				// c = 0, 1, 2 visits the fixes three back, two back and previous, filling the row
				// from oldest to newest.
				int loc = (idx + c + 1) % 3;
				
				// Allow for uninitialised objects
				if (lastSpots[loc] != null) {
					int dst = (int) geoSpot.greatCircleMeters(lastSpots[loc]);
					if (dst > 0) { // Prevent increments for stationary
						storedCourseDistances[idx][c] = (int)lastSpots[loc].bearingTo(geoSpot);
						storedDistances[idx][c] = dst;
					}
				}
			}
			
			// Order matters: correct1stPDM sets the streak that trackSmooth tests, and idx
			// advances only afterwards, so recentIndex(0) is this sample while it is rated.
			int cmp = classifySample(gps);
			correct1stPDM(cmp, storedHeadings[idx]);
			trackSmooth(cmp, storedHeadings[idx]);
			idx++;
			idx = idx % 3;
			// The current position overwrites the oldest fix's slot, which the next call reads as
			// the previous fix.
			lastSpots[idx] = geoSpot;
		}
	}
	
	/**
	 * Class 1 after a run above 3 takes this heading as anchor and clears trustCt; classes 3 and 4
	 * substitute the anchor while trustCt is positive. Example: ratings 1, 1, 1 give streak 2, 4,
	 * 6, and the third sets the anchor.
	 */
	private static void correct1stPDM(int cmp, int smHdg) {
		switch(cmp) {
			case 1:
				if (streak < 0) streak = 0;
				if (streak > 3) {
					anchorStick = smHdg;
					trustCt = 0;
				} else if(trustCt > 0) trustCt--;
				
				streak += 2;
				sampleCt = 0;break;
			case 2:// Good | common
				if (streak < 0) streak = 0;
				if (streak > 3) {
					trustCt = 0;
				} else if(trustCt > 0) trustCt--;

				streak++;
				sampleCt = 0;break;
			case 3:
				if(trustCt > 0) smHdg = anchorStick;
				streak++;
				sampleCt++;break;
			case 4: //Bad data exclusion - every reading that's 'not to be trusted'
				if (trustCt > 0)smHdg = anchorStick;
				if(streak > 0) streak=0;
				else streak--;
				
				trustCt++;
				sampleCt++;break;
			default:
				break;
		}
		// Up to two samples rated 3 or 4 in a row allow a summed score below 12, or 10 for a
		// derived course; after that, below 8.
		targetTrustFactor = gpsReady ? (sampleCt <= 2 ? 10 : 8) : (sampleCt <= 2 ? 12 : 8);
		smoothedHeading = smHdg;
		stability = trustCt;
	}
	
	
	/**
	 * Each slot counts the slots within 30 of it, itself included, and averages them; the first
	 * slot with the most hits wins. Differences are not wrapped, so 355 and 5 count as 350 apart.
	 * Example: seven entries from 88 to 92 and three zeros give 7 hits averaging about 90.
	 */
	private static void trackSmooth(int cmp, int sHeading) {
		if (cmp < 4 && streak > 6){
			compHeadings[arrIndex] = sHeading;
			arrIndex = ++arrIndex % 10;

			int hits = 0, topHits = 0, hitAvg = 0, totHit = 0;
			for(int a = 0; a < compHeadings.length; a++) {
				hits = 0; totHit = 0; // reset counters per run
				for(int b = 0; b < compHeadings.length; b++) {
					int locDif = a + b;
					int scale = locDif >= compHeadings.length ? locDif - compHeadings.length : locDif;
					if (absDifference(compHeadings[a],compHeadings[scale]) < 30){ 
						hits += 1;
						totHit += compHeadings[scale];
					}
				}
				if (hits > topHits) {
					topHits = hits; // top score
					hitAvg = totHit / hits;//get precise scoring heading
				}
			}
			
			if (topHits >= 5) {
				// A zero average replaces the stick heading only when the last heading is also 0.
				if (hitAvg != 0 || lastHeading == 0) stickHeading = hitAvg;
			}
		}
	}
	
	
	/**
	 * With dir false, true when neither step from acc[0] to acc[2] grows by 10 or more: [100, 60,
	 * 20] passes, [20, 60, 100] fails. With dir true, when neither step falls by 10 or more.
	 */
	private static boolean sampleMaker(int[] acc, boolean dir) {
		boolean nb = false;
		
		if (dir) {
			int d1 = acc[0] - acc[1];
			int d2 = acc[1] - acc[2];
			nb = d1 < 10 && d2 < 10;
		} else {
			int d1 = acc[0] - acc[1];
			int d2 = acc[1] - acc[2];
			nb = d1 > -10 && d2 > -10;
		}
		
		return nb;
	}
	
	
	/**
	 * False only when one step turns 30 or more one way and the other 30 or more the other way, as
	 * in 0, 40, 0.
	 */
	private static boolean getAscending(int [] samples) {
		int d1 = getDifference(samples[0],samples[1]);
		int d2 = getDifference(samples[1],samples[2]);
		
		return (d1 > -30 && d2 > -30) || (d1 < 30 && d2 < 30);
	}
	

	/**
	 * Same test over the current, previous and two-back heading slots.
	 */
	private static boolean getAscendingHD(int [] samples) {
		int d1 = getDifference(samples[recentIndex(0)],samples[recentIndex(1)]);
		int d2 = getDifference(samples[recentIndex(1)],samples[recentIndex(2)]);
		return (d1 > -30 && d2 > -30) || (d1 < 30 && d2 < 30);
	}
	
	
	/**
	 * With tub true, compares the current heading with the previous and two-back ones: 1 both
	 * within 30, 2 only the previous, 3 only the two-back, 4 neither but those two within 30 of
	 * each other, 5 none.
	 */
	private static int hdgTolBearings(int[] values, boolean tub) {
		int loca = 0, mid = 0, far = 0;
		int flag = 5;
		int t = 30;
		
		if (tub) {
			loca = 0; mid = 1; far = 2;
		} else {
			loca = 2; mid = 1; far = 0;
		}
		
		boolean ignoreNear = wrappedDistance(values[recentIndex(loca)], values[recentIndex(mid)]) <= t;
		boolean ignoreFar = wrappedDistance(values[recentIndex(loca)], values[recentIndex(far)]) <= t;
		boolean ignoreCmp = wrappedDistance(values[recentIndex(mid)], values[recentIndex(far)]) <= t;
		
		if (ignoreNear && ignoreFar)
			flag = 1;
		else if (ignoreNear)
			flag = 2;
		else if (ignoreFar)
			flag = 3;
		else if (ignoreCmp)
			flag = 4;
		
		return flag;
	}
	
	
	/**
	 * Same scoring on fixed columns; with tub false, column 2, the bearing from the previous fix,
	 * is tested against columns 1 and 0.
	 */
	private static int filterList(int[] values, boolean tub) {
		int loca = 0, mid = 0, far = 0;
		int flag = 5;
		int t = 30;

		if (tub) {
			loca = 0; mid = 1; far = 2;
		} else {
			loca = 2; mid = 1; far = 0;
		}

		boolean ignoreNear = wrappedDistance(values[loca], values[mid]) <= t;
		boolean ignoreFar = wrappedDistance(values[loca], values[far]) <= t;
		boolean ignoreCmp = wrappedDistance(values[mid], values[far]) <= t;
		
		if (ignoreNear && ignoreFar)
			flag = 1;
		else if (ignoreNear)
			flag = 2;
		else if (ignoreFar)
			flag = 3;
		else if (ignoreCmp)
			flag = 4;

		return flag;
	}
	
	
	/**
	 * With dir false, sequence[2] is the bearing from the previous fix: 1 within 30 of the mean of
	 * the two newest, 2 within 45 of the mean of all three, 4 when far from the middle bearing and
	 * the nearby means, 5 when also far from the oldest, else 3.
	 */
	private static int evalSequence(int value, int[] sequence, boolean dir) {
		int loca = 0, mid = 0, far = 0;
		
		if (dir) { loca = 0; mid = 1; far = 2;
		} else { loca = 2; mid = 1; far = 0; }
		
		//resolve most likely match by leaning towards the middle
		if (wrappedDistance(value, (sequence[loca] + sequence[mid]) / 2) <= 30)
			return 1;
				
		if (wrappedDistance(value, (sequence[loca] + sequence[mid] + sequence[far]) / 3) <= 45)
			return 2;
		
		if (wrappedDistance(value, sequence[mid]) > 45
				&& wrappedDistance(value, (sequence[loca] + sequence[mid]) / 2) > 45
				&& wrappedDistance(value, (sequence[mid] + sequence[far]) / 2) > 30){
			if (wrappedDistance(value, sequence[far]) > 45
					&& wrappedDistance(value, (sequence[loca] + sequence[far]) / 2) > 45)
				return 5;
			
			return 4;
		}
		
		return 3;
	}
	
	
	/**
	 * A change of 6000 m or more from the previous sample's same column scores 5. Example with dir
	 * false: [120, 70, 35] gives 1; [50, 20, 15] gives 4, as the nearest is only 15 and the others
	 * too short for 3.
	 */
	private static int calculateSeries(int[] dist, boolean dir) {
		int nb = 0, loca = 0, far = 0;
		
		if (dir) { loca = 0; far = 2;
		} else { loca = 2; far = 0; }
		
		nb = dist[loca] - storedDistances[recentIndex(1)][loca];
		if (nb < 6000 && nb > -6000) {
			if (dist[loca] > 30 && dist[1] > 60 && dist[far] > 100)
				return 1;
			else if (dist[loca] > 30)
				return 2;
			else if (dist[loca] > 10 && dist[1] > 30 && dist[far] > 100)
				return 3;
			else if (dist[loca] > 10 || (dist[1] > 30 && dist[far] > 100))
				return 4;
		}

		return 5;
	}
	
	
	// slot of the sample s steps back in the ring buffer
	private static int recentIndex(int s) {
		// With idx 0, s = 1 gives slot 2 and s = 2 gives slot 1; any other s gives idx.
		if 		(s == 1) return (idx + 2) % 3;
		else if (s == 2) return (idx + 1) % 3;
		return idx;
	}
	
	
	private static int absDifference(int a, int b) {
		return a > b ? a - b : b - a;
	}
	
	/**
	 * Rates the latest sample from 1 (most trusted) to 4 (rejected).
	 */
	private static int classifySample(GpsFix gps) {
		boolean strongASC = sampleMaker(storedDistances[idx], false);
		boolean strongFAHD = getAscendingHD(storedHeadings);
		boolean strongBear = getAscending(storedCourseDistances[idx]);

		boolean monotonic = storedDistances[idx][2] >= storedDistances[idx][1]
				&& storedDistances[idx][2] >= storedDistances[idx][0]
				&& storedDistances[idx][1] >= storedDistances[idx][0];
		// true when the distances are not ordered
		monotonic = !monotonic;

		int defIndex = 0;
		int muliErr = calculateSeries(storedDistances[idx], false);
		int domiErr = hdgTolBearings(storedHeadings, true);
		int compIdx = filterList(storedCourseDistances[idx], false); 
		int mode2err = evalSequence(storedHeadings[idx], storedCourseDistances[idx], false);

		defIndex = muliErr + domiErr + compIdx + mode2err; //total

		if (storedHeadings[idx] != -1) {
			if (monotonic
					&& (strongASC || strongFAHD || strongBear)) {
				
				if (muliErr < 4 && domiErr < 3 && mode2err < 3 && compIdx < 4)
					return 1;
				else if (muliErr < 5 && domiErr < 4 && compIdx < 5 && (mode2err < 3 || !gpsReady && mode2err < 4))
					return 2;
				else if ((strongASC || muliErr < 5) && defIndex < targetTrustFactor)
					return 3;
			}
		}
		return 4;
	}
	
	
	/**
	 * A negative a gives a negative index and throws ArrayIndexOutOfBoundsException.
	 */
	public static String getDirection(int a) {
		return DIRECTIONS[a % 4];
	}
	

	/**
	 * Signed shortest turn from h1 to h2: 350 to 10 gives 20, 10 to 350 gives -20, 10 to 40 gives
	 * 30.
	 */
	public static int getDifference(int h1, int h2) {
		int b = h1 - h2;
		int sign = 1;
		
		if (b < 0) {
			b *= -1;
			sign = -1;
		}
		
		if (b > 180) {
			b = (360 - b) * sign;
		}else b = (b * sign) * -1;
		
		return b;
	}
	
	
	public static int getAdjustedHeading(int heading) {
		return heading;
	}
}
