/*
 * Draws an axis-aligned rectangle centred on the first point of a segment. floor and ceiling give
 * its pixel width and height; only the centre is projected in the constructor, and bounds are not
 * set.
 */
package fendelor.map.overlay.element;

import javax.microedition.ui.Graphics;

import onyx.draw.ViewTransform;
import shared.onyx.airspace.AirspaceShape;
import shared.onyx.airspace.model.AirspaceSegmentAlt;
import shared.onyx.geo.Waypoint;
import shared.onyx.marker.ElevationMarker;

public class RectangleElement extends OverlayElement {
   private AirspaceSegmentAlt rectangle;
   private int originX;
   private int originY;

   public RectangleElement(AirspaceSegmentAlt rect, AirspaceShape overlay) {
      super(overlay);
      this.rectangle = rect;
      int[] arrayOut = new int[2];
      Waypoint[] p = rect.getPoints();
      // With no points, the centre stays at 0,0.
      if (p.length == 0) {
         return;
      }
      int[] pixelsFor = overlay.pixelsFor(p[0].position, arrayOut);
      this.originX = pixelsFor[0];
      this.originY = pixelsFor[1];
   }

   @Override
   public void draw(ElevationMarker displayGraphics, int originX, int originY) {
      Graphics painter = (Graphics) displayGraphics;
      int w = rectangle.floor;
      int h = rectangle.ceiling;
      // The rectangle is centred on the point: centre (100, 50), floor 20, ceiling 10 and origin 0
      // give a top-left corner of (90, 45).
      int ofsX = this.originX - w / 2 + originX;
      int ofsY = this.originY - h / 2 + originY;
      if (rectangle.fillStyle != null) {
         painter.setColor(rectangle.fillStyle.color);
         painter.fillRect((float) ofsX, (float) ofsY, (float) w, (float) h);
      }
      if (rectangle.geometry != null) {
         int width = rectangle.geometry.width;
         // The outline width passed for scaling is three times the style width.
         ViewTransform.scaleDimension(painter, width*3);
         painter.setColor(rectangle.geometry.color);
         painter.drawRect((float) ofsX, (float) ofsY, (float) w, (float) h);
      }
   }
}
