/*
 * Place whose location is kept as raw bytes and parsed again on each getLocation call. The icon
 * name passed to the constructor is stored, but getIconName returns a fixed file name and getIcon
 * returns null.
 */
package fendelor.places;

import java.util.StringTokenizer;

import shared.onyx.geo.Coordinate;
import shared.onyx.poi.Poi;
import shared.onyx.util.Logger;

public class SerializedPlace implements Place {
    private byte[] data;
    private String name;
    private String iconName;

    public SerializedPlace(String label, byte[] data) {
        this(label, data, null);
    }

    public SerializedPlace(String label, byte[] data, String icon) {
        this.data = data;
        this.name = label;
        this.iconName = icon;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public Coordinate getLocation() {
        return parseLocation(data);
    }

    /**
     * Parses "(lat;lon)" text; -1 marks a missing or unreadable value.
     */
    private Coordinate parseLocation (byte[] data) {
        // new String(data) decodes with the platform default charset.
        String strdata = new String(data);
        // '(', ';' and ')' are all delimiters, so "(48.1;11.5)" yields the tokens "48.1" and
        // "11.5".
        StringTokenizer t = new StringTokenizer(strdata,"(;)"); //$NON-NLS-1$
        double Lat = -1.0;
        double Lon = -1.0;
        try{
            Lat = t.hasMoreTokens()?Double.parseDouble(t.nextToken()):-1.0;
            Lon = t.hasMoreTokens()?Double.parseDouble(t.nextToken()):-1.0;
        }catch (Exception e) {
            Logger.logError("Location DB Error "+e); //$NON-NLS-1$
        }
        // A real coordinate of exactly -1 cannot be told apart from a missing one and is logged
        // too.
        if (Lat == -1.0 || Lon == -1.0) {
            Logger.logError("Location DB Error"); //$NON-NLS-1$
        }
        return new Coordinate(Lat, Lon, -1.0F);
    }

    @Override
    public String getIconName() {
        return "poi_wp.svg"; //$NON-NLS-1$
    }

    @Override
    public Poi getIcon() {
        return null;
    }
}
