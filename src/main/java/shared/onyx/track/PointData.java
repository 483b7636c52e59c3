/*
 * Holds the text attributes of one track point as an array of unescaped fields and turns them back
 * into one ';'-joined, escaped line with toString. The fields come from split strings or from a
 * stream. The constructor sets FLG_MARK for a lone START or END field and FLG_COMMAND for a first
 * field starting with "#CMD"; TrackPoint tests these flags. By position, field 1 (or field 0 when
 * it is alone) is the title, field 2 a POI type id and field 3 extra text.
 */
package shared.onyx.track;

import java.io.DataInputStream;
import java.io.IOException;

import shared.onyx.poi.catalog.PoiTypes;
import shared.onyx.util.StringUtil;

/**
 * Point attributes for use in serialization on various levels.
 */
public class PointData {
    public String[] fields = null;

    /**
     * Copies fields[offset..n-1], unescaping each one, so the caller may reuse its array
     * afterwards; for example n 3 and offset 1 keep two fields.
     */
    public PointData(String[] fields, int n, int offset) {
        this.fields = new String[n - offset];
        for (int nn = offset; nn < n; nn++) {
            this.fields[nn - offset] = unescape(fields[nn]);
        }
        // Field initializers run before this body, so flags is already 0 here even though it is
        // declared further down.
        if (this.fields.length == 1 &&
                (this.fields[0].equals("START") || this.fields[0].equals("END"))) {
            flags |= FLG_MARK;
        }
        if (this.fields[0].startsWith("#CMD")) {
            flags |= FLG_COMMAND;
        }
    }

    public static final int FLG_MARK = 0x0001;
    public static final int FLG_COMMAND = 0x0002;

    public int flags = 0;
    public String label;
    public TrackOverlayItem overlay;

    /**
     * Nulls become empty parts; for example label "a", a null title and a type with id 5 give
     * "a;;5".
     */
    public static String key(String label, String title, PoiTypes.PoiType type) {
        return nonNull(label) + ";" + nonNull(title) + ";" + type.getId();
    }

    private static String nonNull(String s) {
        if (s == null) {
            return "";
        }
        return s;
    }

    public int getFieldCount() {
        return fields.length;
    }

    public String getField(int n) {
        // An index past the end gives null rather than an exception, which getIntField and
        // getExtra rely on.
        if (n >= fields.length) {
            return null;
        }
        return fields[n];
    }

    /**
     * Turns ';' into "\x" and newlines into "\n" so the line joined in toString can be split on
     * ';' again; every other character, backslash included, passes through unchanged.
     */
    private static String escape(String f) {
        StringBuffer result = new StringBuffer();
        int n = f.length();
        for (int i = 0; i < n; i++) {
            char c = f.charAt(i);
            switch (c) {
                case ';':
                    result.append("\\x");
                    break;
                case '\n':
                    result.append("\\n");
                    break;
                default:
                    result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Loops up to the next-to-last character and consumes two characters for each escape; the last
     * character is appended after the loop only if no escape consumed it. Example: "a\xb" gives
     * "a;b", and an empty string gives "". An unknown escape keeps its backslash.
     */
    private static String unescape(String f) {
        StringBuffer result = new StringBuffer();
        int n = f.length() - 1; // it will be accessed with 1 lookahead
        char c;
        int i = 0;
        for (; i < n; i++) {
            c = f.charAt(i);
            if (c == '\\') {
                i++;
                c = f.charAt(i);
                switch (c) {
                    case 'x':
                        result.append(";");
                        break;
                    case 'n':
                        result.append("\n");
                        break;
                    default:
                        result.append('\\');
                        result.append(c);
                }
            } else {
                result.append(c);
            }
        }
        if (n >= 0 && i == n) {
            result.append(f.charAt(n));
        }
        return result.toString();
    }

    public PointData(String[] fields, int offset) {
        this(fields, fields.length, offset);
    }

    public PointData(String[] fields) {
        this(fields, 0);
    }

    public PointData(String field) {
        this(new String[]{field}, 0);
    }

    public String getTitle() {
        return getFieldCount() == 1 ? getField(0) : getField(1);
    }

    /**
     * A missing, empty or non-numeric field 2 falls back to the waypoint type id.
     */
    public int getIntField() {
        String s = getField(2);
        if (s != null) {
            try {
                if (s.length() > 0) {
                    return Integer.valueOf(s);
                }
            } catch (Exception ignore) {
            }
        }
        return PoiTypes.getInstance().waypoint.getId();
    }

    public String getExtra() {
        return getField(3);
    }

    @Override
    public String toString() {
        StringBuffer b = new StringBuffer();
        int n = getFieldCount();
        for (int i = 0; i < n; i++) {
            if (i != 0) {
                b.append(";");
            }
            b.append(escape(getField(i)));
        }
        return b.toString();
    }

    /**
     * Returns null instead of throwing for a null array or an offset past its end.
     */
    static PointData create(String data[], int offset) {
        if (data != null && data.length - offset >= 0) {
            return new PointData(data, offset);
        }
        return null;
    }

    static PointData create(String[] fields, int n, int offset) {
        if (fields != null && n - offset >= 0) {
            return new PointData(fields, n, offset);
        }
        return null;
    }

    static PointData read(DataInputStream in) throws IOException {
        // An empty string stands for no data and yields null.
        String q = in.readUTF();
        if (q != null && q.length() > 0) {
            return create(StringUtil.splitLimited(q, ';', -1), 0);
        }
        return null;
    }

    public static PointData of(String label) {
        return new PointData(label);
    }
}
