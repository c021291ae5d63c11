/*
 * Starts the app from its launcher intent and checks where each main-menu button leads. It also
 * checks the back-key exit dialog, the warning shown when the storage folder cannot be made, the
 * download list's dialog title, and CommonUtil's file helpers. One test points
 * CommonUtil.STORAGE_ROOT_DIR at a plain file to make folder creation impossible.
 */
package com.garrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.util.CommonUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class MainMenuTest extends AppTest {

	/**
	 * Takes the package's launcher intent, checks that it names MainMenu, and starts MainMenu with
	 * it, so the tests begin at the real entry point.
	 */
	MainMenu launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.garrotix");
		assertEquals(MainMenu.class.getName(), intent.getComponent().getClassName());
		return start(MainMenu.class, intent);
	}

	@Test
	public void launcherOpensTheMapTheDownloadAndTheInstruction() {
		MainMenu menu = launch();
		menu.findViewById(R.id.OpenStreetBtn).performClick();
		Intent map = shadowOf(menu).getNextStartedActivity();
		assertEquals(Smaps.class.getName(), map.getComponent().getClassName());
		assertEquals(MainMenu.OSM_VIEW, map.getIntExtra("imageviewType", 0));
		// Opening the map also creates the smaps/map/osm folder under external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "smaps/map/osm").isDirectory());

		menu.findViewById(R.id.MapDownload).performClick();
		Intent down = shadowOf(menu).getNextStartedActivity();
		assertEquals(MapDown.class.getName(), down.getComponent().getClassName());
		// Download opened from the menu carries no DownLoadContinue extra.
		assertTrue(!down.hasExtra("DownLoadContinue"));

		menu.findViewById(R.id.Instruction).performClick();
		Instruction instruction = follow(menu, Instruction.class);
		// The instruction screen's content holds the image as its first child.
		ImageView image = (ImageView) ((ViewGroup) instruction.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.instruction, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void backAsksAndYesFinishesTheMenu() {
		MainMenu menu = launch();
		menu.onBackPressed();
		assertEquals(menu.getString(R.string.alert_dialog_exit_title), shadowOf(dialog()).getTitle());
		yes();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void storageThatCannotBeMadeShowsTheWarningAndOpensNothing() throws Exception {
		// A plain file used as the storage root, so folders cannot be created below it.
		File blocker = new File(Environment.getExternalStorageDirectory(), "blocker");
		blocker.createNewFile();
		CommonUtil.STORAGE_ROOT_DIR = blocker.getPath();
		MainMenu menu = launch();
		menu.findViewById(R.id.OpenStreetBtn).performClick();
		// Nothing starts. The dialog's message carries the SD-card text instead.
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("SD카드"));
	}

	@Test
	public void mapDownloadTitleIsDownIdPlusChosenRowPlusOne() {
		MapDownload list = start(MapDownload.class, new Intent().putExtra("DownID", 10));
		// Row 2 chosen with DownID 10 must give a title ending in 13, that is 10 + 2 + 1.
		shadowOf(list.getListView()).performItemClick(2);
		list.showDialog(MapDownload.DIALOG_MAP_DOWNLOAD);
		assertTrue(((ShadowAlertDialog) shadowOf(dialog())).getTitle().toString().endsWith("13"));
	}

	@Test
	public void commonUtilPicturePathNameDecodeAndDelete() throws Exception {
		MainMenu menu = launch();
		File pictures = new File(CommonUtil.getPicturePath(menu));
		assertTrue(pictures.isDirectory());
		// Contents names are the prefix, an underscore and 14 digits.
		assertTrue(CommonUtil.getContentsName("theme").matches("theme_\\d{14}"));

		File photo = new File(pictures, "a.jpg");
		java.nio.file.Files.write(photo.toPath(), PinTest.jpeg(64));
		// A 64-pixel JPEG comes back 8 pixels wide, one eighth of its size.
		assertEquals(8, CommonUtil.getBitamp(photo.getPath()).getWidth());
		assertTrue(CommonUtil.deleteContentsFile(photo.getPath()));
		assertTrue(!photo.exists());
		// Deleting a file that is already gone still returns true.
		assertTrue(CommonUtil.deleteContentsFile(photo.getPath()));
	}
}
