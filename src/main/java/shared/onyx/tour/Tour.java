package shared.onyx.tour;

import shared.onyx.geo.Coordinate;
import shared.onyx.util.StringUtil;

/**
 * Metadata and attributes of a single tour.
 */
public class Tour {

    public String title;

    public String code;

    public int difficulty;

    public int region;

    public int altitude;

    public int ascent;

    public int durationMinutes;

    public Coordinate times;

    public Object payload;

    public double distance;

    public String path;
    
    public String imagePath;

    public int index;

    public int flags;

    public int flag;

    /**
     * Creates a Tour.
     * @param path The fs path to tour file.
     */
    public Tour(String path, String img) {
        this.parseFields(path);
        this.path = path;   
        imagePath = img;
    }

    /**
     * Creates a Tour.
     * @param name The file or database name.
     */
    public Tour(String name) {
        this.parseFields(name);
    }

    protected Tour() {
    }

    /**
     * Updates flagged bit.
     */
    public void setFlagged(boolean flagged) {
        if (flagged) {
            // Only bit 0 changes; all other bits in flags are kept.
            this.flags = this.flags | 1;
        } else {
            this.flags = this.flags & (~1);
        }
    }

    /**
     * Returns true if flagged bit is set.
     */
    public boolean isFlagged() {
        return (this.flags & 1) != 0;
    }

    /**
     * Stored flags are XORed with the low bytes of the first two title characters; titles shorter
     * than two leave them as they are. Needs title, so field 0 must be parsed before field 8.
     */
    private int applyKey(int flags) {
        if (title.length() >= 2)
            return flags ^ (byte) title.charAt(0) ^ (byte) title.charAt(1);
        return flags;
    }

    private void parseFields(String path) {
        this.path = path;
        // Strips the directory and the extension; with no dot, the whole string, directories
        // included, is split.
        int lastDelimiter = this.path.lastIndexOf('/');
        int dot = this.path.lastIndexOf('.');
        if (lastDelimiter != -1 && dot != -1) {
            path = this.path.substring(lastDelimiter + 1, dot);
        } else if (lastDelimiter == -1 && dot != -1) {
            path = this.path.substring(0, dot);
        }
        // Fields are separated by '_' in a fixed order; missing trailing fields keep their
        // defaults. The title writes '_' as +l, so it does not split.
        String[] items = StringUtil.splitLimited(path, '_', 99);
        for (int i = 0; i < items.length; i++) {
            String item = items[i];
            switch (i) {
                case 0: // name
                    StringBuffer b = new StringBuffer();
                    appendDecoded(b, item);
                    title = b.toString();
                    break;
                case 1: // index
                    // File indices are 1-based: "3" gives index 2 and flag 4. Java masks the shift
                    // count, so "0" gives flag 1 << 31.
                    index = Integer.parseInt(item)-1;
                    flag = 1 << index; 
                    break;
                case 2: // difficulty
                    difficulty = Integer.parseInt(item);
                    break;
                case 3: // region
                    region = Integer.parseInt(item);
                    break;
                case 4: // altitude
                    altitude = Integer.parseInt(item);
                    break;
                case 5: // ascent
                    ascent = Integer.parseInt(item);
                    break;
                case 6: // duration
                    durationMinutes = Integer.parseInt(item);
                    break;
                case 7: // coordinates
                    // Inserts separators into a digit run: 471234112345 becomes 47:12:34,11:23:45.
                    // A leading '-' on either half shifts that half's positions by one.
                    StringBuffer coordinates = new StringBuffer(item);
                    int index = coordinates.charAt(0) == '-' ? 3 : 2;
                    coordinates.insert(index, ':');
                    index += 3;
                    coordinates.insert(index, ':');
                    index += 3;
                    coordinates.insert(index, ',');
                    index += coordinates.charAt(index + 1) == '-' ? 4 : 3;
                    coordinates.insert(index, ':');
                    coordinates.insert(index + 3, ':');
                    this.times = new Coordinate(coordinates.toString());
                    break;
                case 8: // flags
                    this.flags = applyKey(Integer.parseInt(item));
                    break;
                case 9: // code
                    this.code = item;
            }
        }

    }

    /**
     * Decodes '+' escapes, e.g. Berg+bsee+d gives "Berg see.". An unknown code letter is appended
     * as is, and a trailing '+' throws StringIndexOutOfBoundsException.
     */
    public static void appendDecoded(StringBuffer b, String s) {
        for (int i = 0, l = s.length(); i < l; i++) {
            char c = s.charAt(i);
            if (c == '+') {
                c = s.charAt(++i);
                switch (c) {
                    case 'b':
                        b.append(' '); // b: space
                        break;
                    case 'p':
                        b.append('+'); // p: +
                        break;
                    case 'd':
                        b.append('.'); // d: .
                        break;
                    case 'l':
                        b.append('_'); // l: _
                        break;
                    case 'a':
                        b.append('ä'); // a: a with two dots (umlaut)
                        break;
                    case 'u':
                        b.append('ü'); // u: u with two dots (umlaut)
                        break;
                    case 'o':
                        b.append('ö'); // o: o with two dots (umlaut)
                        break;
                    case 'A':
                        b.append('Ä'); // A: A with two dots (umlaut)
                        break;
                    case 'U':
                        b.append('Ü'); // U: U with two dots (umlaut)
                        break;
                    case 'O':
                        b.append('Ö'); // O: O with two dots (umlaut)
                        break;
                    case 's':
                        b.append('ß'); // s: sharp s
                        break;
                    default:
                        b.append(c);
                }
            } else {
                b.append(c);
            }
        }
    }

    /**
     * Returns a short summary of difficulty, duration and altitude.
     */
    @Override
    public String toString() {
        // Difficulty is shown one higher. Minutes are not padded, so 125 prints as 2.5.
        return "Schwierikeit:" + (this.difficulty + 1) + " Dauer(h):" + this.durationMinutes / 60 + "." + this.durationMinutes % 60 + " Höhe(m):" + this.altitude;
    }

    /**
     * Computes the distance to the given reference point and stores it.
     * @param reference
     */
    public void computeDistance(shared.onyx.geo.Coordinate reference) {
        // Stays 0 when either point is missing.
        this.distance = 0;
        if (reference != null && times != null)
            this.distance = reference.distanceWithAltitude(times);
    }

    /**
     * Returns whether two tours are equal.
     * @param o A Tour.
     */
    @Override
    public boolean equals(Object o) {
        // Tours match by title only; a tour without a title equals nothing, not even itself.
        return this.title != null && o instanceof Tour && this.title.equals(((Tour) o).title);
    }

    /**
     * Custom hashing of tour title.
     */
    @Override
    public int hashCode() {
        // Hashes the title alone, matching equals.
        return this.title != null ? this.title.hashCode() : 0;
    }
}
