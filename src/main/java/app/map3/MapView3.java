/*
 * Holds a single map viewport position that every registered view shares. Anchor, shift, view size
 * and map size live in static fields, while each instance keeps only its zoom level, optional
 * scaling and the last position it was synced to. Views join a static Vector when constructed and
 * leave it through detach. updateLayout sets the sizes and notifies each view. clampAnchor turns a
 * wanted centre point into a clamped anchor plus an overshoot shift and hands it to setAnchor,
 * which stores it and pushes it to the other enabled, moving views through syncViews. Subclasses
 * override the empty hooks.
 */
package app.map3;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;
import onyx.android.AndroidPlatform;
import shared.onyx.geo.Coordinate;
import shared.onyx.microedition.lcdui.ScalingGraphics;
import shared.onyx.util.Logger;
import fendelor.apps.common.AppContext;
import fendelor.geo.HeadingTracker;
import fendelor.map.atlas.MapDescriptor;
import fendelor.ui.DisplayManager;

public abstract class MapView3 implements MapListener2 {
   public static boolean visible = true;
   public static boolean dirty = false;
   public static boolean focusable = true;
   /**
    * Top-left of the viewport in map coordinates after clamping, shared by all views.
    */
   protected static int anchorX;
   protected static int anchorY;
   /**
    * Part of the wanted position that clamping cut off, negative past the near edge. The getters
    * add it back to recover the unclamped position.
    */
   protected static int shiftX;
   protected static int shiftY;
   /**
    * Each is at least the matching view size, so a small map still fills the view.
    */
   protected static int mapWidth;
   protected static int mapHeight;
   public static int viewWidth;
   public static int viewHeight;
   public static int halfWidth;
   public static int halfHeight;
   public static int scrollStep;
   protected static float zoomFactor;
   private ScalingGraphics transform = null;
   /**
    * Half the difference between the long and short view sides; for example 800 by 480 gives 160.
    */
   protected static int squareOffset;
   /**
    * Registry of live views, created lazily by the constructors or updateLayout and set to null by
    * releaseAll.
    */
   protected static Vector views;
   public static boolean clippedX;
   public static boolean clippedY;
   public static int tileKey;
   public static MapDescriptor sharedSource;
   static boolean updating;
   static boolean wrapping;
   protected MapListener canvas;
   /**
    * Integer zoom used by the scale methods; 1 means no scaling, and setZoomLevel accepts only
    * values below 16.
    */
   protected int zoomLevel = 1;
   protected int padding;
   /**
    * Position last pushed to this view by syncViews. Comparing against it lets a view skip updates
    * it already has.
    */
   protected int lastAnchorX;
   protected int lastAnchorY;
   protected int lastShiftX;
   protected int lastShiftY;
   protected boolean active;
   /** Cleared while a two-finger gesture is handled by the map canvas. */
   public boolean touchEnabled = true;

   protected MapView3(MapListener var1) {
      // Padding of 6 density-independent pixels, converted to device pixels.
      this.padding = MIDlet.dpToPx(6);
      this.canvas = var1;
      if (views == null) {
         views = new Vector();
      }

      if (!views.contains(this)) {
         views.addElement(this);
      }

   }

   protected MapView3(MapListener var1, MapDescriptor var2) {
      this.padding = MIDlet.dpToPx(6);
      this.canvas = var1;
      // Zero sizes leave the view size alone and only set the map size from var2. Views registered
      // earlier are notified before this one is added.
      updateLayout(0, 0, var2);
      if (!views.contains(this)) {
         views.addElement(this);
      }

   }

   protected javax.microedition.ui.Graphics applyTransform(javax.microedition.ui.Graphics var1) {
      if (this.transform == null) {
         return var1;
      } else {
         // The scaling wrapper draws through the graphics passed in. Without a scale set through
         // setZoom, the graphics are returned unchanged.
         this.transform.attach(var1);
         return this.transform.getGraphics();
      }
   }

   protected void setZoom(float var1) {
      // Without platform scaling support no wrapper is created, and getZoom keeps returning 1.
      if (AndroidPlatform.instance.isScalingEnabled()) {
         if (this.transform == null) {
            this.transform = new ScalingGraphics();
         }

         this.transform.scale = var1;
      }

   }

   protected float getZoom() {
      return this.transform == null ? 1.0F : this.transform.scale;
   }

   /**
    * The first argument becomes the height and the second the width, in the same order as
    * updateLayout.
    */
   public static void setViewSize(int var0, int var1) {
      viewWidth = var1;
      viewHeight = var0;
   }

   @Override
   public void onHover(int var1, int var2) {
      setViewSize(var1, var2);
   }

   public MapListener getCanvas() {
      return this.canvas;
   }

   public static void updateLayout(int var0, int var1, MapDescriptor var2) {
      if (views == null) {
         views = new Vector();
      }

      // Either size being zero keeps the current view size and half sizes; var2 can still update
      // the map size.
      if (var0 != 0 && var1 != 0) {
         viewHeight = var0;
         viewWidth = var1;
         halfHeight = viewHeight / 2;
         halfWidth = viewWidth / 2;
         int var4 = 0;
         int var5 = 0;
         if (viewWidth > viewHeight) {
            var4 = viewWidth;
            var5 = viewHeight;
         } else {
            var4 = viewHeight;
            var5 = viewWidth;
         }

         squareOffset = (var4 - var5) / 2;
      }

      if (var2 != null) {
         // The descriptor's height sizes mapWidth and its width sizes mapHeight, each raised to
         // the matching view size when smaller.
         mapWidth = var2.height < viewWidth ? viewWidth : var2.height;
         mapHeight = var2.width < viewHeight ? viewHeight : var2.width;
      }

      int var6 = views.size();

      for(int var3 = 0; var3 < var6; ++var3) {
         MapView3 var7 = (MapView3)views.elementAt(var3);
         if (var7 != null) {
            var7.onUpdate();
         }
      }

   }

   public static void releaseAll() {
      if (views != null) {
         views.removeAllElements();
         views = null;
         sharedSource = null;
      }

   }

   public static boolean anyZoomed() {
      int var1 = views.size();

      for(int var0 = 0; var0 < var1; ++var0) {
         MapView3 var2 = (MapView3)views.elementAt(var0);
         // True as soon as one registered view has a zoom level above 1.
         if (var2.isZoomed()) {
            return true;
         }
      }

      return false;
   }

   protected synchronized void syncViews() {
      int var2 = views == null ? 0 : views.size();
      if (var2 != 0) {
         // While the shown canvas is being dragged, no view is synced; this is checked only when
         // views are registered.
         if (DisplayManager.instance != null && DisplayManager.instance.canvas.isShown() && DisplayManager.instance.canvas.isDragging()) {
            return;
         }
      }

      for(int var1 = 0; var1 < var2; ++var1) {
         MapView3 var3 = (MapView3)views.elementAt(var1);
         // Recording the position before applyAnchor stops the calls from looping. applyAnchor
         // re-enters syncViews from the other view, and that pass finds this view already up to
         // date.
         if (var3 != this && var3.getEnabled() && var3.isMoving() && (anchorX != var3.lastAnchorX || anchorY != var3.lastAnchorY || shiftX != var3.lastShiftX || shiftY != var3.lastShiftY)) {
            var3.lastAnchorX = anchorX;
            var3.lastAnchorY = anchorY;
            var3.lastShiftX = shiftX;
            var3.lastShiftY = shiftY;
            var3.applyAnchor();
         }
      }

   }

   // Clamps the anchor to the map bounds; the overshoot is kept in shiftX/shiftY.
   public synchronized boolean clampAnchor(int var1, int var2, boolean var3) {
      // The first coordinate is clamped to [0, mapHeight] and paired with halfHeight, the second
      // to [0, mapWidth] with halfWidth.
      if (var1 < 0) {
         var1 = 0;
      }

      if (var2 < 0) {
         var2 = 0;
      }

      clippedX = var1 > mapHeight;
      if (clippedX) {
         var1 = mapHeight;
      }

      clippedY = var2 > mapWidth;
      if (clippedY) {
         var2 = mapWidth;
      }

      var1 -= halfHeight;
      var2 -= halfWidth;
      int var4 = var1 + 2 * halfHeight;
      int var5 = var2 + 2 * halfWidth;
      int var6 = mapHeight;
      int var7 = mapWidth;
      int var8 = viewHeight;
      int var9 = viewWidth;
      int var10 = 0;
      int var11 = 0;
      // When wrapping, the long axis loses squareOffset from its usable length. That amount is
      // also taken off a negative shift on that axis, and getScreenX/Y add it back.
      if (wrapping) {
         if (viewWidth > viewHeight) {
            var6 -= squareOffset;
            var10 = squareOffset;
         } else {
            var7 -= squareOffset;
            var11 = squareOffset;
         }
      }

      // When the whole view fits, the only shift is scrollStep on one axis, chosen by the heading
      // offset; other offsets give no shift.
      if (var1 >= 0 && var2 >= 0 && var4 <= var6 && var5 <= var7) {
         if (scrollStep != 0) {
            switch(HeadingTracker.getOffset()) {
            case 0:
               shiftY = -scrollStep;
               shiftX = 0;
               break;
            case 3:
               shiftY = scrollStep;
               shiftX = 0;
               break;
            case 5:
               shiftX = -scrollStep;
               shiftY = 0;
               break;
            case 6:
               shiftX = scrollStep;
               shiftY = 0;
               break;
            default:
               shiftX = 0;
               shiftY = 0;
            }
         } else {
            shiftX = 0;
            shiftY = 0;
         }
      } else if (var1 < 0 && var2 < 0) {
         shiftX = var1 - var10;
         shiftY = var2 - var11;
         var1 = 0;
         var2 = 0;
      } else if (var1 < 0) {
         shiftX = var1 - var10;
         shiftY = 0;
         var1 = 0;
      } else if (var2 < 0) {
         shiftY = var2 - var11;
         shiftX = 0;
         var2 = 0;
      } else {
         shiftY = 0;
         shiftX = 0;
      }

      if (var3) {
         tileKey = var1 ^ var2;
      }

      // var1 is at least 0 on every path to this point, so the result is that of setAnchor.
      return var1 == -1 ? false : this.setAnchor(var1, var2);
   }

   public int getScreenX() {
      // Gives the wanted centre: anchor plus half the view plus the shift, with squareOffset
      // restored where clampAnchor took it off.
      if (shiftX == 0) {
         return anchorX + halfHeight;
      } else if (shiftX < 0) {
         return viewWidth > viewHeight && wrapping ? anchorX + halfHeight + shiftX + squareOffset : anchorX + halfHeight + shiftX;
      } else {
         return anchorX + halfHeight + shiftX;
      }
   }

   public int getScreenY() {
      if (shiftY == 0) {
         return anchorY + halfWidth;
      } else if (shiftY < 0) {
         return viewWidth < viewHeight && wrapping ? anchorY + halfWidth + shiftY + squareOffset : anchorY + halfWidth + shiftY;
      } else {
         return anchorY + halfWidth + shiftY;
      }
   }

   public synchronized void applyAnchor() {
      try {
         this.setAnchor(anchorX, anchorY);
      } catch (Exception var2) {
         Logger.logErrorWithCause("setAnchor faild X:" + anchorX + ", Y:" + anchorY, var2);
      }

   }

   public synchronized boolean setAnchor(int var1, int var2) {
      anchorX = var1;
      anchorY = var2;
      this.syncViews();
      // The subclass refresh runs here only while the app's map controller is tracking.
      if (this.isInNavigation()) {
         this.onRefresh();
      }

      return true;
   }

   private boolean isInNavigation() {
      return AppContext.getApp().getMapController() != null && AppContext.getApp().getMapController().isTracking();
   }

   public static int getViewX() {
      if (shiftX == 0) {
         return anchorX;
      } else if (shiftX < 0) {
         // Adds the shift back to the anchor to give the unclamped top-left, restoring
         // squareOffset on the long axis for a negative shift.
         return viewWidth > viewHeight ? anchorX + shiftX + squareOffset : anchorX + shiftX;
      } else {
         return anchorX + shiftX;
      }
   }

   public static int getViewY() {
      if (shiftY == 0) {
         return anchorY;
      } else if (shiftY < 0) {
         return viewWidth > viewHeight ? anchorY + shiftY : anchorY + shiftY + squareOffset;
      } else {
         return anchorY + shiftY;
      }
   }

   public int getScaledHeight() {
      float var1 = this.getZoom();
      // Example: a view height of 480 at scale 1.5 gives 320.
      return (int)((float)viewHeight / var1);
   }

   public int getScaledWidth() {
      float var1 = this.getZoom();
      return (int)((float)viewWidth / var1);
   }

   @Override
   public void setEnabled(boolean var1) {
      this.active = var1;
   }

   @Override
   public boolean getEnabled() {
      return this.active;
   }

   public void setZoomLevel(int var1) {
      if (var1 < 16) {
         this.zoomLevel = var1;
      }

   }

   public int getZoomLevel() {
      return this.zoomLevel;
   }

   public boolean isZoomed() {
      return this.zoomLevel > 1;
   }

   public int scaleY(int var1) {
      return this.zoomLevel > 1 ? this.scaleValue(var1, viewHeight) : var1;
   }

   public int scaleX(int var1) {
      return this.zoomLevel > 1 ? this.scaleValue(var1, viewWidth) : var1;
   }

   /**
    * Scales var1[0] against the view height and var1[1] against the width, in place; it returns
    * false in every case.
    */
   public boolean scaleCoords(int[] var1) {
      if (this.zoomLevel > 1) {
         var1[0] = this.scaleValue(var1[0], viewHeight);
         var1[1] = this.scaleValue(var1[1], viewWidth);
      }

      return false;
   }

   private int scaleValue(int var1, int var2) {
      if (this.zoomLevel <= 1) {
         return var1;
      } else {
         int var3 = var2 / 2;
         // Zooms about the view centre. With a size of 240 and zoom level 2, the value 100 becomes
         // (100 - 120) * 2 + 120 = 80.
         return (var1 - var3) * this.zoomLevel + var3;
      }
   }

   public void detach() {
      if (views != null) {
         views.removeElement(this);
         if (views.isEmpty()) {
            // The shared source is cleared once the last view has left.
            sharedSource = null;
         }
      }

   }

   @Override
   public void finalize() throws Throwable {
      // Only on Android does finalization call the superclass and remove this view from the
      // registry.
      if (AndroidPlatform.instance.isAndroid()) {
         super.finalize();
         this.detach();
      }

   }

   public void refresh2() {
      this.onRefresh();
   }

   public static void refreshView(MapView3 var0) {
      if (var0 != null) {
         var0.refresh2();
      }

   }

   public void onRefresh() {
   }

   public boolean handleEvent(javax.microedition.ui.Graphics var1, boolean var2) {
      return false;
   }

   public int[] getPoints(Coordinate var1) {
      return null;
   }

   @Override
   public boolean onPress(int var1, int var2) {
      return false;
   }

   @Override
   public boolean onRelease(int var1, int var2) {
      return false;
   }

   public boolean isLoading() {
      return false;
   }

   /**
    * A key or direction step for this view; -1 means handled, 0 not handled, and a positive
    * value that the map moved.
    */
   public int onAction(int keyCode, int source) {
      return 0;
   }

   public boolean isInside(int var1, int var2) {
      return false;
   }

   public void onSizeChanged() {
   }

   public Coordinate getSelection() {
      return null;
   }

   public boolean isMoving() {
      return false;
   }

   public void onUpdate() {
   }
}
