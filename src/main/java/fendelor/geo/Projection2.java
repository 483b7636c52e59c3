/*
 * Base for map projections that link geographic coordinates to map pixels. A subclass supplies
 * project/unproject to planar x,y. toPixels then interpolates linearly per axis between the
 * projected reference points 0 and 2 of the first reference section and their pixel positions, and
 * toGeo runs the same mapping backwards. computeBounds must run before these conversions, because
 * it fills the projected bounds they divide by. fromParameters picks the subclass from the first
 * token of a parameter string.
 */
package fendelor.geo;

import shared.onyx.geo.Coordinate;
import shared.onyx.util.StringUtil;

public abstract class Projection2 {
    /**
     * The first entry of references, or null when the array is null or empty.
     */
    public ReferenceSection reference = null;
    public ReferenceSection[] references = null;

    /**
     * Projected x,y of reference point 0 (origin) and of reference point 2 (result), set by
     * computeBounds.
     */
    private double mOriginX;
    private double mOriginY;


    private double mResultX;
    private double mResultY;

    public Projection2(ReferenceSection[] pReferences) {
        references = pReferences;
        if (references != null && references.length > 0) {
            reference = references[0];
        }
    }

    protected Projection2() {

    }

    /**
     * Requires reference to be set and to hold at least three points, and requires project to
     * return a two-element array.
     */
    protected void computeBounds() {
        ReferencePoint p0 = reference.points[0];
        ReferencePoint p3 = reference.points[2];

        double[] xy = project(p0.geo.getLatitude(), p0.geo.getLongitude());
        mOriginX = xy[0];
        mOriginY = xy[1];

        xy = project(p3.geo.getLatitude(), p3.geo.getLongitude());

        mResultX = xy[0];
        mResultY = xy[1];
    }

    /**
     * Rounds by taking the floor, then adding one when the remainder is at least 0.5: 2.5 gives 3,
     * 2.49 gives 2.
     */
    public static int roundHalfUp(double pValue) {
        // Flooring makes negative halves round up too: -2.5 floors to -3, the remainder 0.5 is at
        // least 0.5, so the result is -2.
        int result = (int) Math.floor(pValue);
        if ((pValue - result) >= 0.5d) {
            return (result + 1);
        }

        return result;
    }

    /**
     * Passing null makes the two-argument overload allocate a new array.
     */
    public int[] toPixels(Coordinate pPosition) {
        return toPixels(pPosition, null);
    }

    public int[] toPixels(Coordinate pPosition, int[] pTarget) {

        double[] xy = project(pPosition.getLatitude(), pPosition.getLongitude());
        double x = xy[0];
        double y = xy[1];


        // Points 0 and 2 span the interpolation. With projected x 100 and 300 at pixels 0 and
        // 1000, a projected x of 200 is halfway and maps to pixel 500.
        ReferencePoint p0 = reference.points[0];
        ReferencePoint p3 = reference.points[2];

        // Den Wert in einen Prozentwert umrechnen...
        x = p0.pixelX + ((x - mOriginX) / (mResultX - mOriginX)) * (p3.pixelX - p0.pixelX);
        y = p0.pixelY + ((y - mOriginY) / (mResultY - mOriginY)) * (p3.pixelY - p0.pixelY);

        int[] result = null;
        if (pTarget == null) result = new int[]{roundHalfUp(x), roundHalfUp(y)};
        else {
            pTarget[0] = roundHalfUp(x);
            pTarget[1] = roundHalfUp(y);
            result = pTarget;
        }

        return result;
    }

    /**
     * Inverse of toPixels: with the bounds above, pixel 500 gives projected x 200, and unproject
     * turns the pair back into latitude and longitude.
     */
    public Coordinate toGeo(int pX, int pY) {
        ReferencePoint p0 = reference.points[0];
        ReferencePoint p3 = reference.points[2];

        // Den Prozentsatz in einen Wert umrechnen...
        double nx = mOriginX + (((double) (pX - p0.pixelX) / (double) (p3.pixelX - p0.pixelX)) * ((mResultX - mOriginX)));
        double ny = mOriginY + (((double) (pY - p0.pixelY) / (double) (p3.pixelY - p0.pixelY)) * ((mResultY - mOriginY)));

        double[] ll = unproject(nx, ny);

        // unproject must return latitude at index 0 and longitude at index 1.
        return new Coordinate(ll[0], ll[1], 0.0f);
    }

    // Platzhalter-Methoden für die Projektion. Jede konkrete Klasse sollte diese Methoden implementieren.
    protected abstract double[] project(double lat, double lon);

    protected abstract double[] unproject(double x, double y);

    public static Projection2 fromParameters(String par, ReferenceSection[] pReferences) throws Exception {
        // A null or empty string yields a UTM projection built with null parts.
        if (par == null || par.length() == 0) {
            return new UtmProjection(null, pReferences);
        }

        // Splits the string into at most 99 tokens at the separator character, and the first token
        // names the projection.
        String[] parts = StringUtil.splitLimited(par, (char) 44, 99);
        if (parts.length < 1) {
            throw new Exception("Invalid Parameterstring detected: " + par);
        }
        // Names are matched ignoring case, and CH1903 and CH1904 both lead to the same converter.
        // Any other name throws.
        if (parts[0].equalsIgnoreCase("UTM")) {
            return new UtmProjection(parts, pReferences);
        } else if (parts[0].equalsIgnoreCase("CH1903") || parts[0].equalsIgnoreCase("CH1904")) {
            return new SwissGridConverter(parts, pReferences);
        } else if (parts[0].equalsIgnoreCase("LEGACY")) {
            return new LegacyProjection(parts, pReferences);
        } else if (parts[0].equalsIgnoreCase("POLY")) {
            return new PolynomialProjection(parts, pReferences);
        } else if (parts[0].equalsIgnoreCase("GEO")) {
            return new GridProjection(parts, pReferences);
        } else if (parts[0].equalsIgnoreCase("OSM")) {
            return new OsmProjection(parts, pReferences);
        } else {
            throw new Exception("Projection not found: " + par);
        }
    }
}
