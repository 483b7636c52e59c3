/*
 * Maps an int offset to a relative .bin path: bits 26–30 name the top level, and nonzero bits
 * 21–25 add a nested file.
 */
package fendelor.records;

public class RecordPath {
    public static boolean hasSubdirectory(int offset) {
        return ((offset & 0x3e00000) != 0);
    }

    public static String pathFor (int offset) {
        return (hasSubdirectory(offset)
                ? "/" + Integer.toHexString((offset & 0x7c000000) >> 26)
                + "/" + Integer.toHexString((offset & 0x3e00000) >> 21)
                + ".bin"
                : "/" + Integer.toHexString(offset >> 26) + ".bin");
    }
}
