/*
 * Turns a coordinate into labeled results, as GoogleGeocoder does.
 */
package shared.onyx.service;

import shared.onyx.geo.Coordinate;

public interface Geocoder {

    Labeled[] geocode(Coordinate pos);

}
