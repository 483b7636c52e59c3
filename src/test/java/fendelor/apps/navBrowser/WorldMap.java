package fendelor.apps.navBrowser;

import java.io.File;
import java.nio.file.Files;

import app.map3.LocationHolder;
import app.map3.MapView;
import fendelor.map.atlas.MapAtlas;
import shared.onyx.geo.Coordinate;

/** Test helper: one OSM level covering the world in the app's maps folder, shown at a point. */
public class WorldMap {

	public static void show(NavBrowser app, double lat, double lon) throws Exception {
		install(app);
		LocationHolder at = new LocationHolder();
		at.point = new Coordinate(lat, lon, 0f);
		app.loadMapFrom(MapAtlas.findByName("World"), at, MapView.MapType.MAP_TYPE_FROM_DESCRIPTOR);
	}

	/** Installs the map without showing it. */
	public static void install(NavBrowser app) throws Exception {
		File atlas = new File(app.getPath("maps").replaceFirst("^file:/*", "/"), "World");
		new File(atlas, "z12").mkdirs();
		Files.write(new File(atlas, "atlas.mf").toPath(),
				"MapNickName=World\nVersion=5\nmapType0=z12\nmapName0=World12\n".getBytes("ISO-8859-1"));
		int size = 256 << 12;
		Files.write(new File(atlas, "z12/map.mf").toPath(), ("MapNickName=World12\nVersion=5\nMapWidth=" + size
				+ "\nMapHeight=" + size + "\nRefSection0=0,0,85.0511,-180," + size + ",0,85.0511,179.9999," + size + ","
				+ size + ",-85.0511,179.9999\nMapName=World12\nMapPrefix=\nMapPath=\nProjection=OSM,12\nTiledColumns="
				+ (1 << 12) + "\nTiledRows=" + (1 << 12) + "\nTiledWidth=256\nTiledHeight=256\n").getBytes("ISO-8859-1"));
		File net = new File(app.getString("net").replaceFirst("^file:/*", "/"));
		net.mkdirs();
		Files.write(new File(net, "@files").toPath(), "@files\n".getBytes("ISO-8859-1"));
		MapAtlas.loadAtlasesOrdered(7, new StringBuffer());
	}

	/** Takes the map away again: the app folder the start gives outlives the test. */
	public static void remove(NavBrowser app) throws Exception {
		delete(new File(app.getPath("maps").replaceFirst("^file:/*", "/"), "World"));
		MapAtlas.loadAtlasesOrdered(7, new StringBuffer());
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}
}
