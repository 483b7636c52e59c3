/*
 * Loads the bytes as properties; when they carry the MapAtlasOpen marker a MapAtlas2 is built from
 * them, otherwise the raw bytes and version go to MapAtlas.
 */
package fendelor.map.atlas;

import java.io.ByteArrayInputStream;

import shared.onyx.util.PropertyMap;

import app.map3.MapInfo;

public final class MapAtlasReader {

	public static MapAtlas read(byte[] bytes, int version) throws Exception {
		
		PropertyMap map=new PropertyMap();
		map.load(new ByteArrayInputStream(bytes));
		
		if (MapAtlas2.isAtlasOpen(map))
			return new MapAtlas2(new MapInfo().parseProperties(map));
		
		return new MapAtlas(bytes, version);
	}

}
