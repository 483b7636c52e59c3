/*
 * Describes one tile whose identity is its key alone: equals and hashCode ignore the tile numbers
 * and data, so queue lookups match by key.
 */
package shared.onyx.elevation;

public class ElevationTile {
    public byte[] data;
    public int tileX;
    public int tileY;
    public String key;

    public ElevationTile(int x, int y, String key) {
        this.tileX = x;
        this.tileY = y;
        this.key = key;
    }

    /**
     * key must be non-null for hashing and comparison.
     */
    public int hashCode() {
        return key.hashCode();
    }

    public boolean equals(Object obj) {
        if (obj instanceof ElevationTile) {
            return this.key.equals(((ElevationTile) obj).key);
        }
        return false;
    }

    public String toString() {
        return "#ElevationTile " + this.key + " " + this.data;
    }
}
