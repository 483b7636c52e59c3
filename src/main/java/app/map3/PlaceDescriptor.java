/*
 * Wraps either a map descriptor or a plain name string; getName and getLabel read the descriptor
 * when one was given, and otherwise fall back to the name, with the label reduced to its file
 * name.
 */
package app.map3;

import shared.onyx.file.FileTask;
import fendelor.map.atlas.MapDescriptor2;

public class PlaceDescriptor {
	private MapDescriptor2 source;
	private String name;

	public PlaceDescriptor(MapDescriptor2 source) {
		this.source = source;
	}

	public PlaceDescriptor(String name) {
		this.name = name;
	}

	public String getName() {
		if (source != null) {
			return source.getLocalizedName(false);
		}
		else 
			return name;		
	}

	public String getLabel() {
		if (source != null)
			return source.nickname;
		else 
			return FileTask.getFileName(name);		
	}

	public MapDescriptor2 getSource() {
		return source;
	}
	
	/**
	 * True only for objects built from a String, because the descriptor constructor leaves name
	 * null.
	 */
	public boolean isStringBased () {
		return name != null;
	}
}
