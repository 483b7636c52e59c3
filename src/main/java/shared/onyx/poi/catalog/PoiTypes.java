/*
 * Builds, once per process through getInstance, a catalog of POI and activity types, each with an
 * id, a StringTable label, an icon file and flags. initPois creates every type through the PoiType
 * constructor chain. The chain fills in defaults, appends the type to allPois and to either
 * mapPois or activityTypes, and records its positions. initPois then points the six category
 * aliases at existing types. The id map and the selected-id array are built lazily and cached.
 * Hidden ids, the threshold and key lookups scan allPois on each call. formatText expands text
 * with a formatter whose keys name types by id.
 */
package shared.onyx.poi.catalog;

import java.util.HashMap;

import shared.onyx.langjava.StringTable;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Labeled;
import shared.onyx.util.ObjectList;
import shared.onyx.util.StringUtil;

public class PoiTypes {
	/**
	 * The constructors are private, so types exist only as initPois creates them.
	 */
	public static class PoiType implements Labeled {
		private String name, icon;
		/**
		 * listIndex and mapIndex stay -1 unless the type was appended to the matching list.
		 */
		private int id, listIndex = -1, mapIndex = -1, rank;	
		private int priority;
		@SuppressWarnings("unused")
		private boolean hidden;
		private boolean selectedByDefault;
		
		private PoiType(
				DynamicArray<PoiType> list, 
				DynamicArray<PoiType> mapList, 
				int id, 
				String name, 
				String icon) {
			// Defaults along the chain are selectedByDefault false, rank 1, hidden true and
			// priority 0.
			this(list, mapList, id, name, icon, false);
		}
		private PoiType(
				DynamicArray<PoiType> list, 
				DynamicArray<PoiType> mapList, 
				int id, 
				String name, 
				String icon, 
				boolean selectedByDefault) {
			this(list, mapList, id, name, icon, selectedByDefault, 1);
		}
		private PoiType(
				DynamicArray<PoiType> list, 
				DynamicArray<PoiType> mapList, 
				int id, 
				String name, 
				String icon, 
				boolean selectedByDefault, 
				int rank) {
			this(list, mapList, id, name, icon, selectedByDefault, rank, true);			
		}
		private PoiType(
				DynamicArray<PoiType> list, 
				DynamicArray<PoiType> mapList, 
				int id, 
				String name, 
				String icon, 
				boolean selectedByDefault, 
				int rank, 
				boolean hidden) {
			// Because hidden defaults to true, every type that does not pass false explicitly is
			// hidden; in initPois that is all types but peak.
			this(list, mapList, id, name, icon, selectedByDefault, rank, hidden, 0);
		}
		private PoiType(
				DynamicArray<PoiType> list, 
				DynamicArray<PoiType> mapList, 
				int id, 
				String name, 
				String icon, 
				boolean selectedByDefault, 
				int rank, 
				boolean hidden, 
				int priority) {
			this.id = id;
			this.name = name;
			this.icon = icon;
			this.selectedByDefault = selectedByDefault;
			this.rank = rank;
			this.hidden = hidden;
			this.priority = priority;
			// Taking the size minus one right after appending records this type's position, so
			// indexes follow insertion order. A null list leaves the index at -1; endpoint has no
			// second list.
			if(list != null) {
				list.append(this);
				this.listIndex = list.size() - 1;
			}
			if(mapList != null) {
				mapList.append(this);
				this.mapIndex = mapList.size() - 1;
			}
		}
		@Override
		public String getLabel() {
			return name;
		}
		public int getPriority() {
			return priority;
		}
		public int getId() {
			return id;
		}
		public String getIcon() {
			return icon;
		}
		public int getRank() {
			return rank;
		}
	}
	/**
	 * Created on the first getInstance call; the constructor is private.
	 */
	private static PoiTypes instance;
	public PoiType waypoint, navigationPoint, webcam, endpoint, peak, hut, capital, city, town, village, restaurant, gasStation, fastFood, coffeeShop, hospital, pub, wc, atm, bar, busStation, theater, cinema, nightclub, beerGarden, iceCreamParlour, cab, hiking, mountainBiking, cycling, skiTouring, nordicWalking, horseRiding, sledging, snowshoe, snowboard, climbing, viaFerrata;
	/**
	 * The groups PoiManager works with, each one of the types above: basic is the type of the
	 * user's own waypoints (and of unknown ids in location databases), global the type the global
	 * POI storage serves (webcams with their website); together with the other four they are the
	 * categories shown while the user has chosen none.
	 */
	public PoiType basicCategory, globalCategory, commonCategory, popularCategory, featuredCategory, standardCategory;
	private StringUtil formatter;
	private DynamicArray<PoiType> allPois;
	private DynamicArray<PoiType> mapPois;
	private DynamicArray<PoiType> activityTypes;
	/**
	 * Filled on the first getSelectedIds call.
	 */
	private int[] selectedIds;
	/**
	 * Built from allPois on the first findPoiById call.
	 */
	private HashMap<Integer,PoiType> poisById;
	
	public static PoiTypes getInstance() {
		if(instance == null) {
			instance = new PoiTypes();
		}
		return instance;
	}
	
	public int[] getSelectedIds() {
		// Computed once and cached: the selectedByDefault ids in allPois order. With the current
		// table these are 10001, 10002, 10100, 10101, 10102, 10103 and 10206. The cached array
		// itself is returned, so a caller's changes to it remain for later callers.
		if(selectedIds == null) {
			DynamicArray<Integer> sel = new DynamicArray<Integer>();
			for(PoiType pt : allPois) {
				if(pt.selectedByDefault) {
					sel.add(pt.getId());
				}
			}
			int[] arr = new int[sel.size()];
			for(int i = 0; i < arr.length; i++) {
				arr[i] = sel.elementAt(i);
			}
			selectedIds = arr;
		}
		return selectedIds;
	}
	
	private PoiTypes() {
		// initPois must run first. The formatter resolves ids through findPoiById, which builds
		// its map from allPois once and never rebuilds it.
		initPois();
		formatter = new StringUtil() {
			// Resolves keys of the form "o<id>" to the label of that POI type
			@Override
			public String transform(String key) {
				// Example: key o10101 gives the city label. A key without the o prefix, or with an
				// unknown id, comes back as ?key?. A non-numeric remainder such as ox makes
				// Integer.valueOf throw NumberFormatException.
				if(key.startsWith("o")) {
					int id = Integer.valueOf(key.substring(1));
					PoiType poiType = findPoiById(id);
					if(poiType != null) {
						return poiType.getLabel();	
					}										
				}
				return "?" + key + "?";
			}			
		};
	}	

	public int getCameraId() {
		// Returns 3, the webcam's id.
		return webcam.getId();
	}
	
	private void initPois() {
		allPois = new  DynamicArray<PoiType>();
		mapPois = new DynamicArray<PoiType>();
		activityTypes = new DynamicArray<PoiType>();
		// Ids are unique across the table. The second list decides membership: mapPois holds the
		// 25 map types, endpoint has no second list, and activityTypes holds the eleven
		// activities. getActivityType indexes the activities by their positions there, 0 to 10.
		waypoint = new PoiType(allPois, mapPois, 4, StringTable.waypoint, "poi_wp.svg");
		navigationPoint = new PoiType(allPois, mapPois, 5, StringTable.navigationPoint, "poi_wp.svg");
		webcam = new PoiType(allPois, mapPois, 3, StringTable.webcam, "poi_cam.svg");
		endpoint = new PoiType(allPois, null, 6, StringTable.endpoint, "poi_wp.svg");
		// peak is the only type passing hidden false, and with priority 2 it is the only one with
		// a nonzero priority.
		peak = new PoiType(allPois, mapPois, 10001, StringTable.peak, "poi_peak.svg", true, 1, false, 2);
		hut = new PoiType(allPois, mapPois, 10002, StringTable.hut, "poi_hut.svg", true);		
		// capital gets rank Integer.MAX_VALUE and city 5; every other type keeps the default 1.
		capital = new PoiType(allPois, mapPois, 10100, StringTable.capital, "poi_city.svg", true, Integer.MAX_VALUE);	
		city = new PoiType(allPois, mapPois, 10101, StringTable.city, "poi_city.svg", true, 5);	
		town = new PoiType(allPois, mapPois, 10102, StringTable.town, "poi_village.svg", true);	
		village = new PoiType(allPois, mapPois, 10103, StringTable.village, "poi_village.svg", true);				
		restaurant = new PoiType(allPois, mapPois, 10202, StringTable.restaurant, "poi_restaurant.svg");	
		gasStation = new PoiType(allPois, mapPois, 10203, StringTable.gasStation, "poi_fuel.svg");	
		fastFood = new PoiType(allPois, mapPois, 10204, StringTable.fastFood, "poi_fastfood.svg");	
		coffeeShop = new PoiType(allPois, mapPois, 10205, StringTable.coffeeShop, "poi_cafe.svg");	
		hospital = new PoiType(allPois, mapPois, 10206, StringTable.hospital, "poi_hospital.svg", true);	
		pub = new PoiType(allPois, mapPois, 10207, StringTable.pub, "poi_pub.svg");	
		wc = new PoiType(allPois, mapPois, 10208, StringTable.wc, "poi_toilet.svg");		
		atm = new PoiType(allPois, mapPois, 10209, StringTable.atm, "poi_atm.svg");	
		bar = new PoiType(allPois, mapPois, 10210, StringTable.bar, "poi_pub.svg");	
		busStation = new PoiType(allPois, mapPois, 10211, StringTable.busStation, "poi_bus.svg");	
		theater = new PoiType(allPois, mapPois, 10212, StringTable.theater, "poi_theater.svg");																					
		cinema = new PoiType(allPois, mapPois, 10213, StringTable.cinema, "poi_cinema.svg");	
		nightclub = new PoiType(allPois, mapPois, 10214, StringTable.nightclub, "poi_nightclub.svg");	
		beerGarden = new PoiType(allPois, mapPois, 10215, StringTable.beerGarden, "poi_beergarden.svg");	
		iceCreamParlour = new PoiType(allPois, mapPois, 10216, StringTable.iceCreamParlour, "poi_icecream.svg");	
		cab = new PoiType(allPois, mapPois, 10217, StringTable.cab, "poi_taxi.svg");		
		hiking = new PoiType(allPois, activityTypes, 1301, StringTable.hiking, "wandern.svg");
		mountainBiking = new PoiType(allPois, activityTypes, 1302, StringTable.mountainBiking, "mtb.svg");
		cycling = new PoiType(allPois, activityTypes, 1303, StringTable.cycling, "rad.svg");
		skiTouring = new PoiType(allPois, activityTypes, 1304, StringTable.skiTouring, "ski.svg");
		nordicWalking = new PoiType(allPois, activityTypes, 1305, StringTable.nordicWalking, "walking.svg");
		horseRiding = new PoiType(allPois, activityTypes, 1306, StringTable.horseRiding, "reiten.svg");
		sledging = new PoiType(allPois, activityTypes, 1307, StringTable.sledging, "rodeln.svg");
		snowshoe = new PoiType(allPois, activityTypes, 1308, StringTable.snowshoe, "sschuh.svg");
		snowboard = new PoiType(allPois, activityTypes, 1309, StringTable.snowboard, "board.svg");
		climbing = new PoiType(allPois, activityTypes, 1310, StringTable.climbing, "klettern.svg");
		viaFerrata = new PoiType(allPois, activityTypes, 1311, StringTable.viaFerrata, "klettersteig.svg");		
		// The aliases share the same objects, so basicCategory == waypoint, and so on for the
		// rest.
		basicCategory = waypoint;
		globalCategory = webcam;
		commonCategory = navigationPoint;
		popularCategory = peak;
		featuredCategory = hut;
		standardCategory = city;
	}
	
	/**
	 * Ids of the types marked hidden, in allPois order; PoiManager keeps their POIs out of the
	 * clustering.
	 */
	public int[] getHiddenCategoryIds() {
		DynamicArray<Integer> ids = new DynamicArray<Integer>();
		// Rebuilt on every call. With the current table this yields every id except 10001.
		for(PoiType pt : allPois) {
			if(pt.hidden) {
				ids.add(pt.getId());
			}
		}
		int[] arr = new int[ids.size()];
		for(int i = 0; i < arr.length; i++) {
			arr[i] = ids.elementAt(i);
		}
		return arr;
	}
	
	/**
	 * The lowest id of the catalog: a stored category below it is no type of this catalog.
	 */
	public int getCategoryThreshold() {
		int min = Integer.MAX_VALUE;
		// Scans on every call. With the current table the minimum is the webcam's 3.
		for(PoiType pt : allPois) {
			min = Math.min(min, pt.getId());
		}
		return min;
	}
	
	/**
	 * The type whose label is key (the key Feature.getCategoryKey gives); waypoint for any other
	 * key.
	 */
	public PoiType byKey(String key) {
		// Linear match on the label text; the first match wins. A key that matches nothing also
		// gets waypoint, so a miss can't be told apart from a real waypoint.
		for(PoiType pt : allPois) {
			if(pt.getLabel().equals(key)) {
				return pt;
			}
		}
		return waypoint;
	}
	
	public PoiType getActivityType(int id) {
		// id is a position in activityTypes, not a type id. 0 gives hiking (id 1301) and 10 gives
		// viaFerrata. Any negative or larger value, including 1301 itself, gives waypoint.
		PoiType defPoiType = waypoint;
		return id >= 0 && id < activityTypes.size() ? activityTypes.elementAt(id) : defPoiType;
	}
	
	public String formatText(String text) {
		// expandBraces runs on the formatter whose transform the constructor defines.
		return formatter.expandBraces(text);
	}
	
	public ObjectList<PoiType> getMapPois() {
		// Returns the internal list itself, in insertion order. PoiCategoryForm builds one
		// checkbox per entry.
		return mapPois;
	}
		
	public PoiType findPoiById(int id) {
		// Built once from allPois; if two types shared an id, the later would win. Unknown ids
		// return null.
		if(poisById == null) {
			HashMap<Integer,PoiType> map = new HashMap<Integer,PoiType>();
			for(PoiType poi : allPois) {			
				map.put(poi.id, poi);
			}
			poisById = map;
		}
		return poisById.get(id);
	}
}
