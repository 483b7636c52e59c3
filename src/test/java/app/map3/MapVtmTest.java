package app.map3;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import android.os.Looper;

import fendelor.apps.navBrowser.NavBrowser;
import shared.onyx.util.MenuCommand;
import fendelor.map.atlas.MapAtlas;

@RunWith(MidletTestRunner.class)
public class MapVtmTest {

	@Test
	public void vectorBFromTheLayerMenuOfTheVectorViewSetsTheHikingTheme() throws Exception {
		NavBrowser app = MapLayer2DTest.startApp();
		MapLayer2DTest.writeAtlas(app, MapLayer2DTest.local(app.getPath("maps")), "Nordkette", "http://127.0.0.1:1/none");
		MapAtlas.loadAtlasesOrdered(7, new StringBuffer());
		assertTrue(app.loadMapFrom(MapAtlas.findByName("Nordkette"), null, MapView.MapType.MAP_TYPE_FROM_DESCRIPTOR));
		TileSizeInfoTest.choose(app, MenuCommand.MAP_VECTOR);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		MapView map = (MapView) app.getMapController();
		// the layer menu of the map button, its settings tab: the vector themes
		LayerMenuTest.tapMapButton(app);
		LayerMenuTest.chooseTab(app, 3);
		LayerMenuTest.clickRow(app, MenuCommand.VECTOR_B.getLabel(), false);
		assertSame(org.oscim.g.f.HIKING, ((org.oscim.f.c) map.getPayload()).getTheme());
	}

	@After
	public void forget() throws Exception {
		MapLayer2DTest.forgetSettings();
	}
}
