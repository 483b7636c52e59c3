/*
 * Holds the criteria of a tour search and converts them into three forms: a property string for
 * preferences, an XML request body for the server, and a copy for editing. The constructors set
 * neutral defaults: one-way, unrated sort, no duration or grade limit, the default fee and 50
 * results. setArea also derives the location text that toXml sends. differsFrom lets callers tell
 * whether edited settings call for a new search.
 */
package fendelor.tours.search;

import shared.onyx.geo.Coordinate;
import shared.onyx.tour.attribute.ActivityType;
import shared.onyx.tour.attribute.Direction;
import shared.onyx.tour.attribute.Exposure;
import shared.onyx.tour.attribute.Fee;
import shared.onyx.tour.attribute.Grade;
import shared.onyx.tour.attribute.Surface;
import shared.onyx.util.CollectionUtils;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.ParsedPropertyMap;
import shared.onyx.util.StringUtil;
import fendelor.apps.common.DeviceInfo;
import fendelor.geo.CoordinateText;
import fendelor.tour.options.SearchOptions;

public class TourSearchSettings {
	
	/**
	 * Paging start sent to the server; it is neither saved to preferences nor copied.
	 */
	public int offset;
	private String location;
	private Coordinate area;
	private String tourId;
	
	// public
	public DynamicArray<ActivityType> tourTypes;
	public Direction mode;
	public Surface sort;
	public Exposure duration;
	public Grade difficulty;
	public Fee distance;
	public int limit;
	public boolean hasLicense;
	public SearchOptions source;
	
	public TourSearchSettings(Coordinate area, boolean hasLicense) {
		this.tourTypes=new DynamicArray<ActivityType>();
		this.mode=Direction.oneWay;
		this.sort=Surface.unrated;
		this.duration=Exposure.none;
		this.difficulty=Grade.none;
		this.distance=Fee.defaultFee;
		this.limit=50;
		
		this.setArea(area);
		this.hasLicense = hasLicense;
		this.source = new SearchOptions();
	}
	
	public TourSearchSettings() {
		this(null);
	}
	
	public TourSearchSettings(Coordinate baseArea) {
		this(baseArea, false);
	}
	
	public void setArea(Coordinate area) {
		this.area = area;
		// A null area leaves the previous location text in place.
		if (area!=null) {
			this.location = CoordinateText.toCsv(3, area);
		}
	}
	
	public Coordinate getArea() {
		return this.area;
	}
	
	public String getLocation() {
		return this.location;
	}
	
	public String getTourId() {
		return this.tourId;
	}
	
	public TourSearchSettings setTourId(String tourId) {
		this.tourId = tourId;
		return this;
	}
	
	public String toSettingsString() {
		ParsedPropertyMap ppm = new ParsedPropertyMap();
		// Seven keys are stored. Area, location, offset, limit, tourId and hasLicense are not
		// stored, so after fromSettingsString they take the constructor defaults.
		ppm.put((Object) "SearchSource", (Object) this.source.serialize());
		ppm.put((Object) "SearchMode", (Object) ("" + this.mode.getCode()));
		ppm.put((Object) "SearchDuration", (Object) ("" + this.duration.getCode()));
		ppm.put((Object) "SearchSort", (Object) ("" + this.sort.getCode()));
		ppm.put((Object) "SearchType", (Object) ("" + ActivityType.combineCodes(this.tourTypes)));
		ppm.put((Object) "SearchDifficulty", (Object) ("" + this.difficulty.getCode()));
		ppm.put((Object) "SearchDistance", (Object) ("" + this.distance.getAmount()));
		return ppm.toString();
	}
	
	public static TourSearchSettings fromSettingsString(String input) {
		// Starts from defaults and then overwrites each stored field.
		TourSearchSettings result = new TourSearchSettings();
		ParsedPropertyMap ppm = new ParsedPropertyMap(input);
		result.source = SearchOptions.parse(ppm.getOrEmpty("SearchSource"));
		result.mode = Direction.fromCode(ppm.getInt("SearchMode"));
		result.duration = Exposure.fromCode(ppm.getInt("SearchDuration"));
		result.sort = Surface.fromCode(ppm.getInt("SearchSort"));
		result.tourTypes = ActivityType.filterByCode(ppm.getInt("SearchType"));
		result.difficulty = Grade.fromCode(ppm.getInt("SearchDifficulty"));
		result.distance = Fee.fromAmount(ppm.getInt("SearchDistance"));
		return result;
	}
	
	public TourSearchSettings copy() {
		TourSearchSettings result = new TourSearchSettings();
		// Only source is copied deeply. tourTypes is the same list object, so editing the copy's
		// types also changes this object's types, and the fields not listed keep their defaults.
		result.source = this.source.copy();
		result.mode = this.mode;
		result.duration = this.duration;
		result.sort = this.sort;
		result.tourTypes = this.tourTypes;
		result.difficulty = this.difficulty;
		result.distance = this.distance;
		return result;
	}

	/**
	 * Compares the search-settings to a second set.
	 * @param other: The other search-settings.
	 * @param ignoreDistanceAndSort: Whether the distance and sort should be ignored.
	 * @return true if the settings differ.
	 */
	public boolean differsFrom(TourSearchSettings other, boolean ignoreDistanceAndSort) {
		// Seven fields are compared, five when distance and sort are ignored. For example,
		// settings that differ only in sort return false when ignoreDistanceAndSort is true.
		if (!this.source.equals(other.source)) return true;
		if (this.mode != other.mode) return true;
		if (this.duration != other.duration) return true;
		if (!CollectionUtils.collectionsEqual(this.tourTypes, other.tourTypes)) return true;
		if (this.difficulty != other.difficulty) return true;
		if (!ignoreDistanceAndSort) {
			if (this.distance != other.distance) return true;
			if (this.sort != other.sort) return true;
		}
		
		return false;
	}

	public String toXml() {
		StringBuffer result=new StringBuffer();
		result.append("<?xml version='1.0' encoding='utf-8' ?>");
		result.append("<search ");
		// Round trips send only the transliterated location as name; other modes send the distance
		// amount as area plus the raw location.
		if (this.mode==Direction.roundTrip) {
			if (this.location!=null) result.append("name='" + StringUtil.transliterateGerman(this.location) + "' ");
		} else {
			if (this.distance!=null) result.append("area='" + this.distance.getAmount() + "' ");
			if (this.location!=null) result.append("location='" + this.location + "' ");
		}
		result.append("duration='" + this.duration.getCode() + "' ");
		result.append("type='" + ActivityType.combineCodes(this.tourTypes) + "' ");
		result.append("experience='" + this.difficulty.getCode() + "' ");
		result.append("sort='" + this.sort.getCode() + "' ");
		result.append("offset='" + this.offset + "' ");
		result.append("limit='" + this.limit + "' ");
		if (this.tourId != null) result.append("tourId='" + this.tourId + "' ");
		// The inverse of hasLicense is sent, so a licensed user sends hasnolicense='false'.
		result.append("hasnolicense='" + ("" + !this.hasLicense).toLowerCase() + "' ");
		// Device properties are appended inside the element, before it is closed.
		DeviceInfo.getInstance().appendProperties(result);
		result.append("/>");
		return result.toString();
	}

}
