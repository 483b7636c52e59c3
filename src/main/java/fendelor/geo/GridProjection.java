package fendelor.geo;

import shared.onyx.geo.Coordinate;
import static shared.onyx.util.MathUtil.roundToInt;

/**
 * 1.Punkt = 0:0
 * 
 * y = Nord-Richtung
 */
public class GridProjection extends Projection2 {

	// Kantenlaenge eines Gitter-Quadrats
	public double cellSize;
	
	public GridProjection(String[] params, ReferenceSection[] section) throws Exception {
		super(section);

		// params[2] is the cell size; the other two entries are not read here.
		if (params == null || params.length != 3) throw new Exception("GeoProjection requires 3 parameters!");
		cellSize = Double.parseDouble(params[2]);
	}


	@Override
	public int[] toPixels(Coordinate pPoint) {
		return projectScaled(pPoint, null, 1);
	}

	@Override
	public int[] toPixels(Coordinate pPoint, int[] pArr) {
		return projectScaled(pPoint, pArr, 1);
	}

	public int[] projectScaled(Coordinate pPoint, int[] pArr, int scale) {

		 ReferencePoint ur, ol;
		
		 ol = reference.points[0];
	     ur = reference.points[2];
	     
	     
		double pixX;
		double pixY;
		// Signed offset from reference point 0 in cells (x east, y south). Scale divides the cell size: an
		// offset of 0.5 with cell size 0.25 gives 2 at scale 1 and 4 at scale 2.
		pixX = (pPoint.getLongitude() - ol.geo.getLongitude()) / (this.cellSize / ((double)scale));
		pixY = (ol.geo.getLatitude() - pPoint.getLatitude()) / (this.cellSize / ((double)scale));
			
		// A passed array is filled in place instead of allocating a new one.
		if (pArr == null)
			pArr = new int[] { roundToInt(pixX), roundToInt(pixY) };
		else {
			pArr[0] = roundToInt(pixX);
			pArr[1] = roundToInt(pixY);
		}

		return pArr;
	}

	// Pixelposition in Geodaten
	@Override
	public Coordinate toGeo(int x, int y) {
		ReferencePoint ur, ol;
		  ol = reference.points[0];
		     ur = reference.points[2];
		     
		Coordinate onGeo;

		// y grows southward and x eastward from reference point 0; scale is not applied here.
		onGeo = new Coordinate(ol.geo.getLatitude() - y * this.cellSize, ol.geo.getLongitude() + x * this.cellSize, 0);
		return onGeo;
	}
	
	@Override
	protected double[] project(double lambda, double phi) {
		return null;
	}

	@Override
	protected double[] unproject(double x, double y) {
		return null;
	}
}
