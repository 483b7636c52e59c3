/*
 * Declares what map screens need from a rendering backend: lifecycle calls, loading tiles into a
 * LocationHolder, view-state queries, scrolling, point and track display, and waiting for a
 * render. It extends Screen and FixListener, so one object serves both as a screen and as a
 * receiver of position fixes.
 */
package app.map3;

import shared.onyx.geo.Coordinate;
import shared.onyx.geo.FixListener;
import shared.onyx.track.Track;
import shared.onyx.track.TrackPoint;
import shared.onyx.ui.Screen;
import fendelor.apps.common.Variant;
import fendelor.map.atlas.MapDescriptor;
import fendelor.map.atlas.MapDescriptor2;

/**
 * Interface between the map screens and a map rendering backend.
 */

public interface MapView extends Screen, FixListener
{
    enum MapType
    {
        MAP_TYPE_FROM_DESCRIPTOR,
        MAP_TYPE_2D,
        MAP_TYPE_3D,
        MAP_TYPE_VECTOR;
    }

    MapType getMapType();

    void reset();

    void stop();;

    void setVisible(boolean enable);

    boolean loadTile(MapDescriptor2 p,LocationHolder out) throws Exception;

    boolean isInteractive();

    boolean isEnabled();

    LayerProvider getTileSource();

    boolean isMoving();
    int getWidth();
    public int getHeight();

     void applyVariant(Variant aVar, Coordinate center);

    boolean isTracking();

    boolean isReady();

    boolean isLoading();
    void setLoading(boolean isLoading);

    void setDragging(boolean isDragging);

    void setFrozen(boolean frozen);

    void layoutChanged();

    int getZoom();

    MapDescriptor2 getPosition();
    MapDescriptor getCursor();
    MapDescriptor2 getCenter();
    MapDescriptor2 [] getTiles();

    void scrollTo(int i, int j);

    Coordinate getTopPoint();


    void prepare();

    void commit();

    void refreshAll();
    void redraw();

    boolean isVisible();

    void pauseView();

    void draw(LocationHolder out);

    LocationHolder getViewport();

    void removePoint(Track r);

    void applyPoint(TrackPoint pos,boolean willFly);

    void setTrack(Track tr);


    /**
     * InfoPane.getTourConfig reads this and falls back to the app's next screen when it is null.
     */
    Track getSelection();

    void setZoomable(boolean canZoom);

    /**
     * Blocks the caller; an interruption surfaces as InterruptedException.
     */
    void waitForRender() throws InterruptedException;
}
