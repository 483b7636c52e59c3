/*
 * Holds one command, its map type and an enabled flag; setEnabled returns the entry, so MapFilter
 * can set the flag while creating it.
 */
package fendelor.map.filter;

import javax.microedition.ui.Command;

class MapFilterEntry {
	
	private Command file;
	private MapType mapType;
	private boolean enabled;
	
	public MapFilterEntry(Command file, MapType mapType) {
		this.file=file;
		this.mapType=mapType;
	}

	public Command getFile() {
		return file;
	}

	public MapType getMapType() {
		return mapType;
	}

	public MapFilterEntry setEnabled(boolean enabled) {
		this.enabled=enabled;
		return this;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
