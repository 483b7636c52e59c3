/*
 * Read-only view of a GPS fix: position, time, speed, course, accuracy, satellite data, quality,
 * mode and label.
 */
package shared.onyx.geo;

public interface GpsFix {

	Integer getCount();

	Coordinate getPosition();

	long getTime();

	float getSpeed();

	float getCourse();

	boolean isFixed();

	float getAccuracy();
	
	float getPrecision();

	int getSatelliteCount();

	int getQuality();

	int getMode();
	
	Label getLabel();
	

}
