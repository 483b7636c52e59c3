/*
 * Keeps a grid of square map tiles around the current view and caches their images by column and
 * row, loading missing ones on background tasks. applyConfig reads tile size, grid size and naming
 * from a MapDescriptor and then calls resize, which sizes the LayoutItem block, the TileCache and
 * the TileLoader from the view size. getTiles lays out the tiles covering the view, taking each
 * image from the cache or loading it with loadTile, and reserves unfinished tiles in the loader.
 * The loader's run pass, and an optional follow-up pass, call loadTile for every request. The
 * inner classes share the outer fields blankTile, loadingRegion and the decoders, and the paused
 * flag limits lookups to the cache.
 */
package app.map3;

import shared.onyx.lang.StringTable;

import app.map2.MapScreen;
import javax.microedition.ui.Image;
import shared.onyx.file.HttpFetcher;
import shared.onyx.file.IntHolder;
import shared.onyx.net.UrlResolver;
import shared.onyx.file.VersionMismatchException;
import shared.onyx.util.ExecutorId;
import shared.onyx.util.ImageFactory;
import shared.onyx.util.Logger;
import shared.onyx.util.TaskExecutor;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.LaunchOptions;
import fendelor.geo.HeadingTracker;
import fendelor.ui.AnimatedSprite;
import fendelor.map.atlas.MapDescriptor;
import fendelor.stream.CachedInputStream;

public class TileMap
{
    private static TileMap instance;

    public static String[] pathPrefixes = new String[8];

    private MapDescriptor mapConfig;
    /**
     * Tile size in pixels, taken from MapInfo by applyConfig; resize rejects tiles that are not
     * square.
     */
    public int tileWidth;
    public int tileHeight;
    /**
     * Content size plus one tile of padding on each side, or the view size when the content is
     * smaller than the view; set by resize.
     */
    public int mapWidth;
    public int mapHeight;
    private Image pendingTile;
    /**
     * Shared placeholder image, created lazily by loadTile; eviction never recycles it, and only
     * TileCache.clear recycles it and drops it.
     */
    private Image blankTile;
    private int version = 0;
    /**
     * Set by applyConfig to 16, 1 or 2 depending on how the localized map name resolves.
     */
    private int urlType;
    private String baseUrl;
    private String namePrefix;
    /**
     * Decoders handed to loadTile: the primary one for synchronous loads and the loader's first
     * pass, the secondary one for the follow-up pass.
     */
    private CachedInputStream.Decoder primaryListener = null;
    private CachedInputStream.Decoder secondaryListener = null;
    private int zoomLevel;
    /**
     * Set to true while loadTile stores a freshly loaded tile, and reset in its finally block.
     */
    private boolean loadFailed;
    /**
     * Origin of the last getTiles or isRegionLoaded call; hasMissingTiles checks this position
     * again.
     */
    public int lastX;
    public int lastY;
    /**
     * When true, getTileImage only reads the cache, isBlocked reports false, and the cache buffers
     * LayoutItems that are waiting for images.
     */
    protected boolean paused;
    /**
     * Grid columns and rows from MapInfo plus two; both zero means hasNoGrid, and they bound the
     * neighbour checks in isBlocked.
     */
    private int visibleColumns;
    private int visibleRows;
    private int fadeSpan;
    private TileLoader loader;
    public TileCache cache;
    /**
     * After resize this holds the square of the tiles-per-side count, which is the number of
     * LayoutItem slots and loader requests.
     */
    protected int blockCount;
    /**
     * Distinct column and row indexes covering the view, written by fillIndices and padded with
     * -1; length is tiles-per-side plus one.
     */
    public int[] columnIndices;
    public int[] rowIndices;
    /**
     * When true, the follow-up loader pass stops before its next tile; set while a loader runs
     * during reconfiguration or on release.
     */
    boolean loadingRegion;
    private int margin;
    int loadCount = 0;
    private IntHolder lock = new IntHolder();
    /**
     * View size in pixels, used to work out how many tiles cover the view.
     */
    public int viewX;
    public int viewY;
    private boolean showSymbols;

    private TileMap()
    {
    }

    /**
     * The view size and symbols flag are stored first because applyConfig reaches resize, which
     * reads viewX and viewY.
     */
    public TileMap(int paramInt1, int paramInt2, boolean paramBoolean1, boolean paramBoolean2, MapDescriptor paramMapDescriptor)
    {
        this();
        viewX = paramInt1;
        viewY = paramInt2;
        showSymbols = paramBoolean1;
        applyConfig(paramBoolean1, paramBoolean2, paramMapDescriptor);
    }

    /**
     * Recomputes how many tiles cover the larger view side, and rebuilds the cache and loader when
     * that count grows or when the paramBoolean argument forces it. Example: with 256-pixel tiles
     * and a 480x320 view, 480/256 rounds up to 2, plus one for a view that straddles tiles, gives
     * 3; the arrays get length 4, the cache gets 16 slots with a span of 3, and blockCount becomes
     * 9.
     */
    public void resize(int paramInt1, int paramInt2, boolean paramBoolean)
    {
        viewX = paramInt1;
        viewY = paramInt2;
        // The listener is kept so that a replacement cache still notifies the same receiver
        // (reassigned below).
        Refreshable localRefreshable = cache != null ? cache.listener : null;
        // One tile count serves both axes, so the tiles must be square.
        if (tileHeight != tileWidth)
        {
            throw new IllegalArgumentException(StringTable.qh);
        }
        int i = viewY > viewX ? viewY : viewX;
        int j = i % tileHeight != 0 ? i / tileHeight + 1 : i / tileHeight;
        j++;
        int k = MapScreen.viewWidth % tileWidth;
        int m = MapScreen.viewWidth / tileWidth;
        int n = MapScreen.viewHeight % tileHeight;
        int i1 = MapScreen.viewHeight / tileHeight;
        // blockCount holds last time's squared value, so it is compared with j*j. Because j is at
        // least 1, the first call, with blockCount 0, always creates the cache used at the end of
        // this method.
        if ((blockCount < j * j) || (paramBoolean))
        {
            blockCount = j;
            rowIndices = new int[blockCount + 1];
            columnIndices = new int[blockCount + 1];
            cache = new TileMap.TileCache((blockCount + 1) * (blockCount + 1), blockCount, blockCount);
            cache.listener = localRefreshable;
            blockCount *= blockCount;
            // An existing loader is kept when its request list already has the right size.
            if ((loader == null) || (loader.size() != blockCount))
            {
                loader = new TileMap.TileLoader(blockCount);
            }
        }
        if (loader != null)
        {
            // Maps that are not packages get the follow-up pass with the secondary decoder.
            loader.setPending(!mapConfig.isPackage());
        }
        // Margin is a third of the summed slack, clipped to the smaller slack. Example: 256-pixel
        // tiles in a 480x320 view give a padded size of 512 on both axes, slacks of 96 and 16, a
        // third of 112 is 37, and the result is clipped to 16.
        if (showSymbols)
        {
            int i2 = tileHeight > viewY ? tileHeight : tileHeight * 2;
            int i3 = (i2 - viewY) / 2;
            int i4 = tileWidth > viewX ? tileWidth : tileWidth * 2;
            int i5 = (i4 - viewX) / 2;
            margin = ((i3 + i5) / 3);
            if (margin > i3)
            {
                margin = i3;
            }
            if (margin > i5)
            {
                margin = i5;
            }
        }
        // Example: content 1000 wide, view 480, tile 256 gives 1512, matching the one-tile shift
        // that isBlocked and getTiles apply to positions.
        mapWidth = (mapConfig.width < viewX ? viewX : mapConfig.width + 2 * tileWidth);
        mapHeight = (mapConfig.height < viewY ? viewY : mapConfig.height + 2 * tileHeight);
        // A new cache starts without a pending buffer, so buffering is set again from paused.
        cache.setBuffering(paused);
    }

    /**
     * Loads a new map configuration. The tile size is updated first, old tiles are then cleared,
     * and mapConfig is assigned before resize because resize reads its package flag and its size.
     * The second flag also becomes paused.
     */
    void applyConfig(boolean paramBoolean1, boolean paramBoolean2, MapDescriptor paramMapDescriptor)
    {
        if (paramBoolean2)
        {
            pendingTile = null;
            blankTile = null;
        }
        paused = paramBoolean2;
        showSymbols = paramBoolean1;
        MapDescriptor.MapInfo localMapInfo = paramMapDescriptor.getInfo();
        String str1 = localMapInfo.prefix;
        String str2 = paramMapDescriptor.getLocalizedName(true);
        int i = localMapInfo.tiledDelimiter;
        int j = localMapInfo.tiledWidth;
        int k = localMapInfo.tiledHeight;
        int m = localMapInfo.tiledColumns + 2;
        int n = localMapInfo.tiledRows + 2;
        // A tile-size change forces resize to rebuild, since the old slots hold tiles of the other
        // size.
        boolean bool = (tileHeight != k) || (tileWidth != j);
        tileHeight = k;
        tileWidth = j;
        clearCache();
        // A resolvable name is used as is; otherwise the name is cut at ".bk", kept whole if it
        // contains ".pk", or else used directly.
        String str3 = UrlResolver.resolve(str2);
        if (str3 != null)
        {
            urlType = 16;
            baseUrl = str3;
        }
        else
        {
            int i1 = str2.indexOf(".bk");
            if (i1 != -1)
            {
                urlType = 1;
                baseUrl = str2.substring(0, i1);
            }
            else if (str2.indexOf(".pk") != -1)
            {
                urlType = 2;
                baseUrl = str2;
            }
            else
            {
                urlType = 16;
                baseUrl = str2;
            }
        }
        // Ensures a trailing slash, e.g. "maps/x" becomes "maps/x/"; likewise the prefix "abc"
        // becomes "abc_".
        baseUrl = (baseUrl.endsWith("/") ? baseUrl : new StringBuffer().append(baseUrl).append("/").toString());
        namePrefix = (!str1.endsWith("_") ? new StringBuffer().append(str1).append("_").toString() : str1);
        version = paramMapDescriptor.getInfo().version;
        pendingTile = null;
        blankTile = null;
        fadeSpan = (i * 5);
        zoomLevel = i;
        AppContext.reset();
        visibleColumns = m;
        visibleRows = n;
        // If a load pass is still running, loadingRegion and HttpFetcher.cancelled are raised so
        // the follow-up pass stops; otherwise both are cleared so that new loads proceed.
        if ((loader == null) || (!loader.running))
        {
            loadingRegion = false;
            HttpFetcher.cancelled = false;
        }
        else
        {
            loadingRegion = true;
            HttpFetcher.cancelled = true;
        }
        mapConfig = paramMapDescriptor;
        resize(viewX, viewY, bool);
        // Decoders are fetched only once, so later configurations keep those taken from the first
        // descriptor.
        if (primaryListener == null)
        {
            primaryListener = mapConfig.getTileKeyInfo();
        }
        if (secondaryListener == null)
        {
            secondaryListener = mapConfig.getTileKeyInfo();
        }
    }

    /**
     * Empties the cache, which also recycles blankTile, and clears the loader requests; either may
     * still be null before the first resize.
     */
    public void clearCache()
    {
        if (cache != null)
        {
            cache.clear();
        }
        if (loader != null)
        {
            loader.reset();
        }
    }

    /**
     * Like clearCache, but when a loader exists it also raises loadingRegion and
     * HttpFetcher.cancelled so a running follow-up pass stops, then clears the static instance.
     */
    public void release()
    {
        if (cache != null)
        {
            cache.clear();
        }
        if (loader != null)
        {
            loader.reset();
            loadingRegion = true;
            HttpFetcher.cancelled = true;
        }
        instance = null;
    }

    public void finalize()
            throws Throwable
    {
        super.finalize();
        release();
    }

    public boolean hasNoGrid()
    {
        return (visibleColumns == 0) && (visibleRows == 0);
    }

    /**
     * The argument is inverted: true resumes loading, false pauses. Returns the previous paused
     * value; e.g. setPaused(true) while paused sets paused to false and returns true.
     */
    public boolean setPaused(boolean paramBoolean)
    {
        boolean bool = paused;
        paused = (!paramBoolean);
        if (paramBoolean)
        {
            pendingTile = null;
        }
        cache.setBuffering(paused);
        return bool;
    }

    /**
     * Returns true when a tile needed by the view is not cached. With a nonzero blockCount it
     * checks the region at the last origin; with blockCount 0 it scans the index arrays.
     */
    public boolean hasMissingTiles()
    {
        if (blockCount != 0)
        {
            return isRegionLoaded(lastX, lastY);
        }
        // Entries of -1 are the padding that fillIndices leaves unused.
        for (int i = 0; i < columnIndices.length; i++)
        {
            int j = columnIndices[i];
            if (j != -1)
            {
                for (int i1 = 0; i1 < rowIndices.length; i1++)
                {
                    int k = rowIndices[i1];
                    if ((k != -1) && (!cache.contains(j, k)))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reports whether a tile needed at this view origin is still uncached; it always reports false
     * while paused.
     */
    public boolean isBlocked(int paramInt1, int paramInt2, boolean paramBoolean)
    {
        boolean bool1 = paused;
        boolean bool2 = false;
        if (bool1)
        {
            return false;
        }
        if (blockCount != 0)
        {
            return isRegionLoaded(paramInt1, paramInt2);
        }
        // Shifts by one tile to match the padding in mapWidth, so origin -tileWidth maps to column
        // 0.
        paramInt1 += tileWidth;
        paramInt2 += tileHeight;
        if (paramBoolean)
        {
            fillIndices(paramInt1, paramInt2, 0);
            return hasMissingTiles();
        }
        int i = paramInt1 / tileWidth;
        int j = paramInt2 / tileHeight;
        // Positions outside the padded map have nothing to wait for.
        if ((paramInt1 < 0) || (paramInt2 < 0) || (paramInt1 >= mapWidth) || (paramInt2 >= mapHeight))
        {
            return false;
        }
        // Checks at most a 2x2 block. Example: with 256-pixel tiles and viewX 480, a shifted x of
        // 300 gives column 1 and 44+480=524>256, so column 2 is also checked if 1 is below
        // visibleColumns.
        int k = paramInt1 % tileWidth + viewX;
        int m = paramInt2 % tileHeight + viewY;
        int n = (k > tileWidth) && (i < visibleColumns) ? 1 : 0;
        int i1 = (m > tileHeight) && (j < visibleRows) ? 1 : 0;
        if (!cache.contains(i, j))
        {
            return true;
        }
        if ((n != 0) && (!cache.contains(i + 1, j)))
        {
            return true;
        }
        if ((i1 != 0) && (!cache.contains(i, j + 1)))
        {
            return true;
        }
        if ((n != 0) && (i1 != 0) && (!cache.contains(i + 1, j + 1)))
        {
            return true;
        }
        return bool2;
    }

    /**
     * Samples each axis every quarter tile from start to end and records each new tile index once,
     * then adds the tile at the end position. Example: tile 256, viewX 480, coreX 300, overlap 0
     * gives xEnd 780 and steps of 64; samples yield columns 1 and 2, and 780/256 adds 3, so
     * columnIndices reads 1, 2, 3, then -1s.
     */
    private void fillIndices(int coreX, int coreY, int overlap)
    {
        int xEnd = viewX + coreX;
        int yEnd = viewY + coreY;
        int xInc = tileWidth / 4;
        int yInc = tileHeight / 4;
        int i5 = 0;
        int i6 = -1;
        int i7 = -1;
        int j10 = viewX;
        int k = 0;
        // A square view is trimmed along one axis, chosen by orientation
        if (j10 == viewY)
        {
            // Offsets 0 and 3 count as one orientation. When that agrees with MapView3 being wider
            // than tall, the horizontal range is trimmed by squareOffset; otherwise the vertical
            // range is trimmed.
            k = HeadingTracker.getOffset();
            int l = (k == 0) || (k == 3) ? 1 : 0;
            j10 = MapView3.viewWidth > MapView3.viewHeight ? 1 : 0;
            if (((j10 != 0) && (l != 0)) || ((j10 == 0) && (l == 0)))
            {
                coreX += MapView3.squareOffset;
                xEnd -= MapView3.squareOffset;
            }
            else
            {
                coreY += MapView3.squareOffset;
                yEnd -= MapView3.squareOffset;
            }
        }
        // The overlap widens both ends of each range.
        int xStart = coreX - overlap;
        xEnd += overlap;
        int i2 = coreY - overlap;
        yEnd += overlap;
        // Both arrays have the same length, so one loop resets them.
        int i3 = 0;
        while (i3 < columnIndices.length)
        {
            columnIndices[i3] = -1;
            rowIndices[i3] = -1;
            i3++;
        }
        for (i3 = xStart; i3 < xEnd; i3 += xInc)
        {
            int i4 = i3 / tileWidth;
            if (i4 != i6)
            {
                columnIndices[(i5++ )] = i4;
                i6 = i4;
            }
        }
        int i4 = xEnd / tileWidth;
        if (i4 != i6)
        {
            columnIndices[(i5++ )] = i4;
        }
        i5 = 0;
        for (int j = i2; j < yEnd; j += yInc)
        {
            k = j / tileHeight;
            if (k != i7)
            {
                rowIndices[(i5++ )] = k;
                i7 = k;
            }
        }
        k = yEnd / tileHeight;
        if (k != i7)
        {
            rowIndices[(i5++ )] = k;
        }
    }

    /**
     * Records the origin, shifts it by one tile, and walks tile-aligned positions across viewX by
     * viewY, returning true at the first uncached tile and false when all are cached. Example:
     * tile 256, view 480x320, origin (0,0) checks columns 1–2 and rows 1–2.
     */
    private boolean isRegionLoaded(int coreX, int coreY)
    {
        lastX = coreX;
        lastY = coreY;
        int overlap = tileWidth;
        coreX += overlap;
        int j = tileHeight;
        coreY += j;
        int l = coreX / tileWidth;
        int i1 = coreY / tileHeight;
        overlap = l * tileWidth;
        j = i1 * tileHeight;
        int k = coreX + viewX;
        int i3 = coreY + viewY;
        while (overlap < k)
        {
            int localObject = overlap / tileWidth;
            for (int i2 = j; i2 < i3; i2 += tileHeight)
            {
                int i5 = i2 / tileHeight;
                if (!cache.contains(localObject, i5))
                {
                    return true;
                }
            }
            overlap += tileWidth;
        }
        return false;
    }

    /**
     * Fills up to blockCount reused LayoutItems with the tiles covering the view, column by
     * column. Example: origin (100,0), tile 256, view 480x320 gives columns 1–3 at x -100, 156,
     * 412 and rows 1–2 at y 0 and 256, which is 6 items; slots 6 to 8 become null.
     */
    public LayoutItem[] getTiles(int paramInt1, int paramInt2, LayoutItem[] paramArrayOfLayoutItem, boolean paramBoolean)
    {
        LayoutItem[] localObject1 = paramArrayOfLayoutItem;
        lastX = paramInt1;
        lastY = paramInt2;
        // squareOffset shifts x in portrait and y otherwise.
        int i = MapScreen.viewWidth < MapScreen.viewHeight ? MapScreen.squareOffset : 0;
        int j = MapScreen.viewWidth < MapScreen.viewHeight ? 0 : MapScreen.squareOffset;
        int i2 = paramInt1 + tileWidth;
        int i3 = paramInt2 + tileHeight;
        int k = i2 / tileWidth * tileWidth;
        int i4 = i3 / tileHeight * tileHeight;
        int i5 = i2 + viewX;
        int i6 = i3 + viewY;
        int m = k - i2;
        int i7 = i4 - i3;
        // The caller's array is reused only when its length matches blockCount.
        if ((paramArrayOfLayoutItem == null) || (paramArrayOfLayoutItem.length != blockCount))
        {
            localObject1 = new LayoutItem[blockCount];
        }
        // Requests are cleared so that only this layout's unfinished tiles are queued.
        loader.reset();
        int n = 0;
        int i1 = 0;
        while (k < i5)
        {
            int tstart = k / tileWidth;
            int rowY = i7;
            int i8 = i4;
            for (; (i8 < i6) && (n < blockCount); rowY += tileHeight)
            {
                int i11 = i8 / tileHeight;
                LayoutItem localLayoutItem=null;
                if (localObject1[n] == null)
                {
                    localLayoutItem = new LayoutItem();
                    localObject1[n] = localLayoutItem;
                }
                else
                {
                    localLayoutItem = localObject1[n];
                }
                localLayoutItem.col = tstart;
                localLayoutItem.row = i11;
                // the tile's place in the view, where MapView2 draws it
                localLayoutItem.x = localLayoutItem.xPosition = (m - i);
                localLayoutItem.y = localLayoutItem.yPosition = (rowY - j);
                localLayoutItem.width = tileWidth;
                localLayoutItem.height = tileHeight;
                // This may wait for the loader or load the tile synchronously on this thread.
                localLayoutItem.image = getTileImage(tstart, i11);
                // A null or mutable image counts as unfinished: the item is buffered so that a
                // later put fills it in, and i1 counts new reservations, since reserve returns 0
                // for a tile already queued.
                if ((localLayoutItem.image == null) || (localLayoutItem.image.isMutable()))
                {
                    cache.addBlock(localLayoutItem);
                    i1 += loader.reserve(localLayoutItem.col, localLayoutItem.row);
                }
                n++;
                i8 += tileHeight;
            }
            m += tileWidth;
            k += tileWidth;
        }
        // Slots past the last laid-out tile are cleared so that callers find null there.
        for (int i9 = 0; i9 < blockCount; i9++)
        {
            if (i9 >= n)
            {
                localObject1[i9] = null;
            }
        }
        // The loader starts only when something new was queued; otherwise any waiters are woken.
        if (i1 != 0)
        {
            loader.start();
        }
        else
        {
            loader.notifyWaiters();
        }
        return localObject1;
    }

    /**
     * The cache must already exist, which resize guarantees.
     */
    public void setListener(Refreshable paramRefreshable)
    {
        cache.listener = paramRefreshable;
    }

    /**
     * The cache is checked under the lock, the tile is loaded outside it, and then the cache is
     * checked again under the lock, since another thread may have stored the tile meanwhile. Only
     * positive column and row indexes are loaded; others return whatever the cache holds, possibly
     * null.
     */
    private Image loadTile(int paramInt1, int paramInt2, boolean paramBoolean, CachedInputStream.Decoder paramDecoder)
    {
        try
        {
            TileImageSource tileImageSource;
            synchronized (this)
            {
                if ((!cache.contains(paramInt1, paramInt2)) && (paramInt1 > 0) && (paramInt2 > 0))
                {
                    tileImageSource = TileImageSource.create(mapConfig, paramInt1, paramInt2);
                }
                else
                {
                    tileImageSource = null;
                }
            }
            if (tileImageSource == null)
            {
                return cache.get(paramInt1, paramInt2);
            }
            Image localObject1;
            try
            {
                tileImageSource.loadInto(paramDecoder, paramBoolean);
                // In background mode a source that is not ready yields null, so the loader keeps
                // the request for its follow-up pass.
                if ((paramBoolean) && (!tileImageSource.isReady()))
                {
                    return null;
                }
                synchronized (this)
                {
                    if (cache.contains(paramInt1, paramInt2))
                    {
                        return cache.get(paramInt1, paramInt2);
                    }
                    loadFailed = true;
                    // Before storing, slots tileSpan or more columns or rows away are evicted to
                    // make room.
                    cache.evictFar(paramInt1, paramInt2);
                    // Image choice: a ready source gives its texture, or the shared blankTile if
                    // that fails; a size of 404 gives a fresh blank image; a grid larger than 2x2
                    // gives blankTile; otherwise null is cached, and contains then reports the
                    // tile as present.
                    if (tileImageSource.isReady())
                    {
                        try
                        {
                            localObject1 = tileImageSource.getTexture();
                        }
                        catch (Exception localException)
                        {
                            if (blankTile == null)
                            {
                                blankTile = ImageFactory.createMapImage(tileWidth, tileHeight);
                            }
                            localObject1 = blankTile;
                        }
                    }
                    else if (tileImageSource.getSize() == 404)
                    {
                        localObject1 = ImageFactory.createBlank(tileWidth, tileHeight);
                    }
                    else if ((visibleColumns > 2) && (visibleRows > 2))
                    {
                        if (blankTile == null)
                        {
                            blankTile = ImageFactory.createMapImage(tileWidth, tileHeight);
                        }
                        localObject1 = blankTile;
                    }
                    else
                    {
                        localObject1 = null;
                    }
                    cache.put(paramInt1, paramInt2, localObject1);
                }
            }
            catch (VersionMismatchException localVersionMismatchException)
            {
                localObject1 = null;
                AppContext.getApp().launch(new LaunchOptions().setFullscreen(true));
            }
            catch (InterruptedException localInterruptedException)
            {
                throw localInterruptedException;
            }
            catch (Exception localException)
            {
                Logger.logErrorWithCause("load Image Err", localException);
                throw localException;
            }
            finally
            {
                // The source is disposed on every path, including the early null return.
                if (tileImageSource != null)
                {
                    tileImageSource.dispose();
                }
                loadFailed = false;
            }
            return localObject1;
        }
        catch (Throwable undeclared)
        {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * While flag is set, a put that fills buffered items skips the listener refresh; put clears
     * flag after its scan, and this method clears it after waiting up to 2 s.
     */
    public void waitForLoaders()
    {
        cache.flag = true;
        loader.waitForLoad();
        cache.flag = false;
    }

    /**
     * When paused, only the cache is read. Otherwise, if the loader is busy and has this tile
     * queued, it waits up to 10 s, then reads the cache, and finally loads synchronously with the
     * primary decoder.
     */
    private Image getTileImage(int paramInt1, int paramInt2)
    {
        if (paused)
        {
            if (cache.contains(paramInt1, paramInt2))
            {
                return cache.get(paramInt1, paramInt2);
            }
            return null;
        }
        if ((!loader.isReady()) && (loader.contains(paramInt1, paramInt2)))
        {
            loader.waitIfBusy();
        }
        if (cache.contains(paramInt1, paramInt2))
        {
            return cache.get(paramInt1, paramInt2);
        }
        return loadTile(paramInt1, paramInt2, false, primaryListener);
    }

    // Rethrows any throwable without having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }


    /**
     * Fixed-size slot table of (col, row, serial) searched linearly, with images kept alongside.
     * When the table is full, every slot is emptied before the insert. An optional ring buffer of
     * LayoutItems receives images as their tiles arrive.
     */
    public class TileCache
    {
        public Refreshable listener;
        private final int[][] slots;
        private final Image[] images;
        private LayoutItem[] pendingBlocks;
        private int nextBlockIndex;
        private int nextSerial;
        boolean flag;
        private int tileSpan;
        private int tileSpanY;

        public TileCache(int capacity, int tileWidth, int tileHeight)
        {
            // -1 marks an empty slot.
            slots = new int[capacity][3];
            images = new Image[capacity];
            tileSpan = tileWidth;
            tileSpanY = tileHeight;
            for (int i = 0; i < slots.length; i++)
            {
                slots[i][0] = -1;
                slots[i][1] = -1;
                slots[i][2] = -1;
            }
        }

        public synchronized void setBuffering(boolean paramBoolean)
        {
            // The buffer matches the cache capacity; null disables addBlock.
            pendingBlocks = (paramBoolean ? new LayoutItem[images.length] : null);
        }

        public synchronized void addBlock(LayoutItem paramLayoutItem)
        {
            if (pendingBlocks != null)
            {
                // Ring overwrite: with 16 slots, the 17th block replaces index 0.
                pendingBlocks[(nextBlockIndex % pendingBlocks.length)] = paramLayoutItem;
                nextBlockIndex++;
            }
        }

        /**
         * A key already present is ignored, so the first image stored wins. The last empty slot
         * found is used, and it is stamped with an increasing serial.
         */
        public synchronized void put(int col, int row, Image tex)
        {
            int i1 = -1;
            for (int i2 = 0; i2 < slots.length; i2++)
            {
                if ((slots[i2][0] == col) && (slots[i2][1] == row))
                {
                    return;
                }
                if (slots[i2][0] == -1)
                {
                    i1 = i2;
                }
            }
            if (i1 != -1)
            {
                slots[i1][0] = col;
                slots[i1][1] = row;
                slots[i1][2] = (nextSerial++);
                images[i1] = tex;
                // Every buffered item at this position gets the image and leaves the buffer; the
                // listener is refreshed at most once per put unless flag was already set.
                if (pendingBlocks != null)
                {
                    for (int i2 = 0; i2 < pendingBlocks.length; i2++)
                    {
                        if ((pendingBlocks[i2] != null) && (pendingBlocks[i2].col == col) && (pendingBlocks[i2].row == row))
                        {
                            pendingBlocks[i2].image = tex;
                            pendingBlocks[i2] = null;
                            if (!flag)
                            {
                                if (listener != null)
                                {
                                    listener.refresh();
                                }
                                flag = true;
                            }
                        }
                    }
                    flag = false;
                }
            }
            else
            {
                for (int i2 = 0; i2 < slots.length; i2++)
                {
                    slots[i2][0] = -1;
                    slots[i2][1] = -1;
                    slots[i2][2] = -1;
                    if ((images[i2] != null) && (images[i2] != blankTile))
                    {
                        images[i2].recycleLater();
                    }
                    images[i2] = null;
                }
                put(col, row, tex);
            }
        }

        /**
         * Returns null both for an absent tile and for a stored null; contains tells the two
         * apart.
         */
        public synchronized Image get(int col, int row)
        {
            for (int i1 = 0; i1 < slots.length; i1++)
            {
                if ((slots[i1][0] == col) && (slots[i1][1] == row))
                {
                    return images[i1];
                }
            }
            return null;
        }

        /**
         * Example: with tileSpan 3 and col 5, slots with column 8 or more, or 2 or less, are
         * dropped, keeping columns 3 to 7; rows are handled the same way.
         */
        public synchronized boolean evictFar(int col, int row)
        {
            boolean evicted = false;
            for (int i1 = 0; i1 < slots.length; i1++)
            {
                if ((slots[i1][0] != -1) && ((
                        (slots[i1][0] >= col + tileSpan) || (slots[i1][0] <= col - tileSpan) || (slots[i1][1] >= row + tileSpanY) || (slots[i1][1] <= row - tileSpanY))))
                {
                    slots[i1][0] = -1;
                    slots[i1][1] = -1;
                    if ((images[i1] != null) && (images[i1] != blankTile))
                    {
                        images[i1].recycleLater();
                    }
                    images[i1] = null;
                    evicted = true;
                }
            }
            return evicted;
        }

        /**
         * Also recycles and drops the outer blankTile, so the next placeholder is created anew.
         */
        public synchronized void clear()
        {
            flag = false;
            for (int i1 = 0; i1 < slots.length; i1++)
            {
                slots[i1][0] = -1;
                slots[i1][1] = -1;
                slots[i1][2] = -1;
                if ((images[i1] != null) && (images[i1] != blankTile))
                {
                    images[i1].recycleLater();
                }
                images[i1] = null;
            }
            if (blankTile != null)
            {
                blankTile.recycleLater();
            }
            blankTile = null;
        }

        public synchronized boolean contains(int col, int row)
        {
            for (int i1 = 0; i1 < slots.length; i1++)
            {
                if ((slots[i1][0] == col) && (slots[i1][1] == row))
                {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Holds the requested (col, row) pairs; reserve adds to them, start schedules run, and run
     * copies them under the monitor before loading each tile. Threads waiting for tiles block on
     * this object's monitor, counted in waiters; busy is set by start and cleared after waits or
     * by notifyWaiters.
     */
    public class TileLoader implements Runnable
    {
        private int[][] requests;
        private int[][] snapshot;
        private int[][] pendingSnapshot;
        private int curX;
        private int curY;
        private int waiters;
        public boolean running;
        private boolean pending;
        private boolean busy;
        private int retries;
        private int timeoutCounter;
        private Runnable followUp;

        /**
         * Creating a loader also clears the outer loadingRegion flag.
         */
        public TileLoader(int count)
        {
            loadingRegion = false;
            requests = new int[count][2];
            snapshot = new int[requests.length][2];
            pendingSnapshot = new int[requests.length][2];
            reset();
        }

        public int size()
        {
            return requests.length;
        }

        public void setPending(boolean paramBoolean)
        {
            pending = paramBoolean;
        }

        /**
         * Returns 0 if the tile is already queued and 1 otherwise. When the list is full, each
         * attempt waits up to 1 s, adds one to timeoutCounter and calls itself again; a call that
         * finds the counter above 60 throws "load timeout".
         */
        private synchronized int reserve(int col, int row)
        {
            if (timeoutCounter > 60)
            {
                throw new IllegalArgumentException("load timeout");
            }
            int i1 = -1;
            for (int i2 = 0; i2 < requests.length; i2++)
            {
                if ((requests[i2][0] == col) && (requests[i2][1] == row))
                {
                    timeoutCounter = 0;
                    return 0;
                }
                if (requests[i2][0] == -1)
                {
                    i1 = i2;
                }
            }
            if (i1 != -1)
            {
                requests[i1][0] = col;
                requests[i1][1] = row;
            }
            else
            {
                try
                {
                    wait(1000L);
                }
                catch (Exception localException)
                {
                }
                int failTimer = 10;
                if (this.retries < failTimer)
                {
                    timeoutCounter += 1;
                    reserve(col, row);
                }
                else
                {
                    retries += 1;
                }
            }
            timeoutCounter = 0;
            return 1;
        }

        /**
         * Reads the request list without taking the monitor.
         */
        public boolean contains(int col, int row)
        {
            for (int i = 0, count = requests.length; i < count; i++)
            {
                if ((requests[i][0] == col) && (requests[i][1] == row))
                {
                    return true;
                }
            }
            return false;
        }

        public synchronized void reset()
        {
            for (int i = 0; i < requests.length; i++)
            {
                requests[i][0] = -1;
                requests[i][1] = -1;
            }
            retries = 0;
            timeoutCounter = 0;
        }

        /**
         * Waits up to 2 s for notifyWaiters; a normal return clears busy.
         */
        public synchronized void waitForLoad()
        {
            try
            {
                waiters += 1;
                wait(2000L);
                busy = false;
            }
            catch (InterruptedException localInterruptedException)
            {
            }
            finally
            {
                waiters--;
            }
        }

        /**
         * Wakes any waiters, or clears busy directly when nobody waits.
         */
        public void notifyWaiters()
        {
            synchronized (this)
            {
                if (waiters > 0)
                {
                    notifyAll();
                }
                if (waiters == 0)
                {
                    busy = false;
                }
            }
        }

        /**
         * Returns at once unless a load pass is in progress; otherwise waits up to 10 s.
         */
        private synchronized void waitIfBusy()
        {
            if (!busy)
            {
                return;
            }
            System.currentTimeMillis();
            try
            {
                waiters += 1;
                wait(10000L);
                busy = false;
            }
            catch (InterruptedException localInterruptedException)
            {
            } finally
            {
                waiters--;
            }
        }

        public synchronized boolean isReady()
        {
            return !busy;
        }

        /**
         * If the tile being loaded is no longer requested, HttpFetcher.cancelled is raised. busy
         * makes getTileImage wait for queued tiles.
         */
        public synchronized void start()
        {
            AnimatedSprite.now();
            if (!contains(curX, curY))
            {
                HttpFetcher.cancelled = true;
            }
            busy = true;
            retries = 0;
            timeoutCounter = 0;
             TaskExecutor.execute(this, ExecutorId.TIMER_ALT, 0, false, 2);
        }

        /**
         * The do-while(false) body runs exactly once per scheduling.
         */
        public void run()
        {
            running = true;
            do {
                synchronized (this)
                {
                    for (int i = 0; i < requests.length; i++)
                    {
                        // A snapshot is taken under the monitor so that reserve and reset can
                        // change requests during loading.
                        System.arraycopy(requests[i], 0, snapshot[i], 0, snapshot[i].length);
                    }
                }
                for (int t_i = 0; t_i < snapshot.length; t_i++)
                {
                    try
                    {
                        if (snapshot[t_i][0] == -1)
                        {
                            continue;
                        }
                        curX = snapshot[t_i][0];
                        curY = snapshot[t_i][1];
                        // A null result means not ready; the entry stays set for the follow-up
                        // pass.
                        if (loadTile(curX, curY, true, primaryListener) == null)
                        {
                            continue;
                        }
                        snapshot[t_i][0] = -1;
                        curX = -1;
                    } catch (Exception localException1)
                    {
                        Logger.logErrorWithCause(StringTable.rA, localException1);
                    }
                }
                // The follow-up task is created once, reused, and runs on the REDRAW executor.
                if (pending)
                {
                    if (followUp == null)
                    {
                        followUp = new Runnable()
                        {
                            public void run()
                            {
                                synchronized (TileLoader.this)
                                {
                                    for (int i = 0; i < snapshot.length; i++)
                                    {
                                        System.arraycopy(snapshot[i], 0, pendingSnapshot[i], 0, pendingSnapshot[i].length);
                                    }
                                }
                                for (int i = 0; i < snapshot.length; i++)
                                {
                                    try
                                    {
                                        // Entries are tested in snapshot, while positions come
                                        // from the copy taken under the monitor.
                                        if (snapshot[i][0] == -1)
                                        {
                                            continue;
                                        }
                                        curX = pendingSnapshot[i][0];
                                        curY = pendingSnapshot[i][1];
                                        if (loadingRegion)
                                        {
                                            break;
                                        }
                                        loadTile(curX, curY, false, secondaryListener);
                                    }
                                    catch (Exception localException1)
                                    {
                                        // An interruption ends the pass; other failures are
                                        // logged, and the pass moves on to the next tile.
                                        if (localException1 instanceof InterruptedException)
                                        {
                                            break;
                                        }
                                        Logger.logErrorWithCause(StringTable.rA, localException1);
                                    }
                                }
                                // Ends the pass, clearing the flags before waking waiters.
                                loadingRegion = false;
                                running = false;
                                notifyWaiters();
                            }
                        };
                    }
                    TaskExecutor.execute(followUp, ExecutorId.REDRAW, 0, false, 2);
                }
                else
                {
                    loadingRegion = false;
                    running = false;
                }
                // Waiters are woken here too, even when a follow-up pass is still scheduled.
                notifyWaiters();
            } while (false);
        }
    }
}
