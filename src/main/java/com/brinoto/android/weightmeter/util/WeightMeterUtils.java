/*
 * Shared static helpers for comparing values, joining ints, styling text, GMT timestamps, calendar
 * differences, weekday names, picture files and storage queries. Timestamp strings go through
 * TIMESTAMP_FORMAT both ways: gmtFormat writes them, and parseDate reads them back in the
 * fractional-day and years-months-days helpers. The calendar helpers build on each other:
 * yearsBetween and getYearsMonthsDays use the private getYearsMonthsDays, which counts its
 * leftover days with daysBetween. No state is kept between calls.
 */
package com.brinoto.android.weightmeter.util;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Static helpers shared by the app. Timestamps are "yyyy-MM-dd HH:mm:ss.SSS" in GMT, as stored in
 * the database.
 */
public final class WeightMeterUtils {
	/**
	 * Both gmtFormat and the String overloads below use this pattern, so stored timestamps parse
	 * back the same way they were written.
	 */
	private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

	private WeightMeterUtils() {
	}

	/**
	 * Two nulls count as equal, and a null never equals a non-null value.
	 */
	public static boolean equalsNullSafe(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * An empty array gives an empty string, and the separator only goes between values.
	 */
	public static String joinInts(int[] values, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(values[i]);
		}
		return sb.toString();
	}

	/**
	 * Removes the markers and puts span i on the i-th marked range; spans beyond the number of
	 * ranges all go on the last range.
	 */
	public static CharSequence applyStyleSpans(CharSequence text, String marker, Object... spans) {
		// Each marker pair is cut out of the builder, so later offsets are positions in the text
		// with the markers already removed.
		SpannableStringBuilder sb = new SpannableStringBuilder(text);
		int[] starts = new int[sb.length()];
		int[] ends = new int[sb.length()];
		int ranges = 0;
		int start;
		// The search restarts from the beginning each time, which is correct because the markers
		// found earlier are already deleted.
		while ((start = sb.toString().indexOf(marker)) >= 0) {
			sb.delete(start, start + marker.length());
			int end = sb.toString().indexOf(marker, start);
			// An opening marker with no closing one is dropped, and scanning stops there.
			if (end < 0) {
				break;
			}
			sb.delete(end, end + marker.length());
			starts[ranges] = start;
			ends[ranges++] = end;
		}
		// The ranges > 0 check means text without a complete marker pair gets no spans at all. For
		// two ranges and three spans, r is 0, 1, 1.
		for (int i = 0; i < spans.length && ranges > 0; i++) {
			int r = Math.min(i, ranges - 1);
			sb.setSpan(spans[i], starts[r], ends[r], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sb;
	}

	/**
	 * Each call makes a new formatter, so no SimpleDateFormat instance is shared between threads.
	 */
	private static SimpleDateFormat gmtFormat() {
		SimpleDateFormat format = new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format;
	}

	public static String getCurrentTimestampGmt() {
		return formatTimeWithOffset(0);
	}

	/**
	 * A negative offset gives a time in the past, for example -86400000 for this moment yesterday.
	 */
	public static String formatTimeWithOffset(long offsetMillis) {
		return gmtFormat().format(new Date(System.currentTimeMillis() + offsetMillis));
	}

	public static Date parseDate(String date, String pattern, String timeZone) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone(timeZone));
		try {
			return format.parse(date);
		} catch (ParseException e) {
			// A malformed string becomes an unchecked exception, so callers of the String
			// overloads below don't have to catch ParseException.
			throw new IllegalArgumentException(e);
		}
	}

	public static File getDownloadsDirectoryPath() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	}

	/** Calendar days from a to b, each taken in its own time zone. */
	public static long daysBetween(Calendar a, Calendar b) {
		return epochDay(b) - epochDay(a);
	}

	/**
	 * The year, month and day are read in c's own zone and then placed at GMT midnight. That makes
	 * the millisecond value an exact multiple of one day, so daylight saving and zone offsets
	 * can't shift the count.
	 */
	private static long epochDay(Calendar c) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		utc.clear();
		utc.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		return utc.getTimeInMillis() / 86400000L;
	}

	public static double fractionalDaysBetween(Calendar a, Calendar b) {
		// Unlike daysBetween, this keeps the time of day: 36 hours apart gives 1.5.
		return (b.getTimeInMillis() - a.getTimeInMillis()) / 86400000.0;
	}

	public static double fractionalDaysBetween(String a, String b) {
		// Both strings must match TIMESTAMP_FORMAT, otherwise parseDate throws
		// IllegalArgumentException.
		return (parseDate(b, TIMESTAMP_FORMAT, "GMT").getTime()
				- parseDate(a, TIMESTAMP_FORMAT, "GMT").getTime()) / 86400000.0;
	}

	public static double hoursBetween(Calendar a, Calendar b) {
		return (b.getTimeInMillis() - a.getTimeInMillis()) / 3600000.0;
	}

	/** Full years from a to b, e.g. an age. */
	public static int yearsBetween(Calendar a, Calendar b) {
		return getYearsMonthsDays(a, b)[0];
	}

	/** {years, months, days} from timestamp a to timestamp b, in the local calendar. */
	public static int[] getYearsMonthsDays(String a, String b) {
		// The GMT instants are read back in the default zone, so the day boundaries used for
		// counting are local ones.
		Calendar ca = Calendar.getInstance();
		ca.setTime(parseDate(a, TIMESTAMP_FORMAT, "GMT"));
		Calendar cb = Calendar.getInstance();
		cb.setTime(parseDate(b, TIMESTAMP_FORMAT, "GMT"));
		return getYearsMonthsDays(ca, cb);
	}

	private static int[] getYearsMonthsDays(Calendar a, Calendar b) {
		// Month difference from the fields. One month is taken off when b's day of month hasn't
		// yet reached a's.
		int months = (b.get(Calendar.YEAR) - a.get(Calendar.YEAR)) * 12 + b.get(Calendar.MONTH) - a.get(Calendar.MONTH);
		if (b.get(Calendar.DAY_OF_MONTH) < a.get(Calendar.DAY_OF_MONTH)) {
			months--;
		}
		// Calendar.add clamps to the month's last day. For a = 2000-01-31 and b = 2000-03-15,
		// months is 1, the anchor is 2000-02-29, and the result is {0, 1, 15}.
		Calendar anchor = (Calendar) a.clone();
		anchor.add(Calendar.MONTH, months);
		return new int[] { months / 12, months % 12, (int) daysBetween(anchor, b) };
	}

	/** Weekday names, Monday first (bit 0 of an alarm's day mask). */
	public static String[] getWeekdayNames(Locale locale) {
		return weekdayNames("EEEE", locale);
	}

	public static String[] getShortWeekdayNames(Locale locale) {
		return weekdayNames("EEE", locale);
	}

	private static String[] weekdayNames(String pattern, Locale locale) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
		Calendar cal = Calendar.getInstance();
		// This moves to the Monday of the current week. Adding one day six times then gives Monday
		// through Sunday, which matches bits 0 to 6.
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		String[] names = new String[7];
		for (int i = 0; i < 7; i++) {
			names[i] = format.format(cal.getTime());
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		return names;
	}

	/** A new .jpg file in the public pictures folder; type 1 is a photo, others a chart image. */
	public static File getMediaFile(int type) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"weightmeter");
		// mkdirs' result is ignored, so the file may still point into a folder that couldn't be
		// created.
		dir.mkdirs();
		// The millisecond part keeps names apart when several files are made within the same
		// second.
		String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
		return new File(dir, (type == 1 ? "photo_" : "chart_") + stamp + ".jpg");
	}

	public static Uri getOutputMediaUri(int type) {
		return Uri.fromFile(getMediaFile(type));
	}

	public static String getPathFromUri(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Uri query = uri;
		String selection = null;
		String[] args = null;
		// A document id has the form "kind:number"; the part after the colon is looked up as a
		// MediaStore image _ID. With no colon, indexOf gives -1, so the whole id is used.
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String id = DocumentsContract.getDocumentId(uri);
			query = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			selection = MediaStore.Images.Media._ID + "=?";
			args = new String[] { id.substring(id.indexOf(':') + 1) };
		}
		String path = null;
		// Any other content uri is queried directly for its DATA column. A null cursor or an empty
		// result gives null.
		Cursor cursor = context.getContentResolver().query(query,
				new String[] { MediaStore.Images.Media.DATA }, selection, args, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	public static long getAvailableBytes(File directory) {
		return directory.getUsableSpace();
	}

	/** Whether the external storage is removable. */
	public static boolean isEnabled() {
		return Environment.isExternalStorageRemovable();
	}

	public static File getExternalCacheDirectory(Context context) {
		return context.getExternalCacheDir();
	}

	public static int getBitmapSize(Bitmap bitmap) {
		return bitmap.getByteCount();
	}
}
