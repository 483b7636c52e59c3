/*
 * Lazily created singleton that builds a fixed, ordered list of statistic objects and drives their
 * updates. start subscribes a handler to Service2 and schedules a one-second timer task that
 * advances the elapsed-time statistic and notifies listeners with code 0. pause and stop cancel
 * that task and unsubscribe the handler. GPS fixes come back through ProgressHandler into
 * onProgress, which updates type-3 statistics. Coordinate events go to type-4 statistics, and game
 * updates go to a few chosen ones. refresh resets type-4 statistics, recomputes them and notifies
 * listeners with code 1.
 */
package fendelor.stats;

import java.util.Timer;
import java.util.TimerTask;

import shared.onyx.util.DynamicArray;
import shared.onyx.geo.Coordinate;
import shared.onyx.geo.FixListener;
import shared.onyx.geo.GpsFix;
import shared.onyx.geo.Track;
import shared.onyx.filter.Filter;

import fendelor.apps.common.AppContext;
import fendelor.geo.Service2;
import fendelor.u.statistics.ExerciseSettings;
import fendelor.u.stats.LevelSource;
import fendelor.u.stats.SpeedLevelTracker;
import fendelor.statistic.AltitudeGainFromTrackStatistic;
import fendelor.statistic.AltitudeGainStatistic;
import fendelor.statistic.AltitudeStatistic;
import fendelor.statistic.AverageHeartRateStatistic;
import fendelor.statistic.AverageSpeedLastStatistic;
import fendelor.statistic.AverageSpeedStatistic;
import fendelor.statistic.AveragePaceLastStatistic;
import fendelor.statistic.AveragePaceStatistic;
import fendelor.statistic.CompassStatistic;
import fendelor.statistic.CurrentHeartRateStatistic;
import fendelor.statistic.DistanceEndStatistic;
import fendelor.statistic.DistanceStartStatistic;
import fendelor.statistic.DistanceStatistic;
import fendelor.statistic.ElapsedTimeStatistic;
import fendelor.statistic.ElevationLossStatistic;
import fendelor.statistic.ElevationGainStatistic;
import fendelor.statistic.GainStatistic;
import fendelor.statistic.HeartRateMaxFromTrackStatistic;
import fendelor.statistic.HeartRateMaxStatistic;
import fendelor.statistic.HourglassStatistic;
import fendelor.statistic.LiveAltitudeStatistic;
import fendelor.statistic.LossStatistic;
import fendelor.statistic.MaxAltitudeStatistic;
import fendelor.statistic.MaxSpeedLastStatistic;
import fendelor.statistic.MaxSpeedPaceLastStatistic;
import fendelor.statistic.MaxSpeedPaceStatistic;
import fendelor.statistic.MaxSpeedStatistic;
import fendelor.statistic.MinAltitudeStatistic;
import fendelor.statistic.SpeedStatistic;
import fendelor.statistic.SpeedTimeStatistic;
import fendelor.statistic.TrackAverageHeartRateStatistic;
import fendelor.statistic.TrackDistanceStatistic;
import fendelor.statistic.TrackGainStatistic;
import fendelor.statistic.TrackLossStatistic;
import fendelor.statistic.TrackMaxAltitudeStatistic;
import fendelor.statistic.TrackMinAltitudeStatistic;
import fendelor.statistic.TrackWaypointDistanceStatistic;
import fendelor.statistic.WaypointDistanceStatistic;

/**
 * Manages the statistic values and keeps them updated.
 */


public class StatisticManagerImpl implements ProgressListener, StatisticManager {
    /**
     * Set inside the constructor before any statistic is built, so a getInstance call made while
     * the statistics are being created finds this object instead of starting a second
     * construction.
     */
    private static StatisticManagerImpl instance;
    /**
     * Written only after instance is assigned, so the unsynchronized fast path in getInstance sees
     * a finished instance; shutdown clears it to force the locked path again.
     */
    private static volatile boolean ready;
    private FixListener eventSink = null;
    /**
     * Created as a SpeedLevelTracker and registered as a StatisticListener through a cast, so the
     * object must implement both types.
     */
    private LevelSource defaultListener = null;
    /**
     * Raw list whose elements are cast back to StatisticListener in notifyListeners; addListener
     * keeps out duplicates.
     */
    private DynamicArray listeners = null;
    private boolean running;
    /**
     * Compared by reference in start and stop to decide whether to reset statistics and whether to
     * forget the owner.
     */
    private Object owner;
    /**
     * Each statistic's position in this list equals the index passed to its constructor.
     */
    private DynamicArray<StatisticValue> statistics = null;
    private ElapsedTimeStatistic tickStatistic;
    private Timer timer;
    private TimerTask tickTask;
    private String[] names = null;
    private int count;
    /**
     * One flag per statistic, sized once all statistics are appended.
     */
    private boolean[] flags = null;
    /**
     * start sets this to 0, and resetStatistics sets it to 2.
     */
    private int state;
    /**
     * Set true by onProgress, onEvent and resetStatistics, including for fixes that onProgress
     * rejects.
     */
    private boolean hasProgress = false;

    private StatisticManagerImpl() {
        statistics = new DynamicArray<>(33);
        listeners = new DynamicArray<>(10);
        // Must come before the first statistic is created: StatisticValue's static manager field
        // calls getInstance, which holds the class lock reentrantly and would otherwise find
        // instance null and recurse into this constructor.
        instance = this;
        eventSink = new ProgressHandler();
        // Passing statistics.size() before each append gives every statistic its own list index,
        // e.g. the elapsed-time statistic gets 0, AltitudeStatistic 1, LiveAltitudeStatistic 2.
        tickStatistic = new ElapsedTimeStatistic(statistics.size());
        statistics.append(tickStatistic);
        statistics.append(new AltitudeStatistic(statistics.size()));
        statistics.append(new LiveAltitudeStatistic(statistics.size()));
        statistics.append(new WaypointDistanceStatistic(statistics.size()));
        statistics.append(new MinAltitudeStatistic(statistics.size()));
        statistics.append(new HourglassStatistic(statistics.size()));
        statistics.append(new MaxAltitudeStatistic(statistics.size()));
        statistics.append(new TrackMaxAltitudeStatistic(statistics.size()));
        statistics.append(new TrackMinAltitudeStatistic(statistics.size()));
        statistics.append(new TrackWaypointDistanceStatistic(statistics.size()));
        statistics.append(new GainStatistic(statistics.size()));
        statistics.append(new TrackGainStatistic(statistics.size()));
        statistics.append(new LossStatistic(statistics.size()));
        statistics.append(new TrackLossStatistic(statistics.size()));
        statistics.append(new AltitudeGainStatistic(statistics.size()));
        statistics.append(new AltitudeGainFromTrackStatistic(statistics.size()));
        statistics.append(new ElevationLossStatistic(statistics.size()));
        statistics.append(new ElevationGainStatistic(statistics.size()));
        statistics.append(new DistanceEndStatistic(statistics.size()));
        statistics.append(new DistanceStartStatistic(statistics.size()));
        statistics.append(new DistanceStatistic(statistics.size()));
        statistics.append(new TrackDistanceStatistic(statistics.size()));
        statistics.append(new SpeedStatistic(statistics.size()));
        statistics.append(new AverageSpeedStatistic(statistics.size()));
        statistics.append(new AverageSpeedLastStatistic(statistics.size()));
        statistics.append(new MaxSpeedPaceStatistic(statistics.size()));
        statistics.append(new MaxSpeedPaceLastStatistic(statistics.size()));
        statistics.append(new SpeedTimeStatistic(statistics.size()));
        statistics.append(new MaxSpeedLastStatistic(statistics.size()));
        statistics.append(new MaxSpeedStatistic(statistics.size()));
        statistics.append(new AveragePaceStatistic(statistics.size()));
        statistics.append(new AveragePaceLastStatistic(statistics.size()));
        statistics.append(new CompassStatistic(statistics.size()));
        statistics.append(new CurrentHeartRateStatistic(statistics.size()));
        statistics.append(new HeartRateMaxStatistic(statistics.size()));
        statistics.append(new AverageHeartRateStatistic(statistics.size()));
        statistics.append(new HeartRateMaxFromTrackStatistic(statistics.size()));
        statistics.append(new TrackAverageHeartRateStatistic(statistics.size()));

        // Taken after the last append, so count and flags cover the whole list.
        count = statistics.size();
        flags = new boolean[ this.statistics.size()];

        defaultListener = new SpeedLevelTracker();
        // Registered first, so it is notified before any listener added later.
        this.addListener((StatisticListener) defaultListener);
        ExerciseSettings.getInstance().registerSettings();
        // Runs only once the list and the default listener exist; refresh does nothing while
        // AppContext.getApp() returns null.
        refresh();
    }

    public static void shutdown() {
        if (instance != null) {
            // Cleared before instance is nulled, so a concurrent or later getInstance takes the
            // synchronized path and builds a new manager.
            ready = false;
            // Passing null cancels the timer and unsubscribes without comparing owners.
            instance.stop(null);
            instance = null;
        }
    }

    @Override
    public StatisticValue getStatistic(int position) {
        // Rejects both negative indexes and indexes equal to or above the size, e.g. -1 or size()
        // both return null.
        if (position < statistics.size() && position >= 0) {
            return statistics.elementAt(position);
        }

        return null;
    }

    @Override
    public DynamicArray<StatisticValue> getStatistics(final int display) {
        if (statistics.isEmpty()) {
            return null;
        } else {
            if (display == 1) {
                return statistics;
            }
            if (display == 2) {
                return statistics.filter(new Filter<StatisticValue>() {
                    @Override
                    public boolean accept(StatisticValue stat) {
                        return stat.isEnabled();
                    }
                });
            }
            return statistics.filter(new Filter<StatisticValue>() {
                @Override
                public boolean accept(StatisticValue stat) {
                    return stat.isEnabled() && stat.getType() == display;
                }
            });
        }
    }

    public static StatisticManager getInstance() {
        // Fast path skips the lock once ready is true; the null check inside the lock stops two
        // threads from both constructing.
        if (!ready) {
            synchronized (StatisticManagerImpl.class) {
                if (instance == null) {
                    instance = new StatisticManagerImpl();
                    ready = true;
                }
            }
        }
        return instance;
    }

    @Override
    public void start(Object uid) {
        // resetStatistics sets state to 2, so starting with a new owner ends with state 2, while
        // restarting with the same owner leaves it at 0.
        state = 0;
        try {
            if (uid != null) {
                // Reference comparison: start(A) after start(A) keeps the accumulated values,
                // while start(B) or a first start(A) resets every statistic, because show code 1
                // matches all of them.
                if (uid != owner) {
                    resetStatistics(1);
                }
            }

            // Set before subscribing, so running stays true even if addListener throws and the
            // exception is only printed.
            running = true;
            Service2.getInstance().addListener(eventSink);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Assigned after the try block, so the owner is recorded even when subscribing failed.
        owner = uid;
        // stop discards the Timer, because a cancelled java.util.Timer cannot schedule again, so a
        // new one is made here when needed.
        if (timer == null) {
            timer = new Timer();
        }

        // Only one tick task exists at a time, so calling start twice does not double the
        // elapsed-time rate.
        if (tickTask == null) {
            tickTask = new TimerTask() {
                @Override
                public void run() {
                    tickStatistic.update((GpsFix) null, 1);
                    notifyListeners(0);
                }
            };

            // First run is immediate, then once per second on the Timer's own thread, so listeners
            // receive code 0 from that thread.
            timer.schedule(tickTask, 0L, 1000L);
        }
    }

    @Override
    public void stop(Object uid) {
        // Cancels the task and unsubscribes before the Timer itself is cancelled and dropped.
        stopTimer();
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        // stop(null) or stop from another owner keeps the owner, so a later start by that owner
        // does not reset values.
        if (uid != null && uid == owner) {
            owner = null;
        }
        this.running = false;
    }

    /**
     * Shared by pause and stop: cancels only the tick task and removes the fix handler, leaving
     * the Timer alive.
     */
    private void stopTimer() {
        try {
            if (tickTask != null) {
                tickTask.cancel();
                tickTask = null;
            }
            // Reads Service2.instance directly, so no Service2 is created just to unsubscribe.
            if (Service2.instance != null) {
                Service2.instance.removeListener(eventSink);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pause() {
        stopTimer();
        // Context 2 tells the elapsed-time statistic about the pause; a later start with the same
        // owner schedules a fresh task on the surviving Timer without resetting.
        tickStatistic.update((GpsFix) null, 2);
    }

    @Override
    public void addListener(StatisticListener listener) {
        if (!listeners.contains(listener)) {
            listeners.append(listener);
        }
    }

    @Override
    public void onProgress(final GpsFix update) {
        boolean full = false;
        // A fix counts only if it is non-null, reports more than one satellite and has a nonzero
        // altitude; e.g. a fix with one satellite updates nothing.
        if (update != null && update.getSatelliteCount() > 1 && update.getPosition().getAltitude() != 0.0F) {
            full = true;
        }

        if (full) {
            for (int i = 0; i < statistics.size(); i++) {
                final StatisticValue stat = statistics.elementAt(i);
                // Only type-3 statistics take GPS fixes here, each with context 1.
                if (stat.type == 3) {
                    stat.update(update, 1);
                }
            }
        }

        this.hasProgress = true;
    }

    @Override
    public void onEvent(Coordinate coord) {
        for (int i = 0; i < statistics.size(); i++) {
            StatisticValue stat = statistics.elementAt(i);
            // Only type-4 statistics receive coordinate events, each with context 4.
            if (stat.type == 4) {
                stat.onEvent(coord, 4);
            }
        }

        this.hasProgress = true;
    }

    @Override
    public void onGameUpdate(GpsFix update) {
        // Statistics are looked up by static indexes, and each null check skips an index outside
        // the list.
        StatisticValue speed = this.getStatistic(SpeedStatistic.index);
        if (speed != null) {
            speed.update(update, 4);
        }

        StatisticValue elevation = this.getStatistic(AltitudeStatistic.position);
        if (elevation != null) {
            elevation.update(update, 4);
        }
        // Unlike refresh, this does not check AppContext.getApp() for null, so callers need an
        // existing app context; the distance-to-start and distance-to-end statistics are updated
        // only when a previous screen exists.
        if (AppContext.getApp().getScreenController().getPreviousScreen() != null) {

            StatisticValue stat = this.getStatistic(DistanceEndStatistic.position);
            if (stat != null) {
                stat.update(update, 4);
            }

            stat = this.getStatistic(DistanceStartStatistic.position);
            if (stat != null) {
                stat.update(update, 4);
            }
        }
    }

    /**
     * Recomputes type-4 statistics with no fix and context 3; refresh calls it right after
     * resetting them, so they start from the unset value.
     */
    private void refreshEventStats() {
        for (int i = 0; i < statistics.size(); i++) {
            StatisticValue stat = statistics.elementAt(i);
            if (stat.type == 4) {
                stat.update((GpsFix) null, 3);
            }
        }
    }

    public LevelSource getDefaultListener() {
        return this.defaultListener;
    }

    public void resetStatistics(int show) {
        for (int i = 0; i < statistics.size(); i++) {
            StatisticValue stat = statistics.elementAt(i);
            // Show code 1 resets every statistic; any other code resets only statistics of that
            // type, e.g. 4 resets just the event statistics.
            if (stat.getType() == show || show == 1) {
                stat.reset();
            }
        }

        this.hasProgress = true;
        this.state = 2;
    }

    @Override
    public void refresh() {
        // Skipped entirely while no app exists, which is the case if the constructor runs before
        // the app context is set.
        if (AppContext.getApp() != null) {
            AppContext.getApp().getScreenController().getPreviousScreen();
            resetStatistics(4);
            this.refreshEventStats();
            // Code 1 lets listeners tell a refresh apart from the once-per-second tick, which
            // sends 0.
            this.notifyListeners(1);
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * Called both from the timer thread and from the caller of refresh, in registration order.
     */
    private void notifyListeners(int id) {
        for (int i = 0; i < listeners.size(); i++) {
            StatisticListener listener = (StatisticListener) listeners.elementAt(i);
            listener.onChanged(id);
        }
    }

    /**
     * Registered with Service2 by start; it forwards each fix to whatever getInstance returns
     * rather than to the enclosing object.
     */
    public class ProgressHandler implements FixListener {
        @Override
        public void onUpdate(Track track, GpsFix fix) {
            ((ProgressListener) StatisticManagerImpl.getInstance()).onProgress(fix);
        }

        @Override
        public int getSize2() {
            return 0;
        }
    }
}
