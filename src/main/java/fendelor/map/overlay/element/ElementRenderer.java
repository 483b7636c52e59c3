/*
 * Draws the features of a set of index cells, building a drawable element per feature on first
 * use. That element is cached on the feature's owner field together with the chart it was built
 * for. A table of already drawn elements is cleared at the start of each call. A feature listed in
 * several cells is therefore drawn once per call, but again on the next call.
 */
package fendelor.map.overlay.element;

import java.util.Hashtable;

import javax.microedition.ui.Graphics;

import shared.onyx.airspace.AirspaceShape;
import shared.onyx.airspace.model.AirspaceArea;
import shared.onyx.airspace.model.AirspaceFeature;
import shared.onyx.airspace.model.AirspaceLabel;
import shared.onyx.airspace.model.AirspaceLinked;
import shared.onyx.airspace.model.AirspaceSegment;
import shared.onyx.airspace.model.AirspaceSegmentAlt;
import shared.onyx.airspace.model.AirspaceSource;
import shared.onyx.airspace.model.IndexCell;
import shared.onyx.geo.BoundingBox;
import shared.onyx.util.DynamicArray;

public class ElementRenderer {
   /**
    * Only key presence matters; the stored string is a marker.
    */
   private Hashtable<AirspaceSource, String> drawn;

   public ElementRenderer() {
      this.drawn = new Hashtable<AirspaceSource, String>();
   }

   /**
    * backX and backY are passed straight to each element as its draw origin.
    */
   public void drawElements(Graphics painter, AirspaceShape overlay, int backX, int backY, IndexCell[] cells, BoundingBox cellBounds) {
      // Cleared per call, so duplicate suppression covers one call only.
      drawn.clear();
      for (IndexCell cell : cells) {
         if (cell != null) {
            DynamicArray<AirspaceFeature> elements = cell.items;
            if (elements != null) {
               for (int index = 0, cnt = elements.size(); index < cnt; index++) {
                  AirspaceSource element = resolveElement(elements.elementAt(index), overlay);
                  if (element != null) {
                     // Skips elements already drawn in this call, since neighbouring cells can
                     // share a feature.
                     if (drawn.get(element) == null) {
                        element.draw(painter, backX, backY);
                        drawn.put(element, "#USED");
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Lookup a feature renderer for a data item.
    */
   private static AirspaceSource resolveElement(AirspaceFeature item, AirspaceShape overlay) {
      // A cached element is reused only if it was built for this same chart object; otherwise a
      // new element replaces the owner. AirspaceSegmentAlt is tested before AirspaceSegment, so an
      // item that is both becomes a RectangleElement. Unknown types yield null and are skipped.
      if (item == null) {
         return null;
      } else if (item.owner != null && item.owner.getRegion() == overlay) {
         // cached element
         return item.owner;
      } else if (item instanceof AirspaceLinked) {
         item.owner = new PolylineElement((AirspaceLinked) item, overlay);
         return item.owner;
      } else if (item instanceof AirspaceSegmentAlt) {
         item.owner = new RectangleElement((AirspaceSegmentAlt) item, overlay);
         return item.owner;
      } else if (item instanceof AirspaceSegment) {
         item.owner = new CircleElement((AirspaceSegment) item, overlay);
         return item.owner;
      } else if (item instanceof AirspaceArea) {
         item.owner = new PolygonElement((AirspaceArea) item, overlay);
         return item.owner;
      } else if (item instanceof AirspaceLabel) {
         item.owner = new SymbolElement((AirspaceLabel) item, overlay);
         return item.owner;
      } else {
         return null;
      }
   }
}
