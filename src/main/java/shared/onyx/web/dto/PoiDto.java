package shared.onyx.web.dto;

/**
 * A POI or a cluster of POIs as a server sends it; PoiFactory turns it into a Poi.
 */
public class PoiDto {

	/**
	 * One extra property of the POI, such as "url" or "phone".
	 */
	public static class PropertyEntry {
		public String name;
		public String value;

		public PropertyEntry() {
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}
	}

	public String id;
	public String name;
	public int category;
	public double latitude;
	public double longitude;
	public boolean cluster;
	public int childCount;
	public PropertyEntry[] properties;

	public PoiDto() {
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getCategory() {
		return category;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitue() {
		return longitude;
	}

	public boolean isCluster() {
		return cluster;
	}

	public int getChildCount() {
		return childCount;
	}

	public PropertyEntry[] getProperties() {
		return properties;
	}
}
