/*
 * Android foreground service that owns the system LocationManager and exposes it through static
 * helpers. startService2 launches it; onCreate stores the instance and, on Android O and later,
 * creates the notification channel, then onStart posts the foreground notification and sets
 * running. The location helpers skip their work until both instance and running are set, and
 * waitForStart polls for that. Listener registration and removal are posted to the UI thread and
 * so happen after the helper returns, while the provider and status queries run on the caller's
 * thread.
 */
package javax.microedition.location;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import javax.microedition.midlet.MIDlet;
import javax.microedition.ui.DisplayController;

import onyx.platform.AppInitializer;
import onyx.app.R;
import shared.onyx.util.Logger;

public class LocationService extends Service {
	/**
	 * Set in onCreate and never cleared here; the static helpers reach the LocationManager through
	 * it.
	 */
	private static LocationService instance;
	/**
	 * Volatile because waitForStart polls it from another thread while onStart sets it.
	 */
	private static volatile boolean running;
	private final IBinder binder = new LocalBinder();
	private LocationManager locationManager;
	private NotificationManager notificationManager;
	/**
	 * The same id creates the channel and builds the notification; on Android O and later they
	 * must match for the notification to show.
	 */
	private static String channelId = "apemap_channel";

	public class LocalBinder extends Binder {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (locationManager == null) {
			locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		}
		instance = this;
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// onCreate runs before onStart, so the channel exists before the notification is posted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(channelId, "apemap", NotificationManager.IMPORTANCE_LOW);
			channel.setDescription("apemap GPS");
			notificationManager.createNotificationChannel(channel);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// On Android O and later a service begun with startForegroundService must call
		// startForeground soon after; that call is made inside startForegroundNotification.
		instance.startForegroundNotification();
		running = true;
	}

	@Override
	public void onDestroy() {
		if (locationManager != null) {
			// Removes the notification and makes the static helpers stop forwarding.
			stopForeground(true);
			running = false;
		}
	}

	/**
	 * Wrapper: starts the service (LocationService). Use this for starting the service from non UI thread
	 */
	public static void startService2(final Intent intent) {
		// Posting to the UI thread lets any thread call this; the service starts later, which is
		// why waitForStart exists.
		DisplayController.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					MIDlet.a().startForegroundService(intent);
				} else {
					MIDlet.a().startService(intent);
				}
			}
		});
	}

	public static void stopService2(final Intent intent) {
		DisplayController.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Skipped when the application object or the intent is missing.
				if (MIDlet.a() != null && intent != null) {
					MIDlet.a().stopService(intent);
				}
			}
		});
	}

	public static boolean waitForStart() {
		try {
			// On the UI thread it returns at once, since sleeping there would block the thread
			// that runs onStart. Otherwise it polls 50 times at 100 ms, waiting at most about 5
			// seconds.
			if (!running && !DisplayController.instance.isUiThread()) {
				for (int i = 0; i < 50; i++) {
					if (running) {
						break;
					}
					Thread.sleep(100);
				}
			}
		} catch (Exception e) {
		}
		// Reports the flag as it stands: false if the service has not started within the wait or
		// the wait was interrupted.
		return running;
	}

	public static boolean isProviderEnabled(String provider) {
		if (instance != null && running) {
			return instance.locationManager.isProviderEnabled(provider);
		}
		return false;
	}

	public static void removeLocationUpdates(final LocationListener listener) {
		if (instance != null && running && listener != null && DisplayController.instance != null) {
			DisplayController.instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					instance.locationManager.removeUpdates(listener);
				}
			});
		}
	}

	public static void removeGpsStatusListener(final GpsStatus.Listener listener) {
		if (instance != null && running) {
			DisplayController.instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Android 12 (S) on refuses GpsStatus listeners with an exception; satellites then
					// come only with the locations' extras.
					if (listener != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
						instance.locationManager.removeGpsStatusListener(listener);
					}
				}
			});
		}
	}

	public static void requestLocationUpdates(final String provider, final long minTime, final float minDistance,
			final LocationListener listener) {
		// Checked now, but the registration runs later on the UI thread, which has the Looper
		// Android needs to deliver updates to this listener.
		if (instance != null && running) {
			DisplayController.instance.runOnUiThread(new Runnable() {
				@SuppressLint("MissingPermission")
				@Override
				public void run() {
					if (listener != null) {
						instance.locationManager.requestLocationUpdates(provider, minTime, minDistance, listener);
					}
				}
			});
		}
	}

	public static boolean addGpsStatusListener(final GpsStatus.Listener listener) {
		if (instance != null && running) {
			DisplayController.instance.runOnUiThread(new Runnable() {
				@SuppressLint("MissingPermission")
				@Override
				public void run() {
					if (listener != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
						instance.locationManager.addGpsStatusListener(listener);
					}
				}
			});
		}
		// True whether or not the listener was or will be registered, including when the service
		// is not running or on Android S and later.
		return true;
	}

	@SuppressLint("MissingPermission")
	public static GpsStatus getGpsStatus(GpsStatus status) {
		if (instance != null && running) {
			// Runs on the caller's thread; a null status makes the LocationManager supply a new
			// object.
			return instance.locationManager.getGpsStatus(status);
		}
		return status;
	}

	@SuppressLint("MissingPermission")
	public static Location getLastKnownLocation(String provider) {
		if (instance != null && running) {
			return instance.locationManager.getLastKnownLocation(provider);
		}

		return null;
	}

	@TargetApi(16)
	private void startForegroundNotification() {
		// Below API level 16 no notification is shown and startForeground is not called.
		if (Build.VERSION.SDK_INT >= 16) {
			CharSequence text = getText(R.string.local_service_started);
			try {
				if (AppInitializer.getApp() != null && AppInitializer.getApp().getMidlet() != null) {
					Class<?> cls = AppInitializer.getApp().getMidlet().getClass();
					// Tapping the notification opens the activity class of the running
					// application's midlet.
					PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, cls), 0);
					// Set the info for the views that show in the notification panel.

					Notification notification = new NotificationCompat.Builder(this, channelId)
							// the status icon
							.a(R.drawable.logo)
							// the label of the entry
							.a(getText(R.string.service_name))
							// the contents of the entry
							.b(text)
							// the priority of the notification to alert the user
							.b(NotificationCompat.PRIORITY_DEFAULT)
							// the intent to send when the entry is clicked
							.a(contentIntent)
							// not remove when the user clicks it
							.b(false)
							.a(true).b();

					// Same id in both calls, so notify refreshes the entry startForeground created
					// instead of adding a second one.
					startForeground(R.string.local_service_started, notification);
					notificationManager.notify(R.string.local_service_started, notification);
				}
			} catch (Exception e) {
				// Failures are logged and swallowed, leaving the service running without a
				// foreground notification.
				Logger.logErrorWithCause("ERR: ", e);
			}
		}
	}
}
