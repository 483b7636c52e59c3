package fendelor.tiles;

import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

/**
 * The vector map's data source (as MapVtm opens it over the maps folder) finds a local .map file
 * by the area its header gives: a tile inside that area is queried from the file, one outside not.
 */
@RunWith(MidletTestRunner.class)
public class MultiSourceProviderTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aMapFileIsQueriedForTilesOfItsArea() throws Exception {
		File maps = tmp.newFolder("maps");
		// header of a mapsforge file (version 5) covering 47..48 N, 11..12 E
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(maps, "tirol.map")))) {
			out.writeBytes("mapsforge binary OSM");
			out.writeInt(36);
			out.writeInt(5);
			out.writeLong(60);
			out.writeLong(0);
			out.writeInt(47000000);
			out.writeInt(11000000);
			out.writeInt(48000000);
			out.writeInt(12000000);
		}
		MultiSourceDataSource source = new MultiSourceDataSource();
		source.open("file://" + maps.getAbsolutePath() + "/", "");

		assertEquals(1, query(source, 544, 358).size()); // 47.5 N, 11.5 E at zoom 10
		assertEquals(0, query(source, 0, 0).size());
		source.c();

		// a folder that can't be listed holds no map
		MultiSourceDataSource none = new MultiSourceDataSource();
		none.open("file://" + new File(maps, "tirol.map").getAbsolutePath() + "/", "");
		assertEquals(0, query(none, 544, 358).size());
		none.c();
	}

	/** How the queries of the map files for a zoom 10 tile ended. */
	private static List<org.oscim.h.b_2.a_2> query(MultiSourceDataSource source, int x, int y) {
		final List<org.oscim.h.b_2.a_2> results = new ArrayList<org.oscim.h.b_2.a_2>();
		source.a().a(new org.oscim.e.b.b_2(null, x, y, 10), new org.oscim.h.b_2() {
			public void a(org.oscim.c.e element) {
			}

			public void a(org.oscim.h.b_2.a_2 result) {
				results.add(result);
			}
		});
		return results;
	}
}
