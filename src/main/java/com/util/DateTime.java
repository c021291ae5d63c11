package com.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Current date and time as text, and the pin list's date/time format.
 */
public class DateTime {

	public static String getCurrentDate(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** yyyyMMdd */
	public static String getShortDateString() {
		return getCurrentDate("yyyyMMdd");
	}

	/** HHmmss */
	public static String getShortTimeString() {
		return getCurrentDate("HHmmss");
	}

	/**
	 * dateTime is the date's 8 digits followed by the time's digits without zero padding (1 to 6),
	 * e.g. "2026121695003" with "/" gives "2026/12/16 09:50:03".
	 */
	public static String getFormatedDateTime(String dateTime, String separator) {
		String date = dateTime.substring(0, 8);
		String time = ("000000" + dateTime.substring(8)).substring(dateTime.length() - 8);
		return date.substring(0, 4) + separator + date.substring(4, 6) + separator + date.substring(6, 8)
			+ " " + time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4, 6);
	}
}
