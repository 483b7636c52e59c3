package shared.onyx.geo;

/**
 * Moves latitudes and longitudes into ranges that start at zero, for grid cell arithmetic:
 * latitude -90..90 becomes 0..180 and longitude -180..180 becomes 0..360.
 */
public class GeoMath2
{
  public static double toPositiveLatitude( double latitude )
  {
    return latitude + 90;
  }

  public static double toPositiveLongitude( double longitude )
  {
    return longitude + 180;
  }
}
