/*
 * Declares callbacks for layer changes and item selection, plus access to a position handler.
 */
package app.map3;

import shared.onyx.track.Track;
import shared.onyx.track.TrackPoint;
import fendelor.navigation3.PositionHandler;

public interface MapListener
{

    void onLayerChanged(TrackPoint pp, boolean showCoords);
    void onItemSelected(PositionHandler pos, Track item);
    PositionHandler getItems();
}
