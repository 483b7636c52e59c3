package fendelor.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MidletTestRunner;
import javax.microedition.ui.Form;
import javax.microedition.ui.TextField;
import javax.microedition.ui.LabelView;
import javax.microedition.ui.DisplayController;
import javax.microedition.ui.WidgetHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import fendelor.apps.navBrowser.Recording;
import fendelor.statistic.AverageSpeedStatistic;
import fendelor.statistic.CurrentHeartRateStatistic;
import fendelor.statistic.DistanceStatistic;
import fendelor.statistic.ElapsedTimeStatistic;
import fendelor.statistic.GainStatistic;
import fendelor.statistic.MaxAltitudeStatistic;
import fendelor.statistic.MaxSpeedPaceStatistic;
import fendelor.statistic.MaxSpeedStatistic;
import fendelor.statistic.MinAltitudeStatistic;
import fendelor.statistic.SpeedStatistic;
import fendelor.u.statistics.RecordingMenuItem;
import fendelor.ui.DisplayManager;
import onyx.microedition.lcdui.SearchableBar;
import shared.onyx.lang.StringTable;
import shared.onyx.track.Track;
import shared.onyx.util.MenuCommand;

/**
 * RECORD_TRACK starts the live statistics of the recording (StatisticManagerImpl) and shows them
 * on the recording's page in the map screen's widget area; chosen again, it stops them.
 */
@RunWith(MidletTestRunner.class)
public class StatisticManagerImplTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Recording run;

    @Before
    public void start() {
        run = new Recording();
    }

    @After
    public void end() {
        run.end();
    }

    private static float stat(int position) {
        return StatisticManagerImpl.getInstance().getStatistic(position).getFloatValue();
    }

    @Test
    public void recordingShowsItsLiveStatisticsOnItsPage() throws Exception {
        // 25 m a second (90 km/h), climbing 2 m a fix
        float[] knots = new float[40];
        Arrays.fill(knots, 48.6f);
        run.replay(tmp.newFile("ride.nmea"), knots, 2);
        StatisticManager stats = StatisticManagerImpl.getInstance();
        long started = System.currentTimeMillis();
        run.choose(MenuCommand.RECORD_TRACK);
        run.waitForPoints(16);
        Thread.sleep(1100); // a tick of the clock
        shadowOf(Looper.getMainLooper()).idle();
        // the recording's page is the widget shown, its tiles show the values
        WidgetHost host = (WidgetHost) DisplayController.getInstance((MIDlet) null).currentView;
        assertTrue(host.isWidgetModeActive());
        assertEquals(RecordingMenuItem.class.getName(), host.getCurrentWidgetId());
        assertEquals(stats.getStatistic(DistanceStatistic.position).getFormattedValue(),
                Recording.tile(host, StringTable.DISTANCE_TITLE));
        Track track = run.app.getScreenController().getCurrentScreen();
        run.choose(MenuCommand.RECORD_TRACK);
        long seconds = (System.currentTimeMillis() - started) / 1000;
        assertFalse(stats.isRunning());
        assertNotEquals(RecordingMenuItem.class.getName(), host.getCurrentWidgetId());

        double metres = stat(DistanceStatistic.position) * 1000;
        // along the fixes recorded, to where the last fix was
        assertTrue(metres > 15 * 25);
        assertEquals(track.getFirstPoint().greatCircleMeters(track.getLastPoint()), metres, 30);
        // the time runs with the clock from RECORD_TRACK to RECORD_TRACK
        float elapsed = stat(ElapsedTimeStatistic.index) / 1000;
        assertEquals(seconds, elapsed, 2);
        // average: the distance over that time
        assertEquals(metres / elapsed * 3.6, stat(AverageSpeedStatistic.index), 0.15 * metres / elapsed * 3.6);
        // the current speed is the fixes', the maximum is not below it
        assertEquals(90, stat(SpeedStatistic.index), 20);
        assertTrue(stat(MaxSpeedPaceStatistic.index) >= stat(SpeedStatistic.index));
        // the maximum as a pace: minutes and seconds a kilometre
        String[] pace = stats.getStatistic(MaxSpeedStatistic.index).getFormattedValue().split(":");
        assertEquals(3600 / stat(MaxSpeedPaceStatistic.index), Integer.parseInt(pace[0].trim()) * 60 + Integer.parseInt(pace[1].trim()), 4);
        // climbing all the way
        assertEquals(stat(MaxAltitudeStatistic.position) - stat(MinAltitudeStatistic.position), stat(GainStatistic.position), 3);
        assertTrue(stat(GainStatistic.position) >= 30);
    }

    @Test
    public void tileGivenTheHighestPriorityComesFirstOnThePage() throws Exception {
        run.choose(MenuCommand.RECORD_TRACK);
        shadowOf(Looper.getMainLooper()).idle();
        WidgetHost host = (WidgetHost) DisplayController.getInstance((MIDlet) null).currentView;
        assertNotEquals(StringTable.CURRENT_HEARTRATE_TITLE, firstTitle(host));
        // a tap on the heart-rate tile's icon opens its form: priority 39, back
        View title = find(host, StringTable.CURRENT_HEARTRATE_TITLE);
        ((ViewGroup) title.getParent().getParent()).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Form form = (Form) DisplayManager.getHost().getCurrentScreen();
        ((TextField) form.get(2)).setString("39");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(StringTable.CURRENT_HEARTRATE_TITLE, firstTitle(host));
        assertEquals(39, StatisticManagerImpl.getInstance().getStatistic(CurrentHeartRateStatistic.position2).getPriority());
    }

    @Test
    public void pageMenuNavigatesToTheStartOfTheRecording() throws Exception {
        float[] knots = new float[40];
        Arrays.fill(knots, 48.6f);
        run.replay(tmp.newFile("ride.nmea"), knots, 2);
        run.choose(MenuCommand.RECORD_TRACK);
        run.waitForPoints(3);
        WidgetHost host = (WidgetHost) DisplayController.getInstance((MIDlet) null).currentView;
        for (RecordingMenuItem page : SearchableBar.findViews((ViewGroup) host, RecordingMenuItem.class)) {
            page.openMenu(); // its menu button
        }
        shadowOf(Looper.getMainLooper()).idle();
        // the recording's operations: navigate
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView list = SearchableBar.findViews((ViewGroup) menu.getWindow().getDecorView(), ListView.class).iterator().next();
        assertEquals(1, list.getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        Track track = run.app.getScreenController().getCurrentScreen();
        Intent navigate = shadowOf(run.app).getNextStartedActivity();
        assertEquals("geo:" + track.getFirstPoint().getLatitude() + "," + track.getFirstPoint().getLongitude(), navigate.getDataString());
    }

    /** The title of the first tile on the recording's page. */
    private static String firstTitle(View host) {
        for (RecordingMenuItem page : SearchableBar.findViews((ViewGroup) host, RecordingMenuItem.class)) {
            for (TextView text : SearchableBar.findViews(page, TextView.class)) {
                if (((ViewGroup) text.getParent()).getChildAt(0) instanceof LabelView) { // a tile: value over title
                    return text.getText().toString();
                }
            }
        }
        return null;
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
