package shared.onyx.airspace.loader;

import shared.onyx.airspace.model.AirspaceFeature;

/**
 * A reader of overlay features, as LoaderRegistry.load returns it: each call of next gives the
 * next feature of the file, null at the end.
 */
public interface AirspaceSource
  {
   public AirspaceFeature next() throws Exception;
  }
