/*
 * Receives Android location callbacks, keeps a small location state in state, and hands
 * ExtendedLocation objects or null to the subclass's deliver. Satellite counts from location and
 * status extras drive that state: processExtras runs before each location is wrapped, and network
 * locations are delivered only while the state is not the GPS state 1. It shares fields with its
 * SensorLocationProvider target, writing gpsFixRequested, fixedSatellites, lastLocation and
 * networkFallbackUsed and reading barometricAltitude and callback. innerListener forwards updates
 * to target.callback until processExtras unregisters it.
 */
package javax.microedition.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public abstract class LocationTracker implements android.location.LocationListener {
	SensorLocationProvider target;
	// 1 = GPS fix, 2 = temporarily unavailable, 3 = out of service, 4 = network fallback
	int state;
	/**
	 * The target's previous raw location, saved just before the target's field is replaced.
	 */
	Location lastLocation;
	/**
	 * The last bundle that reported satellites, reused when a callback has no extras; starts
	 * empty.
	 */
	Bundle extras = new Bundle();
	public final String satelliteKey = "satellites";

    /**
     * Updates the location
     */
    @Override
    public void onLocationChanged( Location location )
    {
        String provider = location.getProvider();
        // Runs first so the state, and thus fromGps, reflects this location's satellite count.
        processExtras( location.getExtras() );
        boolean fromGps = state == 1;
        if (LocationManager.NETWORK_PROVIDER.equals(provider))
        {
            // Network locations are dropped while in state 1, so they never override a satellite
            // location.
            if (!fromGps)
            {
                // State 4 marks that network locations are standing in; a later satellite count
                // lets processExtras move back to 1.
                state = 4;
                ExtendedLocation nloc = new ExtendedLocation(location, true, extras);
                if (target.barometricAltitude != null)
                {
                    nloc.setSatellites(target.barometricAltitude);
                }
                nloc.setFixType(131072);
                deliver(target, nloc);
            }
        } else
        {
            ExtendedLocation nloc = new ExtendedLocation(location, fromGps, extras);
            if (target.barometricAltitude != null)
            {
                nloc.setSatellites(target.barometricAltitude);
            } else if (target != null)
            {
                // With no barometric value, the result of the target's applyAltitudeCorrection
                // replaces the wrapped location.
                nloc = target.applyAltitudeCorrection(nloc);
            }
            deliver(target, nloc);
        }

        // Order matters: the target's previous raw location is saved before the target's field
        // takes this one.
        lastLocation = target.lastLocation;
        target.lastLocation = location;
    }

    public void processExtras( Bundle extras )
    {
        int satellitesInfo = -1;
        if (extras != null)
        {
            // A missing key gives -1, treated like zero below.
            satellitesInfo = extras.getInt( satelliteKey, -1 );
            if (satellitesInfo > 0)
            {
                // Only bundles with satellites are remembered, so a later callback without extras
                // can fall back to them.
                this.extras = extras;
                target.gpsFixRequested = false;
                target.fixedSatellites = satellitesInfo;
            } else
            {
                target.gpsFixRequested = true;
            }
        } else
        {
            // Without extras the remembered bundle supplies the count, -1 while it is still the
            // initial empty bundle.
            satellitesInfo = this.extras.getInt( satelliteKey, -1 );
            target.gpsFixRequested = true;
        }

        // Falls back to the last positive count and writes it into the remembered bundle. Example:
        // fixedSatellites 5 and an incoming 0 make the count 5, so state 1 is kept; the change
        // from 1 to 2 below happens only while fixedSatellites is 0 or less.
        if (satellitesInfo <= 0 && target.fixedSatellites > 0)
        {
            satellitesInfo = target.fixedSatellites;
            this.extras.putInt( satelliteKey, satellitesInfo );
        }

        // The branches are exclusive and checked in order. From state 2 or 4 a count above 2 takes
        // this first branch, switching to 1 without delivering; a count of 1 or 2 takes the third
        // branch, which delivers the target's GPS location. From state 3 a count of 1 or 2 changes
        // nothing.
        if (state != 1 && satellitesInfo > 2)
        {
            state = 1;
        } else if (state == 1 && satellitesInfo == 0)
        {
            state = 2;
            // Null tells the subclass that the location was lost.
            deliver(target, null);
        } else if ((state == 2 || state == 4) && satellitesInfo > 0)
        {
            state = 1;
            ExtendedLocation nloc = target.getGpsLocation();
            if (this.extras != null && nloc != null)
            {
                nloc.setExtras( this.extras );
            }
            if (target.barometricAltitude != null && nloc != null)
            {
                nloc.setSatellites( target.barometricAltitude );
            }
            deliver(target, nloc);
        }

        // More than one satellite ends the forwarding through innerListener.
        if (target.networkFallbackUsed && satellitesInfo > 1)
        {
            LocationService.removeLocationUpdates( innerListener );
            target.networkFallbackUsed = false;
        }
    }
	
	
    @Override
    public void onProviderDisabled( String provider )
    {
        // Disabling any provider, network included, is reported as a lost location.
        deliver(target, null);
    }

    @Override
    public void onProviderEnabled( String provider )
    {
    }

    @Override
    public void onStatusChanged( String provider, int status, Bundle extras )
    {
        // Statuses other than these three are ignored.
        switch (status)
        {
            case android.location.LocationProvider.AVAILABLE:
                processExtras( extras );
                return;
            case android.location.LocationProvider.OUT_OF_SERVICE:
                // Out of service clears the target's last location but delivers nothing, unlike
                // the unavailable case below.
                state = 3;
                target.lastLocation = null;
                return;
            case android.location.LocationProvider.TEMPORARILY_UNAVAILABLE:
                state = 2;
                deliver(target, null);
                return;
        }
    }
    
    /**
     * Passes location and status updates straight to target.callback, bypassing the state logic;
     * processExtras removes it through LocationService.
     */
    LocationListener innerListener = new LocationListener()
    {
        @Override
        public void onLocationChanged( Location location )
        {
            if (target != null && target.callback != null)
            {
                target.callback.onLocationChanged( location );
            }
        }

        @Override
        public void onProviderDisabled( String provider )
        {
        }

        @Override
        public void onProviderEnabled( String provider )
        {
        }

        @Override
        public void onStatusChanged( String provider, int status, Bundle extras )
        {
            if (target != null && target.callback != null)
            {
                target.callback.onStatusChanged( provider, status, extras );
            }
        }
    };
    
    /**
     * Subclasses receive each wrapped location here, or null when the location is lost or a
     * provider is disabled.
     */
    public abstract void deliver(SensorLocationProvider provider, ExtendedLocation location);
}
