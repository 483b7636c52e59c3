package a.b.a.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.EnumSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ANT+ plug-in library (a device): AntPlusHeartRatePcc, the channel to a heart
 * rate monitor. There is no ANT radio here. a(activity, context, resultReceiver, stateReceiver)
 * (requestAccess) answers on the main thread, like the plug-in: DEPENDENCY_NOT_INSTALLED while
 * the package manager does not know the plug-in package d(), else SUCCESS with a new channel.
 * A test or run gives the monitor's readings with feed(heartRate): each value goes to the data
 * receiver of every channel that has one (a(receiver), subscribeHeartRateDataEvent), until the
 * channel is released with e() (releaseAccess).
 */
public class a_2 extends a.b.a.a.a.b.a_2 {

    /** onNewHeartRateData(estTimestamp, eventFlags, computedHeartRate, heartBeatCount). */
    public interface a_3 {
        void a(long estTimestamp, EnumSet<a.b.a.a.a.a.a.b_2> eventFlags, int computedHeartRate,
                long heartBeatCount);
    }

    private static final CopyOnWriteArrayList<a_2> open = new CopyOnWriteArrayList<a_2>();

    private volatile a_3 dataReceiver;
    private long beats;

    private a_2() {
    }

    /** requestAccess: the answer comes through resultReceiver on the main thread. */
    public static void a(Activity activity, final Context context, final a.b.a.a.a.b.a_2.b_2<a_2> resultReceiver,
            a.b.a.a.a.b.a_2.a_3 stateReceiver) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!installed(context)) {
                    resultReceiver.a(null, a.b.a.a.a.a.a.c.DEPENDENCY_NOT_INSTALLED, a.b.a.a.a.a.a.a_2.DEAD);
                    return;
                }
                a_2 channel = new a_2();
                open.add(channel);
                resultReceiver.a(channel, a.b.a.a.a.a.a.c.SUCCESS, a.b.a.a.a.a.a.a_2.TRACKING);
            }
        });
    }

    /** getMissingDependencyPackageName: the package of the ANT+ plug-ins. */
    public static String d() {
        return "com.dsi.ant.plugins.antplus";
    }

    /** subscribeHeartRateDataEvent; null unsubscribes. */
    public void a(a_3 receiver) {
        dataReceiver = receiver;
    }

    /** releaseAccess: the channel gets no more readings. */
    public void e() {
        dataReceiver = null;
        open.remove(this);
    }

    /**
     * One reading of the monitor, in beats per minute, for every open channel with a data
     * receiver. The beat count counts the readings a channel got.
     */
    public static void feed(int heartRate) {
        long now = System.currentTimeMillis();
        for (a_2 channel : open) {
            a_3 receiver = channel.dataReceiver;
            if (receiver != null) {
                long count;
                synchronized (channel) {
                    count = ++channel.beats;
                }
                receiver.a(now, EnumSet.noneOf(a.b.a.a.a.a.a.b_2.class), heartRate, count);
            }
        }
    }

    private static boolean installed(Context context) {
        try {
            context.getPackageManager().getPackageInfo(d(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
