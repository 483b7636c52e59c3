package fendelor.geo;

import java.util.Vector;

import shared.onyx.elevation.ElevationModelRegistry;
import shared.onyx.geo.FixListener;
import shared.onyx.geo.GpsFix;
import shared.onyx.geo.Track;
import shared.onyx.microedition.lcdui.PropertyStore;
import shared.onyx.util.Logger;
import fendelor.gps.GpsReaderFactory;
import fendelor.store.PropertyManager;

/**
 * The position source of the app: the device's own location (LocationTracker) or an external
 * NMEA receiver (GpsReaderFactory). The current source is the static instance; without one the
 * device location is used. Fix listeners are kept across sources and get every fix together with
 * a Track that describes the source: getIndex is its state (1 fix, 2 waiting for a fix, 3 off,
 * 4 network fix), clear re-evaluates the state, getName is the status text and close stops it.
 */
public abstract class Service2 {
	public static Service2 instance = null;
	private static final Vector<FixListener> listeners = new Vector<FixListener>();

	protected final Object lock = new Object();
	/**
	 * The source that receives this source's fixes: itself while attached, null once another
	 * source took over.
	 */
	protected Service2 rewindable = null;
	private BaroAltitudeTracker altitudeTracker = null;

	private final Track producer = new Track() {
		@Override
		public int getIndex() {
			return getState();
		}

		@Override
		public void clear() {
			updateState();
		}

		@Override
		public String getName() {
			return getStatusText();
		}

		@Override
		public void close() {
			Service2.this.close();
		}
	};

	public static synchronized Service2 getInstance() {
		// A source that is off gives way when "gpsreader" names the other kind (a receiver picked
		// by the search or typed in the settings, or none), so the setting counts at the next start.
		if (instance != null && instance.getState() == 3 && !instance.isListening()
				&& instance instanceof GpsReaderFactory != external()) {
			instance = null;
		}
		if (instance == null) {
			// An external receiver saved in "gpsreader" (file, serial or Bluetooth) is the source;
			// without one, the device's own location.
			if (external()) {
				instance = new GpsReaderFactory();
				return instance;
			}
			LocationTracker tracker = new LocationTracker();
			tracker.rewindable = tracker;
			instance = tracker;
		}
		return instance;
	}

	private static boolean external() {
		GpsReaderFactory.registerStorage();
		String reader = PropertyManager.getInstance().getString("gpsreader");
		return reader != null && reader.length() > 0;
	}

	/**
	 * Searches an external receiver (Bluetooth) and makes it the source, as the GPS menu's search
	 * does; the source before stops. If none is found or chosen, the source stays.
	 */
	public static void search() {
		GpsReaderFactory receiver = new GpsReaderFactory();
		// Mode 3 leaves the stored receiver aside (mode 0 would open that one again and not search).
		receiver.openWithMode(3);
		getInstance().close();
		instance = receiver;
	}

	/**
	 * Stops the current source, as the GPS menu's close does.
	 */
	public static void stop() {
		getInstance().close();
	}

	/**
	 * Starts the current source if it is idle, re-evaluates its state and hands its last fix to
	 * the listeners again, so a view that just became visible or started following shows the
	 * position at once.
	 */
	public static void refresh() {
		Service2 service = getInstance();
		service.reopenIfIdle(1);
		service.updateState();
		service.fixUpdated(service.getLastFix());
	}

	/**
	 * Same as refresh.
	 */
	public static void update() {
		refresh();
	}

	/**
	 * @param state a source state as passed with the fixes
	 * @return true while a source runs in that state, so a fix may still come
	 */
	public static boolean isSupported(int state) {
		return instance != null && state != 3;
	}

	public void addListener(FixListener listener) {
		if (listener != null && !listeners.contains(listener)) listeners.addElement(listener);
	}

	public void removeListener(FixListener listener) {
		listeners.removeElement(listener);
	}

	/**
	 * Passes the fix, or null for a change of state only, to every listener. A failing listener
	 * is logged and does not keep the others from their update.
	 */
	protected void notifyListeners(GpsFix fix) {
		Object[] all = listeners.toArray();
		for (int i = 0; i < all.length; i++) {
			try {
				((FixListener) all[i]).onUpdate(producer, fix);
			} catch (Exception ex) {
				Logger.logErrorWithCause("Fix listener failed", ex);
			}
		}
	}

	/**
	 * The state as passed with the fixes.
	 */
	public int getMode() {
		return getState();
	}

	protected abstract int getState();

	public abstract GpsFix getLastFix();

	protected void reopenIfIdle(int mode) {
		startTracking(mode);
	}

	protected void close() {
		stopTracking();
	}

	protected void startTracking(int tickInterval) {
	}

	protected void stopTracking() {
	}

	public void setEnabled(boolean isOn) {
	}

	/**
	 * Sources with a switchable provider tell here whether it could be focused.
	 */
	public boolean isReady(boolean focus) {
		return false;
	}

	public boolean isAvailable(boolean selected) {
		return false;
	}

	public void updateState() {
	}

	public String getStatusText() {
		return "GPS";
	}

	public void setTracking(boolean flag) {
	}

	public boolean isOrientationEnabled() {
		return false;
	}

	public boolean isListening() {
		return false;
	}

	/**
	 * Called on each update from the provider, before it is evaluated.
	 */
	protected void onLocationUpdate() {
	}

	/**
	 * Called after each fix read by a receiver thread; the listeners get the fixes from its poll
	 * thread.
	 */
	protected void fixUpdated() {
	}

	/**
	 * Hands a fix, or null when there is none, to the listeners.
	 */
	protected void fixUpdated(GpsFix fix) {
		notifyListeners(fix);
	}

	/**
	 * A new position: corrects its altitude before the listeners see it.
	 */
	protected void fixChanged(GpsFix fix) {
		processFix(fix);
	}

	/**
	 * The provider changed its state without a fix (null: the provider is gone).
	 */
	protected void providerChanged(Service2 provider) {
		notifyListeners((GpsFix) null);
	}

	/**
	 * Applies the barometric altitude correction, once loadValues has set it up.
	 */
	protected void processFix(GpsFix fix) {
		BaroAltitudeTracker tracker = altitudeTracker;
		if (tracker != null && fix != null && fix.getPosition() != null) tracker.processReading(fix);
	}

	/**
	 * Sets up the barometric altitude correction over the default elevation model. Its
	 * calibration is kept in the properties under "key.name".
	 */
	protected void loadValues(final String key) {
		PropertyStore store = new PropertyStore() {
			@Override
			public String getValue(String name) {
				return PropertyManager.getInstance().getValue(key + "." + name);
			}

			@Override
			public void setValue(String name, String value) {
				PropertyManager.getInstance().setValue(key + "." + name, value);
			}
		};
		altitudeTracker = new BaroAltitudeTracker(ElevationModelRegistry.getDefault(), store);
	}
}
