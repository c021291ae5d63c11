package com.garrotix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.util.CommonUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Runs the screens as the app joins them, on each test's own external storage. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void storage() {
		// Robolectric keeps statics between tests while each test gets a new storage folder.
		CommonUtil.STORAGE_ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent());
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the activity that `from` asked for last, checking its class. */
	static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	static void menu(Activity activity, int id) {
		shadowOf(activity).clickMenuItem(id);
		idle();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses the latest dialog's positive button. */
	static void yes() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
