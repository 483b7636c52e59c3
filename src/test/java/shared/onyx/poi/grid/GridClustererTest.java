package shared.onyx.poi.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shared.onyx.geo.Coordinate;
import shared.onyx.poi.Poi;
import shared.onyx.poi.PoiCluster;
import shared.onyx.poi.catalog.PoiTypes;
import shared.onyx.util.DynamicArray;

/** The clustering of the map's POIs (PoiManager): peaks are placed by their height first. */
@RunWith(RobolectricTestRunner.class)
public class GridClustererTest {

	@Test
	public void theHigherOfTwoClosePeaksTakesInTheLowerOneAndAFarOneStands() {
		GridClusterer clusterer = new GridClusterer();
		clusterer.setCellSize(0.01);
		int peak = PoiTypes.getInstance().peak.getId();
		Poi hafelekar = new Poi("Hafelekarspitze", peak, new Coordinate(47.3123, 11.3860, 2334));
		Poi seegrube = new Poi("Seegrube", peak, new Coordinate(47.3100, 11.3840, 1905));
		Poi patscherkofel = new Poi("Patscherkofel", peak, new Coordinate(47.2087, 11.4607, 2246));
		clusterer.addPoi(seegrube, false);
		clusterer.addPoi(hafelekar, false);
		clusterer.addPoi(patscherkofel, false);
		DynamicArray<Poi> shown = clusterer.getClusters();
		assertEquals(2, shown.size());
		assertTrue(shown.contains(patscherkofel));
		PoiCluster both = (PoiCluster) (shown.get(0) == patscherkofel ? shown.get(1) : shown.get(0));
		assertTrue(both.getChildIds().contains(hafelekar.getId()));
		assertTrue(both.getChildIds().contains(seegrube.getId()));
	}
}
