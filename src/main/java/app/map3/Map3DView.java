/*
 * Drives a native OpenGL terrain renderer (GLMap), feeding it elevation and texture tiles, POI
 * overlays and tracks, and forwarding gestures, compass headings and GPS fixes. createViewAsync
 * ends in initView, whose GLMap subclass routes tile callbacks to a TextureLoader and the
 * ElevationModelRegistry; loadTile picks heightmap and texture source, then waits up to 10 s for
 * the renderer before re-sending track and position. onTileLoaded pairs each elevation tile with
 * its POIs. Camera following is state shared by an ActivityController, static HeadingTracker
 * fields and bits 2 and 64 of PackFile.flags, which centerOn, onUpdate and updateTracking read or
 * change.
 */
package app.map3;

import java.util.Timer;
import java.util.TimerTask;

import onyx.android.AndroidPlatform;
import onyx.draw.ViewTransform;
import onyx.platform.SensorListenerRegistry;
import onyx.platform.SensorTracker;

import shared.onyx.airspace.AirspaceShape;
import shared.onyx.airspace.GeoUtils;
import shared.onyx.elevation.ElevationModelRegistry;
import shared.onyx.elevation.ElevationTile;
import shared.onyx.elevation.ElevationTileListener;
import shared.onyx.geo.BoundingBox;
import shared.onyx.geo.Coordinate;
import shared.onyx.geo.GpsFix;
import shared.onyx.lang.StringTable;
import shared.onyx.poi.Anchor;
import shared.onyx.poi.Poi;
import shared.onyx.poi.PoiCollection;
import shared.onyx.poi.catalog.PoiTypes;
import shared.onyx.track.Track;
import shared.onyx.track.TrackPoint;
import shared.onyx.util.ByteData;
import shared.onyx.util.ClipRegion;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.ExecutorId;
import shared.onyx.util.FloatCallback;
import shared.onyx.util.Logger;
import shared.onyx.util.StringUtil;
import shared.onyx.util.Task;
import shared.onyx.util.TaskExecutor;

import javax.microedition.ui.Font;
import javax.microedition.ui.Graphics;
import javax.microedition.ui.Image;
import javax.microedition.ui.Ticker;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.GameView;
import fendelor.apps.common.Grant;
import fendelor.apps.common.MapController;
import fendelor.apps.common.SessionTimer;
import fendelor.apps.common.Variant;
import fendelor.geo.HeadingTracker;
import fendelor.geo.IntervalTimer;
import fendelor.geo.Service2;
import fendelor.geo.Projection;
import fendelor.license.NodeRegistry;
import fendelor.map.atlas.MapAtlas;
import fendelor.map.atlas.MapDescriptor;
import fendelor.map.atlas.MapDescriptor2;
import app.poi.PoiLoadListener;
import app.poi.PoiManager;
import fendelor.store.Gate;
import fendelor.store.IconLoader;
import fendelor.store.PropertyManager;
import fendelor.ui.Dialogs;
import fendelor.ui.DisplayManager;
import fendelor.ui.LayeredCanvas;
import fendelor.ui.SceneLayer;

/**
 * 3D terrain map view.
 *
 * Manages a GLMap (native OpenGL renderer), the TextureLoader that fetches
 * elevation tile textures, POI overlays, track display, and all map gestures.
 */
public class Map3DView extends SceneLayer implements ClipRegion, FloatCallback, ElevationTileListener, MapController, Projection, MapView {

    // ------------------------------------------------------------------
    // Fields
    // ------------------------------------------------------------------

    /** Tile texture streamer — fetches heightmap textures for the OpenGL renderer. */
    private TextureLoader terrainRenderer;

    /** GPS state of the previous update. */
    private int  lastMode;

    /** Location mode saved when auto-follow is temporarily suspended. */
    private int  savedLocationMode;

    /** Last camera altitude reported by the GLMap callback. */
    private int  mapLabelPosition;

    /** True after the camera was moved by a gesture. */
    private boolean touchMoved;

    /** Runs the delayed teardown task. */
    private Timer         mainTimer;

    /** Hides the loading ticker a while after the map has started. */
    private Timer         pendingCallbacks;

    /** Scheduled task that destroys the map 10 minutes after it was hidden. */
    private TimerTask     teardownTask;

    /** True once the OpenGL map has been created and is usable. */
    public boolean viewCreated;

    /** Descriptor of the heightmap, used to project coordinates. */
    protected MapDescriptor       mapGeometry;

    /** The heightmap atlas. */
    protected MapDescriptor2       baseDesc;

    /** The active map source passed to setMap(). */
    protected MapDescriptor2       mapDesc;

    /** Pixel X of the last location the camera was centered on. */
    protected int                  screenX;

    /** Pixel Y of the last location the camera was centered on. */
    protected int                  screenY;

    /** Width of the map viewport in pixels. */
    protected int                  viewWidth;

    /** Height of the map viewport in pixels. */
    protected int                  viewHeight;

    /** Location recorded when the view was first centered or a track was set. */
    protected Coordinate           firstLocation;

    /** The route/track currently being displayed. */
    protected Track         trackRoute;

    /** True while the GPS fix lies on the heightmap. */
    protected boolean                onRoute;

    /** Underlying native OpenGL globe/map renderer. */
    protected GLMap                glMap;

    /** True when location tracking (auto-follow) is active. */
    private boolean               autoFollow;

    private int[]                 scratchPoint = new int[2];

    private ByteSource            byteSource = new ByteSource();

    /** Most recent location the camera was centered on. */
    protected Coordinate          lastLocation = null;

    /** Sensor registry, created on Android only. */
    private SensorListenerRegistry sensorRegistry = null;

    /** Last action 0 or 1 passed together with mode 1. */
    private int                   shadowMode = 0;

    /** True when navigation mode is active. */
    private boolean               navigating = false;

    /** True until the navigation notice has been shown once. */
    private boolean               showWarning = true;

    private int[]                 tmpScreen = new int[2];

    /**
     * Set by pauseView and layoutChanged, cleared by start and by the finish step of
     * createViewAsync; onTileLoaded sends nothing to the renderer while it is true.
     */
    private boolean paused = false;

    /**
     * Counts consecutive POI lookup timeouts after the first one; once it reaches 3,
     * fetchOverlayData stops calling the PoiManager until retryWindow resets it.
     */
    private int retryCount = 0;

    /**
     * Counts the fetchOverlayData calls skipped after retryCount reached 3; when it exceeds 10,
     * all three retry fields are reset and lookups resume.
     */
    private int retryWindow = 0;

    /**
     * Set by the first timeout of a run, so only the second and later consecutive timeouts raise
     * retryCount; a lookup that answers in time clears it again.
     */
    private boolean retryPending = false;

    private DynamicArray<Poi> overlayItems = null;

    public float            offsetX = 0.0f;

    public float            offsetY = 0.0f;

    public float            tiltAngle = 0.0f;

    public int              mapType = 0;

    /** Camera angle taken over from the viewport passed to loadMap(). */
    public float            heading = 0.0f;

    /**
     * Offset between POI categories and the type numbers the native renderer uses: sendClickedPoi
     * adds it and fetchOverlayData subtracts it, so renderer type 3 maps to category 10003 and
     * back.
     */
    private final int baseOverlayId = 10000;

    /**
     * POI type ids passed to PoiManager.getPoisInBox when overlays are fetched for a tile.
     */
    private DynamicArray<Integer> layerIds = new DynamicArray<Integer>();

    /** Camera-mode controller. */
    private MapActions cameraHandler;

    /** Track drawn while no track is selected. */
    private Track pendingRoute = null;

    /** Last snapped heading used for auto-follow. */
    private int lastHeading = 0;

    /**
     * Control panel that receives the altitude, the zoom level, access buttons and the follow
     * state from this view.
     */
    public GameView uiView;

    /**
     * Canvas of the DisplayManager; it carries the shadow ticker and the press position used by
     * isPointInside.
     */
    private LayeredCanvas screen;

    /** Controls GPS auto-follow of the camera. */
    protected ActivityController trackingControl;

    // ------------------------------------------------------------------
    // Construction
    // ------------------------------------------------------------------

    public Map3DView(GameView uiView) {
        // Returned by getTileSource and stopped in layoutChanged.
        this.cameraHandler = new MapActions(this);
        this.uiView = uiView;
        DisplayManager wmb = DisplayManager.getInstance();
        this.screen = wmb.canvas;
        // Must be created here because setAutoScroll, addItem and onUpdate call it without a null
        // check.
        trackingControl = createTrackingControl();
        // Only peaks and huts are requested for the terrain overlay; other POI types never reach
        // the renderer.
        this.layerIds.append(Integer.valueOf(PoiTypes.getInstance().peak.getId()));
        this.layerIds.append(Integer.valueOf(PoiTypes.getInstance().hut.getId()));
    }

    // ------------------------------------------------------------------
    // View creation / teardown
    // ------------------------------------------------------------------

    public void createViewAsync() {
        // Captured so the task's finish step can reach private members such as paused.
        final Map3DView me = this;
        TaskExecutor.execute(new Task() {

            @Override
            public void execute() {
                // Timers are created only when no renderer exists; refreshAll cancels and nulls
                // them, so a recreated view gets fresh ones here.
                if (glMap == null) {
                    mainTimer = new Timer();
                    pendingCallbacks = new Timer();
                }
            }

            @Override
            public void finish() {
                if (this.failure == null) {
                    try {
                        // getLevelIndex and getTileCount are passed as the viewport width and
                        // height, the same pair the touch calls hand to the renderer.
                        me.initView(me.getLevelIndex() , me.getTileCount());
                        me.addToManager();
                        // Clears the pause so onTileLoaded resumes delivering tiles to the new
                        // renderer.
                        me.paused = false;
                    } catch (Exception e_) {
                        Logger.logErrorWithCause("createNewView", e_);
                    }
                } else {
                    // Reached when execute threw; initView is then not called and the view stays
                    // uncreated.
                    Logger.reportError("Error!", this.failure);
                }
            }
        }, ExecutorId.MAP);
    }

    @Override
    public Object getPayload() {
        // Null before initView and after refreshAll.
        return this.glMap;
    }

    @Override
    public void reset() {
        // Sends mode 1003 with action 0; since the kind is not 1, navigation, sensors and
        // auto-follow are left unchanged.
        this.setMode(1003 , 0);
    }

    // ------------------------------------------------------------------
    // View lifecycle
    // ------------------------------------------------------------------

    @Override
    public void redraw() {
        // A usable map is shown again; a view never created is built asynchronously; a view that
        // is created but whose renderer is not yet usable is left alone.
        if (this.isEnabled()) {
            this.start();
        } else if (!this.viewCreated) this.createViewAsync();
        // Cancels a teardown scheduled by stop, so a map hidden less than 10 minutes ago is kept
        // instead of destroyed.
        if (this.teardownTask != null) {
            this.teardownTask.cancel();
        }
        // Registered here and removed in stop, so elevation tiles are only pushed while the view
        // is displayed.
        ElevationModelRegistry.getDefault().addListener((ElevationTileListener) this);
    }

    @Override
    public void stop() {
        // On Android the renderer is destroyed at once; elsewhere it is hidden and destroyed only
        // after 600000 ms, i.e. 10 minutes.
        if ( AndroidPlatform.instance.isAndroid() ) {
            if ( this.viewCreated ) {
                this.refreshAll();
            }
        } else {
            this.pauseView();
            this.teardownTask = new TimerTask() {

                @Override
                public void run() {
                    Map3DView.this.refreshAll();
                }
            };
            // Without mainTimer (never created, or already cancelled by refreshAll) no delayed
            // teardown is scheduled and the map stays paused.
            if (this.mainTimer != null) {
                this.mainTimer.schedule(this.teardownTask , 600000L);
            }
        }
        ElevationModelRegistry.getDefault().removeListener((ElevationTileListener) this);
    }

    /**
     * Reads the persisted zoom preference (value "1" = near, "2" = far).
     * Returns 1 on failure so the caller always gets a valid value.
     */
    private int getZoomSetting() {
        try {
            String value = PropertyManager.getInstance().getString("prop_3d_zoom" , "1");
            // Any stored string other than "1", including "2" or an unexpected value, yields 2.
            return value.equals("1") ? 1 : 2;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * Creates the GLMap, or shows the existing one if it is usable.
     *
     * @param x0 Viewport width in pixels
     * @param y0 Viewport height in pixels
     */
    public void initView(int x0, int y0) {
        // Stored before anything else so both branches see the new viewport size.
        this.viewWidth = x0;
        this.viewHeight = y0;
        // An already usable renderer is only shown again and the panel level resynced with the
        // stored zoom.
        if (this.glMap != null && this.isEnabled()) {
            this.glMap.showMap();
            int zoom = this.getZoomSetting();
            this.uiView.setLevel(zoom - 1);
        } else if (!this.viewCreated) {
            int zoom = this.getZoomSetting();
            // The panel level is zero-based: zoom setting 1 becomes level 0, setting 2 level 1.
            this.uiView.setLevel(zoom - 1);
            final Map3DView me_ = this;
            this.glMap = new GLMap(this , zoom) {

                // 0 means the loading ticker is hidden; otherwise the time in milliseconds when it
                // was shown.
                private long loadStart = 0;

                /**
                 * Returns the elevation tile for the given column and row and
                 * shows the loading ticker.
                 */
                @Override
                public String requestTile(int tileX, int tileY, long requestId) {
                    // Every elevation tile request shows the loading ticker before the path is
                    // returned by the registry.
                    setInteractionEnabled(true , false);
                    return ElevationModelRegistry.getDefault().tilePath(tileX , tileY);
                }

                /**
                 * Cancels the texture download for the specified tile.
                 */
                @Override
                public void breakTexTile(int tileX, int tileY, int zoomDelta) {
                    // zoomDelta is relative: with gl.zoomLevel 12 and zoomDelta 2 the download for
                    // level 14 is cancelled.
                    if ( me_.terrainRenderer != null ) {
                        GLMap gl = me_.glMap;
                        if ( gl != null && me_.isEnabled() ) {
                            me_.terrainRenderer.cancelTile(tileX , tileY , zoomDelta + gl.zoomLevel);
                        }
                    }
                }

                /**
                 * Cancels all pending texture tile requests.
                 */
                @Override
                public void breakTexTileAll() {
                    // Stops every queued texture request at once.
                    if ( me_.terrainRenderer != null ) me_.terrainRenderer.stop();
                }

                /**
                 * Queues a texture tile download for the given tile coordinates.
                 */
                @Override
                public void requestTexTile(int tileX, int tileY, int zoomDelta) {
                    // Requests are dropped while the renderer is not usable, so no download starts
                    // for a map being torn down.
                    if ( me_.terrainRenderer != null ) {
                        GLMap gl = me_.glMap;
                        if ( gl != null && me_.isEnabled() ) {
                            me_.terrainRenderer.requestTile(tileX , tileY , zoomDelta + gl.zoomLevel);
                            // After queuing, the ticker is hidden only if it has been showing for
                            // more than 3 s, so short bursts of requests keep it visible.
                            this.setInteractionEnabled(false , false);
                        }
                    }
                }

                /**
                 * Returns the next downloaded texture tile, or null if there is none.
                 */
                @Override
                public TextureLoader.TileEntry removeLastTile() {
                    // The renderer drains finished tiles one at a time; null tells it nothing is
                    // ready.
                    return me_.terrainRenderer != null ? me_.terrainRenderer.takeNextTile() : null;
                }

                /**
                 * Converts tile pixel coordinates at the current zoom level to
                 * [lat, lon], or null on failure.
                 */
                @Override
                public float[] toCoordinate(int pixelX, int pixelY, int tileRef) {
                    // Stays null when there is no loader, the map is not usable, the tile lookup
                    // finds nothing or throws.
                    float[] arrf = null;
                    if ( me_.terrainRenderer != null ) {
                    try {
                        GLMap gl = me_.glMap;
                        if ( gl != null && me_.isEnabled() ) {
                            // tileAt works at the renderer's current zoom level, not at a level
                            // passed in with the call.
                            Coordinate gc = me_.terrainRenderer.tileAt(pixelX , pixelY , gl.zoomLevel);
                            if ( gc != null ) arrf = new float[] {
                                (float)gc.getLatitude(), (float)gc.getLongitude()
                            };
                        }
                    } catch (Exception e_) {
                        arrf = null;
                    }
                    }
                    // Returns a two-element array of latitude then longitude, both narrowed to
                    // float.
                    return arrf;
                }

                /**
                 * Converts a geographic position to tile pixel coordinates at the
                 * current zoom level.
                 */
                @Override
                public int[] toPixel(float latVal, float lonVal, int tileRef) {
                    if ( me_.terrainRenderer != null ) {
                    GLMap gl = me_.glMap;
                    if ( gl != null && me_.isEnabled() ) {
                        // Returns null in the same cases as toCoordinate except that exceptions
                        // from tileCoords are not caught here.
                        return me_.terrainRenderer.tileCoords(latVal , lonVal , gl.zoomLevel);
                    }
                    }
                    return null;
                }

                @Override
                public boolean highlight(int pickId, float screenX, float screenY) {
                    // The access result of handleTap is not passed back; the renderer is always
                    // told the pick was handled.
                    me_.handleTap(pickId , screenX , screenY);
                    return true;
                }

                /**
                 * Receives the camera altitude from the native renderer.
                 */
                @Override
                public void setAltitudeTxt(int altitudeMeters) {
                    // Forwards only changes; since mapLabelPosition starts at 0, a first report of
                    // 0 m is not shown.
                    if (me_.mapLabelPosition != altitudeMeters) {
                        me_.setAltitudeLabel(altitudeMeters);
                        me_.mapLabelPosition = altitudeMeters;
                    }
                }

                /**
                 * Loads an icon for use in 3D scene labels and markers.
                 *
                 * @return byte[] of the image, or null if loading failed.
                 */
                @Override
                public byte[] loadIcon(String name) {
                    try {
                        // A failed read is logged and null returned, so the renderer gets no icon
                        // instead of an exception.
                        return IconLoader.readBytes(name , true);
                    } catch (Exception ex) {
                        Logger.logErrorWithCause("load byte icon faild", ex);
                    }
                    return null;
                }

                /**
                 * Receives a tapped POI from the native renderer and hands it
                 * to the POI layer.
                 */
                @Override
                public void sendClickedPoi(String name, float screenX, float screenY, int poiType) {
                    // Wraps the single tapped POI in a list and adds baseOverlayId, the reverse of
                    // fetchOverlayData, so renderer type 3 becomes category 10003.
                    final DynamicArray<Poi> pois = new DynamicArray<Poi>();
                    pois.add(new Poi(name , poiType + baseOverlayId , new Anchor(screenX , screenY , 0.0F)));
                    // setItems is posted through DisplayManager.runOnUi rather than called
                    // directly from the renderer callback.
                    DisplayManager.runOnUi(new Runnable() {

                        @Override
                        public void run() {
                            AppContext.getApp().getView().setItems(pois , false);
                        }
                    });
                }

                @Override
                public void onMessage(String taskName) {
                }

                /**
                 * Shows or hides the loading ticker. The ticker is hidden only
                 * after 3 s unless {@code immediate} is set.
                 */
                @Override
                public void setInteractionEnabled(boolean enabled, boolean immediate) {
                    // Example: shown at t=1000 ms, a non-immediate hide at t=3500 is ignored since
                    // 3500 is not above 4000, while one at t=4100 hides it and resets loadStart.
                    if ( enabled ) {
                        if ( this.loadStart == 0 ) {
                            this.loadStart = System.currentTimeMillis();
                            DisplayManager.setTickerText(true , StringTable.xH);
                        }
                    } else if ( immediate || System.currentTimeMillis() > this.loadStart + 3000 ) {
                        DisplayManager.setTickerText(false , StringTable.xH);
                        this.loadStart = 0;
                    }
                }
            };
            // The sensor registry is created once and kept across renderer rebuilds.
            if (AndroidPlatform.instance.isAndroid() && this.sensorRegistry == null)
                this.sensorRegistry = SensorListenerRegistry.create();
            // Marked created as soon as the Java object exists; isEnabled additionally waits for
            // glMap.isCreated before the map is treated as usable.
            this.viewCreated = true;
        }
    }

    // ------------------------------------------------------------------
    // Auto-follow control
    // ------------------------------------------------------------------

    @Override
    public void setAutoScroll(boolean enabled) {
        // The controller is switched first; its setVisible callback runs updateTracking, which
        // updates flags and the panel.
        this.trackingControl.setActiveTemporarily(enabled);
        // With a heading mode set, the camera is centered with the current camera angle and no
        // heading offset; otherwise setDisplay applies the compass heading.
        if (enabled && this.lastLocation != null) {
            HeadingTracker.enable(enabled);
            if (HeadingTracker.hdgMode != 0) {
                int angle = this.glMap != null ? this.glMap.cameraAngle : 0;
                this.centerOn(this.lastLocation , angle , 0);
            } else {
                this.setDisplay(this.lastLocation);
            }
        } else {
            // Disabling clears both follow flags that centerOn checks, so later centering uses the
            // plain positioning call.
            PackFile.flags.clear(2);
            PackFile.flags.clear(64);
        }
    }

    @Override
    public boolean isTracking() {
        return this.trackingControl != null && this.trackingControl.isActive();
    }

    @Override
    public boolean isMoving() {
        // onRoute is set from the last GPS fix, true only while it projected onto the heightmap.
        return this.onRoute;
    }

    @Override
    public void setLocked(boolean locked) {
        // The argument is not used; every call shows the same reminder.
        Dialogs.showReminder(StringTable.p , StringTable.xk);
    }

    @Override
    public void setLoading(boolean locked) {
        // Same reminder as setLocked; the flag is not read.
        Dialogs.showReminder(StringTable.p , StringTable.xk);
    }

    @Override
    public MapDescriptor2[] getTiles() {
        // Either entry may be null before the first loadTile.
        return new MapDescriptor2[] { this.mapGeometry , this.mapDesc };
    }

    @Override
    public Coordinate getTopPoint() {
        // The renderer's own camera position is preferred; if it is invalid or there is no
        // renderer, the last centered location is returned, which may be null.
        if (this.mapGeometry != null && this.glMap != null) {
            Coordinate loc = new Coordinate(this.glMap.nativeGetLocationLat() , this.glMap.nativeGetLocationLon() , 0.0F);
            if (loc.isValid()) return loc;
        }
        return this.lastLocation;
    }

    @Override
    public Coordinate getBottomPoint() {
        // The 3D view has no separate bottom corner, so both ends report the camera position.
        return this.getTopPoint();
    }

    @Override
    public void addItem(Variant dir, Coordinate coord) {
        // The controller is notified before the camera moves, for every variant.
        this.trackingControl.onShow(dir);
        if (dir == Variant.TRACK) {
            if (this.trackRoute != null) {
                // Centers on the midpoint of the track's start and end shifted 0.02° south: start
                // 47.0, end 47.2 gives 47.08. No track selected means no movement.
                this.lastLocation = this.trackCenter(this.trackRoute , -0.02, 0.0);
                this.setDisplay(this.lastLocation);
            }
        } else this.setDisplay(coord);
    }

    /**
     * Centers the camera on {@code c} with the current camera angle and the
     * sensor heading.
     *
     * @return the pixel position of {@code c} on the heightmap, or null.
     */
    public int[] setDisplay(Coordinate c) {
        // Uses the renderer's current camera angle, or 0 without a renderer, and the compass
        // heading as offset.
        int angle = this.glMap != null ? this.glMap.cameraAngle : 0;
        int offset = HeadingTracker.compHeading;
        return this.centerOn(c , angle , offset);
    }

    public int[] centerOn(Coordinate coord, int mode, int offset) {
        try {
            // A null or invalid coordinate falls back to the renderer's current position,
            // re-centered through setDisplay.
            if (coord != null && coord.isValid()) {
                // firstLocation is kept from the first valid call; only setTrack overwrites it
                // later.
                if (this.firstLocation == null) this.firstLocation = coord;
                this.lastLocation = coord;
                if (this.glMap != null && this.isEnabled()) {
                    // When either follow flag is set, the camera is placed with the given mode, 30
                    // and the heading offset; otherwise -1 is passed for both camera values and no
                    // offset.
                    boolean visible = PackFile.flags.isSet(2);
                    boolean loaded = PackFile.flags.isSet(64);
                    if (visible || loaded) {
                        this.glMap.nativeSetLocationLatLon((float) coord.getLatitude() , (float) coord.getLongitude() , mode , 30 , offset , 0);
                        // The pending route is drawn only while no track is selected, and it is
                        // re-sent on every follow-style centering.
                        if (this.pendingRoute != null && this.trackRoute == null) {
                            DynamicArray<TrackPoint> trkPts = this.pendingRoute.getPoints();
                            int trkSize = trkPts.size();
                            // Flattened as latitude/longitude pairs: point i occupies slots 2i and
                            // 2i+1, so 5 points need 10 floats.
                            float[] trkPtCoords = new float[trkSize * 2];
                            int i_ = 0;
                            int j_ = 0;
                            while (i_ < trkSize) {
                                TrackPoint tp2 = trkPts.get(i_);
                                trkPtCoords[j_] = (float) tp2.getLatitude();
                                trkPtCoords[j_ + 1] = (float) tp2.getLongitude();
                                ++i_;
                                j_ += 2;
                            }
                            // No waypoints or labels, render mode 1 and the course colour
                            // distinguish it from a selected track pushed by pushTrack.
                            this.glMap.nativeSetTrack(trkPtCoords , new float[0] , new String[0] , 1 , MapSymbols.courseColor[0]);
                        }
                    } else {
                        this.glMap.nativeSetLocationLatLon((float) coord.getLatitude() , (float) coord.getLongitude() , -1 , -1 , 0 , 0);
                    }
                }
                // The heightmap pixel position is returned and cached in screenX/screenY; without
                // a descriptor the method returns null even though the camera moved.
                if (this.mapGeometry != null) {
                    int[] anchor = this.mapGeometry.project(coord);
                    this.screenX = anchor[0];
                    this.screenY = anchor[1];
                    return anchor;
                }
            } else {
                Coordinate topPt = this.getTopPoint();
                if (topPt != null) this.setDisplay(topPt);
            }
        } catch (Exception e_) {
            // Any failure is only printed and the caller receives null.
            e_.printStackTrace();
        }
        return null;
    }

    @Override
    public float getMetresPerPixel() {
        // The 3D view reports PackFile.speed instead of a scale computed from the camera.
        return PackFile.speed;
    }

    @Override
    public LocationHolder getViewport() {
        // An empty holder is returned while the renderer is not usable.
        LocationHolder cs = new LocationHolder();
        if (this.glMap != null && this.isEnabled()) {
            cs.visible = this.trackingControl.isActive();
            cs.selected = HeadingTracker.isUsingGPS();
            // The camera angle is stored in scale; loadTile reads loc.scale back into heading, so
            // a viewport taken here round-trips the angle.
            cs.scale = this.glMap.nativeGetCameraAngle();
            cs.point = this.getTopPoint();
        }
        return cs;
    }

    /**
     * Updates the altitude indicator in the GameView control panel.
     * Called from the GLMap callback whenever the camera height changes.
     */
    public void setAltitudeLabel(int altMeters) {
        this.uiView.setAltitude(altMeters);
    }

    @Override
    public int getWidth() {
        // Reports the renderer's camera height instead of a pixel width, and 1 while the renderer
        // is not usable.
        return this.glMap != null && this.isEnabled() ? this.glMap.nativeGetCameraHeight() : 1;
    }

    @Override
    public LayerProvider getTileSource() {
        return this.cameraHandler;
    }

    /**
     * Forwards a mode/action change to the native GLMap engine.
     * Mode 1 also switches navigation and the sensors.
     *
     * @param kind The kind.
     * @param action The action.
     */
    public void setMode(int kind, int action) {
        // Without a renderer the call is dropped entirely, including the navigation side effects.
        if (this.glMap != null) {
            if (kind == 1) {
                // Only actions 0 and 1 are remembered; action 2 leaves shadowMode unchanged.
                if (action == 0 || action == 1) {
                    this.shadowMode = action;
                }
                // Every kind-1 call switches auto-follow off before navigation is set.
                this.setAutoScroll(false);
                // Action 2 turns navigation on; any other action turns it off, and the sensors
                // follow that state.
                this.navigating = action == 2;
                this.setSensorsEnabled(this.navigating);
                // The notice appears at most once per view instance.
                if (this.navigating && this.showWarning) {
                    Dialogs.showNotice(StringTable.bo , StringTable.bp);
                    this.showWarning = false;
                }
            }
            this.glMap.nativeSetMode(kind , action);
            // After mode 1000 with action 2 is sent, the stored shadow preference is reapplied as
            // mode 1001 through setMode.
            if (kind == 1000 && action == 2) {
                this.applyShadowSetting();
            }
        }
    }

    public void setDateTime(int year, int month, int day, int stamp, int zOre) {
        // Does nothing without both a renderer and the canvas that shows the ticker.
        if (this.glMap != null && this.screen != null) {
            this.glMap.nativeSetDateTimeUTC(year , month , day , stamp , zOre);
            this.screen.setTicker(new Ticker(StringTable.cE));
            TaskExecutor.execute2(new Runnable() {

                @Override
                public void run() {
                    int i_ = 0;
                    int percent = 0;
                    // Polls every 500 ms, up to 40 times (about 20 s), until the shadow
                    // calculation reports 100 percent.
                    while (i_ < 40 && percent < 100) {
                        try {
                            Thread.sleep(500);
                            // Stops early if the renderer was torn down or the sleep throws; the
                            // ticker is cleared in every case.
                            if (Map3DView.this.glMap != null) {
                                percent = Map3DView.this.glMap.nativeGetShadowPercent();
                                ++i_;
                                continue;
                            }
                        } catch (Exception e_) {
                            e_.printStackTrace();
                        }
                        break;
                    }
                    Map3DView.this.screen.setTicker(null);
                }
            });
        }
    }

    @Override
    public Track getSelection() {
        return this.trackRoute;
    }

    /**
     * Loads the heightmap and the given map source, then updates the GLMap
     * engine.
     *
     * On the first load a {@link TextureLoader} is created; a later load of another
     * map source stops the renderer and switches it (the same source is only shown
     * again). A background task
     * then waits for the GLMap, falls back to the 2D map on timeout, and
     * otherwise re-sends the selected track and the last location.
     *
     * @param descBase Map source whose textures are drawn on the terrain.
     * @param loc      Position and camera angle to seed the GLMap camera.
     * @return         true
     * @throws Exception  If no heightmap is available.
     */
    @Override
    public boolean loadTile(MapDescriptor2 descBase, LocationHolder loc) throws Exception {
        Coordinate pt = null;
        if (loc != null) {
            pt = loc.point;
            // loc.scale carries the camera angle, matching what getViewport stores.
            this.heading = loc.scale;
        }
        // --- Configure tile descriptors and centre position ---
        MapAtlas mapAt = MapAtlas.getHeightMapAtlas();
        // Thrown before any field changes, so a missing heightmap leaves the previous state
        // intact.
        if (mapAt == null) throw new Exception("#Heightmap not found!");
        this.baseDesc = mapAt;
        MapDescriptor mDesc = this.baseDesc.getSource2();
        if (pt != null) this.lastLocation = pt;
        // The projection descriptor always comes from the heightmap atlas, not from the texture
        // source.
        if (this.mapGeometry != mDesc) this.mapGeometry = mDesc;

        MapAtlas hmt;
        // Only MapAtlas sources drive textures; other sources leave the texture state as it was.
        if ( descBase != null && descBase instanceof MapAtlas ) {
            if (this.mapDesc == null || !descBase.equals((Object) this.mapDesc)) {
                this.mapDesc = descBase;
                hmt = (MapAtlas) this.mapDesc;
                // The first load creates the loader; later loads of a different source reuse it
                // after stopping pending downloads.
                if (this.terrainRenderer == null) {
                    this.terrainRenderer = new TextureLoader(hmt);
                } else {
                    this.terrainRenderer.stop();
                    // Clears the registry's stopped state that refreshAll sets, so elevation tiles
                    // flow again.
                    ElevationModelRegistry.getDefault().setStopped(false);
                    this.terrainRenderer.setMap(hmt);
                    int zoom = this.getZoomSetting();
                    if (this.glMap != null) {
                        // Kind 1 with action 0 also disables auto-follow and sensors before the
                        // renderer switches source with the stored zoom setting.
                        this.setMode(1 , 0);
                        this.setMode(1000 , 0);
                        this.glMap.setMap(hmt , zoom);
                    }
                }
            } else if ( AndroidPlatform.instance.isAndroid() && this.glMap != null ) {
                this.glMap.showMap();
            }
        }
        // --- Wait for the OpenGL engine ---
        TaskExecutor.execute2(new Task() {

            /**
             * Polls every 100 ms until GLMap is created (up to 10 s).
             * On timeout, falls back to the 2D map with an error alert.
             */
            @Override
            public void execute() throws InterruptedException {
                int waitTicks;
                // Waits in 100 ms steps, at most 100 steps (10 s), until the view is marked
                // created and the native renderer reports creation.
                for (waitTicks = 0; waitTicks < 100 && (!Map3DView.this.viewCreated || Map3DView.this.glMap == null || !Map3DView.this.glMap.isCreated()); ++waitTicks) {
                    Thread.sleep(100);
                }
                // On timeout the app reloads the same source as a 2D map with the current viewport
                // and shows an alert.
                if (waitTicks >= 100) {
                    Logger.logError("Init 3D Timeout, reload 2D map!");
                    AppContext.getApp().loadMapFrom(Map3DView.this.mapDesc , Map3DView.this.getViewport() , MapView.MapType.MAP_TYPE_2D);
                    Dialogs.showAlert(StringTable.p , StringTable.vY);
                }
            }

            /**
             * On success: shows the loading ticker for 3 s, re-draws the
             * current track, and centres the camera on the last location.
             */
            @Override
            public void finish() {
                if (this.failure == null) {
                    try {
                        // Shows the loading ticker now and hides it with the immediate flag 3 s
                        // later; without pendingCallbacks the ticker is not hidden by this step.
                        Map3DView.this.glMap.setInteractionEnabled(true, false);
                        if (Map3DView.this.pendingCallbacks != null) {
                            Map3DView.this.pendingCallbacks.schedule(new TimerTask() {

                                @Override
                                public void run() {
                                    if (Map3DView.this.glMap != null) {
                                        Map3DView.this.glMap.setInteractionEnabled(false, true);
                                    }
                                }
                            } , 3000L);
                        }
                        Track wpTrack = Map3DView.this.getSelection();
                        // Re-sends the selected track, which setTrack may have stored before the
                        // renderer was usable.
                        if (wpTrack != null) Map3DView.this.setTrack(wpTrack);
                        if (Map3DView.this.lastLocation != null) {
                            // Moves the camera plainly, then sends mode 1002 with the current
                            // camera angle.
                            Map3DView.this.glMap.nativeSetLocationLatLon((float) Map3DView.this.lastLocation.getLatitude() , (float) Map3DView.this.lastLocation.getLongitude() , -1 , -1 , 0 , 0);
                            int angle = Map3DView.this.glMap != null ? Map3DView.this.glMap.cameraAngle : 0;
                            Map3DView.this.glMap.nativeSetMode(1002 , angle);
                        }
                    } catch (Exception e_) {
                        e_.printStackTrace();
                    }
                } else {
                    this.failure.printStackTrace();
                }
            }
        });
        return true;
    }

    // ------------------------------------------------------------------
    // POI overlay delivery
    // ------------------------------------------------------------------

    /**
     * Loads the POIs inside {@code region} and encodes them as
     * "name,lat,lon,type" lines. After repeated timeouts the lookup is
     * skipped for a number of calls.
     */
    private byte[]  fetchOverlayData(BoundingBox region, DynamicArray<Integer> layers) {
        PoiManager poiMgr = PoiManager.getInstance();
        // One-element array so the anonymous listener can hand its result back to this method.
        final PoiCollection[] holder = new PoiCollection[1];
        // Blocks the calling thread until the listener signals or the wait runs out.
        final Gate cb = new Gate();
        PoiLoadListener listener = new PoiLoadListener() {

            @Override
            public void onPoisLoaded(PoiCollection result) {
                holder[0] = result;
                cb.signal();
            }
        };
        // Example: timeouts 1 to 4 in a row raise retryCount to 0, 1, 2, 3; the next 11 calls skip
        // the lookup and the 11th resets everything.
        if (retryCount < 3) {
            poiMgr.getPoisInBox(region, this.layerIds, listener);
            // Waits up to 2000 ms; a timely answer clears retryPending but leaves retryCount
            // unchanged.
            if (!cb.awaitSignal(2000)) {
                if (this.retryPending) {
                    ++this.retryCount;
                } else this.retryPending = true;
            } else this.retryPending = false;
        } else {
            ++this.retryWindow;
            if (this.retryWindow > 10) {
                this.retryCount = 0;
                this.retryWindow = 0;
                this.retryPending = false;
            }
        }
        // An empty string is returned when the lookup was skipped, timed out or found nothing.
        StringBuilder result = new StringBuilder("");
        if (holder[0] != null) {
            for (Poi poi : holder[0].getPois()) {
                Anchor geoAnchor = poi.getAnchor();
                String label = poi.getName();
                // Names longer than 32 characters are cut to their first 32.
                if (label.length() >= 32) label = label.substring(0 , 32);
                // Converts the category back to the renderer's type number by subtracting
                // baseOverlayId.
                int poiType = poi.getCategory() - this.baseOverlayId;
                // Each line reads label,lat,lon,type, for example "Summit,47.1,11.4,3", with
                // coordinates narrowed to float.
                result.append(label).append(",").append( (float)geoAnchor.getPoint().getLatitude() ).append(",").append((float) geoAnchor.getPoint().getLongitude()).append(",").append(poiType).append("\n");
            }
        }
        // Encoded with the platform default charset.
        return result.toString().getBytes();
    }

    /**
     * Called when an elevation tile has been loaded. Passes the POIs inside
     * the tile to the native renderer via {@link GLMap#notifyTiles}.
     *
     * @param tile The loaded elevation tile (or null).
     */
    @Override
    public void onTileLoaded(ElevationTile tile) {
        try {
            // Tiles arriving while paused are dropped, not queued.
            if (tile != null && !this.paused) {
                int l_ = tile.tileX;
                int t_ = tile.tileY;
                // The tile's corners are tile (x, y) and (x+1, y+1) converted by the registry.
                Coordinate topLeft = ElevationModelRegistry.getDefault().toGeoPoint(l_ , t_);
                Coordinate bottomRight = ElevationModelRegistry.getDefault().toGeoPoint(l_ + 1 , t_ + 1);
                // The box is built from the top-left longitude, bottom-right latitude,
                // bottom-right longitude and top-left latitude.
                byte[] overlayTexture = this.fetchOverlayData(new BoundingBox(topLeft.getLongitude(), bottomRight.getLatitude(), bottomRight.getLongitude(), topLeft.getLatitude()) , this.layerIds);
                GLMap nativeMap = this.glMap;
                // POIs are fetched even when the renderer is not usable, but only sent when it is.
                if (nativeMap != null && this.isEnabled()) {
                    nativeMap.notifyTiles(tile.data , overlayTexture , tile.key);
                }
            }
        } catch (Exception e_) {
            // Failures are printed and the tile is skipped.
            e_.printStackTrace();
        }
    }

    // ------------------------------------------------------------------
    // Map descriptors
    // ------------------------------------------------------------------

    /**
     * Returns the descriptor of the heightmap.
     */
    @Override
    public MapDescriptor getCursor() {
        return this.mapGeometry;
    }

    /**
     * Returns the map source whose textures are drawn on the terrain.
     */
    @Override
    public MapDescriptor2 getCenter() {
        return this.mapDesc;
    }

    /**
     * Returns the heightmap atlas.
     */
    @Override
    public MapDescriptor2 getPosition() {
        return this.baseDesc;
    }

    // ------------------------------------------------------------------
    // Tear-down
    // ------------------------------------------------------------------

    @Override
    public void refreshAll() {
        // Cleared first so isEnabled turns false and renderer callbacks stop forwarding work
        // during teardown.
        this.viewCreated = false;
        this.setSensorsEnabled(false);
        if (this.terrainRenderer != null) {
            // Stops the texture loader for good; loadTile reuses the same instance later via
            // setMap.
            this.terrainRenderer.shutdown(true);
        }
        // Marks the registry stopped; pauseView and loadTile clear this again.
        ElevationModelRegistry.getDefault().setStopped(true);
        // Timers are cancelled and nulled, so a later stop schedules no teardown until
        // createViewAsync makes new ones.
        if (this.mainTimer != null) {
            this.mainTimer.cancel();
            this.mainTimer = null;
        }
        if (this.pendingCallbacks != null) {
            this.pendingCallbacks.cancel();
            this.pendingCallbacks = null;
        }
        if(this.glMap != null) {
            // Hides the ticker immediately and stops the compass before rendering is suspended.
            this.glMap.setInteractionEnabled(false , true);
            if ( SensorTracker.isSensorAvailable() ) SensorTracker.stop();
            this.glMap.suspendRendering();
            
            // Waits in 100 ms steps, about 3 s at most, for the native side to set destroyed.
            int waitAttempts = 0;
            do {
                try {
                    Thread.sleep(100);
                    if(++waitAttempts > 30) break;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while(!this.glMap.destroyed);
        }
        if (this.glMap != null) {
            // destroyed is forced true even when the wait timed out, so isEnabled stays false for
            // this instance.
            this.glMap.destroyed = true;
            this.removeFromManager();
        }
        // The reference is dropped last, so the next redraw or createViewAsync builds a new
        // renderer.
        this.glMap = null;
    }

    public void setSensorsEnabled(boolean enable) {
        // Both the Android sensor registry, when present, and the SensorTracker are switched
        // together.
        if (enable) {
            if (this.sensorRegistry != null) this.sensorRegistry.register(this);
            if ( SensorTracker.isSensorAvailable() ) SensorTracker.start(this);
        } else {
            if (this.sensorRegistry != null) this.sensorRegistry.unregister(this);
            if ( SensorTracker.isSensorAvailable() ) SensorTracker.stop();
        }
    }

    // ------------------------------------------------------------------
    // Camera / zoom buttons
    // ------------------------------------------------------------------

    @Override
    public void commit() {
        if (this.glMap != null && this.isEnabled()) {
            // Scales the camera one step in; waitForRender uses -1 for the opposite direction.
            this.glMap.nativeScale(1);
            // onCameraHeightChanged has an empty body in this class.
            this.onCameraHeightChanged(this.glMap.nativeGetCameraHeight());
        }
    }

    @Override
    public void waitForRender() {
        if (this.glMap != null && this.isEnabled()) {
            this.glMap.nativeScale(-1);
            this.onCameraHeightChanged(this.glMap.nativeGetCameraHeight());
        }
    }

    // ------------------------------------------------------------------
    // Misc
    // ------------------------------------------------------------------

    @Override
    public boolean isSuspended() {
        // Suspended means the renderer is not usable, for any of the reasons isEnabled checks.
        return !this.isEnabled();
    }

    @Override
    public void dispose() {
        // Teardown runs only when a renderer exists.
        if (this.glMap != null) {
            this.refreshAll();
        }
    }

    /**
     * Switches the terrain between zoom setting 1 (near) and 2 (far),
     * persists the setting and re-centers on the current location.
     *
     * @param far 0 selects zoom setting 1, any other value zoom setting 2.
     */
    public void setZoomLevel(int far) {
        boolean lessLod;
        lessLod = far == 0;
        int zoomSetting = lessLod ? 1 : 2;
        // Nothing changes when the requested setting equals the stored one.
        if (this.getZoomSetting() != zoomSetting) {
            // The position is read before the renderer switches so the camera can return to it.
            Coordinate location = this.getTopPoint();
            // Requires a prior loadTile with a MapAtlas source, since the loader and renderer are
            // used without null checks.
            MapAtlas hmt = (MapAtlas) this.mapDesc;
            this.terrainRenderer.stop();
            ElevationModelRegistry.getDefault().setStopped(false);
            // Same reset sequence as loadTile: modes 1 and 1000 with action 0, then setMap with
            // the new zoom setting.
            this.setMode(1 , 0);
            this.setMode(1000 , 0);
            this.glMap.setMap(hmt , zoomSetting);
            try {
                // Persisted so getZoomSetting and the panel level agree with the renderer; if the
                // write fails the stored value stays old.
                PropertyManager.getInstance().setString("prop_3d_zoom" , zoomSetting == 1 ? "1" : "2");
            } catch (Exception e_) {
                // Cannot recover if property write fails.
            }
            // The selected track is cleared, which closes it in the renderer.
            if (this.getSelection() != null) this.setTrack((Track) null);
            this.setDisplay(location);
        }
    }

    // ------------------------------------------------------------------
    // Track display
    // ------------------------------------------------------------------

    /**
     * Returns a TrackPoint between the two corner points of {@code t_},
     * offset by {@code latOffset}/{@code lonOffset} degrees.
     */
    private TrackPoint trackCenter(Track t_, double latOffset, double lonOffset) {
        // Uses the start and end points only, not the full point list; results match
        // trackCenter(start 47.0, end 47.2) = 47.1 before any offset.
        TrackPoint p1 = t_.getStartPoint();
        TrackPoint p2 = t_.getEndPoint();
        double latMid = (p1.getLatitude() + p2.getLatitude()) * 0.5;
        double lonMid = (p1.getLongitude() + p2.getLongitude()) * 0.5;
        TrackPoint result = new TrackPoint();
        result.setLatitude(latMid + latOffset);
        result.setLongitude(lonMid + lonOffset);
        return result;
    }

    /**
     * Sets the active route/track and pushes it to the native renderer.
     *
     * @param t_ The track to display; null clears the current route.
     */
    @Override
    public void setTrack(Track t_) {
        if (t_ != null) {
            // The projection is updated whether or not the renderer is usable.
            t_.updateProjection(this.mapGeometry);
            // Without a usable renderer the track is only stored; loadTile's finish step pushes it
            // later.
            if (!this.isEnabled()) {
                this.trackRoute = t_;
            } else {
                try {
                    this.trackRoute = t_;
                    this.pushTrack(t_);
                } catch (Exception e_) {
                    e_.printStackTrace();
                }
            }
            // firstLocation is reset to the current location for every new track.
            this.firstLocation = this.lastLocation;
        } else {
            // Clearing closes the native track only when the renderer is usable; the field is
            // cleared in any case.
            if (this.glMap != null && this.isEnabled()) {
                this.glMap.nativeCloseTrack();
            }
            this.trackRoute = null;
        }
    }

    @Override
    public boolean isEnabled() {
        // All four conditions must hold; viewCreated alone becomes true before the native renderer
        // exists.
        return this.viewCreated && this.glMap != null && this.glMap.isCreated() && !this.glMap.destroyed;
    }

    @Override
    public void removePoint(Track t_) {
        // Stored as the pending route, drawn by centerOn while no track is selected.
        this.pendingRoute = t_;
        if (this.mapGeometry != null && t_ != null) t_.updateProjection(this.mapGeometry);
    }

    /**
     * Sends the track points and the named waypoints to the native
     * {@link GLMap} via {@link GLMap#nativeSetTrack}.
     *
     * @param track The track; ignored if null or if the GLMap is not usable.
     */
    protected void pushTrack(Track track) {
        // Track points and waypoints are sent together in one nativeSetTrack call.
        if (this.glMap != null && this.isEnabled()) {
            if (track == null) return;
            // getPoints2 supplies the drawn line; getPoints supplies the labelled waypoints.
            DynamicArray<TrackPoint> trkPts = track.getPoints2();
            int trkSize = trkPts.size();
            float[] trkCoords = new float[trkSize * 2];
            int j_ = 0;
            int i_ = 0;
            while (i_ < trkSize) {
                TrackPoint tp2 = trkPts.get(i_);
                trkCoords[j_] = (float) tp2.getLatitude();
                trkCoords[j_ + 1] = (float) tp2.getLongitude();
                ++i_;
                j_ += 2;
            }
            DynamicArray<TrackPoint> waypoints = track.getPoints();
            int wpSize = waypoints.size();
            float[] wpCoords = new float[wpSize * 2];
            String[] wpInfos = new String[wpSize];
            int j_2 = 0;
            int i_2 = 0;
            while (i_2 < wpSize) {
                TrackPoint wp = waypoints.get(i_2);
                wpCoords[j_2] = (float) wp.getLatitude();
                wpCoords[j_2 + 1] = (float) wp.getLongitude();
                // Labels line up with waypoint i at index i, while its coordinates sit at 2i and
                // 2i+1.
                wpInfos[i_2] = wp.getDisplayName();
                ++i_2;
                j_2 += 2;
            }
            int renderMode = 0;
            // Render mode 0 and the track colour distinguish a selected track from the pending
            // route drawn with mode 1.
            this.glMap.nativeSetTrack(trkCoords , wpCoords , wpInfos , renderMode , MapSymbols.trackColor[0]);
        }
    }

    /**
     * Returns the {@link AirspaceShape} of the active map atlas for the given
     * zoom level.
     *
     * @return The shape, or null when the map source is not set, is no
     *         {@link MapAtlas}, or the lookup fails.
     */
    private AirspaceShape getRegion(int tileKey) {
        // Null is returned when the map source is unset, is no MapAtlas, or the lookup throws;
        // each case is logged.
        AirspaceShape result = null;
        if (this.mapDesc != null) {
            try {
                if (this.mapDesc instanceof MapAtlas) {
                    MapAtlas hmt = (MapAtlas) this.mapDesc;
                    // The key passed in is looked up directly as a descriptor id.
                    result = hmt.findDescriptorById(tileKey);
                } else Logger.logError("hl() - mDesc kein MapAtlas \"" + this.mapGeometry.getClass().getName());
            } catch (Exception e_) {
                Logger.logErrorWithCause("hl()", e_);
            }
        } else Logger.logError("hl() - mDescBase==null?");
        return result;
    }

    /**
     * Checks access to the tapped position and, if needed, shows the access
     * information in the GameView.
     *
     * @return true if access to the position is granted
     */
    public boolean handleTap(int zoom, float x, float y) {
        // The renderer's current zoom level is used as the lookup key.
        int zoomLevel = this.glMap.zoomLevel;
        int imgX = 0;
        int imgY = 0;
        AirspaceShape styleInfo = null;
        try {
            styleInfo = this.getRegion(zoomLevel);
            if (styleInfo != null) {
                // The tapped x and y are wrapped in a Coordinate and converted to image pixels by
                // the shape.
                int[] imgCoord = styleInfo.pixelsFor(new Coordinate(x , y , 0.0F) , null);
                imgX = imgCoord[0];
                imgY = imgCoord[1];
            }
        } catch (Exception e_2) {
            Logger.logErrorWithCause("hl()", e_2);
        }
        // Without a shape access is granted; otherwise SessionTimer decides from shape, zoom level
        // and pixel position.
        Grant access0 = styleInfo == null ? Grant.GRANTED : SessionTimer.checkAccess(styleInfo , zoomLevel , imgX , imgY);
        boolean unlocked = SessionTimer.isUnlocked();
        // A locked session overrides any grant.
        if (!unlocked) access0 = Grant.DENIED;
        // PackFile decides whether the access information is shown for this result.
        if (PackFile.shouldShowAccessInfo(this , access0)) {
            ByteData innerNode = styleInfo != null ? styleInfo.getStyle() : null;
            String desc = StringUtil.joinNonEmpty(!unlocked ? StringTable.a : "" , access0.isGranted() ? StringTable.b : "" , "\n\n");
            // The locked node appears only for a locked session and the style node only when
            // access is granted.
            this.uiView.setButtons(new ByteData[] { !unlocked ? NodeRegistry.LOCKED_NODE : null , !access0.isGranted() ? null : innerNode}, desc , access0);
        }
        return access0.isGranted();
    }

    @Override
    public boolean hitTest(int x0, int y0) {
        // A new press resets the drag marker that isPointInside checks on release.
        this.touchMoved = false;
        if (this.glMap != null && this.isEnabled()) {
            // Touch down goes to the renderer with -1 for the missing second point and action 0.
            this.glMap.nativeSetTouch(x0 , y0 , -1 , -1 , this.getLevelIndex() , this.getTileCount() , 0);
        }
        return true;
    }

    // ------------------------------------------------------------------
    // Transition helpers
    // ------------------------------------------------------------------

    @Override
    public void pauseView() {
        // Only an existing, created view is hidden; the sensors are disabled in every case.
        if (this.viewCreated && this.glMap != null) {
            this.glMap.setInteractionEnabled(false , true);
            if ( SensorTracker.isSensorAvailable() ) SensorTracker.stop();
            this.paused = true;
            this.glMap.hideMap();
            // Requires the texture loader to exist once the renderer is created, since it is used
            // without a null check.
            this.terrainRenderer.stop();
            // Unlike refreshAll, pausing leaves the registry running so tiles load again after
            // start.
            ElevationModelRegistry.getDefault().setStopped(false);
        }
        this.setSensorsEnabled(false);
    }

    @Override
    public boolean isPointInside(int x0, int y0) {
        if (this.glMap != null && this.isEnabled()) {
            // The panel background is updated to the current camera position on every release.
            this.uiView.setBackground(this.getTopPoint());
            // A release within 40 px of the press counts as a tap and is sent to the renderer with
            // action 1.
            if (GeoUtils.isWithin(this.screen.pressX ,  this.screen.pressY , x0 , y0 , 40)) {
                this.glMap.nativeSetTouch(x0 , y0 , -1 , -1 , this.getLevelIndex() , this.getTileCount() , 1);
                return true;
            }
            // A release after no drag while following suspends auto-follow and saves the heading
            // mode so updateTracking can restore it.
            if (this.trackingControl.isActive() && !this.touchMoved) {
                this.savedLocationMode = HeadingTracker.hdgMode;
                this.setAutoScroll(false);
                this.glMap.nativeSetLocationLatLon((float) this.lastLocation.getLatitude() , (float) this.lastLocation.getLongitude() , -1 , -1 , 0 , 0);
            }
        }
        // Flag 2 is cleared for every release, whether or not the renderer is usable.
        PackFile.flags.clear(2);
        return true;
    }

    @Override
    public void layoutChanged() {
        // The camera-mode timer stops on every layout change.
        if (this.cameraHandler != null) {
            this.cameraHandler.stopTimer();
        }
        // Runs stop only once per pause, so repeated layout changes do not schedule repeated
        // teardowns.
        if (!this.paused) {
            if (this.glMap != null) {
                this.glMap.setInteractionEnabled(false , true);
            }
            this.stop();
            this.paused = true;
        }
    }

    @Override
    public MapType getMapType() {
        return MapView.MapType.MAP_TYPE_3D;
    }

    @Override
    public void start() {
        // Sensors are restored to the navigation state even when no renderer exists.
        this.setSensorsEnabled(this.navigating);
        // Showing the map also restores the panel zoom level and restarts the compass.
        if (this.viewCreated && this.glMap != null) {
            this.glMap.showMap();
            int zoom = this.getZoomSetting();
            this.uiView.setLevel(zoom - 1);
            if ( SensorTracker.isSensorAvailable() ) SensorTracker.start(this);
            this.paused = false;
        }
    }

    /**
     * Updates the map position from GPS fix data and advances the navigation
     * state machine.
     *
     * @param state The GPS status.
     * @param point The GPS fix.
     */
    @Override
    public void onUpdate(shared.onyx.geo.Track state, GpsFix point) {
        // Fixes are ignored while navigating or while the renderer is not usable.
        if (state != null && this.isEnabled() && !this.navigating) {
            // The status is cleared before its index is read.
            state.clear();
            int st = state.getIndex();
            Coordinate gp = point != null ? point.getPosition() : null;
            int[] pt_ = null;
            if (this.mapGeometry != null && gp != null) {
                // A fix counts as valid only when the heightmap descriptor maps it to a point;
                // only valid fixes update lastLocation.
                pt_ = this.mapGeometry.toXyPointInMap(gp);
            }
            boolean valid = pt_ != null;
            if (valid) this.lastLocation = gp;
            // The controller sees every fix, valid or not, before the state is handled.
            this.trackingControl.onFixEvent(st , valid , point);
            switch (st) {
            case 1: 
            case 4: 
                if (this.lastLocation != null && point != null) {
                    this.onRoute = valid;
                    boolean onHome = this.uiView.isReady();
                    // Compares the fix mode against 131072 exactly.
                    boolean homeFixed = point.getMode() == 131072;
                    if (this.onRoute && onHome) {
                        String[] setTxt = this.uiView.getOptions(1);
                        if (homeFixed) {
                            // Leaves the switch early, skipping the heading and follow steps;
                            // lastMode is still updated below.
                            if (this.lastMode == 1) {
                                break;
                            }
                            // Sets the panel option when the fix mode matches, and clears it only
                            // when the currently shown option is that same entry.
                            this.uiView.setIntSetting(StringTable.kl , 1);
                        } else if (setTxt != null && setTxt[0] == StringTable.kl) {
                            this.uiView.setIntSetting(null , 1);
                        }
                    }
                    // Leaving the heightmap resets the heading offset.
                    if (!this.onRoute) HeadingTracker.setOffset(0);
                    if (pt_ != null && this.trackingControl.isActive()) {
                        // HeadingTracker smooths the heading with step 15 against the previous
                        // value, which is stored for the next fix.
                        int snapStep = HeadingTracker.simpleSmooth(15 , this.lastHeading , -1);
                        int offset = HeadingTracker.compHeading;
                        this.lastHeading = snapStep;
                        // With a heading mode the smoothed heading is passed as camera mode;
                        // otherwise setDisplay uses the current camera angle.
                        if (HeadingTracker.hdgMode != 0) this.centerOn(this.lastLocation , snapStep , offset);
                        else this.setDisplay(this.lastLocation);
                        boolean visible = PackFile.flags.isSet(2);
                        boolean loaded = PackFile.flags.isSet(64);
                        // Sets flag 2 only when neither follow flag is set, so centerOn uses
                        // follow-style placement from the next fix on.
                        if (!visible && !loaded) PackFile.flags.set(2);
                    }
                }
                break;
            // States 2 and 3 both drop the on-route state and reset the heading offset.
            case 2: 
                this.onRoute = false;
                HeadingTracker.setOffset(0);
                break;
            case 3: 
                this.onRoute = false;
                HeadingTracker.setOffset(0);
                break;
            default:
                break;
            }
            // Stored for the comparison on the next fix.
            this.lastMode = st;
        }
    }

    // ------------------------------------------------------------------
    // Gesture forwarding
    // ------------------------------------------------------------------

    @Override
    public boolean containsRect(int x0, int y0, int x1, int y1) {
        if (this.glMap != null && this.isEnabled()) {
            // A two-point gesture goes to the renderer with action 1 and marks the press as a
            // drag.
            this.glMap.nativeSetTouch(x0 , y0 , x1 , y1 , this.getLevelIndex() , this.getTileCount() , 1);
            this.touchMoved = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean isRectVisible(int x0, int y0, int x1, int y1) {
        if (this.glMap != null && this.isEnabled()) {
            // Same as containsRect but with action 2.
            this.glMap.nativeSetTouch(x0 , y0 , x1 , y1 , this.getLevelIndex() , this.getTileCount() , 2);
            this.touchMoved = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean handlePointer(int x0, int y0) {
        if (this.glMap != null && this.isEnabled()) {
            // Single-point move with action 2; unlike the two-point calls it does not mark the
            // press as a drag.
            this.glMap.nativeSetTouch(x0 , y0 , -1 , -1 , this.getLevelIndex() , this.getTileCount() , 2);
        }
        return true;
    }

    @Override
    public boolean intersectsRect(int x0, int y0, int x1, int y1) {
        if (this.glMap != null && this.isEnabled()) {
            // Two-point gesture with action 0; it marks a drag like the other two-point calls.
            this.glMap.nativeSetTouch(x0 , y0 , x1 , y1 , this.getLevelIndex() , this.getTileCount() , 0);
            this.touchMoved = true;
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------
    // Sensor input
    // ------------------------------------------------------------------

    /**
     * Sets the GLMap azimuth from a new compass heading, corrected by the
     * display rotation.
     *
     * @param rawDeg New azimuth in degrees.
     */
    @Override
    public void accept(float rawDeg) {
        if (this.glMap != null && this.isEnabled()) {
            // Android subtracts glMap.mode × 90, other platforms add display rotation × 90; raw
            // 350 with rotation 1 gives 440, wrapped to 80, and Android raw 30 with mode 1 gives
            // -60, wrapped to 300.
            int deg = (int) rawDeg + (AndroidPlatform.instance.isAndroid() ? -this.glMap.mode * 90 : SensorTracker.getDisplayRotation() * 90);
            if (deg >= 360) deg -= 360;
            if (deg < 0) deg += 360;
            if (this.viewCreated && this.glMap != null) {
                this.glMap.azimuth = deg;
            }
        }
    }

    @Override
    public void setClip(float srcWidth, float srcHeight, float dstWidth, float dstHeight) {
        if (this.glMap != null && this.isEnabled()) {
            // The first three values set pan and tilt; the fourth value is used as azimuth.
            this.glMap.setPanTilt(srcWidth , srcHeight , dstWidth);
            this.glMap.setAzimuth(dstHeight);
        }
    }

    // ------------------------------------------------------------------
    // Plumbing
    // ------------------------------------------------------------------

    @Override
    public void paintContent(Graphics canvasGraphics) {
        // The placeholder is drawn only while the renderer is not usable; on Android nothing is
        // drawn until the view is created.
        if (!this.isEnabled()) {
            if ( AndroidPlatform.instance.isAndroid() && !this.viewCreated ) return;
            // getLevelIndex and getTileCount serve as the viewport width and height, so their
            // halves give the center.
            int centerX = getLevelIndex() / 2;
            int centerY = getTileCount() / 2;
            Font lastFont = canvasGraphics.getFont();
            Image img = IconLoader.loadImage("l_logo.png");
            canvasGraphics.drawImage(img , centerX , centerY , 3);
            // The label is placed 16 px below the logo's lower edge.
            centerY += img.getHeight() / 2 + 16;
            canvasGraphics.setFont(DisplayManager.fontSmallItalic);
            canvasGraphics.setColor(25802);
            canvasGraphics.drawString("3D" , centerX , centerY , 17);
            // The font is restored so other painters are not affected.
            canvasGraphics.setFont(lastFont);
        }
    }

    @Override
    public boolean isDisplayShown() {
        if (this.viewCreated && this.glMap != null) {
            return this.glMap.isShown();
        }
        return false;
    }

    public void applyShadowSetting() {
        if (this.glMap != null) {
            // The shadow preference defaults to on when it cannot be read.
            boolean on = true;
            try {
                on = PropertyManager.getInstance().getBoolean("prop_3d_shadow_dist");
            } catch (Exception e_) {
                // Use default on-state if property is missing/corrupted.
            }
            // Sent as mode 1001 with action 1 for on and 0 for off.
            this.setMode( 1001 , !on ? 0 : 1);
        }
    }

    // ------------------------------------------------------------------
    // updateTracking() — called by ActivityController when auto-follow
    // is switched on or off.
    // ------------------------------------------------------------------

    /**
     * Syncs the map view with the {@link ActivityController}'s state.
     *
     * @param wasEnabled the previous auto-follow state.
     * @param isEnabled  the new auto-follow state.
     */
    private void updateTracking(boolean wasEnabled, boolean isEnabled) {
        // Changes made while the renderer is not usable are not applied here, although autoFollow
        // is still stored by the caller.
        if (!this.isEnabled()) return;
        if (wasEnabled && !isEnabled) {
            // Auto-follow is switched off
            PackFile.flags.clear(2);
            PackFile.flags.clear(64);
            HeadingTracker.setActive(false);
            this.uiView.setEnabled(false);
            if (this.lastLocation != null) {
                this.glMap.nativeSetLocationLatLon((float) this.lastLocation.getLatitude() , (float) this.lastLocation.getLongitude() , -1 , -1 , 0 , 0);
            }
            this.uiView.render();
        }
        if (!wasEnabled) {
            this.uiView.setEnabled(isEnabled);
            if (isEnabled) {
                // Auto-follow is switched on
                boolean visible = PackFile.flags.isSet(2);
                boolean loaded = PackFile.flags.isSet(64);
                // A saved mode of 1 means isPointInside suspended following; it is restored and
                // flag 64 is used instead of flag 2.
                if (this.savedLocationMode == 1) {
                    HeadingTracker.setActive(true);
                    HeadingTracker.hdgMode = this.savedLocationMode;
                    this.savedLocationMode = 0;
                    PackFile.flags.clear(2);
                    PackFile.flags.set(64);
                } else if (!visible && !loaded) {
                    // Otherwise flag 2 is set only when neither flag is set yet.
                    PackFile.flags.set(2);
                }
                Service2.refresh();
                this.uiView.render();
            }
            // Marks a drag, so the next release does not suspend following until a new press
            // resets it.
            this.touchMoved = true;
        }
    }

    // ------------------------------------------------------------------
    // createTrackingControl() — instantiates the ActivityController strategy.
    // ------------------------------------------------------------------

    /**
     * Creates the ActivityController strategy instance that drives auto-follow
     * behaviour for this map.
     */
    private ActivityController createTrackingControl() {
        ActivityController ctrl = new ActivityController() {
            @Override
            protected boolean isVisible() {
                return Map3DView.this.autoFollow;
            }
            @Override
            protected void setVisible(boolean visible) {
                // The old state is read before autoFollow changes because updateTracking compares
                // old and new.
                boolean wasEnabled = isVisible();
                Map3DView.this.updateTracking(wasEnabled , visible);
                Map3DView.this.autoFollow = visible;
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
            protected void setTimerRunning(boolean running) {
                // running is passed through to setIsStopped, and a running timer also switches the
                // follow flags from 2 to 64.
                HeadingTracker.setIsStopped(running);
                if (running) {
                    PackFile.flags.clear(2);
                    PackFile.flags.set(64);
                }
            }
            @Override
            protected void scheduleTimer(IntervalTimer task) {
                // Interval timers run as app listeners rather than on this view's own timers.
                AppContext.getApp().getListeners().register(task);
            }
            @Override
            protected void cancelTimer(IntervalTimer task) {
                AppContext.getApp().getListeners().unregister(task);
            }
            @Override
            protected boolean isTouchActive() {
                // Touch activity is taken from the layer's own active state.
                return Map3DView.this.isActive();
            }
            @Override
            protected void setFadeDuration(int x_) {
            }
            @Override
            protected void setEnabledFlag(boolean val) {
            }
            @Override
            protected boolean isRunning() {
                return false;
            }
            @Override
            protected boolean shouldHide() {
                return true;
            }
            @Override
            protected void onStop() {
            }
        };
        return ctrl;
    }

    // ------------------------------------------------------------------
    // Interface stubs
    // ------------------------------------------------------------------

    @Override
    public int getZoom() {
        // The 3D view always reports zoom 1.
        return 1;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void draw(LocationHolder viewport) {
    }

    @Override
    public void setZoomable(boolean upload) {
    }

    @Override
    public Coordinate pointAt(int screenX, int screenY) {
        // Screen-to-geo conversion is not offered by this view; null is returned for any position.
        return null;
    }

    @Override
    public void tick() {
    }

    @Override
    public void applyPoint(TrackPoint point, boolean center) {
    }

    @Override
    public int[] project(Coordinate coord) {
        // Always null; centerOn projects through mapGeometry instead.
        return null;
    }

    @Override
    public boolean isMoving2() {
        return false;
    }

    /**
     * Called after each zoom step by commit and waitForRender.
     */
    public void onCameraHeightChanged(int height) {
    }

    @Override
    public boolean allowsDuplicates() {
        return false;
    }

    @Override
    public void scrollTo(int x0, int y0) {
    }

    @Override
    public void setDragging(boolean enabled) {
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public int getSize2() {
        return 0;
    }

    @Override
    public int getLayerZPosition() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public void prepare() {
    }

    @Override
    public Object getSource() {
        return null;
    }

    @Override
    public String toString() {
        return "Map3D";
    }

    @Override
    public void setVisible(boolean enable) {
        // Sets the layer field, independent of the controller's autoFollow state.
        this.visible = enable;
    }

    /** The 3D view has no track pane that could take the keys. */
    @Override
    public boolean isVisible() {
        return false;
    }

    /** The native renderer loads and draws its tiles itself; there is nothing to hold back. */
    @Override
    public void setFrozen(boolean frozen) {
    }

    @Override
    public void applyVariant(Variant aVar, Coordinate center) {
        // Variants take the same path as addItem, including the track-midpoint centering.
        this.addItem(aVar, center);
    }

    @Override
    public int getZoneNumber() {
        // The 3D view always reports zone 1.
        return 1;
    }
}
