/*
 * Drives the camera screen through the app's menus. A picture added from a pin's list lands in the
 * gallery. A photo pin made from the map menu shows its one picture and stands at the map's
 * centre. An empty shot still opens the pin but leaves it with no photos.
 */
package com.garrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;

import com.jni.Natives;

import org.junit.Test;

/** CameraPreview: the shot is stored with the current pin, then the gallery or the pin opens. */
public class CameraTest extends AppTest {

	/** Hands the camera screen a real JPEG, as a device's camera would. */
	private static void shoot(CameraPreview camera) throws Exception {
		// Calling the callback directly with a real JPEG avoids the host camera, whose shot is
		// empty; the finishing check proves the callback ran to its end.
		camera.jpegCallback.onPictureTaken(PinTest.jpeg(64), camera.mCamera);
		idle();
		assertTrue(camera.isFinishing());
	}

	private static int gridCount(PinInfoList info) {
		return ((GridView) info.findViewById(R.id.myGrid)).getAdapter().getCount();
	}

	@Test
	public void addPictureToPinOpensGalleryWithIt() throws Exception {
		Smaps smaps = start(Smaps.class);
		menu(smaps, R.id.menu02);
		PinInfoList info = follow(smaps, PinInfoList.class);
		// The new pin starts with no photos, so its grid is empty before the shot.
		assertEquals(0, gridCount(info));
		menu(info, R.id.photo_view_button_prev);
		yes();
		CameraPreview camera = follow(info, CameraPreview.class);
		shoot(camera);
		GalleryView gallery = follow(camera, GalleryView.class);
		assertEquals(1, ((Gallery) gallery.findViewById(R.id.Gallery01)).getAdapter().getCount());
		assertNotNull(((ImageView) gallery.findViewById(R.id.ImageView01)).getDrawable());
	}

	@Test
	public void photoPinFromMapMenuShowsItsPicture() throws Exception {
		Smaps smaps = start(Smaps.class);
		menu(smaps, R.id.menu04);
		int unique = smaps.appGps.Pin_GetPinUnique();
		CameraPreview camera = follow(smaps, CameraPreview.class);
		shoot(camera);
		PinInfoList info = follow(camera, PinInfoList.class);
		assertEquals(1, gridCount(info));
		// GetPinDataLen returns {contents length, photo count}, so index 1 counts the stored shot.
		assertEquals(1, Natives.GetPinDataLen(unique)[1]);
		// The pin stands at the map's centre.
		int[] xy = smaps.appGps.GetXY();
		// Mode 1 lists every stored pin; each test's storage is new, so entry 0 is this pin, and
		// fields 3 and 4 of GetMemoOther are its x and y.
		Natives.GetMemoCnt(1);
		assertEquals(xy[0], Natives.GetMemoOther(0)[3]);
		assertEquals(xy[1], Natives.GetMemoOther(0)[4]);
	}

	@Test
	public void emptyShotStoresNothing() {
		Smaps smaps = start(Smaps.class);
		menu(smaps, R.id.menu04);
		CameraPreview camera = follow(smaps, CameraPreview.class);
		// The host's camera hands the JPEG callback an empty array.
		camera.findViewById(R.id.takepicture).performClick();
		idle();
		PinInfoList info = follow(camera, PinInfoList.class);
		// SetPinImageSave refuses a zero size, so both the grid and the stored photo count stay 0.
		assertEquals(0, gridCount(info));
		assertEquals(0, Natives.GetPinDataLen(smaps.appGps.Pin_GetPinUnique())[1]);
	}
}
