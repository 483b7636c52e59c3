package fendelor.map.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.microedition.midlet.MidletTestRunner;
import javax.microedition.ui.Image;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;

import shared.onyx.airspace.AirspaceShape;
import shared.onyx.geo.Coordinate;
import shared.onyx.util.ByteData;

import app.map3.TiledMapPostprocessorManager;
import fendelor.apps.navBrowser.NavBrowser;

/**
 * An overlay file turned on as the layer menu's overlays tab does (setOverlayFiles) is drawn by the
 * tile postprocessor into each tile the map decodes.
 */
@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AirspaceOverlayTileSourceTest {

	/** A filled polygon (type 4, fill "Area=2") of colour 1 (red) over 47.90..47.95 N, 11.05..11.10 E. */
	private static final String OVERLAY = "[Overlay]\nSymbols=1\n"
			+ "[Symbol 1]\nTyp=4\nCol=1\nArea=2\nPunkte=4\n"
			+ "XKoord0=11.05\nYKoord0=47.95\nXKoord1=11.10\nYKoord1=47.95\n"
			+ "XKoord2=11.10\nYKoord2=47.90\nXKoord3=11.05\nYKoord3=47.90\n";

	/** A chart of 0.001 degrees per pixel with its top left corner at 48 N, 11 E. */
	private static final AirspaceShape CHART = new AirspaceShape() {
		public boolean isFilled() { return false; }
		public int getPriority() { return -1; }
		public boolean isLabelled() { return false; }
		public ByteData getStyle() { return null; }
		public boolean appendTo(StringBuilder builder) { return false; }
		public boolean contains(Coordinate point) { return true; }
		public boolean isClosed() { return false; }
		public boolean isEmpty() { return false; }
		public double getArea() { return 1; }

		public int[] pixelsFor(Coordinate c, int[] xy) {
			xy[0] = (int) Math.round((c.getLongitude() - 11) * 1000);
			xy[1] = (int) Math.round((48 - c.getLatitude()) * 1000);
			return xy;
		}

		public Coordinate pointAt(int x, int y) {
			return new Coordinate(48 - y / 1000.0, 11 + x / 1000.0, 0);
		}
	};

	@After
	public void reset() throws Exception {
		TiledMapPostprocessorManager.getInstance().setOverlayFiles(new String[0]);
		TiledMapPostprocessorManager.reset();
	}

	@Test
	public void overlayTurnedOnDrawsItsPolygonIntoATile() throws Exception {
		Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup();
		File file = File.createTempFile("zones", ".ovl");
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(OVERLAY.getBytes("UTF-8"));
		}
		TiledMapPostprocessorManager overlays = TiledMapPostprocessorManager.getInstance();
		assertTrue(overlays.setOverlayFiles(new String[] {"file://" + file.getAbsolutePath()}));

		Image tile = Image.createImage(256, 256, true);
		overlays.drawIcon(CHART, 1.0F, 1, 1, tile);

		int[] rgb = new int[1];
		tile.getRGB(rgb, 0, 1, 75, 75, 1, 1);
		assertEquals(0xFF0000, rgb[0] & 0xFFFFFF);
		tile.getRGB(rgb, 0, 1, 150, 150, 1, 1);
		assertEquals(0, rgb[0]);
	}

	/** An overlay that could not be loaded is loaded when it is turned on again. */
	@Test
	public void overlayTurnedOnAgainAfterAFailedLoadIsLoaded() throws Exception {
		app.map3.MapLayer2DTest.forgetSettings(); // settings of this test's app alone
		Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup();
		File file = File.createTempFile("zones", ".ovl");
		file.delete();
		String[] files = new String[] {"file://" + file.getAbsolutePath()};
		TiledMapPostprocessorManager overlays = TiledMapPostprocessorManager.getInstance();
		try {
			overlays.setOverlayFiles(files);
			fail();
		} catch (Exception missing) {
		}
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(OVERLAY.getBytes("UTF-8"));
		}
		try {
			assertTrue(overlays.setOverlayFiles(files));
			assertTrue(overlays.hasDelegate());
		} finally {
			overlays.setOverlayFiles(new String[0]);
			app.map3.MapLayer2DTest.forgetSettings();
		}
	}
}
