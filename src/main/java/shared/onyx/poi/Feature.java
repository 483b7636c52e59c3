/*
 * Holds the state a map feature keeps for the point store: one tile-id slot per zoom level,
 * category, style key, properties, z-order, parent and child ids, and the data origin. Most
 * setters raise a change flag (visible, parentChanged, styleKeyChanged, metaChanged or the base
 * dirty flag); isDirty ORs them, and setDirty(false) clears them all together. Properties travel
 * as a JSON string and are parsed into a JsonObject only on the first getProperties call. Several
 * getters call loadIfNeeded first, which hands the feature to the store's repository once while it
 * is marked not loaded.
 */
package shared.onyx.poi;

import java.util.HashSet;
import java.util.UUID;

import shared.onyx.geo.Coordinate;
import shared.onyx.geo.TileScheme;
import shared.onyx.poi.catalog.PoiTypes;
import shared.onyx.serial.JsonObject;

public class Feature extends Identifiable {

	/**
	 * Four shared instances sit behind a private constructor, so == comparison works, as
	 * setDataSource relies on; fromCode throws on any code other than 0 to 3.
	 */
	public static class DataSource {

		private DataSource(int code) { this.code = code; }

		public int code;
		public static final DataSource ONLINE = new DataSource(0);
		public static final DataSource OFFLINE = new DataSource(1);
		public static final DataSource CACHED = new DataSource(2);
		public static final DataSource PRELOADED = new DataSource(3);

		public static DataSource fromCode(int code) {
			switch(code) {
			case 0:
				return ONLINE;
			case 1:
				return OFFLINE;
			case 2:
				return CACHED;
			case 3:
				return PRELOADED;
			default:
				throw new RuntimeException("Unknown DataSource \""+code+"\"!");
			}
		}

	}

	public static class MetaType {

		private MetaType(int code) { this.code = code; }

		public int code;
		public static final MetaType BASIC = new MetaType(0);
		public static final MetaType DETAILED = new MetaType(1);
		public static final MetaType CLUSTERED = new MetaType(2);
		public static final MetaType HIDDEN = new MetaType(3);

		public static MetaType fromCode(int code) {
			switch(code) {
			case 0:
				return BASIC;
			case 1:
				return DETAILED;
			case 2:
				return CLUSTERED;
			case 3:
				return HIDDEN;
			default:
				throw new RuntimeException("Unknown MetaType \""+code+"\"!");
			}
		}

	}
	
	/**
	 * Every level starts at -1, so getFirstVisibleLevel returns -1 until a position is set.
	 */
	public Feature() {
		for ( int i=0; i<levelTimestamps.length; ++i ) levelTimestamps[i] = -1;
		metaType = MetaType.BASIC;
		category = -1;
		zOrder = 1;
		parentChanged = false;
		styleKeyChanged = false;
		dataSource = DataSource.ONLINE;
		sourceId = null;
		weight = 0;
		loaded = true;
	}

	/**
	 * parentChanged and styleKeyChanged start true, so a feature built from stored values stays
	 * dirty until setDirty(false).
	 */
	public Feature(UUID id, UUID parentId, long[] timestamps, MetaType metaType, int category, String styleKey, String properties, int zOrder, HashSet<UUID> childIds, DataSource dataSource, String sourceId) {
		super(id);
		// Only the smaller of the two lengths is copied; a shorter array leaves the upper levels
		// at 0, not -1.
		if ( timestamps!=null ) {
			int i=0;
			int len = Math.min(levelTimestamps.length, timestamps.length);
			for ( ; i < len; ++i ) levelTimestamps[i] = timestamps[i];
		} else
			for ( int i=0; i<levelTimestamps.length; ++i ) levelTimestamps[i] = -1;
		this.metaType = metaType;
		this.category = category;
		this.styleKey = styleKey;
		styleKeyChanged = true;
		this.propertiesJson = properties;
		this.zOrder = zOrder;
		this.childIds = childIds;
		this.parentId = parentId;
		parentChanged = true;
		this.dataSource = dataSource;
		this.sourceId = sourceId;
		loaded = true;
	}

	/**
	 * The array is kept without a copy, and its length bounds the levels getLevelTimestamp
	 * accepts.
	 */
	public void setLevelTimestamps(long[] levelTimestamps) {
		this.levelTimestamps = levelTimestamps;
		setVisible(true);
	}

	public long getLevelTimestamp(int level) {
		loadIfNeeded();
		if ( level<0 || level>=levelTimestamps.length ) return -1;
		return levelTimestamps[level];
	}

	/**
	 * A negative level is treated as 0; visible is set even when nothing was cleared.
	 */
	public void clearLevelsFrom(int level) {
		for ( int i=Math.max(0,level); i<levelTimestamps.length; ++i ) {
			levelTimestamps[i] = -1;
		}
		setVisible(true);
	}

	/**
	 * Stores the tile id of the position and raises visible only when it differs, so repeating the
	 * same position changes nothing.
	 */
	public void setLevelPosition(int level, Coordinate position) {
		if ( level<0 || level>=levelTimestamps.length || position == null ) return;
		long timestamp = TileScheme.tileId(level, position.getLatitude(), position.getLongitude());
		if ( levelTimestamps[level] != timestamp ) {
			levelTimestamps[level] = timestamp;
			setVisible(true);
		}
	}

	/**
	 * For example, entries {-1, -1, 7, ...} give 2, and all -1 gives -1.
	 */
	public int getFirstVisibleLevel() {
		
		loadIfNeeded();
		int i=0;
		while( i<levelTimestamps.length && levelTimestamps[i]<0 ) ++i;
		if ( i>=levelTimestamps.length ) return -1;
		return i;

	}

	/**
	 * visible is raised by every level change and counts toward isDirty.
	 */
	public boolean isVisible() { return visible; }
	public boolean hasDirtyProperties() { return properties!=null && properties.isModified(); }
	public boolean isBaseDirty() { return super.isDirty(); }
	public void setVisible(boolean b) { visible = b; }

	@Override
	public boolean isDirty() {
		return super.isDirty() ||
				properties!=null && properties.isModified() ||
				isVisible() ||
				parentChanged ||
				styleKeyChanged ||
				metaChanged;
	}
	
	/**
	 * Only clearing resets the flags this class adds and the properties' modified mark.
	 */
	@Override
	public void setDirty(boolean b) {
		super.setDirty(b);
		if ( !b ) {
			visible = false;
			parentChanged = false;
			styleKeyChanged = false;
			metaChanged = false;
			if ( properties!=null ) properties.setModified(false);
		}
	}
	
	public boolean isParentChanged() { return parentChanged; }
	
	public String getStyleKey() { return styleKey; }
	/** The name is kept as the style key, which getStyleName resolves for display. */
	public String getName() { return getStyleKey(); }
	public void setName(String name) { setStyleKey(name); }
	public String getStyleName() { return PoiTypes.getInstance().formatText(styleKey); }

	public String getCategoryName() {
		PoiTypes.PoiType type = PoiTypes.getInstance().findPoiById(getCategory());
		if ( type != null ) return type.getIcon();
		return null;
	}
	
	public void setStyleKey(String styleKey) {
		this.styleKey = styleKey;
		styleKeyChanged = true;
	}

	public int getCategory() { return category; }

	public String getCategoryKey() {
		PoiTypes.PoiType type = PoiTypes.getInstance().findPoiById(getCategory());
		if ( type != null ) return type.getLabel();
		return null;
	}

	public void setCategory(int category) {
		this.category = category;
		markDirty();
	}

	/**
	 * A null or empty string yields an empty JsonObject, which stays cached until
	 * setPropertiesJson drops it.
	 */
	public JsonObject getProperties() {
		loadIfNeeded();
		if ( properties==null ) {
			if ( propertiesJson!=null && propertiesJson.length()>0 ) {
				properties = new JsonObject(propertiesJson);
			} else {
				properties = new JsonObject();
			}
		}
		return properties;
	}

	/**
	 * A modified parsed object is serialized back first; its modified mark stays set until
	 * setDirty(false).
	 */
	public String getPropertiesJson() {
		loadIfNeeded();
		if ( properties == null ) {
			return propertiesJson;
		} else if ( properties.isModified() ) {
			propertiesJson = properties.toString();
		}
		return propertiesJson;
	}
	public void setPropertiesJson(String properties) {
		propertiesJson = properties;
		this.properties = null;
	}

	public MetaType getMetaType() { return metaType; }
	public void setMetaType(MetaType metaType) { this.metaType = metaType; markDirty(); }

	public int getZOrder() { return zOrder; }
	public void setZOrder(int i) {
		if ( zOrder != i ) {
			zOrder = i;
			markDirty();
		}
	}
	public void addZOrder(int i) { setZOrder(getZOrder()+i); }

	public HashSet<UUID> getChildIds() { return childIds; }
	public int getChildCount() { return childIds != null ? childIds.size() : 0; }
	
	/**
	 * An id already present changes nothing and leaves the dirty flag alone.
	 */
	public void addChild(UUID id) {
		if ( childIds == null ) childIds = new HashSet<UUID>();
		if ( !childIds.contains(id) ) {
			childIds.add(id);
			markDirty();
		}
	}
	
	public void removeChild(UUID id) {
		if ( childIds != null ) {
			childIds.remove(id);
			markDirty();
		}
	}

	public void setChildIds(HashSet<UUID> children) { childIds = children; markDirty(); }

	public UUID getParentId() { loadIfNeeded(); return parentId; }
	public void setParentId(UUID parentId) { this.parentId = parentId; parentChanged = true; }

	public boolean isStyleKeyChanged() { return styleKeyChanged; }
	
	public DataSource getDataSource() { loadIfNeeded(); return dataSource; }
	public void setDataSource(DataSource dataSource) { if ( dataSource != this.dataSource ) { this.dataSource = dataSource;  metaChanged = true; } }
	public String getSourceId() { loadIfNeeded(); return sourceId; }
	/**
	 * References are compared, so equal text in a distinct String still counts as a change.
	 */
	public void setSourceId(String sourceId) { if ( sourceId != this.sourceId ) { this.sourceId = sourceId; metaChanged = true; } }

	public boolean isMetaChanged() { return metaChanged; }

	public double getWeight() { return weight; }
	public void setWeight(double weight) { this.weight = weight; }
	
	/**
	 * With no store attached, loaded stays false and each call checks again.
	 */
	private void loadIfNeeded() {
		if ( !loaded && getStore() != null ) {
			getStore().getRepository().store(this);
			loaded = true;
		}
	}
	public void setLoaded(boolean b) { loaded = b; }
	
	public int getPriority() { return 0; }

	private boolean styleKeyChanged;

	private MetaType metaType;

	private double weight;
	private int category;
	private long[] levelTimestamps = new long[TileScheme.maxZoom()+1];
	private JsonObject properties;
	private boolean visible;

	private int zOrder;

	protected HashSet<UUID> childIds;
	private UUID parentId;
	private boolean parentChanged;
	private boolean metaChanged;

	private DataSource dataSource;
	private String sourceId;
	private boolean loaded;

	private String styleKey;
	private String propertiesJson;

}
