/*
 * Draws a feature's label2 text at its first point, projected to chart pixels once in the
 * constructor, using the index value as colour.
 */
package fendelor.map.overlay.element;

import javax.microedition.ui.Graphics;

import shared.onyx.airspace.AirspaceShape;
import shared.onyx.airspace.model.AirspaceLabel;
import shared.onyx.geo.Waypoint;
import shared.onyx.marker.ElevationMarker;

public class SymbolElement extends OverlayElement {
   private AirspaceLabel symbol;
   private int x;
   private int y;

   public SymbolElement(AirspaceLabel symbol_, AirspaceShape boundary) {
      super(boundary);
      symbol = symbol_;
      int[] arrayOut = new int[2];
      Waypoint[] p = symbol_.getPoints();
      // With no points, the text is drawn at 0,0 plus the origin.
      if (p.length == 0) {
         return;
      }
      int[] pixelsFor = boundary.pixelsFor(p[0].position, arrayOut);
      x = pixelsFor[0];
      y = pixelsFor[1];
   }

   @Override
   public void draw(ElevationMarker displayGraphics, int originX, int originY) {
      Graphics painter = (Graphics) displayGraphics;
      int x_ = x + originX;
      int y_ = y + originY;
      double weight = symbol.weight;
      painter.setColor(symbol.index);
      // Text is placed at the projected point offset by the draw origin, with anchor value 3.
      painter.drawString(symbol.label2, x_, y_, 3);
   }
}
