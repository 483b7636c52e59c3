/*
 * Loads queued elevation tiles as a background task. enqueue adds each key only once and schedules
 * run on the TaskExecutor. processQueue works on a snapshot of the queue: it reads each tile's
 * bytes through the model's readBytes, removes the tile from the live queue and notifies
 * listeners. stop clears the queue and sets a flag that the loop checks before each tile. The
 * queue, the flag and the count are static and shared by all instances, while locking is per
 * instance.
 */
package shared.onyx.elevation;

import shared.onyx.file.HttpFetcher;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.ExecutorId;
import shared.onyx.util.Logger;
import shared.onyx.util.TaskExecutor;

public class ElevationLoader implements Runnable {
    private static int pendingCount = 0;
    private static boolean stopRequested = false;
    private static DynamicArray<ElevationTile> queue = new DynamicArray<ElevationTile>();

    public synchronized void stop(boolean cancelFetch) {
        queue.reset();
        stopRequested = true;
        if (cancelFetch) {
            HttpFetcher.cancelled = true;
        }
    }

    public void run() {
        processQueue();
    }

    private void processQueue() {
        DynamicArray<ElevationTile> tiles;
        synchronized (this) {
            // Working on a snapshot lets enqueue and stop change the live queue while tiles load;
            // since the flag is cleared here, a stop issued earlier acts only through the emptied
            // queue.
            tiles = (DynamicArray) queue.clone();
            stopRequested = false;
        }
        int size = tiles.size();

        for (int i = 0; i < size; i++) {
            if (stopRequested) {
                stopRequested = false;
                return;
            }
            ElevationTile tile = tiles.elementAt(i);
            byte[] data = null;
            try {
                if ((this instanceof ElevationModel)) {
                    data = ((ElevationModel) this).readBytes(tile.key);
                }
            } catch (Exception e) {
                // reading may be interrupted; then the whole queue is dropped
                if (e instanceof InterruptedException) {
                    queue.reset();
                    return;
                }
                Logger.logErrorWithCause(
                        "ELEVATIONMAP processItemsInQueue Laden fehlgeschlagen", e);
                e.printStackTrace();
            }
            tile.data = data;
            if (data == null) {
                // With fetching disabled, a missing tile ends the whole pass and stays in the live
                // queue for a later run.
                if (!((ElevationModel) this).isFetchEnabled()) {
                    return;
                }
                // With fetching enabled, the tile is passed on with null data and its key prefixed
                // "ERROR ".
                tile.key = ("ERROR " + tile.key);
            }
            if (tile != null) {
                synchronized (this) {
                    queue.removeValue(tile);
                }
                pendingCount -= 1;
                if ((this instanceof ElevationModel)) {
                    ((ElevationModel) this).notifyTileLoaded(tile);
                }
            }
        }
    }

    protected void enqueue(ElevationTile tile) {
        synchronized (this) {
            if (!queue.contains(tile)) {
                pendingCount += 1;
                queue.append(tile);
            }
        }
        TaskExecutor.execute(this, ExecutorId.TIMER, 0, false);
    }
}
