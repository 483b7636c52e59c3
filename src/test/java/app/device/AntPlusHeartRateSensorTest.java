package app.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MidletTestRunner;
import javax.microedition.ui.DisplayController;
import javax.microedition.ui.WidgetHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import fendelor.apps.navBrowser.Recording;
import fendelor.store.PropertyManager;
import shared.onyx.lang.StringTable;
import shared.onyx.util.MenuCommand;

/**
 * The ANT+ heart-rate sensor is the app's heart-rate service: RECORD_TRACK starts it with the
 * statistics, and what the monitor (the plug-in stand-in) reports shows on the recording's page.
 */
@RunWith(MidletTestRunner.class)
public class AntPlusHeartRateSensorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String PLUGIN = a.b.a.a.a.a.a_2.d();

    private Recording run;

    @Before
    public void start() {
        run = new Recording();
    }

    @After
    public void end() {
        run.end();
    }

    /** Waits (up to 10 s) until the page's heart-rate tile shows the text. */
    private String heartRateShown(String expected) throws InterruptedException {
        WidgetHost host = (WidgetHost) DisplayController.getInstance((MIDlet) null).currentView;
        String shown = null;
        for (int i = 0; i < 100 && !expected.equals(shown); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            shown = Recording.tile(host, StringTable.CURRENT_HEARTRATE_TITLE);
        }
        return shown;
    }

    @Test
    public void monitorReadingsShowOnTheRecordingsPage() throws Exception {
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = PLUGIN;
        plugin.applicationInfo = new ApplicationInfo();
        plugin.applicationInfo.packageName = PLUGIN;
        shadowOf(run.app.getPackageManager()).installPackage(plugin);
        float[] knots = new float[40];
        Arrays.fill(knots, 48.6f);
        run.replay(tmp.newFile("ride.nmea"), knots, 2);
        run.choose(MenuCommand.RECORD_TRACK);
        run.waitForPoints(2);

        a.b.a.a.a.a.a_2.feed(96);
        assertEquals("96", heartRateShown("96"));
        a.b.a.a.a.a.a_2.feed(131);
        assertEquals("131", heartRateShown("131"));
        // the readings go into the recording's points too
        run.waitForPoints(run.app.getScreenController().getCurrentScreen().getPointCount() + 1);
        assertEquals(131, run.app.getScreenController().getCurrentScreen().getLastPoint().heartRate);
        run.choose(MenuCommand.RECORD_TRACK);
        // the sensor is kept as the chosen one
        assertEquals("ANT+", PropertyManager.getInstance().getString("HeartRateServiceState_selectedService"));
    }

    @Test
    public void recordingWithoutThePluginOffersItInTheMarket() throws Exception {
        run.choose(MenuCommand.RECORD_TRACK);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(run.app).getNextStartedActivity();
        assertEquals("market://details?id=" + PLUGIN, market.getDataString());
        run.choose(MenuCommand.RECORD_TRACK);
    }
}
