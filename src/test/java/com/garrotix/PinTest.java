/*
 * Goes through pin handling from the OSM map: saving through PinInfoList, listing and context
 * actions in PinList, moving the map onto a pin, and adding and deleting photos through the camera
 * and the gallery. One map activity is built before each test and kept in a controller, so a pause
 * and resume can bring it back after other screens change pins. Answers to the save and delete
 * dialogs go through yes(), and the native store is read back through Natives to check what was
 * kept.
 */
package com.garrotix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ContextMenu;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.jni.Natives;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;

public class PinTest extends AppTest {
	/**
	 * Kept so backToMap can pause and resume the same map.
	 */
	ActivityController<Smaps> mapController;
	Smaps map;

	@Before
	public void openMap() {
		mapController = Robolectric.buildActivity(Smaps.class, new Intent().putExtra("imageviewType", MainMenu.OSM_VIEW)).setup();
		map = mapController.get();
	}

	/**
	 * Fills subject and contents and presses save. The confirmation dialog is left for the caller
	 * to answer.
	 */
	PinInfoList newPin(String subject, String contents) {
		menu(map, R.id.menu02);
		PinInfoList info = follow(map, PinInfoList.class);
		((EditText) info.findViewById(R.id.subjectedit)).setText(subject);
		((EditText) info.findViewById(R.id.contentedit)).setText(contents);
		menu(info, R.id.pin_save_button);
		return info;
	}

	ExpandableListAdapter pinList() {
		menu(map, R.id.menu03);
		return follow(map, PinList.class).getExpandableListAdapter();
	}

	/** Chooses a context-menu item on the first row of the pin list. */
	PinList pinListAction(int itemId) {
		menu(map, R.id.menu03);
		PinList list = follow(map, PinList.class);
		// Context-menu info for group 0, the first pin row, with a bare TextView as its target
		// view.
		final ContextMenu.ContextMenuInfo info = new ExpandableListView.ExpandableListContextMenuInfo(
				new TextView(list), ExpandableListView.getPackedPositionForGroup(0), 0);
		// RoboMenuItem is overridden only so that getMenuInfo returns that row.
		list.onContextItemSelected(new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
		return list;
	}

	void backToMap() {
		// The resume step reloads what the map shows from the pins saved meanwhile.
		mapController.pause().resume();
	}

	@Test
	public void newPinIsSavedListedAndDrawn() {
		PinInfoList info = newPin("경복궁", "궁궐 구경");
		// The first yes confirms the save. The second closes the save notice whose title is
		// checked.
		yes();
		assertEquals(info.getString(R.string.alert_dialog_save_notice_title), shadowOf(dialog()).getTitle());
		yes();
		assertTrue(info.isFinishing());

		ExpandableListAdapter list = pinList();
		assertEquals(1, list.getGroupCount());
		// Group text is the subject, three spaces, and the save time as yyyy/MM/dd HH:mm:ss.
		assertTrue(list.getGroup(0).toString().matches("경복궁   \\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("궁궐 구경", list.getChild(0, 0));
		assertEquals("사진 : 0개", list.getChild(0, 1));

		backToMap();
		assertEquals(1, map.m_memocnt);
		assertEquals("경복궁", map.appGps.Pin_GetOneData(0).GetTitle());
	}

	@Test
	public void emptySubjectShowsTheErrorNoticeAndSavesNothing() {
		PinInfoList info = newPin("", "내용");
		assertEquals(info.getString(R.string.alert_dialog_pin_err_title), shadowOf(dialog()).getTitle());
		// The current pin id has no stored data, {0, 0}.
		assertArrayEquals(new int[] {0, 0}, Natives.GetPinDataLen(map.appGps.Pin_GetPinUnique()));
	}

	@Test
	public void editOpensThePinAndDeleteRemovesIt() {
		newPin("남산", "타워");
		yes();
		PinList list = pinListAction(R.id.menu_pin_02);
		PinInfoList info = follow(list, PinInfoList.class);
		assertEquals("남산", ((EditText) info.findViewById(R.id.subjectedit)).getText().toString());
		assertEquals("타워", ((EditText) info.findViewById(R.id.contentedit)).getText().toString());
		menu(info, R.id.pin_delete_button);
		yes();
		assertEquals(info.getString(R.string.alert_dialog_del_notice_title), shadowOf(dialog()).getTitle());
		assertEquals(0, pinList().getGroupCount());

		// Opening a new pin after the delete must start with empty contents.
		menu(map, R.id.menu02); // a new pin has no contents of the pin opened before
		assertEquals("", ((EditText) follow(map, PinInfoList.class).findViewById(R.id.contentedit)).getText().toString());
	}

	@Test
	public void pinNotAmongTheLoadedOnesOpensWithNoSubject() {
		// The pin is made directly in the native store, so it is not among the pins the map
		// loaded, and the editor opens it with no subject.
		map.appGps.Pin_SetPinUnique(Natives.SetNewPin(0, 0, 20261216, 120000));
		PinInfoList info = start(PinInfoList.class);
		assertEquals("", ((EditText) info.findViewById(R.id.subjectedit)).getText().toString());
	}

	@Test
	public void moveCentresTheMapOnThePin() {
		newPin("시청", "광장");
		yes();
		// The new pin is saved at the map's current position. That copy is the target for the
		// later move.
		int[] pin = map.appGps.GetXY().clone();
		MapTest.drag(map.bView, 100, 100, 200, 160);
		assertTrue(map.appGps.GetXY()[0] != pin[0]);

		PinList list = pinListAction(R.id.menu_pin_01);
		assertTrue(list.isFinishing());
		backToMap();
		assertArrayEquals(pin, map.appGps.GetXY());
		// The centre pixel converted back to a point lies within 20 microdegrees of the pin.
		int[] centre = Natives.GetWgs84putPixel(map.m_ptPxlCenter[0], map.m_ptPxlCenter[1]);
		assertEquals(pin[0], centre[0], 20);
		assertEquals(pin[1], centre[1], 20);
	}

	@Test
	public void pictureDeletedInTheGalleryIsGoneFromThePin() throws Exception {
		map.findViewById(R.id.cubeBtn).performClick();
		// A 40-pixel shot makes the pin's first picture and opens the editor on it.
		follow(map, CameraPreview.class).jpegCallback.onPictureTaken(jpeg(40), null);
		PinInfoList info = follow(map, PinInfoList.class);
		GridView grid = (GridView) info.findViewById(R.id.myGrid);
		assertEquals(1, grid.getAdapter().getCount());

		menu(info, R.id.photo_view_button_prev);
		GalleryView gallery = follow(info, GalleryView.class);
		menu(gallery, R.id.gallaymenu01);
		CameraPreview camera = follow(gallery, CameraPreview.class);
		camera.jpegCallback.onPictureTaken(jpeg(80), null);
		gallery = follow(camera, GalleryView.class);
		int unique = map.appGps.Pin_GetPinUnique();
		// The gallery's camera adds an 80-pixel shot, so the pin now has two pictures.
		assertEquals(2, Natives.GetPinDataLen(unique)[1]);

		menu(gallery, R.id.gallaymenu02);
		// Two confirmations are answered for the gallery delete.
		yes();
		yes();
		info = follow(gallery, PinInfoList.class);
		assertEquals(1, ((GridView) info.findViewById(R.id.myGrid)).getAdapter().getCount());
		// The remaining picture's stored size equals the 40-pixel JPEG, so the 80-pixel shot is
		// the one removed.
		assertEquals(jpeg(40).length, Natives.GetPinImageSizeType(unique, 0)[0]);
	}

	@Test
	public void savingAPinThatIsGoneShowsTheProblemNotice() {
		PinInfoList info = newPin("사라진 핀", "내용");
		// The pin is deleted natively while its editor is still open, before the save is
		// confirmed.
		assertEquals(1, Natives.DeletePin(map.appGps.Pin_GetPinUnique()));
		yes();
		assertEquals(info.getString(R.string.alert_dialog_problems_notice_title), shadowOf(dialog()).getTitle());
		// Deleting an image of the removed pin returns 0.
		assertEquals(0, Natives.SetPinImageDelete(map.appGps.Pin_GetPinUnique(), 0));
	}

	/**
	 * A size by size JPEG of an unpainted image. The size alone sets its pixel size, and tests
	 * compare byte lengths with it.
	 */
	static byte[] jpeg(int size) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}
}
