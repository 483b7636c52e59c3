/*
 * A location entry saved under its own type tag. It counts as equal to any location entry with the
 * same name, ignoring coordinates, and a null name gives hash 1.
 */
package fendelor.history;

import shared.onyx.geo.Coordinate;
import fendelor.geo.CoordinateText;

public class LastLocationEntry extends LocationEntry {

	public LastLocationEntry(String name, Coordinate location) {
		super(name, location);
	}
	
	@Override
	public String serialize() {

		return "LastLocationEntry;" + CoordinateText.toCsv(3, location) + ";" + name;
	}

	
	@Override
	public boolean equals(Object object) {

		if (object instanceof LocationEntry) {

			LocationEntry entry = (LocationEntry)object;
			if (!(name.equals(entry.name))) {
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

		return ((name != null) ? name.hashCode() : 1);
	}	
}
