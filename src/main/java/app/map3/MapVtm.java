/*
 * Shows a vector-tile map inside the app's layered canvas and adapts it to the app's
 * map-controller, projection and touch interfaces. Showing the layer (redraw) either resumes an
 * existing view through start or installs a GL-thread error handler and builds the layers on the
 * UI thread, where setViewSize marks the map attached. Hiding (stop) pauses rendering and
 * schedules refreshAll, which tears the view down after ten minutes. GPS events reach onUpdate,
 * which recentres through moveToPoint, while the touch callbacks pass presses, drags and pinches
 * to the input view. Bits 2 and 64 of PackFile.flags, which HeadingTracker and the activity
 * controller also change, decide whether a new position is jumped to or panned to, and whether the
 * target heading is 0 (bit 2 alone) or the given heading.
 */
package app.map3;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.midlet.MIDlet;

import onyx.draw.ViewTransform;
import onyx.platform.SensorListenerRegistry;
import onyx.platform.SensorTracker;

import shared.onyx.airspace.GeoUtils;
import shared.onyx.geo.Coordinate;
import shared.onyx.geo.GpsFix;
import shared.onyx.track.Track;
import shared.onyx.track.TrackPoint;
import shared.onyx.util.ClipRegion;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.ExecutorId;
import shared.onyx.util.FloatCallback;
import shared.onyx.util.Logger;
import shared.onyx.util.StringUtil;
import shared.onyx.util.Task;
import shared.onyx.util.TaskExecutor;
import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.GameView;
import fendelor.apps.common.Grant;
import fendelor.apps.common.MapController;
import fendelor.apps.common.Variant;
import fendelor.geo.HeadingTracker;
import fendelor.geo.IntervalTimer;
import fendelor.geo.Projection;
import fendelor.geo.Service2;
import fendelor.license.LicenseManager;
import fendelor.map.atlas.MapAtlas;
import fendelor.map.atlas.MapDescriptor;
import fendelor.map.atlas.MapDescriptor2;
import fendelor.navigation3.PositionHandler;
import fendelor.store.IconLoader;
import fendelor.tiles.MultiSourceDataSource;
import fendelor.ui.Dialogs;
import fendelor.ui.DisplayManager;
import fendelor.ui.LayeredCanvas;
import fendelor.ui.SceneLayer;

public class MapVtm extends SceneLayer implements ClipRegion, FloatCallback, MapController, Projection, MapListener, MapView {
   /**
    * Action code of the previous onUpdate call. A routing fix with action 1 that follows another
    * action 1 ends handling early.
    */
   private int lastEventType;
   /**
    * HeadingTracker.hdgMode saved when a drag leaves tracking. updateTracking restores it when it
    * is 1, and resets rotation when it is 0.
    */
   private int savedSetting;
   private SensorListenerRegistry hostRegistry;
   /**
    * Set by the pinch callbacks and by updateTracking, and cleared on each press. While it is
    * false and tracking is on, a drag only leaves tracking instead of moving the map.
    */
   private boolean dragging;
   private PositionHandler trackData;
   private int routeMode;
   private Timer idleTimer;
   private TimerTask idleTask;
   private MultiSourceDataSource mapLoader;
   private org.oscim.e.b.b.b_2 tileSource;
   private org.oscim.e.b.a.a_2 vectorLayer;
   private org.oscim.e.b.b.a.b_2 labelLayer;
   private org.oscim.e.d editLayer;
   private org.oscim.e.d selectionLayer;
   private org.oscim.e.d markerLayer;
   private ArrowLayer trackLayer;
   private MarkerLayer overlayController;
   private LocationLayer routeLayer;
   private Timer refreshTimer;
   /**
    * Value of field c seen by the last onPositionChanged, so the host scale is reset only when it
    * changes.
    */
   private double lastScale;
   /**
    * Returned by isMapActive and isEnabled. setViewSize sets it after layer setup, and refreshAll
    * clears it.
    */
   public boolean attached;
   protected MapDescriptor mapDescriptor;
   protected MapDescriptor2 activeMap;
   protected MapDescriptor2 selectedMap;
   protected int screenX;
   protected int screenY;
   protected int viewWidth;
   protected int viewHeight;
   protected Coordinate firstPoint;
   protected Track track;
   protected boolean routeActive;
   public RotationLayer rotationLayer;
   public boolean editing = false;
   protected Coordinate lastPosition = null;
   protected int heading = 0;
   protected int pitch = 0;
   private int[] viewportSize = new int[2];
   private boolean paused = false;
   /**
    * Set when a drag leaves tracking. While it is set, moveToPoint and its pan animation no longer
    * move the map to new positions.
    */
   private boolean panningFlag = false;
   public float pitchAngle = 0.0F;
   public float rollAngle = 0.0F;
   public float yawAngle = 0.0F;
   /**
    * 360 minus the last rotation reported by the rotation layer, so a reported 90 is stored as
    * 270. reset animates it back to 0, and getViewport saves it.
    */
   private float rotationOffset = 0.0F;
   /**
    * Alternates between 0 and 1 on each fix that arrives with neither flag bit set, so the fix
    * square is drawn on every other such fix.
    */
   public int toggle = 0;
   private org.oscim.f.c mapView = null;
   private MapControlView inputHandler = null;
   private TrackPoint selectedPoint = null;
   private boolean pendingRedraw = false;
   private MapDescriptor2 defaultMap = null;
   private boolean stateFlag = false;
   private boolean pausedFlag = false;
   /**
    * Track handed to removePoint. It is drawn into selectionLayer on each usable fix while no
    * track is selected.
    */
   private Track pendingTrack = null;
   /**
    * Previous result of HeadingTracker.simpleSmooth. It is fed back into the next call and used as
    * the heading.
    */
   private int lastZoom = 0;
   private CommandHandler mapEventHandler = new CommandHandler(this);
   private GameView mapHost;
   private LayeredCanvas mapState;
   protected ActivityController mapSettings;
   /**
    * State of the activity controller. setVisible stores the new value only after updateTracking
    * has compared it with the old one.
    */
   private boolean locationEnabled;

   // Native helpers used by the 3D renderer.
   static {
      // A failed load is only logged, so class initialisation still completes.
      try {
         System.loadLibrary("utils3d");
      } catch (UnsatisfiedLinkError e) {
         Logger.logErrorWithCause("Loading libutils3d failed: ", e);
      }
   }

   /**
    * Takes the shared canvas from DisplayManager and builds the activity controller. The map view
    * and its layers are created later, by the first redraw.
    */
   public MapVtm(GameView host) {
      this.mapHost = host;
      this.mapState = DisplayManager.getInstance().canvas;
      this.mapSettings = this.createSettings();
      this.mapSettings.fadeTimer.setLabel("VT");
   }

   /**
    * Wraps the current default uncaught-exception handler. Errors on threads whose name starts
    * with GLThread are shown as a hint on the UI thread and do not reach the previous handler; all
    * other errors are passed on to it. Layer setup is scheduled afterwards.
    */
   public synchronized void installErrorHandler() {
      Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
      Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
         @Override
         public void uncaughtException(Thread thread, Throwable error) {
            if (thread.getName().startsWith("GLThread")) {
               DisplayManager.runOnUi(new Runnable() {
                  @Override
                  public void run() {
                     Logger.logHint("Error: Vector-Map not supported on this device." + error.getMessage());
                  }
               });
            } else {
               previousHandler.uncaughtException(thread, error);
            }

         }
      });
      this.postInit();
   }

   /**
    * Runs the first setup on the UI thread in a fixed order: the layers must exist before
    * setViewSize marks the map attached and before the repaint timer starts, and paused is cleared
    * last. Width and height come from getLevelIndex and getTileCount, which paintContent also uses
    * as width and height.
    */
   private void postInit() {
      javax.microedition.ui.DisplayController.instance.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            MapVtm.this.initLayers();
            MapVtm.this.setViewSize(MapVtm.this.getLevelIndex(), MapVtm.this.getTileCount());
            MapVtm.this.setRepaintTimer(true);
            MapVtm.this.removeFromManager();
            MapVtm.this.mapState.containsLayer(MapVtm.this.inputHandler);
            MapVtm.this.paused = false;
         }
      });
   }

   /**
    * Creates the rotation layer, the input view, the data source and the overlay layers, each only
    * while its field is null, so repeated calls from postInit and start add nothing twice. Returns
    * false, and adds no overlay layer, when the data source cannot open the maps folder.
    */
   private boolean initLayers() {
      this.mapHost.setButtons(null, null, Grant.GRANTED);
      if(this.rotationLayer == null) {
         // These map callbacks keep the host scale and the arrow layer in step with changes to the
         // view.
         this.rotationLayer = new RotationLayer() {
            @Override
            protected void onViewChanged(float tilt, float persp, float scrollY) {
               MapVtm.this.mapHost.setScale(1.0F);
               if(MapVtm.this.trackLayer != null) {
                  MapVtm.this.trackLayer.drawArrow();
               }

            }

            @Override
            public void onPositionChanged(org.oscim.c.f mapPosition) {
               // Compares field c with the value from the previous call, so the host scale is
               // reset only when c changes.
               if(MapVtm.this.lastScale != mapPosition.c) {
                  MapVtm.this.mapHost.setScale(1.0F);
               }

               MapVtm.this.lastScale = mapPosition.c;
               if(MapVtm.this.trackLayer != null) {
                  MapVtm.this.trackLayer.drawArrow();
               }

            }

            @Override
            public void onRotationChanged(float angle) {
               // For example, a reported 90 is stored as 270 and passed to the host as 270.
               MapVtm.this.rotationOffset = 360.0F - angle;
               MapVtm.this.mapHost.setScore((int)MapVtm.this.rotationOffset);
            }

            @Override
            public void onMapUpdated() {
               if(MapVtm.this.trackLayer != null) {
                  // Re-applies the selected point on every map update, so the arrow layer and the
                  // location layer both keep it.
                  if(MapVtm.this.selectedPoint != null) {
                     MapVtm.this.trackLayer.setTarget(MapVtm.this.selectedPoint, true, !MapVtm.this.editing);
                     MapVtm.this.routeLayer.setPosition(new org.oscim.c.c(MapVtm.this.selectedPoint.getLatitude(), MapVtm.this.selectedPoint.getLongitude()));
                  }

                  MapVtm.this.trackLayer.drawArrow();
               }

            }
         };
      }

      if(this.inputHandler == null) {
         this.inputHandler = new MapControlView(MIDlet.a(), this.rotationLayer);
         this.mapView = this.inputHandler.getMap();
      }

      // Stays empty if reading the app property throws, and the maps path is then joined onto the
      // empty prefix.
      String appName = "";

      String mapsPath;
      try {
         appName = AppContext.getApp().getProperty("app");
      } catch (Exception e) {
         e.printStackTrace();
      }

      mapsPath = StringUtil.joinPath(appName, "maps/");
      if(this.mapLoader == null) {
         // Every source is accepted once the license manager is ready. Before that, the
         // showRestrictions argument decides.
         this.mapLoader = new MultiSourceDataSource() {
            @Override
            protected boolean acceptSource(String sourceType, boolean showRestrictions) {
               return LicenseManager.getInstance().isReady()?true:showRestrictions;
            }
         };
      }

      if(this.mapLoader.open(mapsPath, "")) {
         if(this.tileSource == null) {
            this.tileSource = this.mapView.a(this.mapLoader);
         }

         // Re-applies the stored route mode now that the view exists. Only the selector 1000 makes
         // setRouteMode pass a value to the view.
         this.setRouteMode(1000, this.routeMode);
         org.oscim.f.b_2 layers = this.mapView.i();
         // Each layer is appended once to the list returned by i(), in the order written here.
         if(this.vectorLayer == null) {
            this.vectorLayer = new org.oscim.e.b.a.a_2(this.mapView, this.tileSource);
            layers.add(this.vectorLayer);
         }

         if(this.labelLayer == null) {
            this.labelLayer = new org.oscim.e.b.b.a.b_2(this.mapView, this.tileSource);
            layers.add(this.labelLayer);
         }

         if(this.editLayer == null) {
            this.editLayer = new org.oscim.e.d(this.mapView, MapSymbols.trackColor[0], 4.0F);
            layers.add(this.editLayer);
         }

         if(this.selectionLayer == null) {
            this.selectionLayer = new org.oscim.e.d(this.mapView, MapSymbols.spurColor[0], 4.0F);
            layers.add(this.selectionLayer);
         }

         if(this.markerLayer == null) {
            this.markerLayer = new org.oscim.e.d(this.mapView, -16355939, 6.0F);
            layers.add(this.markerLayer);
         }

         if(this.trackLayer == null) {
            this.trackLayer = new ArrowLayer(this.mapView, MapSymbols.outlineColor, 6.0F);
            layers.add(this.trackLayer);
         }

         if(this.routeLayer == null) {
            this.routeLayer = new LocationLayer(this.mapView);
            layers.add(new org.oscim.e.a_2(this.mapView, this.routeLayer));
         }

         // Each call starts from a target heading of 0, and moveToPoint sets it again later.
         this.routeLayer.setTargetHeading(0.0F);
         if(this.overlayController == null) {
            this.overlayController = new MarkerLayer(this);
            this.overlayController.addToLayers(this.mapView, layers);
         }

         return true;
      } else {
         return false;
      }
   }

   @Override
   public Object getPayload() {
      return this.mapView;
   }

   // Animates the map rotation back to north in 20 steps.
   @Override
   public void reset() {
      // Runs on the HIGH executor and takes about 20 × 20 ms = 400 ms.
      TaskExecutor.execute(new Runnable() {
         @Override
         public void run() {
            // Steps take the shorter way round. An offset of 270 gives (360 − 270) / 20 = 4.5 per
            // step, so the angle climbs to 360 and the last rotation set is 0. An offset of 90
            // gives −4.5, so the angle falls to 0 and the last rotation set is 360.
            float stepSize = (MapVtm.this.rotationOffset > 180.0F?360.0F - MapVtm.this.rotationOffset:-MapVtm.this.rotationOffset) / 20.0F;
            float angle = MapVtm.this.rotationOffset + stepSize;

            for(int i = 0; (float)i < 20.0F; ++i) {
               MapVtm.this.rotationLayer.setRotation((double)(360.0F - angle));
               MapVtm.this.mapView.d();
               angle += stepSize;

               try {
                  Thread.sleep(20L);
               } catch (InterruptedException e) {

               }
            }

            MapVtm.this.rotationOffset = 0.0F;
         }
      }, ExecutorId.HIGH);
   }

   /**
    * Shows the layer. It resumes an existing view through start, or else builds one through
    * installErrorHandler. Since isMapActive returns attached, the second test holds whenever the
    * first one fails. Cancelling idleTask stops a teardown scheduled by stop from running.
    */
   @Override
   public void redraw() {
      if(this.isMapActive()) {
         this.start();
      } else if(!this.attached) {
         this.installErrorHandler();
      }

      if(this.idleTask != null) {
         this.idleTask.cancel();
      }

      this.mapHost.setScale(1.0F);
   }

   @Override
   public void setZoomable(boolean showControls) {
      this.mapSettings.setFadeEnabled(showControls);
   }

   @Override
   public void stop() {
      this.pauseView();
      // Each call schedules a new task that runs refreshAll. redraw cancels only the task stored
      // most recently.
      this.idleTask = new TimerTask() {
         @Override
         public void run() {
            MapVtm.this.refreshAll();
         }
      };
      // After a hide, onIdleTimeout runs after 600000 ms (10 minutes) unless show cancels the
      // task first. The timer is created on first use.
      if(this.idleTimer == null) {
         this.idleTimer = new Timer();
      }
      this.idleTimer.schedule(this.idleTask, 600000L);

   }

   /**
    * On the first call after a teardown this also marks the map attached. Sensor updates go to
    * accept when a sensor is available, and the listener registry is created only once and kept
    * across teardowns.
    */
   public void setViewSize(int width, int height) {
      this.viewWidth = width;
      this.viewHeight = height;
      if(!this.isMapActive() && !this.attached) {
         if(this.hostRegistry == null) {
            if(SensorTracker.isSensorAvailable()) {
               SensorTracker.start(this);
            }

            this.hostRegistry = SensorListenerRegistry.create();
         }

         this.attached = true;
      }

   }

   /**
    * Turning on with a known position first clears panningFlag, so moveToPoint moves the map
    * again. With HeadingTracker.hdgMode nonzero it reuses the stored heading and pitch; otherwise
    * setDisplay passes heading 0. Turning off recentres on the last position and clears both flag
    * bits, after which isInteractionBlocked reports true.
    */
   @Override
   public void setAutoScroll(boolean active) {
      this.mapSettings.setActiveTemporarily(active);
      HeadingTracker.enable(active);
      if(active && this.lastPosition != null) {
         this.panningFlag = false;
         if(HeadingTracker.hdgMode != 0) {
            this.moveToPoint(this.lastPosition, this.heading, this.pitch);
         } else {
            this.setDisplay(this.lastPosition);
         }
      } else {
         if(this.lastPosition != null) {
            this.setDisplay(this.lastPosition);
         }

         PackFile.flags.clear(2);
         PackFile.flags.clear(64);
      }

   }

   @Override
   public boolean isTracking() {
      return this.mapSettings != null && this.mapSettings.isActive();
   }

   @Override
   public boolean isMoving() {
      return this.routeActive;
   }

   @Override
   public void setLoading(boolean enabled) {
      Dialogs.showReminder(StringTable.p, StringTable.xk);
   }

   @Override
   public void setDragging(boolean enabled) {
      Dialogs.showReminder(StringTable.p, StringTable.xk);
   }

   @Override
   public MapDescriptor2[] getTiles() {
      return new MapDescriptor2[]{this.mapDescriptor, this.selectedMap};
   }

   /**
    * Falls back to lastPosition, which may be null, when no view exists, when b() returns false or
    * when the resulting coordinate is not valid.
    */
   @Override
   public Coordinate getTopPoint() {
      if(this.mapView != null) {
         org.oscim.c.f mapPos = new org.oscim.c.f();
         if(this.mapView.b(mapPos)) {
            Coordinate tileNumber = new Coordinate(mapPos.d(), mapPos.e(), 0.0F);
            if(tileNumber.isValid()) {
               return tileNumber;
            }
         }
      }

      return this.lastPosition;
   }

   @Override
   public Coordinate getBottomPoint() {
      return this.getTopPoint();
   }

   /**
    * The map recentres on point in every case, but the overlay is refreshed only for a non-null
    * variant.
    */
   @Override
   public void addItem(Variant value, Coordinate point) {
      this.mapSettings.onShow(value);
      this.setDisplay(point);
      if(value != null) {
         this.overlayController.onSizeChanged();
      }

   }

   /**
    * Returns the result of moveToPoint: the projected position, or null when there is no
    * descriptor or the point is null or invalid.
    */
   public int[] setDisplay(Coordinate point) {
      return this.moveToPoint(point, 0, HeadingTracker.compHeading);
   }

   /**
    * True while paused, or while neither bit 2 nor bit 64 is set. moveToPoint then jumps straight
    * to the point, and a running pan animation stops at its next step.
    */
   private boolean isInteractionBlocked() {
      return this.paused || !PackFile.flags.isSet(2) && !PackFile.flags.isSet(64);
   }

   /**
    * Callers pass the snapped heading as the second argument and HeadingTracker.compHeading
    * as the third. The third value is what reaches routeLayer.setTargetHeading. Both are stored
    * even when the point is rejected. The return value is null when there is no descriptor, when
    * the point is null or invalid, or when an exception is thrown.
    */
   public int[] moveToPoint(Coordinate point, final int heading, final int pitch) {
      this.heading = heading;
      this.pitch = pitch;

      try {
         if(this.mapDescriptor != null && point != null && point.isValid()) {
            // firstPoint keeps the earliest accepted point until setTrack overwrites it.
            if(this.firstPoint == null) {
               this.firstPoint = point;
            }

            this.lastPosition = point;
            // Projection goes through the map descriptor, not the view, so screenX and screenY are
            // updated even while the map is detached.
            int[] screenPos = this.mapDescriptor.project(point);
            if(this.isMapActive()) {
               this.pendingRedraw = false;
               boolean enabled = PackFile.flags.isSet(2);
               boolean primary = PackFile.flags.isSet(64);
               // Tracking branch: with bit 2 alone the target heading is 0, and with bit 64 set it
               // is the heading argument.
               if((enabled || primary) && this.mapSettings.isActive()) {
                  boolean hiking = enabled && !primary;
                  this.rotationLayer.setMode(4);
                  int targetHeading = hiking == true?0:heading;
                  this.rotationLayer.computeTarget(targetHeading);
                  this.routeLayer.setTargetHeading((float)pitch);
                  boolean vect;
                  // When HeadingTracker is active with stability 0, the third display mode is
                  // turned on in place of the second.
                  if(HeadingTracker.active && HeadingTracker.stability == 0) {
                     vect = true;
                  } else {
                     vect = false;
                  }

                  this.routeLayer.setDisplayModes(true, !vect, vect, true);
               } else {
                  this.rotationLayer.setMode(1);
                  this.routeLayer.setTargetHeading(0.0F);
                  this.routeLayer.setDisplayModes(true, false);
               }

               org.oscim.c.f mapPos = this.mapView.g();
               if(mapPos.b() <= 1.0D) {
                  mapPos.a(5000.0D);
                  this.mapHost.setScale(1.0F);
               }

               if(this.isInteractionBlocked()) {
                  // While a drag has taken over, as shown by panningFlag, new positions do not
                  // move the map.
                  if(!this.panningFlag) {
                     mapPos.a(point.getLatitude(), point.getLongitude());
                     this.mapView.a(mapPos);
                     this.mapView.a(true);
                     this.mapHost.setScale(1.0F);
                  }
               } else {
                  // Pan animation: five positions a quarter of the distance apart, 50 ms apart,
                  // ending on the point. For example, latitude 10 to 12 gives 10, 10.5, 11, 11.5
                  // and 12. start is an array so the task can advance it.
                  final double[] start = new double[]{mapPos.d(), mapPos.e()};
                  final double stepX = (point.getLatitude() - start[0]) / 4.0D;
                  final double stepY = (point.getLongitude() - start[1]) / 4.0D;
                  TaskExecutor.execute(new Runnable() {
                     @Override
                     public void run() {
                        for(int i = 0; i < 5; ++i) {
                           // Ends the animation early if the view is paused or both flag bits are
                           // cleared while it runs.
                           if(MapVtm.this.isInteractionBlocked()) {
                              return;
                           }

                           if(!MapVtm.this.panningFlag) {
                              org.oscim.c.f mapPos = MapVtm.this.mapView.g();
                              mapPos.a(start[0], start[1]);
                              MapVtm.this.mapView.a(mapPos);
                              MapVtm.this.mapView.a(true);
                           }

                           // The start is advanced even when panningFlag skips a move, so each
                           // later step still lands on its own fraction of the way.
                           start[0] += stepX;
                           start[1] += stepY;

                           try {
                              Thread.sleep(50L);
                           } catch (InterruptedException e) {

                           }
                        }

                     }
                  }, ExecutorId.HIGH);
               }
            }

            // Reached only for an accepted point, after any map movement.
            this.screenX = screenPos[0];
            this.screenY = screenPos[1];
            return screenPos;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return null;
   }

   @Override
   public float getMetresPerPixel() {
      return this.getMetersPerPixel();
   }

   /**
    * Captures the view state so that draw can restore it. altitude holds field c converted by
    * convertScale in the inverse direction, visible holds the tracking state, selected holds the
    * GPS usage and scale holds the rotation offset. Without a view, the holder is returned
    * unfilled.
    */
   @Override
   public LocationHolder getViewport() {
      LocationHolder loc = new LocationHolder();
      if(this.mapView != null) {
         loc.altitude = convertScale(this.mapView.g().c, true);
         loc.visible = this.mapSettings.isActive();
         loc.selected = HeadingTracker.isUsingGPS();
         loc.scale = this.rotationOffset;
         loc.point = this.getTopPoint();
      }

      return loc;
   }

   /**
    * Restores a state taken by getViewport. The forward convertScale undoes the inverse one, and a
    * rotation of 360 minus scale matches the way onRotationChanged stored it. A null point keeps
    * the current position.
    */
   @Override
   public void draw(LocationHolder loc) {
      if(loc != null) {
         org.oscim.c.f mapPos = this.mapView.g();
         mapPos.a(convertScale(loc.altitude, false));
         if(loc.point != null) {
            mapPos.a(loc.point.getLatitude(), loc.point.getLongitude());
         }

         this.mapSettings.setActiveTemporarily(loc.visible);
         HeadingTracker.setIsStopped(loc.selected);
         this.mapView.a(mapPos);
         this.rotationLayer.setRotation((double)(360.0F - loc.scale));
         this.mapView.a(true);
      }

   }

   /**
    * Only the selector 1000 changes the view: mode 1 selects HIKING, mode 2 BIKING and any other
    * mode DEFAULT. The mode is stored for every selector, and initLayers reapplies it with 1000.
    */
   public void setRouteMode(int v, int mode) {
      if(v == 1000) {
         switch(mode) {
         case 1:
            this.mapView.a(org.oscim.g.f.HIKING);
            break;
         case 2:
            this.mapView.a(org.oscim.g.f.BIKING);
            break;
         default:
            this.mapView.a(org.oscim.g.f.DEFAULT);
         }
      }

      this.routeMode = mode;
   }

   @Override
   public Track getSelection() {
      return this.track;
   }

   @Override
   public boolean isReady() {
      return this.isMapActive();
   }

   /**
    * Off the UI thread it polls every 100 ms, with no timeout, until the view exists. On the UI
    * thread it returns at once, so the result there is false until postInit has built the view.
    */
   private boolean waitForMapView() {
      if(!javax.microedition.ui.DisplayController.instance.isUiThread()) {
         while(this.mapView == null) {
            try {
               Thread.sleep(100L);
            } catch (Exception e) {

            }
         }
      }

      return this.mapView != null;
   }

   @Override
   public boolean loadTile(MapDescriptor2 descriptor, final LocationHolder loc) {
      if(!this.waitForMapView()) {
         return false;
      } else {
         // The saved state is applied before a map is chosen, so it takes effect even when false
         // is returned below.
         this.draw(loc);
         Coordinate point = null;
         if(loc != null) {
            point = loc.point;
         }

         // The active map is the descriptor handed in when it is a vector map (an imported .map
         // file's atlas), else the named default (found once and then cached), else the map handed
         // in. The descriptor argument decides whether the saved point is inside it.
         if(this.defaultMap == null) {
            this.defaultMap = MapAtlas.findByName("Vektorkarte World");
         }

         this.activeMap = descriptor != null && descriptor.getMapType() == MapView.MapType.MAP_TYPE_VECTOR || this.defaultMap == null ? descriptor : this.defaultMap;
         if(this.activeMap == null) {
            // no map to show (MAP_VECTOR before any map): nothing is loaded
            return false;
         }
         // Containment is tested against the descriptor passed in, when there is one. If the saved
         // point is outside that map, the map's centre is used instead, and lastPosition stays
         // null if the map has no centre.
         MapDescriptor source = (descriptor != null ? descriptor : this.activeMap).getSource2();
         MapDescriptor activeSource = this.activeMap.getSource2();
         MapView3.sharedSource = activeSource;
         this.selectedMap = this.activeMap;
         this.lastPosition = null;
         if(point != null && source.contains2(point)) {
            this.lastPosition = point;
         } else {
            Coordinate center = source.getCenter();
            if(center != null) {
               this.lastPosition = center;
            }
         }

         if(this.mapDescriptor != activeSource) {
            this.mapDescriptor = activeSource;
         }

         // The task's execute step is empty. Its finish step re-applies the track, recentres and
         // refreshes the overlay, unless the task recorded a failure.
         TaskExecutor.execute2(new Task() {
            @Override
            public void execute() {
            }

            @Override
            public void finish() {
               if(this.failure == null) {
                  try {
                     if(MapVtm.this.getSelection() != null) {
                        MapVtm.this.setTrack(MapVtm.this.getSelection());
                     }

                     if(MapVtm.this.lastPosition != null) {
                        MapVtm.this.moveToPoint(MapVtm.this.lastPosition, MapVtm.this.heading, MapVtm.this.pitch);
                     }

                     MapVtm.this.mapHost.isActive();
                     MapVtm.this.overlayController.onSizeChanged();
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               } else {
                  this.failure.printStackTrace();
               }

            }
         });
         // True only means a map was chosen; the map is updated later, when the task finishes.
         return true;
      }
   }

   @Override
   public MapDescriptor getCursor() {
      return this.mapDescriptor;
   }

   /**
    * loadTile sets selectedMap and activeMap to the same descriptor, so getCenter and getPosition
    * agree after each load.
    */
   @Override
   public MapDescriptor2 getCenter() {
      return this.selectedMap;
   }

   @Override
   public MapDescriptor2 getPosition() {
      return this.activeMap;
   }

   /**
    * Full teardown after the idle timeout. It unregisters from the sensor registry, drops the idle
    * timer so that stop creates a new one, puts the input view back on the canvas and clears
    * attached, so the next redraw builds the view again through installErrorHandler.
    */
   @Override
   public void refreshAll() {
      this.setRegistered(false);
      if(this.idleTimer != null) {
         this.idleTimer.cancel();
         this.idleTimer = null;
      }

      if(this.inputHandler != null) {
         this.clearPending();
         this.mapState.addLayer(this.inputHandler);
      }

      this.addToManager();
      this.attached = false;
   }

   public void setRegistered(boolean enabled) {
      if(enabled) {
         if(this.hostRegistry != null) {
            this.hostRegistry.register(this);
         }
      } else if(this.hostRegistry != null) {
         this.hostRegistry.unregister(this);
      }

   }

   /**
    * Halves field c of the current position and applies it. commit doubles the same field, so one
    * call of each restores the value. Both then redraw the selected track and refresh the overlay.
    */
   @Override
   public void waitForRender() {
      org.oscim.c.f mapPos = this.mapView.g();
      mapPos.a(mapPos.c * 0.5D);
      this.mapView.a(mapPos);
      this.refreshSelectedTrack();
      this.overlayController.onSizeChanged();
   }

   @Override
   public void commit() {
      org.oscim.c.f mapPos = this.mapView.g();
      mapPos.a(mapPos.c * 2.0D);
      this.mapView.a(mapPos);
      this.refreshSelectedTrack();
      this.overlayController.onSizeChanged();
   }

   @Override
   public boolean isSuspended() {
      return !this.isMapActive();
   }

   /**
    * While detached, only the first point is kept, as lastPosition. The track field is set only by
    * showTrack, which does nothing while detached. An exception from getPoint(0) leaves
    * lastPosition unchanged. While attached, an existing lastPosition is kept in preference to the
    * first point.
    */
   @Override
   public void setTrack(Track newTrack) {
      if(newTrack != null) {
         if(!this.isMapActive()) {
            try {
               this.lastPosition = newTrack.getPoint(0);
            } catch (Exception e) {
            }
         } else {
            try {
               if(this.lastPosition == null) {
                  this.lastPosition = newTrack.getPoint(0);
               }

               this.showTrack(newTrack);
               if(this.lastPosition != null) {
                  this.setDisplay(this.lastPosition);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         // firstPoint follows lastPosition on both branches and may be null.
         this.firstPoint = this.lastPosition;
      } else {
         // Clearing also drops the selected point, so onMapUpdated stops re-applying it.
         if(this.isMapActive()) {
            this.editLayer.c();
            this.mapView.a(true);
            this.routeLayer.setShowPoint(false);
            this.trackLayer.setTarget((TrackPoint)null, false, false);
            this.trackLayer.drawArrow();
            this.selectedPoint = null;
         }

         this.track = null;
      }

   }

   public boolean isMapActive() {
      return this.attached;
   }

   /**
    * The projection is updated only once a descriptor exists, but the track is kept for onUpdate
    * either way.
    */
   @Override
   public void removePoint(Track track) {
      this.pendingTrack = track;
      if(this.mapDescriptor != null && track != null) {
         track.updateProjection(this.mapDescriptor);
      }

   }

   public void refreshSelectedTrack() {
      if(this.track != null) {
         this.showTrack(this.track);
      }

   }

   /**
    * Draws the track's visible points while attached, after turning simplification off and
    * updating the projection. If the same track is passed again while its line holds points, the
    * overlay is refreshed first. The track field changes only here, so a call while detached has
    * no effect.
    */
   protected void showTrack(Track track) {
      if(this.isMapActive()) {
         if(track == this.track && !this.editLayer.d().isEmpty()) {
            this.overlayController.onSizeChanged();
         }

         if(track != null) {
            track.setSimplifyEnabled(false);
            track.updateProjection(this.mapDescriptor);
            DynamicArray<TrackPoint> pts = track.getVisiblePoints();
            int count = pts.size();
            this.editLayer.c();

            for(int selected = 0; selected < count; ++selected) {
               TrackPoint pt = pts.elementAt(selected);
               org.oscim.c.c tilePoint = new org.oscim.c.c(pt.getLatitude(), pt.getLongitude());
               this.editLayer.a(tilePoint);
            }

            this.track = track;
            this.selectionLayer.c();
            this.trackLayer.drawArrow();
            this.routeLayer.setShowPoint(true);
         } else {
            this.routeLayer.setShowPoint(false);
         }
      }

   }

   /**
    * Sets paused and stops the repaint timer at once on the calling thread. The view calls run
    * later on the UI thread. Nothing happens before the view exists.
    */
   @Override
   public void pauseView() {
      if(this.mapView != null) {
         this.paused = true;
         this.setRepaintTimer(false);
         this.clearPending();
         ((MIDlet)MIDlet.a).runOnUiThread(new Runnable() {
            @Override
            public void run() {
               org.oscim.a.b_2 view = (org.oscim.a.b_2)MapVtm.this.mapView;
               view.a().setVisibility(4);
               view.f();
               view.b(true);
            }
         });
      }
   }

   /**
    * Runs only once per pause. stop itself calls pauseView and schedules the idle teardown, and
    * the paused test keeps that from happening twice.
    */
   @Override
   public void layoutChanged() {
      if(!this.paused) {
         this.setRepaintTimer(false);
         this.stop();
         this.paused = true;
      }

   }

   @Override
   public MapType getMapType() {
      return MapType.MAP_TYPE_VECTOR;
   }

   /**
    * Reverses pauseView: it passes 0 where pauseView passes 4 and false where it passes true,
    * after making sure the layers exist. paused is cleared on the calling thread, before the UI
    * work runs.
    */
   @Override
   public void start() {
      if(this.mapView != null) {
         ((MIDlet)MIDlet.a).runOnUiThread(new Runnable() {
            @Override
            public void run() {
               MapVtm.this.initLayers();
               org.oscim.a.b_2 view = (org.oscim.a.b_2)MapVtm.this.mapView;
               view.a().setVisibility(0);
               view.b(false);
            }
         });
         this.removeFromManager();
         this.setRepaintTimer(true);
         this.paused = false;
      }

   }

   /**
    * Each enable replaces the timer with a new one that calls a(true) once a second after a
    * one-second delay, skipping calls while paused. Disabling cancels the timer but keeps the
    * reference, and cancelling a Timer a second time has no effect.
    */
   private void setRepaintTimer(boolean enabled) {
      if(enabled) {
         if(this.refreshTimer != null) {
            this.refreshTimer.cancel();
         }

         this.refreshTimer = new Timer();
         this.refreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
               if(!MapVtm.this.paused && MapVtm.this.mapView != null) {
                  MapVtm.this.mapView.a(true);
               }

            }
         }, 1000L, 1000L);
      } else if(this.refreshTimer != null) {
         this.refreshTimer.cancel();
      }

   }

   /**
    * Handles a GPS event while attached. The action is read from the track's index after clear():
    * actions 1 and 4 carry a fix, and actions 2 and 3 end movement. A fix counts as valid only
    * when toXyPointInMap places it in the map, and only then does it replace lastPosition.
    */
   @Override
   public void onUpdate(shared.onyx.geo.Track track, GpsFix gpsFix) {
      if(track != null && this.isMapActive()) {
         track.clear();
         int action = track.getIndex();
         Coordinate newPoint = null;
         if(gpsFix != null) {
            newPoint = gpsFix.getPosition();
         }

         int[] xyFix = null;
         if(this.mapDescriptor != null && newPoint != null) {
            xyFix = this.mapDescriptor.toXyPointInMap(newPoint);
         }

         boolean validFix = xyFix != null;
         if(validFix) {
            this.lastPosition = newPoint;
         }

         this.mapSettings.onFixEvent(action, validFix, gpsFix);
         boolean enabled = PackFile.flags.isSet(2);
         boolean primary = PackFile.flags.isSet(64);
         switch(action) {
         case 1:
         case 4:
            if(this.lastPosition != null && gpsFix != null) {
               this.routeActive = validFix;
               boolean autoMode = this.mapHost.isReady();
               int routing = gpsFix.getMode() == 131072?1:0;
               if(this.routeActive && autoMode) {
                  String[] selected = this.mapHost.getOptions(1);
                  // When the fix mode equals the tested value and the previous action was also 1,
                  // handling ends here. Recentring, the pending track and the fix square are
                  // skipped, but lastEventType is still updated.
                  if(routing != 0) {
                     if(this.lastEventType == 1) {
                        break;
                     }

                     this.mapHost.setIntSetting(StringTable.kl, 1);
                  } else if(selected != null && selected[0] == StringTable.kl) {
                     this.mapHost.setIntSetting((String)null, 1);
                  }
               }

               boolean desiredState = this.routeActive;
               if(validFix && this.mapSettings.isActive()) {
                  // The smoothed value is fed back through lastZoom and passed as the heading.
                  // HeadingTracker.compHeading goes in as the third argument, as in setDisplay.
                  int updateRate = HeadingTracker.simpleSmooth(15, this.lastZoom, -1);
                  int zoomLevel = HeadingTracker.compHeading;
                  this.lastZoom = updateRate;
                  if(HeadingTracker.hdgMode != 0) {
                     this.moveToPoint(this.lastPosition, updateRate, zoomLevel);
                  } else {
                     this.moveToPoint(this.lastPosition, 0, zoomLevel);
                  }

                  this.overlayController.onSizeChanged();
                  // The first tracked fix with neither bit set turns on bit 2, so later fixes pan
                  // with animation instead of jumping.
                  if(!enabled && !primary) {
                     PackFile.flags.set(2);
                  }
               }

               // Redrawn on every such fix until a track is selected.
               if(this.pendingTrack != null && this.track == null) {
                  DynamicArray<TrackPoint> pts = this.pendingTrack.getPoints2();
                  int count = pts.size();
                  this.pendingRedraw = true;
                  this.selectionLayer.c();

                  for(int i = 0; i < count; ++i) {
                     TrackPoint tilePoint = pts.elementAt(i);
                     org.oscim.c.c pt = new org.oscim.c.c(tilePoint.getLatitude(), tilePoint.getLongitude());
                     this.selectionLayer.a(pt);
                  }
               }

               this.markerLayer.c();
               int mod;
               // The toggle runs 0 → 1, which draws the square, then 1 → 0, which draws nothing,
               // so the square appears on alternate fixes.
               if(!enabled && !primary) {
                  mod = (this.toggle + 1) % 2;
                  this.toggle = mod;
                  if(mod > 0 && newPoint != null) {
                     // Draws a small square around the current fix.
                     org.oscim.c.f markerSize = this.mapView.g();
                     double decelerationFactor = 5.0D;
                     double lat = newPoint.getLatitude();
                     double angleRad = newPoint.getLongitude();
                     // The longitude half-width is 5 divided by a() of the position. The latitude
                     // half-width is that value scaled by the cosine of the latitude, so at 60°
                     // the latitude offset is half the longitude offset. The fifth point repeats
                     // the first to close the outline.
                     double latDelta = decelerationFactor / markerSize.a();
                     double lonDelta = Math.cos(3.1415926535897932D * lat / 180.0D) * latDelta;
                     org.oscim.c.c marker = new org.oscim.c.c(lat - lonDelta, angleRad - latDelta);
                     this.markerLayer.a(marker);
                     marker = new org.oscim.c.c(lat - lonDelta, angleRad + latDelta);
                     this.markerLayer.a(marker);
                     marker = new org.oscim.c.c(lat + lonDelta, angleRad + latDelta);
                     this.markerLayer.a(marker);
                     marker = new org.oscim.c.c(lat + lonDelta, angleRad - latDelta);
                     this.markerLayer.a(marker);
                     marker = new org.oscim.c.c(lat - lonDelta, angleRad - latDelta);
                     this.markerLayer.a(marker);
                  }

                  this.mapView.a(true);
               }
            }
            break;
         case 2:
            this.routeActive = false;
            break;
         case 3:
            this.routeActive = false;
            break;
         default:
            break;
         }

         // Stored for every action, including when handling ended early.
         this.lastEventType = action;
      }

   }

   /**
    * Does nothing before the arrow layer exists or for a null point. The point is remembered so
    * that onMapUpdated can re-apply it, and the arrow target's third argument is false while
    * editing.
    */
   @Override
   public void applyPoint(TrackPoint pt, boolean gotoPoint) {
      if(this.trackLayer != null && pt != null) {
         this.trackLayer.setTarget(pt, gotoPoint, !this.editing);
         this.routeLayer.setPosition(new org.oscim.c.c(pt.getLatitude(), pt.getLongitude()));
         this.selectedPoint = pt;
      }

   }

   /**
    * Starts initSource on the executor, and only while attached.
    */
   @Override
   public void prepare() {
      if(this.isReady()) {
         TaskExecutor.execute2(new Runnable() {
            @Override
            public void run() {
               if(MapVtm.this.mapLoader != null) {
                  MapVtm.this.mapLoader.initSource();
               }
            }
         });
      }
   }

   @Override
   public void tick() {
      this.overlayController.onSizeChanged();
   }

   /**
    * Press: clears dragging and stores the press position on the shared canvas for the 40-unit
    * check in isPointInside. It then forwards the press to the input view, to the overlay unless
    * editing, and to the activity controller. It returns true even when detached or paused.
    */
   @Override
   public boolean hitTest(int x, int y) {
      this.dragging = false;
      if(this.isMapActive() && !this.paused) {
         this.mapState.pressX = x;
         this.mapState.pressY = y;
         this.inputHandler.press(x, y);
         if(!this.editing) {
            this.overlayController.onPress(x, y);
         }

         this.mapSettings.onTap(x, y);
      }

      return true;
   }

   @Override
   public boolean isPointerPressed(int x, int y) {
      return this.isMapActive() && !this.paused?this.overlayController.scaleValue(x, y):false;
   }

   /**
    * Drag: while attached and not paused, it first updates the host background with getTopPoint
    * and refreshes the overlay.
    */
   @Override
   public boolean isPointInside(int absX, int absY) {
      if(this.isMapActive() && !this.paused) {
         this.mapHost.setBackground(this.getTopPoint());
         this.overlayController.onSizeChanged();
         // A move within 40 of the press counts as no drag, and in edit mode such a move records a
         // new point through editTrack2.
         if(GeoUtils.isWithin(this.mapState.pressX, this.mapState.pressY, absX, absY, 40)) {
            if(this.editing) {
               this.editTrack2();
            }

            return true;
         }

         // While tracking is on, the first drag outside a pinch only leaves tracking and saves
         // HeadingTracker.hdgMode. The map moves on later drags, once tracking is off or after a
         // pinch has set dragging.
         if(this.mapSettings.isActive() && !this.dragging) {
            this.savedSetting = HeadingTracker.hdgMode;
            this.setAutoScroll(false);
            this.panningFlag = true;
            this.rotationLayer.setMode(1);
            this.routeLayer.setDisplayModes(true, false);
         } else {
            this.panningFlag = false;
            this.inputHandler.drag(absX, absY);
         }
      }

      return true;
   }

   /**
    * Release: ignored while tracking is on. With a non-empty track, the centre of the view (half
    * of getLevelIndex and half of getTileCount) is converted through h().b into a coordinate. When
    * trackData is active, the nearer endpoint is chosen, with a tie going to the last point;
    * otherwise the track's snapped point is used.
    */
   @Override
   public boolean handlePointer(int x, int y) {
      if(this.isMapActive() && !this.paused && !this.mapSettings.isActive()) {
         this.inputHandler.release(x, y);
         this.overlayController.onRelease(x, y);
         if(this.track != null && this.track.getPointCount() > 0) {
            org.oscim.c.c mapPos = this.mapView.h().b(this.getLevelIndex() / 2, this.getTileCount() / 2);
            Coordinate mapCenter = new Coordinate(mapPos.a(), mapPos.b(), 0.0F);
            Coordinate newPoint;
            if(this.trackData != null && this.trackData.isActive()) {
               TrackPoint firstPoint = this.track.getFirstPoint();
               newPoint = firstPoint;
               TrackPoint lastPoint = this.track.getLastPoint();
               if(!(firstPoint.distanceWithAltitude(mapCenter) < lastPoint.distanceWithAltitude(mapCenter))) {
                  newPoint = lastPoint;
               }
            } else {
               newPoint = this.track.snapToTrack(mapCenter);
            }

            if(newPoint != null) {
               // The new TrackPoint carries only latitude and longitude.
               TrackPoint tilePoint = new TrackPoint();
               tilePoint.setLongitude(newPoint.getLongitude());
               tilePoint.setLatitude(newPoint.getLatitude());
               this.applyPoint(tilePoint, false);
            }
         }
      }

      return true;
   }

   /**
    * Pinch start. This and the two pinch methods below set dragging, so the next single-finger
    * drag pans the map instead of leaving tracking. All three return false while detached or
    * paused.
    */
   @Override
   public boolean intersectsRect(int x1, int y1, int x2, int y2) {
      if(this.isMapActive() && !this.paused) {
         this.inputHandler.multiPress(x1, y1, x2, y2);
         this.dragging = true;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Pinch move, which also redraws the selected track and refreshes the overlay.
    */
   @Override
   public boolean isRectVisible(int x1, int y1, int x2, int y2) {
      if(this.isMapActive() && !this.paused) {
         this.inputHandler.multiDrag(x1, y1, x2, y2);
         this.dragging = true;
         this.refreshSelectedTrack();
         this.overlayController.onSizeChanged();
         return true;
      } else {
         return false;
      }
   }

   @Override
   public boolean containsRect(int x1, int y1, int x2, int y2) {
      if(this.isMapActive() && !this.paused) {
         this.inputHandler.multiRelease(x1, y1, x2, y2);
         this.dragging = true;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Sensor heading plus 90° for each display-rotation step, wrapped once into 0–359. For example,
    * 300 with rotation 1 gives 390, stored as 30, and −10 with rotation 0 becomes 350. The cast
    * drops the fraction first. The view turns only when bit 64 is set without bit 2.
    */
   @Override
   public void accept(float val) {
      int rotation = (int)val + SensorTracker.getDisplayRotation() * 90;
      if(rotation >= 360) {
         rotation -= 360;
      }

      if(rotation < 0) {
         rotation += 360;
      }

      if(this.isMapActive() && !this.paused) {
         boolean enabled = PackFile.flags.isSet(2);
         boolean primary = PackFile.flags.isSet(64);
         if(!enabled && primary) {
            this.rotationLayer.computeTarget(rotation);
            this.routeLayer.setDisplayModes(true, false);
         }
      }

   }

   /**
    * Placeholder while detached: the logo at the middle of the view, and the 3D label at half the
    * height plus half the logo height plus 16. A height of 800 with a 100-pixel logo puts the
    * label at 466.
    */
   @Override
   public void paintContent(javax.microedition.ui.Graphics g) {
      if(!this.isMapActive()) {
         int width = this.getLevelIndex();
         int height = this.getTileCount();
         javax.microedition.ui.Font font = g.getFont();
         int yy = height / 2;
         javax.microedition.ui.Image image = IconLoader.loadImage("l_logo.png");
         g.drawImage(image, width / 2, yy, 3);
         yy += image.getHeight() / 2 + 16;
         g.setFont(DisplayManager.fontSmallItalic);
         g.setColor(25802);
         g.drawString("3D", width / 2, yy, 17);
         g.setFont(font);
      }

   }

   @Override
   public boolean isEnabled() {
      return this.attached;
   }

   @Override
   public void scrollTo(int keyCode, int charCode) {
      this.mapSettings.onTap(keyCode, charCode);
   }

   /**
    * Commands go to a CommandHandler created once per instance with this view as its target.
    */
   @Override
   public LayerProvider getTileSource() {
      return this.mapEventHandler;
   }

   /**
    * Applies a change of the activity controller's state, with prevActive as the state before the
    * change. Going from on to off clears both bits, turns HeadingTracker off and, when
    * savedSetting is 0, resets the rotation. Going from off to on enables the host, picks a mode
    * and sets dragging. Going from on to on changes nothing.
    */
   private void updateTracking(boolean prevActive, boolean active) {
      if(this.isMapActive() && !this.paused) {
         if(prevActive && !active) {
            PackFile.flags.clear(2);
            PackFile.flags.clear(64);
            HeadingTracker.setActive(false);
            this.mapHost.setEnabled(false);
            this.mapHost.render();
            if(this.savedSetting == 0) {
               this.rotationLayer.reset();
               this.routeLayer.setTargetHeading(0.0F);
            }

            this.rotationLayer.setMode(1);
            this.routeLayer.setDisplayModes(true, false);
         }

         if(!prevActive) {
            this.mapHost.setEnabled(active);
            if(active) {
               boolean enabled = PackFile.flags.isSet(2);
               boolean primary = PackFile.flags.isSet(64);
               this.rotationLayer.setMode(4);
               this.routeLayer.setDisplayModes(true, false);
               // savedSetting 1 is the HeadingTracker.hdgMode captured when a drag left tracking. It
               // restores that mode once and then resets to 0, so a later enable takes the
               // flag-based branches.
               if(this.savedSetting == 1) {
                  HeadingTracker.setActive(true);
                  HeadingTracker.hdgMode = this.savedSetting;
                  this.savedSetting = 0;
                  PackFile.flags.clear(2);
                  PackFile.flags.set(64);
                  this.routeLayer.setDisplayModes(true, true);
               } else if(!enabled && !primary) {
                  PackFile.flags.set(2);
                  this.routeLayer.setDisplayModes(true, true);
               } else if(!enabled && primary) {
                  HeadingTracker.setActive(true);
                  this.routeLayer.setDisplayModes(true, true);
               }

               Service2.update();
               this.mapHost.render();
            } else {
               this.rotationLayer.setMode(1);
               this.routeLayer.setDisplayModes(true, false);
            }

            this.dragging = true;
         }
      }

   }

   /**
    * Builds the activity controller bound to this view. Its running state is locationEnabled, its
    * changes go through updateTracking and its timers are registered with the app's listeners.
    * Starting its timer leaves bit 64 set without bit 2. The duration, enabled-flag and stop hooks
    * do nothing, isVisible always reports false and shouldHide always reports true.
    */
   private ActivityController createSettings() {
      return new ActivityController() {
         @Override
         protected boolean isRunning() {
            return MapVtm.this.locationEnabled;
         }

         @Override
         protected void setVisible(boolean value) {
            // prev must be read before locationEnabled is overwritten, because updateTracking
            // compares the two states.
            boolean prev = this.isRunning();
            MapVtm.this.updateTracking(prev, value);
            MapVtm.this.locationEnabled = value;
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
            HeadingTracker.setIsStopped(running);
            if(running) {
               PackFile.flags.clear(2);
               PackFile.flags.set(64);
            }

         }

         @Override
         protected void scheduleTimer(IntervalTimer anim) {
            AppContext.getApp().getListeners().register(anim);
         }

         @Override
         protected void cancelTimer(IntervalTimer anim) {
            AppContext.getApp().getListeners().unregister(anim);
         }

         @Override
         protected boolean isTouchActive() {
            return MapVtm.this.isActive();
         }

         @Override
         protected void setFadeDuration(int duration) {
         }

         @Override
         protected void setEnabledFlag(boolean enabled) {
         }

         @Override
         protected boolean isVisible() {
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
   }

   /**
    * Returns null before the rotation layer exists or when either screen coordinate is NaN. The
    * int cast truncates both coordinates toward zero.
    */
   @Override
   public int[] project(Coordinate position) {
      if(this.rotationLayer != null) {
         org.oscim.c.c mapPoint = new org.oscim.c.c(position.getLatitude(), position.getLongitude());
         org.oscim.c.h point = new org.oscim.c.h();
         this.rotationLayer.toScreenPoint(mapPoint, point);
         return !Double.isNaN(point.a) && !Double.isNaN(point.b)?new int[]{(int)point.a, (int)point.b}:null;
      } else {
         return null;
      }
   }

   @Override
   public Coordinate pointAt(int x, int y) {
      org.oscim.c.c pos = this.rotationLayer.fromScreenPoint((float)x, (float)y);
      return new Coordinate(pos.a(), pos.b(), 0.0F);
   }

   /**
    * Measures the distance between the map points under the two top corners and divides it by the
    * width from getLevelIndex. For example, 1000 m across 500 px gives 2.0.
    */
   private float getMetersPerPixel() {
      org.oscim.c.c point = this.rotationLayer.fromScreenPoint(0.0F, 0.0F);
      Coordinate p1 = new Coordinate(point.a(), point.b(), 0.0F);
      point = this.rotationLayer.fromScreenPoint((float)this.getLevelIndex(), 0.0F);
      Coordinate p2 = new Coordinate(point.a(), point.b(), 0.0F);
      return (float)p1.distanceWithAltitude(p2) / (float)this.getLevelIndex();
   }

   /**
    * A non-null handler enters edit mode and draws pendingTrack2 without clearing the current
    * track. A null handler clears the track and leaves edit mode. handlePointer and editTrack2
    * both use the stored handler.
    */
   @Override
   public void onItemSelected(PositionHandler tm, Track pendingTrack2) {
      this.trackData = tm;
      if(tm != null) {
         this.showTrack(pendingTrack2);
      } else {
         this.setTrack((Track)null);
      }

      this.setEditing(tm != null);
   }

   @Override
   public PositionHandler getItems() {
      return this.trackData;
   }

   /**
    * Redraws the selected track, and a newly selected point ends edit mode.
    */
   @Override
   public void onLayerChanged(TrackPoint pt, boolean selectedNew) {
      this.refreshSelectedTrack();
      if(selectedNew) {
         this.setEditing(false);
      }

   }

   /**
    * Records the coordinate from the view position's c() into the handler returned by getItems,
    * then clears the arrow target. Any exception, including one from a missing handler, is only
    * logged.
    */
   public void editTrack2() {
      try {
         this.mapView.a(true);
         org.oscim.c.c pos = this.mapView.g().c();
         Coordinate p = new Coordinate(pos.a(), pos.b(), 0.0F);
         this.getItems().recordPoint(p);
         this.trackLayer.setTarget((TrackPoint)null, true, false);
         this.trackLayer.drawArrow();
      } catch (Exception e) {
         Logger.writeLine("Error editTrack(): " + e);
      }

   }

   /**
    * The rotation layer switches to mode 2 only when editing goes from off to on. Leaving edit
    * mode keeps the current mode until another call sets one.
    */
   public void setEditing(boolean value) {
      if(value && !this.editing) {
         this.rotationLayer.setMode(2);
      }

      this.mapSettings.onVisibilityChanged(value);
      this.editing = value;
      this.routeLayer.setShowPen(value);
      this.trackLayer.drawArrow();
   }

   @Override
   public void setLocked(boolean value) {
      this.overlayController.onSizeChanged();
   }

   private void clearPending() {
   }

   // Converts between the map scale and the stored zoom value in either direction.
   private static double convertScale(double meters, boolean inverse) {
      double t5 = 2.6661926768574475E-5D;
      double t6 = -1.2442232492004476E-7D;
      // The two directions are exact inverses: forward gives 1 / (t5 × (x + t6)) and inverse gives
      // 1 / (y × t5) − t6, so converting a value one way and then back returns the original value.
      return inverse?1.0D / meters / t5 - t6:1.0D / (t5 * (meters + t6));
   }

   /**
    * This method and the fixed answers below do not depend on the map state.
    */
   @Override
   public int getZoom() {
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
   public void dispose() {
   }

   @Override
   public void setClip(float x, float y, float w, float h) {
   }

   @Override
   public void refresh() {
   }

   @Override
   public boolean isMoving2() {
      return false;
   }

   @Override
   public boolean allowsDuplicates() {
      return true;
   }

   @Override
   public boolean isVisible() {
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
   public int getZoneNumber() {
      return 1;
   }

   @Override
   public Object getSource() {
      return this;
   }

   @Override
   public String toString() {
      return "#MapVtm";
   }

   @Override
   public void setVisible(boolean enable) {
      // visible is an inherited field; the vector view itself is neither shown nor hidden here.
      this.visible = enable;
   }

   /** The vector renderer loads and draws its tiles itself; there is nothing to hold back. */
   @Override
   public void setFrozen(boolean frozen) {
   }

   /**
    * Same as addItem: recentres on center and refreshes the overlay only for a non-null variant.
    */
   @Override
   public void applyVariant(Variant aVar, Coordinate center) {
      this.addItem(aVar, center);
   }

   @Override
   public int getWidth() {
      return 1;
   }

   @Override
   public int getHeight() {
      return 1;
   }
}
