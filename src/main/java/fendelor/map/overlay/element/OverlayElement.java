/*
 * Base of the drawable overlay elements: holds the chart used to compute pixel positions, returned
 * by getRegion, and bounds filled by subclasses.
 */
package fendelor.map.overlay.element;

import shared.onyx.airspace.AirspaceShape;
import shared.onyx.airspace.model.AirspaceSource;
import shared.onyx.geo.BoundingBox;

abstract public class OverlayElement implements AirspaceSource {
   protected BoundingBox bounds;
   private AirspaceShape descriptor;

   public OverlayElement(AirspaceShape rawDescriptor) {
      this.descriptor = rawDescriptor;
   }

   @Override
   public AirspaceShape getRegion() {
      return descriptor;
   }
}
