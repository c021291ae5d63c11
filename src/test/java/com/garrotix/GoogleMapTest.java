/*
 * Drives the Google map screen through the inherited activity helpers. Each test starts Smaps,
 * switches to SmapsGoogle through the menu, and then checks overlay items, tap and drag handling,
 * zoom, the camera pin or the video thumbnail. Taps are real down and up events sent at a pin's
 * projected pixel, so they pass through the map view's own touch handling. In the saved-pin test
 * the pin is written before the switch, so the overlay already holds it when the Google screen
 * opens.
 */
package com.garrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.jni.Natives;
import com.util.CommonUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The Google map view as Smaps' menu switches to it, and CommonUtil's video thumbnail. */
public class GoogleMapTest extends AppTest {

	/**
	 * Chooses the second exclusive map item. Smaps must be finishing as it hands over, and the
	 * SmapsGoogle it started is returned.
	 */
	private static SmapsGoogle google(Smaps smaps) {
		menu(smaps, R.id.exclusive_checkable_item_2);
		assertTrue(smaps.isFinishing());
		return follow(smaps, SmapsGoogle.class);
	}

	/**
	 * Down and up share the point and are 50 ms apart, a short press. idle() follows so the
	 * caller's checks see what the tap caused.
	 */
	private static void tap(MapView map, Point p) {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0);
		map.dispatchTouchEvent(down);
		map.dispatchTouchEvent(up);
		idle();
	}

	@Test
	public void savedPinIsAnItemWhoseSecondTapOpensIt() {
		Smaps smaps = start(Smaps.class);
		menu(smaps, R.id.menu02);
		PinInfoList info = follow(smaps, PinInfoList.class);
		((EditText) info.findViewById(R.id.subjectedit)).setText("Gyeongbokgung");
		((EditText) info.findViewById(R.id.contentedit)).setText("palace gate");
		menu(info, R.id.pin_save_button);
		yes();

		SmapsGoogle google = google(smaps);
		assertEquals(1, google.itemizedOverlay.size());
		assertTrue(google.mapView.getOverlays().contains(google.itemizedOverlay));
		// createItem(0) gives the item for the one saved pin. Its point is where both taps must
		// land.
		OverlayItem item = google.itemizedOverlay.createItem(0);
		assertEquals("Gyeongbokgung", item.getTitle());
		// The tap, not the pin chosen before, must name the pin that opens.
		google.appGps.Pin_SetPinUnique(0);
		// The map projection turns the item's geo point into a screen pixel of the map view.
		Point p = google.mapView.getProjection().toPixels(item.getPoint(), null);
		tap(google.mapView, p);
		assertEquals("Gyeongbokgung", ShadowToast.getTextOfLatestToast());
		assertEquals(0, google.mStartTime); // a tap keeps following the GPS
		// The first tap only shows the title toast and starts nothing. Opening needs a second tap
		// on the same item.
		assertNull(shadowOf(google).getNextStartedActivity());
		tap(google.mapView, p);
		PinInfoList opened = follow(google, PinInfoList.class);
		assertEquals("palace gate", ((EditText) opened.findViewById(R.id.contentedit)).getText().toString());
		assertEquals("Gyeongbokgung", ((EditText) opened.findViewById(R.id.subjectedit)).getText().toString());
		MapTest.drag(google.mapView, 100, 100, 80, 60);
		assertTrue(google.mStartTime > 0); // a drag stops it
	}

	@Test
	public void zoomInAndBackToOpenStreetMap() {
		SmapsGoogle google = google(start(Smaps.class));
		assertEquals(13, google.mapView.getZoomLevel());
		assertEquals(R.drawable.level_13, shadowOf(google.levelView.getDrawable()).getCreatedFromResId());
		google.findViewById(R.id.ZoomInBtn).performClick();
		assertEquals(14, google.mapView.getZoomLevel());
		assertEquals(R.drawable.level_14, shadowOf(google.levelView.getDrawable()).getCreatedFromResId());

		menu(google, R.id.exclusive_checkable_item_1);
		assertTrue(google.isFinishing());
		follow(google, Smaps.class);
	}

	@Test
	public void cameraButtonMakesAPinAtTheMapCentre() {
		SmapsGoogle google = google(start(Smaps.class));
		google.findViewById(R.id.google_cam_btn).performClick();
		follow(google, CameraPreview.class);
		// The camera press alone makes one pin in the native memo store. Fields 3 and 4 hold
		// longitude and latitude in microdegrees, equal to the map centre, and field 9 is the pin
		// id that is now current.
		assertEquals(1, Natives.GetMemoCnt(1));
		int[] pin = Natives.GetMemoOther(0);
		assertEquals(google.mapView.getMapCenter().getLongitudeE6(), pin[3]);
		assertEquals(google.mapView.getMapCenter().getLatitudeE6(), pin[4]);
		assertEquals(pin[9], google.appGps.Pin_GetPinUnique());
	}

	@Test
	public void videoThumbnailIsTheHostsFrameOrNull() {
		String video = new File(CommonUtil.STORAGE_ROOT_DIR, "trip.mp4").getPath();
		Bitmap frame = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
		// Registers a 32 by 24 frame at time 1 for this path only. The second path has no frame,
		// so createVideoThumbnail gives null for it.
		ShadowMediaMetadataRetriever.addFrame(video, 1, frame);
		Bitmap thumb = CommonUtil.createVideoThumbnail(video);
		assertEquals(32, thumb.getWidth());
		assertEquals(24, thumb.getHeight());
		assertNull(CommonUtil.createVideoThumbnail(new File(CommonUtil.STORAGE_ROOT_DIR, "none.mp4").getPath()));
	}
}
