/*
 * Checks the OSM map screen against map files written into external storage. Each file is a zip of
 * z/x/y.png tiles, named by its area at the native base zoom. The tests also send raw touch
 * sequences (taps, five-step drags, two-finger pinches) to the map view and compare the results
 * with the native store's level, centre and pin data. The tile, png and mcf helpers build the
 * expected data, so a test can check that a cell's bytes equal what was written. Several tests
 * read Natives statics directly, such as the level, memo count and pixel centre, rather than
 * activity fields.
 */
package com.garrotix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.jni.Natives;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class MapTest extends AppTest {

	static Smaps osm() {
		return start(Smaps.class, new Intent().putExtra("imageviewType", MainMenu.OSM_VIEW));
	}

	/**
	 * A 256 by 256 PNG filled with one colour. Different colours give different bytes, so
	 * assertCell can tell tiles apart.
	 */
	static byte[] png(int rgb) throws Exception {
		BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, 256, 256);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** Writes the map file <2 letters>_<x>_<y>.mcf of the area holding tile t, with entries z/x/y.png. */
	static void mcf(int[] t, Object... tileAndBytes) throws Exception {
		// s is how many zoom steps t lies above the base zoom. Shifting x and y right by s gives
		// the area index, e.g. with s = 3 tile x 4149 falls in area 518.
		int s = t[0] - Natives.MCF_BASE_ZOOM;
		File dir = new File(Environment.getExternalStorageDirectory(), "smaps/map/osm");
		dir.mkdirs();
		File f = new File(dir, "kr_" + (t[1] >> s) + "_" + (t[2] >> s) + ".mcf");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
			// Arguments come in pairs of a {z, x, y} tile and its PNG bytes.
			for (int i = 0; i < tileAndBytes.length; i += 2) {
				int[] e = (int[]) tileAndBytes[i];
				zip.putNextEntry(new ZipEntry(e[0] + "/" + e[1] + "/" + e[2] + ".png"));
				zip.write((byte[]) tileAndBytes[i + 1]);
			}
		}
	}

	/** Slippy-map tile {z, x, y} of a point in microdegrees. */
	static int[] tile(int x, int y, int z) {
		// n is the number of tiles per side at zoom z. x uses the plain longitude share, e.g.
		// Paris at 2350000 and z 13 gives (2.35 + 180) / 360 * 8192 = 4149.47, so 4149. y uses the
		// Mercator projection of the latitude.
		double lat = Math.toRadians(y / 1e6), n = 1 << z;
		return new int[] { z, (int) ((x / 1e6 + 180) / 360 * n),
				(int) ((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * n) };
	}

	static int levelPicture(Smaps map) {
		return shadowOf(map.levelView.getDrawable()).getCreatedFromResId();
	}

	static void touch(View v, int action, float x, float y) {
		// Both event times are 0, so the event carries no time gap.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Down at (x, y), five equal moves by (dx, dy) in all, up. */
	static void drag(View v, float x, float y, float dx, float dy) {
		// Steps land at a fifth of the way each, e.g. dx 60 moves to x + 12, x + 24, and so on up
		// to x + 60, and the up event comes at the end point.
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 5; i++)
			touch(v, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5);
		touch(v, MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	/**
	 * An empty cell has imgsize 0 and the none drawable. A filled cell holds exactly the tile
	 * bytes and a 256-wide bitmap.
	 */
	static void assertCell(Smaps map, int i, int j, byte[] tile) {
		CImg cell = map.CData[i][j];
		if (tile == null) {
			assertEquals(0, cell.imgsize);
			assertEquals(R.drawable.none, shadowOf(cell.bmpImg).getCreatedFromResId());
		} else {
			assertArrayEquals(tile, cell.imgdata);
			assertEquals(256, cell.bmpImg.getWidth());
		}
	}

	@Test
	public void fileTilesShowInTheirCellsAndZoomChangesLevelPictureAndTiles() throws Exception {
		int[] c = tile(Natives.DEFAULT_X, Natives.DEFAULT_Y, 13);
		// corner is one tile right of and two tiles above the centre tile. in is the same point
		// one zoom deeper.
		int[] corner = { 13, c[1] + 1, c[2] - 2 }, in = tile(Natives.DEFAULT_X, Natives.DEFAULT_Y, 14);
		byte[] red = png(0xff0000), green = png(0x00ff00), blue = png(0x0000ff);
		mcf(c, c, red, corner, green, in, blue);
		Smaps map = osm();
		assertEquals(R.drawable.level_13, levelPicture(map));
		// The grid is 3 by 5 with the centre tile at [1][2], so cell [i][j] shows tile (x + i - 1,
		// y + j - 2). corner therefore lands at [2][0], and every other cell is empty.
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 5; j++)
				assertCell(map, i, j, i == 1 && j == 2 ? red : i == 2 && j == 0 ? green : null);

		map.findViewById(R.id.ZoomInBtn).performClick();
		assertEquals(R.drawable.level_14, levelPicture(map));
		// After zooming in, the centre cell shows the zoom-14 tile. [2][0] is empty because the
		// file has no zoom-14 tile there.
		assertCell(map, 1, 2, blue);
		assertCell(map, 2, 0, null);
		map.findViewById(R.id.ZoomOutBtn).performClick();
		assertEquals(R.drawable.level_13, levelPicture(map));
		assertCell(map, 1, 2, red);
	}

	@Test
	public void dragMovesTheStoredCentreByTheDraggedDistance() {
		Smaps map = osm();
		int[] before = Natives.GetLevelPixelCenter();
		drag(map.bView, 200, 300, -50, 40);
		int[] xy = map.appGps.GetXY();
		// The content follows the finger, so a drag of (-50, 40) moves the stored centre pixel by
		// (+50, -40). SETPoint turns the new point back into level pixels for the comparison.
		assertArrayEquals(new int[] { before[0] + 50, before[1] - 40 }, Natives.SETPoint(xy[0], xy[1]));
	}

	@Test
	public void selectedPinDraggedKeepsItsNewPlace() {
		// The pin is placed a little off the default centre, so it is on screen without being at
		// the touch origin.
		Natives.SetNewPin(Natives.DEFAULT_X + 3000, Natives.DEFAULT_Y - 2000, 20240101, 120000);
		Smaps map = osm();
		Natives.GetMemoCnt(1);
		int[] before = Natives.GetMemoOther(0);
		int[] at = map.appGps.Pin_GetOneData(0).GetPinViewXY();
		// Pin view coordinates plus the current shift give the touch point on bView.
		float x = at[0] + map.m_ptShiftX, y = at[1] + map.m_ptShiftY;
		touch(map.bView, MotionEvent.ACTION_DOWN, x, y);
		touch(map.bView, MotionEvent.ACTION_UP, x, y);
		// The first tap only selects pin 0. The second tap on it opens that pin's editor.
		assertEquals(0, map.m_PinSelectedIdx);
		touch(map.bView, MotionEvent.ACTION_DOWN, x, y);
		touch(map.bView, MotionEvent.ACTION_UP, x, y);
		assertEquals(before[9], follow(map, PinInfoList.class).appGps.Pin_GetPinUnique());
		at = map.appGps.Pin_GetOneData(0).GetPinViewXY();
		drag(map.bView, at[0] + map.m_ptShiftX, at[1] + map.m_ptShiftY, 30, -20);
		Natives.GetMemoCnt(1);
		int[] after = Natives.GetMemoOther(0);
		// Memo fields 7 and 8 move by the drag distance, within 1 for rounding.
		assertEquals(before[7] + 30, after[7], 1);
		assertEquals(before[8] - 20, after[8], 1);
	}

	static void pinch(View v, float from, float to) {
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		// The second pointer gets id 1, so the two fingers stay apart.
		ids[1].id = 1;
		touch(v, MotionEvent.ACTION_DOWN, 240, 400);
		float[] gaps = { from, to };
		int[] actions = { 261, MotionEvent.ACTION_MOVE, 262 };
		for (int k = 0; k < 3; k++) {
			MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			at[0].x = 240;
			at[0].y = at[1].y = 400;
			// The second finger starts `from` to the right of the first, then moves to `to`. The
			// third event reuses `to` through Math.min.
			at[1].x = 240 + gaps[Math.min(k, 1)];
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[k], 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		touch(v, MotionEvent.ACTION_UP, 240, 400);
	}

	@Test
	public void pinchZoomsAndTheFactorButtonDoublesTheMap() {
		Smaps map = osm();
		pinch(map.bView, 50, 200);
		assertEquals(13, Natives.GetLevel());
		// The level picture's number runs one above Natives.GetLevel, as level 13 shows level_14.
		assertEquals(R.drawable.level_14, levelPicture(map));
		pinch(map.bView, 200, 50);
		assertEquals(12, Natives.GetLevel());

		View factor = map.findViewById(R.id.gpsXBtn);
		factor.performClick();
		assertEquals(2, map.m_nFactor);
		assertEquals(R.drawable.gps_2x_btn, shadowOf(factor.getBackground()).getCreatedFromResId());
		// At factor 2 the shift puts the doubled centre pixel at the middle of the display width.
		assertEquals(map.displayWidth / 2 - map.ptPixelxy[0] * 2, map.m_ptShiftX);
		factor.performClick();
		assertEquals(1, map.m_nFactor);
		assertEquals(R.drawable.gps_1x_btn, shadowOf(factor.getBackground()).getCreatedFromResId());
	}

	@Test
	public void levelAndCentreAreBackAfterTheMapIsClosedAndOpened() {
		ActivityController<Smaps> first = Robolectric.buildActivity(Smaps.class,
				new Intent().putExtra("imageviewType", MainMenu.OSM_VIEW)).setup();
		Smaps map = first.get();
		map.findViewById(R.id.ZoomInBtn).performClick();
		drag(map.bView, 100, 100, 70, 90);
		int[] xy = map.appGps.GetXY().clone();
		// The first map is fully torn down, so the second osm() must rebuild the level and centre
		// from saved state.
		first.pause().stop().destroy();
		map = osm();
		assertEquals(13, map.iCurrentZoomLevel);
		assertEquals(R.drawable.level_14, levelPicture(map));
		assertArrayEquals(xy, map.appGps.GetXY());
	}

	@Test
	public void myMapTapOpensTheMapOnTheFilesArea() throws Exception {
		int[] t = tile(2350000, 48860000, 13); // Paris
		// s is the zoom distance from the base, n = 2^s is tiles per file side, and (ax, ay) is
		// the file's area.
		int s = 13 - Natives.MCF_BASE_ZOOM, n = 1 << s, ax = t[1] >> s, ay = t[2] >> s;
		byte[] png = png(0x808080);
		Object[] tiles = new Object[2 * n * n]; // every tile of the file's area
		for (int k = 0; k < n * n; k++) {
			// k / n steps the column and k % n the row, so all n * n tiles of the area are filled.
			tiles[2 * k] = new int[] { 13, ax * n + k / n, ay * n + k % n };
			tiles[2 * k + 1] = png;
		}
		mcf(t, tiles);
		// A download entry in state 2 with one map file, so it appears in the My Map tab.
		CDownData city = new CDownData();
		city.setM_State(2);
		city.setM_CityName("Paris");
		city.setM_MapCnt(1);
		city._cDetailData[0] = new CDownMapDetail();
		city._cDetailData[0].setM_StrFileName("kr_" + ax + "_" + ay + ".mcf");
		((SmapsAppManager) RuntimeEnvironment.getApplication())._alDownData.add(city);
		MapDown down = start(MapDown.class);
		down.getTabHost().setCurrentTab(1);
		shadowOf(down.listMyMapView).performItemClick(0);
		Smaps map = follow(down, Smaps.class);
		// The map opens inside the file's area, checked by taking its centre back to the base
		// zoom.
		int[] xy = map.appGps.GetXY(), area = tile(xy[0], xy[1], Natives.MCF_BASE_ZOOM);
		assertEquals(ax, area[1]);
		assertEquals(ay, area[2]);
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 5; j++)
				assertCell(map, i, j, png);
	}

	@Test
	public void pixelToPointToPixelStaysWithinAPixelAtEveryLevel() {
		for (int level = 0; level <= 18; level++) {
			Natives.SetLevel(level);
			// The world is 512 << level pixels wide, e.g. 512 at level 0 and 4194304 at level 13.
			// The three fractions pick points spread across it.
			long world = 512L << level;
			for (double[] f : new double[][] { { 0.1, 0.2 }, { 0.85, 0.4 }, { 0.5, 0.66 } }) {
				int px = (int) (f[0] * world), py = (int) (f[1] * world);
				int[] p = Natives.GetWgs84putPixel(px, py);
				int[] back = Natives.SETPoint(p[0], p[1]);
				assertEquals(px, back[0], 1);
				assertEquals(py, back[1], 1);
			}
		}
	}

	@Test
	public void zoomButtonsStopAtLevels0And18() {
		Smaps map = osm();
		for (int i = 0; i < 8; i++)
			map.findViewById(R.id.ZoomInBtn).performClick();
		// Eight clicks from the start would pass 18, but the level stops there and shows level_19.
		// Twenty clicks down stop at 0, shown as level_01.
		assertEquals(18, Natives.GetLevel());
		assertEquals(R.drawable.level_19, levelPicture(map));
		for (int i = 0; i < 20; i++)
			map.findViewById(R.id.ZoomOutBtn).performClick();
		assertEquals(0, Natives.GetLevel());
		assertEquals(R.drawable.level_01, levelPicture(map));
	}
}
