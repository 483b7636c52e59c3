package fendelor.geo;

import shared.onyx.geo.Coordinate;

/**
 * Abbildung zwischen Geo-Koordinaten und Pixelpositionen.
 */
public interface Projection {

	/**
	 * @return Pixelposition der Koordinate
	 */
	int[] project(Coordinate coord);
	
	/**
	 * @param x
	 * @param y
	 * @return Koordinate zur Pixelposition
	 */
	Coordinate pointAt(int x, int y);

	int getZoneNumber();
	
	/**
	 * @return Quelle der Projektion
	 */
	Object getSource();
}
