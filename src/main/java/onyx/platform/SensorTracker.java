/*
 * Static tracker that turns gravity or accelerometer events and magnetic-field events into tilt
 * and compass azimuth for one ClipRegion callback. start registers a single shared listener on
 * both sensors and stores the callback and display rotation, and stop unregisters it.
 * isSensorAvailable checks once for an accelerometer and caches the answer. On each event the
 * listener updates filtered readings, maps the raw tilt to the display rotation, derives a
 * whole-degree azimuth when a rotation matrix can be built, and calls setClip.
 */
package onyx.platform;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;

import javax.microedition.ui.DisplayController;
import javax.microedition.midlet.MIDlet;

import shared.onyx.util.ClipRegion;

public class SensorTracker {

	private static Sensor accelerometer, magnetometer;
	private static SensorManager Sm;
	private static int updateIntervalMs = 1000;
	/**
	 * Null until isSensorAvailable first runs; a Boolean so that "not yet checked" differs from
	 * false.
	 */
	private static Boolean sensorsAvailable;
	private static ClipRegion callback;
	private static float threshold = 0.2f;
	private static boolean registered;
	/**
	 * Set by start and refreshed from the current display on each gravity or accelerometer event.
	 */
	private static int displayRotation = 0;

	public static int getDisplayRotation() {
		return displayRotation;
	}

	public static void stop() {
		registered = false;
		try {
			if (null != Sm && null != sensorListener) {
				Sm.unregisterListener(sensorListener);
			}
		} catch (Exception e) {
			// ignore
		}
	}

	public static boolean isSensorAvailable() {
		if (null == sensorsAvailable) {

			Context ctx = MIDlet.a();
			if (null != ctx) {
				Sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);

				// Use the accelerometer.
				sensorsAvailable = new Boolean(Sm.getSensorList(Sensor.TYPE_ACCELEROMETER).size() > 0);
			} else {
				sensorsAvailable = Boolean.FALSE;
			}
		}
		return sensorsAvailable.booleanValue();
	}

	public static void start(ClipRegion callback) {

		Sm = (SensorManager) MIDlet.a().getSystemService(
				Context.SENSOR_SERVICE);
		// prefer the gravity sensor, fall back to the accelerometer
		accelerometer = Sm.getDefaultSensor(Sensor.TYPE_GRAVITY);
		// registerListener returns false when the sensor is missing or cannot be enabled, which
		// triggers the accelerometer fallback.
		registered = Sm.registerListener(sensorListener,
				accelerometer, SensorManager.SENSOR_DELAY_GAME);
		if (!registered) {
			accelerometer = Sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			registered = Sm.registerListener(sensorListener,
					accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}

		magnetometer = Sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

		// the magnetometer is only registered if the first sensor was
		registered = registered && Sm.registerListener(sensorListener, magnetometer,
				SensorManager.SENSOR_DELAY_GAME);

		SensorTracker.displayRotation = ((MIDlet) MIDlet.a()).getRotation();
		SensorTracker.callback = callback;
	}

	/**
	 * A helper object that is responsible for tracking tilt and azimuth
	 */
	private static SensorEventListener sensorListener = new SensorEventListener() {

		private float tiltX = 0.0f, tiltY = 0.0f, tiltZ = 0.0f;
		private float[] mag = new float[3];
		private float[] aa = new float[3];
		private float[] R = new float[9];
		private float[] I = new float[9];
		private float azimuth = 0f;

		private float[] R2 = new float[9];

		// Weight kept by the low-pass filter: each new sample contributes 3 percent.
		private final float alpha = 0.97F;

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			int type = event.sensor.getType();
			if ((Sensor.TYPE_ACCELEROMETER == type || Sensor.TYPE_GRAVITY == type) && null != DisplayController.instance) {
				Display display = DisplayController.instance.display;
				if (null == display) {
					return;
				}

				if (display != null) {
					SensorTracker.displayRotation = display.getRotation();
				}

				// low-pass filter the readings
				aa[0] = alpha * aa[0] + (1 - alpha) * event.values[0];
				// Example: starting from 0, a steady reading of 9.81 gives 0.2943 after one event,
				// so the filtered value needs many events to settle.
				aa[1] = alpha * aa[1] + (1 - alpha) * event.values[1];
				aa[2] = alpha * aa[2] + (1 - alpha) * event.values[2];

				// map the raw values to the current display rotation
				switch (displayRotation) {
				// Tilt uses the unfiltered values, and only aa feeds the azimuth. For ROTATION_90
				// a reading (x, y) becomes tiltX = -y, tiltY = x.
				case Surface.ROTATION_0:
					tiltX = event.values[0];
					tiltY = event.values[1];
					tiltZ = event.values[2];
					break;
				case Surface.ROTATION_90:
					tiltY = event.values[0];
					tiltX = -event.values[1];
					tiltZ = event.values[2];

					break;
				case Surface.ROTATION_180:
					tiltX = -event.values[0];
					tiltY = -event.values[1];
					tiltZ = event.values[2];
					break;
				case Surface.ROTATION_270:
					tiltY = -event.values[0];
					tiltX = event.values[1];
					tiltZ = event.values[2];
					break;
				default:
					break;
				}
			}
			if (Sensor.TYPE_MAGNETIC_FIELD == type) {
				mag[0] = alpha * mag[0] + (1 - alpha) * event.values[0];
				mag[1] = alpha * mag[1] + (1 - alpha) * event.values[1];
				mag[2] = alpha * mag[2] + (1 - alpha) * event.values[2];

			}

			// calculate orientation
			if (aa != null && mag != null) {

				// getRotationMatrix returns false when the vectors give no usable matrix, such as
				// while mag is still all zero before any magnetic event; the previous azimuth is
				// then reused.
				if (SensorManager.getRotationMatrix(R, I, aa, mag)) {
					// Keeps the X axis and uses the device Z axis as the new Y axis before the
					// orientation is read.
					SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_Z, R2);
					float[] values = new float[3];
					SensorManager.getOrientation(R2, values);

					// values[0] is the azimuth in radians
					this.azimuth = Math.round(Math.toDegrees(values[0]));
					// Example: values[0] of -1.5708 rad rounds to -90 degrees and becomes (-90 +
					// 360) % 360 = 270, keeping the result within 0 to 359.
					this.azimuth = (this.azimuth + 360) % 360;
				}
				// Runs after every event, magnetic ones included, so the callback gets the latest
				// tilt and azimuth each time.
				callback.setClip(tiltX, tiltY, tiltZ, azimuth);
			}
		}
	};
}
