package shared.onyx.airspace.loader;

import shared.onyx.airspace.model.AirspaceFeature;
import shared.onyx.geo.Coordinate;
import shared.onyx.geo.Waypoint;

/**
 * Shared parts of the overlay loaders: making a feature for a record and the points of its
 * outline.
 */
public abstract class AirspaceLoaderBase
  {
   /**
    * Lets the factory make the feature for the record and checks that it is of the type the
    * loader goes on to fill.
    */
   protected AirspaceFeature resolve(Class<? extends AirspaceFeature> type,AirspaceConverter factory,Object record) throws Exception
     {
      AirspaceFeature feature = factory.convert(record);
      if (!type.isInstance(feature))
        {
         throw new Exception("Converter made " + (feature == null ? "null" : feature.getClass().getName()) + " instead of " + type.getName());
        }
      return(feature);
     }

   /**
    * One outline point at latitude y, longitude x and the given altitude. The feature, the
    * point's index and whether it ends its part are passed for loaders that need them.
    */
   protected Waypoint createPoint(AirspaceFeature feature,int index,boolean isEndPoint,double y,double x,double altitude)
     {
      return(new Waypoint(new Coordinate(y,x,(float)altitude)));
     }
  }
