/*
 * Shows a two-dimensional raster map or atlas level in a MapScreen and keeps the track, path and
 * POI panes, the logo/zoom animation view and the reticle in step with it, painting them with
 * rotation and zoom applied. Map changes run through navigateWithOptions, navigateGuarded and
 * doNavigate, which shut down the old map with shutdown before binding the new one, while GPS
 * fixes arrive through onUpdate. The stopped, busy, syncCount and suppressRedraw fields coordinate
 * these paths across threads: shutdown and applyTrack wait for a running onUpdate to leave before
 * they touch the panes. Touch callbacks convert screen points through the rotation matrices before
 * handing them to the panes, and a drag can end in a fling animation.
 */
package app.map3;

import java.util.Timer;
import java.util.TimerTask;

import shared.onyx.lang.StringTable;

import app.map2.MapScreen;
import javax.microedition.ui.Graphics;
import javax.microedition.ui.Image;
import onyx.android.AndroidPlatform;
import onyx.draw.ViewTransform;
import shared.onyx.file.HttpFetcher;
import shared.onyx.file.PackLoader;
import shared.onyx.geo.Coordinate;
import shared.onyx.geo.GpsFix;
import shared.onyx.airspace.GeoUtils;
import shared.onyx.microedition.lcdui.GraphicsContext;
import shared.onyx.track.Track;
import shared.onyx.track.TrackGeometry;
import shared.onyx.track.TrackPoint;
import shared.onyx.util.Logger;
import shared.onyx.util.MathUtil;
import shared.onyx.util.StringUtil;
import shared.onyx.util.TaskExecutor;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.GameView;
import fendelor.apps.common.MapController;
import fendelor.apps.common.Variant;
import fendelor.geo.HeadingTracker;
import fendelor.geo.IntervalTimer;
import fendelor.geo.Service2;
import fendelor.history.LastLocationEntry;
import fendelor.map.atlas.MapAtlas;
import fendelor.map.atlas.MapDescriptor;
import fendelor.map.atlas.MapDescriptor2;
import fendelor.navigation3.PositionHandler;
import fendelor.rotation.RotationSettings;
import fendelor.store.AffineMatrix;
import fendelor.store.PropertyManager;
import fendelor.store.ThreadLight;
import fendelor.ui.AnimatedSprite;
import fendelor.ui.Dialogs;
import fendelor.ui.DisplayManager;
import fendelor.ui.SceneLayer;

/** Two-dimensional map layer. */
abstract
public class MapLayer2D extends SceneLayer implements MapController,MapListener,MapView {

    /**
     * Host view that receives status texts in slot 1, the scale, the compass score, pause and
     * enable changes and the background point from this layer.
     */
    private GameView uiHost;
    /**
     * Shared timer on which every RefreshTask is scheduled; release and refreshAll cancel the
     * whole timer, not just one task.
     */
    protected Timer timer;
    protected LogoView logoLayer;
    protected ReticlePane gestureHandler;
    private float zoomFactor = 1.0F;
    /**
     * True while no map is running: it starts true, is set by shutdown and refreshAll, and is
     * cleared only at the end of a successful doNavigate. Most input, paint and GPS paths return
     * early while it is set.
     */
    private boolean stopped = true;
    /**
     * Number of onUpdate calls in progress on a non-synchronous platform, changed only under this
     * object's monitor; shutdown and applyTrack wait for it to drop to zero.
     */
    private int syncCount = 0;
    /**
     * Reference to this layer used by the anonymous animation classes to post sprites and call
     * paintContent.
     */
    private MapLayer2D selfRef = this;
    /**
     * Reentrancy guard for repaintNow.
     */
    private boolean refreshing = false;
    private int[] touchDownPos = new int[2];
    private int[] lastPos = new int[2];
    /** Set when the map was dragged far enough to start a fling on release. */
    private boolean dragPending;
    private boolean pointerDown;

    /** Requests the next paint to reset the rotation to north. */
    private boolean northUp;

    /** Set while a multi-touch gesture is in progress. */
    private boolean multiTouch;
    /** Set while a fling animation is running. */
    private boolean flinging;
    /** Set while a rotation animation is running. */
    private boolean rotationAnimating;
    /**
     * Angle drawn while a rotation animation runs; -1 means no animation is active, and
     * paintContent then rotates by heading instead.
     */
    private float pendingHeading = -1.0F;
    /**
     * Target bearing taken from the track pane when it has a prior path, else -1; passed to
     * HeadingTracker.simpleSmooth when smoothing the heading.
     */
    private int compassHeading = -1;
    /**
     * Controller of the location-following mode; its isActive() decides whether fixes, taps and
     * releases move the map or are left to the view.
     */
    protected ActivityController locationController;
    /**
     * True while the outside-map status text is shown; setTrackingMode touches the host only when
     * this value changes.
     */
    private boolean trackingMode;
    /** Rotation setting saved while the pointer controller is active. */
    private boolean rotationActive;
    private Track selection;
    private PositionHandler routeInfo;
    /**
     * Route start/end picker drawn on the map, or null when none is shown; while it is set the
     * rotation setting is switched off.
     */
    private MapRectangle pointerController;
    /**
     * Map rotation in degrees used for painting; both 0 and 360 count as north-up in isRotated.
     */
    private int heading;
    /**
     * Heading the two AffineMatrix fields were last built for, so updateRotation rebuilds them
     * only after heading changes.
     */
    private int appliedHeading;
    /**
     * HeadingTracker.hdgMode saved when a release stops location following; updateTracking
     * restores it only when it equals 1, then sets it back to 0.
     */
    private int savedHeadingMode;
    /**
     * Set by pauseView and cleared by redraw; while set, onUpdate skips its closing dispose()
     * call.
     */
    private boolean paused;
    public boolean dirty = false;

    /**
     * Forwards to dispose(), the call this layer makes after every visible state change.
     */
    public void scheduleRedraw() {
        dispose();
    }

    @Override
    public void onItemSelected(PositionHandler items, Track track) {
        this.routeInfo = items;
        if(items!=null)
            applyTrack(track, false, true);
        else
            applyTrack(track, false, false);
    }

    @Override
    public PositionHandler getItems() {
        return routeInfo;
    }

    /**
     * Makes the next paintContent that runs without the reticle target heading 0 once, which
     * starts a rotation animation back to north when the map is turned.
     */
    @Override
    public void reset() {
        northUp = true;
        dispose();
    }

    @Override
    public void onLayerChanged(TrackPoint trackPoint, boolean closed) {
        if(closed) {
            infoLayer.reset();
        } else if(trackPoint!=null)
            trackPoint.setScreenPosition(mapView.getScreenX(), mapView.getScreenY());
        if(infoLayer!=null)
            infoLayer.refresh2();
        if(overlayLayer!=null)
            overlayLayer.refresh2();
        scheduleRedraw();
    }

    /**
     * Installs or removes the route picker. Installing saves the current rotation setting in
     * rotationActive, switches rotation off, scales the picker by zoomFactor and shows its hint.
     * Removing switches rotation back on only when it was on before the picker was shown.
     */
    private void setPointerController(MapRectangle pointerController) {
        if(pointerController!=null) {
            // rotation is switched off while the pointer controller is shown
            rotationActive = RotationSettings.getInstance().isEnabled();
            RotationSettings.getInstance().setEnabled(false);
            overlayLayer.refresh2();
            pointerController.zoomBy(zoomFactor);
            pointerController.showHint();
        } else if(rotationActive) {
            RotationSettings.getInstance().setEnabled(rotationActive);
            overlayLayer.refresh2();
        }
        this.pointerController = pointerController;
    }

    /**
     * Builds a route picker whose callbacks lead back into this layer: the primary action opens
     * start navigation, refresh opens end navigation and cancel removes the picker. The hint text
     * goes to the host's status line.
     */
    private void startPointerMode(final boolean start) {
        final MapRectangle pointerController = new MapRectangle(this,start) {

            @Override
            public void setHint(String text) {
                MapLayer2D.this.uiHost.setIntSettingEx(text,-1,false);
            }

            @Override
            public void onPrimaryAction() {
                MapLayer2D.this.openStartNavigation();
            }

            @Override
            public void refresh() {
                MapLayer2D.this.openEndNavigation();
            }

            @Override
            public void onCancelAction() {
                MapLayer2D.this.setPointerController(null);
            }
        };
        setPointerController(pointerController);
    }


    @Override
    public boolean isEnabled() {
        return currentMapData != null && !stopped;
    }

    @Override
    public boolean isSuspended() {
        return !isEnabled();
    }

    protected MapDescriptor2 currentMap;
    protected MapDescriptor currentMapData;
    protected Coordinate currentPoint;

    @Override
    public MapDescriptor2[] getTiles() {
        return new MapDescriptor2[]{currentMap};
    }

    @Override
    public void tick() {
        dispose();
    }

    /**
     * Returns the pixel position of a coordinate on the current map data, or null when the layer
     * is stopped or the point is null.
     */
    private int[] projectPoint(Coordinate point) {
        return !stopped && point!=null ? currentMapData.project(point) : null;
    }

    /**
     * Moves the view anchor to the projected position; when clampAnchor refuses or throws, the
     * coordinate goes to the view through projectCoords instead.
     */
    public void tapAt(int[] posOnMap, Coordinate trackingPoint) {
        if(!tryMoveTo(posOnMap))
            projectCoords(trackingPoint);
    }

    @Override
    public void addItem(Variant cid, Coordinate trackingPoint) {
        locationController.onShow(cid);
        setDisplay(trackingPoint);
        if(cid!=null)
            if(overlayLayer!=null)
                overlayLayer.refresh2();
        setLocked(false);
        uiHost.setBackground(trackingPoint);
        dispose();
    }

    protected void setDisplay(Coordinate currentTrackingPoint) {
        projectCoords(currentTrackingPoint);
    }

    /**
     * Manually sets the position on the display.
     *
     * @param currentTrackingPoint the point to display
     * @return the displayed coordinates.
     */
    public int[] projectCoords(Coordinate currentTrackingPoint) {
        // currentPoint is stored even when there is no view or the view throws; any exception is
        // logged and null returned.
        try {
            currentPoint = currentTrackingPoint;
            if(mapView!=null)
                return mapView.getPoints(currentTrackingPoint);
        } catch(Exception e) {
            Logger.reportError(StringTable.mapPositionError,e);
        }
        return null;
    }

    public boolean tryMoveTo(int[] posOnMap) {
        // Returns clampAnchor's verdict; any exception, including one from a too-short array, is
        // logged and reported as false so tapAt falls back to projectCoords.
        try {
            return mapView.clampAnchor(posOnMap[0],posOnMap[1],false);
        } catch(Exception e) {
            Logger.reportError(StringTable.mapPositionError,e);
            return false;
        }

    }

    @Override
    public Coordinate getTopPoint() {
        if(mapView!=null) {
            Coordinate newPoint = mapView.getSelection();
            if(!locationController.isActive() && newPoint!=null && newPoint.isValid())
                currentPoint = newPoint;
        }
        return currentPoint;
    }

    @Override
    public Coordinate getBottomPoint() {
        return mapView!=null ? mapView.getSelection() : null;
    }

    /**
     * getRoutePoints runs while the dialog is built, before setPointerController(null) drops the
     * picker, so the chosen points still reach the dialog. The host stays paused until the
     * dialog's hide() shows it again.
     */
    public void openEndNavigation() {
        setLoading(false);
        uiHost.setPaused(true);
        DisplayManager.getHost().show(new TileSizeInfo(getRoutePoints(), (MapAtlas) getCenter(),false) {

            @Override
            public void hide() {
                MapLayer2D.this.uiHost.setPaused(false);
                DisplayManager.getHost().show(MapLayer2D.this.uiHost);
                Dialogs.showInfo(StringTable.routeTitle,StringTable.routeEndInfo);
            }
        });
        setPointerController(null);
    }

    @Override
    public void setLoading(boolean b) {
        if(b)
            startPointerMode(false);
        dispose();
    }

    @Override
    public void setDragging(boolean b) {
        if(b)
            startPointerMode(true);
        dispose();
    }

    /**
     * Same sequence as openEndNavigation, but hide() reports success or failure from buildSummary,
     * which fills title[0] for the message.
     */
    public void openStartNavigation() {
        setDragging(false);
        uiHost.setPaused(true);
        DisplayManager.getHost().show(new TileSizeInfo(getRoutePoints(), (MapAtlas) getCenter(),true) {

            @Override
            public void hide() {
                MapLayer2D.this.uiHost.setPaused(false);
                DisplayManager.getHost().show(MapLayer2D.this.uiHost);
                String[] title = new String[1];
                Dialogs.showMessage(buildSummary(title)? StringTable.routeStartSucceeded: StringTable.routeStartFailed,title[0]);
            }
        });
        setPointerController(null);
    }

    /**
     * Always two entries, start then end; both are null when no picker is shown.
     */
    public Coordinate[] getRoutePoints() {
        return pointerController!=null ? new Coordinate[]{
            pointerController.getStartPoint(),
            pointerController.getEndPoint()}
            : new Coordinate[]{null,null};
    }

    @Override
    public float getMetresPerPixel() {
        return computeScaleRatio();
    }

    @Override
    public boolean isMoving() {
        return routing;
    }

    public void setTrackingMode(boolean trackingMode,Coordinate trackingPoint) {
        // Host updates happen only on a change: true shows outsideMapStatus in slot 1, false
        // clears slot 1.
        if(this.trackingMode==trackingMode)
            return;
        if(trackingMode)
            uiHost.setIntSetting(StringTable.outsideMapStatus,1);
        else {
            uiHost.setIntSetting(null,1);
        }
        this.trackingMode = trackingMode;
    }

    @Override
    public void onUpdate(shared.onyx.geo.Track status,GpsFix fix) {
        if(status==null)
            return;

        status.clear();
        int newState = status.getIndex();
        Coordinate trackingPoint = fix!=null ? fix.getPosition() : null;
        int[] posOnMap = projectPoint(trackingPoint);
        boolean trackingPointDisplayable = posOnMap!=null;
        if (trackingPointDisplayable) {
            currentPoint = trackingPoint;
            mapView.setTarget(currentPoint);
        }
        // When stopped and no track is being applied, only the outside-map status is cleared.
        if (!suppressRedraw && stopped) {
            setTrackingMode(false,null);
            return;
        }
        synchronized(this) {
            if (syncCount>0 || mapView==null || stopped || suppressRedraw)
                return;
            // On a synchronous platform the counter is never raised, and the finally block
            // likewise skips the decrement.
            if (!AndroidPlatform.instance.isSynchronous())
                syncCount++;
        }
        try {
            locationController.onFixEvent(newState,trackingPointDisplayable,fix);
            switch(newState) {
            // States 1 and 4 carry a fix: routing records whether it lies on the map, and once the
            // host is ready the fix accuracy goes to the track pane as an int.
            case 1:
            case 4:
                if(trackingPoint==null)
                    break;
                routing = trackingPointDisplayable;
                boolean closed = uiHost.isReady();
                if(closed)
                    infoLayer.setZoomLevel2((int) fix.getAccuracy());
                if(!routing)
                    setTrackingMode(true,trackingPoint);
                else
                    setTrackingMode(false,trackingPoint);
                // A fix mode of 131072 is treated as indoors. When the previous state was 1, the
                // break leaves the switch at once and skips the recentring below, though lastState
                // is still updated.
                boolean isIndoors = fix.getMode()==131072;
                if(routing && closed) {
                    String[] prev = uiHost.getOptions(1);
                    if(isIndoors) {
                        if(lastState==1)
                            break;
                        uiHost.setIntSetting(StringTable.indoorStatus,1);
                    } else if(prev!=null&&prev[0]==StringTable.indoorStatus) {
                        uiHost.setIntSetting(null,1);
                    }
                }
                // A fix off the map resets the heading offset and makes the view redraw at once.
                if(!routing) {
                    HeadingTracker.setOffset(0);
                    mapView.redrawNow();
                }
                // While following, the map moves to the fix and POIs are refreshed; when neither
                // flag bit 2 nor bit 64 is set, bit 2 is set.
                if(posOnMap!=null) {
                    if(locationController.isActive()) {
                        tapAt(posOnMap,trackingPoint);
                        if(overlayLayer!=null)
                            overlayLayer.refresh2();
                        boolean northing = PackFile.flags.isSet(2);
                        boolean easting = PackFile.flags.isSet(64);
                        if(!northing&&!easting)
                            PackFile.flags.set(2);
                    }
                }
                break;

            // States 2 and 3 end routing, leave outside-map mode and clear the accuracy shown by
            // the track pane; state 3 also resets the heading offset and redraws the view.
            case 2:
                setTrackingMode(false,null);
                routing = false;
                infoLayer.setZoomLevel2(-1);
                break;
            case 3:
                setTrackingMode(false,null);
                routing = false;
                infoLayer.setZoomLevel2(-1);
                HeadingTracker.setOffset(0);
                mapView.redrawNow();
                break;
            default:
                break;
            }
            // Remembered for the indoor check of the next update.
            lastState = newState;
            if (!paused)
                dispose();
        } finally {
            if(!AndroidPlatform.instance.isSynchronous()) {
                synchronized(this) {
                    syncCount--;
                    notify();
                }
            }
        }
    }

    /**
     * State index of the previous onUpdate; only compared against 1 in the indoor branch.
     */
    private int lastState;

    @Override
    public void applyPoint(TrackPoint trackPoint,boolean contentChanged) {
        if(trackPoint==null)
            setViewport(0,0,contentChanged,0,0);
        else
            setViewport(trackPoint.screenX,trackPoint.screenY,contentChanged,trackPoint.screenX,trackPoint.screenY);
    }

    public void setViewport(int x,int y,boolean contentChanged,int x2,int y2) {
        if(mapView!=null)
            mapView.setTarget(x, y, contentChanged, false, x2, y2);
    }

    /** Set while the tracking point lies on the current map. */
    protected boolean routing;

    @Override
    public boolean isTracking() {
        return locationController!=null&&locationController.isActive();
    }

    @Override
    public void removePoint(Track trip) {
        applyTrack(trip, false,false);
    }

    @Override
    public boolean isVisible() {
        return infoLayer!=null&&infoLayer.isActive();
    }

    @Override
    public int getZoom() {
        if(currentMap instanceof MapAtlas)
            return ((MapAtlas) currentMap).getCurrentMapIdx();
        return 0;
    }

    @Override
    public MapDescriptor getCursor() {
        return currentMapData;
    }

    @Override
    public MapDescriptor2 getCenter() {
        return currentMap;
    }

    @Override
    public MapDescriptor2 getPosition() {
        return getCenter();
    }

    /**
     * Starts a repeating RefreshTask for the given mode that first runs after delay ms and then
     * every 25 ms, unless mode is 8, which always runs once.
     */
    protected void startZoomAnimation(int mode,int delay) {
        scheduleRefresh(mode,delay,25);
    }

    /**
     * Schedules the refresh task unless one is already pending.
     *
     * @param mode    the key or action the task belongs to
     * @param delay   in millis
     * @param period  in millis; 0 means single shot.
     */
    protected void scheduleRefresh(int mode,int delay,int period) {
        // A second request is dropped while one task is pending, and nothing is scheduled when
        // there is no timer.
        if(refreshTimer==null&&timer!=null) {
            refreshTimer = new RefreshTask(mode, delay, period);
        }
    }

    /**
     * Cancels the pending task and reports whether it ever ran; isPointInside treats a task that
     * ran as consumed input and starts no fling. It also clears the view's turned flag and
     * requests a redraw. Returns false when no task is pending.
     */
    protected boolean stopRefreshTimer() {
        if(refreshTimer==null||timer==null) {
            return false;
        }
        boolean fired = refreshTimer.fired;
        refreshTimer.cancel();
        mapView.turned = false;
        refreshTimer = null;
        dispose();
        return fired;
    }

    /**
     * Sets busy and returns its previous value under the monitor, so navigateGuarded can test and
     * claim it in one step.
     */
    protected synchronized boolean swapBusy(boolean b) {
        boolean busy2 = busy;
        busy = b;
        return busy2;
    }

    /**
     * Distances from the atlas to its current level's data, used as frame offsets by the logo zoom
     * animation; null for a non-atlas map or without data.
     */
    public float[] getTrackPoints() {
        if(currentMap instanceof MapAtlas&&currentMapData!=null)
            return ((MapAtlas) currentMap).getDistancesTo(currentMapData);
        return null;
    }

    @Override
    public boolean loadTile(MapDescriptor2 mapInfo,LocationHolder lh) throws Exception {
        // no map to show (MAP_2D before any map): nothing is loaded, the map screen shows as it is
        return mapInfo != null && navigateWithOptions(mapInfo, lh, false);
    }

    /**
     * Shows the given map.
     *
     * @param mapInfo               the top map to display.
     * @param lh                    the location holder to apply for positioning; may be null.
     * @param allowDifferentContent <code>true</code> keeps the current map if it is the same
     */
    public boolean navigateWithOptions(MapDescriptor2 mapInfo,LocationHolder lh,boolean allowDifferentContent) throws Exception {
        // applyState turns the holder's altitude into a zoom factor from 2 to 7, or 1; without a
        // holder the factor is 1 and the holder's point is not used.
        int hasAtlasLocation = lh!=null ? applyState(lh, mapInfo) : 1;
        Coordinate hiddenFocus = null;
        if(lh!=null)
            hiddenFocus = lh.point;
        StringBuffer sb = new StringBuffer();
        // A non-zero result from appendTo aborts the load with the text it wrote into the buffer.
        if(mapInfo.appendTo(sb)!=0)
            throw new Exception(sb.toString());
        return navigateGuarded(allowDifferentContent, mapInfo, hiddenFocus, hasAtlasLocation);
    }

    /**
     * Builds the MapScreen with a state callback that is ignored while the logo animation owns the
     * screen. State 1 requests a redraw, state 2 shows the loading text and paints at once, and
     * state 3 clears the text and redraws; states 2 and 3 act only while a map is running.
     */
    protected MapScreen createMapView(MapDescriptor mns) {
        return new MapScreen(this, mns, logoLayer) {
            @Override
            public void onStateChange(int kPortState) {
                if(MapLayer2D.this.logoLayer.enabled)
                    return;
                switch(kPortState) {
                case 1:
                    MapLayer2D.this.dispose();
                    break;
                case 2:
                    if(!MapLayer2D.this.stopped) {
                        MapLayer2D.this.uiHost.setIntSetting(PackFile.loadingText,1);
                        MapLayer2D.this.repaintNow();
                    }
                    break;
                case 3:
                    if(!MapLayer2D.this.stopped) {
                        MapLayer2D.this.uiHost.setIntSetting(null,1);
                        MapLayer2D.this.dispose();
                    }
                    break;
                default:
                    break;
                }
            }


        };
    }

    /**
     * @param mapInfo               the top map to display.
     * @param hiddenFocus           the point to center on; may be null.
     * @param allowDifferentContent <code>true</code> keeps the current map if it is the same
     * @param portType              the zoom factor to apply
     */
    private boolean navigateGuarded(boolean allowDifferentContent,MapDescriptor2 mapInfo,Coordinate hiddenFocus,int portType) throws InterruptedException {
        // Only one navigation runs at a time: if busy was already set the call returns false
        // without loading anything. The finally block clears busy on every exit.
        try {
            if(swapBusy(true))
                return false;
            return doNavigate(allowDifferentContent, mapInfo, hiddenFocus, portType);
        } finally {
            swapBusy(false);
        }
    }

    /**
     * Binds a new map. Zoom callers pass allowDifferentContent=true and keep routing, spur data
     * and the view state; loadTile passes false, which resets them. Returns false only when a zoom
     * call finds the same map data and style already shown.
     */
    private boolean doNavigate(boolean allowDifferentContent,MapDescriptor2 mapInfo,Coordinate hiddenFocus,
    		int portType) throws InterruptedException{
        Coordinate focusNow = hiddenFocus;
        logoLayer.setContent((String) null,(String) null);
        boolean oldTracking = routing;
        MapDescriptor2 mapData = currentMap;
        MapDescriptor mns;
        boolean ruThing;
        // A plain descriptor is used as is. An atlas contributes its current level and sets
        // zoomLevel to 2 raised to its zone number: zone 3 gives 8, zone 0 gives 1. ruThing
        // records that the atlas has the same name as the current map, so routing survives the
        // switch.
        if(mapInfo instanceof MapDescriptor) {
            mns = (MapDescriptor) mapInfo;
            ruThing = false;
        } else if(mapInfo instanceof MapAtlas) {
            int zl = mapInfo.getZoneNumber();
            zoomLevel = zl>=1 ? 1<<zl : 1;
            ruThing = currentMap!=null && mapInfo.getName().equals(currentMap.getName());
            mns = mapInfo.getSource2();
            mapData = mapInfo;
        } else {
            mns = null;
            ruThing = false;
        }

        logoLayer.setLineWidth(zoomLevel);

        // A TrackPoint focus gets its screen position for the new map filled in before anything
        // reads it.
        if(hiddenFocus instanceof TrackPoint) {
            TrackGeometry.fillScreenPosition((TrackPoint) hiddenFocus, mns, new int[2]);
        }
        // Same data and style on a zoom call: nothing is reloaded. The view only recentres on a
        // focus that lies on the map, the logo is hidden and false is returned.
        if(allowDifferentContent&&mns.equals(currentMapData)&&mns.getStyle().equals(currentMapData.getStyle())) {
            if(hiddenFocus!=null&&mns.contains(hiddenFocus)) {
                if(overlayLayer!=null)
                    overlayLayer.refresh2();
                this.mapView.getPoints(hiddenFocus);
            }
            logoLayer.setEnabled(false);
            logoLayer.setEnabled4(false);
            HttpFetcher.cancelled = false;
            return false;
        }
        Image mapBitmapHolder;
        // A full load drops spur data and routing. A zoom call with a logo animation renders the
        // current tiles into an image and animates its scale when the maps differ by more than 30
        // percent, e.g. a ratio of 2.0 animates while 1.1 does not; if no image comes back the
        // logo is suspended and a redraw requested instead.
        if(!allowDifferentContent) {
            spurString = null;
            routing = false;
            locationController.onKeyState(allowDifferentContent);
            mapBitmapHolder = null;
        } else if(logoLayer.animation!=null) {
            float scale = (float) currentMapData.scaleRatio(mns);
            boolean handleAnimation = (scale>1.3F||scale<0.7F)&&!logoLayer.getEnabled()&&!logoLayer.enabled;
            if(handleAnimation) {
                MapScreen mapView = this.mapView;
                int heading = locationController.isActive()&&isRotated() ? HeadingTracker.simpleSmooth(30,this.heading,compassHeading) : this.heading;
                mapBitmapHolder = mapView.renderTiles(1,heading,false,logoLayer.animation.image,false);
                if(mapBitmapHolder!=null) {
                    mapView.waitForImages = true;
                    logoLayer.enabled = true;
                    logoLayer.scheduleCompletion(recenterTask);
                    logoLayer.animateScale(mapBitmapHolder,1.0F,scale);
                    logoLayer.setEnabled(true);
                } else {
                    logoLayer.setSuspended(true);
                    logoLayer.setEnabled4(false);
                    dispose();
                }
            } else {
                mapBitmapHolder = null;
            }
        } else {
            mapBitmapHolder = null;
        }
        // The old map is shut down only when one is running. A zoom call keeps the map data; the
        // track pane stays visible only when its selected node lies on the new map.
        if(!stopped) {
            if(infoLayer!=null) {
                TrackPoint anchor = infoLayer.getSelectedNode();
                if(anchor!=null&&mns.contains(anchor)) {
                    shutdown(allowDifferentContent, false);
                } else {
                    shutdown(allowDifferentContent, true);
                }
            } else {
                shutdown(allowDifferentContent, true);
            }
        }

        // shutdown has cleared currentMapData, so the new data is stored afterwards; currentMap
        // changes only when the new map is an atlas.
        currentMapData = mns;
        if(mapData!=null)
            currentMap = mapData;
        if(ruThing)
            routing = oldTracking;
        MapDescriptor.MapInfo data = mns.getInfo();
        MapAtlas dm;
        if(currentMap instanceof MapAtlas) {
            dm = (MapAtlas) currentMap;
            // For an atlas the logo caption adds the current map type to the level's name.
            logoLayer.setContent("map.svg",data.name+" "+ dm.getCurrentMapType());
        } else {
            logoLayer.setContent("map.svg",data.name);
            dm = null;
        }

        // Without a scale animation the logo is shown plainly while the map loads.
        if (mapBitmapHolder==null) {
            logoLayer.setEnabled(true);
            dispose();
        }

        MapScreen view = this.mapView;
        // The first load creates the view together with the track, path and POI panes; later loads
        // reuse the view and keep the heading offset only while following.
        if(view==null) {
            view = createMapView(mns);
            this.mapView = view;
            infoLayer = new TrackPane(this, view, MapSymbols.trackColor) {
                @Override
                public void refresh() {
                    MapLayer2D.this.getItems().recordPoint(viewport.getSelection());
                }

                @Override
                public void setTracking(boolean open) {
                    super.setTracking(open);
                    if(open)
                        setLocked(true);
                    MapLayer2D.this.locationController.onVisibilityChanged(open);
                }
            };
            pathLayer = new TrackPathLayer(this, view, MapSymbols.spurColor);
            // Called after pathLayer exists, since updateAutoTrack returns at once without it.
            updateAutoTrack();
            overlayLayer = new PoiDrawingPane(this);
        } else if(isTracking())
            this.mapView.loadMap(mns, HeadingTracker.getOffset(), hiddenFocus);
        else
            this.mapView.loadMap(mns, 0, hiddenFocus);
        if(mapInfo instanceof MapAtlas) {
            this.mapView.onEvent((MapAtlas) mapInfo);
        }
        // Only a full load re-enables the view and the host.
        if(!allowDifferentContent) {
            this.mapView.setEnabled(true);
            uiHost.setEnabled(true);
        }
        // A view without tiles is positioned on the focus, else on the previous currentPoint, else
        // on the map centre, each used only when it lies on the map and its tile is valid. A focus
        // outside an atlas bounding box is replaced by the box centre.
        if(!view.hasTiles()) {
            int[] centrePoint = mns.getCenterTile();
            boolean alternativeRoute;
            // a focus outside the atlas area is replaced by the area centre
            if(dm!=null&&dm.boundingBox!=null&&!dm.boundingBox.contains(hiddenFocus)) {
                focusNow = dm.boundingBox.center();
                centrePoint = mns.project(dm.boundingBox.center());
                alternativeRoute = true;
            } else {
                alternativeRoute = false;
            }

            if(focusNow!=null&&mns.contains(focusNow)) {
        	int[] focusPos = mns.project(focusNow);
        	if(!alternativeRoute&&mns.isTileValid(focusPos[0],focusPos[1])) {
        	    // The spur flag is passed only for a zoom call while the logo still has an
        	    // animation.
        	    boolean wasSpurOpen = logoLayer.hasAnimation()&&allowDifferentContent;
        	    moveMap(view,focusPos[0],focusPos[1], wasSpurOpen,focusNow);
        	    currentPoint = focusNow;
    		   } else {
    		       moveMap(view,centrePoint[0],centrePoint[1],false,focusNow);
    		   }
            } else if(currentPoint!=null&&mns.contains(currentPoint)) {
                int[] focusPos = mns.project(currentPoint);
                if(mns.isTileValid(focusPos[0],focusPos[1]))
                    moveMap(view, focusPos[0], focusPos[1], false, currentPoint);
                else
                    moveMap(view, centrePoint[0], centrePoint[1], false, mns.pointAt(centrePoint[0], centrePoint[1]));
            } else {
                moveMap(view, centrePoint[0], centrePoint[1], false, mns.pointAt(centrePoint[0], centrePoint[1]));
            }
            // Only here, after positioning, is stopped cleared and the requested zoom factor
            // applied.
            logoLayer.setEnabled4(false);
            logoLayer.setEnabled(false);
            stopped = false;
            setZoomLevel(portType);
        } else {
            logoLayer.setEnabled4(false);
            logoLayer.setEnabled(false);
            moveMap(view, 0, 0, false,null);
            stopped = false;
        }
        // Runs after stopped is cleared, because applyTrack inside it returns early while the
        // layer is stopped.
        setSelectedTarget(currentMapData);
        view.waitForImages = false;
        dispose();
        // Lets onUpdate calls proceed again once the new map is bound.
        suppressRedraw = false;
        if(!allowDifferentContent) {
            logoLayer.initAnimationBuffer();
            getTrackPoints();
        }
        // Only atlases are reported to the host.
        if(dm!=null)
            uiHost.setMap(this,allowDifferentContent);
        HttpFetcher.cancelled = false;
        return true;
    }

    /**
     * Reprojects the track pane's track onto map with the pane hidden during applyTrack, then
     * restores its visibility. Then the path layer is pointed at map, the track's focus point for
     * this map is selected and the POIs are refreshed on the UI thread.
     */
    private void setSelectedTarget(MapDescriptor map) {
        this.currentMapData = map;
        if(infoLayer!=null&&infoLayer.getTrack()!=null) {
            boolean wasVisible = infoLayer.getEnabled();
            infoLayer.setEnabled(false);
            applyTrack(infoLayer.getTrack(),true,false);
            infoLayer.setEnabled(wasVisible);
        }
        if(pathLayer!=null)
            pathLayer.setRoute(map);
        if(infoLayer!=null&&infoLayer.track!=null) {
            TrackPoint selected = infoLayer.track.findMatchingStart(StringTable.focusPointKey, map);
            if(selected!=null)
                applyPoint(selected, true);
        }
        // A map loaded off the UI thread (the map browser) gets its position there: its POIs are
        // fetched after that (at once on the UI thread).
        if(overlayLayer!=null)
            DisplayManager.runOnUi(new Runnable() {
                public void run() {
                    overlayLayer.refresh2();
                }
            });
    }

    @Override
    public void stop() {
        release(true);
    }

    /**
     * Release all resources.
     *
     * @param finalShutdown
     */
    public void release(boolean finalShutdown) {
        shutdown(false,finalShutdown);
        if(refreshTimer!=null) {
            timer.cancel();
            refreshTimer = null;
        }
        suppressRedraw = false;
    }

    /**
     * Stops the map.
     *
     * @param persist    if true the loaded map data is kept
     * @param finishedUI <code>true</code> also hides the track pane
     */
    public synchronized void shutdown(boolean persist,boolean finishedUI) {
        stopped = true;
        int cnt = 40;
        if(!AndroidPlatform.instance.isSynchronous()) {
            while(syncCount>0&&cnt-->0) {
                try {
                    wait(100L);
                } catch(InterruptedException e) {}
            }
            if(cnt<=0) {
                syncCount = 0;
                Logger.logError("MapCanvas sync. Error!");
            }
        }
        if(mapView!=null)
            mapView.reset();
        currentMapData = null;
        locationController.onFocusChanged(persist);
        if(!persist) {
            routing = false;
            logoLayer.setContent((String)null,(String)null);
            logoLayer.setSuspended(true);
            logoLayer.setEnabled(true);
            if(mapView!=null)
                mapView.setEnabled(false);
            if(finishedUI&&infoLayer!=null)
                infoLayer.setEnabled(false);
            currentMap = null;
            PackLoader.shutdown();
        }
    }

    protected float[] spurString;

    /**
     * A nested call made while flushBuffer runs returns at once.
     */
    private void repaintNow() {
        if(refreshing)
            return;
        refreshing = true;
        dispose();
        display.flushBuffer();
        refreshing = false;
    }

    /**
     * Reads the "auto track mode" property: 0 turns auto tracking off, 1 turns it off only when
     * the path layer has no points but the track pane holds a track, any other value keeps it on.
     */
    private void updateAutoTrack() {
        if(pathLayer==null)
            return;
        boolean spurTracking = true;
        try {
            int spurTrackingMode = PropertyManager.getInstance().getInt("auto track mode");
            switch(spurTrackingMode) {
            case 0:
                spurTracking = false;
                break;

            case 1:
                boolean hasSpur = pathLayer!=null&&pathLayer.getTrack()!=null&&pathLayer.getTrack().getPointCount()!=0;
                boolean hasLocation = infoLayer!=null&&infoLayer.getTrack()!=null;
                if(!hasSpur&&hasLocation)
                    spurTracking = false;
                break;
            default:
                break;
            }
        } catch(Exception e) {
        }
        pathLayer.setAutoTrack(spurTracking);
    }

    /**
     * Used for setting a track on this canvas.
     *
     * @param resultState    the track; may be null
     * @param transientTrip  if true the track pane state is left as it is
     * @param forceFocus     if true the track pane is opened
     */
    protected void applyTrack(Track resultState,boolean transientTrip,boolean forceFocus) {
        if(mapView==null)
            return;

        if(stopped) {
            if(resultState==null&&infoLayer!=null) {
                infoLayer.setRoute((Track) null);
                infoLayer.setEnabled(false);
            }
            return;
        }
        // suppressRedraw is set before waiting, so fixes arriving meanwhile return early instead
        // of raising syncCount again; the wait gives up after 4 s like shutdown.
        if (!AndroidPlatform.instance.isSynchronous()) {
            suppressRedraw = true;
            synchronized(this) {
                int cnt = 40;
                while(syncCount>0&&cnt-->0) {
                    try {
                        wait(100L);
                    } catch(InterruptedException e) {}
                }
                if(cnt<=0) { // fail safe to escape deadlock
                    syncCount = 0;
                    Logger.logError("MapCanvas sync. Error!");
                }
            }
        }
        // The track is fixed and projected onto the current data before the pane receives it.
        if(currentMapData!=null&&resultState!=null) {
            resultState.setFixed(true);
            resultState.updateProjection(currentMapData);
        }
        // setRoute reports whether the pane's content changed.
        boolean contentChanged = infoLayer.setRoute(resultState);
        if(!contentChanged) {
            // An unchanged track closes an open or tracking pane unless the call is transient, and
            // resets the heading offset when not following.
            if(!transientTrip&&(infoLayer.isActive()||infoLayer.isTracking())) {
                infoLayer.setEnabled(false);
                if(!locationController.isActive())
                    HeadingTracker.setOffset(0);
            }
            infoLayer.setTracking(forceFocus);
        } else if(currentMapData!=null&&resultState!=null&&resultState.getPointCount()>0&&currentMapData.contains(resultState.getBounds().center())) {
            final Track trip = resultState;
            DisplayManager.runOnUi(new Runnable() {
                @Override
                public void run() {
                    if(!transientTrip) {
                        MapLayer2D.this.uiHost.setEnabled(false);
                        MapLayer2D.this.locationController.onPause();
                        MapLayer2D.this.infoLayer.setFocused(false);
                        String oldTitle = trip.getDisplayName();
                        if(!forceFocus&&trip.isRoute()&&oldTitle!=null)
                            MapLayer2D.this.infoLayer.setFocused(true);
                        else if(!MapLayer2D.this.locationController.isActive())
                            HeadingTracker.setOffset(0);
                        MapLayer2D.this.infoLayer.setEnabled(true);
                    }
                    if(forceFocus)
                        MapLayer2D.this.infoLayer.setTracking(true);
                    MapLayer2D.this.infoLayer.refresh2();
                    MapLayer2D.this.dispose();
                }});
        }
        // A route selects the first POI index.
        if(resultState!=null&&resultState.isRoute()&&overlayLayer!=null)
            overlayLayer.selectedIndex = 0;
        // A non-transient call updates the app view and locks the overlay.
        if(!transientTrip) {
            AppContext.getApp().getView().update();
            setLocked(true);
        }
        suppressRedraw = false;
        updateAutoTrack();
    }

    protected TrackPane infoLayer;
    protected TrackPathLayer pathLayer;
    protected PoiDrawingPane overlayLayer;
    protected MapScreen mapView;
    /** Scale factor of the atlas level the current map belongs to. */
    private int zoomLevel = 1;

    /**
     * Sizes come from getLevelIndex and getTileCount unless MapView3 already holds positive view
     * sizes; layout and symbol zoom are set from them before the logo view, reticle and location
     * controller are built.
     */
    public MapLayer2D(GameView uiHost) {
        attachEvent();
        this.uiHost = uiHost;
        timer = new Timer();
        int h = getTileCount();
        int w = getLevelIndex();
        h = MapView3.viewHeight>0 ? MapView3.viewHeight : h;
        w = MapView3.viewWidth>0 ? MapView3.viewWidth : w;
        MapView3.updateLayout(w,h,null);
        MapSymbols.applyZoom(AndroidPlatform.instance.getZoneLevel(w,h));
        logoLayer = new LogoView("l_logo.png",null, w, h) {
            @Override
            public void onAttached(AnimatedSprite sprite) {
                MapLayer2D.this.selfRef.postMessage(sprite);
            }
        };
        gestureHandler = new ReticlePane(this);
        locationController = createLocationController();
        HeadingTracker.setActive(false);
    }

    @Override
    public void refreshAll() {
        if(!stopped) {
            stopped = true;
            stop();
            dispose();
        }
        if(timer!=null) {
            timer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    public String toString() {
        return "MapLayer2D " + lock;
    }

    /**
     * Pending RefreshTask, or null when none is scheduled.
     */
    protected RefreshTask refreshTimer;
    /**
     * Completion callback of logo animations: hides the logo if it is still shown and requests a
     * redraw.
     */
    Runnable recenterTask = new Runnable() {
        @Override
        public void run() {
            if(MapLayer2D.this.logoLayer.getEnabled())
                MapLayer2D.this.logoLayer.setEnabled(false);
            MapLayer2D.this.dispose();
        }
    };

    public Object lock = new Object();

    /** Set while a map is being loaded. */
    protected boolean busy = false;

    /** Set while a track is applied; suppresses GPS updates. */
    private boolean suppressRedraw;

    /**
     * Timer task for held keys and delayed auto scroll. Mode 8 or period 0 schedule a single run,
     * any other mode repeats every period ms; fired records that run() was reached at least once.
     */
    private class RefreshTask extends TimerTask {

        int mode;
        boolean fired;
        boolean repeat;

        public RefreshTask(int mode,int n,int mWhat) {
            scheduleAt(mode, n, mWhat);
        }

        private void scheduleAt(int mode,int n,int mWhat) {
            this.mode = mode;
            this.repeat = mWhat!=0;
            if(mode==8||mWhat==0)
                MapLayer2D.this.timer.schedule(this,n);
            else
                MapLayer2D.this.timer.schedule(this,n,mWhat);
        }

        @Override
        public void run() {
            this.fired = true;
            // Mode 8 starts following when it is off and the app allows tracking. Any other mode
            // stops following when it is on, or otherwise turns the view by the mode on each
            // repeat while the map is running, not loading and enabled.
            if(mode==8) {
                if(!MapLayer2D.this.locationController.isActive()&&AppContext.getApp().isTrackingAllowed())
                    MapLayer2D.this.setAutoScroll(true);
            } else {
                if(MapLayer2D.this.locationController.isActive())
                    MapLayer2D.this.setAutoScroll(false);
                else if(repeat&&!MapLayer2D.this.stopped&&!MapLayer2D.this.mapView.isLoading()&&!MapLayer2D.this.isSuspended())
                    MapLayer2D.this.mapView.turnBy(mode,-1,12);
            }
        }
    }

    /**
     * Adapter that maps the controller's hooks onto the reticle, HeadingTracker, flag bits 2 and
     * 64 and the app listener registry.
     */
    private ActivityController createLocationController() {
        return new ActivityController() {
            @Override
            protected boolean isVisible() {
                return MapLayer2D.this.gestureHandler.getEnabled();
            }

            @Override
            protected void setVisible(boolean visible) {
                // The old visibility is read before the reticle changes, so updateTracking sees
                // the transition.
                boolean oldVisible = isVisible();
                MapLayer2D.this.gestureHandler.setEnabled(visible);
                MapLayer2D.this.updateTracking(oldVisible,visible);
            }

            @Override
            protected void setFadeDuration(int i) {
                MapLayer2D.this.gestureHandler.setZoomLevel(i);
            }

            @Override
            protected void setEnabledFlag(boolean b) {
                MapLayer2D.this.gestureHandler.setTicksVisible(b);
            }

            @Override
            protected boolean isRunning() {
                return MapLayer2D.this.isVisible();
            }

            @Override
            protected void fadeOut() {
                ViewTransform.initialize();
            }

            @Override
            protected boolean wasActive() {
                return HeadingTracker.isUsingGPS();
            }

            @Override
            protected void setTimerRunning(boolean active) {
                HeadingTracker.setIsStopped(active);
                if(active) {
                    PackFile.flags.clear(2);
                    PackFile.flags.set(64);
                }
            }

            @Override
            protected void scheduleTimer(IntervalTimer it) {
                AppContext.getApp().getListeners().register(it);
            }

            @Override
            protected void cancelTimer(IntervalTimer it) {
                AppContext.getApp().getListeners().unregister(it);
            }

            @Override
            protected boolean shouldHide() {
                return MapLayer2D.this.isMoving();
            }

            @Override
            protected boolean isTouchActive() {
                return MapLayer2D.this.isActive();
            }


            @Override
            protected void onStop() {
                // Records the current top point in the history under lastPositionId, if there is
                // one.
                String toId = StringTable.lastPositionId;
                Coordinate midPoint = AppContext.getApp().getMapController().getTopPoint();
                if(midPoint!=null)
                    AppContext.getApp().getHistory().add(new LastLocationEntry(toId, midPoint));
            }
        };
    }

    @Override
    public void setZoomable(boolean enabled) {
        locationController.setFadeEnabled(enabled);
    }

    /**
     * Updates the the UI for the tracking state.
     *
     * @param oldVisible  the previous visible indicator
     * @param visible
     */

    private void updateTracking(boolean oldVisible,boolean visible) {
        // Does nothing while stopped. Hiding clears both flag bits, deactivates HeadingTracker and
        // resets the pane mode. Showing from hidden restores hdgMode 1 if a release saved it, else
        // sets bit 2 when neither bit is set; on a non-synchronous platform dragPending is then
        // set whenever the reticle was hidden before.
        if(stopped)
            return;
        if(oldVisible!=visible&&oldVisible) {
            PackFile.flags.clear(2);
            PackFile.flags.clear(64);
            HeadingTracker.setActive(false);
            uiHost.setEnabled(false);
            infoLayer.setMode(0);
            mapView.refresh2();
            uiHost.render();

        }
        if(!oldVisible) {
            uiHost.setEnabled(visible);
            if(visible) {
                boolean debugger = PackFile.flags.isSet(2);
                boolean monitor = PackFile.flags.isSet(64);
                if(savedHeadingMode==1) {
                    HeadingTracker.setActive(true);
                    HeadingTracker.hdgMode = savedHeadingMode;
                    savedHeadingMode = 0;
                    PackFile.flags.clear(2);
                    PackFile.flags.set(64);
                } else if(!debugger&&!monitor)
                    PackFile.flags.set(2);
                Service2.refresh();
                uiHost.render();
            }
            if(!AndroidPlatform.instance.isSynchronous())
                dragPending = true;
        }
        infoLayer.setFocused(false);
    }

    /**
     * Computes the number of metres for one pixel.
     * @return
     */
    private float computeScaleRatio() {
        if (currentMapData!=null) {
        	Coordinate tp = getTopPoint();
            if (tp!=null) {
                int[] tpPos = currentMapData.getInfo().projection.toPixels(tp);
                Coordinate tpRight = currentMapData.pointAt(tpPos[0]+getLevelIndex(),tpPos[1]);
                if (tpRight!=null) {
                    return (float) tp.distanceWithAltitude(tpRight)/getLevelIndex();
                }
            }
        }
        return 0.0F;
    }

    @Override
    public void setAutoScroll(boolean state) {
        locationController.setActiveTemporarily(state);
        pendingHeading = -1.0F;
    }

    @Override
    public void commit() {
        final int zoom = getHeight();
        if (zoom<4&&currentMap instanceof MapAtlas) {
            final MapAtlas atlasMap = (MapAtlas) currentMap;
            new ThreadLight("Open Zoom Map") {

                @Override
                public void execute() throws InterruptedException {
                    Coordinate currentPos = MapLayer2D.this.getTopPoint();
                    boolean spurVisible = !atlasMap.shiftCurrentMap(-1);
                    MapDescriptor mds = atlasMap.getSource2();
                    MapLayer2D.this.navigateGuarded(true, mds, currentPos, 1);
                    if (spurVisible) {
                        MapLayer2D.this.setZoomLevel(zoom*2);
                        MapLayer2D.this.dispose();
                    }
                }
            }.run();
        }
    }

    @Override
    public void waitForRender() throws InterruptedException {
        int zoom = getHeight();
        if (zoom>1) {
            setZoomLevel(zoom/2);
            dispose();
            return;
        }
        if (currentMap instanceof MapAtlas) {
            MapAtlas atlasMap = (MapAtlas) currentMap;
            atlasMap.shiftCurrentMap(1);
            navigateGuarded(true, atlasMap.getSource2(), getTopPoint(), 1);
        }
    }

    /**
     * Zooms to the given zoom level.
     * @param levelShift negative values select the base level with the negated value as zoom factor
     */
    public void zoomToLevel(final int levelShift) {
        if (currentMap instanceof MapAtlas) {
            new ThreadLight() {
                @Override
                public void execute() {
                    int oldZoomLevel = levelShift;
                    int targetZoomLevel;
                    if (oldZoomLevel<0 ) {
                        targetZoomLevel = oldZoomLevel*-1;
                        oldZoomLevel = 0;
                    } else {
                        targetZoomLevel = 1;
                    }
                    // Factors of 8 or more are ignored.
                    if (targetZoomLevel<8) {
                        MapLayer2D.this.setZoomLevel(targetZoomLevel);
                        if (MapLayer2D.this.currentMap instanceof MapAtlas) {
                            MapAtlas atlasMap = (MapAtlas) MapLayer2D.this.currentMap;
                            int oldLevel = atlasMap.getCurrentMapIdx();
                            try {
                                Coordinate currentPos = MapLayer2D.this.getTopPoint();
                                atlasMap.setCurrentMapIdx(oldZoomLevel);
                                MapDescriptor mds = atlasMap.getSource2();
                                MapLayer2D.this.navigateGuarded(true, mds, currentPos, targetZoomLevel);
                            } catch(Exception e) {
                                Logger.reportError(StringUtil.fillPlaceholders(StringTable.zoomErrorFormat, new String[]{"zoom_" + oldLevel}), e);
                                atlasMap.setCurrentMapIdx(oldLevel);
                            }
                        }
                    }
                }
            }.start();
        }
    }

    @Override
    public Track getSelection() {
        return infoLayer==null ? null : infoLayer.track;
    }

    @Override
    public void setTrack(Track selection) {
        this.selection = selection;
        if(currentMapData!=null&&pathLayer!=null) {
            if(selection!=null)
                selection.updateProjection(currentMapData);
            pathLayer.setRoute(selection);
            pathLayer.refresh2();
        }
        updateAutoTrack();
    }

    @Override
    public void paint(Graphics graphics) {
        if(isDisplayShown())
            paintContent(graphics);
    }

    /** Used for rotation transformation. */
    private AffineMatrix rotationTransform = new AffineMatrix();
    private AffineMatrix inverseTransform = new AffineMatrix();

    /**
     * Rebuilds both matrices only when heading has changed since the last call.
     */
    public void updateRotation() {
        if(appliedHeading!=heading) {
            appliedHeading = heading;
            rotationTransform.setRotation((float) Math.toRadians(appliedHeading), getLevelIndex()/2, getTileCount()/2);
            inverseTransform.setRotation((float) Math.toRadians(appliedHeading), 0.0F,0.0F);
        }
    }

    /**
     * 0 and 360 both mean no rotation.
     */
    public boolean isRotated() {
        return heading!=0 && heading!=360;
    }


    /**
     * Tracks multi-touch gestures; its rotationLocked and zoomLocked flags choose between rotating
     * and zooming.
     */
    private RotationGestureTracker touchHandler = new RotationGestureTracker(this);

    private void setCompassMode(int orientation) {
        uiHost.setScore(orientation);
        if(overlayLayer!=null)
            overlayLayer.setRotation(orientation);
    }

    @Override
    public void paintContent(Graphics graphics) {
        try {
            if(!stopped&&mapView!=null&&!logoLayer.enabled) {
                if(logoLayer.getEnabled()) {
                    logoLayer.draw(graphics);
                    logoLayer.scheduleCompletion(recenterTask);
                } else {
                    MapScreen tiles = this.mapView;
                    int adjustment = MapView3.getViewX();
                    int adjustment2 = MapView3.getViewY();
                    boolean animating = gestureHandler.getEnabled();
                    int targetZoom = getWidth();
                    boolean rotate = isRotated();
                    GraphicsContext g = graphics instanceof GraphicsContext ? (GraphicsContext)graphics : null;
                    int nextHeading;
                    // With the reticle shown the heading is smoothed toward compassHeading when
                    // rotated or when a heading mode is set, else it is 0. Without the reticle the
                    // current heading is kept, unless reset() asked for north once.
                    if(animating) {
                        nextHeading = rotate||HeadingTracker.hdgMode!=0 ? HeadingTracker.simpleSmooth(30,heading,compassHeading) : 0;
                    } else if(!northUp) {
                        nextHeading = heading;
                    } else {
                        northUp = false;
                        nextHeading = 0;
                    }
                    updateRotation();
                    if(g!=null) {
                        // Bitmap filtering is switched off only at factor 1 or below while
                        // unrotated or animating, and stays on otherwise.
                        if(targetZoom<=1&&(!rotate||pendingHeading!=-1.0F)) {
                            if(pointerDown) {
                                pointerDown = false;
                                g.setFilterBitmap(pointerDown);
                            }
                        } else {
                            pointerDown = true;
                        }
                        if(HeadingTracker.hdgMode!=0||rotate) {
                            // During an animation the animated angle is drawn and the compass
                            // shows 360 minus it; otherwise a heading differing from the target
                            // starts an animation, which rotationAnimating limits to one at a
                            // time.
                            if (pendingHeading>-1.0F) {
                                g.rotate(pendingHeading);
                                setCompassMode(360-(int)pendingHeading);
                            }
                            else {
                                if(heading!=nextHeading)
                                    animateRotation((float) (360-heading),(float) (360-nextHeading),nextHeading);
                                setCompassMode(heading);
                                if(rotate) {
                                    g.setFilterBitmap(pointerDown);
                                    g.rotate(360-heading);
                                }
                            }
                        }
                        if(targetZoom>1) {
                            g.setFilterBitmap(pointerDown);
                            g.zoom((float) targetZoom);
                        }
                    }
                    boolean highlightTarget = DisplayManager.navigating && getHeight()==1;
                    if (highlightTarget) {
                        ViewTransform.begin(graphics);
                    }
                    // When the tiles draw nothing, the logo animation frame is shown in their
                    // place.
                    if(!tiles.draw(graphics)) {
                        if(logoLayer.animation!=null)
                            logoLayer.animation.drawFrame(graphics);
                        if (highlightTarget) {
                            ViewTransform.end(graphics);
                        }
                    }
                    // The zoom is undone before the panes draw, so they draw unscaled while the
                    // rotation stays in effect.
                    if(g!=null&&targetZoom>1)
                        g.zoom(1.0F/targetZoom);
                    if(tiles.isReady()) {
                        boolean infoVisible = infoLayer.getEnabled();
                        boolean paintedPointer;
                        if(infoVisible)
                            paintedPointer = infoLayer.drawTrackView(graphics,false,adjustment,adjustment2);
                        else {
                            compassHeading = -1;
                            paintedPointer = false;
                        }
                        if(pathLayer!=null&&pathLayer.getEnabled()) {
                            pathLayer.drawTrackView(graphics, false, adjustment, adjustment2);
                        }
                        if(overlayLayer!=null&&overlayLayer.getEnabled()) {
                            overlayLayer.paintPois(graphics, adjustment, adjustment2);
                        }
                        if(paintedPointer) {
                            if(animating)
                                infoLayer.drawMarkerAt(graphics);
                            // The pane's bearing is turned by 90 degrees, e.g. 300 gives 30.
                            if(infoLayer.hasPrePath)
                                compassHeading = (infoLayer.bearing+90)%360;
                            else
                                compassHeading = -1;
                            // A locked track pane suppresses the reticle.
                            if(infoLayer.isLocked())
                                animating = false;
                        } else
                            compassHeading = -1;
                        if(animating) {
                            ReticlePane activity = gestureHandler;
                            if(infoVisible&&paintedPointer)
                                activity.paintNoDirection(graphics);
                            else
                                activity.draw(graphics);
                        }
                        if(pointerController!=null) {
                            pointerController.draw(graphics);
                        }
                        tiles.drawBorders(graphics);
                        if (highlightTarget) {
                            ViewTransform.end(graphics);
                        }
                        MapView3.dirty = true;
                    } else if (highlightTarget) {
                        ViewTransform.end(graphics);
                    }
                }
            } else {
                logoLayer.draw(graphics);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.logErrorWithCause(StringTable.paintError, e);
        }
    }

    @Override
    public int getLayerZPosition() {
        return 1;
    }

    @Override
    public boolean isKeyDown(int kCode) {
        final MapScreen view = this.mapView;
        boolean doRedraw = false;
        if(view!=null) {
            if(!this.mapView.isLoading()&&!busy) {
                final int key = resolveIndex(kCode);
                locationController.onRelease(key, kCode);
                if(key==8) {
                    if (isVisible()) {
                        infoLayer.onAction(key,kCode);
                        return true;
                    }
                    return isLoading();
                }
                int action = this.mapView.onAction(key,kCode);
                if(action>0) {
                    uiHost.setBackground(getTopPoint());
                }
                return action>-1 ? true : doRedraw;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean isLoading() {
        if(overlayLayer!=null&&overlayLayer.getEnabled())
            return overlayLayer.activateSelected();
        return false;
    }

    /**
     * Returns the current view state.
     *
     * @return a new location holder describing scale, tracking, compass, heading and position.
     */
    @Override
    public LocationHolder getViewport() {
        LocationHolder area = new LocationHolder();
        if(currentMapData!=null) {
            double resolution = currentMapData.getArea();
            double scale = getWidth();
            area.altitude = resolution/scale;
        }
        area.visible = locationController.isActive();
        area.selected = HeadingTracker.isUsingGPS();
        area.scale = heading;
        area.point = getTopPoint();
        return area;
    }

    /** Adjusts the map size. */
    @Override
    public void refresh() {
        // On an IllegalArgumentException from the view the map is stopped and an error shown
        // before the exception is rethrown.
        super.refresh();
        int tileSize = getLevelIndex();
        int w = getTileCount();
        logoLayer.onHover(tileSize, w);
        if(mapView!=null&&!stopped) {
            try {
                mapView.onHover(tileSize, w);
            } catch(IllegalArgumentException e) {
                stop();
                Dialogs.showError(StringTable.resizeErrorTitle,StringTable.resizeErrorText);
                throw e;
            }
        } else
            MapView3.updateLayout(tileSize, w, null);
        dispose();
    }

    /**
     * Marks the POI, path and track panes for a new view refresh after a fling.
     */
    private void invalidateLayers() {
        MapView3.refreshView(overlayLayer);
        MapView3.refreshView(pathLayer);
        MapView3.refreshView(infoLayer);
    }

    /**
     * Animates over 600 ms from startAngle by the HeadingTracker difference toward endAngle.
     * pendingHeading is start plus delta times progress, wrapped into range: start 10 with delta
     * -20 at progress 1.0 gives -10, stored as 350. When progress falls below the previous frame,
     * the heading is set to the target and the animation stops.
     */
    public void animateRotation(final float startAngle, float endAngle, final int targetHeading) {
        if (rotationAnimating)
            return;
        rotationAnimating = true;
        final long startTime = AnimatedSprite.now();
        final float delta = HeadingTracker.getDifference((int) startAngle, (int) endAngle);
        postMessage(new AnimatedSprite(0, 0, 0, 0, 30, 600, 2, true) {
            float lastProgress = -1.0F;

            @Override
            public void drawFrame(Graphics graphics) {
                float progress = scaleX((AnimatedSprite.now() - startTime) / 600.0F);
                if (lastProgress > progress) {
                    MapLayer2D.this.pendingHeading = -1.0F;
                    MapLayer2D.this.heading = targetHeading;
                    stop();
                } else {
                    MapLayer2D.this.pendingHeading = startAngle + delta * progress;
                    if (MapLayer2D.this.pendingHeading < 0.0F) {
                        MapLayer2D.this.pendingHeading = MapLayer2D.this.pendingHeading + 360.0F;
                    }
                }
                lastProgress = progress;
                MapLayer2D.this.selfRef.paintContent(graphics);
            }

            @Override
            public Runnable resetState() {
                MapLayer2D.this.pendingHeading = -1.0F;
                MapLayer2D.this.heading = targetHeading;
                MapLayer2D.this.rotationAnimating = false;
                return super.resetState();
            }
        });
    }

    /** Scrolls the map on after a fast drag, slowing down over time. */
    public void startFling(final float dx, final float dy, float velocityX, float velocityY) {
        if (flinging)
            return;
        flinging = true;
        boolean horizontal;
        if (dx * dx > dy * dy) {
            horizontal = true;
        } else {
            horizontal = false;
        }
        float speedValue = (horizontal ? velocityX : velocityY) * 0.3F > 2.0F ? 2.0F / mapView.getZoomLevel() : (horizontal ? velocityX : velocityY) * 0.3F / mapView.getZoomLevel();
        final int centerX = mapView.getScreenX();
        final int centerY = mapView.getScreenY();
        // Canvases wider than 600 px travel half their width, e.g. 1080 gives 540; narrower ones
        // travel their full width.
        final int maxDistance = DisplayManager.getInstance().getCanvasWidth() > 600 ? DisplayManager.getInstance().getCanvasWidth() / 2 : DisplayManager.getInstance().getCanvasWidth();
        final MapDescriptor map = currentMapData;
        final float speed = speedValue;
        final boolean isHorizontal = horizontal;
        postMessage(new AnimatedSprite(0, 0, 0, 0, 20, 600, 2, true) {
            float lastDistance;
            long lastRunTime = 0L;
            long pausedTime = 0L;
            long startTime = 0L;

            @Override
            public void drawFrame(Graphics graphics) {
                // Elapsed time comes from the sprite's duration minus its remaining time; the
                // first frame counts as 20 ms in.
                long now = duration - remaining();
                if (startTime == 0L) {
                    startTime = now - 20L;
                }
                long runTime = now - startTime;
                if (lastRunTime == 0L) {
                    lastRunTime = runTime;
                }
                long frameGap = runTime - lastRunTime;
                lastRunTime = runTime;
                float time = runTime - pausedTime;
                // A gap over 30 ms between frames counts as a pause: all but 20 ms are skipped, so
                // a 100 ms gap adds only 20 ms of travel.
                if (frameGap > 30L) {
                    float skipped = frameGap - 20L;
                    pausedTime += (long) skipped;
                    time -= skipped;
                }
                float progress = scaleY(time / 600.0F);
                float distance;
                // With eased progress the distance is speed × maxDistance × progress; otherwise a
                // decelerating formula in time is used.
                if (progress >= 0.0F) {
                    distance = speed * maxDistance * progress;
                } else {
                    distance = speed * time - time * time / 2.0F * 0.002F;
                }
                // The fling stops once the distance shrinks, the map data changes or the layer
                // stops.
                if (!(distance < lastDistance) && map == MapLayer2D.this.currentMapData && !MapLayer2D.this.stopped) {
                    lastDistance = distance;
                    int moveX;
                    int moveY;
                    if (isHorizontal) {
                        // The anchor moves against the drag along the dominant axis, and the other
                        // axis moves in proportion to the drag's slope.
                        float other = dy / dx * distance;
                        if (dx > 0.0F) {
                            moveX = (int) -distance;
                            moveY = (int) -other;
                        } else {
                            moveX = (int) distance;
                            moveY = (int) other;
                        }
                    } else {
                        float other = dx / dy * distance;
                        if (dy > 0.0F) {
                            moveX = (int) -other;
                            moveY = (int) -distance;
                        } else {
                            moveX = (int) other;
                            moveY = (int) distance;
                        }
                    }
                    // The movement is rotated back into screen orientation before it is added to
                    // the start position.
                    float[] fs = MapLayer2D.this.toScreenVector(new float[]{moveX, moveY});
                    int targetX = (int) fs[0] + centerX;
                    int targetY = (int) fs[1] + centerY;
                    MapLayer2D.this.mapView.clampAnchor(targetX, targetY, false);
                } else {
                    stop();
                }
                MapLayer2D.this.selfRef.paintContent(graphics);
            }

            @Override
            public Runnable createUpdateTask(Graphics graphics) {
                MapLayer2D.this.uiHost.setBackground(MapLayer2D.this.getTopPoint());
                return super.createUpdateTask(graphics);
            }

            @Override
            public Runnable resetState() {
                Runnable runnable = super.resetState();
                MapLayer2D.this.flinging = false;
                MapLayer2D.this.overlayLayer.refresh2();
                MapLayer2D.this.invalidateLayers();
                return runnable;
            }
        });
    }

    @Override
    public boolean isKeyReleased(int keyCode) {
        if (!stopped && !infoLayer.isActive() && !infoLayer.isTracking()) {
            startZoomAnimation(keyCode, 750);
            return true;
        }
        return false;
    }

    @Override
    public void scrollTo(int x, int y) {
        locationController.onTap(x, y);
    }

    @Override
    public boolean hitTest(int x, int y) {
        if (stopped)
            return false;
        touchHandler.reset(x, y);
        float[] fs = toMapPoint(new float[]{x, y});
        int mapX = (int) fs[0];
        int mapY = (int) fs[1];
        if (flinging)
            postMessage(null);
        multiTouch = false;
        flinging = false;
        rotationAnimating = false;
        if (pointerController != null)
            pointerController.onPress(mapX, mapY);
        boolean overlayHit = overlayLayer != null && overlayLayer.onPress(mapX, mapY);
        if (mapView.onPress(mapX, mapY)) {
            if (!overlayHit && infoLayer.getEnabled() && infoLayer.isActive())
                infoLayer.onPress(mapX, mapY);
            return true;
        }
        return false;
    }

    @Override
    public boolean isPointerPressed(int x, int y) {
        float[] fs = toMapPoint(new float[]{x, y});
        int mapX = (int) fs[0];
        int mapY = (int) fs[1];
        if (overlayLayer != null && overlayLayer.longPress(mapX, mapY)) {
            dispose();
            return true;
        }
        return false;
    }

    @Override
    public boolean isPointInside(int x, int y) {
        if (this.stopped)
            return false;
        touchHandler.onTouchUp(x, y);
        float[] fs = toMapPoint(new float[]{x, y});
        int mapX = (int) fs[0];
        int mapY = (int) fs[1];
        float[] start = toMapPoint(new float[]{manager.pressX, manager.pressY});
        int startX = (int) start[0];
        int startY = (int) start[1];
        HttpFetcher.cancelled = false;
        // Stopped before the handlers run, so its result can decide whether the release counts as
        // a drag.
        boolean timerFired = stopRefreshTimer();
        boolean handled;
        if (pointerController != null && pointerController.onRelease(mapX, mapY)) {
            dispose();
            handled = true;
        } else {
            handled = false;
        }
        if (infoLayer.getEnabled() && infoLayer.isActive()) {
            infoLayer.onRelease(mapX, mapY);
            if (overlayLayer != null)
                overlayLayer.refresh2();
            dispose();
            handled = true;
        }
        if (overlayLayer != null && overlayLayer.onTap(mapX, mapY)) {
            dispose();
            handled = true;
        }
        if (handled) {
            uiHost.setBackground(getTopPoint());
            return true;
        }
        boolean tracking = locationController.isActive();
        float velocityX = 0.0F;
        float velocityY;
        boolean fling;
        boolean consumed;
        // Without following, a fired task or pending drag consumes the release. A fling starts
        // only for a drag with heading offset 0 and a scale component above 0.1.
        if (!tracking && (timerFired || dragPending)) {
            dragPending = false;
            if (!timerFired && mapView != null && HeadingTracker.getOffset() == 0) {
                velocityX = Math.abs(getScaleX());
                velocityY = Math.abs(getScaleY());
                fling = velocityX > 0.1F || velocityY > 0.1F;
            } else {
                fling = false;
                velocityY = 0.0F;
            }
            consumed = true;
        } else {
            fling = false;
            velocityY = 0.0F;
            consumed = false;
        }
        if (fling) {
            startFling(x - manager.pressX, y - manager.pressY, velocityX, velocityY);
        } else {
            if (overlayLayer != null)
                overlayLayer.refresh2();
            uiHost.setBackground(getTopPoint());
        }
        if (consumed)
            return true;
        // A release within 40 px of the press point counts as a tap and is consumed.
        if (GeoUtils.isWithin(startX, startY, mapX, mapY, 40)) {
            int offset = HeadingTracker.getOffset();
            if (offset != 3) {
                switch (offset) {
                    case 5:
                        {
                            int height = MapView3.viewHeight;
                            break;
                        }
                    case 6:
                        {
                            int width = MapView3.viewWidth;
                            break;
                        }
                    default:
                        break;
                }
            } else {
                int width = MapView3.viewWidth;
                int height = MapView3.viewHeight;
            }
            return true;
        }
        // A non-tap release while following saves the heading mode and stops following; otherwise
        // the view handles it.
        if (locationController.isActive() && !multiTouch) {
            savedHeadingMode = HeadingTracker.hdgMode;
            setAutoScroll(false);
        } else {
            mapView.onRelease(mapX, mapY);
        }
        touchDownPos[0] = mapX;
        touchDownPos[1] = mapY;
        return false;
    }

    @Override
    public boolean intersectsRect(int x1, int y1, int x2, int y2) {
        if (this.stopped)
            return false;
        multiTouch = true;
        touchHandler.begin((float) x1, (float) y1, (float) x2, (float) y2);
        boolean overlayTouch = this.overlayLayer != null && this.overlayLayer.touchEnabled;
        boolean infoTouch = infoLayer.touchEnabled;
        boolean pathTouch = pathLayer.touchEnabled;
        if (this.overlayLayer != null)
            this.overlayLayer.touchEnabled = false;
        infoLayer.touchEnabled = false;
        pathLayer.touchEnabled = false;
        if (this.overlayLayer != null)
            this.overlayLayer.touchEnabled = overlayTouch;
        infoLayer.touchEnabled = infoTouch;
        pathLayer.touchEnabled = pathTouch;
        return true;
    }

    @Override
    public boolean containsRect(int x1, int y1, int x2, int y2) {
        stopRefreshTimer();
        multiTouch = true;
        touchHandler.onTouchDown(x1, y1, x2, y2);
        if (logoLayer.getEnabled()) {
            logoLayer.onRelease(x1, y1, x2, y2);
            zoomToLevel(logoLayer.frameIndex);
        }
        return true;
    }

    @Override
    public boolean isRectVisible(int x1, int y1, int x2, int y2) {
        if (stopped)
            return false;
        multiTouch = true;
        touchHandler.update(x1, y1, x2, y2);
        if (!logoLayer.getEnabled() && touchHandler.rotationLocked) {
            heading -= (int) touchHandler.headingChange;
            dispose();
        } else if (touchHandler.zoomLocked) {
            if (logoLayer != null && !logoLayer.getEnabled() && logoLayer.hasMovedFar(x1, y1, x2, y2)) {
                int snapHeading = locationController.isActive() && isRotated() ? HeadingTracker.simpleSmooth(30, heading, compassHeading) : heading;
                Image snapshot = mapView.renderTiles(1, snapHeading, false, logoLayer.animation.image, false);
                if (logoLayer != null) {
                    try {
                        logoLayer.enabled = true;
                        logoLayer.scheduleCompletion(recenterTask);
                        float[] offsets = getTrackPoints();
                        logoLayer.scale = getHeight();
                        logoLayer.frameIndex = getZoom();
                        logoLayer.animateFrames(snapshot, offsets);
                        logoLayer.setEnabled(true);
                        logoLayer.onPress(x1, y1, x2, y2);
                    } catch (Exception e) {
                        Logger.reportError("Fehler ", e);
                    }
                }
            }
            logoLayer.onDrag(x1, y1, x2, y2);
        }
        return true;
    }

    /** Maps screen coordinates into the rotated map plane. */
    private float[] toMapPoint(float[] fs) {
        if (isRotated()) {
            rotationTransform.transformPoints(fs, 0, fs, 0, 1);
        }
        return fs;
    }

    /** Rotates a movement vector around the origin. */
    private float[] toScreenVector(float[] fs) {
        if (isRotated()) {
            inverseTransform.transformPoints(fs, 0, fs, 0, 1);
        }
        return fs;
    }

    @Override
    public boolean handlePointer(int x, int y) {
        if (!this.stopped && !locationController.isActive() && !touchHandler.rotationLocked) {
            float[] fs = toMapPoint(new float[]{x, y});
            int mapX = (int) fs[0];
            int mapY = (int) fs[1];
            mapView.isInside(mapX, mapY);
            if (infoLayer.getEnabled() && infoLayer.isActive()) {
                infoLayer.isInside(mapX, mapY);
            } else if (2500 < MathUtil.squaredDistance(manager.pressX, manager.pressY, x, y)) {
                if (refreshTimer != null)
                    stopRefreshTimer();
                dragPending = true;
            }
            return false;
        }
        return false;
    }

    @Override
    public void draw(LocationHolder loc) {
        applyState(loc,null);
    }

    /**
     * Applies following, heading and stopped state, then picks the atlas level nearest to
     * loc.altitude. At level 0 it returns the rounded ratio of level area per zoomLevel to
     * altitude as a zoom factor: area 4000, zoomLevel 1, altitude 1000 gives (int)(4.5) = 4.
     * Results outside 2..7 and every other case return 1.
     */
    private int applyState(LocationHolder loc,MapDescriptor2 targetMap) {
        if(loc!=null) {
            locationController.setActiveTemporarily(loc.visible);
            HeadingTracker.setIsStopped(loc.selected);
            if(loc.scale!=-1.0F)
                setHeading(loc.scale);
            if(targetMap!=null&&loc.altitude!=-1.0&&targetMap instanceof MapAtlas) {
                MapAtlas mainMap = (MapAtlas) targetMap;
                int lu = mainMap.findNearestMapIndex(loc.altitude);
                if(lu>=0) {
                    mainMap.setCurrentMapIdx(lu);
                    if(lu==0) {
                        double mapSize = mainMap.getSource2().getArea()/zoomLevel;
                        if(mapSize>0.0) {
                            int hasAtlasLocation = (int) (mapSize/loc.altitude+0.5);
                            if(hasAtlasLocation>=2&&hasAtlasLocation<8)
                                return hasAtlasLocation;
                        }
                    }
                }
            }
        }
        return 1;
    }

	@Override
	public int getWidth() {
		return mapView!=null ? mapView.getZoomLevel() : 1;
	}

	@Override
	public int getHeight() {
		return mapView!=null ? mapView.getZoomLevel()/zoomLevel : 1;
	}

	/**
	 * The factor is multiplied by zoomLevel and the result applied to the host, view, panes,
	 * controller and picker: zoomLevel 4 with factor 2 gives 8.
	 */
	public void setZoomLevel(int zoomLevelX) {
		int currentScale = zoomLevel*zoomLevelX;
    	uiHost.setScale(currentScale);
    	mapView.setZoomLevel(currentScale);
		infoLayer.setZoomLevel(currentScale);
    	pathLayer.setZoomLevel(currentScale);
    	if (overlayLayer!=null)
    		overlayLayer.setZoomLevel(currentScale);
    	locationController.setFadeDelay(currentScale);
    	if (pointerController!=null)
    		pointerController.setZoomLevel(currentScale);
	}

    public void setHeading(float value) {
        // The float heading is truncated to whole degrees.
        heading = (int)value;
    }

    @Override
    public MapView.MapType getMapType() {
        return MapView.MapType.MAP_TYPE_2D;
    }

    @Override
    public void redraw() {
    	paused = false;
    }

    @Override
    public void pauseView() {
    	if (mapView!=null) {
    		mapView.detach();
    	}
    	paused = true;
    }

	@Override
	public void prepare() {
	}

	@Override
	public void layoutChanged() {
		if (!isSuspended()) {
			release(false);
		}
		clearState();

	}

	@Override
	public void setLocked(boolean isLocked) {
		if (overlayLayer!=null)
			overlayLayer.refresh(isLocked);
	}

	@Override
	public int getSize2() {
		return 0;
	}

	/**
	 * @param x map x coordinate to move to
	 * @param y map y coordinate to move to
	 */
	private static void moveMap(MapScreen map, int x, int y, boolean paintSpur, Coordinate c)
			throws InterruptedException {
		if (AndroidPlatform.instance.isSynchronous()) {
			if (c!=null) {
				map.getPoints(c);
			}
		} else {
			map.moveToAndRedraw(x, y, paintSpur);
		}
	}

    @Override
    public LayerProvider getTileSource() {
        return null;
    }

    @Override
    public void start() {
    }

    /** Shows or hides this layer's own fill; the map itself is painted by paintContent. */
    @Override
    public void setVisible(boolean enable) {
        this.visible = enable;
    }

    /** While frozen the map view draws nothing until all of its tiles are loaded. */
    @Override
    public void setFrozen(boolean frozen) {
        if (mapView != null)
            mapView.waitForImages = frozen;
    }

    @Override
    public void applyVariant(Variant aVar, Coordinate center) {
        addItem(aVar, center);
    }

    /** The raster map lets PoiManager cluster POIs that cover each other. */
    @Override
    public boolean allowsDuplicates() {
        return false;
    }

    @Override
    public boolean isInteractive() {
        return true;
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
