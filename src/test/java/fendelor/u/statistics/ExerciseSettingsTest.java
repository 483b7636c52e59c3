package fendelor.u.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import javax.microedition.midlet.MidletTestRunner;
import javax.microedition.ui.TextField;
import javax.microedition.ui.ChoiceGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import android.app.AlertDialog;
import android.os.Looper;

import fendelor.apps.navBrowser.Recording;
import fendelor.statistic.WaypointDistanceStatistic;
import fendelor.store.PropertyScreen;
import fendelor.stats.StatisticManagerImpl;
import fendelor.ui.DisplayManager;
import shared.onyx.lang.StringTable;
import shared.onyx.track.Track;
import shared.onyx.util.MenuCommand;

/**
 * The exercise profile is in the settings from the start; a recording with it shows the calories
 * the profile's calculator gives.
 */
@RunWith(MidletTestRunner.class)
public class ExerciseSettingsTest {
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

    @Test
    public void walkingProfileFromTheSettingsGivesTheCaloriesOfTheRecording() throws Exception {
        run.choose(MenuCommand.PROPERTIES);
        PropertyScreen screen = (PropertyScreen) DisplayManager.getHost().getCurrentScreen();
        ChoiceGroup exercise = null;
        TextField weight = null;
        for (int i = 0; i < screen.size(); i++) {
            if (screen.get(i) instanceof ChoiceGroup && shared.onyx.langjava.StringTable.runningChoice.equals(((ChoiceGroup) screen.get(i)).getString(0))) {
                exercise = (ChoiceGroup) screen.get(i);
            } else if (screen.get(i) instanceof TextField && StringTable.weightSetting.equals(((TextField) screen.get(i)).getLabel())) {
                weight = (TextField) screen.get(i);
            }
        }
        assertNotNull(exercise);
        exercise.setSelectedIndex(1, true); // walking
        weight.setString("75");
        ((AlertDialog) screen.getView()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // 25 m a fix, 2 m up: a grade of 8 %
        float[] knots = new float[40];
        Arrays.fill(knots, 48.6f);
        run.replay(tmp.newFile("walk.nmea"), knots, 2);
        run.choose(MenuCommand.RECORD_TRACK);
        run.waitForPoints(16);
        Track track = run.app.getScreenController().getCurrentScreen();
        run.choose(MenuCommand.RECORD_TRACK);

        // walking (the default walking style, speed walking: factor 1.04), 75 kg, 8 %: kcal per
        // metre; the calculator warms up over 10 points and takes the points to the second last
        double perMetre = ((0.05 * 8 + 0.95) * 75 + 0.84) * 1.04 / 1000;
        double kcal = -1;
        for (int i = 10; i < track.getPointCount() - 1; i++) {
            kcal += perMetre * track.getPoint(i).greatCircleMeters(track.getPoint(i - 1));
        }
        assertTrue(kcal > 10);
        float shown = StatisticManagerImpl.getInstance().getStatistic(WaypointDistanceStatistic.position).getFloatValue();
        assertEquals((int) kcal, shown, 1);
    }
}
