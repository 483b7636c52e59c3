/*
 * Lazily lists map and atlas descriptors behind a single shared instance. The first getMaps or
 * getAtlases call runs load, which reads the @files listing under the storage base path and fills
 * both arrays. getAtlases also rescans the net/512x512/maps data folder on every call and appends
 * what it finds. reset drops the instance, so the next getInstance builds a fresh one that reloads
 * on use.
 */
package app.map3;

import java.util.Vector;

import shared.onyx.file.FileList;
import shared.onyx.file.FileTask;
import shared.onyx.file.StorageManager;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Logger;
import fendelor.apps.common.AppContext;
import fendelor.map.atlas.MapAtlas;
import fendelor.map.atlas.MapDescriptor;
import fendelor.map.atlas.MapDescriptor2;
import fendelor.map.loader.ApemapSourceType;
import fendelor.map.loader.LoadedSource;

public class NetMapDescriptors {

	/**
	 * Created on the first getInstance and cleared by reset.
	 */
	private static NetMapDescriptors instance;

	private MapDescriptor2[] atlases;
	private MapDescriptor2[] maps;
	
	public MapDescriptor2[] getMaps() throws Exception {
		if (maps == null) {
			load();
		}
		return maps;
	}

	public MapDescriptor2[] getAtlases() throws Exception {
		if (atlases == null) {
			load();
		}
		// Net atlases are rescanned every call, not cached with the listing-based ones.
		return MapDescriptor2.concat(atlases, getNetAtlases());
	}

	/**
	 * Load all map sources from the net maps folder
	 * 
	 * @return empty array if none found
	 */
	public MapDescriptor2[] getNetAtlases() throws Exception {
		DynamicArray<MapDescriptor2> ret = new DynamicArray<MapDescriptor2>();
		String mapsDir= AppContext.getApp().getDataPath("net/512x512/maps");
		FileList list = new FileList(1, new String[] { mapsDir });
		ApemapSourceType apm = new ApemapSourceType();
		for (int i=0; i < list.size(); i++) {
			FileList.Entry entry = list.get(i);
			// Only URLs the source type accepts are loaded. A null source or atlas is skipped
			// silently.
			if (apm.accepts(entry.getUrl())) {
				LoadedSource loadedSource = apm.load(entry.getUrl());
				if (loadedSource != null) {
					MapAtlas atlas = loadedSource.getAtlas();
					if (atlas!=null)
						ret.add(atlas);
				}
			}
		}
		// The array is empty when the folder holds no usable atlas.
		return ret.toArray(new MapDescriptor2[ret.size()]);
	}
		
	public static NetMapDescriptors getInstance() {
		if (instance==null) 
			try {
				instance = new NetMapDescriptors();
			} catch (Exception e) {
				// Any failure is logged, then rethrown unchecked with the cause's message.
				Logger.logErrorWithCause("Creating NetMapDescriptors()", e);
				throw new RuntimeException("NetMapDescriptors: "+e.getMessage());
			}
		return instance;	
	}
		
	public static void reset() {
		instance = null;
	}
	
	private void load() throws Exception {
		String basePath = StorageManager.getInstance().getBasePath(true);
		scanFolder(basePath);
	}

	private void scanFolder(String basePath) throws Exception {
		// Element 0 of the @files listing is skipped. Each name is appended to basePath unchanged,
		// so it must carry its own leading separator.
		// A net folder with no listing yet (a fresh start) holds no net maps.
		Vector<String> files = FileTask.exists(basePath+"/@files") ? FileTask.readLastLines(basePath+"/@files", -1) : new Vector<String>();
		int i, sz=files.size();
		DynamicArray<MapAtlas> lats = new DynamicArray<MapAtlas>();
		DynamicArray<MapDescriptor> lmaps = new DynamicArray<MapDescriptor>();
		for(i=1; i<sz; i++) {
			String fn = files.elementAt(i);
			// With basePath "/sd/ape" and name "/maps/a/map.mf", the manifest path is
			// "/sd/ape/maps/a/map.mf".
			String pn = basePath+fn;
			// Names ending in neither "map.mf" nor "atlas.mf" are ignored.
			if (fn.endsWith("map.mf"))
				lmaps.append(new MapDescriptor(pn, false,null));
			else if (fn.endsWith("atlas.mf")) {
				MapAtlas atl = new MapAtlas(pn);
				// A repeated atlas, equal by MapAtlas's own equality, is kept once.
				if (!lats.contains(atl))
					lats.append(atl);
			}
		}
		// Both arrays are replaced together, so after load neither getter triggers another load.
		this.atlases = MapDescriptor2.toArray(lats);
		this.maps = MapDescriptor2.toArray(lmaps);
	}
	
}
