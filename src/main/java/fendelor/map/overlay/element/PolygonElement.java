/*
 * Draws a closed polygon through all points of an area, projected to chart pixels once in the
 * constructor. The fill is half transparent, and the outline is drawn on top with its scaled
 * width.
 */
package fendelor.map.overlay.element;

import javax.microedition.ui.Graphics;

import onyx.draw.PathCanvas;
import onyx.draw.ViewTransform;
import shared.onyx.airspace.AirspaceShape;
import shared.onyx.airspace.model.AirspaceArea;
import shared.onyx.geo.BoundingBox;
import shared.onyx.geo.Waypoint;
import shared.onyx.marker.ElevationMarker;

public class PolygonElement extends OverlayElement {
   private AirspaceArea polygon;
   private PathCanvas shape;

   public PolygonElement(AirspaceArea linked, AirspaceShape boundary) {
      super(boundary);
      this.polygon = linked;
      this.shape = new PathCanvas();
      // A very large limit on the path canvas.
      this.shape.limit = 1000000000;
      int[] arrayOut = new int[2];
      Waypoint[] p = linked.getPoints();
      // With no points, the shape stays empty and bounds stay unset.
      if (p.length == 0) {
         return;
      }
      int[] pixelsFor = boundary.pixelsFor(p[0].position, arrayOut);
      // The first point starts the path, and each later point extends it while growing the bounds.
      this.shape.lineTo(pixelsFor[0], pixelsFor[1]);
      bounds = BoundingBox.empty();
      bounds.extendTo(pixelsFor[0], pixelsFor[1]);
      for (int n = 1; n < p.length; ++n) {
         int[] pixelsFor2 = boundary.pixelsFor(p[n].position, arrayOut);
         this.shape.extendLine(pixelsFor2[0], pixelsFor2[1]);
         bounds.extendTo(pixelsFor2[0], pixelsFor2[1]);
      }
      // Closing joins the last point back to the first.
      this.shape.closePath();
   }

   @Override
   public void draw(ElevationMarker displayGraphics, int originX, int originY) {
      Graphics painter = (Graphics) displayGraphics;
      if (polygon.fillStyle != null) {
         // The fill keeps the RGB and forces alpha to 0x80: 0xFF336699 becomes 0x80336699.
         painter.setColor((polygon.fillStyle.color & 0xFFFFFF) | 0x80000000);
         shape.drawAt(painter, originX, originY);
      }
      if (polygon.geometry != null) {
         ViewTransform.scaleDimension(painter, polygon.geometry.width);
         painter.setColor(polygon.geometry.color);
         // The outline is stroked after the fill so it stays visible.
         shape.drawStrokeAt(painter, originX, originY);
      }
   }
}
