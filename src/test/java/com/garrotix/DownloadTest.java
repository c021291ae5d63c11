/*
 * Runs the map download screens against a local HTTP server that serves zero-filled map files from
 * a temporary folder. Each test picks cities on the spinners, answers the prompt and waits for the
 * download thread. Some tests first park that thread by holding the main message queue's monitor.
 * The assertions read the tab lists, the per-city states in _alDownData and the files under
 * smaps/map/osm.
 */
package com.garrotix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;
import com.sun.net.httpserver.HttpServer;
import com.jni.Natives;
import com.util.CommonUtil;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import stubs.MapServer;

/** Map download, manager, My Map, exit and resume, against the map-server stand-in. */
public class DownloadTest extends AppTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	MapServer server;

	@Before public void serve() throws Exception {
		// 서울 = 10 (two files, the first larger than one 8 KB read), 부산 = 11; 제주 = 12 is unknown.
		mcf("10/se_1_2.mcf", 20000);
		// 20000 bytes take two full 8192-byte reads plus 3616; 20000 + 300 gives the 20300 total
		// the prompt shows.
		mcf("10/se_1_3.mcf", 300);
		mcf("11/bu_2_2.mcf", 100);
		server = new MapServer(tmp.getRoot(), 0);
		// The JVM's http proxy properties point at the local server, so requests for the map host
		// reach it.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.port()));
	}

	@After public void unserve() {
		// Cleared so later tests do not inherit a proxy pointing at a stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	@Test public void downloadShowsProgressAndMovesCityToMyMap() throws Exception {
		MapDown d = open(start(MainMenu.class));
		// The thread blocks at its first report while this is held, so the tab is checked before
		// any file completes.
		synchronized (queue()) {
			assertTrue(queueCity(d, 0, 0, 0).contains("지역 : 서울\n사이즈 : 20300\n파일개수 : 2개"));
			yes();
			atFirstProgress(d);
			d.getTabHost().setCurrentTab(2);
			assertEquals(Arrays.asList("서울"), d.adapter._algroups);
		}
		awaitDownload(d);
		// Reached after the join and idle, once both files are done and their reports have been
		// delivered.
		assertEquals("서울 2/2개  100%", d.adapter._algroups.get(0));
		// Byte equality shows that the copy over several reads kept every byte.
		assertArrayEquals(Files.readAllBytes(new File(tmp.getRoot(), "10/se_1_2.mcf").toPath()),
				Files.readAllBytes(osm("se_1_2.mcf").toPath()));
		assertTrue(osm("se_1_3.mcf").isFile());
		d.getTabHost().setCurrentTab(1);
		assertEquals(Arrays.asList("서울"), d.adapterMyMap._algroups);
		d.getTabHost().setCurrentTab(2);
		// A finished city leaves the download tab and shows under My Map.
		assertTrue(d.adapter._algroups.isEmpty());
	}

	@Test public void unknownCityShowsErrorAndSameCityTwiceShowsAlready() throws Exception {
		MapDown d = open(start(MainMenu.class));
		// Spinner entry 2 is code 12, which the server does not know.
		queueCity(d, 0, 0, 2);
		assertEquals("통신 오류입니다.", shadowOf(dialog()).getTitle());
		queueCity(d, 0, 0, 0);
		yes();
		awaitDownload(d);
		queueCity(d, 0, 0, 0);
		yes();
		// Asking again for a city already in the queue is refused and adds no entry.
		assertEquals("이미 다운로드 진행 중입니다.다른 지역을 선택해 주세요", shadowOf(dialog()).getTitle());
		assertEquals(1, d.appGps._alDownData.size());

		server.stop(); // no server answering is the same error
		queueCity(d, 0, 0, 1);
		assertEquals("통신 오류입니다.", shadowOf(dialog()).getTitle());
	}

	@Test public void listSplitInsideAnEscapeIsReadWholeAndAnEmptyOneIsAnError() throws Exception {
		// Padding to 8190 characters puts the escape's three characters at 8190 to 8192, so the
		// first 8 KB read ends inside it; the text is ASCII, so characters equal bytes.
		StringBuilder list = new StringBuilder("SUCC\n1\n300\nhttp://" + MapServer.HOST + "/");
		while (list.length() < 8190) list.append('a'); // the escape spans the end of the first 8 KB read
		list.append("%61/10/se_1_2.mcf|300\n");
		String[] reply = { list.toString() };
		HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		other.createContext("/", ex -> {
			byte[] b = reply[0].getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/plain");
			// An empty body is sent as -1, meaning no body, because 0 would select chunked
			// encoding.
			ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		other.start();
		// Only the port changes; the proxy host stays as serve set it.
		System.setProperty("http.proxyPort", Integer.toString(other.getAddress().getPort()));
		try {
			MapDown d = open(start(MainMenu.class));
			assertTrue(queueCity(d, 0, 0, 0).startsWith("지역 : 서울\n사이즈 : 300\n"));
			// The next request gets an empty list, which must be treated like a failure.
			reply[0] = "";
			queueCity(d, 0, 0, 0);
			assertEquals("통신 오류입니다.", shadowOf(dialog()).getTitle());
		} finally {
			other.stop(0);
		}
	}

	@Test public void stopLeavesFileUnfinishedAndRestartFinishesIt() throws Exception {
		MapDown d = open(start(MainMenu.class));
		synchronized (queue()) {
			queueCity(d, 0, 0, 0);
			yes();
			atFirstProgress(d);
			// Pressed while the thread is parked inside the first file.
			d.btnThreadStop.performClick();
		}
		awaitDownload(d);
		assertEquals("재시작", d.btnThreadStop.getText().toString());
		// The unfinished file keeps its temporary name, and the city stays in the download tab.
		assertTrue(osm("se_1_2.mcftmp").isFile());
		assertFalse(osm("se_1_2.mcf").exists());
		d.getTabHost().setCurrentTab(2);
		assertEquals(Arrays.asList("서울"), d.adapter._algroups);

		// Pressed again, the button restarts the thread, which completes the 20000-byte file and
		// then the second file.
		d.btnThreadStop.performClick();
		awaitDownload(d);
		assertEquals("중지", d.btnThreadStop.getText().toString());
		assertEquals(20000, osm("se_1_2.mcf").length());
		assertTrue(osm("se_1_3.mcf").isFile());
		d.getTabHost().setCurrentTab(1);
		assertEquals(Arrays.asList("서울"), d.adapterMyMap._algroups);
	}

	@Test public void longPressRemovesCityFromQueue() throws Exception {
		MapDown d = open(start(MainMenu.class));
		synchronized (queue()) {
			queueCity(d, 0, 0, 0);
			yes();
			atFirstProgress(d);
			queueCity(d, 0, 0, 1);
			yes();
			d.getTabHost().setCurrentTab(2);
			assertEquals(Arrays.asList("서울", "부산"), d.adapter._algroups);
			// Row 0 is the city being downloaded; removing it sets its state to 3.
			longPress(d.listView, 0); // the running city
			yes();
			assertEquals(Arrays.asList("부산"), d.adapter._algroups);
			assertEquals(3, d.appGps._alDownData.get(0).getM_State());
		}
		awaitDownload(d);
		// The removed city stops after its current file, so its second file is never fetched, and
		// the thread goes on to the next city.
		assertFalse(osm("se_1_3.mcf").exists());
		assertTrue(osm("bu_2_2.mcf").isFile());
		d.getTabHost().setCurrentTab(1);
		assertEquals(Arrays.asList("부산"), d.adapterMyMap._algroups);
	}

	@Test public void myMapDeleteRemovesFiles() throws Exception {
		MapDown d = open(start(MainMenu.class));
		queueCity(d, 0, 0, 0);
		yes();
		awaitDownload(d);
		d.getTabHost().setCurrentTab(1);
		longPress(d.listMyMapView, 0);
		// The prompt ends with the city's file count and the delete question.
		assertTrue(shadowOf(dialog()).getMessage().toString().endsWith("파일개수 : 2개\n맵을 삭제 하시겠습니까?"));
		yes();
		assertFalse(osm("se_1_2.mcf").exists());
		assertFalse(osm("se_1_3.mcf").exists());
		assertTrue(d.adapterMyMap._algroups.isEmpty());

		// A city deleted from My Map can be queued again; the new download ends with state 2 at
		// list index 0.
		queueCity(d, 0, 0, 0); // asked for again while no download runs
		yes();
		awaitDownload(d);
		assertEquals(20000, osm("se_1_2.mcf").length());
		assertEquals(2, d.appGps._alDownData.get(0).getM_State());
	}

	@Test public void myMapRowsAfterARemovedCityOpenAndDeleteTheirOwnCity() throws Exception {
		MapDown d = open(start(MainMenu.class));
		queueCity(d, 0, 0, 0);
		yes();
		awaitDownload(d);
		queueCity(d, 0, 0, 1);
		yes();
		awaitDownload(d);
		d.getTabHost().setCurrentTab(1);
		longPress(d.listMyMapView, 0);
		// Removing the first row makes the next city row 0, so the row must map to its own city,
		// not a stale index.
		yes(); // 서울 removed, ahead of 부산 in the list
		assertEquals(Arrays.asList("부산"), d.adapterMyMap._algroups);
		// True means the long press was consumed, so the row's tap does not also fire.
		assertTrue(longPress(d.listMyMapView, 0)); // consumed, so the row's tap does not follow
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("지역 : 부산\n"));
		d.listMyMapView.getOnItemClickListener().onItemClick(d.listMyMapView, null, 0, 0);
		// The tap centres on map file 2,2: pixel 640 of a 262144-pixel world at level 9, longitude
		// about -179.121094.
		assertArrayEquals(Natives.GetDownloadMapXY(2, 2), d.appGps.m_mymapxy);
	}

	@Test public void exitSavesListAndNewMainMenuContinuesDownload() throws Exception {
		ActivityController<MainMenu> c = Robolectric.buildActivity(MainMenu.class).setup();
		MainMenu menu = c.get();
		MapDown d = open(menu);
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		// A null process name ends the killer thread's poll, which would otherwise outlast the
		// test.
		info.processName = null; // ends the "Process Killer" poll, which on a device outlives the process
		shadowOf((ActivityManager) menu.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
		synchronized (queue()) {
			queueCity(d, 0, 0, 0);
			yes();
			atFirstProgress(d);
			menu.findViewById(R.id.OpenStreetBtn).performClick();
			Smaps map = follow(menu, Smaps.class);
			menu(map, R.id.menu06);
			yes();
			// The map's exit intent goes back to the menu, which then finishes.
			c.newIntent(shadowOf(map).getNextStartedActivity());
			assertTrue(menu.isFinishing());
			Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
			// The killer thread dies with an exception on the null name; this swallows it so the
			// run does not fail.
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> {}); // the killer ends by the null name
			try {
				c.pause().stop().destroy();
				for (Thread t : Thread.getAllStackTraces().keySet())
					if (t.getName().equals("Process Killer")) t.join(10000);
			} finally {
				Thread.setDefaultUncaughtExceptionHandler(saved);
			}
		}
		awaitDownload(d);
		assertTrue(new File(CommonUtil.STORAGE_ROOT_DIR, "smaps/download.dat").isFile());
		// Exiting stopped the download before the first file finished, after the list was saved to
		// download.dat.
		assertFalse(osm("se_1_2.mcf").exists());

		// Clearing the list makes the new menu restore it from the saved file.
		d.appGps._alDownData.clear(); // a new process starts with an empty list
		MainMenu again = start(MainMenu.class);
		assertEquals(again.getString(R.string.alert_dialog_download_continue), shadowOf(dialog()).getMessage().toString());
		yes();
		MapDown resumed = follow(again, MapDown.class);
		// Resuming opens the download screen on its third tab, then finishes both files.
		assertEquals("tag3", resumed.getTabHost().getCurrentTabTag());
		awaitDownload(resumed);
		assertTrue(osm("se_1_2.mcf").isFile());
		assertTrue(osm("se_1_3.mcf").isFile());
		assertEquals(2, resumed.appGps._alDownData.get(0).getM_State());
	}

	private void mcf(String path, int size) throws Exception {
		// The folder is the city code and the file keeps its map name, as the server serves them.
		File f = new File(tmp.getRoot(), path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[size]);
	}

	private static File osm(String name) {
		return new File(CommonUtil.STORAGE_ROOT_DIR, "smaps/map/osm/" + name);
	}

	private static MapDown open(MainMenu menu) {
		menu.findViewById(R.id.MapDownload).performClick();
		return follow(menu, MapDown.class);
	}

	/** Picks region, country and city on the spinners and presses Download; the prompt's message. */
	private static String queueCity(MapDown d, int region, int country, int city) {
		d.spin1.setSelection(region);
		// Each idle runs what the selection posted before the next spinner is set.
		idle();
		d.spin2.setSelection(country);
		idle();
		d.spin3.setSelection(city);
		idle();
		d.btnDownload.performClick();
		idle();
		return shadowOf(dialog()).getMessage().toString();
	}

	/** The download thread reports to the main queue; holding the queue stops it at its first report. */
	private static Object queue() {
		// Reports from the download thread go through this queue's monitor.
		return Looper.getMainLooper().getQueue();
	}

	private static void atFirstProgress(MapDown d) throws InterruptedException {
		Thread t = d.appGps.mThread;
		// Polls every 10 ms, up to 1000 times (about 10 s), until the thread is BLOCKED inside
		// enqueueMessage, that is waiting for the monitor the test holds.
		for (int i = 0; !(t.getState() == Thread.State.BLOCKED
				&& Arrays.toString(t.getStackTrace()).contains("enqueueMessage")); i++) {
			assertTrue("download thread never reported", i < 1000);
			Thread.sleep(10);
		}
	}

	private static void awaitDownload(MapDown d) throws InterruptedException {
		d.appGps.mThread.join(10000);
		// Delivers the reports the thread queued, so the screens reflect its end.
		idle();
	}

	private static boolean longPress(ListView list, int row) {
		// Calls the listener directly with a null view; the result says whether the press was
		// consumed.
		boolean consumed = list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		idle();
		return consumed;
	}
}
