/*
 * Extends Feature with a point of interest anchored at one coordinate, plus display state, photo
 * handlers and navigation details. Setting the anchor writes its tile id into every zoom level,
 * and the anchorSet flag keeps the point dirty until setDirty(false). Website, phone, address,
 * image path and description are read from and written to the Feature properties JSON.
 * isDuplicateOf compares distance and name similarity against a list of distance thresholds.
 */
package shared.onyx.poi;

import java.util.HashSet;
import java.util.UUID;

import shared.onyx.geo.Coordinate;
import shared.onyx.geo.TileScheme;
import shared.onyx.nav.NavPoint;
import shared.onyx.nav.NavSource;
import shared.onyx.navigation.command.PoiNavCommand;
import shared.onyx.poi.catalog.PoiTypes;
import shared.onyx.serial.JsonObject;
import shared.onyx.util.NameSimilarity;

public class Poi extends Feature {

	/**
	 * A point closer than maxDistance metres whose name similarity is at least minSimilarity
	 * counts as a duplicate.
	 */
	public static class ZoomThreshold {
		public ZoomThreshold(double distance, double similarity) {
			maxDistance = distance;
			minSimilarity = similarity;
		}
		public double maxDistance;
		public double minSimilarity;
	}
	
	static int instanceCount = 0;

	/**
	 * setMetaType also raises the base dirty flag.
	 */
	public Poi() {
		setMetaType(MetaType.DETAILED);
	}

	public Poi(UUID id, UUID parentId, long[] timestamps, MetaType dataType, int category, String styleKey, String properties, Anchor anchor, DataSource dataSource, String sourceId) {
		this(id, parentId, timestamps, dataType, category, styleKey, properties, 1, null, anchor, dataSource, sourceId);
	}

	public Poi(UUID id, UUID parentId, long[] timestamps, MetaType dataType, int category, String styleKey, String properties, int zOrder, HashSet<UUID> childIds, Anchor anchor, DataSource dataSource, String sourceId) {
		super(id, parentId, timestamps, dataType, category, styleKey, properties, zOrder, childIds, dataSource, sourceId); 
		this.anchor = anchor;
	}

	public Poi(String name, int category, Anchor anchor) {
		this();
		setAnchor(anchor);
		setStyleKey(name);
		setCategory(category);
	}

	public Poi(String name, int category, Coordinate position) {
		this(name, category, new Anchor(position));
	}

	public void setUserData(Object data) { userData = data; }
	public Object getUserData() { return userData; }

	public boolean isHidden() { return hidden; }
	public boolean isShown() { return !isHidden(); }
	public void setHidden(boolean b) { hidden = b; }
	/** Set on a tour the user may not download yet: drawn greyed, a tap does not fetch it. */
	public boolean isFavorite() { return favorite; }
	public void setFavorite(boolean b) { favorite = b; }

	public void setLevelAtAnchor(int level) { if ( getAnchor() != null ) setLevelPosition(level, getAnchor().getPoint()); }

	public Anchor getAnchor() { return anchor; }
	/**
	 * Writes the anchor's tile id into each zoom level from 0 to TileScheme.maxZoom(); anchorSet
	 * is raised even for a null anchor, which leaves the levels untouched.
	 */
	public void setAnchor(Anchor anchor) {
		this.anchor = anchor;
		if ( this.anchor != null ) {
			for ( int zoom = 0; zoom <= TileScheme.maxZoom(); ++zoom ) {
				setLevelPosition(zoom, this.anchor.getPoint());
			}
		}
		anchorSet = true;
	}
	
	public boolean isAnchorSet() { return anchorSet; }
	
	@Override
	public boolean isDirty() {
		return anchorSet || super.isDirty();
	}
	
	@Override
	public void setDirty(boolean b) {
		super.setDirty(b);
		// Only clearing resets anchorSet.
		if ( !b ) anchorSet = b;
	}

	/**
	 * Falls back to the navigation point's label when the catalog text is null or empty;
	 * getDetails is non-null only for navigation-point categories or after setDetailsSource.
	 */
	@Override
	public String getStyleName() {
		String name = super.getStyleName();
		if ( name == null || name.length()==0 ) {
			NavSource details = getDetails();
			if ( details != null ) name = details.getPoint().getLabel();
		}
		return name;
	}

	@Override
	public String getCategoryName() {
		if ( getCategory() == PoiTypes.getInstance().navigationPoint.getId() ) {
			NavSource details = getDetails();
			if ( details != null && details.getPoint() != null )
				return details.getPoint().getCategory();
		}
		return super.getCategoryName();
	}

	public boolean isSpecialCategory() {
		return getCategory() == PoiTypes.getInstance().endpoint.getId();
	}

	/**
	 * Throws NullPointerException when the anchor or its point is null; lists only levels 0 to 8
	 * whose entry is not negative.
	 */
	@Override
	public String toString() {
		return "POI [name:" + getStyleKey() + ", position:" + anchor.getPoint().getLatitude() + ", " + anchor.getPoint().getLongitude() + ", " + anchor.getPoint().getAltitude() + "m" + 
			", cluster level visibility: " + 
			(getLevelTimestamp(0)>=0 ? "0 " : "") +
			(getLevelTimestamp(1)>=0 ? "1 " : "") +
			(getLevelTimestamp(2)>=0 ? "2 " : "") +
			(getLevelTimestamp(3)>=0 ? "3 " : "") +
			(getLevelTimestamp(4)>=0 ? "4 " : "") +
			(getLevelTimestamp(5)>=0 ? "5 " : "") +
			(getLevelTimestamp(6)>=0 ? "6 " : "") +
			(getLevelTimestamp(7)>=0 ? "7 " : "") +
			(getLevelTimestamp(8)>=0 ? "8 " : "") +
			", UUID: " + getId() + ", parentId: " + getParentId() + "]";
	}

	public static String indent(String line, int depth) {
		StringBuilder b = new StringBuilder();
		for ( int i=0; i<depth; ++i ) b.append(' ');
		b.append(line);
		return b.toString();
	}

	protected void printIndented(int depth) {
		System.out.println(indent(toString(), depth*3));
	}

	public void print() {
		printIndented(0);
	}

	public void setImagePath(String path) { getProperties().put("imagepath", (Object) path); }
	public String getImagePath() { return getProperties().getString("imagepath"); }

	/**
	 * Prefers "url" and falls back to "website" when url is null or empty.
	 */
	public String getWebsite() {
		JsonObject jo = getProperties();
		String value = jo.getString("url");
		if ( value == null || value.length()==0 ) value = jo.getString("website");
		return value;
	}

	public String getPhone() {
		JsonObject jo = getProperties();
		return jo.getString("phone");
	}
	
	/**
	 * Skips null or blank values and inserts the separator only between parts, so a missing first
	 * part leaves no leading separator.
	 */
	private static void appendIfPresent(StringBuilder b, String separator, String value) {
		if ( value!=null && value.trim().length()>0 ) {
			if ( b.length()>0 ) b.append(separator);
			b.append(value);
		}
	}

	/**
	 * Country A, postcode 1000, city Town, street Road and number 5 give "A-1000 Town", a line
	 * break, then "Road 5"; without a country the result starts at "1000", and with nothing
	 * present it is empty.
	 */
	public String getAddress() {
		JsonObject jo = getProperties();
		StringBuilder b = new StringBuilder();
		appendIfPresent(b, " ", jo.getString("addr:country"));
		appendIfPresent(b, "-", jo.getString("addr:postcode"));
		appendIfPresent(b, " ", jo.getString("addr:city"));
		appendIfPresent(b, "\n", jo.getString("addr:street"));
		appendIfPresent(b, " ", jo.getString("addr:housenumber"));
		return b.toString();
	}

	/** Kept in the properties, so the point store keeps it with the point. */
	public void setDescription(String description) { getProperties().put("description", (Object) description); }
	public String getDescription() { return getProperties().getString("description"); }

	public void setDetailsSource(NavPoint details) { this.details = new PoiNavCommand(details, this); }
	/**
	 * For navigation-point categories, builds details from this POI on the first call and caches
	 * them; other categories return only what setDetailsSource stored.
	 */
	public NavSource getDetails() {
		if ( getCategory() == PoiTypes.getInstance().navigationPoint.getId() && details == null )
			details = PoiNavCommand.fromPoi(this);
		return details;
	}
	
	/**
	 * Peaks and huts use their altitude truncated to int, so 2962.7 m gives 2962; this requires an
	 * anchor. Other categories get the base 0.
	 */
	@Override
	public int getPriority() {
		int displayPriority;
		if ( getCategory() == PoiTypes.getInstance().peak.getId() ||
			 getCategory() == PoiTypes.getInstance().hut.getId() ) {
			displayPriority = (int) getAnchor().getPoint().getAltitude();
		} else {
			displayPriority = super.getPriority();
		}
		return displayPriority;
	}

	public void setSelected(boolean b) { selected = b; }
	public boolean isSelected() { return selected; }

	private boolean selected;
	private Object userData;

	protected Anchor anchor;
	protected boolean anchorSet;
	private boolean hidden;
	private boolean favorite;
	
	private PoiHandler[] photos;

	private NavSource details;

	public boolean isDuplicateOf(Poi other) {
		return isDuplicateOf(other, zoomThresholds);
	}	
	
	/**
	 * With zoomThresholds, points 15 m apart with similarity 0.7 fail the 10 m rule but pass the
	 * 20 m one; at 0.5 every rule fails and the result is false.
	 */
	public boolean isDuplicateOf(Poi other, ZoomThreshold[] thresholds) {
		boolean duplicat = false;
		double distance = getAnchor().getPoint().greatCircleMeters(other.getAnchor().getPoint());
		// Equal non-null keys score 1 directly unless this key starts with "{o"; every other pair
		// goes through NameSimilarity.
		double similarity = getStyleKey()==null || other.getStyleKey()==null || getStyleKey().startsWith("{o") || getStyleKey().length()!=other.getStyleKey().length()
				? NameSimilarity.similarity(getStyleKey(), other.getStyleKey())
				: (getStyleKey().equals(other.getStyleKey()) 
						? 1
						: NameSimilarity.similarity(getStyleKey(), other.getStyleKey()));
		for ( ZoomThreshold t : thresholds ) {
			if ( distance<t.maxDistance && similarity>=t.minSimilarity ) {
				duplicat = true;
				break;
			}
		}
		return duplicat;
	}

	public PoiHandler[] getPhotos() { return photos; }
	public void setPhotos(PoiHandler[] photos) { this.photos = photos; }

	/**
	 * The closer two points are, the less name similarity is required: within 10 m 0.4 suffices,
	 * within 20 m 0.6, and within 50 m the names must score 1.0.
	 */
	static ZoomThreshold[] zoomThresholds = {
			new ZoomThreshold(10, 0.4),
			new ZoomThreshold(20, 0.6),
			new ZoomThreshold(50, 1.0)
		};

}
