package app.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MidletTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import app.services.ServiceLocator;
import fendelor.apps.common.AppContext;
import fendelor.statistic.CurrentHeartRateStatistic;
import fendelor.stats.StatisticManagerImpl;
import fendelor.stats.StatisticValue;
import shared.onyx.service.AbstractService;
import shared.onyx.service.Describable;
import shared.onyx.service.RouteFinder;
import shared.onyx.service.ServiceState;
import shared.onyx.service.Store;

/**
 * The ANT+ heart-rate sensor behind the platform's services: what the monitor (the plug-in
 * stand-in) reports reaches the live heart-rate statistic.
 */
@RunWith(MidletTestRunner.class)
public class AntPlusHeartRateSensorTest {

    private static final String PLUGIN = a.b.a.a.a.a.a_2.d();

    private Activity activity;
    private final AntPlusHeartRateSensor sensor = new AntPlusHeartRateSensor();
    /** The status codes the sensor reports (3 connected, 1 failed). */
    private final List<Integer> status = new ArrayList<>();

    private final Store receiver = new Store() {
        public void putFlag(Describable key, boolean value) { }
        public void putString(int code, String text) { status.add(code); }
        public void putLong(long time, int bpm) { }
    };

    @Before
    public void platform() {
        // No app runs here: the statistics built on the way refresh only for a running app.
        AppContext.clearApp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MIDlet.a = activity;
        ServiceLocator.getInstance().setServices(new AbstractService() {
            @Override
            public RouteFinder createRouteFinder() {
                return null;
            }

            @Override
            public ServiceState getCurrentState() {
                return sensor;
            }
        });
    }

    @After
    public void end() {
        sensor.reset();
        ServiceLocator.getInstance().setServices(null);
        StatisticManagerImpl.shutdown();
    }

    @Test
    public void monitorReadingReachesTheCurrentHeartRateStatistic() throws Exception {
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = PLUGIN;
        plugin.applicationInfo = new ApplicationInfo();
        plugin.applicationInfo.packageName = PLUGIN;
        shadowOf(activity.getPackageManager()).installPackage(plugin);

        sensor.start(receiver, 0);
        shadowOf(Looper.getMainLooper()).idle();
        a.b.a.a.a.a.a_2.feed(72);

        StatisticValue current = StatisticManagerImpl.getInstance().getStatistic(CurrentHeartRateStatistic.position2);
        current.update(null, 1);
        assertEquals(3, (int) status.get(0));
        assertEquals(72, current.getIntValue());
    }

    @Test
    public void missingPluginFailsAndOffersItInTheMarket() throws Exception {
        sensor.start(receiver, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, (int) status.get(0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + PLUGIN, market.getDataString());
    }
}
