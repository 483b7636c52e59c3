/*
 * Profile series for a track, titled elevation and drawn in red, whose per-point values come from
 * TrackStats.getHeartRates.
 */
package fendelor.scale;

import shared.onyx.lang.StringTable;
import shared.onyx.track.Track;
import shared.onyx.track.TrackPoint;
import shared.onyx.track.TrackStats;
import shared.onyx.util.DynamicArray;

public class ElevationLayer extends ScalePath {
    public ElevationLayer(Track track) {
	super(track, StringTable.elevation);
        color = 0xff0000;
	}

    @Override
    public float[] computeDistances(DynamicArray<TrackPoint> points) {	
         return TrackStats.getHeartRates(points);
    }    
}
