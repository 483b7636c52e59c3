/*
 * Pairs a pixel position on the map with a geographic Coordinate and, by default, its UTM
 * coordinate. The UTM value comes from UtmConverter.toUtm with latitude and longitude narrowed to
 * float.
 */
package fendelor.geo;

import shared.onyx.geo.Coordinate;

public class ReferencePoint {
	public int     pixelX, pixelY;
	public Coordinate        geo;
	public UtmCoordinate   marker;

    public ReferencePoint(int pX, int pY, Coordinate pGeo) {
        this(pX, pY, pGeo, true);
    }

	/**
	 * With pComputeUtm false, marker stays null. With true, pGeo must not be null.
	 */
	public ReferencePoint(int pX, int pY, Coordinate pGeo, boolean pComputeUtm) {
		pixelX = pX;
		pixelY = pY;
		geo    = pGeo;
        if(pComputeUtm) {
            marker = UtmConverter.toUtm(0,(float)geo.getLatitude(),(float)geo.getLongitude());
        }
	}

    public double distanceTo(ReferencePoint pPoint) {
        // Straight-line distance in pixels: points (0,0) and (3,4) are 5 apart.
        int dx = pPoint.pixelX - pixelX;
        int dy = pPoint.pixelY - pixelY;
        return Math.sqrt(dx * dx + dy * dy);
    }


	@Override
	public String toString() {
	    // A null geo gives fixed placeholder text instead of the CSV form.
	    if(geo==null) return "mWorldCoordinate==null";
	    else return pixelX+","+pixelY+","+CoordinateText.toCsv(3,geo);
	}
}
