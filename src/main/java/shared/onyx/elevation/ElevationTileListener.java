/*
 * Callback that notifyTileLoaded invokes after a queued tile finishes loading.
 */
package shared.onyx.elevation;

public interface ElevationTileListener {
    public void onTileLoaded(ElevationTile tile);
}
