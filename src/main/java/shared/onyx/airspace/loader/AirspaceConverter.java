package shared.onyx.airspace.loader;

import shared.onyx.airspace.model.AirspaceFeature;

/**
 * Makes the empty feature a loader fills for one record of its file.
 */
public interface AirspaceConverter
  {
   public AirspaceFeature convert(Object shape);
  }
