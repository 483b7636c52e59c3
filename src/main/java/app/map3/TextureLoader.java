/*
 * Loads map tile images in the background into a queue shared with the code that consumes them.
 * requestTile queues a tile and schedules run on an executor; zoom 3 requests go to the front and
 * restart the scan. run walks the queue twice, loading images outside the lock and pausing while
 * four queued entries hold images, until consumers remove them with takeNextTile. cancelTile and
 * shutdown release entries. All queue access locks the loader instance, which TileEntry.release
 * also locks, and setMap picks detailLevel from device figures and screen size.
 */
package app.map3;

import javax.microedition.ui.Image;
import onyx.microedition.lcdui.ImageUtil;
import onyx.android.AndroidPlatform;
import shared.onyx.file.HttpFetcher;
import shared.onyx.file.VersionMismatchException;
import shared.onyx.geo.Coordinate;
import shared.onyx.microedition.lcdui.Recyclable;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.ExecutorId;
import shared.onyx.util.Logger;
import shared.onyx.util.TaskExecutor;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.LaunchOptions;
import fendelor.map.atlas.MapAtlas;
import fendelor.map.atlas.MapDescriptor;
import fendelor.ui.DisplayManager;

public class  TextureLoader implements Runnable {

    /**
     * TileEntry objects in request order, guarded by this loader's lock.
     */
    private DynamicArray pending;

    /**
     * Map descriptors, indexed by an entry's zoom.
     */
    private MapDescriptor[] tiles;
    /**
     * Set by shutdown; the second pass of run reads it at each step, clears it and returns.
     */
    private boolean stopRequested;

	/**
	 * Detail level passed to getImage: 1, 2 or 4.
	 */
	private int detailLevel;

	private int loadTimeout;

	public TextureLoader(MapAtlas atlas) {
	    pending = new DynamicArray();
        setMap(atlas);
    }
	public void setMap(MapAtlas atlas) {
        // Only replaces the descriptors; entries already queued stay.
        tiles = new MapDescriptor[atlas.getMapCount()];
        if (tiles.length > 0) {
            for (int i = 0; i < tiles.length; i++) {
                tiles[i] = atlas.getMapDescriptor(i);
            }
            
            tiles[0].getLocalizedName(true);
            loadTimeout = tiles[0].isPackage() ? 2 : 16;
        }
        int channelRate = AndroidPlatform.instance.getMaxChannels();
        // A zero battery reading is replaced by the volume.
        float batteryLevel = AndroidPlatform.instance.getBatteryLevel() / 1000f;
        if (batteryLevel == 0)
            batteryLevel = AndroidPlatform.instance.getVolume();
        // maxSize ends up as the longer canvas side.
        int maxSize = DisplayManager.instance.getCanvasHeight();
        int minSize = DisplayManager.instance.getCanvasWidth();
        if (maxSize < minSize) {
            maxSize= minSize;
        }
        int zoomFactor;
        // Example: a channel figure of 300000, battery 800 and a 1080 pixel side give 1; battery
        // 500 with 720 gives 2. If the first map's tiles are at most 256 wide, 4 becomes 2 and 2
        // becomes 1.
        if(channelRate < 240000) {
            zoomFactor = 4;
       }else if (batteryLevel >= 799 && maxSize > 512) {
            zoomFactor = 1;
        } else if (batteryLevel >= 299 && maxSize > 256) {
            zoomFactor = 2;
        } else {
            zoomFactor = 4;
        }
        if (tiles.length > 0 && atlas.getMapDescriptor(0).getInfo().tiledWidth <= 256 && zoomFactor > 1) {
            zoomFactor >>= 1;
        }
        detailLevel = zoomFactor;
	}
	/**
	 * Counts queued entries that hold an image; callers in this class call it with the loader's
	 * lock held.
	 */
	public int countLoaded() {
	    int result = 0;
	    Object values[] = pending.getBackingArray();
        for (int j = 0, to = pending.size(); j < to; j++) {
            TileEntry entry = (TileEntry) values[j];
            if (entry != null && entry.image != null) 
                result++;
        }
        return result;
    }

    /**
     * The first pass loads with mainLevel true, the second with false, over the same queue. Each
     * step picks an index under the lock and loads outside it, so requests and cancellations can
     * proceed in between. With four images held, it waits 100 ms and retries the same index.
     */
    public void run() {
        TileEntry currentEntry = null;
	    try {
	        int size = pending.size();
	        for (int i = 0; i < size;) {
               TileEntry entry;
                synchronized (this) {
                    size = pending.size();

                    if (size > i && countLoaded() < 4) {
                        entry = (TileEntry) pending.elementAt(i);
                        // The entry already fetched is still loaded; the scan then starts from
                        // index 0, where a front-inserted zoom 3 entry now sits.
                        if (restartFlag) {
                            restartFlag = false;
                            i = 0;
                        } else
                            i++;
                       
                    } else if (countLoaded() >= 4) {
                        wait(100);
                        continue;
                    } else {
                        break;
                    } 
                }
                currentEntry = entry;
                // An entry that already holds an image is not loaded again.
                if (entry.image == null) {
                        loadTile(entry, true);
                }
                synchronized (this) {
                    // The entry was removed while it loaded, so the new image is freed at once.
                    if (!pending.contains(entry)) {
                        // cancelled
                        entry.release();
                    }
                }
            }
	
            for (int i = 0; i < size;) {
                if (stopRequested) {
                    stopRequested = false;
                    return;
                }
               TileEntry entry;
                synchronized (this) {
                    size = pending.size();
                    if (size > i && countLoaded() < 4) {
                        entry = (TileEntry) pending.elementAt(i);
                        if (restartFlag) {
                            restartFlag = false;
                            i = 0;
                        } else
                            i++;
                    } else if (countLoaded() >= 4) {
                        wait(100);
                        continue;
                    } else {
                        return;
                    }
                }
                currentEntry = entry;
                if (entry.image == null) {
                        loadTile(entry, false);
                }
                synchronized (this) {
                    if (!pending.contains(entry)) {
                        // cancelled
                        entry.release();
                    }
                }
            }
        } catch (InterruptedException e) {
            stop();
            return;
        } catch (Exception e) {
            // On any other failure, the entry being loaded is taken off the queue and released,
            // and this run ends.
            synchronized (this) {
                if (currentEntry != null) {
                    TileEntry removed = (TileEntry) pending.extract(currentEntry);
                    if (removed != null)
                        removed.release();
                }
            }
            Logger.logErrorWithCause("Laden fehlgeschlagen:", e);
        }
    }

	/**
	 * The entry's x and y are pixel positions: x 1030 with 256 pixel tiles gives tile column 4. A
	 * zoom outside the descriptors is ignored.
	 */
	private void loadTile(TileEntry tile, boolean mainLevel) throws InterruptedException {
		int mIndex = tile.zoom;
		if (tiles == null || mIndex < 0 || mIndex >= tiles.length)
			return;

		MapDescriptor tileMap = tiles[mIndex];
		MapDescriptor.MapInfo info = tileMap.getInfo();
		int xTile = tile.x / info.tiledWidth;
		int yTile = tile.y / info.tiledHeight;
		TileImageSource source = TileImageSource.create(tileMap, xTile, yTile);
		try {
			try {
				source.loadInto(null, mainLevel);
			} catch (VersionMismatchException vm) {
				// On a version mismatch, the app is opened full screen and the tile still goes on
				// to the isReady check.
				AppContext.getApp().open(new LaunchOptions().setFullscreen(true));
			}
			if (source.isReady()) {
				try {
					Image maxTile = source.getImage(detailLevel);
					if (maxTile != null) {
						// Prepared before it is stored, so the queue never holds an unprepared
						// image.
						ImageUtil.prepareTexture(maxTile);
						tile.image = maxTile;
					}
				} catch (Exception ll) {
					Logger.logErrorWithCause("load Image Error TextureMap: " + source, ll);
				}
			}
		} catch (Exception e) {
			Logger.logErrorWithCause("load Image Err", e);
			// Other failures are logged and rethrown to run, which drops the entry; the source is
			// disposed in every case.
			throw e;
		} finally {
			source.dispose();
		}
	}

    /**
     * A request equal to a queued one (same x, y and zoom) is not queued again, but run is
     * scheduled on every call.
     */
    public void requestTile(int xTile, int yTile, int zoomLevel) {
	    TileEntry entry = new TileEntry(xTile, yTile, zoomLevel, this);
	    synchronized (this) {
	        if (!pending.contains(entry)) {
	            if (entry.zoom == 3) {
	                pending.insert(entry, 0);
	                restartFlag = true;
	            } else { 
	                pending.append(entry);
	            }
	        }
	    }
        TaskExecutor.execute(this, ExecutorId.TIMER_ALT, 0, false, 1000);
	}

    public Coordinate tileAt(int xTile, int yTile, int zoomLevel) {
        // Returns null for a zoom level past the last descriptor.
        if (zoomLevel < tiles.length) {
            return tiles[zoomLevel].pointAt(xTile, yTile);
        }
        return null;
    }

    public int[] tileCoords(float lat, float lon, int zoomLevel) {
        if (zoomLevel < tiles.length) {
            // Projects the latitude and longitude at altitude 0.
            return tiles[zoomLevel].project(new Coordinate(lat, lon, 0.0F));
        }
        return null;
    }
    private boolean restartFlag = false;
    
    /**
     * Scans from the end for the newest entry with an image and removes it. If none has one, it
     * returns the first queued entry with a null image and leaves it queued; it returns null only
     * for an empty queue.
     */
    public synchronized TileEntry takeNextTile() {
        TileEntry tile = null;
    	int size = pending.size();
        if (size > 0) { 
            
            for (int i = size - 1; i >= 0; i--) { 
                tile = (TileEntry) pending.elementAt(i);
                if (tile.image != null) break;
            }
            if (tile.image != null) 
                pending.removeValue(tile);
    	return tile;
    	}
        return tile;
    }

    
    public synchronized void stop() {
        shutdown(false);
    }
    
    /**
     * Releases and clears every queued entry and flags run to stop; mainTask also sets the shared
     * HttpFetcher cancel flag.
     */
    public synchronized void shutdown(boolean mainTask) {
        stopRequested = true;
        for (int j = 0, to = pending.size(); j < to; j++) {
            TileEntry entry = (TileEntry) pending.elementAt(j);
            if (entry != null)
                entry.release();
        }
        pending.reset();
        if (mainTask)
            HttpFetcher.cancelled = true;
        
    }
    
    public synchronized void cancelTile(int xTile, int yTile, int zoomLevel) {
	    
	    // The key has no owner and is only used for equality; the queued instance is what gets
	    // released.
	    TileEntry entry = new TileEntry(xTile, yTile, zoomLevel);
	    if (pending.contains(entry)) {
	        entry = (TileEntry) pending.extract(entry);
	        if (entry != null) // cancelled
                entry.release();
	    }
	}

    private int[] last = new int[2];

    /**
     * static key container
     */

    public static class TileEntry {
        
        /**
         * Loader whose lock and queue release uses.
         */
        public TextureLoader owner;

        /**
         * x and y are pixel positions and zoom indexes the loader's descriptors.
         */
        public int x, y, zoom, level;

        public Image image;
        
        TileEntry(int x, int y, int z, TextureLoader owner) {
            this(x, y, z);
            this.owner = owner;
        }

        TileEntry(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.zoom = z;
        }

        /**
         * Equality uses only x, y and zoom, so a key matches a queued entry whatever it holds.
         */
        @Override
        public boolean equals(Object another) {
            TileEntry entry = (TileEntry) another;
            return x == entry.x && y == entry.y && zoom == entry.zoom;
        }

        @Override
        public int hashCode() {
            // Consistent with equals, though it collides often: (1,2,3) and (3,2,1) both give 0.
            return x ^ y ^ zoom;
        }

        @Override
        public String toString() {
            return "(" + x + "," + y + "," + zoom + ") " + image;
        }

        /**
         * Under the owner's lock, it counts loaded entries before freeing this image. If the count
         * had reached four, run may be waiting at its cap, so it is scheduled again. Errors are
         * only logged.
         */
        public void release() {
            try {
                synchronized (owner) {
                    
                int count = owner.countLoaded();
                if (image != null) {
                    if (image instanceof Recyclable)
                        ((Recyclable) image).recycle(false);
                    image = null;
                }
                if (count >= 4) {
                    TaskExecutor.execute(owner, ExecutorId.TIMER_ALT, 0, false);
                }
                }
            } catch (Exception e) {
                Logger.logErrorWithCause("cleanUp ", e);
            }
        }
    }
}
