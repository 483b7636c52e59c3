/*
 * Describes one map level: its pixel size, its geo reference sections and a lazily filled MapInfo
 * holding projection, tile grid, encryption and tile-naming data, and answers coordinate, tile and
 * URL questions from them. The protected load reads a property map; it always fills size and
 * sections but fills MapInfo only when its flag is true, so getInfo reloads the full map.mf on
 * first use when that part was skipped. A parent atlas set before loading overrides per-map keys
 * and names. The static loadAll gathers descriptors from a location and from each storage root's
 * maps folder. Tile reading is set up through getTileKeyInfo and createTileSource, both chosen by
 * the encryption mode.
 */
package fendelor.map.atlas;

import java.util.Vector;

import shared.onyx.airspace.AirspaceShape;
import shared.onyx.crypto.CipherUtils;
import shared.onyx.file.ConnectionStream;
import shared.onyx.file.FileList;
import shared.onyx.file.FileTask;
import shared.onyx.file.FormatConnection;
import shared.onyx.file.PathResolver;
import shared.onyx.geo.BoundingBox;
import shared.onyx.geo.Coordinate;
import shared.onyx.lang.StringTable;
import shared.onyx.license.LicenseRecord;
import shared.onyx.util.ByteData;
import shared.onyx.util.CursorArray;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Logger;
import shared.onyx.util.PropertyMap;
import shared.onyx.util.StringUtil;
import fendelor.apps.common.DeviceId;
import fendelor.geo.GridProjection;
import fendelor.geo.OsmProjection;
import fendelor.geo.Projection2;
import fendelor.geo.ReferenceSection;
import fendelor.license.LicenseManager;
import fendelor.license.NodeRegistry;
import app.map3.OsmTileSource;
import app.map3.TileSource;
import fendelor.map.loader.LoadedSource;
import fendelor.map.loader.Pk2SourceType;
import fendelor.map.loader.SourceType;
import fendelor.store.FileEntry;
import fendelor.store.KeyValue;
import fendelor.store.MapStorage;
import fendelor.stream.CachedInputStream;

public class MapDescriptor extends MapDescriptor2 implements AirspaceShape
{
  /**
   * Geo reference triangles; load builds one from three corners for format 2 and older, and one
   * per RefSectionN key from format 3 on.
   */
  ReferenceSection[] sections;

  public int width, height;
  /**
   * Stays -1 unless assigned by other code; copyFrom carries it over.
   */
  public int index = -1;
  private MapAtlas mParent;
  /**
   * Child levels, kept free of duplicates by addChild, which compares with equals (nickname plus
   * width and height).
   */
  public CursorArray<MapDescriptor> children;
  /**
   * Filled by load only when its flag is true, otherwise built on demand by getInfo; code should
   * read it through getInfo.
   */
  public MapInfo info2;

  private String location;

  MapDescriptor()
  {
    super(1);
  }

  /**
   * The parent is stored before load because load reads mParent to take over the atlas keys and
   * names when the atlas format is 10 or newer. mapPath is set only after loading, to the URL's
   * parent directory plus a slash. The superclass gets 13 when the URL contains "/net/" and 1
   * otherwise.
   */
  public MapDescriptor(String url, boolean full, MapAtlas parent) throws Exception
  {
    super(url.indexOf("/net/") == -1 ? 1 : 13);
    if (parent != null) {
      mParent = parent;
    }

    load(full, url);

    setMapPath(FileTask.getParentPath(url) + "/");
  }

  /**
   * Loads with the flag false, so only size and sections are read here and the MapInfo is left for
   * getInfo to fill later from getPath.
   */
  public MapDescriptor(byte[] descriptor, int storeId) throws Exception
  {
    super(1);
    load(false, descriptor, "");
    this.storeId = storeId;
  }

  /**
   * Copies references, so the children list and the sections array end up shared with the source;
   * info2 is not assigned here.
   */
  public void copyFrom(MapDescriptor source)
  {
    super.copyFrom(source);
    mParent = source.mParent;
    index = source.index;
    children = source.children;

    width = source.width;
    height = source.height;
    sections = source.sections;

    location = source.location;
  }

  /**
   * The tile directory is mapPath joined with the info path and given a trailing slash;
   * MapInfo.tileUrl then resolves it through PathResolver and asks the tile source for the URL.
   */
  public String getTilePath(int x, int y)
  {
    MapInfo info = getInfo();

    String path = StringUtil.ensureTrailingSlash(mapPath + info.path);

    String url = info.tileUrl(path, x, y);

    return url;
  }

  /**
   * Definition of the parent. This will be used for the tile url generation .
   */
  public void setParent(MapAtlas parent)
  {
    mParent = parent;
  }

  /**
   * The parent atlas of this map.
   */
  public MapAtlas getParent()
  {
    return mParent;
  }

  /**
   * Uses the info path, or mapPath when that is empty. A path counts as a package if it contains
   * ".pk" and does not contain "properties", or if it ends in ".mbtiles" in any letter case after
   * trimming. For example "maps/alps.pk2/level1" is a package, while "a.properties.pk" is one only
   * if it also ends in ".mbtiles".
   */
  public boolean isPackage()
  {
    String path = getInfo().path;
    if (path == null || path.length() == 0) {
      path = mapPath;
    }

    if (path != null) {
      boolean isProperties = path.indexOf("properties") != -1;
      if (!isProperties && path.indexOf(".pk") != -1) {
        return true;
      }

      if (!isProperties && path.indexOf(".pk2/") != -1) {
        return true;
      }

      String l = path.toLowerCase().trim();
      if (l.endsWith(".mbtiles")) {
        return true;
      }
    }

    return false;
  }

  /**
   * Passed to FormatConnection when tiles are read unencrypted; 1 from format 7 on, 0 before.
   */
  public int getFormatFlag()
  {
    if (formatVersion >= 7) {
      return 1;
    }

    return 0;
  }

  @Override
  public String getLocalizedName(boolean withPath)
  {
    MapInfo info = getInfo();
    // Without withPath only the map folder is resolved; if PathResolver returns null the raw path
    // is returned unchanged.
    String path = withPath ? mapPath + info.path : mapPath;
    String localizedName = PathResolver.resolve(path);

    return localizedName != null ? localizedName : path;
  }

  /**
   * tileAt gives null for a column or row at or past the grid size; the name then goes through the
   * parent atlas together with getPriority, which is -1 unless the tile source is an
   * OsmTileSource.
   */
  public String getTileUrl(int tx, int ty)
  {
    MapInfo info = getInfo();

    final String tileAt = info.tileAt(tx, ty);
    return transformTile(tileAt, getPriority(), tx, ty);
  }

  /**
   * Without a parent atlas the tile name is returned unchanged, so online keys are added only when
   * setParent or a constructor supplied an atlas.
   */
  private String transformTile(String tileUrl, int version, int tx, int ty)
  {
    MapAtlas atlas = getParent();
    if (atlas != null) {
      return atlas.appendOnlineKey(tileUrl, version, tx, ty);
    }
    return tileUrl;
  }

  public MapInfo getInfo()
  {
    //lazy loading of the info data
    if (info2 == null) {

      StringBuffer errorInfo = new StringBuffer();

      // load(true, ...) is what fills info2, since load returns before the MapInfo part when its
      // flag is false.
      try {
        // A vector map's level (its .map file, as SourceType builds it) has no map.mf: its info
        // is built from the file again.
        if (mapPath != null && mapPath.toLowerCase().endsWith(".map")) {
          info2 = SourceType.forPath(mapPath).load(mapPath).getTiles().get(0).info2;
        }
        else {
          load(true, getPath());
        }
      }
      catch (Exception inner) {
        // On failure the atlases are reloaded and the manifest is read once more, so a parent or
        // key set up by the atlas load can be in place; a second failure becomes an unchecked
        // exception carrying the message, the cause and the errors collected during the atlas
        // reload.
        try {

          MapAtlas.loadAtlasesOrdered(7, errorInfo);
          load(true, getPath());
        }
        catch (Exception e) {
          throw new RuntimeException(StringTable.lq + '\n' + e.getMessage() + " ( " + errorInfo.toString() + " )", e);
        }

      }
    }
    return info2;
  }

  public void clearChildren()
  {
    this.children = null;
  }

  /**
   * Appends the child unless an equal one is already in the list; the list is created on the first
   * call.
   */
  public void addChild(MapDescriptor delta)
  {
    if (children == null) {
      children = new CursorArray<>();
      children.append(delta);
    }
    else if (!children.contains(delta)) {
      children.append(delta);
    }
  }

  /**
   * Returns the first child whose tile subsets include column x and row y; children without
   * subsets never match, because isTileVisible is false for them.
   */
  public MapDescriptor findChildAt(int x, int y)
  {
    if (children != null) {
      for (int i = 0, size = children.size(); i < size; i++) {
        MapDescriptor child = children.get(i);
        if (isTileVisible(child.getInfo(), x, y)) {
          return child;
        }
      }
    }
    return null;
  }

  /**
   * Compares the ground distance spanned by 100 pixels along the top row in this map with the same
   * span in the other map. If 100 pixels cover 200 m here and 100 m there, the result is 2.0.
   */
  public double scaleRatio(MapDescriptor original)
  {
    Projection2 originalProj = original.getInfo().projection;
    Projection2 proj = getInfo().projection;
    Coordinate a = proj.toGeo(0, 0);
    Coordinate b = proj.toGeo(100, 0);
    Coordinate c = originalProj.toGeo(0, 0);
    Coordinate d = originalProj.toGeo(100, 0);
    return (a.distanceWithAltitude(b)) / (c.distanceWithAltitude(d));
  }

  /**
   * On any projection failure this logs and returns null, so callers must handle a missing
   * coordinate.
   */
  @Override
  public Coordinate pointAt(int x, int y)
  {
    try {
      return getInfo().projection.toGeo(x, y);
    }
    catch (Exception e) {
      e.printStackTrace();
      Logger.logErrorWithCause("toCoordinate() x=" + x + " y" + y + ' ' + getInfo().name, e);
      return null;
    }
  }

  /**
   * On failure this returns pixel (0, 0), which callers cannot tell apart from a real hit on the
   * top-left pixel.
   */
  @Override
  public int[] project(Coordinate coordinate)
  {
    try {
      return getInfo().projection.toPixels(coordinate);
    }
    catch (Exception e) {
      Logger.logErrorWithCause("toXyPoint() ", e);
      return new int[] { 0, 0 };
    }
  }

  @Override
  public int[] pixelsFor(Coordinate coordinate, int[] xy)
  {
    try {
      return getInfo().projection.toPixels(coordinate, xy);
    }
    catch (Exception e) {
      Logger.logErrorWithCause("toXyPoint() ", e);
      return new int[] { 0, 0 };
    }
  }

  /**
   * Equal nicknames give equal hashes only when width XOR height also match, which keeps hashCode
   * consistent with equals.
   */
  @Override
  public int hashCode()
  {
    int hash = nickname.hashCode();
    hash = hash ^ height;
    hash = hash ^ width;
    return hash;
  }

  @Override
  public boolean equals(Object other)
  {
    return
        other instanceof MapDescriptor &&
            ((MapDescriptor) other).nickname.equals(nickname) && hashCode() == other.hashCode();
  }

  /**
   * The flag decides whether the MapInfo part is read at all; size and sections are read in every
   * case. formatVersion is expected to have been set by the superclass load before the version
   * checks below.
   */
  @Override
  protected void load(boolean fast, PropertyMap pm, String name) throws Exception
  {
    super.load(fast, pm, name);

    // A missing name falls back to the nickname so that error messages still identify the map.
    name = name == null ? "" : name;
    name = name.equals("") && nickname != null ? nickname : name;
    try {
      this.width = pm.getRequiredInt("MapWidth");
      this.height = pm.getRequiredInt("MapHeight");

      if (formatVersion <= 2) {
        // Formats 2 and older give three corner points: top-left at pixel (0,0), top-right at
        // (width,0) and bottom-right at (width,height).
        Coordinate a = new Coordinate(pm.getRequired("RefPointTopLeftLat"), pm.getRequired("RefPointTopLeftLon"));
        Coordinate b = new Coordinate(pm.getRequired("RefPointTopRightLat"), pm.getRequired("RefPointTopRightLon"));
        Coordinate c = new Coordinate(pm.getRequired("RefPointBottomRightLat"), pm.getRequired("RefPointBottomRightLon"));

        sections = new ReferenceSection[] { new ReferenceSection(new int[] { 0, width, width }, new int[] { 0, 0, height }, new Coordinate[] { a, b, c }) };
      }

      if (formatVersion >= 3) {
        Vector<ReferenceSection> vector = new Vector<ReferenceSection>();
        // Reads RefSection0, RefSection1 and so on, stopping at the first missing index, so a gap
        // in the numbering drops every later section.
        for (int i = 0; ; i++) {
          String param = pm.get("RefSection" + i);
          if (param == null) {
            break;
          }
          else {
            vector.addElement(new ReferenceSection(param));
          }
        }
        sections = new ReferenceSection[vector.size()];
        for (int i = 0; i < sections.length; i++) {
          sections[i] = vector.elementAt(i);
        }
        if (sections.length <= 0) {
          throw new Exception("No Reference Section found!");
        }
      }
    }
    catch (RuntimeException e) {
      throw new Exception("MapDescriptor1(\"" + name + "\") " + e.getMessage());
    }

    if (!fast) {
      return;
    }

    if (info2 == null) {
      info2 = new MapInfo();
    }

    try {
      info2.name = pm.getRequired("MapName").toString();
      info2.prefix = pm.getRequired("MapPrefix").toString();
      info2.path = pm.getRequired("MapPath").toString();

      if (formatVersion >= 4) {
        info2.projection = Projection2.fromParameters(pm.getRequired("Projection"), sections);

        if (info2.projection instanceof GridProjection) {
          flags |= 0x10;
        }
      }
      else {
        info2.projection = Projection2.fromParameters(null, sections);
      }

      info2.tiledColumns = pm.getRequiredInt("TiledColumns");
      info2.tiledRows = pm.getRequiredInt("TiledRows");
      info2.tiledWidth = pm.getRequiredInt("TiledWidth");
      info2.tiledHeight = pm.getRequiredInt("TiledHeight");
      info2.tiledDelimiter = pm.getInt("TiledDelimiter");
      info2.contentKeyId = pm.getInt("ContentKeyId");
      info2.version = pm.getInt("MapVersion");

      MapAtlas atlas = mParent;
      // For atlases of format 10 or newer the atlas values override the per-map ones, including
      // formatVersion, so the format 9 subset block below is then skipped. The content key is
      // taken only when it holds more than 10 bytes.
      if (atlas != null && atlas.formatVersion >= 10) {
        if (atlas.contentKey != null && atlas.contentKey.data != null && atlas.contentKey.data.length > 10) {
          info2.contentKey = atlas.contentKey;
        }

        if (atlas.licenseKey != null) {
          info2.licenseKey = atlas.licenseKey;
        }

        info2.encryptionMode = atlas.encryptionMode;
        info2.contentKeyId = atlas.contentKeyId;
        info2.name = atlas.mapName;
        info2.remoteKeyNr = atlas.remoteKeyNr;
        info2.version = atlas.mapVersion;
        info2.boundingBox = atlas.boundingBox;
        formatVersion = atlas.formatVersion;

        // Package nicknames are qualified with the atlas so that levels from different packages
        // stay distinct.
        if (isPackage()) {
          this.nickname = Pk2SourceType.qualifyName(atlas, this.nickname);
        }
      }
      else {
        // From format 5 the mode is read directly; older maps with a nonzero ContentKeyId are
        // given mode 1.
        if (formatVersion >= 5) {
          info2.encryptionMode = pm.getInt("EncryptionMode");
        }
        else if (info2.contentKeyId != 0) {
          info2.encryptionMode = 1;
        }

        if (formatVersion >= 6) {
          String ck = pm.getOrEmpty("ContentId");
          if (ck != null && ck.trim().length() > 0) {
            info2.contentKey = new ByteData(ck);
          }
          ck = pm.getOrEmpty("LicenseId");
          if (ck != null && ck.trim().length() > 0) {
            info2.licenseKey = StringUtil.hexToBytes(ck);
          }
          info2.remoteKeyNr = pm.getInt("Remotekeynr");
        }
      }

      // Only format 9 carries per-subset tile ranges; the start and end values are inclusive, as
      // isTileVisible compares them with <= and >=.
      if (formatVersion == 9) {
        int subsets = pm.getInt("TiledBBoxesCount");
        info2.columnsStart = new int[subsets];
        info2.rowsStart = new int[subsets];
        info2.columnsEnd = new int[subsets];
        info2.rowsEnd = new int[subsets];

        for (int i = 0; i < subsets; i++) {
          info2.columnsStart[i] = pm.getRequiredInt("TiledColumnsStart_" + i);
          info2.rowsStart[i] = pm.getRequiredInt("TiledRowsStart_" + i);
          info2.columnsEnd[i] = pm.getRequiredInt("TiledColumnsEnd_" + i);
          info2.rowsEnd[i] = pm.getRequiredInt("TiledRowsEnd_" + i);
        }
      }

      info2.isVirtual = pm.getBoolean("Virtual");

      // Meters per pixel: a grid projection gives its cell size directly; otherwise the ground
      // distance from pixel (0,0) to (0,width) is divided by width, so 5000 m across 2500 pixels
      // gives 2.0.
      if (info2.projection instanceof GridProjection) {
        GridProjection gp = (GridProjection) info2.projection;
        info2.resolution = gp.cellSize;
      }
      else {
        Coordinate a = info2.projection.toGeo(0, 0);
        Coordinate b = info2.projection.toGeo(0, width);
        double meters = a.distanceWithAltitude(b);
        info2.resolution = meters / width;
      }

      info2.tileInfo = TileSource.create(this, pm.getOrEmpty("TileInfo"));
    }
    catch (RuntimeException e) {
      throw new Exception("MapDescriptor2(\"" + name + "\") " + e.getMessage());
    }
  }

  /**
   * Formatierte Darstellung für die Skala / Ausdehnung der HauptAchsen
   */
  public String getScaleText()
  {
    final Projection2 projection = getInfo().projection;
    if (!(projection instanceof GridProjection) && projection != null) {

      Coordinate a;
      Coordinate b;

      try {
        a = projection.toGeo(0, 0);
        b = projection.toGeo(0, width);

        Coordinate c = projection.toGeo(height, 0);

        int h = (int) (a.distanceWithAltitude(b)) / 1000;
        int v = (int) (a.distanceWithAltitude(c)) / 1000;
        if (h == 0 || v == 0) {
          return null;
        }
        return h + "x" + v + "km";
      }
      catch (Exception e) {
      }
    }
    return null;
  }

  /**
   * Points to the map.mf manifest inside mapPath, which getInfo reloads when the MapInfo is
   * missing.
   */
  @Override
  public String getPath()
  {
    if (mapPath != null) {
      return StringUtil.joinPath(mapPath, "map.mf");
    }
    return "map.mf";
  }

  @Override
  public PropertyMap toMap(PropertyMap pm, boolean fast)
  {
    // Versions 2 and older are raised to 3 because the sections are written below as RefSectionN
    // keys, which load reads only from format 3 on.
    if (formatVersion <= 2) {
      formatVersion = 3;
    }
    pm = super.toMap(pm, fast);
    KeyValue.putAll(pm, new KeyValue[] { new KeyValue("MapWidth", width), new KeyValue("MapHeight", height) });

    if (sections != null) {
      for (int i = 0; i < sections.length; i++) {
        ReferenceSection section = sections[i];
        String value = section.toString();
        KeyValue.putPair(pm, new KeyValue("RefSection" + i, value));
      }
    }

    // The MapInfo keys are written only with the flag set; reading them through getInfo may
    // trigger a lazy load.
    if (fast) {
      final MapInfo mapInfo = getInfo();
      KeyValue.putAll(pm, new KeyValue[] {
          new KeyValue("MapName", mapInfo.name),
          new KeyValue("MapPrefix", mapInfo.prefix),
          new KeyValue("TiledColumns", mapInfo.tiledColumns),
          new KeyValue("TiledRows", mapInfo.tiledRows),
          new KeyValue("TiledWidth", mapInfo.tiledWidth),
          new KeyValue("TiledHeight", mapInfo.tiledHeight)
                     });
    }
    return pm;
  }

  /**
   * Each file found under the location is handed to the SourceType matching its URL; files without
   * a matching type are skipped. A file that fails to load adds its message, after a blank line,
   * to errorInfo and is logged, and the scan goes on with the next file.
   */
  private static void loadDescriptors(String location, StringBuffer errorInfo, DynamicArray<MapDescriptor> descriptorList, DynamicArray<? super MapAtlas> atlasList) throws Exception
  {
    String[] locations = new String[] { location };
    FileList files = new FileList(3, locations);
    for (int e = 0; e < files.size(); e++) {
      FileList.Entry entry = files.get(e);
      SourceType sourceType = SourceType.forPath(entry.getUrl());
      if (sourceType == null) {
        continue;
      }

      try {
        LoadedSource loadedSource = sourceType.load(entry.getUrl());
        if (loadedSource.getTiles() != null) {
          descriptorList.addAll(loadedSource.getTiles());
        }

        if (atlasList != null && loadedSource.getAtlas() != null) {
          atlasList.add(loadedSource.getAtlas());
        }
      }
      catch (Exception e1) {
        //try next map!
        if (errorInfo != null) {
          errorInfo.append("\n\n");
          errorInfo.append(e1.getMessage());
        }
        Logger.logErrorWithCause("Loading mapdescriptors failed! " + e1.getMessage() + '\'', e1);
      }
    }
  }

  private static boolean hasScheme(String loc)
  {
    return loc.indexOf(':', 5) > 0;
  }

  /**
   * After the given location, the maps folder under each storage root's app path and file name is
   * scanned as well. A folder equal to the location is skipped, as is one that differs from it in
   * having a scheme. Failures for one root are logged and do not stop the others.
   */
  public static MapDescriptor2[] loadAll(String location, StringBuffer errorInfo, DynamicArray<? super MapAtlas> atlasList) throws Exception
  {
    DynamicArray<MapDescriptor> result = new DynamicArray<>();

    loadDescriptors(location, errorInfo, result, atlasList);

    boolean schemed = hasScheme(location);

    FileEntry[] roots = MapStorage.listRoots(true);
    for (int i = 0; i < roots.length; i++) {
      try {
        String path;
        if (roots[i].appPath != null) {
          path = StringUtil.ensureTrailingSlash(roots[i].appPath) + "maps/";
          if (!path.equals(location) && schemed == hasScheme(path)) {
            loadDescriptors(path, errorInfo, result, atlasList);
          }
        }

        if (roots[i].fileName != null) {
          path = StringUtil.ensureTrailingSlash(roots[i].fileName) + "maps/";
          if (!path.equals(location) && schemed == hasScheme(path)) {
            loadDescriptors(path, errorInfo, result, atlasList);
          }

        }
      }
      catch (Exception ex) {
        //ok for now.
        Logger.writeLine("E = " + ex.toString());
      }
    }

    return result.toArray(new MapDescriptor2[result.size()]);
  }

  public static MapDescriptor2[] loadDefaults()
  {
    MapDescriptor2[] descriptors = loadAllDescriptors(1);
    return descriptors;
  }

  /**
   * Returns 2 when a mode 3 map has no matching license record or the lookup throws, and 0 when no
   * error was found.
   */
  @Override
  public int appendTo(StringBuffer sb)
  {
    int error = 0;
    MapInfo mapInfo = getInfo();
    if (mapInfo.encryptionMode == 3) {
      LicenseRecord rec;
      try {
        rec = LicenseManager.getInstance().findEntry(mapInfo.contentKey.data);
      }
      catch (Exception ioe) {
        return 2;
      }

      if (rec == null) {
        return 2;
      }

    }
    else if (mapInfo.encryptionMode == 4 &&
             (mapInfo.remoteKeyNr == 1 || mapInfo.remoteKeyNr < 0 || mapInfo.remoteKeyNr > 3)) {
      Logger.logError("EncryptionMode: ENCRYPTION_MODE_PROF with remotekeynr not \"0,2,3\" ist not implemented yet! " + mapInfo.remoteKeyNr);
      error = 1;
    }

    if (error == 0) {
      return error;
    }

    if (mapInfo.contentKeyId == 0) {
      return 0;
    }

    CipherUtils.Result contentKey;
    try {
      contentKey = DeviceId.getInstance().encrypt(null, mapInfo.remoteKeyNr);
    }
    catch (Exception e) {
      Logger.logError("Could not create ContentKey!");
      if (sb != null) {
        sb.append(StringTable.sm);
      }
      return 1;
    }

    if (contentKey.checksum != mapInfo.contentKeyId) {
      Logger.logError("ContentkeyId (device): " + contentKey.checksum);
      Logger.logError("mContentKeyId(device): " + mapInfo.contentKeyId);

      if (sb != null) {
        sb.append(StringTable.sl);
      }
      return 1;
    }

    return 0;
  }

  /**
   * For example, with width 1000 a point projecting to x = 1000 is outside and yields null, as
   * does any projection failure.
   */
  public int[] toXyPointInMap(Coordinate location)
  {
    try {
      int[] xyPoint = getInfo().projection.toPixels(location);
      if (xyPoint != null) {
        double x = xyPoint[0];
        double y = xyPoint[1];
        // Pixel row and column 0 are treated as inside, and the width and height bounds are
        // exclusive.
        if (x >= 0 && y >= 0) {
          if (width > xyPoint[0] && height > xyPoint[1]) {
            return xyPoint;
          }
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      Logger.logError("toXyPoint() " + e);
    }
    return null;
  }

  /**
   * Only a box test between the first and third reference point of each section; with no sections
   * every location counts as inside.
   */
  public boolean isInSection(Coordinate location)
  {
    if (sections == null || sections.length < 1) {
      return true;
    }

    for (int i = 0; i < sections.length; i++) {
      ReferenceSection section = sections[i];
      if (location.isBetween(section.points[0].geo, section.points[2].geo)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Tests each section's three reference points as a triangle, a tighter check than isInSection's
   * box test; with no sections every location counts as inside.
   */
  @Override
  public boolean contains2(Coordinate location)
  {
    if (sections == null || sections.length < 1) {
      return true;
    }

    for (int i = 0; i < sections.length; i++) {
      ReferenceSection section = sections[i];
      if (location.isInsideTriangle(section.points[0].geo, section.points[1].geo, section.points[2].geo)) {
        return true;
      }
    }
    return false;
  }

  public boolean hasPointIn(DynamicArray<Coordinate> coords)
  {
    int count = coords.size();
    // Long lists are sampled every 32nd point and the last point is checked on its own; with 100
    // points, indices 0, 32, 64 and 96 are tried, then 99.
    int step = count > 32 ? 32 : 1;

    Object[] backingArray = coords.getBackingArray();
    for (int j = 0; j < count; j += step) {
      Coordinate c = (Coordinate) backingArray[j];
      if (contains2(c))
        return true;
    }

    Coordinate last = coords.get(count - 1);
    return contains2(last);
  }

  /**
   * A null info means this map's own info. Without subset ranges the result is false.
   */
  public boolean isTileVisible(MapInfo info, int x, int y)
  {
    info = info == null ? getInfo() : info;

    if (info.columnsStart != null) {
      for (int k = 0; k < info.columnsStart.length; k++) {
        if (info.columnsStart[k] <= x &&
            info.rowsStart[k] <= y &&
            info.columnsEnd[k] >= x &&
            info.rowsEnd[k] >= y) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Takes pixel positions and converts them to column and row before the subset check; maps
   * without subsets accept any position below width and height.
   */
  public boolean isTileValid(int tx, int ty)
  {
    if (tx < this.width && ty < this.height) {
      MapInfo info = getInfo();
      if (info.columnsStart != null) {
        return isTileVisible(info, info.toColumn(tx), info.toRow(ty));
      }

      return true;
    }
    return false;
  }

  /**
   * Built from the first section's first and third reference points: the longitude is their plain
   * average, while the latitude is averaged on the sine of the angle and converted back.
   */
  public Coordinate getCenter()
  {
    if (sections == null || sections.length < 1) {
      return null;
    }

    ReferenceSection section = sections[0];
    if (section.points.length > 0) {
      Coordinate c0 = section.points[0].geo;
      Coordinate c1 = section.points[2].geo;

      double latitude0 = c0.getLatitude();
      double latitude1 = c1.getLatitude();
      double longitude0 = c0.getLongitude();
      double longitude1 = c1.getLongitude();

      double a = 0.5f;

      final double centerLongitude = longitude0 + (longitude1 - longitude0) * a;

      latitude0 = Math.sin(Math.toRadians(latitude0));
      latitude1 = Math.sin(Math.toRadians(latitude1));
      double latitude = latitude1 + (latitude0 - latitude1) * a;
      final double centerLatitude = Math.toDegrees(Math.asin(Math.abs(latitude)));

      return new Coordinate(centerLatitude, centerLongitude, 0.0f);
    }

    return null;
  }

  /**
   * With subsets, this takes the middle of the first subset in tiles and scales it to pixels:
   * columns 2 to 6 give (6-2)/2 + 2 = 4, which is 1024 with 256-pixel tiles. Otherwise it is the
   * middle of the pixel size.
   */
  public int[] getCenterTile()
  {
    MapInfo info = getInfo();

    if (info.columnsStart != null && info.columnsStart.length > 0) {
      int x = (info.columnsEnd[0] - info.columnsStart[0]) / 2;
      x += info.columnsStart[0];
      int y = (info.rowsEnd[0] - info.rowsStart[0]) / 2;
      y += info.rowsStart[0];

      return new int[] { info.tiledWidth * x, info.tiledHeight * y };
    }

    return new int[] { width / 2, height / 2 };
  }

  @Override
  public ByteData getStyle()
  {
    return getInfo().contentKey;
  }

  public boolean hasTileInfo()
  {
    return getInfo().tileInfo instanceof OsmTileSource;
  }

  @Override
  public boolean isFilled()
  {
    // True when the content key is non-empty and differs from the bytes of NodeRegistry.NODE_4.
    if (!getStyle().isEmpty()) {
      return !NodeRegistry.NODE_4.equalsBytes(getStyle());
    }
    return false;
  }

  @Override
  public boolean appendTo(StringBuilder sb)
  {
    // False when the parent atlas's related name or map name matches a fixed literal; otherwise
    // true unless the parent is an overlay.
    if (isWanderreit(this)) {
      return false;
    }

    return mParent.isOverlay() == false;
  }

  private boolean isWanderreit(MapDescriptor md)
  {
    if (md == null) {
      return false;
    }

    if (md.mParent == null) {
      return false;
    }

    return (isWanderreitName(md.mParent.mapRelatedName) || isWanderreitName(md.mParent.mapName));
  }

  private static boolean isWanderreitName(String item)
  {
    return ("Wanderreitkarte".equalsIgnoreCase(item));
  }

  @Override
  public boolean isClosed()
  {
    // True only when the projection is an OsmProjection reporting high DPI.
    if (getInfo().projection instanceof OsmProjection) {
      return ((OsmProjection) getInfo().projection).isHighDpi();
    }
    return false;
  }

  @Override
  public int getPriority()
  {
    if (hasTileInfo()) {
      return ((OsmTileSource) getInfo().tileInfo).getVersion();
    }
    return -1;
  }

  /**
   * Only mode 4 passes the remote key number; modes 1 and 3 pass 0 in its place. Modes 1, 3 and 4
   * read contentKey.data.
   */
  public CachedInputStream.Decoder getTileKeyInfo()
  {
    MapInfo mapInfo = getInfo();
    CachedInputStream.Decoder result;
    // only the encryption modes 1, 3 and 4 carry a tile key
    switch (mapInfo.encryptionMode) {

    case 0:
      result = null;
      break;

    case 1:
      result = new CachedInputStream.Decoder(
          1,
          mapInfo.contentKey.data,
          mapInfo.contentKeyId,
          0
      );
      break;

    case 3: {
      result = new CachedInputStream.Decoder(
          3,
          mapInfo.contentKey.data,
          mapInfo.contentKeyId,
          0);
    }
    break;

    case 4:
      result = new CachedInputStream.Decoder(
          4,
          mapInfo.contentKey.data,
          mapInfo.contentKeyId,
          mapInfo.remoteKeyNr
      );
      break;

    case 5:
      result = null;
      break;

    case 6:
      result = null;
      break;

    default:
      result = null;
      break;
    }

    return result;
  }

  /**
   * Modes 0 and 5 read tiles through a FormatConnection using getFormatFlag; modes 1, 3 and 4 wrap
   * the given decoder in a CachedInputStream. Any other mode gives null, which the caller must
   * handle.
   */
  public ConnectionStream createTileSource(CachedInputStream.Decoder decoder)
  {
    MapInfo mapInfo = getInfo();

    ConnectionStream result;

    switch (mapInfo.encryptionMode) {

    case 0:
      result = new FormatConnection(getFormatFlag());
      break;

    case 1:
      result = new CachedInputStream(
          1,
          mapInfo.contentKey.data,
          mapInfo.contentKeyId,
          0,
          decoder
      );
      break;

    case 3: {
      result = new CachedInputStream(
          3,
          mapInfo.contentKey.data,
          mapInfo.contentKeyId,
          0,
          decoder);
    }
    break;

    case 4:
      result = new CachedInputStream(
          4,
          mapInfo.contentKey.data,
          mapInfo.contentKeyId,
          mapInfo.remoteKeyNr,
          decoder
      );
      break;

    case 5:
      result = new FormatConnection(getFormatFlag());
      break;

    case 6:
      result = null;
      break;
    default:
      result = null;
      break;

    }

    return result;
  }

  /**
   * Both this and isEmpty defer to the parent atlas and return false for a map without a parent.
   */
  @Override
  public boolean isLabelled()
  {
    if (mParent != null) {
      return mParent.isDemoModeDisabled();
    }
    return false;
  }

  @Override
  public boolean isEmpty()
  {
    if (mParent != null) {
      return mParent.isBlockOverviewLevels();
    }
    return false;
  }

  /**
   * Returns the meters-per-pixel resolution that load computed.
   */
  @Override
  public double getArea()
  {
    return getInfo().resolution;
  }

  @Override
  public MapDescriptor getSource2()
  {
    return this;
  }

  @Override
  public Object getSource()
  {
    return this;
  }

  public static class MapInfo
  {
    /**
     * Starts wrapping no bytes; load replaces it from the atlas or from ContentId.
     */
    ByteData contentKey = new ByteData((byte[]) null);

    public String name;
    public String prefix;
    public String path;
    public int tiledColumns;
    public int tiledRows;
    public int tiledWidth;
    public int tiledHeight;
    public int tiledDelimiter;
    /** Offset of the tile grid's origin; 0 for maps whose grid starts at the map's corner. */
    public int originX;
    public int originY;
    public int contentKeyId;
    public int encryptionMode;
    public byte[] licenseKey;
    public int remoteKeyNr;
    public boolean isVirtual;
    public BoundingBox boundingBox;

    public double resolution;

    /**
     * Per-subset tile ranges, start and end inclusive, filled by load only for format 9 and null
     * otherwise.
     */
    private int[] columnsStart;
    private int[] rowsStart;
    private int[] columnsEnd;
    private int[] rowsEnd;

    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public int version = 0;

    public Projection2 projection = null;
    public TileSource tileInfo = null;

    /**
     * Integer division, so pixel 700 with 256-pixel tiles is column 2; a tile width of zero makes
     * the division throw.
     */
    public int toColumn(int x)
    {
      return x / tiledWidth;
    }

    public int toRow(int y)
    {
      return y / tiledHeight;
    }

    public String tileUrl(String path, int x, int y)
    {
      return (tileUrl(path, x, y, true));
    }

    /**
     * A path that PathResolver cannot resolve is used as given.
     */
    public String tileUrl(String path, int x, int y, boolean expand)
    {
      if (path != null) {
        String resolved = PathResolver.resolve(path);
        if (resolved != null) {
          path = resolved;
        }
      }
      return tileInfo.getTileUrl(path, x, y, expand);
    }

    /**
     * Only the upper bounds of the grid are checked here; positions at or past them give null.
     */
    public String tileAt(int x, int y)
    {
      if (x < tiledColumns && y < tiledRows) {
        return tileInfo.getTileFileName(x, y);
      }
      return null;
    }
  }
}
