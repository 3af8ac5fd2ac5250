package com.norbera.common;

import android.content.Context;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates ("yyyy-MM-dd"), date-times ("yyyy-MM-dd HH:mm:ss"), times of day as minutes since midnight,
 * and URNs of the form urn:norbera:<scope>:<activity>:<type>:<value>, whose value part holds one or
 * more values split by "|".
 */
public class EPUtility {

	private static String Format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd HH:mm" in local time; null when neither fits.
	 */
	private static Date ParseDateTime(String dateTime) {
		for (String pattern : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" }) {
			try {
				return new SimpleDateFormat(pattern, Locale.US).parse(dateTime);
			} catch (ParseException e) {
				// try the next form
			}
		}
		Log.e("EPUtility", "Invalid date-time: " + dateTime);
		return null;
	}

	public static long GetTimeMs(Context ctx) {
		return System.currentTimeMillis();
	}

	public static long GetUTCTimeInSec(Context ctx) {
		return GetTimeMs(ctx) / 1000;
	}

	public static String GetCurrentDate2(Context ctx) {
		return Format("yyyy-MM-dd", new Date(GetTimeMs(ctx)));
	}

	public static String GetCurrentTime(Context ctx) {
		return Format("HH:mm:ss", new Date(GetTimeMs(ctx)));
	}

	public static int GetCurrentMinutes(Context ctx) {
		return GetTimeInMinutesFromDateTime(GetCurrentDate2(ctx) + " " + GetCurrentTime(ctx));
	}

	public static String GetDateFromDateTime(String dateTime) {
		return dateTime.length() >= 10 ? dateTime.substring(0, 10) : dateTime;
	}

	/**
	 * Minutes since midnight of the time part, e.g. "2026-12-16 10:30:00" gives 630; 0 when the
	 * time does not parse.
	 */
	public static int GetTimeInMinutesFromDateTime(String dateTime) {
		String[] parts = dateTime.trim().split("[ :]");
		try {
			return Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
		} catch (RuntimeException e) {
			Log.e("EPUtility", "Invalid time in: " + dateTime);
			return 0;
		}
	}

	/**
	 * Sign of the comparison of two "yyyy-MM-dd" dates: -1, 0 or 1.
	 */
	public static int CompareDate2(String date1, String date2) {
		return Integer.signum(date1.compareTo(date2));
	}

	public static String TsiTo24HourTimeNoSec(int minutes) {
		return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
	}

	/**
	 * A local date-time as an ICS time in UTC, "yyyyMMdd'T'HHmmss'Z'"; "" when it does not parse.
	 */
	public static String GetUTCFromDateTime2(Context ctx, String dateTime) {
		Date date = ParseDateTime(dateTime);
		if (date == null)
			return "";
		SimpleDateFormat utc = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		return utc.format(date);
	}

	/**
	 * Minutes since midnight as a time of day in the device's format, e.g. "600" gives "10:00 AM".
	 */
	public static String GetLocalizedTime2(Context ctx, String minutes) {
		int min;
		try {
			min = Integer.parseInt(minutes.trim());
		} catch (NumberFormatException e) {
			return "";
		}
		Date date = ParseDateTime("1970-01-01 " + TsiTo24HourTimeNoSec(min));
		return DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
	}

	/**
	 * Start and stop minutes as "10:00 AM - 11:00 AM".
	 */
	public static String GetLocalizedTimeRange(Context ctx, String start, String stop) {
		return GetLocalizedTime2(ctx, start) + " - " + GetLocalizedTime2(ctx, stop);
	}

	public static String GetLocalizedLongDate2(Context ctx, String date) {
		Date parsed = ParseDateTime(date + " 00:00");
		return parsed != null ? DateFormat.getDateInstance(DateFormat.FULL).format(parsed) : date;
	}

	/**
	 * A date-time as a short date, or null when there is none.
	 */
	public static String ConvertSqlDateTimeToShortDate(Context ctx, String dateTime) {
		if (dateTime == null || dateTime.equals(""))
			return null;
		Date date = ParseDateTime(dateTime.length() == 10 ? dateTime + " 00:00" : dateTime);
		return date != null ? DateFormat.getDateInstance(DateFormat.SHORT).format(date) : null;
	}

	public static boolean IsHTTP(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}

	/**
	 * Fills activity[0], type[0] and the values of a urn; false when it is not a norbera urn with
	 * all six parts.
	 */
	public static boolean ParseURNForTypeAndActivity(String urn, String[] activity, String[] type, ArrayList<String> values) {
		if (urn == null || !urn.startsWith("urn:norbera:"))
			return false;
		String[] parts = urn.split(":", 6);
		if (parts.length < 6)
			return false;
		activity[0] = parts[3];
		type[0] = parts[4];
		values.clear();
		values.addAll(Arrays.asList(parts[5].split("\\|")));
		return true;
	}

	/**
	 * Fills values when the urn names the given activity and type.
	 */
	public static boolean ParseURN(String urn, String activity, String type, ArrayList<String> values) {
		String[] act = new String[1];
		String[] typ = new String[1];
		ArrayList<String> found = new ArrayList<String>();
		if (!ParseURNForTypeAndActivity(urn, act, typ, found) || !act[0].equals(activity) || !typ[0].equals(type))
			return false;
		values.addAll(found);
		return true;
	}
}
