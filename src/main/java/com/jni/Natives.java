package com.jni;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The app's native layer, written in Java: the pin store and the map engine.
 * Every member is static; files live under <external storage>/smaps, and the folder is looked up
 * at each use. Points are microdegrees (x = longitude, y = latitude). Level L (0..18) is tile
 * zoom L+1 of a Web Mercator map with 256-pixel tiles.
 */
public class Natives {

	public static final int MIN_LEVEL = 0;
	public static final int MAX_LEVEL = 18;
	public static final int TILE_SIZE = 256;
	public static final int VIEW_COLS = 3;
	public static final int VIEW_ROWS = 5;

	// Default view: level 12 over Seoul
	public static final int DEFAULT_LEVEL = 12;
	public static final int DEFAULT_X = 126978000;
	public static final int DEFAULT_Y = 37566500;

	// A .mcf file <2 letters>_<x>_<y>.mcf covers tile x,y at this zoom
	public static final int MCF_BASE_ZOOM = 10;

	public static final int IMG_TYPE_GOOGLE = 3;
	public static final int IMG_TYPE_OSM = 4;
	public static final int PIN_IMG_JPEG = 1;

	public static final String MAP_OSM_DIR = "smaps/map/osm";
	public static final String MAP_GOOGLE_DIR = "smaps/map/google";
	public static final String MEMO_DIR = "smaps/memo";
	public static final String LASTSAVE_FILE = "smaps/lastsave.dat";

	static final double MAX_LAT = 85.05112878;

	private static int m_imgType = IMG_TYPE_OSM;
	private static int m_level = DEFAULT_LEVEL;
	private static int m_cx = DEFAULT_X;
	private static int m_cy = DEFAULT_Y;

	// Pins chosen by the last GetMemoCnt
	private static ArrayList<int[]> m_memoOther = new ArrayList<int[]>();
	private static ArrayList<byte[]> m_memoTitle = new ArrayList<byte[]>();

	public Natives() {
	}

	/////////////////////////////////////////////////////////////////////////////// files

	static File dir(String rel) {
		return new File(Environment.getExternalStorageDirectory(), rel);
	}

	static class Pin {
		int unique, x, y, date, time;
		byte[] title = new byte[0];
		byte[] contents = new byte[0];
		ArrayList<Integer> types = new ArrayList<Integer>();
		ArrayList<byte[]> images = new ArrayList<byte[]>();
	}

	static File pinFile(int unique) {
		return new File(dir(MEMO_DIR), unique + ".pin");
	}

	// Ids of the stored pins, ascending
	static int[] pinIds() {
		String[] names = dir(MEMO_DIR).list();
		if (names == null)
			return new int[0];
		int[] ids = new int[names.length];
		int n = 0;
		for (String name : names) {
			if (!name.endsWith(".pin"))
				continue;
			try {
				int id = Integer.parseInt(name.substring(0, name.length() - 4));
				if (id > 0)
					ids[n++] = id;
			} catch (NumberFormatException e) {
			}
		}
		ids = Arrays.copyOf(ids, n);
		Arrays.sort(ids);
		return ids;
	}

	static byte[] readBytes(DataInputStream in) throws IOException {
		int len = in.readInt();
		if (len < 0)
			throw new IOException("bad length");
		byte[] b = new byte[len];
		in.readFully(b);
		return b;
	}

	// null when the pin does not exist or cannot be read
	static Pin readPin(int unique) {
		if (unique <= 0)
			return null;
		File f = pinFile(unique);
		if (!f.isFile())
			return null;
		DataInputStream in = null;
		try {
			in = new DataInputStream(new BufferedInputStream(new FileInputStream(f)));
			Pin p = new Pin();
			p.unique = in.readInt();
			p.x = in.readInt();
			p.y = in.readInt();
			p.date = in.readInt();
			p.time = in.readInt();
			p.title = readBytes(in);
			p.contents = readBytes(in);
			int cnt = in.readInt();
			for (int i = 0; i < cnt; i++) {
				p.types.add(in.readInt());
				p.images.add(readBytes(in));
			}
			p.unique = unique;
			return p;
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
	}

	static boolean writePin(Pin p) {
		File d = dir(MEMO_DIR);
		if (!d.isDirectory() && !d.mkdirs())
			return false;
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(pinFile(p.unique))));
			out.writeInt(p.unique);
			out.writeInt(p.x);
			out.writeInt(p.y);
			out.writeInt(p.date);
			out.writeInt(p.time);
			out.writeInt(p.title.length);
			out.write(p.title);
			out.writeInt(p.contents.length);
			out.write(p.contents);
			out.writeInt(p.images.size());
			for (int i = 0; i < p.images.size(); i++) {
				out.writeInt(p.types.get(i));
				out.writeInt(p.images.get(i).length);
				out.write(p.images.get(i));
			}
			out.close();
			out = null;
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			close(out);
		}
	}

	static void close(java.io.Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	static byte[] head(byte[] b, int len) {
		if (b == null || len <= 0)
			return new byte[0];
		return Arrays.copyOf(b, Math.min(len, b.length));
	}

	/////////////////////////////////////////////////////////////////////////////// pins

	// New pin with no title, contents or photo; 0 when it cannot be written
	public static int SetNewPin(int x, int y, int date, int time) {
		int[] ids = pinIds();
		Pin p = new Pin();
		p.unique = ids.length == 0 ? 1 : ids[ids.length - 1] + 1;
		p.x = x;
		p.y = y;
		p.date = date;
		p.time = time;
		return writePin(p) ? p.unique : 0;
	}

	// 1: all pins, 2: pins inside the 3x5 view. Selects what GetMemoOther/GetMemoTitleStr read.
	public static int GetMemoCnt(int type) {
		m_memoOther = new ArrayList<int[]>();
		m_memoTitle = new ArrayList<byte[]>();
		int[] org = viewOrigin();
		for (int id : pinIds()) {
			Pin p = readPin(id);
			if (p == null)
				continue;
			int[] lp = toPixel(p.x, p.y, m_level);
			int gx = lp[0] - org[0];
			int gy = lp[1] - org[1];
			if (type == 2 && (gx < 0 || gy < 0 || gx >= VIEW_COLS * TILE_SIZE || gy >= VIEW_ROWS * TILE_SIZE))
				continue;
			m_memoOther.add(new int[] { p.title.length, p.date, p.time, p.x, p.y, gx, gy, lp[0], lp[1], p.unique });
			m_memoTitle.add(p.title);
		}
		return m_memoOther.size();
	}

	// {title length, date, time, x, y, grid x, grid y, level pixel x, level pixel y, unique}
	public static int[] GetMemoOther(int i) {
		if (i < 0 || i >= m_memoOther.size())
			return new int[10];
		return m_memoOther.get(i).clone();
	}

	public static byte[] GetMemoTitleStr(int i) {
		if (i < 0 || i >= m_memoTitle.size())
			return new byte[0];
		return m_memoTitle.get(i).clone();
	}

	// {contents length, photo count}
	public static int[] GetPinDataLen(int unique) {
		Pin p = readPin(unique);
		if (p == null)
			return new int[2];
		return new int[] { p.contents.length, p.images.size() };
	}

	public static byte[] GetPinContentStr(int unique) {
		Pin p = readPin(unique);
		return p == null ? new byte[0] : p.contents;
	}

	// {size, type} of photo i
	public static int[] GetPinImageSizeType(int unique, int i) {
		Pin p = readPin(unique);
		if (p == null || i < 0 || i >= p.images.size())
			return new int[2];
		return new int[] { p.images.get(i).length, p.types.get(i) };
	}

	public static byte[] GetPinImage(int unique, int i) {
		Pin p = readPin(unique);
		if (p == null || i < 0 || i >= p.images.size())
			return new byte[0];
		return p.images.get(i);
	}

	public static int SetPinDataSave(int unique, byte[] subject, byte[] contents, int subjectLen, int contentsLen) {
		Pin p = readPin(unique);
		if (p == null)
			return 0;
		p.title = head(subject, subjectLen);
		p.contents = head(contents, contentsLen);
		return writePin(p) ? 1 : 0;
	}

	public static int DeletePin(int unique) {
		if (readPin(unique) == null)
			return 0;
		return pinFile(unique).delete() ? 1 : 0;
	}

	public static int SetPinPointSave(int unique, int x, int y) {
		Pin p = readPin(unique);
		if (p == null)
			return 0;
		p.x = x;
		p.y = y;
		return writePin(p) ? 1 : 0;
	}

	public static int SetPinImageDelete(int unique, int index) {
		Pin p = readPin(unique);
		if (p == null || index < 0 || index >= p.images.size())
			return 0;
		p.images.remove(index);
		p.types.remove(index);
		return writePin(p) ? 1 : 0;
	}

	// Appends a JPEG photo; an empty one is refused
	public static int SetPinImageSave(int unique, byte[] image, int size) {
		if (image == null || size <= 0 || image.length == 0)
			return 0;
		Pin p = readPin(unique);
		if (p == null)
			return 0;
		p.images.add(head(image, size));
		p.types.add(PIN_IMG_JPEG);
		return writePin(p) ? 1 : 0;
	}

	/////////////////////////////////////////////////////////////////////////////// map math

	static int clampLevel(int level) {
		return Math.max(MIN_LEVEL, Math.min(MAX_LEVEL, level));
	}

	static int clampX(int x) {
		return Math.max(-180000000, Math.min(180000000, x));
	}

	static int clampY(int y) {
		int m = (int) (MAX_LAT * 1e6);
		return Math.max(-m, Math.min(m, y));
	}

	// World size in pixels at a level
	static double worldSize(int level) {
		return (double) (256L << (level + 1));
	}

	// Level pixel of a point
	static int[] toPixel(int x, int y, int level) {
		double w = worldSize(level);
		double lat = Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, y / 1e6)));
		double px = (x / 1e6 + 180.0) / 360.0 * w;
		double py = (1.0 - Math.log(Math.tan(lat) + 1.0 / Math.cos(lat)) / Math.PI) / 2.0 * w;
		return new int[] { (int) Math.round(px), (int) Math.round(py) };
	}

	// Point of a level pixel
	static int[] toPoint(double px, double py, int level) {
		double w = worldSize(level);
		double lon = px / w * 360.0 - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * py / w))));
		return new int[] { (int) Math.round(lon * 1e6), (int) Math.round(lat * 1e6) };
	}

	// Level pixel of the top-left corner of view cell (0,0)
	static int[] viewOrigin() {
		int[] c = toPixel(m_cx, m_cy, m_level);
		return new int[] { ((c[0] >> 8) - 1) * TILE_SIZE, ((c[1] >> 8) - 2) * TILE_SIZE };
	}

	/////////////////////////////////////////////////////////////////////////////// map view

	// 4: smaps/map/osm, 3: smaps/map/google. Also reloads the saved view (or the default).
	public static void SetImgType(int type) {
		m_imgType = type;
		m_level = DEFAULT_LEVEL;
		m_cx = DEFAULT_X;
		m_cy = DEFAULT_Y;
		File f = dir(LASTSAVE_FILE);
		if (!f.isFile())
			return;
		DataInputStream in = null;
		try {
			in = new DataInputStream(new BufferedInputStream(new FileInputStream(f)));
			int level = in.readInt();
			int x = in.readInt();
			int y = in.readInt();
			m_level = clampLevel(level);
			m_cx = clampX(x);
			m_cy = clampY(y);
		} catch (IOException e) {
		} finally {
			close(in);
		}
	}

	public static int GetLevel() {
		return m_level;
	}

	public static int SetLevel(int level) {
		m_level = clampLevel(level);
		return m_level;
	}

	public static int SetLevelInc() {
		return SetLevel(m_level + 1);
	}

	public static int SetLevelDec() {
		return SetLevel(m_level - 1);
	}

	// Centres the view on the point ((0,0) keeps the centre); returns the centre in level pixels
	public static int[] SETPoint(int x, int y) {
		if (x != 0 || y != 0) {
			m_cx = clampX(x);
			m_cy = clampY(y);
		}
		return toPixel(m_cx, m_cy, m_level);
	}

	public static int[] GetLevelPixelCenter() {
		return toPixel(m_cx, m_cy, m_level);
	}

	// The centre in grid pixels
	public static int[] GetpixelPointXY() {
		return GetPixelWgs84(m_cx, m_cy);
	}

	// Grid pixels of a point
	public static int[] GetPixelWgs84(int x, int y) {
		int[] p = toPixel(x, y, m_level);
		int[] org = viewOrigin();
		return new int[] { p[0] - org[0], p[1] - org[1] };
	}

	// Point {x, y} of level pixels
	public static int[] GetWgs84putPixel(int px, int py) {
		return toPoint(px, py, m_level);
	}

	// Saves the view for the next SetImgType and keeps it as current
	public static int SetLastSave(int level, int x, int y) {
		m_level = clampLevel(level);
		m_cx = clampX(x);
		m_cy = clampY(y);
		File f = dir(LASTSAVE_FILE);
		File d = f.getParentFile();
		if (!d.isDirectory() && !d.mkdirs())
			return 0;
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(new FileOutputStream(f));
			out.writeInt(m_level);
			out.writeInt(m_cx);
			out.writeInt(m_cy);
			out.close();
			out = null;
			return 1;
		} catch (IOException e) {
			return 0;
		} finally {
			close(out);
		}
	}

	/////////////////////////////////////////////////////////////////////////////// tiles

	// The tile that GetViewImgDataSize read, kept for the GetViewImgData call that follows it,
	// so a tile is read from the map files once
	private static String m_keptTile;
	private static byte[] m_keptData;

	public static int GetViewImgDataSize(int i, int j) {
		m_keptTile = null;
		m_keptData = GetViewImgData(i, j);
		m_keptTile = viewTile(i, j);
		return m_keptData.length;
	}

	// Tile bytes of view column i, row j; empty when no map file holds it
	public static byte[] GetViewImgData(int i, int j) {
		if (i < 0 || i >= VIEW_COLS || j < 0 || j >= VIEW_ROWS)
			return new byte[0];
		if (viewTile(i, j).equals(m_keptTile)) {
			m_keptTile = null;
			return m_keptData;
		}
		int[] org = viewOrigin();
		return readTile(m_level + 1, org[0] / TILE_SIZE + i, org[1] / TILE_SIZE + j);
	}

	// View cell i,j under the current folder, level and centre
	static String viewTile(int i, int j) {
		return m_imgType + "/" + m_level + "/" + Arrays.toString(viewOrigin()) + "/" + i + "/" + j;
	}

	static byte[] readTile(int z, int x, int y) {
		int n = 1 << z;
		if (x < 0 || y < 0 || x >= n || y >= n)
			return new byte[0];
		File[] files = dir(m_imgType == IMG_TYPE_GOOGLE ? MAP_GOOGLE_DIR : MAP_OSM_DIR).listFiles();
		if (files == null)
			return new byte[0];
		Arrays.sort(files);
		String name = z + "/" + x + "/" + y + ".png";
		for (File f : files) {
			if (!f.isFile() || !f.getName().endsWith(".mcf"))
				continue;
			ZipFile zip = null;
			try {
				zip = new ZipFile(f);
				ZipEntry e = zip.getEntry(name);
				if (e == null)
					continue;
				InputStream in = zip.getInputStream(e);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) > 0)
					out.write(buf, 0, len);
				in.close();
				if (out.size() > 0)
					return out.toByteArray();
			} catch (IOException ex) {
			} finally {
				close(zip);
			}
		}
		return new byte[0];
	}

	// Centre {x, y} of map file area x,y (a tile at MCF_BASE_ZOOM)
	public static int[] GetDownloadMapXY(int x, int y) {
		// level = zoom - 1
		return toPoint((x + 0.5) * TILE_SIZE, (y + 0.5) * TILE_SIZE, MCF_BASE_ZOOM - 1);
	}
}
