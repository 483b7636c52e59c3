/*
 * Profile series for a track, titled speed and drawn with color 0, whose per-point values come
 * from TrackStats.getSpeeds.
 */
package fendelor.scale;

import shared.onyx.lang.StringTable;
import shared.onyx.track.Track;
import shared.onyx.track.TrackPoint;
import shared.onyx.track.TrackStats;
import shared.onyx.util.DynamicArray;

public class SpeedLayer extends ScalePath 
{
    public SpeedLayer(Track track) {
		super(track, StringTable.speed);
		color = 0;
	}
    @Override
    public float[] computeDistances(DynamicArray<TrackPoint> points) {
        return TrackStats.getSpeeds(points);
    }}
