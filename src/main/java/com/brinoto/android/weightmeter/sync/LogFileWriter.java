/*
 * Appends one timestamped line to log.txt in a weightmeter folder under the downloads directory,
 * on an AsyncTask thread. writeLog returns early when no text is given or external storage is not
 * mounted. It creates the folder as needed and deletes the file once it exceeds 50 KB, so the log
 * starts over.
 */
package com.brinoto.android.weightmeter.sync;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.brinoto.android.weightmeter.util.WeightMeterUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class LogFileWriter extends AsyncTask<String, Void, Void> {

	private static final String logTag = LogFileWriter.class.getSimpleName();
	
	protected Void writeLog(String... text) {

		// Only text[0] is written, so any further arguments are ignored.
		if (text == null || text.length < 1) {
			Log.d(logTag, "No log message.");
			return null;
		}
		
		String storageState = Environment.getExternalStorageState();
		if(!Environment.MEDIA_MOUNTED.equals(storageState) ) {
			Log.d(logTag, "No write permission.");
			return null;
		}
		
		// prepare download dir
		File downloadDir = WeightMeterUtils.getDownloadsDirectoryPath();
		File weightMeterDir = new File(downloadDir, "weightmeter");
		if (!weightMeterDir.exists()) {
			weightMeterDir.mkdirs();
		}

		// test, if we exceed 50KB filesize; if so, erase
		File logFile = new File(weightMeterDir, "log.txt"); 
		if (logFile.exists() && logFile.canRead()) {
			long fileSize = logFile.length();
			// 1024 * 50 = 51200 bytes. A log of 51201 bytes is deleted, and the append below then
			// creates a new file holding only this entry.
			if (fileSize > 1024 * 50) {
				Log.d(logTag, "Deleting log, as the log size grew > 50KB (" + fileSize + " bytes).");
				logFile.delete();
			}
		}

		// Locale.US keeps the digits ASCII whatever the device language is, while the default time
		// zone gives local wall-clock times.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
		sdf.setTimeZone(TimeZone.getDefault());
		
		// write log entry
		PrintWriter out;
		try {
			// The true flag opens the file in append mode, so earlier entries are kept.
			out = new PrintWriter(new BufferedWriter(new FileWriter(logFile, true)));
			out.println(sdf.format(System.currentTimeMillis()) + ": " + text[0]);
			out.close();
		} catch (IOException e) {
			Log.d(logTag, "Error writing log file:" + e.toString());
		}
		
		Log.d(logTag, "Log message written.");
		
		return null;
	}
	
	@Override
	protected Void doInBackground(String... params) {
		return writeLog(params);
	}
}
