/*
 * Maps between coordinates and pixels with four fitted polynomials of nine coefficients each. The
 * parameter array holds a name token followed by 36 numbers. Pixel x and y come from two
 * polynomials in (latitude, longitude). Coordinates come from the other two in (pixel x, pixel y).
 * Reference points are stored by the base constructor but not used by these conversions.
 */
package fendelor.geo;

import shared.onyx.geo.Coordinate;

public class PolynomialProjection extends Projection2 {
    private Polynomial eastingPoly;
    private Polynomial northingPoly;
    private Polynomial pixelXPoly;
    private Polynomial pixelYPoly;


    /**
     * Reads nine consecutive numbers starting at index start. Too few entries give
     * IllegalArgumentException, and unparsable text makes parseDouble throw.
     */
    private double[] parseCoefficients(String[] parts, int start) {
        double[] pResult = new double[9];

        if(parts.length < start + pResult.length) {
            throw new IllegalArgumentException("Not enough parts!");
        }
        
        for(int i = start; i < start + pResult.length; i++) {
            pResult[i - start] = Double.parseDouble(parts[i]);
        }

        return pResult;
    }

    public PolynomialProjection(String[] parts, ReferenceSection[] pReferences) throws Exception {
        super(pReferences);
        // 37 is one leading token plus 4×9 coefficients. The blocks start at indexes 1, 10, 19 and
        // 28.
        if (parts == null || parts.length != 37) {
            throw new Exception("PolynomProjection requires 37 parameters, UTM and 4x9 polynomial coefficients!");
        } else {
            // 1-9 E, 10-18 N, 19-27 X, 28-36 Y
            eastingPoly = new Polynomial(parseCoefficients(parts, 1));
            northingPoly = new Polynomial(parseCoefficients(parts, 10));
            pixelXPoly = new Polynomial(parseCoefficients(parts, 19));
            pixelYPoly = new Polynomial(parseCoefficients(parts, 28));
        }
    }

    @Override
    /**
     * Überschreibt Projection2.toPixels(pPosition). In diesem Falle wird nämlich keine Projektion verwendet,
     * weder Mercator, noch canonische. Es wird eine Arbiträre Mathematische Rech- und Interpolation verwendet,
     * um von Koordinaten auf Pixel und vice versa zu gelangen.
     */
    public int[] toPixels(Coordinate pPosition) {
        return new int[] {
            roundHalfUp(pixelXPoly.evaluate(pPosition.getLatitude(), pPosition.getLongitude())),
            roundHalfUp(pixelYPoly.evaluate(pPosition.getLatitude(), pPosition.getLongitude())),
        };
    }

    @Override
    public int[] toPixels(Coordinate pPosition, int[] pTarget) {
        // pTarget must not be null: unlike the base class, no array is allocated here.
        pTarget[0] = roundHalfUp(pixelXPoly.evaluate(pPosition.getLatitude(), pPosition.getLongitude()));
        pTarget[1] = roundHalfUp(pixelYPoly.evaluate(pPosition.getLatitude(), pPosition.getLongitude()));
        return pTarget;
    }

    @Override
    public Coordinate toGeo(int pX, int pY) {
        // The values of the polynomials named easting and northing go into the latitude and
        // longitude slots of the new Coordinate.
        return new Coordinate(eastingPoly.evaluate(pX, pY), northingPoly.evaluate(pX, pY), 0.0f);
    }

    @Override
    protected double[] project(double lat, double lon) {
        return null;
    }

    @Override
    protected double[] unproject(double x, double y) {
        return null;
    }

    static class Polynomial {
        private double[] coefficients = null;

        public Polynomial(double[] pCoefficients) {
            coefficients = pCoefficients;
        }

        /**
         * The terms are, in order, 1, x, y, x², y², xy, x²y, xy², x²y². For example, coefficients
         * 1 and 2 in the first two places with all others 0 and x=3 give 1+2·3 = 7.
         */
        public double evaluate(double x, double y) {
            return coefficients[0] +
                coefficients[1] * x +
                coefficients[2] * y +
                coefficients[3] * x * x +
                coefficients[4] * y * y +
                coefficients[5] * x * y +
                coefficients[6] * x * x * y +
                coefficients[7] * x * y * y +
                coefficients[8] * x * x * y * y;
        }
    }
}
