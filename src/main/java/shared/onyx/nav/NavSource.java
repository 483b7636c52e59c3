package shared.onyx.nav;

import shared.onyx.geo.Coordinate;

/**
 * A source of navigational info.
 */
public interface NavSource {
   /**
    * looks up the entry for the given position
    */
   UrlUtils lookup(Coordinate pos);

   /**
    * returns the nav point of this source
    */
   NavPoint getPoint();
   
}
