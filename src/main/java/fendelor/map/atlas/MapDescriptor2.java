package fendelor.map.atlas;

import java.util.Collection;
import java.util.Vector;

import javax.microedition.c.e;
import javax.microedition.c.i;

import shared.onyx.file.PathResolver;
import shared.onyx.geo.BoundingBox;
import shared.onyx.geo.Coordinate;
import shared.onyx.microedition.lcdui.store.StorageMode;
import shared.onyx.util.ByteData;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Logger;
import shared.onyx.util.PropertyMap;
import app.map3.MapFilter;
import app.map3.MapView;
import fendelor.apps.common.DeviceId;
import fendelor.store.KeyValue;
import fendelor.store.LoadableObject;

/**
 * Common part of a single map (MapDescriptor) and an atlas of maps (MapAtlas): the nickname, the
 * kind flags, the format and map versions and the atlas-level content key data, read from and
 * written to the key=value text of a .mf file. The loaded lists are kept in record stores, one per
 * kind, so later starts can use them without scanning the map folders.
 */
public abstract class MapDescriptor2 extends LoadableObject
{
  /** Kind bits: 1 map, 2 atlas, 4 and 8 net map, 0x10 grid projection. */
  public int flags;

  public String nickname;

  /** Version of the .mf format the descriptor was read from. */
  public int formatVersion;

  public int mapVersion;

  /** Free text telling the kind of map, e.g. "free_vt" for a vector map. */
  public String info;

  /** The atlas an alias atlas was built from; null for a root atlas. */
  public MapDescriptor2 parent;

  /** Point of a track or search the descriptor was chosen for, or null. */
  public Coordinate anchor;

  public BoundingBox boundingBox;

  /** Nicknames of the other atlases merged into this one. */
  public Vector<String> names;

  /** Record id in the store the descriptor was saved to, -1 before. */
  public int storeId = -1;

  /** How many atlases refer to this map. */
  public int referenceCount;

  /** Position of this map in the references of its atlas. */
  public int drawIndex;

  public ByteData contentKey;
  public byte[] licenseKey;
  public int encryptionMode;
  public int contentKeyId;
  public int remoteKeyNr;

  private boolean overlay;
  private boolean hidden;

  protected MapDescriptor2(int flags)
  {
    this.flags = flags;
  }

  public void copyFrom(MapDescriptor2 source)
  {
    super.copyFrom(source);
    flags = source.flags;
    nickname = source.nickname;
    formatVersion = source.formatVersion;
    mapVersion = source.mapVersion;
    info = source.info;
    anchor = source.anchor;
    boundingBox = source.boundingBox;
    names = source.names;
    storeId = source.storeId;
    contentKey = source.contentKey;
    licenseKey = source.licenseKey;
    encryptionMode = source.encryptionMode;
    contentKeyId = source.contentKeyId;
    remoteKeyNr = source.remoteKeyNr;
    overlay = source.overlay;
    hidden = source.hidden;
  }

  @Override
  protected void load(boolean fast, PropertyMap pm, String name) throws Exception
  {
    super.load(fast, pm, name);
    try {
      nickname = pm.getRequired("MapNickName");
      formatVersion = pm.getInt("Version");
      info = pm.get("MapInfo");
      String box = pm.getOrEmpty("BoundingBox");
      if (box.trim().length() > 0) {
        boundingBox = new BoundingBox(box).normalized();
      }
      overlay = pm.getBoolean("Overlay");
      hidden = pm.getBoolean("Hidden");
      // Only the stored lists carry the kind; a .mf file keeps the kind it was opened as.
      flags |= pm.getInt("MapFlags");
    }
    catch (RuntimeException e) {
      throw new Exception("MapDescriptor(\"" + name + "\") " + e.getMessage());
    }
  }

  @Override
  public PropertyMap toMap(PropertyMap pm, boolean fast)
  {
    pm = super.toMap(pm, fast);
    KeyValue.putAll(pm, new KeyValue[] {
        new KeyValue("MapNickName", nickname),
        new KeyValue("Version", formatVersion),
        new KeyValue("MapInfo", info),
        new KeyValue("BoundingBox", boundingBox != null ? boundingBox.toString() : null),
        new KeyValue("Overlay", overlay),
        new KeyValue("Hidden", hidden),
        new KeyValue("MapFlags", flags) });
    return pm;
  }

  @Override
  public String getName()
  {
    return nickname;
  }

  public String getPath()
  {
    return mapPath;
  }

  /**
   * With resolved set, the local name of the map's own files (see getLocalizedName).
   */
  public String getPath(boolean resolved)
  {
    return resolved ? getLocalizedName(true) : getPath();
  }

  /**
   * The name under which the descriptor is looked up from outside (product ids, map keys).
   */
  public String getRelativePath()
  {
    return nickname;
  }

  public String getLocalizedName(boolean withPath)
  {
    String path = withPath ? getPath() : mapPath;
    String resolved = path != null ? PathResolver.resolve(path) : null;
    return resolved != null ? resolved : path;
  }

  public MapView.MapType getMapType()
  {
    return MapView.MapType.MAP_TYPE_2D;
  }

  public String getSourceUrl()
  {
    return nickname;
  }

  public String getExtraInfo(boolean hint)
  {
    String subtitle = getSubtitle();
    return subtitle != null ? subtitle : "";
  }

  public String getSubtitle()
  {
    return null;
  }

  /** The chosen zoom step of an atlas (0 = x1, 1 = x2, 2 = x4). */
  public int getZoneNumber()
  {
    return 0;
  }

  public boolean isDownloadable()
  {
    return false;
  }

  public boolean hasNewerVersion()
  {
    return false;
  }

  /** Maps with a pending download of an older format. */
  public boolean supportsLegacy()
  {
    return hasNewerVersion();
  }

  public boolean isOverlay()
  {
    return overlay;
  }

  public void setOverlay(boolean overlay)
  {
    this.overlay = overlay;
  }

  /**
   * Online maps (net flag): their tiles come from the map server and are only read, so they can be
   * fetched along a route.
   */
  public boolean isReadOnly()
  {
    return (flags & 4) != 0;
  }

  /** Hidden descriptors (height maps for 3D) are not offered in the map lists. */
  public boolean isHidden()
  {
    return hidden;
  }

  /** A map is usable when its key checks pass (see appendTo(StringBuffer)). */
  public boolean isEnabled()
  {
    try {
      return appendTo((StringBuffer) null) == 0;
    }
    catch (RuntimeException e) {
      Logger.logErrorWithCause("isEnabled " + nickname, e);
      return false;
    }
  }

  public void setStoreName(int storeId)
  {
    this.storeId = storeId;
  }

  /** The nickname without the "#version" suffix; for display also without '_'. */
  public String getFormattedNickname(boolean display)
  {
    return formatNickname(nickname, display);
  }

  public static String formatNickname(String name, boolean display)
  {
    if (name == null) {
      return null;
    }
    int hash = name.indexOf('#');
    if (hash >= 0) {
      name = name.substring(0, hash);
    }
    return display ? name.replace('_', ' ') : name;
  }

  /**
   * The licence request data of the drawn map: this device as owner, the map's content id and
   * licence key.
   */
  public MapProduct getProduct()
  {
    MapDescriptor map = getSource2();
    MapDescriptor.MapInfo mapInfo = map.getInfo();
    return new MapProduct(DeviceId.getInstance().defaultContentId(), map.getStyle().data, mapInfo.licenseKey);
  }

  public Object getPayload()
  {
    return getSource();
  }

  public Object getSource()
  {
    return getSource2();
  }

  /** The map descriptor to draw: the map itself or the selected map of an atlas. */
  public abstract MapDescriptor getSource2();

  /**
   * Checks that the map may be shown; writes the reason into sb (may be null).
   *
   * @return 0 when usable, else an error code
   */
  public abstract int appendTo(StringBuffer sb);

  public abstract boolean contains2(Coordinate coordinate);

  public boolean contains(Coordinate coordinate)
  {
    return contains2(coordinate);
  }

  public abstract int[] project(Coordinate coordinate);

  public abstract Coordinate pointAt(int x, int y);

  /** The maps of the first list that the filter accepts, in their order. */
  public static MapDescriptor2[] filter(MapDescriptor2[] items, MapFilter filter)
  {
    DynamicArray<MapDescriptor2> result = new DynamicArray<MapDescriptor2>();
    for (int k = 0; k < items.length; k++) {
      if (filter.accept(items[k])) {
        result.add(items[k]);
      }
    }
    return result.toArray(new MapDescriptor2[result.size()]);
  }

  /** Both lists one after the other; a null list counts as empty. */
  public static MapDescriptor2[] concat(MapDescriptor2[] a, MapDescriptor2[] b)
  {
    a = a != null ? a : new MapDescriptor2[0];
    b = b != null ? b : new MapDescriptor2[0];
    MapDescriptor2[] result = new MapDescriptor2[a.length + b.length];
    System.arraycopy(a, 0, result, 0, a.length);
    System.arraycopy(b, 0, result, a.length, b.length);
    return result;
  }

  public static MapDescriptor2[] toArray(Collection<?> items)
  {
    return items.toArray(new MapDescriptor2[items.size()]);
  }

  private static String storeName(int kind)
  {
    return "maps" + kind;
  }

  /**
   * Replaces the stored list of the given kind (1 maps, 2 atlases) and gives each descriptor its
   * record id.
   */
  public static void saveDescriptors(int kind, MapDescriptor2[] descriptors)
  {
    try {
      i.a(storeName(kind));
    }
    catch (Exception e) {
      // no list stored yet
    }
    i store = i.a(storeName(kind), true, StorageMode.DEFAULT);
    try {
      for (int k = 0; k < descriptors.length; k++) {
        byte[] data = descriptors[k].toBytes(false);
        if (data != null) {
          descriptors[k].setStoreName(store.a(data, 0, data.length));
        }
      }
    }
    finally {
      store.a();
    }
  }

  /**
   * The list of the given kind (1 maps, 2 atlases) as saved last; descriptors that do not load
   * any more are left out.
   */
  public static MapDescriptor2[] loadAllDescriptors(int kind)
  {
    DynamicArray<MapDescriptor2> result = new DynamicArray<MapDescriptor2>();
    i store = i.a(storeName(kind), true, StorageMode.DEFAULT);
    try {
      e records = store.a(null, null, false);
      while (records.b()) {
        int id = records.a();
        try {
          byte[] data = store.c(id);
          result.add(kind == 2 ? MapAtlasReader.read(data, id) : new MapDescriptor(data, id));
        }
        catch (Exception ex) {
          Logger.logErrorWithCause("Loading stored descriptor " + id + " failed", ex);
        }
      }
    }
    finally {
      store.a();
    }
    return result.toArray(new MapDescriptor2[result.size()]);
  }
}
