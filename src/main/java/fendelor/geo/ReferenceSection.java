package fendelor.geo;

import shared.onyx.geo.Coordinate;
import shared.onyx.util.MathUtil;
import shared.onyx.util.StringUtil;

/**
 * Three reference points, each with pixel and geographic position, used for an oblique mapping
 * onto the map image.
 */
public class ReferenceSection {
    // Large, if scale of section is estimated smaller
    // Smaller, if scale of section is estimated larger
    private double scale;
    private double scaleX;
    private double scaleY;

    // Distance between point0 and point1
    private double refDistance;

    private double cosShear;
    private double sinShear;

    // Zone for UTM
    public int offsetX = 0;


    public ReferencePoint[] points = new ReferencePoint[3];

    /**
     * Only the first three entries of xs, ys and geoc are read.
     */
    public ReferenceSection(int[] xs, int[] ys, Coordinate[] geoc) {
        for(int i = 0; i < 3; i++) {
            points[i] = new ReferencePoint(xs[i], ys[i], geoc[i]);

        }
        computeScale();
        computeAxes();
    }

    public ReferenceSection(String pValue) throws Exception {
        String[] parts = StringUtil.splitLimited(pValue ,',',99);

        // Exactly 12 fields: x, y, latitude, longitude for each of the three points.
        if (parts.length != 12) throw new Exception("Invalid ReferenceSection \"" + pValue + "\"");

        for (int i=0; i<3; i++) {
            int off = i*4;
            int px = Integer.parseInt(parts[off + 0].trim());
            int py = Integer.parseInt(parts[off + 1].trim());
            double lat = Double.valueOf(parts[off + 2].trim()).doubleValue();
            double lon = Double.valueOf(parts[off + 3].trim()).doubleValue();

            points[i] = new ReferencePoint(px,py,new Coordinate(lat,lon,0.0f));
        }

        offsetX = points[0].marker.zone;
        // computeScale must precede computeAxes, which divides by scale, scaleX and scaleY.
        computeScale();
        computeAxes();
    }

    /**
     * Berechnet Koeffizienten des Schrägprojektion der Kartenunterlage.
     */
    private void computeAxes() {
        int dx = points[2].pixelX - points[1].pixelX;
        int dy = points[2].pixelY - points[1].pixelY;

        double ux = (double) dx / (scale * scaleX);
        double uy = (double) dy / (scale * scaleY);

        double vx = (points[2].marker.northing - points[1].marker.northing);
        double vy = (points[2].marker.easting - points[1].marker.easting);

        cosShear = (vx * ux - vy * uy) / (ux * ux + uy * uy);
        sinShear = Math.sqrt(1.0 - cosShear * cosShear);

    }


    public int[] toPixels(Coordinate pP, int[] pCoords) {
        if(pCoords == null) {
            pCoords = new int[2];
        }


        // Mittels Kosinus-Satz wird der Winkel 1 bestimmt.
        double a = refDistance;
        double b = points[0].geo.distanceWithAltitude(pP);
        double c = points[1].geo.distanceWithAltitude(pP);

        // Law of cosines gives the cosine of the angle at point 0: a=100, b=60, c=80 gives 0.6, so
        // the offsets are 36 along and 48 across before scaling.
        double winkel1 = (b*b + a*a - c*c) / (2*b*a);

        // Absolute values drop the side of the baseline, so mirrored positions give the same pixel
        // offset.
        pCoords[0] = (int) (Math.abs(winkel1 * b) * scale * scaleX) + points[0].pixelX;

		// Kosinus funktioniert dabei nicht, da es damit Probleme bei abgeflachten Winkeln giben (Winkel von knapp 180 wird 0;
		// Sinus mit Arcuscosinus hingegen funktioniert auch für solche.
        pCoords[1] = (int) (Math.abs(Math.sin(MathUtil.acos(winkel1)) * b) * scale * scaleY) + points[0].pixelY;

        return pCoords;
    }

    private void computeScale() {
        // Direkte Distanzen.
        double r = points[0].geo.distanceWithAltitude(points[2].geo);
        // Distanzen in Pixeln.
        double s = points[0].distanceTo(points[2]);
        double s1 = points[0].distanceTo(points[1]);
        double s2 = points[1].distanceTo(points[2]);

        double a = points[0].geo.distanceWithAltitude(points[1].geo);
        double b = points[1].geo.distanceWithAltitude(points[2].geo);

        // Mittels Kosinus-Satz wird der Winkel 1 bestimmt.
        double winkel1 = (r*r + a*a - b*b) / (2*r*a);

        // Kept for toPixels, which uses the distance between points 0 and 1 as side a.
        refDistance = a;

        // Skalierung = Verhältnis von Karte/real
        scale = s / r;

        double v = Math.abs(Math.sin(MathUtil.acos(winkel1)) * r) * scale;
        scaleY = s2 / v;

        v = Math.abs(winkel1 * r) * scale;
        scaleX = s1 / v;
    }


    @Override
    public String toString() {
        return points[0].toString()+", "+points[1].toString()+", "+points[2].toString();
    }
}
