/*
 * Callback registered with PoiManager to receive a loaded PoiCollection.
 */
package app.poi;

import shared.onyx.poi.PoiCollection;

public interface PoiLoadListener {

    public void onPoisLoaded(PoiCollection pois);
}
