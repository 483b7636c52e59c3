/*
 * Declares the elevation lookups, tile addressing and listener handling that a model offers.
 * ElevationLoader calls readBytes, isFetchEnabled and notifyTileLoaded on itself when it is also a
 * model, and ElevationModelRegistry creates models by class and then calls init.
 */
package shared.onyx.elevation;

import shared.onyx.geo.Coordinate;
import shared.onyx.util.DynamicArray;

public interface ElevationModel {
    public int getElevation(Coordinate point);

    public int[] getPixelIndex(Coordinate geo);

    public void loadTile(int tileX, int tileY);

    public int getElevationInterpolated(Coordinate geoPoint, boolean smooth);

    public int[] toPixelIndex(Coordinate geo);

    public Coordinate toGeoPoint(int pixelX, int pixelY);

    public int[] getElevationAndSlope(Coordinate geoPoint);

    public void fillElevations(DynamicArray<Coordinate> points);

    public void init(String baseDir, String cacheDir);

    public void addListener(ElevationTileListener listener);

    public String tilePath(int tileX, int tileY);

    public boolean isFetchEnabled();

    public void removeListener(ElevationTileListener listener);

    public String requestTile(int tileX, int tileY);

    public byte[] readBytes(String cacheKey);

    public void notifyTileLoaded(ElevationTile tile);

    public void setStopped(boolean stopped);
}
