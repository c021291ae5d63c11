/*
 * Forwards location callbacks into the shared SmapsAppManager. Each fix stores latitude and
 * longitude, marks GPS as working and passes the Location on. Disabling the provider marks GPS not
 * working and passes null with true, as each GPS status event does without touching the working
 * flag.
 */
package com.gps;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.garrotix.SmapsAppManager;

/**
 * Hands location fixes and GPS status changes on to the application.
 */
public class GeneralLocationListener implements LocationListener, GpsStatus.Listener {
	SmapsAppManager appGps;

	public GeneralLocationListener(SmapsAppManager appGps) {
		this.appGps = appGps;
	}

	public void onLocationChanged(Location loc) {
		appGps.currentLatitude = loc.getLatitude();
		appGps.currentLongitude = loc.getLongitude();
		appGps.GPS_SetWorkingGPS(true);
		appGps.UpdateLocationInfo(loc, false);
	}

	public void onProviderDisabled(String provider) {
		appGps.GPS_SetWorkingGPS(false);
		appGps.UpdateLocationInfo(null, true);
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onGpsStatusChanged(int event) {
		appGps.UpdateLocationInfo(null, true);
	}
}
