package fendelor.menu.tour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.microedition.io.file.UriUtil;
import javax.microedition.midlet.MidletTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import app.map3.MapCommandHandlerTest;
import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.tour.search.TourServerStandIn;
import fendelor.tracks.TrackSearchScreen;
import fendelor.ui.DisplayManager;
import shared.onyx.menu.MenuEntry;
import shared.onyx.tour.parse.TourLoader;
import shared.onyx.menu.MenuItemDef;
import shared.onyx.microedition.lcdui.ItemContainer;
import shared.onyx.util.MenuCommand;

@RunWith(MidletTestRunner.class)
public class TourInfoTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** A tour pack as the tour server sends it: the track and the tour's page text. */
	private static byte[] tourPack() throws Exception {
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		String points = "";
		for (int i = 0; i < 80; i++) { // 55.6 m apart, climbing
			points += "(" + (47.25 + 0.0005 * i) + ",11.3833," + (393 + 3 * i) + ".0," + (1714557600 + 60 * i) + ")\r\n";
		}
		files.put("/tour.trk", ("[track] v2\r\n(47.255,11.3833)\r\n(47.25,11.3833)\r\n--start--\r\n" + points).getBytes("ISO-8859-1"));
		files.put("/docs/main/tour.txt", ("<img src=on.png> Schwierigkeit <img src=on.png> Erlebnis"
				+ " <b>BESCHREIBUNG Almweg zur Hütte</b> Wegverlauf:</font><br>Vom Parkplatz über die Alm."
				+ "<img src=#profil align=center>").getBytes("ISO-8859-1"));
		return MapCommandHandlerTest.pack(files);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as a device draws the profile chart
	@Config(qualifiers = "w340dp") // bit 0x4 of the screen width loads the tour search plug-in
	public void aTappedTourOpensItsInfoPageWhoseLinksWork() throws Exception {
		File folder = tmp.newFolder("server");
		Files.write(new File(folder, "Alm+weg_1_1_0_1200_300_90_471500112300_0_GT000009.pk").toPath(), tourPack());
		TourServerStandIn server = TourServerStandIn.start(folder);
		System.setProperty("server.url", server.getBaseUrl());
		File touren = null;
		try {
			NavBrowser app = Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			touren = new File(UriUtil.toAbsolutePath(AppContext.getApp().readSetting("touren")));
			touren.mkdirs();
			app.run();
			for (MenuEntry entry : app.getColors().getMenu().getEntries()) {
				MenuItemDef def = entry.getDef();
				if (def.getResource() == MenuCommand.SEARCH_TRACK) {
					def.getListener().onAction(def);
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			TrackSearchScreen screen = (TrackSearchScreen) DisplayManager.getHost().getCurrentScreen();
			((AlertDialog) screen.getView()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			for (int i = 0; i < 100 && DisplayManager.getHost().getCurrentScreen() == screen; i++) {
				idle();
			}
			ListView rows = (ListView) ((ItemContainer) DisplayManager.getHost().getCurrentScreen()).getContentView();
			shadowOf(rows).populateItems();
			rows.performItemClick(rows.getChildAt(0), 0, 0);

			WebView page = null;
			for (int i = 0; i < 100 && (page = find(ShadowDialog.getLatestDialog(), WebView.class)) == null; i++) {
				idle();
			}
			assertNotNull(page);
			String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
			assertTrue(html, html.contains("Almweg zur H&#252;tte"));
			assertTrue(html, html.contains("Vom Parkplatz &#252;ber die Alm."));
			assertTrue(html.contains("<img src=\"data:image/png;base64,")); // the profile chart
			// its line, 5 px thick, from 0 km at 393 m (low) to 4.39 km at 630 m (high), below the caption row
			String png = html.substring(html.indexOf("data:image/png;base64,") + 22);
			byte[] bytes = android.util.Base64.decode(png.substring(0, png.indexOf('"')), 0);
			Bitmap chart = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			int first = -1, last = -1, firstY = 0, lastY = 0, columns = 0;
			for (int x = 0; x < chart.getWidth(); x++) {
				int count = 0, sum = 0;
				for (int y = chart.getHeight() / 10; y < chart.getHeight(); y++) {
					int c = chart.getPixel(x, y);
					count += Color.blue(c) > 200 && Color.red(c) < 100 ? 1 : 0;
					sum += Color.blue(c) > 200 && Color.red(c) < 100 ? y : 0;
				}
				if (count >= 4) {
					first = first < 0 ? x : first;
					firstY = first == x ? sum / count : firstY;
					last = x;
					lastY = sum / count;
					columns++;
				}
			}
			assertTrue(first >= 0 && first < chart.getWidth() / 6 && firstY > chart.getHeight() * 3 / 5);
			assertTrue(last > chart.getWidth() * 6 / 7 && lastY < chart.getHeight() / 4);
			assertTrue(columns > (last - first) * 9 / 10);
			assertTrue(html, html.contains("4.39km · 231HM")); // length and climb of the tour

			// the link to the tour's first picture opens it in a page of its own
			Dialog info = ShadowDialog.getLatestDialog();
			String link = html.substring(html.indexOf("<a href=\"") + 9);
			link = link.substring(0, link.indexOf('"'));
			assertTrue(link, link.endsWith("GT000009/image/0"));
			assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
			for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == info; i++) {
				idle();
			}
			WebView picture = find(ShadowDialog.getLatestDialog(), WebView.class);
			assertTrue(shadowOf(picture).getLastLoadDataWithBaseURL().data.contains(link));
		} finally {
			server.stop();
			System.clearProperty("server.url");
			// the folder outlives the test; later tour searches would find the tour there
			if (touren != null) {
				new File(touren, "Alm+weg_1_1_0_1200_300_90_471500112300_0_GT000009.pk").delete();
			}
		}
	}

	@Test
	public void aTourPageWithoutDifficultyAndRatingStillLoads() throws Exception {
		File folder = tmp.newFolder("Alm+weg_1_1_0_1200_300_90_471500112300_0_GT000009");
		Files.write(new File(folder, "tour.txt").toPath(), (" <b>BESCHREIBUNG Almweg zur Hütte</b> Wegverlauf:</font><br>"
				+ "Vom Parkplatz über die Alm.<img src=#profil align=center>").getBytes("ISO-8859-1"));
		TourLoader page = new TourLoader("file://" + folder.getAbsolutePath(), false);
		assertEquals("Almweg zur Hütte", page.resolve("title"));
		assertNull(page.resolve("hardness"));
	}

	private static void idle() throws InterruptedException {
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private static <T> T find(Dialog dialog, Class<T> type) {
		return dialog == null || dialog.getWindow() == null ? null : find(dialog.getWindow().getDecorView(), type);
	}

	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
