/*
 * Absolute difference of two integer degrees, folded so 350 and 10 give 20, not 340.
 */
package shared.onyx.geo;

public class GeoMath
{
  public static int wrappedDistance( int first, int second )
  {
    int result = first - second;
    if( result < 0 )
    {
      result *= -1;
    }

    if( result > 180 )
    {
      result = 360 - result;
    }

    return result;
  }


}
