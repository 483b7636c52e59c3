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
import javax.microedition.ui.aq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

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
			assertEquals(expected[i], list.d(i).text);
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
		for (int i = 0; i < details.k(); i++)
			if (details.b(i) instanceof ActivatableItem) {
				((ActivatableItem) details.b(i)).a(aq.a, details.b(i));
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
		details.a(DisplayManager.defaultFont, details);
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
}
