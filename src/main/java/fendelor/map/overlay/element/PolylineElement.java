/*
 * Draws an open line through all points of a linked feature, projected to chart pixels once in the
 * constructor. draw always strokes with the feature's line style; there is no fill and the path is
 * not closed.
 */
package fendelor.map.overlay.element;

import javax.microedition.ui.Graphics;

import onyx.draw.PathCanvas;
import onyx.draw.ViewTransform;
import shared.onyx.airspace.AirspaceShape;
import shared.onyx.airspace.model.AirspaceLinked;
import shared.onyx.style.LineStyle;
import shared.onyx.geo.BoundingBox;
import shared.onyx.geo.Waypoint;
import shared.onyx.marker.ElevationMarker;

/**
 * Polyline overlay element.
 */
public class PolylineElement extends OverlayElement {
   private PathCanvas line;
   private LineStyle style;

   public PolylineElement(AirspaceLinked linked, AirspaceShape boundary) {
      super(boundary);
      // The style is taken once here, so draw reads width and colour from it on every call.
      this.style = linked.geometry;
      this.line = new PathCanvas();
      this.line.limit = 1000000000;
      int[] arrayOut = new int[2];
      Waypoint[] p = linked.getPoints();
      // With no points, the line stays empty and bounds stay unset.
      if (p.length == 0) {
         return;
      }
      int[] pixelsFor = boundary.pixelsFor(p[0].position, arrayOut);
      this.line.lineTo(pixelsFor[0], pixelsFor[1]);
      bounds = BoundingBox.empty();
      bounds.extendTo(pixelsFor[0], pixelsFor[1]);
      for (int n = 1; n < p.length; ++n) {
         int[] pixelsFor2 = boundary.pixelsFor(p[n].position, arrayOut);
         bounds.extendTo(pixelsFor2[0], pixelsFor2[1]);
         // Unlike PolygonElement, the path is left open after the last point.
         line.extendLine(pixelsFor2[0], pixelsFor2[1]);
      }
   }

   @Override
   public void draw(ElevationMarker displayGraphics, int originX, int originY) {
      Graphics painter = (Graphics) displayGraphics;
      ViewTransform.scaleDimension(painter, this.style.width);
      painter.setColor(this.style.color);
      line.drawStrokeAt(painter, originX, originY);
   }
}
