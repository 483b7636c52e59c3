/*
 * A Coordinate built as a copy of the given point through copyFrom.
 */
package fendelor.geo;

import shared.onyx.geo.Coordinate;

public class PointCopy extends Coordinate {
    public PointCopy(Coordinate pPoint) {
        super(true);
        copyFrom(pPoint);
    }
}
