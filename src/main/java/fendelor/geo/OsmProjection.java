/*
 * Converts between geographic coordinates and pixel positions on a Web Mercator tile grid with
 * 2^zoom tiles per axis and 256 pixels per tile, doubled in high-DPI mode. Both directions are
 * computed directly in the overridden toPixels and toGeo, without reference points or the
 * project/unproject pair.
 */
package fendelor.geo;

import shared.onyx.geo.Coordinate;
import shared.onyx.util.Logger;
import shared.onyx.util.MathUtil;

public class OsmProjection extends Projection2 {
    private int zoom = 0;
    private int mScale = 1;

    public OsmProjection(int pZoom, ReferenceSection[] pReferences, boolean pHighDPI) {
        super(pReferences);
        zoom = pZoom;
        mScale = (pHighDPI) ? 2 : 1;
    }

    /**
     * parts[1] holds the zoom level as an integer, and an optional parts[2] equal to H in any case
     * turns on double scale.
     */
    public OsmProjection(String[] parts, ReferenceSection[] pReferences) {
        this(Integer.valueOf(parts[1]).intValue(), pReferences, false);

        if (parts.length > 2 && parts[2] != null) {
            mScale = (parts[2].equalsIgnoreCase("H")) ? 2 : 1;
        }
    }

    public boolean isHighDpi() {
        return mScale > 1;
    }

    @Override
    public int[] toPixels(Coordinate p, int[] pTarget) {
        double lat = p.getLatitude();
        double lon = p.getLongitude();
    
        // 2^zoom tiles per axis; zoom 3 gives 8.
        double xtile = (lon + 180d) / 360d * (1 << zoom);
        // Mercator y in tiles: at latitude 0 the tangent is tan(pi/4)=1 and its log is 0, so ytile
        // is n/2, the vertical middle of the grid.
        double ytile = ((1d - (MathUtil.ln(Math.tan(lat * Math.PI / 180d / 2d + Math.PI / 4d)) / Math.PI)) / 2d) * (1 << zoom);
    
        double dx = xtile - (double) 0;
        double dy = ytile - (double) 0;
        if (pTarget == null) pTarget = new int[2];
        // The cast after adding 0.5 rounds non-negative values. For example, zoom 3 and longitude
        // 0 give xtile 4, so pixel x is 1024, or 2048 when high-DPI.
        pTarget[0] = (int) (dx * 256 * mScale + 0.5);
        pTarget[1] = (int) (dy * 256 * mScale + 0.5);
        return pTarget;
      }
  
      @Override
      public Coordinate toGeo(int x, int y) {
        // Inverse of toPixels: pixels become tile units, then the inverse Mercator formula gives
        // the latitude. Results outside ±90 or ±180 are logged and give null instead of a
        // Coordinate.
        double dx = x / (256.0 * mScale);
        double dy = y / (256.0 * mScale);
        double n = 1 << zoom;
        double lat = (MathUtil.atan(MathUtil.exp((1.0 - dy * 2.0 / n) * Math.PI)) * 2.0 - Math.PI / 2.0) * 180.0 / Math.PI;
        double lon = dx / n * 360.0 - 180.0;
        if (lat < -90d || lat > 90d) {
          Logger.logError("toCoordinate: " + x + "," + y + " Invalid Latitude: " + lat);
          return null;
        }
        if (lon < -180d || lon > 180d) {
          Logger.logError("toCoordinate: " + x + "," + y + " Invalid Longitude: " + lon);
          return null;
        }
        return new Coordinate(lat, lon, 0f);
      }
  
      @Override
      protected double[] project(double lat, double lon) {
        return null;
      }
  
      @Override
      protected double[] unproject(double x, double y) {
        return null;
    }

}
