package shared.onyx.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import onyx.db.SqliteConnection;
import shared.onyx.db.Database;
import shared.onyx.geo.BoundingBox;
import shared.onyx.geo.Coordinate;
import shared.onyx.poi.Feature;
import shared.onyx.poi.Poi;
import shared.onyx.poi.PoiCluster;
import shared.onyx.util.DynamicArray;

/**
 * The POI database of PoiDatabase: POIs written to a ClusterCache over SQLite are found by name
 * and near a point, and two close POIs are one cluster at a low zoom.
 */
@RunWith(RobolectricTestRunner.class)
public class ClusterCacheTest {

	private static final int HUT = 10002;
	private Database db;
	private ClusterCache cache;
	private Poi lamsenjoch, falken;

	@Before
	public void open() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pois.db");
		file.delete();
		db = SqliteConnection.open(file.getPath(), true);
		cache = new ClusterCache(db);
		lamsenjoch = new Poi("Lamsenjochhuette", HUT, new Coordinate(47.4178, 11.6253, 1953));
		falken = new Poi("Falkenhuette", HUT, new Coordinate(47.4209, 11.6155, 1848));
		cache.write(lamsenjoch);
		cache.write(falken);
		cache.write(new Poi("Kaerlingerhaus", HUT, new Coordinate(47.5231, 12.9573, 1630)));
	}

	@After
	public void close() {
		cache.refresh();
	}

	@Test
	public void findsStoredPoisByNameAndNearAPoint() {
		DynamicArray<Feature> byName = cache.searchByName("Falken", new Coordinate(47.4, 11.6, 0), 0);
		assertEquals(1, byName.size());
		assertEquals("Falkenhuette", byName.get(0).getName());

		DynamicArray<Feature> near = cache.queryByCategories(0,
				new BoundingBox(new Coordinate(47.52, 12.95, 0), 0.02), null);
		assertEquals(1, near.size());
		assertEquals("Kaerlingerhaus", near.get(0).getName());
	}

	@Test
	public void closePoisAreOneClusterAtALowZoom() {
		BoundingBox area = new BoundingBox(new Coordinate(47.42, 11.62, 0), 0.05);
		assertEquals(2, cache.queryByCategories(0, area, null).size());

		// Level 6 tiles are 7 degrees wide: the far hut of the same tile comes along on its own.
		DynamicArray<Feature> low = cache.queryByCategories(6, area, null);
		assertEquals(2, low.size());
		PoiCluster cluster = (PoiCluster) (low.get(0) instanceof PoiCluster ? low.get(0) : low.get(1));
		assertEquals(2, cluster.getChildCount());
		assertTrue(cluster.getChildIds().contains(lamsenjoch.getId()));
		assertTrue(cluster.getChildIds().contains(falken.getId()));
	}
}
