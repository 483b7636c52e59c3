/*
 * Draws a filled and/or outlined ellipse centred on the first point of a segment. The constructor
 * converts that point to chart pixels once and records bounds. draw sizes the ellipse from floor
 * and ceiling as pixel width and height, and offsets it by the caller's origin.
 */
package fendelor.map.overlay.element;

import javax.microedition.ui.Graphics;

import onyx.draw.ViewTransform;
import shared.onyx.airspace.AirspaceShape;
import shared.onyx.airspace.model.AirspaceSegment;
import shared.onyx.geo.BoundingBox;
import shared.onyx.geo.Waypoint;
import shared.onyx.marker.ElevationMarker;

public class CircleElement extends OverlayElement {
   private AirspaceSegment circle;
   private int centerX;
   private int centerY;

   /**
    * With no points the constructor returns early, leaving the centre at 0,0 and bounds unset.
    */
   public CircleElement(AirspaceSegment circle_, AirspaceShape surface) {
      super(surface);
      this.circle = circle_;
      int[] arrayOut = new int[2];
      Waypoint[] p = circle_.getPoints();
      if (p.length == 0) {
         return;
      }
      int[] pixelsFor = surface.pixelsFor(p[0].position, arrayOut);
      this.centerX = pixelsFor[0];
      this.centerY = pixelsFor[1];
      int w = circle.floor;
      int h = circle.ceiling;
      bounds = BoundingBox.empty();
      // Bounds are centred on the point: centre (100, 50), floor 20 and ceiling 10 give the box
      // (90, 45) to (110, 55).
      bounds.extendTo(centerX - w / 2, centerY - h / 2);
      bounds.extendTo(centerX + w / 2, centerY + h / 2);
   }

   @Override
   public void draw(ElevationMarker displayGraphics, int originX, int originY) {
      Graphics painter = (Graphics) displayGraphics;
      int w = circle.floor;
      int h = circle.ceiling;
      // Top-left corner of the ellipse's box, shifted by the draw origin.
      int ofsX = originX + (centerX - w / 2);
      int ofsY = originY + (centerY - h / 2);
      // The fill is drawn before the outline so the outline stays on top; the outline width is
      // scaled through ViewTransform.
      if (circle.fillStyle != null) {
         painter.setColor(circle.fillStyle.color);
         painter.fillArc(ofsX, ofsY, w, h, 0, 360);
      }
      if (circle.geometry != null) {
         ViewTransform.scaleDimension(painter, circle.geometry.width);
         painter.setColor(circle.geometry.color);
         painter.drawArc(ofsX, ofsY, w, h, 0, 360);
      }
   }
}
