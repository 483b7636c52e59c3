package shared.onyx.lang;

public class StringTableFix {

    /**
     * @param ch the character to check
     * @return true if ch is a German umlaut or sharp s
     */
    public static boolean isGermanLetter(final char ch) {
        // Only the seven precomposed characters match; an umlaut written as base letter plus
        // combining mark returns false.
        switch (ch) {
            case 'ä':
                return true;
            case 'ö':
                return true;
            case 'ü':
                return true;
            case 'Ä':
                return true;
            case 'Ö':
                return true;
            case 'Ü':
                return true;
            case 'ß':
                return true;
            default:
                return false;
        }
    }

}
