/*
 * Feeds Android location, GPS status and sensor callbacks into a LocationTracker callback.
 * configure stores the callback, and updateListeners then starts the location service on the MAP
 * executor and registers GPS updates, optional network updates and a GPS status listener.
 * onGpsStatusChanged turns GPS events into callback.state codes and delivers locations.
 * onSensorChanged turns accelerometer, magnetic or rotation-vector readings into a compass heading
 * in the shared OrientationState, turns pressure into barometricAltitude and turns linear
 * acceleration into shake detection. setEnabled and setSelected register the sensor listeners
 * through callback.target, so configure must have supplied a callback first.
 */
package javax.microedition.location;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;

import javax.microedition.midlet.MIDlet;

import onyx.platform.AppInitializer;
import onyx.touch.TapFilter;
import shared.onyx.geo.Coordinate;
import shared.onyx.geo.GeoMath;
import shared.onyx.microedition.state.Togglable;
import shared.onyx.util.ExecutorId;
import shared.onyx.util.TaskExecutor;

public class SensorLocationProvider implements GpsStatus.Listener, SensorEventListener, Togglable
{
    /**
     * lastCheckTime, sampleCount and shakeSampleCount form detectShake's 1.5-second window.
     * Because lastCheckTime starts at 0, the very first sample is evaluated alone.
     */
    private long lastCheckTime;
	private int sampleCount;
	private int shakeSampleCount;
	public static boolean isMoving;
	/**
	 * isShaking and accelerationMagnitude are written by detectShake and can be read statically by
	 * other code.
	 */
	public static boolean isShaking;
	public static double accelerationMagnitude;
	public static double gravity = SensorManager.GRAVITY_EARTH;
	public static double standardGravity = SensorManager.GRAVITY_EARTH;
	
	public static int updateCount;
	/**
	 * These hold low-pass-filtered sensor vectors, start at zero and are the inputs to
	 * getRotationMatrix. The rotation-vector path also uses magneticValues as the output array of
	 * getOrientation.
	 */
	private float[] accelerationValues = new float[3];
	private float[] magneticValues = new float[3];
	
	/**
	 * Altitude in meters from the pressure sensor, or null while the barometer is off. It is
	 * passed to ExtendedLocation.setSatellites when locations are built.
	 */
	Integer barometricAltitude;
	/**
	 * heading is the last computed compass value, fixedSatellites is the count used in the last
	 * fix, and gpsTicks counts satellite-status events.
	 */
	int heading, fixedSatellites, gpsTicks;
	boolean gpsFixRequested, barometerEnabled, networkFallbackUsed;
	
	/**
	 * Non-null only while altitude correction is enabled.
	 */
	private TapFilter altitudeCorrector;
    private float[] rotationMatrix = new float[9];
    private float[] inclinationMatrix = new float[9];

    
    public void setAltitudeCorrectionEnabled(boolean enable) {
    	// Each enable creates a new TapFilter, so any earlier filter state is dropped.
    	altitudeCorrector = enable ? new TapFilter() : null;
    }
    
    /**
     * Passes the location through the filter as a Coordinate and writes the resulting altitude
     * back into the same object. The location is returned untouched when correction is off.
     */
    ExtendedLocation applyAltitudeCorrection(ExtendedLocation loc) {
		if(altitudeCorrector != null) {
			Coordinate c = new Coordinate(loc.getLatitude(), loc.getLongitude(), (float)loc.getAltitude());
			altitudeCorrector.process(c);
			loc.setAltitude(c.getAltitude());
		}
		return loc;
	}
	
	public boolean isAltitudeCorrectionEnabled() {
		return altitudeCorrector != null;
	}
    
    /**
     * State codes as set here: 1 means a fix, 2 means GPS started, 3 means GPS stopped.
     */
    LocationTracker callback;
	
	GpsStatus gpsStatus;
	
	@Override
	public boolean isEnabled() {
		// Asks LocationService first and falls back to the system LocationManager only when that
		// reports the provider off.
		boolean isOn = LocationService.isProviderEnabled(providerName);
		if(!isOn) {
			LocationManager locationManager = (LocationManager)MIDlet.a().getSystemService(Context.LOCATION_SERVICE);
			if(locationManager != null)
				isOn = locationManager.isProviderEnabled(providerName);
		}
		return isOn;
	}
    
    @Override
    public void onGpsStatusChanged(int event) {
    	// GPS events are ignored until configure has set a callback.
    	if(callback != null) {
	    	switch (event) {
	            case GpsStatus.GPS_EVENT_STARTED:
	                callback.state = 2;
	                callback.deliver(this, null);
	                break;
	            case GpsStatus.GPS_EVENT_STOPPED:
	            	callback.state = 3;
	            	callback.deliver(this, null);
	            	break;
	        	case GpsStatus.GPS_EVENT_FIRST_FIX:
	            	callback.state = 1;
	            	// getGpsLocation may return null here, for example when the last fix is older
	            	// than 20 seconds.
	            	callback.deliver(this, getGpsLocation());
	            	break;
	            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
	            	// satellites are only evaluated on every third status event
	            	if(gpsTicks % 3 == 0) {
			            // Here fixedSatellites is recounted, and state is raised to 1 when it is
			            // positive but never lowered. Without a requested fix and with no fixed
			            // satellites, the last network location is delivered instead.
			            if(gpsFixRequested) {
			            	gpsStatus = LocationService.getGpsStatus(gpsStatus);
			            	if(gpsStatus != null) {
			            		int usedInFix = 0;
				            	for(GpsSatellite s : gpsStatus.getSatellites()) {
				            		if(s.usedInFix()) {
				            			usedInFix++;
				            		}
				            	}
				            	fixedSatellites = usedInFix;
				            	if(fixedSatellites > 0) 
				            		callback.state = 1;
			            	}
			            } else {
			            	if(fixedSatellites <= 0) {
			            		ExtendedLocation loc = getNetworkLocation();
			            		if(loc != null)
			            			callback.deliver(this, loc);
			            	}
			            }
			        }
			        // The counter rises on every status event, so events 0, 3, 6 and so on are the
			        // ones evaluated.
			        gpsTicks++;
	                break;
	            default:
	            	break;
	    	}
    	}
    }
    
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    	
    	if(event.values == null)
    		return;
        
        // Each new sample contributes 3%. For example, starting from 0 with a steady reading of
        // 9.81, the first update gives about 0.294.
        final float alpha = 0.97f;
        
        int type = event.sensor.getType();
        
        switch(type) {
	        case Sensor.TYPE_ACCELEROMETER   :
	        case Sensor.TYPE_MAGNETIC_FIELD   :
	        case Sensor.TYPE_GRAVITY   :
	        	// Gravity and accelerometer events both feed accelerationValues. The lock keeps a
	        	// filter update and the matrix computation from interleaving across events.
	        	synchronized (this) {
	        		
		            if (type == Sensor.TYPE_MAGNETIC_FIELD) {
		                magneticValues[0] = alpha * magneticValues[0] + (1 - alpha) * event.values[0];
		                magneticValues[1] = alpha * magneticValues[1] + (1 - alpha) * event.values[1];
		                magneticValues[2] = alpha * magneticValues[2] + (1 - alpha) * event.values[2];
		            } else {
		                accelerationValues[0] = alpha * accelerationValues[0] + (1 - alpha) * event.values[0];
		                accelerationValues[1] = alpha * accelerationValues[1] + (1 - alpha) * event.values[1];
		                accelerationValues[2] = alpha * accelerationValues[2] + (1 - alpha) * event.values[2];
		            }
	                // getRotationMatrix returns false when it cannot produce a matrix, and then
	                // nothing in the heading or orientation state changes.
	                if(SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, accelerationValues, magneticValues)) {
	            		float[] orientation = new float[3];
			            SensorManager.getOrientation(rotationMatrix, orientation);
			            // Azimuth in degrees lies in [-180, 180]. Adding 360 and taking mod 360
			            // gives 0..359, then MIDlet.getRotationDegrees() is added and the sum wrapped again. For
			            // example, -90° gives 270, and adding 100 gives 10.
			            int compass = ((int)((float)Math.toDegrees(orientation[0]) + 360f) % 360 + MIDlet.getRotationDegrees()) % 360;
			            // The shared orientation is written, and listeners are notified, only when
			            // GeoMath.wrappedDistance between the stored azimuth and the new compass
			            // value is positive.
			            if(callback != null && GeoMath.wrappedDistance((int)orientationState.azimuth, compass) > 0) {
			                orientationState.azimuth = heading = compass;
			            	orientationState.pitch = orientation[1];
			            	orientationState.roll = orientation[2];
	    	            	// A heading-only update, with both arguments null, goes out when there
	    	            	// is no fix, no last location, or the last speed is under 1 m/s.
	    	            	if (callback.state != 1 
	    	            		|| lastLocation == null || lastLocation.getSpeed() < 1f)
	    	            		callback.deliver(null, null);
	    	            }
	    	            // heading is updated even when no notification was sent.
	    	            heading = compass;
	            	}
	            }
	            
	            break;
	        case Sensor.TYPE_ROTATION_VECTOR :
	        		// This path uses the rotation vector directly, with no smoothing and no lock,
	        		// and the same degree-wrapping formula in double.
	        		SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
		            float[] orientation = SensorManager.getOrientation(rotationMatrix, magneticValues);
		            int compass = ((int)(Math.toDegrees(orientation[0]) + 360) % 360 + MIDlet.getRotationDegrees()) % 360;
		            if(callback != null && GeoMath.wrappedDistance((int)orientationState.azimuth, compass) > 0) {
		                orientationState.azimuth = heading = compass;
		            	orientationState.pitch = orientation[1];
		            	orientationState.roll = orientation[2];
		            	if (callback.state != 1 
			            		|| lastLocation == null || lastLocation.getSpeed() < 1f)
			            	callback.deliver(null, null);
		    	    }
		            heading = compass;
	        		
	            break;
	        case Sensor.TYPE_PRESSURE   :
	        	// Pressure is converted against standard sea-level pressure and truncated to whole
	        	// meters, so a reading equal to that standard gives 0.
	        	barometricAltitude = barometerEnabled ? 
	        		Integer.valueOf((int)SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, event.values[0])) : null;
	        	break;
	        case Sensor.TYPE_LINEAR_ACCELERATION :
	        	detectShake(event);
	        	break;
        }
    }
    
    public void detectShake(SensorEvent event) {
		// Counts samples whose magnitude exceeds 1.1. When a 1.5-second window closes, it reports
		// shaking if more than 40% of the samples counted, e.g. 25 of 50 gives 0.5, which is
		// shaking. It then resets the counters and asks the app to refresh.
		sampleCount++;
		double x = (double) event.values[0], y = (double) event.values[1], z = (double) event.values[2];
		
		accelerationMagnitude = Math.abs(Math.sqrt(x * x + y * y + z * z));
		if(accelerationMagnitude > 1.1)
			shakeSampleCount++;
		long currentTime = System.currentTimeMillis();
		// the samples are evaluated every 1.5 seconds
		if (currentTime - lastCheckTime < 1500)
			return;
		double shakeFactor = (double) shakeSampleCount * 1.0 / (double) sampleCount;
		boolean shakeOccurred = (shakeFactor > 0.4);
		lastCheckTime = currentTime;
		sampleCount = 0;
		shakeSampleCount = 0;
		isShaking = shakeOccurred;
		final shared.onyx.util.Platform app = AppInitializer.getApp();
		app.refresh();
    }

    /**
     * A null criteria is accepted; the constructor substitutes a default ExtendedCriteria.
     */
    public static SensorLocationProvider create(ExtendedCriteria criteria) {
    	
    	return new SensorLocationProvider(criteria);
    }
    
    /**
     * The newest location by time seen from either provider. It feeds the speed test for heading
     * notifications.
     */
    Location lastLocation;
    
    public int getStatus() {
    	// Reports 3 (stopped) when no callback is set.
    	return callback != null ? callback.state : 3;
    }
    
    /**
     * configure sets this to interval * 500, so an interval of 2 gives 1000 ms.
     */
    long updateIntervalMs = 500l;
    
    /**
     * Runs on the MAP executor. Removal drops updates and the status listener, stops the service,
     * unregisters orientation and barometer listeners, and clears the callback unless a new one was set.
     */
    private void updateListeners(final SensorLocationProvider provider, final boolean remove) {
    	// The callback is captured before posting, so a removal acts on the tracker current at
    	// call time even if configure replaces callback before the task runs.
    	final LocationTracker tracker = callback;
    	TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if(remove) {
					if(serviceIntent != null) {
						LocationService.removeLocationUpdates(tracker);
						LocationService.removeLocationUpdates(tracker.innerListener);
						LocationService.removeGpsStatusListener(provider);
						LocationService.stopService2(serviceIntent);
					}
					// setEnabled and setSelected read callback.target, so they still use the
					// tracker being removed unless a new callback was already set.
					setEnabled(false);
					setSelected(false);
					if(callback == tracker)
						callback = null;
				} else if(callback != null && serviceIntent != null) {
					LocationService.startService2(serviceIntent);
					// If the service does not start, the task returns without registering any
					// listener.
					if (!LocationService.waitForStart())
						return;
					// Existing registrations are removed first, so repeated configure calls do not
					// add the same listener twice.
					LocationService.removeLocationUpdates(callback);
					LocationService.removeLocationUpdates(callback.innerListener);
					LocationService.requestLocationUpdates(providerName, updateIntervalMs, 0f, callback); // Recreate location listeners
					if(criteria.isCostAllowedEnabled() && LocationService.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
						LocationService.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, updateIntervalMs, 0f, callback.innerListener); // Recreate location listeners
						// Once set, this flag makes getGpsLocation switch to the network location
						// whenever the fix is not marked as GPS.
						networkFallbackUsed = true;
					}
					LocationService.addGpsStatusListener(provider);
				}
			}
    	}, ExecutorId.MAP);
    	
    }
    
    /**
     * A null callback with an existing one means removal. A non-null callback replaces the old one
     * and takes this provider as its sensor target.
     */
    public void configure(LocationTracker bootleggedCallback, int interval, int timeout, int maxage) {
    	boolean remove = bootleggedCallback == null && callback != null;
    	if(bootleggedCallback != null) {
    		callback = bootleggedCallback;
    	    callback.target = this;
    	}
    	updateIntervalMs = interval * 500;
    	updateListeners(this, remove);
    }
  
    
    public void requestLocationUpdates() {

    	// Does nothing while updateThread is set. Updates are requested with a 2 m minimum
    	// distance, whereas updateListeners uses 0.
    	if(updateThread != null)
    		return;
    	final SensorLocationProvider provider = this;
    	TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if(serviceIntent != null) {
					LocationService.removeLocationUpdates(callback);
					LocationService.requestLocationUpdates(providerName, updateIntervalMs, 2f, callback);
					LocationService.addGpsStatusListener(provider);
				}
			}
    	}, ExecutorId.MAP);
    }
    
    SensorManager sensor;
    private Sensor accelerometer;
    private Sensor rotationSensor;
    Intent serviceIntent;
    
    @Override
    public boolean setEnabled(boolean enabled) {
        try {
            if (enabled) {
            	// Enabling only acts while the static OrientationState.isEmpty is true. The result
            	// is the listening flag, and any exception, including one from a null callback, is
            	// swallowed, leaving the current flag as the result.
            	if(OrientationState.isEmpty) {
	            	// The listener is already registered, so it is not registered again.
	            	if(OrientationState.listening && sensor != null)
	            		return true;
	            	if(sensor == null) {
	                    sensor = (SensorManager) MIDlet.a().getSystemService(Context.SENSOR_SERVICE);
	                }
	            	if (sensor != null && callback.target != null) {
	                	rotationSensor = sensor.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
	                	// The rotation vector is registered at game rate, and its success becomes
	                	// the shared listening flag.
	                	OrientationState.listening = sensor.registerListener(callback.target, rotationSensor, SensorManager.SENSOR_DELAY_GAME);
	                }
            	}
            } else {
	            if (sensor != null && callback.target != null) {
	                if(rotationSensor != null)
	                	sensor.unregisterListener(callback.target, rotationSensor);
	                if(accelerometer != null)
	                	sensor.unregisterListener(callback.target, accelerometer);
	            }
	            // listening is cleared even when the sensor manager or callback target is missing.
	            OrientationState.listening = false;
            }
        } catch(Exception ex) {
        }
        return OrientationState.listening;
    }

    @Override
    public boolean isSelected() {
    	// Fixed answers for Togglable; isSelected stays true even after setSelected(false).
    	return true;
    }
    
    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    public boolean isExpanded() {
        return false;
    }
	
	public static boolean isSupported() {
		return true;
	}
    
    String providerName;
    
    OrientationState orientationState;
        
    ExtendedCriteria criteria;

    @Override
    public boolean setSelected(boolean selected) {
        try {
        	// barometerEnabled is reset up front, so a failed or skipped registration leaves it
        	// false and onSensorChanged then stores null altitudes.
        	barometerEnabled = false;
            if (selected) {
            	if(sensor == null) {
                    sensor = (SensorManager) MIDlet.a().getSystemService(Context.SENSOR_SERVICE);
                }
                if (sensor != null && callback.target != null)
                	barometerEnabled = sensor.registerListener(callback.target, sensor.getDefaultSensor(Sensor.TYPE_PRESSURE),
                		SensorManager.SENSOR_DELAY_NORMAL);
            } else {
                if (sensor != null && callback.target != null) {
                	sensor.unregisterListener(callback.target, sensor.getDefaultSensor(Sensor.TYPE_PRESSURE));
                	
                }
                // Deselecting also drops the last barometric altitude, so later locations carry
                // none.
                barometricAltitude = null;
            }
        } catch(Exception ex) {
        }
        return barometerEnabled;
    }


    public SensorLocationProvider(ExtendedCriteria criteria) {
    	// Both fields are null at construction, so every instance gets a new service intent and
    	// the GPS provider.
    	if(serviceIntent == null)
    		serviceIntent = new Intent(MIDlet.a(), LocationService.class);
        this.criteria = criteria != null ? criteria : new ExtendedCriteria();
        if(providerName == null)
	        this.providerName = LocationManager.GPS_PROVIDER;
        // All providers share the one OrientationState instance.
        orientationState = OrientationState.getInstance();
    }

    Thread updateThread;
    
    public ExtendedLocation getGpsLocation() {
        // Keeps whichever is newer, the GPS fix or lastLocation, so the result can come from a
        // newer network fix. It is marked as GPS only when status is 1.
        Location loc = LocationService.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        ExtendedLocation extLoc = null;
        if(loc != null) {
        	if(lastLocation == null || loc.getTime() > lastLocation.getTime())
        		lastLocation = loc;
        	extLoc = new ExtendedLocation(lastLocation, getStatus() == 1);
        	if(barometricAltitude != null)
	        	extLoc.setSatellites(barometricAltitude);
	        // When network updates were registered and the fix is not marked as GPS, the network
	        // location replaces it. That replacement can be null.
	        if(!extLoc.isFromGps() && networkFallbackUsed) {
	        	extLoc = getNetworkLocation();
	        }
	    	if (extLoc != null) {
	    		// locations older than 20 seconds are dropped
	    		if (20000L < System.currentTimeMillis() - extLoc.getTime()) {
	                extLoc = null;
	            }
	        }
        }
        return extLoc;
    }

    public ExtendedLocation getNetworkLocation() {
        // Returns null unless cost is allowed, the network provider is on and it has a last known
        // location. The newest-location rule matches getGpsLocation.
        if(criteria.isCostAllowedEnabled() && LocationService.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
	    	Location loc = LocationService.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	    	if(loc != null) {
	    		if(lastLocation == null || loc.getTime() > lastLocation.getTime())
	        		lastLocation = loc;
	    		ExtendedLocation extLoc = new ExtendedLocation(lastLocation, true);
	    		if(barometricAltitude != null)
	    			extLoc.setSatellites(barometricAltitude);
	    		extLoc.setFixType(131072);
	    		return extLoc;
	    	}
        }
    	return null;
    }
}
