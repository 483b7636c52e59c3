/*
 * Maps each FloatCallback to its own Android listener on the default orientation sensor and passes
 * on the first event value, which for that sensor is the azimuth in degrees. register must come
 * before unregister for the same callback, because the Hashtable keyed by the callback is how its
 * listener is found.
 */
package onyx.platform;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

import shared.onyx.util.FloatCallback;

public class SensorListenerRegistry {

	public static SensorListenerRegistry create() {
		return new SensorListenerRegistry();
	}

	private SensorManager sensorManager;
	private Hashtable listeners = new Hashtable();

	private SensorListenerRegistry() {
		Context context = MIDlet.a();
		sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void register(final FloatCallback callback) {
		SensorEventListener listener = new SensorEventListener() {
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}

			@Override
			public void onSensorChanged(SensorEvent event) {
				if (null != event.values) {
					// Only values[0] is passed on; the other axes are dropped.
					callback.accept(event.values[0]);
				}
			}
		};
		this.listeners.put(callback, listener);
		this.sensorManager.registerListener(listener, this.sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
	}

	public void unregister(FloatCallback callback) {
		SensorEventListener listener = (SensorEventListener)this.listeners.get(callback);
		// A callback that was never registered yields null and is ignored.
		if (listener != null) {
			this.sensorManager.unregisterListener(listener);
		}
	}
}
