package fendelor.stats;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MidletTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.app.Activity;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.ScreenController;
import fendelor.geo.Service2;
import fendelor.navigation3.TrackRecorder;
import fendelor.statistic.AverageSpeedStatistic;
import fendelor.statistic.DistanceStatistic;
import fendelor.statistic.GainStatistic;
import shared.onyx.geo.Coordinate;
import shared.onyx.geo.GpsFix;
import shared.onyx.track.ExportOptions;
import shared.onyx.track.Track;
import shared.onyx.track.TrackPoint;
import shared.onyx.track.TrackStats;

/**
 * GPS fixes reach the recording track (TrackRecorder) and the live statistics
 * (StatisticManagerImpl) the way the app wires them: both listen to the position source.
 */
@RunWith(MidletTestRunner.class)
public class StatisticManagerImplTest {

    private static final int FIXES = 10;
    /** Metres per 0.001 degree along a meridian, as the app measures a degree (60 nm). */
    private static final double STEP = 0.001 * 60 * 1.1515 * 1609.344;

    /** The position source, standing where the GPS receiver stands; state 1: it has a fix. */
    static class FixSource extends Service2 {
        private GpsFix last;

        @Override
        protected int getState() {
            return 1;
        }

        @Override
        public GpsFix getLastFix() {
            return last;
        }

        void send(GpsFix fix) {
            last = fix;
            fixUpdated(fix);
        }
    }

    /** Answers the named methods, everything else with null, false or 0. */
    @SuppressWarnings("unchecked")
    static <T> T stub(Class<T> type, final Map<String, Object> answers) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, args) -> {
            if (answers.containsKey(m.getName())) {
                return answers.get(m.getName());
            }
            Class<?> r = m.getReturnType();
            return r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
        });
    }

    static GpsFix fix(TrackPoint position) {
        Map<String, Object> a = new HashMap<>();
        a.put("getPosition", position);
        a.put("isFixed", true);
        a.put("getSatelliteCount", 8);
        a.put("getTime", position.getTimeMillis());
        return stub(GpsFix.class, a);
    }

    private Track track;
    private long t0;

    @Before
    public void recording() {
        MIDlet.a = Robolectric.buildActivity(Activity.class).setup().get();
        // The recording began 30 s before each of the fixes but the last, which is now.
        t0 = System.currentTimeMillis() / 1000 - 30 * (FIXES - 1);
        track = new Track(new ExportOptions(), (String) null);
        track.startTime = t0 * 1000;
        track.viewState = new TrackStats(track);
        track.finish(); // a running recording: its time goes on with the clock
        Map<String, Object> screens = new HashMap<>();
        screens.put("getCurrentScreen", track);
        Map<String, Object> host = new HashMap<>();
        host.put("getScreenController", stub(ScreenController.class, screens));
        AppContext.setApp(stub(AppHost.class, host));
    }

    @After
    public void end() {
        StatisticManagerImpl.shutdown();
        AppContext.clearApp();
        Service2.instance = null;
    }

    @Test
    public void fixesOfAClimbGiveDistanceAverageSpeedAndClimb() {
        FixSource gps = new FixSource();
        Service2.instance = gps;
        TrackRecorder recorder = new TrackRecorder(track);
        gps.addListener(recorder);
        StatisticManager stats = StatisticManagerImpl.getInstance();
        stats.start(track);
        try {
            for (int i = 0; i < FIXES; i++) {
                // 0.001 degree north each, level to the second fix, then 6 m up each
                float altitude = 500 + 6 * Math.max(0, i - 1);
                gps.send(fix(new TrackPoint(new Coordinate(47.0 + 0.001 * i, 11.0, altitude), null, null, t0 + 30 * i)));
            }
        } finally {
            stats.stop(track);
            gps.removeListener(recorder);
        }

        double metres = STEP * (FIXES - 1);
        assertEquals(metres / 1000, stats.getStatistic(DistanceStatistic.position).getFloatValue(), 0.002);
        double kmh = metres / (30 * (FIXES - 1)) * 3.6;
        assertEquals(kmh, stats.getStatistic(AverageSpeedStatistic.index).getFloatValue(), 0.3);
        assertEquals(6 * (FIXES - 2), stats.getStatistic(GainStatistic.position).getIntValue());
    }
}
