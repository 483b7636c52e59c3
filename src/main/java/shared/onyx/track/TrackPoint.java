/*
 * Represents one recorded position with a time in seconds, an optional heart rate, a distance
 * value used by the stats, a screen position and optional PointData. Points are built from text
 * such as "(lat,lon,alt,time,hr);field;field", which format writes back out. They can also come
 * from a packed binary record or from another coordinate plus a command string. The altitude slot
 * doubles as profile value and as speed, and the flag tests delegate to the PointData flags.
 */
package shared.onyx.track;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;

import shared.onyx.geo.Coordinate;
import shared.onyx.langjava.StringTable;
import shared.onyx.util.MathUtil;
import shared.onyx.util.StringUtil;

public class TrackPoint extends Coordinate {
    /**
     * Shared by every instance and overwritten by each text parse; it holds five parts.
     */
    private static String[] parseBuffer = new String[5];
    public long time = 0;
    public PointData data = null;
    public int heartRate = 0;
    public int distance;
    public int screenX = -1;
    public int screenY = -1;

    public TrackPoint() {
        super(0.0, 0.0, -1.0F);
    }

    public TrackPoint(DataInputStream in) throws IOException {
        super(0.0, 0.0, -1.0F);
        readFrom(in);
    }

    /**
     * Example: "(47.5,8.2);START" gives latitude 47.5, longitude 8.2, altitude -1 and data holding
     * the single field START, flagged as a mark.
     */
    public TrackPoint(String coords, String label) {
        super(true);

        if (coords == null)
            throw new IllegalArgumentException(StringTable.errorTrackPointNull);
        int n = StringUtil.splitIntoArray(coords, ';', parseBuffer) + 1;
        if (n < 1)
            throw new IllegalArgumentException(
                    StringUtil.fillPlaceholders(StringTable.errorTrackPointNoPart, new String[]{coords}));

        coords = StringUtil.stripParens(parseBuffer[0]);

        if (n > 1) {
            // Must run before the coordinate split below, because that split reuses parseBuffer;
            // PointData copies its fields out first.
            data = PointData.create(parseBuffer, n, 1);
            if (data != null) {
                data.label = label;
            }
        }
        n = StringUtil.splitIntoArray(coords, ',', parseBuffer) + 1;
        // Accepts two to five coordinate parts: latitude and longitude, then optional altitude,
        // time and heart rate.
        if (n < 2 || n > 5)
            throw new IllegalArgumentException(
                    StringUtil.fillPlaceholders(StringTable.errorTrackPointDimensions, new String[]{parseBuffer[0]}));
        setLatitude(MathUtil.parseCoordinate(parseBuffer[0]));
        setLongitude(MathUtil.parseCoordinate(parseBuffer[1]));
        setAltitude(-1);
        if (n > 2) {
            setAltitude(MathUtil.parseFloatCoordinate(parseBuffer[2]));
        }
        if (n > 3) {
            time = Long.parseLong(parseBuffer[3]);
        }
        if (n > 4) {
            heartRate = Integer.parseInt(parseBuffer[4]);
        }
    }

    public TrackPoint(Coordinate coord, String cmd, String label, long time) {
        super(0.0, 0.0, -1.0F);
        // The static type Coordinate selects the Coordinate overload here, so time is not copied
        // and is set from the argument instead.
        copyFrom(coord);
        this.time = time;
        parseData(cmd);
        if (data != null) {
            data.label = label;
        }
    }


    public TrackPoint(Coordinate coord, String cmd, String label) {
        this(coord, cmd, label, System.currentTimeMillis() / 1000);
        // The delegated constructor stored the current time; a TrackPoint source keeps its own
        // time instead.
        if (coord instanceof TrackPoint) {
            this.time = ((TrackPoint) coord).time;
        }
    }

    public void parseData(String cmd) {
        if (cmd != null) {
            data = PointData.create(StringUtil.splitLimited(cmd, ';', -1), 0);
        }
    }

    public static TrackPoint ofData(String data) {
        TrackPoint result = new TrackPoint();
        result.data = PointData.of(data);
        return result;
    }

    /**
     * Coordinates are stored as degrees times 5,000,000, so 237500000 reads as 47.5. The high bit
     * of y announces an altitude short and an int time, which are read next. The high bit of x
     * announces a UTF PointData after those, so the read order follows the stream layout. Both
     * flag bits are cleared before scaling.
     */
    private void readFrom(DataInputStream in) throws IOException {
        int x = in.readInt();
        int y = in.readInt();
        short alt = -1;
        if ((y & 0x80000000) != 0) {
            alt = in.readShort();
            time = in.readInt();
            y = y & 0x7FFFFFFF;
        }
        if ((x & 0x80000000) != 0) {
            data = PointData.read(in);
            x = x & 0x7FFFFFFF;
        }
        setLatitude(x / 5000000.0);
        setLongitude(y / 5000000.0);
        setAltitude(alt);
    }

    public String format(int n) {
        StringBuffer buf = new StringBuffer();
        // Case 2 writes latitude and longitude, and case 3 adds altitude. Any other value also
        // adds time, plus the heart rate when it is above zero. Data follows after ';' in the form
        // the text constructor parses.
        switch (n) {
            case 2:
                buf.append("(" + +getLatitude() + "," + getLongitude() + ")");
                break;
            case 3:
                buf.append("(" + +getLatitude() + "," + getLongitude() + "," + getAltitude() + ")");
                break;
            default:
                buf.append("(" + getLatitude() + "," + getLongitude() + "," + getAltitude() + "," + time +
                        (heartRate > 0 ? ("," + Integer.toString(heartRate)) : "") + ")");
        }
        if (data != null) {
            buf.append(";");
            buf.append(data.toString());
        }
        return buf.toString();
    }

    public long getTimeMillis() {
        return time * 1000;
    }

    public void setTimeMillis(long time) {
        // Truncates to whole seconds; for example 1999 ms stores 1.
        this.time = time / 1000;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public Date getDate() {
        return new Date(time * 1000);
    }

    public PointData getData() {
        return data;
    }

    public String getField(int n) {
        if (data == null) {
            return null;
        }
        return data.getField(n);
    }

    public String getDocument() {
        String q = getField(0);
        if (q != null && q.startsWith("doc=")) {
            return q.substring(4);
        }
        return null;
    }

    public String getDisplayName() {
        // A "doc=" point shows field 1, or the generic waypoint text when field 1 is missing.
        // Other points show the PointData title, or null when they have no data.
        String q = getField(0);
        if (q != null && q.startsWith("doc=")) {
            String q1 = getField(1);
            if (q1 != null) {
                return q1;
            }
            return StringTable.waypoint;
        }
        if (data != null) {
            return data.getTitle();
        }
        return q;
    }

    public boolean hasData() {
        return data != null;
    }

    public boolean isRegular() {
        return data != null && (data.flags & PointData.FLG_MARK) == 0;
    }

    public boolean isNotCommand() {
        return data != null && (data.flags & PointData.FLG_COMMAND) == 0;
    }


    public boolean hasFlag(int flag) {
        return data != null && (flag & data.flags) != 0;
    }

    public boolean isNewSegment() {
        if (hasFlag(PointData.FLG_COMMAND)) {
            // Field 0 is non-null here whenever the constructor set the command flag, since that
            // flag comes from field 0 starting with "#CMD".
            return getField(0).startsWith("#CMDNewSegment");
        }
        return false;
    }

    public boolean isNewTrack() {
        if (hasFlag(PointData.FLG_COMMAND)) {
            return getField(0).startsWith("#CMDNewTrack");
        }
        return false;
    }

    public boolean isCommand() {
        return hasFlag(PointData.FLG_COMMAND);
    }

    public void copyFrom(TrackPoint coord) {
        // The cast selects the Coordinate overload; without it this method would call itself.
        copyFrom((Coordinate) coord);
        this.time = coord.time;
    }

    public void setData(PointData data) {
        this.data = data;
    }

    public void setScreenPosition(int x, int y) {
        this.screenX = x;
        this.screenY = y;
    }

    public int distanceTo(TrackPoint other) {
        // Squared pixel distance, so results can be compared without a square root; points not yet
        // placed still hold -1 coordinates.
        return MathUtil.squaredDistance(screenX, screenY, other.screenX, other.screenY);
    }

    /**
     * The altitude in meters; -1 when unknown. Tracks keep their profile value (the altitude) here.
     */
    public float getValue() {
        return getAltitude();
    }

    /**
     * Speed shares the altitude slot, so setting a speed overwrites the altitude.
     */
    public float getSpeed() {
        return getAltitude();
    }

    public void setSpeed(float value) {
        setAltitude(value);
    }

    /**
     * Widens this north-west corner (start bound) to the coordinate; true if it moved.
     */
    public boolean moveTo(Coordinate c) {
        return expandTo(c);
    }

    /**
     * Widens this south-east corner (end bound) to the coordinate; true if it moved.
     */
    public boolean moveToEnd(Coordinate c) {
        return contractTo(c);
    }

    /**
     * False only when both points carry a time and this one is earlier than the other.
     */
    public boolean isAfter(TrackPoint other) {
        return time == 0 || other.time == 0 || time >= other.time;
    }

    /**
     * Great-circle distance in meters, without altitude.
     */
    public double distanceMeters(TrackPoint other) {
        return greatCircleMeters(other);
    }

    @Override
    public String toString() {
        return super.toString() +
                " x= " + screenX + " y= " + screenY + (data != null ? (" m=" + data) : "");
    }

}
