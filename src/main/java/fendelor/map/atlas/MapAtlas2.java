/*
 * Builds an atlas from a MapInfo, which comes from a file, from an mbtiles database's metadata or
 * from a property map. configure creates one map descriptor per zoom level, counting down from the
 * maximum zoom to the minimum, and adds each as a "Zoom n" reference. With virtual HD, one extra
 * zoom above the maximum is made and kept as topLevel, not as a reference. getTileAt steps back
 * through the references to reach that top level. appendOnlineKey builds tile URLs from the
 * reader's key template.
 */
package fendelor.map.atlas;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import onyx.db.SqliteConnectionFactory;

import shared.onyx.file.FileTask;
import shared.onyx.m.tiles.MbtilesLayer;
import shared.onyx.geo.Coordinate;
import shared.onyx.util.MessageTemplate;
import shared.onyx.util.PropertyMap;
import shared.onyx.util.StringUtil;

import app.map3.MapInfo;
import app.map3.MapItem;

public class MapAtlas2 extends MapAtlas {

	
	private MessageTemplate tileSource2;
	private MapDescriptor topLevel;
	private MapInfo reader;
	
	
	/**
	 * Returns the reference one index before the given descriptor, topLevel for index 0 (null
	 * unless virtual HD set it), or null when the descriptor is not a reference.
	 */
	public MapDescriptor getTileAt(MapDescriptor left) {
		int ix=indexOf(left);
		
		if (ix>=0) {

			if (ix>0)
				return getMapDescriptor(--ix);
			
			return topLevel;
		}
		
		return null;
	}
	
	/**
	 * Matches by identity, not equals, so only the descriptor instances created by configure are
	 * found.
	 */
	private int indexOf(MapDescriptor map) {
		int ix=0;
		int count=getMapReferenceCount();
		
		while(ix<count) {
			if (map==getMapDescriptor(ix))
				return ix;
			++ix;
		}
		return -1;
	}

	
	public MapAtlas2(MapInfo reader) {
		this.reader=reader;
		configure(reader, this);
		flags=14;
	}

	@Override
	public String getLocalizedName(boolean actual) {
		if (reader!=null)
			return reader.getFile();
		
		return null;
	}
	
	
	@Override
	public String getPath() {
		if (reader!=null)
			return reader.getFile();
		
		return null;
	}
	
	@Override
	public PropertyMap toMap(PropertyMap map, boolean debug) {
		map=super.toMap(map, debug);
		
		if (reader!=null)
			reader.writeProperties(map);
		
		// This marker is what isAtlasOpen checks, which lets MapAtlasReader rebuild this type from
		// saved properties.
		map.put("MapAtlasType", "MapAtlasOpen");
		
		return map;
		
	}
	
	public Integer getZoomParam(int zoom) {
		
		if (reader!=null)
			return reader.getAlphaBlending(zoom);
		
		return null;
	}

	
	public static boolean isAtlasOpen(PropertyMap map) {
		return "MapAtlasOpen".equals(map.getOrEmpty("MapAtlasType"));
	}

	
	/**
	 * A key that is null or at most two characters leaves the URL unchanged. With no template,
	 * "?key" is appended. A template starting with "http" forms the whole URL; any other template
	 * is appended to serverUrl. The template is parsed once into tileSource2, so later changes to
	 * the reader's template are not seen.
	 */
	@Override
	public String appendOnlineKey(String serverUrl, int zoomAndEncryption, int tx, int ty) {
		
		String keyText=getOnlineKey();
		
		if (keyText==null || keyText.length()<=2)
			return serverUrl;
		
		String keyTemplate=reader.getKeyTemplate();
		if (StringUtil.isEmptyOrNull(keyTemplate))
			return serverUrl+"?"+keyText;
		
				
		if (tileSource2==null)
			tileSource2=new MessageTemplate(keyTemplate);
				
		if (keyTemplate.startsWith("http"))
			return tileSource2.formatWithString(tx,  ty,  zoomAndEncryption, keyText);
		
		return serverUrl + tileSource2.formatWithString(tx,  ty,  zoomAndEncryption, keyText);
	}	
	
	public static MapAtlas2 fromFile(final String path) {
		return new MapAtlas2(findMapInfo(path));
	}

	
	
	/**
	 * The task loads into the same MapInfo instance that is returned.
	 */
	public static MapInfo findMapInfo(final String path) {
		final MapInfo info=new MapInfo();
		
		new FileTask(path, 1) {

			@Override
			protected void process(InputStream input, OutputStream output, Object arg) {
				info.load(input, path);
			}
		}.execute3();

		
		return info;
	}

	/**
	 * The database layer is refreshed in the finally block whether or not reading the metadata
	 * succeeds; exceptions still reach the caller.
	 */
	public static MapAtlas2 fromDatabase(final String path) {
		
		MbtilesLayer db=null;
		
		try {
			db=new MbtilesLayer(SqliteConnectionFactory.instance, path);
			MapInfo info=new MapInfo().parseProperties(db.toMetadata());
			
			return new MapAtlas2(info);
		}
		finally {
			if (db!=null)
				db.refresh();
		}
		
	}

	/**
	 * Paths ending in .pk2, .pk or .mbtiles (in any case) are kept; any other path is reduced to
	 * its parent path, as FileTask.getParentPath gives it.
	 */
	private static String normalizePath(String path) {
		if (path==null)
			return path;
		
		String lower=path.toLowerCase();
		
		if (lower.endsWith(".pk2") || lower.endsWith(".pk") || lower.endsWith(".mbtiles"))
			return path;
		
		return FileTask.getParentPath(path);
	} 
	
	private static void configure(MapInfo reader, MapAtlas2 maps) {
		int tileSize=reader.getTileSize();
		
		// The corners span latitude ±85 and nearly ±180 longitude, so every zoom map covers almost
		// the whole world.
		Coordinate northWest=new Coordinate(85,-179.999,0.0F);
		Coordinate northEast=new Coordinate(85,179.999,0.0F);
		Coordinate southEast=new Coordinate(-85,179.999,0.0F);

		
		maps.mapVersion=1;
		maps.mapName = reader.getName();
		maps.nickname=reader.getDisplayName();
		maps.setMapDescription(reader.getDescription());
		
		maps.is3dAllowed=true;
		maps.formatVersion=8;

		maps.boundingBox=reader.getBoundingBox();
		
		maps.setOverlay(reader.isOverlay());

		
		String pkPath=normalizePath(reader.getFile());
		boolean virtual=reader.isVirtualHd();
		int maxZoom=reader.getMaxZoom();
		int minVirtualZoom=reader.getMinZoomVirtual();

		int zoom=maxZoom;
		
		// Example: max zoom 16, min 10, virtual HD: the loop starts at 17, zoom 17 becomes
		// topLevel, and zooms 16 down to 10 become references.
		if (virtual)
			zoom+=1;  // create one more map for virtual zoom
		
		while(zoom>=reader.getMinZoom()) {
			String friendlyName=reader.getDisplayName()+zoom;

			MapDescriptor map=MapFactory.createMap(pkPath, reader.getUrl(), tileSize, tileSize, northWest, northEast, southEast, zoom, reader.isHd(), friendlyName, 5);
			// Every level at or above minVirtualZoom is flagged virtual, including the extra top
			// level.
			map.info2.isVirtual=(zoom>=minVirtualZoom);
			map.info2.encryptionMode=reader.getEncryptionMode();
			
			map.setParent(maps);
			
			// virtual is cleared after the first pass, so only the highest zoom becomes topLevel.
			if (virtual) {
				maps.topLevel=map;
				virtual=false;
				
			}
			else 
			{
				MapItem item=new MapItem(maps, "Zoom "+zoom, map.nickname);
				item.setRenderer(map);
				
				maps.addMapReference(item);
			}
		
			--zoom;
		}
		
		// Runs only after all references have been added, then settings are loaded on top of the
		// built atlas.
		maps.renumberReferences();
		maps.loadSettings();
	}

	
	@Override
	public boolean isAlias() {
		return reader.isVirtualHd();
	}


	@Override
	protected void linkReferences(Hashtable map) {
		
	}
	
}
