package com.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * Free space of the device's storage.
 */
public class MemoryStatus {

	/** Free bytes of internal storage. */
	public static long getAvailableInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}
}
