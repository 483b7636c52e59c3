package shared.onyx.util;

/**
 * Contains some static mathematical helper methods.
 *
 */
public final class MathUtil {

    /**
     * <p>
     * Reverses the byte order of a 64-bit number.
     * </p>
     * <p>
     * For example, if you pass <code>interleaveBits(x)</code> the number <code>0x0102030405060708</code>,
     * the resulting number will be <code>0x0807060504030201</code>.
     * </p>
     */
    public static long interleaveBits(long x) {
        // Three swap stages: 32-bit halves, then 16-bit pairs, then bytes. 0x0102030405060708
        // becomes 0x0506070801020304, then 0x0708050603040102, then 0x0807060504030201.
        long y = maskedShiftMix(x, 0xFFFFFFFFL, 32);
        y = maskedShiftMix(y, 0xFFFF0000FFFFL, 16);
        y = maskedShiftMix(y, 0xFF00FF00FF00FFL, 8);
        return y;
    }

    /**
     * The atan for non-negative numbers. Reduces the range of the argument
     * before using the core approximation.
     * @param x a positive number. Gives garbage for negative x.
     * @return the angle in radians.
    */
    private static double atanRange(double x) {
      // The bounds are tan(pi/8) and tan(3pi/8). Outside them the identities atan(x) = pi/2 -
      // atan(1/x) and atan(x) = pi/4 + atan((x-1)/(x+1)) keep the core argument within about
      // ±0.414.
      if (x < 0.41421356237309503D) {
        return atanCore(x);
      }

      if (x > 2.414213562373095D) {
        return 1.5707963267948966D - atanCore(1.0D / x);
      }

      return atanCore((x - 1.0D) / (x + 1.0D)) + 0.7853981633974483D;
    }

    /**
      * Approximation for atan(x).
    */

    public static double atan(double x) {
      if (x > 0) {
        return atanRange(x);
      }
      return -atanRange(-x);
    }

    /**
      * Hard coded rational approximation for atan(x) for small x.
    */
    
    private static double atanCore(double x) {
      double xx = x * x;
      double res = ((((16.15364129822302D * xx + 268.42548195503974D) * xx + 1153.029351540485D) * xx + 1780.406316433197D) * xx + 896.7859740366387D)
              / (((((58.95697050844462D + xx) * xx + 536.2653740312153D) * xx + 1666.7838148816338D) * xx + 2079.33497444541D) * xx + 896.7859740366387D) * x;
      return res;
    }

    /**
     * Hard coded approximation for atan2(y,x).
     */
    public static double atan2(double y, double x) {
      // True when x is 0 or negligible next to y, which gives ±pi/2. atan2(0, 0) returns pi/2.
      if ((x + y) == y ) {
        return y >= 0 ? 1.5707963267948966D : -1.5707963267948966D;
      }
      final double result = atan(y / x);
      // Moves the result into the correct half-plane for x < 0. For example, atan2(1, -1):
      // atan(-1) = -pi/4 becomes 3pi/4.
      if (x < 0) {
        return result <= 0 ? result + Math.PI : result - Math.PI;
      }
      return result;
    }


    /**
     * Hard coded approximation for arcsin function
     */
    public static double asin(double x)
    {
        double result;
        double x1;
        boolean signIsNegative = false;

        if (x < 0)
        {
            signIsNegative = true;
            x = -x;
        }

        if (x > 1)
        {
            return Double.NaN;
        }
        // 0 <= x <= 1

        x1 = Math.sqrt(1 - x * x);
        // Near 1, x1 approaches 0 and x/x1 blows up, so the complementary form is used. At x = 1
        // it gives pi/2 - atan(0).
        if (x > 0.7)
        {
           result = 1.5707963267948966D - atan( x1 / x );
        }
        else
        {
            result = atan( x / x1 );
        }

        if (signIsNegative)
        {
            result = - result;
        }

        return result;
    }

    public static double acos(double x)
    {
        if (x > 1.0 || x < -1.0)
        {
            return Double.NaN;
        }
        return 1.5707963267948966D - (asin(x));
    }

    /**
     * Rounds to the nearest integer, a fraction of exactly .5 is rounded up.
     * 		Only works for numbers &lt;= 2^31.
     * @param d Any double
     * @return The rounded value of d
     */
    public static int roundHalfUp(double d){
      // Fractions of .5 and above go up. 2.5 gives 3 and -2.5 gives -2.
      final double floor = Math.floor(d);
      double nachkomma = d-floor;

      if (nachkomma >= 0.5){
        return (int)Math.ceil(d);
      }

      return (int)floor;
    }

    /**
     * Checks whether two (e.g. euclid) points are in the given distance (radius).
     *
     * @param fromX X coordinate (e.g. Longitude)
     * @param fromY Y coordinate (e.g. Latitude)
     * @param toX
     * @param toY
     * @param distance Radius
     * @return
     */
    public static boolean isWithinRadius(int fromX, int fromY , int toX, int toY, int distance){
      // Compares squares to avoid sqrt. distance must be at most 46340 for its square to fit in an
      // int.
      return (distance*distance >= MathUtil.squaredDistance(fromX, fromY, toX, toY) );
    }

    /**
     * Converts a string containing a coordinate into a double. At most nine
     * decimals are used.
     *
     * @param s The String containing the coordinate
     * @return The value of the coordinate
     */
    public static final double parseCoordinate(String s)
    {
        final int coordLength = s.length();
        int a = coordLength > 0 && s.charAt(0) == '-' ? -1 : 1;
        s = a == -1 ? s.substring(1) : s;

        final int pos = s.indexOf( '.' );

        if ( pos < 0 )
        {
            // Without a dot, the whole string must be an int.
            return a * Integer.parseInt( s );
        }

        // k is the number of decimals plus one. With 9 or more decimals, only the first 9 are
        // kept, truncated rather than rounded.
        int k = s.length() - pos;

        double d;

        if ( k > 9 )
        {
            d = Integer.parseInt( s.substring(0, pos) );
            s = s.substring(pos + 1, pos + 10);

            k = 9;
        }
        else
        {
            d = Integer.parseInt( s.substring( 0, pos ) );
            // A trailing dot with no digits makes parseInt throw a NumberFormatException.
            s = s.substring( pos + 1 );

            k--;
        }

        double z = Integer.parseInt(s);

        int l = 10;

        // l ends as 10^k. For "-12.345": k = 3, z = 345, l = 1000, and the result is -(12 +
        // 0.345).
        for ( k--; k > 0; k-- )
        {
            l *= 10;
        }

        return a * (d < 0 ? d - z / l : d + z / l);
    }

    /**
     * Does the same as parseCoordinate but converts to a float instead of
     * a double to save space.
     *
     * @param s The String containing the coordinate
     * @return The val of the coordinate as a float
     */
    public static float parseFloatCoordinate(String s)
    {
        final int coordLength = s.length();
        int a = coordLength > 0 && s.charAt(0) == '-' ? a = -1 : 1;
        s = a == -1 ? s.substring(1) : s;

        final int pos = s.indexOf( '.' );

        if ( pos < 0 )
        {
            return a * Integer.parseInt( s );
        }

        int k = s.length() - pos;

        float d;

        if ( k > 9 )
        {
            d = Integer.parseInt( s.substring(0, pos) );
            s = s.substring(pos + 1, pos + 10);

            k = 9;
        }
        else
        {
            d = Integer.parseInt( s.substring( 0, pos ) );
            s = s.substring( pos + 1 );

            k--;
        }
        
        if ("0E25".equals(s)) return 0.0f;
        
        float z = Integer.parseInt(s);

        int l = 10;

        for ( k--; k > 0; k-- )
        {
            l *= 10;
        }

        return a * (d < 0 ? d - z / (float)l : d + z / (float)l);
    }

    /**
     * Does a merge sort on {@code a} and stores the result in {@code dest}.
     * Expects that the first {@code numSorted} elements are already sorted.
     *
     * @param a The array to sort. <strong>possibly modified!</strong>
     * @param dest Array of the same size as {@code a} to store the sorted array into !
     * @param numSorted The number of elements in {@code a} that are already sorted.
     * @param c The comparer to rank elements
     */
    public static void mergeSort(Object[] a, Object[] dest, int numSorted, Comparer c)
    {
        final int aLength = a.length;
        // dest starts as a full copy of a, so both arrays hold the same values wherever the
        // recursion reads.
        System.arraycopy(a, 0, dest, 0, aLength);

        numSorted = numSorted < a.length ? numSorted : a.length - 1;
        for (int i = 0; i < numSorted; i++)
        {
            dest[i] = a[i];
        }

        // Only indices from numSorted to the end are passed to the recursion.
        mergeSort1(a, dest, numSorted, a.length, 0, c);

        // Merge the sorted prefix with the sorted tail into dest.
        System.arraycopy(dest, 0, a, 0, aLength);
        for (int i = 0, p = 0, q = numSorted; i < aLength; i++) {
            if (q >= aLength || (p < numSorted && c.compare(a[p], a[q]) <= 0))
                dest[i] = a[p++];
            else
                dest[i] = a[q++];
        }
    }

    /**
     * src and dest swap roles at each recursion level, and off maps dest indices onto src.
     */
    private static void mergeSort1(Object src[], Object dest[],
            int low, int high, int off, Comparer c){
        int length = high - low;

        // Insertion sort on smallest arrays
        if (length < 7) {
            for (int i=low; i<high; i++)
                for (int j=i; j>low &&
                        (c.compare(dest[j-1], dest[j])>0); j--)
                    swap(dest, j, j-1);
            return;
        }

        // Recursively sort halves of dest into src
        int destLow  = low;
        int destHigh = high;
        low  += off;
        high += off;
        // An unsigned shift keeps the midpoint correct even if low + high overflows.
        int mid = (low + high) >>> 1;
        mergeSort1(dest, src, low, mid, -off, c);
        mergeSort1(dest, src, mid, high, -off, c);
      
        // Merge sorted halves (now in src) into dest
        for(int i = destLow, p = low, q = mid; i < destHigh; i++) {
            // Ties take the left element, so equal elements keep their order.
            if (q >= high || (p < mid && (c.compare(src[p], src[q]) <= 0)))
                dest[i] = src[p++];
            else {
                dest[i] = src[q++];
            }
        }
    }

    private static void swap(Object x[], int a, int b) {
        Object t = x[a];
        x[a] = x[b];
        x[b] = t;
    }

    /**
     * Calculates ln(x).
     *
     * @param x the double
     * @return ln(x)
     */
    public static double ln(double x) {
      // ln(x) = ln(x / 2^n) + n*ln(2); 0.346573590279973 is ln(2)/2.
      // Dividing by 2^n brings x close to 1 where the series converges well.
      int bl = bitLength((long)x);
      // Uses ln(x) = n*ln(2) + ln(x / 2^n). For x = 10: n = 3, and the series gets 1.25. For x <
      // 2, n is 0 and x passes through unchanged.
      double fac = 2*bl*0.346573590279973D;
      x = x/(1L<<bl);
      return fac+lnSeries(x);
    }

    /**
     * Returns a series based approximation for ln(x).
     * @param x a double inside [0.5,2] looks best close to 1.
     * @return ln(x)
     * @see #bitLength(long)
     * @see #ln(double)
     */
    private static double lnSeries(double x) {
      // Series 2(z + z^3/3 + ... + z^17/17) with z = (x-1)/(x+1). It converges fastest when x is
      // near 1.
      final double z = (x-1) / (x+1);
      final int iterations = 8;
      double  sum = 2.*z;
      double factor = z;
      // sum = 2*z * sum(k=1, inf, z^(2*k)/(2*k+1) )

      for(int k=0; k<iterations; k++) {
        factor *= z*z;
        // NOTE: k+1, z^(2*k) & 2*k+1
        sum += factor*2./((k+1)*2.+1);
      }
     return sum;
    }

    /**
     * Returns the bitlength of a long.
     *
     * @param l the long
     * @return ~log2(n)
     */
    private static int bitLength(long l) {
        // Returns floor(log2 l) for l >= 1, and 0 for 0 or 1. Negative input never shifts to zero,
        // so it falls through and returns 1.
        final int bitcount = l > 2000000000 ? 64 : 32;
        for(int i=0; i<bitcount; i++) {
          l >>= 1;
          if(l == 0) return i;
        }
        return 1;
    }

    /**
     * Calculates e^(x).
     *
     * @param num A double
     * @return e^(num)
     */
    public static double exp(double num) {
      int iterationsEx = 0;
      int max = 10;
      boolean negative = false;

      if(num < 0) { num = num*-1.0D; negative = true; }

      // e^d for the integer part comes from repeated multiplication. The fraction goes to the
      // series. A negative num takes the reciprocal.
      int d = (int) num;
      // The term count is max * 10: 100 by default, and 150, 180 or 210 for larger arguments.
      if(num > 1000.0D){
          max = 21;
      }
      else if(num > 100.0D){
          max = 18;
      }
      else if(num > 10.0D){
          max = 15;
      }

      double ex = 1.0D;
      while(iterationsEx < d){
          ex = 2.718281828459045D*ex;
          ++iterationsEx;
       }
       if(negative) return 1.0D/(taylorSum(num - d, max) * ex);
       return taylorSum(num - d, max) * ex;
    }

    /**
     * Approximates e^a with a Taylor series of {@code iterator*10} terms.
     */

    public static double taylorSum(double a, int iterator) {
        double factorial = 1.;
        double sum = 0;
        double value = 1.;

        for(int n = 0; n < iterator*10; n++) {
            if (n != 0) {
                factorial *= (double) n;
            }
            sum += value/factorial;
            value *= a;
        }
        return sum;
    }

    /**
     * Checks whether two doubles are close to each other
     * with regard to a relative factor.
     *
     * @param a double a
     * @param b double b
     * @param factorClose how close need a and be to each other for still "being close"
     * (in relation to the smaller number)
     * @return whether abs(a-b) &lt; min(a,b)*factorClose
     */
    public static boolean isClose(double a, double b, double factorClose) {
      return isWithin(a, b, Math.min(a, b)*factorClose);
    }

    /**
     * Returns the absolute value of a.
     *
     * @param a an int
     * @return an int
     */
    public static int abs(int a)	{
      if (a < 0) {
        // Integer.MIN_VALUE has no positive counterpart and is returned unchanged.
        return a * -1;
      }
      return a;
    }

    /**
     * Compares two integers.
     *
     * @param a an int
     * @param b an int
     * @return 1 if a &gt; b
     */
    public static int compare(int a, int b) {
      return a < b ? -1 : a == b ? 0 : 1;
    }

    /**
     * Returns the maximum of three ints.
     *
     * @param a an int
     * @param b an int
     * @param c an int
     * @return an int
     */
    public static int max3(int a, int b, int c) {
      if (a >= b && a >= c) {
        return a;
      }
      if (b >= a && b >= c) {
        return b;
      }
      return c;
    }

    /**
     * The squared euclidean distance, capped at 2000000000.
     * NOTE: the differences of the coordinates may overflow!
     *
     * @return an Integer.
     *
     */
    public static final int squaredDistance(int x1, int y1, int x2, int y2) {
      // Differences are taken in int before widening, and the sum is capped at 2000000000.
      long distance = (x1-x2)*(long)(x1-x2) + (y1-y2)*(long)(y1-y2);
      if (distance > 2000000000L) {
        return 2000000000;
      }
      return (int)distance;
    }

    /**
     * Swaps the bit groups selected by the mask with the groups lying
     * {@code by} bits above them.
     *
     * @param num the number to swap bits with
     * @param mask selects the lower groups
     * @param by the width of a group
     * @return a number with swaped bits
     */
    private static long maskedShiftMix(long num, long mask, int by) {
      long part = num&mask;
      // The arithmetic shift is harmless because the mask drops the sign-extended bits.
      return ((num^part)>>by&mask|part<<by);
    }

    /**
     * Returns the maximum of two ints.
     *
     * @param a
     * @param b
     * @return int
     */

    public static int max(int a, int b) {
      if(a>b) {
        return a;
      }
      return b;
    }

    /**
     * Compares a-b for distance in doubles.
     *
     * @param a
     * @param b
     * @param epsilon distance how big the difference can be
     * @return Returns wether abs(a-b) &lt; epsilon
     */
    public static boolean isWithin(double a, double b, double epsilon) {
      b -= a;
      if(b < 0) b*=-1;
      return b < epsilon;
    }

    /**
     * Returns the minimum of two ints.
     *
     * @param a an int
     * @param b an int
     * @return the smaller of a and b
     */
    public static int min(int a,int b) {
      if(a<b) {
        return a;
      }
      return b;
    }

    /**
     * Returns the absolute val of a double.
     */
    public static double absDouble(double d)	{
      if (d<0)	{
        return d * -1;
      }
      return d;
    }

    /**
     * Round towards the nearest integer.
     *
     * @param d any value
     * @return The provided val rounded to the nearest integer.
     */
    public static int roundToInt(double d)	{
      // Rounds half away from zero: 2.5 gives 3 and -2.5 gives -3.
      if ( d > 0 )
      {
        return (int)(d + 0.5);
      }
      return (int)(d - 0.5);
    }
}
