/*
 * Exports one user's weight records to a CSV file on a background thread and reports progress and
 * outcome to a TaskMessageListener held in a static field. The constructor stores the option
 * indexes and registers the activity as the listener. onPreExecute reports 0%, and writeCsv runs
 * in doInBackground, publishing a percentage every 50 records. onPostExecute then hands over the
 * result code, the message built by writeCsv and, only for code 8, the file path. Because the
 * listener is static, another activity can attach with setListener, and clearListener detaches it.
 */
package com.brinoto.android.weightmeter.sync;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;

import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.contentprovider.WeightRecords;
import com.brinoto.android.weightmeter.pojos.User;
import com.brinoto.android.weightmeter.util.UnitConverter;
import com.brinoto.android.weightmeter.util.WeightMeterUtils;
import com.brinoto.android.weightmeterfree.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes a user's weight records to a .csv file in the downloads "weightmeter" folder, one line per
 * record: date, time (HH:mm), weight, body fat, note, in local time. The options are positions in
 * array_weightUnitsWithDescription, array_dateFormat, array_separatorsWithDescription and
 * weightRecord_sorting. Codes: 5 unknown user, 4 file cannot be opened, 2 write failed, 8 success
 * (the file's path is handed on as the progress text, for sending it by mail).
 */
public class CsvExportTask extends AsyncTask<Void, String, Integer> {

	/**
	 * The option indexes select entries in these arrays, so dateFormat and separator must be 0 to
	 * 2 and sorting 0 to 3.
	 */
	static final String[] DATE_PATTERNS = { "dd.MM.yyyy", "MM.dd.yyyy", "yyyy.MM.dd" };
	static final String[] SEPARATORS = { ";", ",", "\t" };
	static final String[] SORT_ORDERS = { "date DESC", "date ASC", "weight DESC", "weight ASC" };

	/**
	 * Shared by all tasks, so every callback checks it for null in case it was cleared while a
	 * task ran.
	 */
	static TaskMessageListener listener = null;
	Context context;
	private long userId;
	private int weightUnit;
	private int dateFormat;
	private int separator;
	private int sorting;
	private CharSequence message;
	private String filePath = "";

	public CsvExportTask(Activity activity, Context context, long userId, int weightUnit, int dateFormat, int separator, int sorting) {
		CsvExportTask.setListener(activity);
		this.context = context;
		this.userId = userId;
		this.weightUnit = weightUnit;
		this.dateFormat = dateFormat;
		this.separator = separator;
		this.sorting = sorting;
	}

	public static void clearListener() {
		CsvExportTask.listener = null;
	}

	public static void setListener(Activity activity) {
		try {
			listener = (TaskMessageListener) activity;
		} catch (ClassCastException e) {
			// Rethrown with a message naming the activity, so the missing interface is obvious.
			throw new ClassCastException(activity.toString() + " must implement TaskMessageListener");
		}
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return writeCsv();
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onStatusUpdate(0, "0%", context.getString(R.string.general_textStatusWritingData));
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		if (values.length == 1 && listener != null) {
			listener.onStatusUpdate(0, values[0], context.getString(R.string.general_textStatusWritingData));
		}
	}

	@Override
	protected void onPostExecute(Integer retCode) {
		if (listener != null) {
			// message stays null after code 5, since only the paths for codes 4, 2 and 8 set it.
			listener.onStatusUpdate(retCode, message, retCode == 8 ? filePath : "");
		}
	}

	protected Integer writeCsv() {
		long exportStartTime = System.currentTimeMillis();
		WeightMeterDataAccess dataAccess = WeightMeterDataAccess.getInstance();
		ContentResolver cr = context.getContentResolver();
		if (!dataAccess.hasUser(cr, userId)) {
			return 5;
		}
		File path = new File(WeightMeterUtils.getDownloadsDirectoryPath(), "weightmeter");
		if (!path.exists()) {
			// The result of mkdirs is not checked; if the folder cannot be created, opening the
			// writer fails and the task returns code 4.
			path.mkdirs();
		}
		User user = dataAccess.getUser(cr, userId);
		File file = new File(path, user.buildFileName("export", ".csv", false));

		String sep = SEPARATORS[separator];
		// Stored dates are parsed as GMT, while sdfDate and sdfTime use the device time zone, so
		// each record is written in local time.
		SimpleDateFormat sdfStored = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
		sdfStored.setTimeZone(TimeZone.getTimeZone("GMT"));
		SimpleDateFormat sdfDate = new SimpleDateFormat(DATE_PATTERNS[dateFormat], Locale.US);
		SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm", Locale.US);
		DecimalFormat number = new DecimalFormat("0.###", new DecimalFormatSymbols(Locale.US));

		BufferedWriter writer;
		try {
			writer = new BufferedWriter(new FileWriter(file));
		} catch (IOException e) {
			message = context.getString(R.string.homeDialogImport_fileNotFound, file.getAbsolutePath());
			return 4;
		}
		int recordsWritten = 0;
		Cursor cursor = null;
		try {
			cursor = cr.query(WeightRecords.contentUri, new String[] { "date", "weight", "bodyfat", "note" },
					"_id_user=?", new String[] { String.valueOf(userId) }, SORT_ORDERS[sorting]);
			int count = cursor.getCount();
			while (cursor.moveToNext()) {
				Date date = sdfStored.parse(cursor.getString(0));
				StringBuilder line = new StringBuilder();
				line.append(sdfDate.format(date)).append(sep).append(sdfTime.format(date)).append(sep);
				// Weights are converted from unit 5 to the chosen unit and printed with at most
				// three decimals and a dot as the decimal point, so 72.50 prints as 72.5.
				line.append(number.format(UnitConverter.convertWeight(cursor.getDouble(1), 5, weightUnit))).append(sep);
				// A negative body fat means none, so the field is left empty while the separator
				// still keeps the column count.
				if (cursor.getDouble(2) >= 0) {
					line.append(number.format(cursor.getDouble(2)));
				}
				line.append(sep);
				String note = cursor.getString(3);
				if (note != null) {
					// a note must not end the field or the line
					line.append(note.replace(sep, " ").replace('\n', ' ').replace('\r', ' '));
				}
				writer.write(line.toString());
				writer.newLine();
				recordsWritten++;
				// The percentage uses integer math on the cursor count: 50 of 200 records gives
				// 25%, and a user with fewer than 50 records gets no progress update before the
				// end.
				if (recordsWritten % 50 == 0) {
					publishProgress(recordsWritten * 100 / count + "%");
				}
			}
			// Closing flushes the buffered text, and if that fails the catch below reports code 2.
			writer.close();
		} catch (IOException | ParseException e) {
			StringWriter stack = new StringWriter();
			e.printStackTrace(new PrintWriter(stack));
			String details = e.toString() + "\nrecords written: " + recordsWritten + "\ndetails:\n" + stack.toString();
			message = WeightMeterUtils.applyStyleSpans(context.getString(R.string.csvExport_exportError, details), "##",
					new RelativeSizeSpan(0.75f), new ForegroundColorSpan(Color.RED), new CsvErrorMailSpan(this, details));
			try {
				writer.close();
			} catch (IOException ioe) {
				Log.e("WM_WriteCsv", ioe.toString());
			}
			return 2;
		} finally {
			// Closes the cursor on success and on both failure codes.
			if (cursor != null) {
				cursor.close();
			}
		}
		filePath = file.getAbsolutePath();
		message = context.getString(R.string.csvExport_exportSuccess, filePath, recordsWritten,
				(System.currentTimeMillis() - exportStartTime) / 1000f);
		return 8;
	}
}
