/*
 * Keeps a tile engine (TileMap) positioned under a scroll anchor, turns pointer drags and
 * direction keys into anchor moves, and paints the loaded tiles, grid placeholders, border marks
 * and a target arrow. Input handlers compute a new screen position and pass it through moveTo to
 * the inherited clampAnchor. setAnchor records dragX/dragY, sets running and calls run. run asks
 * scrollBy whether new blocks are needed; if so it marks pending, reports state 2 and reposts
 * itself on the UI thread. Otherwise applyDrag fetches tiles under the static renderGuard, and
 * handleEvent paints from the tiles array under the same lock.
 */
package app.map3;

import javax.microedition.ui.Graphics;
import javax.microedition.ui.Image;
import onyx.android.AndroidPlatform;
import onyx.draw.ViewTransform;
import shared.onyx.geo.Coordinate;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.GraphicsContext;
import shared.onyx.airspace.AirspaceShape;
import shared.onyx.airspace.GeoUtils;
import shared.onyx.util.ByteData;
import shared.onyx.util.ColorKeyCanvas;
import shared.onyx.util.LoadingLock;
import shared.onyx.util.Logger;
import shared.onyx.util.MathUtil;
import shared.onyx.util.StringUtil;
import shared.onyx.util.TextSink;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.Grant;
import fendelor.apps.common.SessionTimer;
import fendelor.store.AffineMatrix;
import fendelor.store.PropertyManager;
import fendelor.ui.ClickTarget;
import fendelor.ui.DisplayManager;
import fendelor.geo.HeadingTracker;
import fendelor.map.atlas.MapAtlas;
import fendelor.map.atlas.MapDescriptor;
import fendelor.u.motion.SpeedEstimator;
import fendelor.license.NodeRegistry;

/**
 * The default map view figures out itself what
 * to show.
 */
public class MapView2 extends MapView3 implements Runnable, TextSink, Refreshable
{
    /**
     * Shared by all instances: applyDrag acquires it while fetching tiles for a blocked position,
     * and handleEvent paints only if tryAcquire succeeds (or the clip Y is nonzero), so painting
     * is skipped during such a fetch.
     */
    private static final LoadingLock renderGuard = new LoadingLock();
    public MapDescriptor.MapInfo mapInfo;
    private TileMap engine;
    /**
     * Current tile layout from engine.getTiles; null means nothing is loaded. Drawing code copies
     * the reference to a local before iterating, because applyDrag can replace it concurrently.
     */
    private LayoutItem[] tiles;
    private ClickTarget overlay;
    /**
     * Scratch buffer reused by drawArrow and drawTarget for projected points and arrow vertices,
     * so its contents are only valid right after being written.
     */
    private int[] tmpPoint = new int[2];
    private float[] tmpFloats = new float[2];
    /**
     * Target in map pixel coordinates; drawTarget runs only when both are greater than zero, so
     * resetTarget's (0, 0) disables it.
     */
    private int targetX, targetY;
    /**
     * secondX/secondY are the second corner that drawTarget outlines when useArrows is set.
     */
    private int secondX;
    private int secondY;
    private boolean forceTarget;
    private int zoomLevel2 = 1;
    /**
     * When false, run neither defers a scroll nor emits state changes or idle notifications.
     */
    private boolean active2 = true;
    /**
     * Reused render target for renderTiles, recreated whenever the requested reduced size differs;
     * rowBuffer and pixelBuffer hold one source row and one widened row for software upscaling in
     * drawScaledTile.
     */
    private Image cachedImage = null;
    private int[] pixelBuffer = null;
    private int[] rowBuffer = null;
    /**
     * Smooths successive target distances in formatDistance; setTarget resets it so smoothing
     * starts fresh for a new target.
     */
    private SpeedEstimator distanceCalc = new SpeedEstimator();
    private int lastDirection;
    /**
     * -1 marks "no previous pointer sample"; onPress resets both so the first move of a gesture
     * yields a zero delta.
     */
    private int lastX = -1;
    private int lastY = -1;
    /**
     * frameDelay is the key-repeat scroll step; it restarts at 2 after a pause longer than one
     * second and grows by 2 per call up to 32 (2, 4, ..., 32).
     */
    private int frameDelay;
    private long lastTime;
    /**
     * Quarter-turn rotations about the view centre, built once from the view size at construction
     * time.
     */
    private AffineMatrix rot90;
    private AffineMatrix rot180;
    private AffineMatrix rot270;
    /**
     * True while run has deferred a scroll waiting for blocks; the next run then skips scrollBy,
     * applies the drag and reports state 3 instead of 1.
     */
    private boolean pending;
    /**
     * Set while applyDrag does a blocking tile fetch; isLoading returns it and nextFrameDelay
     * stops advancing lastTime while it is set.
     */
    private boolean busy;
    /**
     * Reentrance guard: setAnchor and turnBy refuse to start while it is set. applyDrag's finally,
     * run, onRelease and onHover clear it.
     */
    private boolean running;
    private boolean useArrows;
    /**
     * Mirrors the presence of the "map next" property (see accept); enables idle notification in
     * run.
     */
    private boolean nextEnabled;
    private Coordinate target;
    /**
     * Set by run when it does not notify idle; notifyIdle consumes it to emit state 4 once.
     */
    private boolean rotationPending;
    /**
     * When set, handleEvent draws nothing until every tile has an image, then clears it.
     */
    public boolean waitForImages;
    /**
     * Last requested anchor; redrawNow only re-anchors when both are positive.
     */
    public int dragX;
    public int dragY;
    /**
     * Set by turnBy for each recognized direction; this class never clears it.
     */
    public boolean turned;

    /**
     * Set up the view window with an engine that switches maps
     */
    public MapView2(MapListener listener, MapDescriptor provider, ClickTarget overlay)
    {
        super(listener, provider);
        // sharedSource is static (the static drawCurrent reads it), so assigning it here switches
        // the source for every instance.
        sharedSource = provider;
        mapInfo = sharedSource.getInfo();
        int side0 = this.viewWidth;
        int side1 = this.viewHeight;
        this.overlay = overlay;
        // Equal tiled column and row counts select a square engine whose side is the longer view
        // side, e.g. a 480x800 view gets an 800x800 engine, and turn wrapping on.
        if (mapInfo.tiledColumns == mapInfo.tiledRows)
        {
            // use a square map for maps that have the same size
            int size = side1 > side0 ? side1 : side0;
            side0 = size;
            side1 = size;
            wrapping = true;
        }
        else
        {
            // do the normal thing
            wrapping = false;
        }
        // start unrotated
        HeadingTracker.setOffset(0);
        // Maps with a nonzero origin get dynamic naming.
        boolean dynName = (mapInfo.originX != 0 || mapInfo.originY != 0);
        // The fourth argument follows dynName unless a "map blocking" property exists, in which
        // case it is false.
        engine = new TileMap(side0, side1, dynName,
                !PropertyManager.getInstance().contains("map blocking")
                        ? dynName : false, provider);
        engine.setListener(this);
        // updating is true when the engine has any blocks; tile images are only blitted while it
        // is true.
        this.updating = engine.blockCount != 0;
        if (AndroidPlatform.instance.isAndroid())
        {
            // On Android the cache starts at full view size; renderTiles replaces it when it asks
            // for a different reduced size.
            cachedImage = ColorKeyCanvas.createImage(this.viewWidth, this.viewHeight, false);
        }
        rot90 = new AffineMatrix();
        // Rotation centre uses integer halves of the view size, e.g. 480x800 gives (240, 400).
        rot90.rotateAround((float) Math.toRadians(90), (this.viewWidth) / 2, (this.viewHeight) / 2);
        rot180 = new AffineMatrix();
        rot180.rotateAround((float) Math.toRadians(180), (this.viewWidth) / 2, (this.viewHeight) / 2);
        rot270 = new AffineMatrix();
        rot270.rotateAround((float) Math.toRadians(270), (this.viewWidth) / 2, (this.viewHeight) / 2);

    }

    @Override
    public void detach()
    {
        // Releases the engine's resources; loadMap and reset also call release on the same engine.
        engine.release();
    }

    @Override
    public void finalize() throws Throwable
    {
        // Cleanup runs only on Android: releases the engine, recycles the cached image and drops
        // the pixel buffers.
        if (AndroidPlatform.instance.isAndroid())
        {
            super.finalize();
            detach();
            if (cachedImage != null)
                cachedImage.recycle(false);
            cachedImage = null;
            rowBuffer = null;
            pixelBuffer = null;
        }
    }

    /**
     * Load a new map
     *
     * @param provider
     * @param rot     the initial rotation setting
     * @param subject
     */
    public synchronized void loadMap(MapDescriptor provider, int rot, Coordinate subject)
    {
        // With focusable false, applyDrag ignores drags until one arrives whose px ^ py equals
        // tileKey, which re-enables it.
        this.focusable = false;
        // kill previous map
        reset();
        sharedSource = provider;
        mapInfo = sharedSource.getInfo();
        // mapWidth takes provider.height and mapHeight takes provider.width, each raised to at
        // least viewHeight and viewWidth respectively.
        this.mapWidth = provider.height < viewHeight ? viewHeight : provider.height;
        this.mapHeight = provider.width < viewWidth ? viewWidth : provider.width;
        // Square maps size the engine to the longer view side: a taller view uses viewHeight,
        // otherwise viewWidth (also when both are equal).
        if (mapInfo.tiledColumns == mapInfo.tiledRows)
        {
            int mySize = this.viewHeight;
            if (this.viewHeight > this.viewWidth)
            {
                engine.viewX = mySize;
                engine.viewY = mySize;
            }
            else
            {
                engine.viewX = viewWidth;
                engine.viewY = viewWidth;
            }
            wrapping = true;
        }
        else
        {
            wrapping = false;
            engine.viewX = viewWidth;
            engine.viewY = this.viewHeight;
        }
        // Unlike the constructor, which starts at offset 0, the initial rotation comes from the
        // caller.
        HeadingTracker.setOffset(rot);
        boolean dynName = (mapInfo.originX != 0 || mapInfo.originY != 0);
        // The existing engine is reconfigured in place; blocking is on only when dynName is true
        // and no "map blocking" property exists.
        engine.applyConfig(dynName,
                !PropertyManager.getInstance().contains("map blocking") && dynName,
                provider);
        engine.setListener(this);
        this.updating = engine.blockCount != 0;
        // Centres the subject: projected map pixels are scaled, then halfHeight is subtracted from
        // x and halfWidth from y, e.g. point (1000, 500) at scale 1 anchors at (1000 - halfHeight,
        // 500 - halfWidth).
        if (subject != null)
        {
            int[] point = sharedSource.project(subject);
            int xx = (int) (point[0] * mapInfo.scaleX);
            int yy = (int) (point[1] * mapInfo.scaleY);
            super.setAnchor(xx - halfHeight, yy - halfWidth);
        }
    }

    @Override
    public synchronized void onHover(final int w, final int h)
    {
        // Acts only on a real size change with a source loaded; the screen position is captured
        // before updateLayout so moveTo can restore it after the resize.
        if (sharedSource != null && (this.viewWidth != w || this.viewHeight != h))
        {
            mapInfo = sharedSource.getInfo();
            int px = getScreenX();
            int py = getScreenY();
            updateLayout(w, h, sharedSource);
            // Same square-engine sizing as loadMap, recomputed for the new view size.
            if (mapInfo.tiledColumns == mapInfo.tiledRows)
            {
                int mySize = this.viewHeight;
                if (this.viewHeight > this.viewWidth)
                {
                    engine.viewX = mySize;
                    engine.viewY = mySize;
                }
                else
                {
                    engine.viewX = viewWidth;
                    engine.viewY = viewWidth;
                }
                wrapping = true;
            }
            else
            {
                wrapping = false;
                engine.viewX = viewWidth;
                engine.viewY = this.viewHeight;
            }
            // check for trouble
            if (engine.tileHeight != engine.tileWidth)
            {
                if (engine.tileHeight < engine.viewY || engine.tileWidth < engine.viewX)
                {
                    running = false;
                    throw new IllegalArgumentException(StringTable.tileSizeError);
                }
            }
            // Resize and reposition failures are logged rather than thrown, and running is cleared
            // in every case.
            try
            {
                engine.resize(engine.viewX, engine.viewY, false);
                moveTo(px, py);
            }
            catch (Exception e2)
            {
                Logger.reportError(StringTable.mapError, e2);
            }
            finally
            {
                running = false;
            }
        }
    }

    public void redrawNow()
    {
        if (engine == null)
        {
            return;
        }
        // Only re-anchors when a positive drag position exists; the cache is cleared first so the
        // redraw fetches fresh tiles.
        if (dragX > 0 && dragY > 0)
        {
            engine.clearCache();
            setAnchor(dragX, dragY);
            onStateChange(1);
        }
    }

    @Override
    public void refresh()
    {
        onStateChange(1);
    }

    @Override
    public synchronized void accept(String key)
    {
        // Property-change callback: each known key updates one setting from PropertyManager; other
        // keys are ignored.
        if (key.equals("map rotation"))
        {
            HeadingTracker.setLocked(PropertyManager.getInstance().getInt(key) != 0);
        }
        else if (key.equals("map blocking"))
        {
            engine.setPaused(PropertyManager.getInstance().contains(key));
        }
        else if (key.equals("map next"))
        {
            nextEnabled = PropertyManager.getInstance().contains(key);
        }
    }

    public void moveToAndRedraw(int x, int y, boolean redraw) throws InterruptedException
    {
        // Scrolls with retries, then optionally blocks until the engine's loaders finish; the
        // sleep and the wait can throw InterruptedException.
        scaleValue(x, y);
        if (redraw)
            engine.waitForLoaders();
    }

    public void scaleValue(int x, int y) throws InterruptedException
    {
        // Retries the forced clamp up to 40 times with 50 ms pauses, about two seconds in all; if
        // every attempt fails it returns without error.
        int tries = 0;
        while (tries < 40)
        {
            if (clampAnchor(x, y, true))
                break;
            // the scroll got aborted, just trying again
            Thread.sleep(50);
            tries++;
        }
    }

    @Override
    public int[] getPoints(Coordinate here)
    {
        // Returns null unless a position, source and map info are all present.
        if (here != null && sharedSource != null && mapInfo != null)
        {
            int[] point = sharedSource.project(here);
            int xx = (int) (point[0] * mapInfo.scaleX);
            int yy = (int) (point[1] * mapInfo.scaleY);
            // the new map's first position (loadMap waits for it before it draws)
            clampAnchor(xx, yy, true);
            // Returns the unscaled projected point, though the clamp used the scaled one.
            return point;
        }
        else
            return null;
    }

    public boolean moveTo(int x, int y)
    {
        // Non-forced clamp; the boolean result is whatever clampAnchor reports.
        return clampAnchor(x, y, false);
    }

    public void resetTarget()
    {
        // Zero coordinates make drawTarget's positive check fail, so no target is drawn.
        setTarget(0, 0, false, false, 0, 0);
    }


    /**
     * Set the target
     *
     * @param x2
     * @param y2
     */
    public void setTarget(int x, int y, boolean forced, boolean box, int x2, int y2)
    {
        this.targetX = x;
        this.targetY = y;
        this.forceTarget = forced;
        this.useArrows = box;
        this.secondX = x2;
        this.secondY = y2;
        // The distance estimator is reset so the smoothed travel time of a previous target does
        // not carry over.
        distanceCalc.reset();
    }

    /**
     * Check whether scrolling to the position needs new blocks
     *
     * @return true if new blocks are now needed
     */
    public boolean scrollBy(int x1, int y1)
    {
        // A paused engine never reports that blocks are needed.
        boolean paused = engine.paused;
        if (paused)
            return false;
        int dx = this.dragX;
        int dy = this.dragY;
        int rightEdge = this.viewWidth + x1, bottomEdge = this.viewHeight + y1;
        // If the view would extend past the engine map, the previous drag coordinate is used
        // instead, e.g. viewWidth 480 + x1 600 = 1080 >= mapWidth 1000 keeps dragX.
        if (rightEdge >= engine.mapWidth)
        {
            x1 = dx;
        }
        if (bottomEdge >= engine.mapHeight)
        {
            y1 = dy;
        }
        // In a square engine the view is smaller on one axis; squareOffset is removed on that axis
        // and the result clamped at 0.
        if (wrapping)
        {
            // take the border generously
            if (this.viewHeight > this.viewWidth)
            {
                if (x1 > this.squareOffset)
                    x1 -= this.squareOffset;
                else
                    x1 = 0;
            }
            else
            {
                if (y1 > this.squareOffset)
                    y1 -= this.squareOffset;
                else
                    y1 = 0;
            }
        }
        // The query includes the inherited shift offsets, matching the position applyDrag later
        // fetches tiles for.
        boolean blocked = engine.isBlocked(x1 + this.shiftX,
                y1 + this.shiftY, false);
        return blocked;
    }

    public static void drawCurrent()
    {
        // Posts access for the current source at the static anchor position.
        checkAndPost(sharedSource, sharedSource.index,
                anchorX, anchorY);
    }

    /**
     * Check the access for the shape and post it when it is allowed
     */
    public static void checkAndPost(AirspaceShape shape, int index, int px, int py)
    {
        // Buttons are updated only when PackFile allows the shape under the granted access;
        // otherwise nothing is posted.
        Grant access = SessionTimer.checkAccess(shape, index, px, py);
        if (PackFile.isAllowed(shape, access))
        {
            AppContext.getApp().getView().setButtons(new ByteData[]{NodeRegistry.NODE_1, sharedSource.getStyle()},
                    SessionTimer.getLimiterInfo(), access);
        }
    }

    /**
     * Notification that the user has moved
     *
     * @param x
     * @param y
     */
    @Override
    public boolean setAnchor(int x, int y)
    {
        // Returns false while a scroll is in progress; otherwise it records the position and runs
        // the step synchronously on the calling thread.
        if (running)
            return false;
        running = true;
        this.dragX = x;
        this.dragY = y;
        // start now
        run();
        return true;
    }

    @SuppressWarnings("unused")
    final private void applyDrag(int px, int py)
    {
        try
        {
            synchronized (this)
            {
                // Drags are accepted once focusable is set, or when px ^ py equals tileKey, which
                // also sets focusable.
                if (this.focusable
                        || (px ^ py) == this.tileKey)
                {
                    this.focusable = true;
                    // Each drag coordinate is taken only if the view still fits inside the engine
                    // map on that axis; otherwise the old value stays.
                    int rightEdge = this.viewWidth + px, bottomEdge = this.viewHeight + py;
                    if (rightEdge < engine.mapWidth)
                    {
                        this.dragX = px;
                    }
                    if (bottomEdge < engine.mapHeight)
                    {
                        this.dragY = py;
                    }
                    int newX = this.dragX, newY = this.dragY;
                    int oldX = this.shiftX;
                    int oldY = this.shiftY;
                    if (wrapping)
                    {
                        // Mirrors scrollBy's squareOffset correction so the fetched tiles match
                        // the blocking check; with scrollStep 0 and a negative shift the corrected
                        // coordinate is forced to 0.
                        if (this.viewHeight > this.viewWidth)
                        {
                            newX -= this.squareOffset;
                            if (this.scrollStep == 0 && this.shiftX < 0)
                                newX = 0;
                            newY = this.dragY;
                        }
                        else
                        {
                            newY -= this.squareOffset;
                            if (this.scrollStep == 0 && this.shiftY < 0)
                                newY = 0;
                            newX = this.dragX;
                        }
                    }
                    // Only a deferred scroll (pending) into a blocked area takes the render lock
                    // and marks busy; tiles is dropped so getTiles builds a fresh array instead of
                    // reusing the old one.
                    if (pending && engine.isBlocked(newX + this.shiftX,
                            newY + this.shiftY, true))
                    {
                        renderGuard.acquire(this);
                        this.busy = true;
                        tiles = null;
                    }
                    tiles = engine.getTiles(newX + this.shiftX, newY + this.shiftY,
                            tiles, false);
                    this.busy = false;
                }
            }
            // The inherited anchor is updated outside the synchronized block with the possibly
            // clamped drag position.
            super.setAnchor(this.dragX, this.dragY);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            // The finally block always releases the lock and clears busy and running, so an
            // exception cannot leave scrolling locked.
            renderGuard.release(MapView2.this);
            this.busy = false;
            this.running = false;
        }
    }

    public synchronized void reset()
    {
        // Drops shift, tiles, map info and the static source, releases the engine, returns zoom to
        // 1 and clears render buffers.
        this.shiftX = 0;
        this.shiftY = 0;
        tiles = null;
        mapInfo = null;
        sharedSource = null;
        if (engine != null)
        {
            engine.release();
        }
        AppContext.reset();
        setZoomLevel(1);
        clearBuffers();
    }

    public synchronized boolean hasTiles()
    {
        return tiles != null;
    }

    @Override
    public boolean isLoading()
    {
        return busy;
    }

    public boolean isReady()
    {
        // Ready as soon as the engine has a grid.
        return !engine.hasNoGrid();
    }

    @Override
    public int onAction(int dir, int steps)
    {
        // Key scrolling accelerates: the step comes from nextFrameDelay and grows while keys
        // repeat.
        return turnBy(dir, steps, this.nextFrameDelay());
    }

    private boolean turnCounter(int x, int y, boolean check)
    {
        // The first sample of a gesture initializes the last position to itself, giving a zero
        // delta.
        if (lastX < 0)
            lastX = x;
        if (lastY < 0)
            lastY = y;
        int dx = 0, dy = 0;

        // In checked mode moves are ignored while a scroll is running or a fetch is busy, or when
        // the squared distance is at most 16 (4 pixels or less).
        if (check && (running || busy
          || 16 >= MathUtil.squaredDistance(lastX, lastY, x, y)))
            return false;
        // Per-sample movement is capped at a tenth of the longer view side, e.g. 80 for an
        // 800-pixel side, with 100 as the fallback when that is 0.
        int threshold = (viewHeight > viewWidth ? viewHeight : viewWidth) / 10;
        if (threshold == 0)
            threshold = 100;
        // calculate the map position
        int px = this.getScreenX();
        int py = this.getScreenY();
        int offset = HeadingTracker.getOffset();
        // Maps the pointer delta into map axes by rotation offset: 0 inverts both axes, 3 keeps
        // them, 5 and 6 swap the axes with opposite signs; any other offset yields no movement.
        switch (offset)
        {
        case 0:
            dx = (x - lastX) * -1;
            dy = (y - lastY) * -1;
            break;
        case 3:
            dx = (x - lastX) * 1;
            dy = (y - lastY) * 1;
            break;
        case 5:
            dy = (x - lastX) * 1;
            dx = (y - lastY) * -1;
            break;
        case 6:
            dy = (x - lastX) * -1;
            dx = (y - lastY) * 1;
            break;
        }
        // Dividing by zoom keeps the map under the finger, e.g. a 50-pixel drag at zoom 2 moves 25
        // map pixels before clamping.
        int zoom = this.getZoomLevel();
        dx /= zoom;
        dy /= zoom;
        if (dx > threshold)
            dx = threshold;
        else if (dx < -threshold)
            dx = -threshold;
        if (dy > threshold)
            dy = threshold;
        else if (dy < -threshold)
            dy = -threshold;
        int nx = px + dx;
        int ny = py + dy;
        // The last sample advances even if the move fails, so a failed move is not retried on the
        // next sample.
        lastX = x;
        lastY = y;
        try
        {
            // Move failures are swallowed; the sample still counts as handled.
            moveTo(nx, ny);
        }
        catch (Exception trouble)
        {
            // just don't move then
        }
        return true;
    }

    @Override
    public boolean isInside(int x, int y)
    {
        // Pointer-move path: filtered by the running, busy and 4-pixel checks.
        return turnCounter(x, y, true);
    }

    @Override
    public boolean onRelease(int x, int y)
    {
        // Clearing running first lets the final release sample move unconditionally.
        this.running = false;
        return turnCounter(x, y, false);
    }

    @Override
    public boolean onPress(int x, int y)
    {
        // Starts a new gesture so the first move does not jump from the previous gesture's
        // position.
        lastX = -1;
        lastY = -1;
        return true;
    }


    /**
     * Move the map one step in the given direction, adjusted for the map rotation
     *
     * @param dir
     */
    public int turnBy(int dir, int limit, int step)
    {
        // Returns -1 while a scroll runs and 0 for an unknown direction; otherwise it returns 1,
        // even if the move itself failed.
        if (running)
        {
            return -1;
        }
        lastDirection = dir;
        // A step of -1 is answered with -1 without moving.
        if (step != -1)
        {
            int angle = HeadingTracker.getOffset();
            // Remaps directions 1, 2, 5 and 6 for the rotation: at offset 3 they reverse (1 and 6,
            // 2 and 5 swap); at 5, 1 becomes 2, 2 becomes 6, 5 becomes 1 and 6 becomes 5; at 6, 1
            // becomes 5, 2 becomes 1, 5 becomes 6 and 6 becomes 2; other offsets keep the
            // direction.
            switch (dir)
            {
            case 1:
                switch (angle)
                {
                case 3:
                    dir = 6;
                    break;
                case 5:
                    dir = 2;
                    break;
                case 6:
                    dir = 5;
                    break;
                }
                turned = true;
                break;
            case 2:
                switch (angle)
                {
                case 3:
                    dir = 5;
                    break;
                case 5:
                    dir = 6;
                    break;
                case 6:
                    dir = 1;
                    break;
                }
                turned = true;
                break;
            case 5:
                switch (angle)
                {
                case 3:
                    dir = 2;
                    break;
                case 5:
                    dir = 1;
                    break;
                case 6:
                    dir = 6;
                    break;
                }
                turned = true;
                break;
            case 6:
                switch (angle)
                {
                case 3:
                    dir = 1;
                    break;
                case 5:
                    dir = 5;
                    break;
                case 6:
                    dir = 2;
                    break;
                }
                turned = true;
                break;
            default:
                lastDirection = -1;
                return 0;
            }
            int px = getScreenX();
            int py = getScreenY();
            int nx = 0, ny = 0;
            int dx = 0, dy = 0;
            // After remapping, 1 moves the screen position up, 2 left, 5 right and 6 down by step,
            // e.g. dir 1 at offset 3 becomes 6 and adds step to y.
            switch (dir)
            {
            case 1:
                dy = -step;
                break;
            case 2:
                dx = -step;
                break;
            case 5:
                dx = +step;
                break;
            case 6:
                dy = +step;
                break;
            // unrecognized directions
            default:
                return 0;
            }
            nx = px + dx;
            ny = py + dy;
            try
            {
                moveTo(nx, ny);
            }
            catch (Exception e)
            {
            }
        }
        else
        {
            // request for next move
            return -1;
        }
        return 1;
    }

    /**
     * A size change runs a scroll step synchronously with the current drag position.
     */
    @Override
    public void onSizeChanged()
    {
        // initiate a new redraw
        run();
    }

    /**
     * Runs a scroll step, deferring it while new tiles are needed
     */
    @Override
    public void run()
    {
        try
        {
            // scrollBy is consulted only on the first pass; once pending is set, the reposted pass
            // always falls through to applyDrag.
            if (active2 && !pending && scrollBy(dragX, dragY))
            {
                // a delayed trip through the runloop waiting for the
                // tiles to be there
                pending = true;
                // State 2 announces the wait before the step is reposted to the UI thread.
                onStateChange(2);
                // just run again in the UI thread
                DisplayManager.runOnUi(this);
            }
            else
            {
                // running is cleared here too, in addition to applyDrag's finally block.
                applyDrag(dragX, dragY);
                running = false;
                // notify when redraw is done
                if (active2)
                {
                    // State 3 marks completion of a deferred scroll; state 1 marks an immediate
                    // one.
                    if (pending)
                        onStateChange(3);
                    else
                        onStateChange(1);
                }
                pending = false;
            }
            // With "map next" enabled, a clipped view or a non-positive drag position triggers
            // idle notification; otherwise rotationPending is set for later.
            if (active2
                    && nextEnabled
                    && (this.clippedX || this.clippedY || dragX <= 0 || dragY <= 0))
            {
                notifyIdle();
            }
            else
            {
                rotationPending = true;
            }
        }
        catch (Exception e)
        {
            // Errors are logged and the running guard is cleared so scrolling can continue.
            running = false;
            Logger.reportError(StringTable.mapError, e);
        }
    }

    public void notifyIdle()
    {
        // Emits state 4 at most once per rotationPending flag.
        if (rotationPending && nextEnabled)
        {
            onStateChange(4);
            rotationPending = false;
        }
    }

    public void setTarget(Coordinate target)
    {
        this.target = target;
    }

    @Override
    public Coordinate getSelection()
    {
        // An anchor at (0, 0) is treated as having no selection.
        if (anchorX == 0 && anchorY == 0)
        {
            return null;
        }
        else
        {
            return sharedSource != null ? sharedSource.pointAt(getScreenX(), getScreenY()) : null;
        }
    }

    /**
     * Render the loaded tiles into an image reduced by the given resolution.
     */
    public Image renderTiles(int resolution, int angle, boolean quickEnough, Image addTo, boolean needImage)
    {
        // The reduced image is the view divided by resolution, centred by ox/oy, e.g. 480x800 at
        // resolution 2 gives 240x400 with ox 120 and oy 200.
        int offset = HeadingTracker.getOffset();
        int nw = this.viewWidth / resolution;
        int nh = this.viewHeight / resolution;
        int ox = (this.viewWidth - nw) / 2;
        int oy = (this.viewHeight - nh) / 2;
        boolean rotate = false;
        LayoutItem[] loaded = tiles;
        // In quick mode, null is returned while tiles are still missing, so the caller can retry
        // later.
        if (quickEnough && (loaded != null) && engine.hasMissingTiles())
        {
            // try again later
            return null;
        }
        // A caller-supplied image is drawn into directly; otherwise the cached image is reused or
        // recreated at the reduced size.
        Image image = addTo;
        if (image == null)
        {
            if (cachedImage == null || cachedImage.getWidth() != nw
                    || cachedImage.getHeight() != nh)
            {
                cachedImage = ColorKeyCanvas.createImage(nw, nh, false);
            }
            image = cachedImage;
        }
        Graphics myGraphics = image.getGraphics();
        int myCol = myGraphics.getColor();
        // Perspective is applied only while navigating at zoom 1, and restored at the end unless
        // rotation was used.
        boolean advanced = DisplayManager.navigating && getZoomLevel() == 1;
        if (advanced)
            ViewTransform.applyPerspective(myGraphics);
        // When no image is needed and the graphics support it, the canvas itself is rotated; the
        // offset is then zeroed so tiles are not also rearranged for the rotation.
        if (!needImage
                && myGraphics instanceof GraphicsContext)
        {
            if (angle != 0)
            {
                myGraphics.setFilterBitmap(true);
                myGraphics.rotate((float) (360 - angle));
                rotate = true;
                offset = 0;
            }
        }
        if (loaded != null)
        {
            // Tiles are rearranged for rotation or wrapping only when not updating.
            if (!updating && (offset != 0 || wrapping))
            {
                LayoutItem.arrange(loaded, viewWidth, viewHeight, squareOffset, offset, wrapping);
            }
            for (int i = 0; i < loaded.length; i++)
            {
                LayoutItem p = loaded[i];
                if (p != null)
                {
                    // translate is relative, so subtracting the current translation sets the total
                    // to (-ox, -oy) for every tile instead of accumulating.
                    if (resolution != 1)
                    {
                        int xoff = -ox - myGraphics.getTranslateX();
                        int yoff = -oy - myGraphics.getTranslateY();
                        myGraphics.translate(xoff, yoff);
                    }
                    // Tile images are drawn only while updating; tiles without an image get the
                    // grid placeholder, and the pen colour is restored afterwards.
                    if (p.image != null)
                    {
                        if (updating)
                        {
                            myGraphics.drawImage(p.image, p.xPosition,
                                    p.yPosition, 0);
                        }
                    }
                    else
                    {
                        drawTileGrid(myGraphics, p, offset);
                        myGraphics.setColor(myCol);
                    }
                }
            }
        }
        if (myGraphics != null)
        {
            if (rotate)
            {
                myGraphics.setFilterBitmap(false);
            }
            else if (advanced)
            {
                ViewTransform.restoreTransform(myGraphics);
            }
        }
        return image;
    }

    private int nextFrameDelay()
    {
        // Gaps over one second restart the step at 2; otherwise it grows by 2 per call until it
        // reaches 32.
        long currentTime = System.currentTimeMillis();
        int interval = 2;
        if ((currentTime - lastTime) > (1000))
            frameDelay = interval;
        else if (frameDelay < 32)
        {
            frameDelay += interval;
        }
        // lastTime is not advanced while loading, so a long fetch can make the next call look like
        // a fresh start.
        if (!this.isLoading())
            lastTime = currentTime;
        return frameDelay;
    }

    private synchronized void clearBuffers()
    {
        // Buffers are dropped only when a cached image exists.
        if (cachedImage != null)
        {
            cachedImage = null;
            rowBuffer = null;
            pixelBuffer = null;
        }
    }

    private void drawScaledTile(Graphics g, int req)
    {
        // Renders at 1/req of the view size and scales back up; nothing is drawn if rendering
        // returns null.
        Image image = renderTiles(req, 0, false, null, true);
        if (image == null)
            return;
        // GraphicsContext scales the image natively to the full view size.
        if (g instanceof GraphicsContext)
        {
            ((GraphicsContext) g).drawScaledImage(image, 0, 0, viewWidth, viewHeight, true);
        }
        else
        {
            // Software upscaling by pixel replication: each source pixel is written req times into
            // a strip of width * req, e.g. req 2 and width 240 give a 480-pixel strip.
            int width = image.getWidth();
            int strip = width * req;
            int height = image.getHeight();
            // Buffers are reallocated only when the strip or row width changes.
            if (pixelBuffer == null
                    || pixelBuffer.length != strip
                    || rowBuffer.length != width)
            {
                rowBuffer = new int[width];
                pixelBuffer = new int[strip];
            }
            int targetY = 0;
            for (int row = 0; row < height; row++)
            {
                image.getRGB(rowBuffer, 0, width, 0, row, width, 1);
                int targetX = 0;
                for (int i = 0; i < width; i++)
                {
                    int pix = rowBuffer[i];
                    for (int u = 0; u < req; u++)
                    {
                        pixelBuffer[targetX + u] = pix;
                    }
                    targetX += req;
                }
                // repeat the widened row req times
                for (int u = 0; u < req; u++)
                {
                    g.drawRGB(pixelBuffer, 0, strip, 0, targetY + u, strip, 1, false);
                }
                targetY += req;
            }
        }
    }

    public void drawBorders(Graphics g)
    {
        int offset = HeadingTracker.getOffset();
        // Only non-wrapping maps at offset 5 or 6 get squareOffset-wide bands across the short
        // sides of the view.
        if (!wrapping)
        {
            if (offset == 6
                    || offset == 5)
            {
                g.setColor(16777215);
                if (this.viewWidth < this.viewHeight)
                {
                    g.fillRect(0.0F, 0.0F, this.viewWidth, this.squareOffset);
                    g.fillRect(0.0F, this.viewHeight - this.squareOffset - 1, this.viewWidth, this.viewHeight);
                }
                else
                {
                    g.fillRect(0.0F, 0.0F, this.squareOffset, this.viewHeight);
                    g.fillRect(this.viewWidth - this.squareOffset, 0.0F, this.viewWidth, this.viewHeight);
                }
            }
        }
    }

    /**
     * Draw the grid to show the edges of the loaded blocks.
     *
     * @param g
     */
    private void drawTileGrid(Graphics g, LayoutItem p, int frame)
    {
        // At offset 5 or 6 the tile is drawn with width and height swapped to match the rotated
        // layout.
        int height = p.height;
        int width = p.width;
        if (frame == 5
                || frame == 6)
        {
            height = p.width;
            width = p.height;
        }
        fillRect(g, p.xPosition, p.yPosition, width, height);
        // Grid spacing is the longer view side / 25, e.g. 32 for 800; lines stop half a step
        // before the far edge, so a 256-pixel tile gets lines at 0, 32, ..., 224.
        int step = (viewHeight > viewWidth ? viewHeight : viewWidth) / 25;
        int ybottom = p.yPosition + height;
        int xright = p.xPosition + width;
        int ymax = ybottom - step / 2;
        for (int y = p.yPosition; y < ymax; y += step)
        {
            g.drawLine(p.xPosition, y, xright, y);
        }
        int xmax = xright - step / 2;
        for (int x = p.xPosition; x < xmax; x += step)
        {
            g.drawLine(x, p.yPosition, x, ybottom);
        }
    }

    private void drawArrow(Graphics g, int px, int py)
    {
        // Draws a dot at the target's pixel position relative to the given anchor, only when
        // visible with a target and a source.
        if (this.visible && target != null && sharedSource != null)
        {
            sharedSource.pixelsFor(target, this.tmpPoint);
            tmpPoint[0] -= px;
            tmpPoint[1] -= py;
            MapSymbols.drawDot(g, tmpPoint[0], tmpPoint[1]);
        }
    }

    /**
     * Fills with one colour, then leaves a second colour set for the grid lines drawn next.
     */
    private void fillRect(Graphics g, int x, int y, int height, int width)
    {
        g.setColor(-2236963);
        g.fillRect((float) x, (float) y, (float) height, (float) width);
        g.setColor(-5197648);
    }

    @Override
    public boolean draw(Graphics g)
    {
        // Embedded drawing skips the per-tile clip intersection test.
        return handleEvent(g, true);
    }

    @Override
    public boolean handleEvent(Graphics g, boolean embedded)
    {
        int col = g.getColor();
        // Paints when the shared lock is acquired or the clip Y is nonzero; otherwise it returns
        // false and paints nothing.
        if (renderGuard.tryAcquire(g) || g.getClipY() != 0)
        {
            int angle = HeadingTracker.getOffset();
            // yskip tracks the topmost tile edge so the gap above the first tile can be filled.
            int yskip = Integer.MAX_VALUE;
            boolean data;
            try
            {
                LayoutItem[] loaded = tiles;
                data = loaded != null;
                int replUntil = getZoomLevel();
                if (data)
                {
                    // Returns false until every tile has an image, filling nothing meanwhile; the
                    // flag is then cleared.
                    if (waitForImages)
                    {
                        // wait 'til all images are done
                        for (int i = 0; i < loaded.length; i++)
                        {
                            LayoutItem p = loaded[i];
                            // fill with grey tiles until ALL are ready
                            if (p == null || p.image == null)
                            {
                                return false;
                            }
                        }
                        // finally we can go on
                        waitForImages = false;
                    }
                    // While updating, the angle is forced to 0 and zoom above 1 is drawn directly
                    // at level 1.
                    if (updating)
                    {
                        if (replUntil > 1)
                        {
                            angle = 0;
                            replUntil = 1;
                        }
                        else
                        {
                            angle = 0;
                        }
                    }
                    else
                    {
                        // When not updating, tiles are rearranged for rotation or wrapping, and
                        // zoom above 1 takes the scaled path below.
                        if (angle != 0 || wrapping)
                        {
                            LayoutItem.arrange(loaded, viewWidth, viewHeight, squareOffset,
                                    angle, wrapping);
                        }
                    }
                    if (replUntil == 1)
                    {
                        int count = loaded.length;
                        for (int i = 0; i < count; i++)
                        {
                            LayoutItem p = loaded[i];
                            if (p != null)
                            {
                                if (p.yPosition < yskip)
                                    yskip = p.yPosition;
                                // Empty tiles still count toward yskip but are not drawn.
                                if (p.width <= 0 || p.height <= 0)
                                {
                                    continue;
                                }
                                if (p.image != null)
                                {
                                    if (updating)
                                    {
                                        // Non-embedded calls draw only tiles that intersect the
                                        // clip.
                                        if (embedded || g.intersects(p.xPosition, p.yPosition,
                                                p.image.getWidth(), p.image.getHeight()))
                                            g.drawImage(p.image,
                                                    p.xPosition, p.yPosition,
                                                    0);
                                    }
                                }
                                else
                                {
                                    drawTileGrid(g, p, angle);
                                    g.setColor(col);
                                }
                            }
                        }
                        // A positive topmost edge leaves a strip at the top, which is filled with
                        // the placeholder colour.
                        if (yskip > 0 && yskip != Integer.MAX_VALUE)
                        {
                            fillRect(g, 0, 0, viewWidth, yskip);
                        }
                    }
                    else
                    {
                        // really generate the tiles and scale them up as one image
                        drawScaledTile(g, replUntil);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                throw e;
            }
            finally
            {
                // Restores the colour and releases the lock even when painting throws.
                g.setColor(col);
                renderGuard.release(g);
            }
            if (data)
            {
                // Overlays are drawn only when the clip starts at x 0.
                if (g.getClipX() == 0)
                {
                    // calculate the primary anchor position
                    int x = MapView2.this.halfHeight;
                    int y = MapView2.this.halfWidth;
                    // calibrated to the visible map section at all angles
                    if (this.scrollStep != 0)
                    {
                        switch (angle)
                        {
                        case 0:
                            y = halfWidth - this.shiftY;
                            break;
                        case 6:
                            y = halfWidth + this.shiftX;
                            break;
                        case 3:
                            y = halfWidth + this.shiftY;
                            break;
                        case 5:
                            y = halfWidth - this.shiftX;
                            break;
                        }
                    }
                    g.setColor(-16776961);
                    // When the view is clipped, a line is drawn through the reference point,
                    // vertical for x and horizontal otherwise, and labelled at a 7-pixel offset.
                    if (this.clippedX || this.clippedY)
                    {
                        // draw a line to the border
                        if (this.clippedX)
                        {
                            g.drawLine(x, 0, x, viewHeight);
                        }
                        else
                        {
                            g.drawLine(0, y, viewWidth, y);
                        }
                        g.drawString("Ende", x + 7, y + 7, 20);
                    }
                    if (this.targetX > 0 && this.targetY > 0)
                    {
                        drawTarget(g, x, y);
                    }
                }
            }
            else if (overlay != null)
            {
                boolean enabled = overlay.getEnabled();
                overlay.setEnabled(true);
                overlay.draw(g);
                overlay.setEnabled(enabled);
            }
            else
            {
                g.setColor(0);
                g.fillRect(0.0F, 0.0F, engine.viewX, engine.viewY);
            }
        }
        else
        {
            return false;
        }
        g.setColor(col);
        // The target dot is drawn after everything else so it stays on top.
        drawArrow(g, anchorX, anchorY);
        return true;
    }

    private String formatDistance(double dist)
    {
        // update the estimator here
        distanceCalc.update(dist, 0);
        double time = distanceCalc.getSmoothed();
        if (time > 0)
        {
            return ("," + StringUtil.formatMinutes(time));
        }
        else
            return "";
    }

    /**
     * @param px
     * @param py
     */
    private void drawTarget(Graphics g, int px, int py)
    {
        // Target relative to the view origin; it is drawn only when off screen or when forced.
        int tx = targetX - getViewX();
        int ty = targetY - getViewY();
        // ignore if visible
        if ((tx < 0 || tx > viewWidth)
                || (ty < 0 || ty > viewHeight)
                || this.forceTarget)
        {
            // target position is outside the visible part
            float zoom = getZoomLevel();
            // Box mode outlines from the reference point to the target and to the second corner,
            // with the pen width reduced by zoom.
            if (useArrows)
            {
                g.setColor(MapSymbols.outlineColor);
                MapSymbols.drawRect(g, px, py, tx, ty,
                        (int) (MapSymbols.penSize / zoom));
                MapSymbols.drawRect(g, px, py, secondX - getViewX(), secondY - getViewY(),
                        (int) (MapSymbols.penSize / zoom));
            }
            else
            {
                float dx = tx - px;
                float dy = ty - py;
                double len = Math.sqrt(dx * dx + dy * dy);
                // arrow takes a rectangle around the screen center to fit
                float max = (float) ((double) viewWidth * 0.48) / zoom;
                float mid = (float) Math.min(max, ((0.667f)) * len);
                // Arrows of 100 / zoom pixels or less are not drawn, since the head would not be
                // visible.
                if (len > 0 && mid > 100f / zoom)
                {
                    // if long enough to see the arrowhead
                    float tof = 0.1f;
                    float dxu = dx / (float) len;
                    float dyu = dy / (float) len;
                    // The head size oy is 10% of the maximum length; (ox, dxu) forms the
                    // perpendicular (-dyu, dxu) of the unit direction.
                    float oy = max * tof;
                    float ox = -dyu;
                    float kx = px;
                    float ky = py;
                    // Six vertices: centre, tip, side, tip, side, tip. Entries 4-5 and 8-9 are
                    // overwritten below with the two head sides.
                    int poly[] = new int[]{
                            (int) kx,
                            (int) ky,
                            tmpPoint[0] = (int) (kx + mid * dxu),
                            tmpPoint[1] = (int) (ky + mid * dyu),
                            tmpPoint[0],
                            tmpPoint[1],
                            tmpPoint[0],
                            tmpPoint[1],
                            tmpPoint[0],
                            tmpPoint[1],
                            tmpPoint[0],
                            tmpPoint[1]};
                    int bearing = GeoUtils.bearing(px,
                            py, tmpPoint[0], tmpPoint[1]);
                    // the two side points of the arrowhead
                    float ax = (mid - oy) * dxu;
                    float bx = ox * oy;
                    float ay = (mid - oy) * dyu;
                    float by = oy * dxu;
                    tmpPoint[0] = (int) (ax + bx + kx);
                    tmpPoint[1] = (int) (ky + (ay + by));
                    poly[2 * 2] = tmpPoint[0];
                    poly[2 * 2 + 1] = tmpPoint[1];
                    tmpPoint[0] = (int) (ax - bx + kx);
                    tmpPoint[1] = (int) (ay - by + ky);
                    poly[2 * 4] = tmpPoint[0];
                    poly[2 * 4 + 1] = tmpPoint[1];
                    MapSymbols.drawPolygon(g, poly, poly.length / 2,
                            MapSymbols.courseColor[0], (int) (MapSymbols.penSize / zoom));
                    // annotate with length from current location
                    if (sharedSource != null)
                    {
                        Coordinate current = getSelection();
                        Coordinate selected = sharedSource.pointAt(targetX, targetY);
                        if (current != null && selected != null)
                        {
                            // Distance shown to one decimal after dividing by 1000: e.g. 12345
                            // gives round(123.45) = 123, then 12.3.
                            double wpDist = current.distanceWithAltitude(selected);
                            double roundedDist = MathUtil.roundToInt(wpDist / 100.0) / 10.0;
                            int wpAngle = MathUtil.roundToInt(current.bearingTo(selected));
                            String distElapsed = formatDistance(wpDist);
                            StringBuffer buf = new StringBuffer();
                            buf.append(roundedDist);
                            buf.append(" ");
                            buf.append(StringTable.distanceUnit);
                            buf.append(" ");
                            buf.append(wpAngle);
                            buf.append('\u00b0');
                            // The travel-time suffix is appended only when not running on Android.
                            if (!AndroidPlatform.instance.isAndroid())
                                buf.append(distElapsed);
                            StringBuffer statusBuf = new StringBuffer().append(StringTable.statusPrefix).append(" ").append(buf);
                            AppContext.getApp().getView().setIntSetting(statusBuf.toString(), 1);
                            // Label size scales with the view and shrinks with zoom, e.g. (480 +
                            // 800) / 50 = 25 at zoom 1.
                            int unit = (int) ((viewWidth + viewHeight) / (zoom * 50.0f));
                            // Bearings strictly between 90 and 270 are turned by 180 so the text
                            // reads upright, and the label offset is rotated to the other side of
                            // the arrow.
                            if (90 < bearing && bearing < 270)
                            {
                                // flip the label so it is not drawn upside down
                                bearing += 180;
                                float frx = 0.1f;
                                float labelX = dxu * frx + (-dyu) * frx;
                                dyu = dyu * frx + dxu * frx;
                                dxu = labelX;
                            }
                            else
                            {
                                float frx = 0.1f;
                                float labelX = dxu * frx - (-dyu) * frx;
                                dyu = dyu * frx - dxu * frx;
                                dxu = labelX;
                            }
                            // The label sits at the centre plus the rotated direction (scaled by
                            // 0.1) times max, about 14% of max from the centre and 45 degrees off
                            // the arrow.
                            tmpPoint[0] = (int) (kx + dxu * max);
                            tmpPoint[1] = (int) (ky + dyu * max);
                            ViewTransform.drawString(g, buf.toString(), unit,
                                    tmpPoint[0], tmpPoint[1], bearing, 3);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean isMoving()
    {
        // Always reports motion.
        return true;
    }

    /**
     * Empty here; receives states 1 to 4 from run, refresh, redrawNow and notifyIdle.
     */
    public void onStateChange(int newState)
    {
    }

    @Override
    public String toString()
    {
        return "Map";
    }

    /**
     * Atlas events are ignored here.
     */
    public void onEvent(MapAtlas atlas)
    {
    }
}
