package fendelor.apps.navBrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.microedition.midlet.MidletTestRunner;
import javax.microedition.ui.ListScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import app.map3.TileServerStandIn;
import com.android.vending.billing.IInAppBillingService;

import fendelor.k.store.ProductDetailForm;
import fendelor.k.store.ProductListForm;
import fendelor.license.LicenseManager;
import fendelor.license.NodeRegistry;
import fendelor.ui.DisplayManager;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActivatableItem;
import shared.onyx.util.StringUtil;

@RunWith(MidletTestRunner.class)
public class RequestRouterTest {

	private static final String BUY_FULL_VERSION = "apemap://store/buy?id=0100000000000000000000000000000000000000";

	private NavBrowser app;

	private void start(String url) throws Exception {
		Intent intent = url != null ? new Intent(Intent.ACTION_VIEW, Uri.parse(url)) : new Intent(Intent.ACTION_MAIN);
		app = Robolectric.buildActivity(NavBrowser.class, intent).setup().get();
		idle();
	}

	private void idle() throws Exception {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			StartApp.frame(app);
			Thread.sleep(25);
		}
	}

	@Test
	public void buyUrlOpensTheProductListSortedByPosition() throws Exception {
		start(BUY_FULL_VERSION);
		ProductListForm list = (ProductListForm) DisplayManager.getHost().getCurrentScreen();
		// the product of the URL's licence first, then the others in catalog order
		String[] expected = { StringTable.availableProductsHeader, "Trailkit Pro", StringTable.otherRegionProductsHeader,
				"Trailkit Tourenservice", "Kompass Komplett", "Kompass Deutschland" };
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], list.getItem(i).text);
	}

	@Test
	public void aPurchaseAttemptLeavesTheProductUnboughtAndLocked() throws Exception {
		IInAppBillingService.Stub.offer("p01", "9,99 EUR", "Trailkit Pro", "");
		start(BUY_FULL_VERSION);
		ProductListForm list = (ProductListForm) DisplayManager.getHost().getCurrentScreen();
		ListView items = (ListView) list.getContentView();
		items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
		idle();
		ProductDetailForm details = (ProductDetailForm) DisplayManager.getHost().getCurrentScreen();
		for (int i = 0; i < details.size(); i++)
			if (details.get(i) instanceof ActivatableItem) {
				((ActivatableItem) details.get(i)).commandAction(ListScreen.SELECT_COMMAND, details.get(i));
				break;
			}
		idle();
		// the user leaves the account chooser the purchase asks for first
		shadowOf(app).receiveResult(shadowOf(app).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		idle();
		// the Play purchase screen was asked for; the billing stand-in never completes it
		assertTrue(shadowOf(app).getLastIntentSenderRequest().requestCode >= 100000000);
		assertFalse(LicenseManager.getInstance().hasLicenseForContent(NodeRegistry.FULL_VERSION));
		assertNull(fendelor.k.store.ProductCatalog.getInstance().getProducts(false)[2].primaryTransaction);
		// the user cancels the purchase screen: the wait ends and Back leads to the list again
		shadowOf(app).callOnActivityResult(shadowOf(app).getLastIntentSenderRequest().requestCode, Activity.RESULT_CANCELED, null);
		idle();
		details.commandAction(DisplayManager.backCommand, details);
		idle();
		assertSame(list, DisplayManager.getHost().getCurrentScreen());
		assertFalse(LicenseManager.getInstance().hasLicenseForContent(NodeRegistry.FULL_VERSION));
	}

	@Test
	public void geoUrlPutsThePointOnTheMap() throws Exception {
		start("geo:47.2692,11.4041?q=Innsbruck");
		// the map now shows the point of the URL
		assertEquals(47.2692, app.getMapController().getTopPoint().getLatitude(), 1e-4);
		assertEquals(11.4041, app.getMapController().getTopPoint().getLongitude(), 1e-4);
	}

	@Test
	public void trackFileUrlCopiesTheFileIntoTheTracksFolder() throws Exception {
		File gpx = new File(RuntimeEnvironment.getApplication().getCacheDir(), "walk.gpx");
		byte[] content = "<?xml version=\"1.0\"?>\n<gpx><trk><trkseg><trkpt lat=\"47.1\" lon=\"11.1\"/></trkseg></trk></gpx>\n".getBytes("UTF-8");
		Files.write(gpx.toPath(), content);
		start(null);
		String copy = StringUtil.joinPath(app.readSetting("tracks"), "walk.gpx");
		app.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(gpx)));
		idle();
		assertArrayEquals(content, Files.readAllBytes(new File(copy.replaceFirst("^file://", "/")).toPath()));
	}

	private static File local(String url) {
		return new File(url.replaceFirst("^file:/*", "/"));
	}

	@Test
	public void aTxtFileHoldingGpxBecomesAGpxTrackWithItsPoints() throws Exception {
		File txt = new File(RuntimeEnvironment.getApplication().getCacheDir(), "route.txt");
		Files.write(txt.toPath(), ("<?xml version=\"1.0\"?>\n<gpx><trk><trkseg><trkpt lat=\"47.1\" lon=\"11.1\"/>"
				+ "<trkpt lat=\"47.2\" lon=\"11.2\"/></trkseg></trk></gpx>\n").getBytes("UTF-8"));
		start(null);
		app.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(txt)));
		idle();
		assertTrue(new File(local(app.readSetting("tracks")), "route.gpx").exists());
		assertEquals(2, app.getScreenController().getNextScreen().getPointCount());
	}

	@Test
	public void anApemapFileIsInstalledWhereItsInfoSaysShownWithoutTheMenuAndUpdatedFromTheServer() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Topo.apemap");
		String info = "name=Topo\nnickname=Topo\nminzoom=5\nnetfolder=true\nurl=http://127.0.0.1:1/tiles/@Z/@X/@Y.png\n";
		Files.write(file.toPath(), (info + "maxzoom=12\n").getBytes("ISO-8859-1"));
		// the server's copy of the online map differs
		File served = new File(RuntimeEnvironment.getApplication().getCacheDir(), "server");
		new File(served, "downloads/onlinemaps").mkdirs();
		Files.write(new File(served, "downloads/onlinemaps/Topo.apemap").toPath(), (info + "maxzoom=14\n").getBytes("ISO-8859-1"));
		TileServerStandIn server = TileServerStandIn.start().serving(served);
		System.setProperty("server.url", server.getBaseUrl());
		try {
			start(null);
			app.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
			// the file is installed and opened on a worker thread while the UI thread waits
			Thread.sleep(1500);
			idle();
			// the map info's netfolder puts it among the online maps
			File installed = new File(local(app.readSetting("net/512x512/maps")), "Topo/Topo.apemap");
			assertEquals("Topo", app.getMapController().getPosition().getName());
			// shown on the UI thread: the main menu is closed over it
			assertNull(MenusAndSettingsTest.find(app.getWindow().getDecorView(), StringTable.mainMenuTitle));
			for (int i = 0; i < 50 && !new String(Files.readAllBytes(installed.toPath()), "ISO-8859-1").contains("maxzoom=14"); i++) {
				idle();
			}
			assertTrue(new String(Files.readAllBytes(installed.toPath()), "ISO-8859-1").contains("maxzoom=14"));
		} finally {
			System.clearProperty("server.url");
			server.stop();
		}
	}

	@Test
	public void theMapOfAnOpenedZipIsUnpackedAndImportedWithItsAtlas() throws Exception {
		File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "alps.zip");
		java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip));
		out.putNextEntry(new java.util.zip.ZipEntry("vtAlps.map"));
		out.write(new byte[3000]);
		out.close();
		start(null);
		app.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(zip)));
		idle();
		File folder = new File(local(app.readSetting("maps")), "vtAlps");
		assertEquals(3000, new File(folder, "vtAlps.map").length());
		assertTrue(new String(Files.readAllBytes(new File(folder, "atlas.mf").toPath()), "ISO-8859-1").contains("MapName=vtAlps"));
	}

	@Test
	public void aLegacyDownloadLinkAsksForItsPermissionAndThenRunsItsCallback() throws Exception {
		start(null);
		final int[] runs = { 0 };
		// as the list of unfinished downloads opens the link
		shared.onyx.web.ParsedUrl url = new shared.onyx.web.ParsedUrl("apemap://maps/legacyDownload?name=android.permission.READ_EXTERNAL_STORAGE");
		url.setCacheEntry(new shared.onyx.util.Callback() {
			@Override
			public void run() {
				runs[0]++;
			}
		});
		app.openUrl(url);
		idle();
		assertEquals(0, runs[0]);
		org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(app).getLastRequestedPermission();
		assertArrayEquals(new String[] { "android.permission.READ_EXTERNAL_STORAGE" }, asked.requestedPermissions);
		app.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { android.content.pm.PackageManager.PERMISSION_GRANTED });
		assertEquals(1, runs[0]);
	}

	/**
	 * A download's progress dialog (DownloadUrlHandler) shows the link it is given and keeps the
	 * device awake while it is open.
	 */
	@Test
	public void aDownloadsDialogShowsItsLinkAndKeepsTheDeviceAwakeUntilDismissed() throws Exception {
		start(null);
		onyx.microedition.lcdui.ProgressDialogView dialog = new onyx.microedition.lcdui.ProgressDialogView("Downloading", "Topo.map", true);
		dialog.show();
		dialog.setLinkText("http://127.0.0.1:1/info");
		idle();
		android.os.PowerManager.WakeLock lock = org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock != null && lock.isHeld());
		android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(MenusAndSettingsTest.find(shown.getWindow().getDecorView(), StringTable.linkLabel) != null);
		dialog.dismiss();
		assertFalse(lock.isHeld());
	}
}
