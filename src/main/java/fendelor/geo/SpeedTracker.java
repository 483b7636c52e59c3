package fendelor.geo;

import shared.onyx.filter2.WeightedAverageFilter;
import shared.onyx.geo.Coordinate;
import shared.onyx.geo.GpsFix;
import fendelor.u.stats.FloatRingStats;

/**
 * Speed Tracker: Arbeitet mit gleitendem Fenster auf einem Koordinatenarray fester Laenge.
 * 
 * Nimmt laufend GPS-Werte entgegen. Wenn die Geschwindigkeit eines Segments plausibel erscheint,
 * dann wird der Wert nach dem Glaettungsfilter als Ergebnis zurueckgegeben. 
 * 
 * Wenn der Wert nicht plausibel erscheint, wird er nicht ins Array aufgenommen.
 * 
 * Passt die Richtung nur zum vorletzten Wert, wird der letzte Wert entfernt und die
 * zuletzt geglaettete Geschwindigkeit zurueckgegeben.
 */
public class SpeedTracker {

	private float maxTurnAngle = 90.0f;
	/** Zuletzt geglaettete Geschwindigkeit, -1 nach verworfener Richtung */
	private float lastSpeed = 0.0f;
	private FloatRingStats speedFilter;
	private WeightedAverageFilter smoother;

	public SpeedTracker(int bufferSize, float maxTurnAngle) {
		this.maxTurnAngle = maxTurnAngle;
		speedFilter = new FloatRingStats(bufferSize);
		smoother = new WeightedAverageFilter(bufferSize);
		samples = new Sample[bufferSize];
		this.capacity = bufferSize;
		reset();
	}

	public class Sample {
		public GpsFix fix;
		public float speed;
		public float heading;
		
		public Sample(GpsFix fix, float speed, float heading) {
			this.fix = fix;
			this.speed = speed;
			this.heading = heading;
		}
	}
	
	/**
	 * Ring buffer: index -1 means empty, and count never exceeds capacity.
	 */
	private int index, count;
	private Sample[] samples;
	private int capacity;

	private void reset() {
		this.index = -1;
		this.count = 0;
	}
	
	private void push(GpsFix fix, float speed, float heading) {
		// Wraps around and overwrites the oldest sample once the buffer is full.
		this.index =  (this.index + 1) % capacity;
		this.samples[this.index] = new Sample(fix, speed, heading);
          this.count ++;
          if ( this.count > this.capacity ) this.count = this.capacity;
	}

	private Sample latest() {  
		return this.samples[this.index]; 
	}
	
	private Sample previous() {  
		// Slot before the newest. It is only meaningful with two or more samples, which update
		// ensures by requiring three.
		int i = (this.index - 1 + this.capacity) % this.capacity;
		return this.samples[i];
	}
	
	private void pop() {
		// Steps back without clearing the slot; the next push overwrites it.
		this.index = (this.index - 1 + this.capacity) % this.capacity;
		this.count --;
		if ( this.count < 0 ) this.count = 0;
	}
	
	/** Geschwindigkeit in km/h, -1 wenn kein plausibler Wert vorliegt. */
	private float currentSpeed = -1;
	
	public float getSpeed() {
		return this.currentSpeed;
	}
	
	public void update(GpsFix fix) {

		// new point, not yet in buffer
		
		this.currentSpeed = -1;
		Coordinate point = fix.getPosition();
		float kmh = 0;
		long time = fix.getTime();
		// Heading ist Winkel vom Vorgaenger zum neuen Punkt
		float heading = 0.0f;
		
		boolean keep = true;
		
		// The first three fixes are stored unchecked, with heading 0 and no speed.
		computeDistance: {
			// Zu wenige Werte: ohne Pruefung aufnehmen
			if (this.count < 3) break computeDistance;

			Sample last = this.latest();
			heading = last.fix.getPosition().bearingTo(point);
			
			if (point.differsFrom(last.fix.getPosition())) {
				float len;

				// Segment-Geschwindigkeit in km/h 
				len = (float) point.distanceWithAltitude(last.fix.getPosition());
				// Metres per second times 3.6: 100 m in 10 s is 36 km/h.
				kmh = len / ((time - last.fix.getTime()) / 1000.0f) * 3.6f;
				
				// The value enters the mean before the outlier test. The test is negated so that
				// NaN or infinity from equal timestamps is rejected as well.
				this.speedFilter.add(kmh);
				
				// Ausreisser verwerfen
				if (!(kmh < this.speedFilter.mean() * 4)) {
					keep = false;
					break computeDistance;
				}
				
				this.speedFilter.stdDev();
				float hDiff1 = 0, hDiff2 = 0;
				
				Sample oldLast = this.previous();

				hDiff1 = this.angleDifference(heading, last.heading);
				hDiff2 = this.angleDifference(heading, oldLast.heading);
				
				if (hDiff1 < this.maxTurnAngle) {
					// Fixed point with three decimals: 12.345 km/h goes in as 12345.
					this.currentSpeed = this.smoother.add((int)(1000 * kmh), 100) / 1000.0f;
					this.lastSpeed = this.currentSpeed;
					break computeDistance;
				}
				else // Richtung passt nur zum Vorvorgaenger: Vorgaenger verwerfen, letzte Geschwindigkeit liefern.
				if (hDiff2 < this.maxTurnAngle) {
					// The new fix is still pushed afterwards and takes the removed sample's place.
					this.pop(); // Fehlerhafter Vorgaenger weg
					this.currentSpeed = this.lastSpeed;
					break computeDistance;
				}
				else {
					// Neither heading fits: no speed this time, but the fix is kept.
					lastSpeed = - 1;
				}
			} 
			else // Alle Koordinaten gleich
			keep = false;
		}
		
		if (keep)
			this.push(fix, kmh, heading);
	}
	
	/**
	 * Winkeldifferenz.
	 * @param start [0 .. 360]
	 * @param end [0 .. 360]
	 * @return [0 .. 180]
	 */
	private float angleDifference(float start, float end) {
		// 350 and 10 give 340, which folds to 20.
		start = start - end;
		if (start < 0) start = -start;
		if (start > 180)
			return 360 - start;
		return start;
	}
}
