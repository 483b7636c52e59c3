/*
 * Callback that receives a track together with a GPS fix, plus an integer size query.
 */
package shared.onyx.geo;

public interface FixListener {
	void onUpdate(Track track, GpsFix fix);
	int getSize2();
}
