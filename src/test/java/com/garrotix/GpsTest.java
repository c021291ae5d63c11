/*
 * Feeds GPS fixes through the Robolectric location-manager shadow. The tests check that the OSM
 * and Google maps follow those fixes, that a drag stops the following until the GPS button is
 * pressed, and that turning the provider off swaps the button picture. The static clock is shared
 * by every fix in the class, so fix times keep rising from one test to the next.
 */
package com.garrotix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.gps.GeneralLocationListener;
import com.google.android.maps.GeoPoint;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GpsTest extends AppTest {

	/**
	 * Milliseconds. Each fix adds 5000 before stamping, so the first fix in a run is at 5001.
	 */
	static long clock = 1;

	static LocationManager lm() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** Sends a GPS fix with an altitude. */
	static void fix(double lat, double lon) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		loc.setAltitude(50);
		clock += 5000;
		loc.setTime(clock);
		// Elapsed time in nanoseconds follows the same clock, e.g. 5001 ms gives 5001000000 ns.
		loc.setElapsedRealtimeNanos(clock * 1000000L);
		shadowOf(lm()).simulateLocation(loc);
		idle();
	}

	/**
	 * Microdegrees in the order GetXY returns them, longitude first. (37.5, 127.25) gives
	 * {127250000, 37500000}, and the cast truncates any fraction.
	 */
	static int[] xy(double lat, double lon) {
		return new int[] { (int) (lon * 1E6), (int) (lat * 1E6) };
	}

	/**
	 * Resource id of the drawable the GPS button's background was created from, i.e. which picture
	 * it shows.
	 */
	static int gpsPicture(android.app.Activity map) {
		return shadowOf(map.findViewById(R.id.gpsBtn).getBackground()).getCreatedFromResId();
	}

	static Smaps osm() {
		return start(Smaps.class, new Intent().putExtra("imageviewType", MainMenu.OSM_VIEW));
	}

	@Test
	public void mapFollowsFixesUntilADragAndTheGpsButtonBringsItBack() {
		Smaps map = osm();
		assertTrue(map.appGps.GPS_IsGpsEnable());
		assertTrue(shadowOf(lm()).getRequestLocationUpdateListeners().get(0) instanceof GeneralLocationListener);
		assertTrue(shadowOf(lm()).getGpsStatusListeners().get(0) instanceof GeneralLocationListener);

		fix(37.5, 127.25);
		assertArrayEquals(xy(37.5, 127.25), map.appGps.GetXY());
		assertTrue(map.m_CurrLoc);
		assertEquals(R.drawable.gps_on_btn, gpsPicture(map));

		MapTest.drag(map.bView, 100, 100, 60, 0);
		// Snapshot of the position right after the drag. The next fix must leave it unchanged.
		int[] dragged = map.appGps.GetXY().clone();
		fix(37.75, 127.5);
		assertArrayEquals(dragged, map.appGps.GetXY());
		assertFalse(map.m_CurrLoc);

		// The button jumps to the last fix at once, before any new fix arrives.
		map.findViewById(R.id.gpsBtn).performClick();
		assertArrayEquals(xy(37.75, 127.5), map.appGps.GetXY());
		fix(38.0, 127.75);
		assertArrayEquals(xy(38.0, 127.75), map.appGps.GetXY());
		assertTrue(map.m_CurrLoc);
	}

	@Test
	public void googleMapFollowsAFix() {
		Smaps map = osm();
		menu(map, R.id.exclusive_checkable_item_2);
		SmapsGoogle google = follow(map, SmapsGoogle.class);
		fix(35.25, 129.0);
		GeoPoint centre = google.mapView.getMapCenter();
		// 35.25 * 1E6 is exactly 35250000, so the centre must match the fix with no rounding
		// slack.
		assertEquals((int) (35.25 * 1E6), centre.getLatitudeE6());
		assertEquals((int) (129.0 * 1E6), centre.getLongitudeE6());
	}

	@Test
	public void providerTurnedOffShowsTheGpsOffPicture() {
		Smaps map = osm();
		fix(37.5, 127.25);
		assertEquals(R.drawable.gps_on_btn, gpsPicture(map));
		shadowOf(lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		idle();
		assertFalse(map.appGps.GPS_IsWorking());
		assertEquals(R.drawable.gps_off_btn, gpsPicture(map));
	}
}
