package fendelor.apps.navBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.os.Looper;

import fendelor.apps.navBrowser.init.step.InitStep;
import fendelor.apps.navBrowser.init.step.InitStepRunner;
import fendelor.apps.navBrowser.init.step.StepContext;
import fendelor.store.PropertyManager;

@RunWith(MidletTestRunner.class)
public class InitStepRunnerTest {

	@Test
	public void theFirstStartDownloadsTheServersOnlineMapsOnce() throws Exception {
		// the server's online maps folder and its listing
		java.io.File served = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "server");
		java.io.File online = new java.io.File(served, "downloads/onlinemaps");
		online.mkdirs();
		java.nio.file.Files.write(new java.io.File(online, "@files").toPath(), "@files\n/Topo.apemap\n".getBytes("ISO-8859-1"));
		java.nio.file.Files.write(new java.io.File(online, "Topo.apemap").toPath(), ("name=Topo\nminzoom=5\nmaxzoom=12\nnetfolder=true\n"
				+ "url=http://127.0.0.1:1/tiles/@Z/@X/@Y.png\n").getBytes("ISO-8859-1"));
		app.map3.TileServerStandIn server = app.map3.TileServerStandIn.start().serving(served);
		System.setProperty("server.url", server.getBaseUrl());
		MIDlet.a = RuntimeEnvironment.getApplication();
		// Fresh settings: the settings object would keep the record ids of the last test's store.
		Field settings = PropertyManager.class.getDeclaredField("instance");
		settings.setAccessible(true);
		settings.set(null, null);
		PropertyManager.getInstance().setString("prop.step.alreadyrun", "");
		NavBrowser app = Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		StartApp.frame(app);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("\"downloadOnlineMap\"", PropertyManager.getInstance().getString("prop.step.alreadyrun"));
		// the step fetched the online map and installed it where its info says
		java.io.File installed = new java.io.File(app.readSetting("net/512x512/maps").replaceFirst("^file:/*", "/"), "Topo/Topo.apemap");
		for (int i = 0; i < 50 && !installed.exists(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.clearProperty("server.url");
		server.stop();
		assertTrue(installed.exists());

		// the next start finds the step recorded and runs nothing
		final int[] runs = { 0 };
		new InitStepRunner(app, PropertyManager.getInstance()) {
			@Override
			protected void runStep(StepContext context, InitStep step) {
				runs[0]++;
			}
		}.runSteps(null, null);
		assertEquals(0, runs[0]);
		assertEquals("\"downloadOnlineMap\"", PropertyManager.getInstance().getString("prop.step.alreadyrun"));
	}

	/** A first start on a device with a card (as in NavBrowserTest): the card is chosen. */
	@Test
	public void theFirstStartWritesNavInfoIntoTheFolderOnTheStorageChosen() throws Exception {
		java.io.File card = new java.io.File("/dev/shm/card-" + System.nanoTime());
		card.mkdirs();
		java.nio.file.Files.createSymbolicLink(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "extSdCard").toPath(), card.toPath());
		try {
			app.map3.MapLayer2DTest.forgetSettings();
			NavBrowser app = Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			StartApp.frame(app);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			MenusAndSettingsTest.tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NavBrowserTest.label(card));
			assertTrue(new java.io.File(card, "navbr/navbr.info").isFile());
		} finally {
			NavBrowserTest.deleteTree(card);
		}
	}
}
