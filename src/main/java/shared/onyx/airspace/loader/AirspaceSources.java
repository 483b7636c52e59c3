package shared.onyx.airspace.loader;

import shared.onyx.airspace.model.AirspaceFeature;
import shared.onyx.util.DynamicArray;

/**
 * Reads overlay readers to their end.
 */
public class AirspaceSources
  {
   /**
    * Appends every feature of every source, in order, to target (a new array when target is
    * null) and returns it. Null sources are skipped.
    */
   public static DynamicArray<AirspaceFeature> drainAll(AirspaceSource[] sources,DynamicArray<AirspaceFeature> target) throws Exception
     {
      if (target == null) target = new DynamicArray<AirspaceFeature>();
      for (AirspaceSource source : sources)
        {
         if (source == null) continue;
         AirspaceFeature feature;
         while ((feature = source.next()) != null)
           {
            target.append(feature);
           }
        }
      return(target);
     }
  }
