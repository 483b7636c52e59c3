package shared.onyx.nav;

import shared.onyx.geo.Coordinate;
import shared.onyx.navigation.OverspeedResult;

/**
 * A source of navigational info.
 */
public interface NavSource {
   /**
    * looks up the entry for the given position
    */
   OverspeedResult lookup(Coordinate pos);

   /**
    * returns the nav point of this source
    */
   NavPoint getPoint();
   
}
