package app.map3;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;
import javax.microedition.ui.Ticker;
import shared.onyx.file.FileManager;
import shared.onyx.file.FileTask;
import shared.onyx.file.HttpStatusException;
import shared.onyx.geo.Coordinate;
import shared.onyx.lang.StringTable;
import shared.onyx.license.LicenseRecord;
import shared.onyx.track.Track;
import shared.onyx.track.TrackPoint;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.ExecutorId;
import shared.onyx.util.Logger;
import shared.onyx.util.PropertyMap;
import shared.onyx.util.StringUtil;
import shared.onyx.util.Task;
import shared.onyx.util.TaskExecutor;
import fendelor.apps.common.AppContext;
import fendelor.geo.ReferenceSection;
import fendelor.license.LicenseManager;
import fendelor.license.Node;
import fendelor.license.NodeRegistry;
import fendelor.map.atlas.MapAtlas;
import fendelor.map.atlas.MapDescriptor;
import fendelor.map.atlas.MapDescriptor2;
import fendelor.store.Callback;
import fendelor.store.ThreadLight;
import fendelor.ui.Dialogs;
import fendelor.ui.DisplayManager;

/**
 * Task to download map tiles for a certain area
 */
public class MapDownloader extends Task {
 
    /**
     * Verweis auf die OnlineMap
     */
    private MapAtlas onlineMap;

    /**
     * Described the tiles that will be downloaded
     */
    private MapDescriptor.MapInfo tileSpec;
    
    /**
     * The map whose tiles are being collected
     */
    private MapDescriptor tileGrid;
    private String mapKeyPrefix;
    private ThreadLight pendingTask;

    private Track route;
    
    /** point of the last added tile */
    private int lastX, lastY;  
    
    public MapDownloader(MapAtlas onlineMap, Track route) {
        this.onlineMap = onlineMap;
        this.route = route;
    }

    @Override
    public void onStart() {
        DisplayManager.setBusy(true); 
    }

    @Override
    public void execute() {
        // Both references come from the constructor. If either is null, no tiles are loaded, but a
        // pending task still runs.
        if (route != null && onlineMap != null){
            downloadTiles(0);
        }

        /* run a pending task if there is one */  
        if(pendingTask != null){
            // It runs after the download on the same task thread, and is cleared so it never runs
            // twice.
            pendingTask.run();

            /* run it only once */
            pendingTask = null;
        }
    }

    @Override
    public void finish() {
        /* close busy-Anzeige for the user */
        if(failure != null){
            // failure is set by the Task base or the download step. The busy state is cleared
            // either way.
            Logger.showError(StringTable.downloadFailed, failure, false);
        }
        DisplayManager.setBusy(false);    
    }


    /**
     * Lädt die Kacheln für die gespeicherte Karte herunter
     * @param offset index of the first map reference to process
     * @return number of processed tiles
     */
    public int downloadTiles(int offset) {
        MapItem[] mapInfos = onlineMap.getMapReferences();
        onlineMap.getName();
        
        /* Kacheln sammeln, die heruntergeladen werden müssen */
        Hashtable files = new Hashtable();  //key: local path; value: tile url
        // One hashtable is shared by all map references from offset onward, so a tile reached from
        // several references is listed only once.
        for (int i = offset, count = mapInfos.length; i < count; i++) {

            MapDescriptor mapGrid = mapInfos[i].getRenderer();
            files = collectTiles(mapGrid, files); /* mehrere MF */
        }
        
        /* determine files to load */
        int fileCount = files.size();
        Enumeration tiles = files.keys();
        int counter = 0;
        while (tiles.hasMoreElements()) {
            
            String path = (String)tiles.nextElement();      //local storage path
            String tileUrl = (String)files.get(path);   //url
            try {
                // A false return stops the whole run and reports how many entries were handled so
                // far. An HttpStatusException skips only this entry, but it still counts toward
                // the progress.
                if (!updateProgress(path, tileUrl, counter, fileCount))
                    return counter;
            } catch (HttpStatusException ex) {
                //skip this tile
            }
            
            counter++;
        }
        return counter;
    }
    
    public static boolean hasConnection() {
        return (FileManager.getInstance().isConnected());
    }
    
    /**
     * Without a connection the user is told so and the screen is shown, so its request can be
     * set up and sent once the network is back; the listener is not used.
     */
    public static void requestConnection(Displayable screen, Callback listener) {
        Dialogs.showOptional(StringTable.noticeTitle, StringTable.noConnection, false);
        DisplayManager.getInstance().show(screen);
    }

    /**
     * If necessary a new Task is scheduled to handle control requests asynchronously
     * @param onlineMap Description of the chosen map
     * @param mask not used
     * @param route The track along which maps will be downloaded
     * @param confirm ask the user before the download starts
     * @param delay time to wait before starting the task
     */
    public static boolean startDownload(final MapAtlas onlineMap, int mask, final Track route, final boolean confirm, int delay) {
        if ( ! AppContext.isNetAvailable()) {
            Dialogs.showOptional(StringTable.noticeTitle, StringTable.noConnection, false);
            return false;
        }
        // A route needs at least two points to define a path for tile collection.
        if(onlineMap == null || route == null || route.getTotalCount() <= 1){
            Dialogs.showOptional(StringTable.noticeTitle, StringTable.noMapOrRoute, false);
            return false;
        }
        // Only read-only atlases are downloaded.
        if ( ! onlineMap.isReadOnly()) {
            Dialogs.showOptional(StringTable.noticeTitle, StringTable.mapNotSupported, false);
            return false;
        }
        
        // downloading blocks a second delayed start until the first runnable has run. Only the
        // first map descriptor is checked for missing tiles.
        if( ! downloading && checkHasDownload(route, onlineMap.getMapDescriptor(0))){

            lastHash = 0;
            downloading = true;
            DisplayManager.runDelayed(new Runnable() {
                @Override
                public void run(){
                    if (confirm) {
                        Dialogs.showWithButtons(StringTable.confirmDownloadTitle, StringTable.confirmDownloadText, 
                        new CommandListener() {
                            @Override
                            public void commandAction(Command entry, Displayable displayable) {
                                // The back command starts the download. Any other command stores
                                // the route hash instead.
                                if (entry == Dialogs.cmdBack) {
                                    TaskExecutor.execute(new MapDownloader(onlineMap, route), ExecutorId.HIGH);
                                }
                                else { //remember not to ask again
                                    lastHash = route.hashCode();
                                }
                            }
                        });
                    }
                    else {
                        TaskExecutor.execute(new MapDownloader(onlineMap, route), ExecutorId.HIGH);
                    }
                    // Cleared once the runnable has run. In the confirm case this happens as soon
                    // as the dialog is shown, not after the user answers.
                    downloading = false;
                }
            }, delay);
            return true;
        }
        else {
            lastHash = route.hashCode();
            return false;
        }
    }
    
    static private int lastHash;
    static private boolean downloading;


    static public MapAtlas resolveMap(MapInfo spec) {
        // The atlas is looked up first with false and then with true.
        MapAtlas result = MapAtlas.findByNameKey(spec.name, false);
        if (result != null)
            return result;
        
        return MapAtlas.findByNameKey(spec.name, true);
    }
    
    /**
     * Speichert den geöffneten Download und prüft Funktionalität
     * @param path Speicherort
     * @param url Quelle
     * @param count number of tiles processed so far
     * @param fileCount number of all tiles
     * @return false if the download was cancelled
     */
    private static boolean updateProgress(String path, String url, int count, int fileCount) {

        /* show progress for the user (note: busy indicator is active) */
        float progress = count; 
        // Percentage with two decimals, truncated rather than rounded. For count 1 of 3: 1/3 =
        // 0.3333, times 10000 = 3333.33, cut to 3333, divided by 100 = 33.33. The progress bar
        // then gets 33. There is no division by zero here because the caller's loop never runs
        // when fileCount is 0.
        progress /= fileCount;
        progress = progress * 100.0f * 100.0f;
        progress = (int)progress;
        progress /= 100.0f;
        
        DisplayManager.setMessage(count 
                                + " " + StringTable.of + " " 
                                + fileCount + " (" + progress + "%)");
        DisplayManager.setProgress((int)progress);
        
        /* tatsächlicher Download eines MapImages */
        if ( ! FileTask.existsNonNull(path)) {
            if (DisplayManager.isCancelled()) {
                return false;
            }
            
            FileManager.getInstance().download(path, url, -1, null);
        }
        return true;
    }
    
    /**
     * Lists all tiles from a map descriptor within the vicinity of a track
     * @param grid The map
     * @param files tiles collected so far, may be null
     * @return the collected tiles
     */
    public Hashtable collectTiles(MapDescriptor grid, Hashtable files) {
        //reset
        tileGrid = grid;
        if (files == null)
            files = new Hashtable();          //key: local path; value: tile url
        
        tileSpec = grid.getInfo();
        int tileW = tileSpec.tiledWidth;
        int tileH = tileSpec.tiledHeight;
        // Parent folder of the grid file with a trailing slash. It serves as the prefix for every
        // tile key in addTile.
        mapKeyPrefix = StringUtil.ensureTrailingSlash(FileTask.getParentPath(grid.getPath()));
        
        //process points
        DynamicArray<TrackPoint> routeFlags = route.getPoints2();
        int count = routeFlags.size();
        int[] pixel = new int[2];
        Object[] pa = routeFlags.getBackingArray();
        // Fewer than two points adds nothing from this list.
        if (count > 1){
            // The first point uses the same half-tile radius as collectAlong, because collectAlong
            // only adds tiles around the newer point of each pair.
            TrackPoint previous = (TrackPoint)pa[0];
            grid.pixelsFor(previous, pixel);
            
            //handle first point specially
            this.collectAround(pixel[0], pixel[1], tileW, tileH, tileW / 2, files);
            
            for (int i = 1; i < count; i++) {
                TrackPoint waypoint = (TrackPoint)pa[i];

                //get pixel for this waypoint
                int prevX = pixel[0];
                int prevY = pixel[1];
                // pixel is a shared out-array, so the previous coordinates must be read before
                // pixelsFor overwrites them.
                grid.pixelsFor(waypoint, pixel);

                //collect tiles between this and the previous point
                this.collectAlong(prevX, prevY, pixel[0], pixel[1], files);
            }
        }
        
        //add the tile of the first point of the other point list
        routeFlags = route.getPoints();
        count = routeFlags.size();
        if (count > 1){
            TrackPoint anyPoint = routeFlags.get(0);
            grid.pixelsFor(anyPoint, pixel);
            
            //add as tile
            for (int i = 1; i < count; i++) {
                this.addTile(pixel[0] / tileW, pixel[1] / tileH, files);
            }
        }

        return files;
    }
    
    private void collectAlong(int currentX, int currentY, 
                              int newPixelX, int newPixelY,  Hashtable files) {
        
        float dist_x = currentX - newPixelX;
        float dist_y = currentY - newPixelY;
        int tiledWidth = tileSpec.tiledWidth;
        int tiledHeight = tileSpec.tiledHeight;

        // Squared pixel distance between the two points. It avoids a square root and is only
        // compared against a threshold.
        int distSquared = (int) (dist_x*dist_x);
        distSquared += (int) (dist_y*dist_y);
        int x = (newPixelX / tiledWidth);
        int y = (newPixelY / tiledHeight);
        int radius = tiledWidth / 2;

        //still in the same tile that has been added last?
        if (x == lastX && y == lastY)
            return;

        //collect tiles around the new point
        this.collectAround(newPixelX, newPixelY, tiledWidth, tiledHeight, radius, files);      
        // Squared distance of 1000 or less (under about 32 pixels) needs no sampling between the
        // points.
        if (distSquared <= 1000)
            return;
        
        //collect more along the line between both points
        boolean doIntX = ((int) (dist_x*dist_x) > (int) (dist_y*dist_y)) ;
        // The slope is taken against the axis with the larger delta, so the loop steps along that
        // axis and the slope stays within -1..1. Reaching here means distSquared > 1000, so that
        // larger delta is never zero and the division is defined.
        float slope = doIntX ? dist_y / dist_x : dist_x / dist_y;
        // Magnitudes are taken only after the slope, so the slope keeps its sign while the loop
        // bounds use distances.
        if (dist_x < 0) dist_x *= -1;
        if (dist_y < 0) dist_y *= -1;
            
        if (doIntX) {
            // Walks from the endpoint with the smaller x. A signed slope gives the same line from
            // either end.
            int startingX  = newPixelX > currentX ? currentX : newPixelX;
            int startingY = newPixelX > currentX ? currentY : newPixelY;

            // The step is radius+1 pixels. With tiledWidth 256 that means radius 128 and a step of
            // 129, so consecutive samples stay within the area collectAround already covers. The
            // radius comes from the width even when stepping along y.
            for (int i = 0; i < dist_x; i+=radius+1) {
                x = startingX + i;
                y = (int)(startingY + i*slope);
                this.collectAround(x, y, tiledWidth, tiledHeight, radius, files);
            }
        }
        else {
            int startingY  = newPixelY > currentY ? currentY : newPixelY;
            int startingX = newPixelY > currentY ? currentX : newPixelX;

            for (int i = 0; i < dist_y; i+=radius+1) {
                x = (int)(startingX + i*slope);
                y = startingY + i;
                this.collectAround(x, y, tiledWidth, tiledHeight, radius, files);
            }
        }
    }
    
    /**
     * Adds the tile under the point plus the eight neighbours at offsets of radius and 2*radius in
     * each direction, so up to 17 calls per point. Duplicates are filtered in addTile.
     */
    private void collectAround(int x, int y, int tiledWidth, int tiledHeight, int radius, Hashtable files) {
        /* add tile around this point */
        int x_tile = (x / tiledWidth);
        int y_tile = (y / tiledHeight);
        this.addTile(x_tile, y_tile, files);
        
        /* add the surrounding tiles at one and two times the radius */
        for (int extra = 1; extra <= 2; extra++) {
            int diff = radius * extra;
            int xPlus = (x + diff) / tiledWidth;
            int yPlus = (y + diff) / tiledHeight;
            this.addTile(xPlus, yPlus, files);
            
            int yMinus = (y - diff) / tiledHeight;
            this.addTile(xPlus, yMinus, files);
            
            // Java integer division truncates toward zero, so x-diff between -255 and -1 still
            // maps to tile column 0. Truly negative columns are dropped in addTile.
            int xMinus = (x - diff) / tiledWidth;
            this.addTile(xMinus, yPlus, files);
            this.addTile(xMinus, yMinus, files);
            
            this.addTile(x_tile, yPlus, files);
            this.addTile(xPlus, y_tile, files);
            this.addTile(xMinus, y_tile, files);
            this.addTile(x_tile, yMinus, files);
       }
    }
        
    /**
     * Adds the tile for the given x,y coordinates
     * @param x tile coordinate
     * @param y tile coordinate
     * @param files result hash
     */
    private void addTile(int x, int y, Hashtable files) {
        // lastX and lastY change only when a new key is actually inserted, so this skips the most
        // recently added tile.
        if (x == lastX && y == lastY)
            return;
        
        if (x < 0 || y < 0)
            return;
        
        String tileKey = tileSpec.tileUrl(mapKeyPrefix, x, y);
        String tilePath = tileSpec.tileAt(x, y);
        // A missing tile path is stored as an empty string, because Hashtable rejects null values.
        if (tilePath == null)
            tilePath = "";

        /* Datei zur Liste hinzufügen und für spätere Suche vormerken */
        if (!files.containsKey(tileKey)) {
            files.put(tileKey, tilePath);
            lastX = x;
            lastY = y;
        }
    }


    /**
     * @param boundsSW first corner of the area
     * @param boundsNE opposite corner of the area
     * @return a description of the map matching these bounds
     */
    public static MapInfo findMatchingSpec(Coordinate boundsSW, Coordinate boundsNE) throws Exception {
        // Only regular maps (mask 1) are searched. The first entry covering the area wins, in
        // settings order.
        MapInfo[] mapDescs = getMapSpecs(1);
        if (mapDescs == null)
            return null;
        for (int i = 0; i < mapDescs.length; i++) {
            if (mapDescs[i].covers(boundsSW, boundsNE))
                return mapDescs[i];
        }
        return null;
    }
    
    
    /*
     * Map Information Class
     * ----------------------------------------------------------------------------------------
     */
    
    private static void readMapSpecs(PropertyMap props, boolean height, Vector list) throws Exception {
        // Keys look like "map_name3", "map_version3" and "map_refsection3_0", or
        // "height_map_name3" for height maps.
        String typePrefix = height ? "height_" : "";
        
        /* allocate reusable space for parsing map sections */
        ReferenceSection[] sections = new ReferenceSection[20];
        
        // Up to 100 entries, numbered from 0. The first missing map_name index ends parsing, so
        // gaps hide later entries.
        arrayParse:
        for (int i = 0, maxNum = 100; i < maxNum; i++) {
            String id = props.get(typePrefix + "map_name" + i);
            if (id == null)
                break arrayParse;
            
            int version = props.getInt(typePrefix + "map_version" + i);

            int secCount = 0;
            while (secCount < sections.length) {
                String line = props.getOrEmpty(typePrefix + "map_refsection" + i + "_" + secCount);
                if (line.length() == 0)
                    break;
                
                sections[secCount] = new ReferenceSection(line);
                secCount++;
            }
            // Stays null when a map lists no sections, and covers() then returns false.
            ReferenceSection[] memSects = null;
            if (secCount > 0) {
                memSects = new ReferenceSection[secCount];
                // Copies exactly secCount entries, because the shared buffer is overwritten for
                // the next map.
                System.arraycopy(sections, 0, memSects, 0, memSects.length);
            }
            
            MapInfo hlp = new MapInfo(id, memSects, version);
            hlp.isHeight = height;
            list.addElement(hlp);
        }
    }
    
    /** 
     * @param type bit mask: 1 for maps, 2 for height maps
     * @return Die Namen aller verfügbaren Maps
     * @throws java.lang.Exception if the settings can't be loaded
     */
    public static MapInfo[] getMapSpecs(int type) throws Exception{
        FileManager fileManagerInstance = FileManager.getInstance();
            
        PropertyMap props = fileManagerInstance.loadSettings(false);
        if (props == null)
            throw new Exception("Einstellungen konnten nicht geladen werden (getMapNames)!");

        Vector list = new Vector();
        if ((type & 1) != 0)
            readMapSpecs(props, false, list);
        if ((type & 2) != 0)
            readMapSpecs(props, true, list);
        
        /* convert vector to array */
        MapInfo[] mapHlps = null;
        // Returns null rather than an empty array when no entries match. Callers must check for
        // null.
        int length = list.size();
        if (length > 0) {
            mapHlps = new MapInfo[list.size()];
            for (int i = 0; i < length; i++)
                mapHlps[i] = (MapInfo)list.elementAt(i);
        }
            
        return mapHlps;
    }
    
    /**
     * Description of a map read from the settings
     */
    public static class MapInfo {
        public int version;  // version number of the map
        public String name;
        public String variant;  // part of the name key after the ';'
        public ReferenceSection[] sections;
        public boolean isHeight;

        public MapInfo(String nameKey, ReferenceSection[] rectangles, int version) {
            String[] parts = StringUtil.splitLimited(nameKey, ';', 2);
            this.name = parts[0];
            this.variant = parts[1];
            this.sections = rectangles;
            this.version = version;
        }

        public boolean covers(Coordinate ltop, Coordinate rbtm) {
            if (sections == null)
                return false;
            
            for (int i = 0; i < sections.length; i++) {
                ReferenceSection rect = sections[i];
                // points[0] and points[2] are treated as opposite corners. Both corners must lie
                // in the same section, so an area spanning two sections does not match.
                if (ltop.isBetween(rect.points[0].geo, rect.points[2].geo)
                        && rbtm.isBetween(rect.points[0].geo, rect.points[2].geo)) {
                    return true;
                }
            }
            return false;
        }
        
    }
    
    /**
     * Deletes all datafiles of the given map
     * @param subFolderName
     */
    public static void deleteMap(String subFolderName) {
        /* get the atlas description file of the map */
        String mapsRoot = MapDownloader.getMapsDir();
        String mapPath = mapsRoot + "/" + subFolderName;
        String atlasDescFile = mapPath + "/atlas.mf";
        
        FileManager fileManagerInstance = FileManager.getInstance();
        try {
            
            /* open the atlas mapping file */
            byte[] fileContent = fileManagerInstance.readFile(atlasDescFile);
            if (fileContent == null)
                return;
            
            PropertyMap props = new PropertyMap();
            props.load(new ByteArrayInputStream(fileContent));

            // Up to 100 map names, stopping at the first missing index. Each one has its files
            // removed through its map.mf.
            for (int i = 0; i < 100; i++) {
                String mapName = props.get("mapName" + i);
                if (mapName == null)
                    break;

                /* remove map folder*/
                fileManagerInstance.deleteMapFiles(mapPath + "/" + mapName + "/map.mf");
            }
        } catch (Exception ex) {
            //remove the atlas file, then rethrow
            try { 
                // On any failure the atlas description file is removed. An error from that delete
                // is ignored, so the original exception is the one rethrown.
                FileTask.delete(atlasDescFile);
            } catch (Exception ex2) {
                //nothing to do 
            }
            throw ex;
        }
    }

    /**
     * Prüft ob die Karte bereits heruntergeladen wurde
     * @param route route whose points are sampled
     * @param mapInfo map
     * @return a map image is missing
     */
    private static boolean checkHasDownload(Track route, MapDescriptor mapInfo) {
        try {
            MapDescriptor.MapInfo info = mapInfo.getInfo();
            DynamicArray<TrackPoint> flagsList = route.getPoints2();
            Object[] flags = flagsList.getBackingArray();

            int flagCount = flagsList.size();

            //reduce route to fixed size (linear)
            int skip;
            // Samples about ten points along the route. With 35 points the skip is 3, giving
            // indices 0, 3, …, 33. With fewer than 10 points the skip equals the count, so only
            // the first point is checked.
            skip = flagCount / 10;
            if (skip == 0)
                skip = flagCount;

            if (flagCount > 1 && mapInfo != null) {
                int oldTileX = 0, oldTileY = 0;
                int[] pixel = new int[2];    //check downloaded tiles around here

                for (int i = 0; i < flagCount; i += skip) {
                    /* start touring around points */
                    pixel = mapInfo.pixelsFor((TrackPoint)flags[i], pixel);
                    int currentTileX = (pixel[0] / info.tiledWidth);
                    int currentTileY = (pixel[1] / info.tiledHeight);
                    if (currentTileX != oldTileX || currentTileY != oldTileY) {
                        try {
                            String filePath = info.tileUrl(mapInfo.getLocalizedName(true), currentTileX, currentTileY);
                            // Returns true at the first missing tile. An error on a single tile is
                            // logged and sampling continues.
                            if (!FileTask.existsNonNull(filePath)) {
                                return true;
                            }
                        } catch (Exception ex) {
                            Logger.logErrorWithCause("checkHasDownload: " + ex.getMessage(), ex);
                        }
                        oldTileX = currentTileX;
                        oldTileY = currentTileY;
                    }
                }
            }
        } catch (Exception ex) {}
        
        /* notify user that nothing has to be downloaded */
        Dialogs.showNotice(StringTable.noticeTitle, StringTable.noDownloadNeeded);
        // Reached when no sampled tile is missing, when the route has under two points, or after
        // any swallowed exception. The notice is shown in every one of these cases.
        return false;
    }

    /**
     * @return directory for the maps
     */
    public static String getMapsDir() {
        String extId = FileManager.getInstance().getRootPath();
        
        String user = FileManager.getUserName();
        // Null when no user name is known.
        return (user == null ? null : extId + "/"+ user + "/maps");
    }
    
    /**
     * Loads the list of downloadable maps in the background
     * @param listHost not used
     * @param listener Callback when the maps were loaded
     */
    public static void openMapsMenu(final Displayable listHost, final Callback listener) {
        // This listener is called right away with cmdBack and a null displayable. Loading
        // therefore starts at once and the ticker steps are skipped.
        new CommandListener() {
            @Override
            public void commandAction(Command entry, final Displayable displayable) {
                if (entry == Dialogs.cmdBack) {
                    /* start background thread with real work */
                    Ticker ticker = new Ticker(StringTable.loading + "...");
                    if (displayable != null) {
                        displayable.setTicker(ticker);
                    }
                    TaskExecutor.execute(new Task() {
                        
                        MapDescriptor2[] descrList = null;
                        
                        @Override
                        public void execute() {
                            /* load the list of available maps */
                            StringBuffer fbuf = new StringBuffer();
                            descrList = MapAtlas.loadAtlasesOrdered(39, fbuf);
                            // Any text written into fbuf turns the whole load into a failure, even
                            // if some atlases were returned.
                            if (fbuf.length() > 0) {
                                failure = new Exception(StringTable.connectionFailed + " " + fbuf.toString());
                            }
                        }
                        
                        @Override
                        public void finish() {
                            if (displayable != null) {
                                displayable.setTicker(null);
                            }
                            if (failure == null) {
                                // The listener is called only with a non-empty list.
                                if (descrList != null && descrList.length > 0 && listener != null) {
                                    listener.accept(descrList);
                                }
                            } else {
                                Logger.reportError("Verbindungsfehler", failure);
                            }
                        }
                    }, ExecutorId.HIGH);
                }
                else {
                    /* show the main canvas again */
                    DisplayManager.getHost().show(DisplayManager.getInstance().canvas);
                }
            }
        }.commandAction(Dialogs.cmdBack, null);
        return;
    }


    private static boolean hasLicense(MapAtlas desc) {

        Node clientNode = null;
        try {
            // Only the first license record found for the style name is parsed. With none, or on
            // error, clientNode stays null and the decision is left to isAvailable.
            LicenseRecord[] licenses = LicenseManager.getInstance().parseAll(desc.getMapDescriptor(0).getStyle().data);
            if (licenses != null && licenses.length > 0)
                clientNode = LicenseManager.getInstance().parse(licenses[0].getChecksum());
        
        } catch (Exception ex) {
            Logger.logErrorWithCause("findLicenseMulti failed", ex);
        }
        
        return LicenseManager.getInstance().isAvailable(clientNode);
    }
    
    /**
     * Checks if the user can use the given map
     * @param tree the map
     * @param licensed whether a license is required for read-only maps
     * @return map object is available
     */
    public static boolean checkMapAccess(MapDescriptor2 tree, boolean licensed) {
        if (tree == null || ! (tree instanceof MapAtlas))
            return false;
        MapAtlas onlineMap = (MapAtlas)tree;
        String name = onlineMap.getName();

        if ("OpenStreetMap".equals(name))
            ;
        else if ("OpenCycleMap".equals(name))
            ;
        
        boolean isReadonly = onlineMap.isReadOnly();

        // The order matters: Google, read-only Deutschland and hidden maps always end with a
        // notice and false, before any license check.
        if (name != null && name.contains("Google")) {
            /* notify user about licensing if for Google maps*/
            Dialogs.showNotice(StringTable.noticeTitle, StringTable.googleMapNotice);
        }
        else if ("Deutschland".equals(name) && isReadonly) {
            /* notify user about licensing for this map */
            Dialogs.showNotice(StringTable.noticeTitle, StringTable.germanyMapNotice);
        }
        else if (onlineMap.isHidden()) {  
            Dialogs.showReminder(StringTable.noticeTitle, StringTable.hiddenMapNotice);
        }
        else if (!licensed || !isReadonly || hasLicense(onlineMap)) {  
            return true;  
        }
        else {
            LicenseManager.getInstance().link(StringTable.licenseRequired, NodeRegistry.MAP_NODE);
        }
        return false;
    }
    
}
