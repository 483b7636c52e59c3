package app.map3;

import fendelor.map.atlas.MapDescriptor2;

/**
 * Interface to execute user actions assigned to map layer entries.
 */
public interface MapActions2
{
	/**
	 * Processes the specified map with a map loader.
	 * @param map map descriptor
	 */
	public void openMap(MapDescriptor2 map, Runnable exitListener);

	/**
	 * Checks access to the specified map and activates it.
	 * @param map map descriptor
	 */
	public void selectMap(MapDescriptor2 map, Runnable runnable);
}
