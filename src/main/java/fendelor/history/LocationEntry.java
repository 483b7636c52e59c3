/*
 * A named map position kept in the history. Opening it shows the position on the map and, when the
 * entry belongs to a history, reports the change so that an auto-saving history moves it to the
 * front. Two entries match only on an equal name and exactly equal latitude and longitude.
 */
package fendelor.history;

import shared.onyx.geo.Coordinate;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.Variant;
import fendelor.geo.CoordinateText;

public class LocationEntry extends BaseEntry {

	protected String name;
	protected Coordinate location;

	public LocationEntry(String name, Coordinate location) {
		this.name = name;
		this.location = location;
	}

	@Override
	public void open() {

		AppContext.getApp().getMapController().addItem(Variant.SHOW_LOCATION, location);
        
		if (history != null) {
			
			history.onEntryChanged(this);
		}
	}

	@Override
	public String getName() {
		return this.name;
	}

	public Coordinate getLocation() {
		return this.location;
	}
	
	@Override
	public String serialize() {

		// Read back by FileHistory.parseEntry, which takes the coordinate from the second field
		// and the name from the third.
		return "LocationEntry;" + CoordinateText.toCsv(3, location) + ";" + name;
	}
	
	@Override
	public boolean equals(Object object) {

		if (object instanceof LocationEntry) {

			LocationEntry entry = (LocationEntry)object;
			
			if (!(name.equals(entry.name))) {
				return false;
			}
			else if (location.getLatitude() != entry.getLocation().getLatitude()) {
				return false;
			}
			else if (location.getLongitude() != entry.getLocation().getLongitude()) {
				return false;
			}
		}
		else {
			return false;
		}
		
		return true;
	}

	@Override
	public int hashCode() {

		return name.hashCode();
	}
}
