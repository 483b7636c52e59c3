/*
 * Collects commands tagged with map types and returns, per type, arrays of the commands whose
 * entry type is that type or AllMaps. Entries added after setAllOnly are marked enabled, and
 * enabled entries are left out unless the filter was built with includeAll. Each array is built on
 * first request and cached, so later add calls do not change it.
 */
package fendelor.map.filter;

import javax.microedition.ui.Command;

import shared.onyx.util.DynamicArray;

public class MapFilter {

	
	private DynamicArray<MapFilterEntry> entries=new DynamicArray<MapFilterEntry>();


	private Command[] offlineCache;
	private Command[] netCache;
	private Command[] apemapNetCache;
	private boolean allOnly;
	
	private boolean includeAll;


	public MapFilter(boolean includeAll) {
		this.includeAll=includeAll;
	}
	
	public MapFilter setAllOnly() {
		allOnly=true;
		return this;
	}
	
	public MapFilter add(Command file, MapType mapType) {
		return add(file, mapType, mapType);
	}
	
	/**
	 * A different non-null alternative adds a second entry for the same command, and that entry is
	 * never marked enabled.
	 */
	public MapFilter add(Command file, MapType mapType, MapType alternative) {
		
		entries.add(new MapFilterEntry(file, mapType).setEnabled(allOnly));
		
		if (alternative!=null && mapType!=alternative)
			entries.add(new MapFilterEntry(file, alternative));
		
		return this;
			
	}
	
	public Command[] getOfflineFiles() {
		if (offlineCache==null)
			offlineCache=filesOf(MapType.OfflineMaps);
		
		return offlineCache;
	}

	public Command[] getNetFiles() {
		
		if (netCache==null)
			netCache=filesOf(MapType.NetMaps);
		
		return netCache;
	}

	public Command[] getApemapNetFiles() {
		
		if (apemapNetCache==null)
			apemapNetCache=filesOf(MapType.ApemapNetMaps);
		
		return apemapNetCache;
	}

	/**
	 * Example: without includeAll, an enabled AllMaps entry is skipped, while a non-enabled
	 * NetMaps entry appears only in the net list.
	 */
	private Command[] filesOf(MapType mapType) {
		DynamicArray<Command> files=new DynamicArray<Command>();
		
		for(MapFilterEntry item:entries) {
			if (item.getMapType()!=MapType.AllMaps && item.getMapType()!=mapType)
				continue;
			
			if (item.isEnabled() && !includeAll)
				continue;
			
			files.add(item.getFile());
		}
		
		return files.toArray(new Command[files.size()]);
	}
	
}
