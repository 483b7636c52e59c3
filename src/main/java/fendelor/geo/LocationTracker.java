/*
 * Runs a device location provider as a Service2 and turns its deliveries into GpsFix updates for
 * the inherited rewindable. startTracking creates the provider once with an anonymous listener,
 * and stopTracking detaches it again. Each delivery does one of three things: it queues an
 * NmeaUpdate on the MAP executor, waits briefly and retries, or queues this tracker's run() to
 * report that there is no fix. NmeaUpdate builds a fix with buildFix, merges any parsed NMEA
 * sentences through applyNmeaData, and publishes the result. The listener callback and the
 * executor tasks share trackingState, lastFix, staleCount and retryCount.
 */
package fendelor.geo;

import java.util.Date;

import shared.onyx.geo.Coordinate;
import shared.onyx.geo.GpsFix;
import shared.onyx.geo.Label;
import shared.onyx.microedition.state.Togglable;
import shared.onyx.util.DateUtils;
import shared.onyx.util.DelimitedTokenizer;
import shared.onyx.util.ExecutorId;
import shared.onyx.util.Logger;
import shared.onyx.util.TaskExecutor;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.DeviceInfo;
import fendelor.gps.nmea.NmeaFix;
import fendelor.gps.nmea.NmeaParser;
import fendelor.ui.Dialogs;
import fendelor.store.PropertyManager;

public class LocationTracker extends Service2 implements Runnable
{
	/**
	 * Static, so the not-focused hint is shown once per class load and not once per tracker.
	 */
	private static boolean notifiedOnce = true;
	/**
	 * Counts consecutive deliveries that have no usable GPS coordinate. The first two misses only
	 * sleep. The third resets the count and reports no fix.
	 */
	public int retryCount;
	private javax.microedition.location.SensorLocationProvider locationProvider;
	private boolean trackingEnabled;
	
	private Togglable statusSource;

	private javax.microedition.location.LocationTracker locationListener;
	private int staleCount;
	private GpsFix lastFix;
	private javax.microedition.location.QualifiedCoordinates lastLocationData;
	private boolean providerSupportsState;
	private boolean headingAvailable;
	/**
	 * Set to 3 when there is no provider and to 2 after configuring or after repeated misses. A
	 * GPS fix sets it to 1 or 4, depending on the fix type. getState reports it when
	 * providerSupportsState is false. Fixes grade their satellite quality only while it is 1.
	 */
	private int trackingState = 3; 

	@Override
	public boolean isReady(boolean focus) 
	{
		if (statusSource != null) 
		{
			// The focus argument becomes the new enabled value, and the toggle's own return value
			// is passed back.
			return statusSource.setEnabled(focus);
		}
		
		return false;
	}
	
	@Override
	public boolean isAvailable(boolean selected) 
	{
		if (statusSource != null) 
		{
			return statusSource.setSelected(selected);
		}
		
		return false;
	}
	
	private boolean wasUnavailable = false;
	
	@Override
	public void updateState() 
	{
		// Mode 1 counts as unavailable. The hint appears only on the change from unavailable to
		// available, so modes 1, 1, 0 show it once, at the 0.
		boolean flag = getMode() == 1;
		
		if (!flag && wasUnavailable) 
		{
			wasUnavailable = false;
			
			showStatusMessage();
		}
		
		wasUnavailable = flag;
	}
	
	@Override
	public String getStatusText() 
	{
		if (statusSource != null && !statusSource.isEnabled()) 
		{
			return StringTable.locationStatusOff;
		}
		
		return StringTable.locationStatusOn;
	}
	
	/**
	 * Checks the conditions in priority order and shows at most one hint per call. The not-focused
	 * hint also requires notifiedOnce, which it then clears.
	 */
	private void showStatusMessage() 
	{
		if (statusSource != null) 
		{
			if (!statusSource.isEnabled()) 
			{
				Dialogs.showOptional(StringTable.locationHintTitle, StringTable.locationDisabledHint, false);
			}
			else if (!statusSource.isSelected()) 
			{
				Dialogs.showOptional(StringTable.locationHintTitle, StringTable.locationNotSelectedHint, false);
			}
			else if (statusSource.isExpanded()) 
			{
				Dialogs.showOptional(StringTable.locationHintTitle, StringTable.locationExpandedHint, false);
			}
			else if (!statusSource.isFocused() && notifiedOnce) 
			{
				Dialogs.showOptional(StringTable.locationHintTitle, StringTable.locationNotFocusedHint, false);
				notifiedOnce = false;
			}
		}
	}
		
	private void bindProvider() 
	{
		// Only a provider that also implements Togglable becomes the status source. Otherwise
		// statusSource keeps its earlier value.
		if (locationProvider != null && locationProvider instanceof Togglable) 
		{
			statusSource = (Togglable) locationProvider;
			
			showStatusMessage();
		}
	}
	 
	@Override
	protected int getState() 
	{
		// Reads the field once, so a concurrent stopTracking that nulls it cannot break the
		// check-then-use below.
		javax.microedition.location.SensorLocationProvider provider = locationProvider;
		
		if (provider == null) 
		{
			return 3;
		}
		else 
		{
			return providerSupportsState ? provider.getStatus() : trackingState;
		}
	}

	/*
	 * @return last known fix, or null if no provider is active
	 */
	@Override
	public GpsFix getLastFix() 
	{
		// stopTracking leaves lastFix in place, so this check is what hides a stale fix once the
		// provider is gone.
		if (locationProvider == null) return null;
		return lastFix;
	}
	
	@Override
	public void setTracking(boolean flag) {
		// Stored so that a provider created later in startTracking receives the same setting.
		trackingEnabled = flag;
		
		if (locationProvider != null) 
		{
			locationProvider.setAltitudeCorrectionEnabled(flag);
		}
	}
	
	@Override
	public boolean isOrientationEnabled() 
	{
		try 
		{
			// Any exception from the property store counts as orientation being disabled.
			return PropertyManager.getInstance().contains("use orientation");
		}
		catch (Exception e) 
		{
			return false;
		}
	}
	
	@Override
	public boolean isListening() 
	{
		return locationListener != null;
	}
	
	/**
	 * The first call builds the provider, the listener and the orientation state. Later calls only
	 * register the existing listener again. Any throwable is rethrown unchecked through
	 * sneakyThrow.
	 */
	@Override
	protected void startTracking(int tickInterval) {
		try 
		{
			retryCount = 0;
			
			if (locationProvider == null) 
			{
				javax.microedition.location.OrientationState orientation;
				
				if (4 == PropertyManager.getInstance().getInt("direction pointer") ||
						PropertyManager.getInstance().getInt("compass") != 0) 
				{
					orientation = new javax.microedition.location.OrientationState(0f, false, 0f, 0f);
				}
				else 
				{
					orientation = new javax.microedition.location.OrientationState(0f, true, 0f, 0f);
				}
				
				javax.microedition.location.ExtendedCriteria criteria = new javax.microedition.location.ExtendedCriteria();
									
				locationListener = new javax.microedition.location.LocationTracker() 
				{
					@Override
					public void deliver(javax.microedition.location.SensorLocationProvider provider, javax.microedition.location.ExtendedLocation location) 
					{
						// A null rewindable means the service has been detached, so the else
						// branch below tears the provider down itself.
						if (rewindable != null) 
						{
							onLocationUpdate();
							
							try 
							{
								if (HeadingTracker.isEnabled()) 
								{
									HeadingTracker.storeHeading(javax.microedition.location.OrientationState.getInstance().getAzimuth());
								}
							}
							catch (Exception e) 
							{
							}
							
							if (location != null) 
							{
								javax.microedition.location.QualifiedCoordinates qc = null;
								
								try 
								{
									qc = location.toCoordinates();
								}
								catch (Exception e) 
								{
								}
								
								// Only coordinates that come from GPS count as a fix. Building and
								// parsing the fix runs on the MAP executor rather than on the
								// delivery thread.
								if (qc != null && location.isFromGps()) 
								{
									retryCount = 0;
									trackingState = location.getFixType() == 131072 ? 4 : 1;
									
									TaskExecutor.execute(new NmeaUpdate(location), ExecutorId.MAP);
								}
								else if (retryCount < 2) 
								{
									retryCount++;
									
									try 
									{
										Thread.sleep(10);
									}
									catch (Exception e) 
									{
									}
								}
								else if (rewindable != null) 
								{
									retryCount = 0;
									trackingState = 2;
									
									TaskExecutor.execute((LocationTracker) rewindable, ExecutorId.MAP);
								}
							}
							else if (provider == null) 
							{
								rewindable.providerChanged((Service2) null);
							}
							else if (rewindable != null) 
							{
								rewindable.providerChanged(rewindable);
							}
						}
						else if (locationProvider != null) 
						{
							// Same teardown as stopTracking, but it publishes nothing and does not
							// reset the app context.
							locationProvider.configure(null, 0, 0, 0);
							trackingState = 3;
							
							locationListener = null;
							locationProvider = null;
							statusSource = null;
						}
					}
				};
												
				// The first attempt uses criteria: the agps preference decides cost, speed,
				// bearing and altitude are required, and devices with flag 2 get power level 3.
				if (notSonyEricsson) 
				{
					criteria.setCostAllowed(PropertyManager.getInstance().contains("agps"));		
					criteria.setSpeedAndBearingRequired(true);
					criteria.setAltitudeRequired(true);
					
					if (DeviceInfo.getInstance().hasFlag(2)) 
					{
						criteria.setPowerLevel(3);
					}
						
					locationProvider = javax.microedition.location.SensorLocationProvider.create(criteria);
					bindProvider();
				}
				
				// Falls back to a provider with no criteria. Clearing the flag skips the criteria
				// path later and makes buildFix store -1 instead of the bearing.
				if (locationProvider == null) 
				{
					locationProvider = javax.microedition.location.SensorLocationProvider.create((javax.microedition.location.ExtendedCriteria) null);
					bindProvider();
					
					notSonyEricsson = false;
				}
				
				if (locationProvider == null) 
				{
					throw new Exception("No LocationProvider found!");
				}
				
				// Registering the listener starts deliveries. stopTracking undoes this with a null
				// listener and zeros.
				locationProvider.configure(locationListener, 1, -1, -1);
				
				trackingState = 2;
				
				locationProvider.setAltitudeCorrectionEnabled(trackingEnabled);
							
				loadValues("alt_values");
				
				headingAvailable = orientation.isListening();
			}
			else 
			{
				locationProvider.configure(locationListener, 1, -1, -1);
				
				// State 3 is raised to 2, but a state 1 or 4 left from an earlier fix is kept.
				if (trackingState == 3) 
				{
					trackingState = 2;
				}
			}
		}
		catch (Throwable t) 
		{
			throw sneakyThrow(t);
		}
	}
		
	@Override
	public void run() 
	{
		// Queued by the listener after three consecutive misses, so listeners see that no fix is
		// available.
		rewindable.fixUpdated((GpsFix) null);
	}
	
	public void flushProvider()
	{
		// Synchronizing on lock again inside stopTracking is allowed because Java monitors are
		// reentrant. Devices with flag 4 skip the update request.
		if (lock != null && locationProvider != null)
		{
			synchronized (lock)
			{
				if (!DeviceInfo.getInstance().hasFlag(4))
				{
					locationProvider.requestLocationUpdates();
				}
			}
		}
	}
	
	@Override
	protected void stopTracking() 
	{
		// The provider is flushed before it is detached, and its references are cleared before the
		// null fix is published. Nothing happens when no provider is active.
		synchronized (lock) 
		{
			if (locationProvider != null)
			{
				flushProvider();
												
				locationProvider.configure(null, 0, 0, 0);
				trackingState = 3;

				locationListener = null;
				locationProvider = null;
				statusSource = null;

				rewindable.fixUpdated((GpsFix) null);

				AppContext.reset();
			}
		}
	}

	private NmeaParser nmeaParser = new NmeaParser();
	/**
	 * True when a particular system property is absent. It decides whether the criteria path runs
	 * and whether buildFix reads the bearing.
	 */
	private boolean notSonyEricsson = System.getProperty("com.sonyericsson.imei") == null;

	// Builds a fix from a location update and refines it with the attached NMEA data.
	private class NmeaUpdate implements Runnable 
	{
		private GpsFix fix = null;
		private String sentence = null;
		
		/**
		 * Reads the location at once, on the delivery thread. The fix is dropped if buildFix
		 * rejects it, or if its satellite grade is -1 and the fix type is not 131072. The listener
		 * sets trackingState just before it constructs this object.
		 */
		public NmeaUpdate(javax.microedition.location.ExtendedLocation location) 
		{
			if (location != null) 
			{
				fix = buildFix(location);
				
				if (fix != null && (fix.getSatelliteCount() != -1 || location.getFixType() == 131072)) 
				{
					sentence = location.getExtraString("application/X-jsr179-location-nmea");
				}
				else 
				{
					fix = null;
				}
			}
		}
		
		@Override
		public void run() 
		{
			if (fix != null) 
			{
			    try 
			    {
					if (sentence != null && sentence.length() > 10) 
					{
						Logger.logNmea(sentence);
						
						// Splits the combined NMEA text on '$', so each token holds one sentence,
						// and then parses them together into one NmeaFix.
						DelimitedTokenizer st = new DelimitedTokenizer(sentence, "$");
						
						String[] data = new String[st.countTokens()];
						
						int pos = 0;
						
						while (st.hasMoreTokens()) 
						{
							data[pos] = st.next();
												
							pos++;
						}
						
						NmeaFix nmeaData = nmeaParser.parse(data);
						
		    			if (fix != null && nmeaData != null) 
	    				{
	    					fix = applyNmeaData(fix, nmeaData);
	    				}
					}
			    }
			    catch (Exception e) 
			    {
			    	// Any parsing error discards the fix, so this round counts as stale below.
			    	Logger.logErrorWithCause("ERROR:", e);
			    	
			    	fix = null;
			    }
			    
			    
			    if (Logger.isNmeaLogOpen()) 
			    {
			    	Logger.logNmea((locationProvider != null && locationProvider.isAltitudeCorrectionEnabled() ? "SPEC " : "") + DateUtils.formatDateTime(new Date()) + " LOC: " + fix);
			    }
		    
			    if (fix != null && !(fix instanceof NmeaFix)) 
			    {
			    	// A plain fix takes over the NMEA data of the previous fix. applyNmeaData
			    	// returns that same object, so fix then equals lastFix and fixChanged is
			    	// skipped.
			    	if (lastFix instanceof NmeaFix) 
			    	{
			    		fix = applyNmeaData(fix, (NmeaFix) lastFix);
			    	}
			    }
			}
		    
		    if (fix != null) 
		    {
		        staleCount = 0;

		        // fixChanged fires only for a new object. fixUpdated fires on every good round.
		        if (lastFix != fix) 
		        {
			        lastFix = fix;
			        
		        	rewindable.fixChanged(fix);
		        }
		        
	        	HeadingTracker.store(fix);
	        		        		        	
		        rewindable.fixUpdated(fix);
		    }
		    else 
		    {
		    	staleCount++;
		    	
		    	// The last fix is repeated for up to ten stale rounds in a row. On the eleventh it
		    	// is cleared, and null is reported from then on.
		    	if (staleCount > 10) 
		    	{
		    		staleCount = 0;
		    		lastFix = null;
		    	}
		    	
		        rewindable.fixUpdated(lastFix);
		    }
		}
		
	}
	
	/**
	 * Mutates nmeaFix in place and returns it. The position is always copied. Each float is copied
	 * only when it is a number and above zero, and the first must also be at most 360.
	 */
	private GpsFix applyNmeaData(GpsFix gps, NmeaFix nmeaFix) 
	{
		nmeaFix.setPosition(gps.getPosition());
		
		float accuracy = gps.getAccuracy();
		float precision = gps.getPrecision();
		float speed = gps.getSpeed();

		if (!Float.isNaN(accuracy) && accuracy > 0 && accuracy <= 360f) 
		{
			nmeaFix.setCourse(accuracy);
		}
		
		if (!Float.isNaN(precision) && precision > 0) 
		{
			nmeaFix.setSpeed(precision);
		}
		
		if (!Float.isNaN(speed) && speed > 0) 
		{
			nmeaFix.setAccuracy(speed);
		}
		
		return nmeaFix;
	}
	
	private GpsFix buildFix(javax.microedition.location.ExtendedLocation l) 
	{
		// Takes everything into final locals, so the returned fix is a fixed snapshot. Only
		// getSatelliteCount and toString read the live trackingState.
		final javax.microedition.location.QualifiedCoordinates qc = l.toCoordinates();
		final Integer satelliteCount = l.getSatellites();
		
		final Label lb = new Label();
		
		double lat = qc.getLatitude();
		double lon = qc.getLongitude();
		
		// positions close to both the equator and the zero meridian are treated as invalid
		if ((lat < 0.1 && lat > -0.1) && (lon < 0.1 && lon > -0.1)) return null;
		
		final int satellites = l.getSatelliteCount();
		final Coordinate coordinate = new Coordinate(qc.getLatitude(), qc.getLongitude(), qc.getAltitude());
		final float accuracy = notSonyEricsson ? l.getBearingValue() : -1f;
		final float speed = l.getSpeed();
		final long time = l.getTimeMillis();
		final int fixType = l.getFixType();
		
		float x = qc.getHorizontalAccuracy();
		float y = qc.getVerticalAccuracy();
		
		// A horizontal or vertical accuracy that is NaN becomes 0. A zero horizontal value then
		// counts as having no accuracy when the grade is computed.
		if (Float.isNaN(x)) 
		{
			x = 0f;
		}
		
		if (Float.isNaN(y)) 
		{
			y = 0f;
		}
		
		final float accuracy2 = x;
		final float precision = y;
		
		lastLocationData = qc;
								
		return new GpsFix() 
			{
				@Override
				public long getTime() 
				{
					return time;
				}
				
				@Override
				public Label getLabel() 
				{
					return lb;
				}

				@Override
				public Integer getCount() 
				{
					return satelliteCount;
				}
				
				@Override
				public float getSpeed()
				{
					return accuracy2;
				}
				
				@Override
				public float getCourse() 
				{
					return precision;
				}
				
				@Override
				public Coordinate getPosition() 
				{
					return coordinate;
				}
				
				@Override
				public float getAccuracy() 
				{
					return accuracy;
				}
				
				@Override
				public float getPrecision() {
					return speed;
				}
				
				@Override
				public int getSatelliteCount() {
					// Grades 0–4 from the horizontal accuracy and the satellite count, and only
					// while trackingState is 1. Otherwise it returns -1. Example: 120 m with 4
					// satellites fails the first tier (needs under 50 m and more than 4), then
					// passes the second (under 150 m and more than 3), giving 3.
					boolean haveCourse = accuracy2 > 0f;
					
					if (satellites != -1) 
					{
					    if (trackingState == 1) 
					    {
					    	if (haveCourse && accuracy2 < 50 && satellites > 4) return 4;
				    	    if (haveCourse && accuracy2 < 150 && satellites > 3) return 3;
				    	    if (haveCourse && accuracy2 < 300 && satellites > 2) return 2;
				    	    // Grouped as (has accuracy and under 1500 m) or more than two
				    	    // satellites.
				    	    if (haveCourse && accuracy2 < 1500 || satellites > 2) return 1;
				    	    return 0;
						}
					}
				    else if (trackingState == 1) 
				    {
				    	if (haveCourse && accuracy2 < 50) return 4;
			    	    if (haveCourse && accuracy2 < 150) return 3;
			    	    if (haveCourse && accuracy2 < 300) return 2;
			    	    if (haveCourse && accuracy2 < 1500) return 1;
			    	    return 0;						
			    	}
				    
				    return -1;
				}
				
				@Override
				public int getQuality() 
				{
					return satellites;
				}
				
				@Override
				public int getMode() 
				{
					return fixType;
				}
				
				@Override
				public String toString() 
				{
					return "lat=" + coordinate.getLatitude() + ";lon=" + coordinate.getLongitude() + ";alt=" + coordinate.getAltitude() + ";accuracy=" +	accuracy2 + ";course=" + accuracy + ";speed=" + speed + ";satellites=" + satellites + ";state=" + trackingState + ";vertical_accuracy=" + precision;
				}

				@Override
				public boolean isFixed() 
				{
					return true;
				}

			};
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T 
	{
		// T is inferred as an unchecked type at the call site, so the original throwable
		// propagates unchanged. The return type lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}
}
