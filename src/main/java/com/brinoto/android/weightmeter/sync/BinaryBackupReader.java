/*
 * Restores a gzip-compressed stream of Java-serialized objects on a background thread as a new
 * user with goals, custom items and weight records. The stream is read in a fixed order: a magic
 * int, a version int and a User object. From version 120 it then holds a count and that many
 * CustomItem objects, and in every version a count and that many WeightRecord objects.
 * doInBackground sets the message field and returns a result code, which onPostExecute forwards to
 * the static listener. The mail spans use this task's context and the same listener.
 */
package com.brinoto.android.weightmeter.sync;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;

import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.database.DatabaseDirectAccess;
import com.brinoto.android.weightmeter.pojos.CustomItem;
import com.brinoto.android.weightmeter.pojos.User;
import com.brinoto.android.weightmeter.pojos.WeightGoal;
import com.brinoto.android.weightmeter.pojos.WeightRecord;
import com.brinoto.android.weightmeter.util.WeightMeterUtils;
import com.brinoto.android.weightmeterfree.R;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

public class BinaryBackupReader extends AsyncTask<Void, String, Integer> {

	/**
	 * Package-visible so the mail spans can load resource strings through it.
	 */
	Context context;
	private File backupFile;

	// fields for info to pass to ui
	private CharSequence message = null;

	/**
	 * Static and shared with the mail span classes; after clearListener, results, progress and
	 * mail taps are all dropped.
	 */
	static TaskMessageListener listener = null;

	public BinaryBackupReader(Activity act, Context context, File backupFile) {
		super();
		attachListener(act);
		this.context = context;
		this.backupFile = backupFile;
	}
	
	public static void clearListener() {
		listener = null;
	}
	
	/**
	 * Casting null never throws, so a null activity just clears the listener. An activity not
	 * implementing TaskMessageListener gets a ClassCastException naming it.
	 */
	public static void attachListener(Activity listener) {
		try {
			BinaryBackupReader.listener = (TaskMessageListener) listener;
		} catch (ClassCastException e) {
		    throw new ClassCastException(listener.toString()
		            + " must implement TaskMessageListener");
		}
	}	
	
	@Override
	protected Integer doInBackground(Void... params) {
		WeightMeterDataAccess weightMeterDataAccess = WeightMeterDataAccess.getInstance();
		ContentResolver contentResolver = context.getContentResolver();

		long timeBegin = System.currentTimeMillis();
		int recordsExpected = 0;
		int recordsRead = 0;
		int versionCode = 0;
		long newUserId = 0;
		long[] customItems = null;
		ObjectInputStream inputStream = null;
		List<WeightRecord> insertList = new ArrayList<WeightRecord>();
		User user;
		WeightGoal weightGoal;
		CustomItem item;
		
		try {
			// open file
			inputStream = new ObjectInputStream(new BufferedInputStream(new GZIPInputStream(new FileInputStream(backupFile))));
			
			// verify magic number
			int magicByte = inputStream.readInt();
			// Any other leading int means the file is not a backup, and result code 3 goes out
			// with the no-backup-data message.
			if (magicByte != 0xADBCFEF) {

				// no backup file
				message = context.getString(R.string.homeDialogImport_fileNoBackupData, backupFile.getAbsolutePath());
				return 3; 
			}
			
			// read version code
			versionCode = inputStream.readInt();
			
			// read user & save
			user = (User) inputStream.readObject();
			// The suffix marks the restored copy, so a name N is stored as N_backup. The goals are
			// then created under the new user id returned here.
			user.setName(user.getName() + "_backup");
			newUserId = weightMeterDataAccess.createUserFromUser(contentResolver, user);
			if (user.hasWeightGoals()) {
				List<WeightGoal> goals = user.getWeightGoalList();
				for (int i = 0, s = goals.size(); i < s; i++) {
					weightGoal = goals.get(i);
					weightMeterDataAccess.createWeightGoalFromGoal(contentResolver, newUserId, weightGoal);
				}
			}
			
			// read custom items & save
			if (versionCode >= 120) {
				// customItems maps each item's position in the backup to the id the database gives
				// it now, and is later passed along with the records. For older versions it stays
				// null.
				int noCustomItems = inputStream.readInt();
				customItems = new long[noCustomItems];
				
				for (int i = 0; i < noCustomItems; i++) {
					item = (CustomItem) inputStream.readObject();
					item.setUserId(newUserId);
					customItems[i] = weightMeterDataAccess.createCustomItemFromItem(contentResolver, item);
				}
				
				// update user home screen details
				int[] homeScreenDetailIdsNew = user.getHomeScreenDetailIds();
				int customItemNo;
				for (int i = 0; i < homeScreenDetailIdsNew.length; i++) {
					customItemNo = homeScreenDetailIdsNew[i];
					// Entries from 0 to noCustomItems-1 are taken as positions of backup custom
					// items and replaced with the new ids; other entries are kept. With 3 items
					// restored as ids 40, 41 and 42, entries {-1, 2, 7} become {-1, 42, 7}.
					if (customItemNo >= 0 && customItemNo < noCustomItems) {
						homeScreenDetailIdsNew[i] = (int) customItems[customItemNo];
					}
				}
				String homeScreenDetails = WeightMeterUtils.joinInts(homeScreenDetailIdsNew, ":");
				// The user row is rewritten only when the remapped, joined string differs from
				// what the user already holds.
				if (!WeightMeterUtils.equalsNullSafe(homeScreenDetails, user.getHomeScreenDetails())) {
					// update
					weightMeterDataAccess.updateUserHomeScreenDetails(contentResolver, newUserId, homeScreenDetails);
				}
			}
			
			// read records & save
			WeightRecord wr;
			if (versionCode >= 120) {
				recordsExpected = inputStream.readInt();
				
				for (int i = 0; i < recordsExpected; i++) {
					wr = (WeightRecord) inputStream.readObject();
					recordsRead++;
					insertList.add(wr);
					// Records are written in batches once 1000 are buffered, which bounds memory.
					// 2500 records give inserts of 1000 and 1000, then 500 after the loop.
					if (insertList.size() > 999) {
						new DatabaseDirectAccess().insertRecordsWithCustomItemIds(context, newUserId, insertList, customItems);
						insertList.clear();
					}
					
					// Progress is published every 50 records as a whole percent, so i = 150 of 600
					// gives 25%.
					if (i % 50 == 0) {
						publishProgress(((int) ((float) i / (float) recordsExpected * 100f) + "%"));
					}
				}
				
				// last bits
				if (insertList.size() > 0) {
					new DatabaseDirectAccess().insertRecordsWithCustomItemIds(context, newUserId, insertList, customItems);
					insertList.clear();
				}
			} else {
				// old format
				recordsExpected = inputStream.readInt();
				
				for (int i = 0; i < recordsExpected; i++) {
					wr = (WeightRecord) inputStream.readObject();
					recordsRead++;
					insertList.add(wr);
					if (insertList.size() > 999) {
						// Versions below 120 carry no custom items, so records go in without the
						// id mapping.
						new DatabaseDirectAccess().insertRecords(context, newUserId, insertList);
						insertList.clear();
					}
					
					if (i % 50 == 0) {
						publishProgress(((int) ((float) i / (float) recordsExpected * 100f) + "%"));
					}
				}
				
				// last bits
				if (insertList.size() > 0) {
					new DatabaseDirectAccess().insertRecords(context, newUserId, insertList);
					insertList.clear();
				}
			}


			// finish nicely
			long timeEnd = System.currentTimeMillis();
			// Elapsed milliseconds become seconds, so 4200 ms reads as 4.2, and result code 7
			// marks success.
			message = context.getString(R.string.homeDialogImport_importSuccess, backupFile.getAbsolutePath(), recordsRead, (float) (timeEnd - timeBegin) / 1000f);
			return 7;
			
			
		} catch (FileNotFoundException e) {
			
			// file not found
			message = context.getString(R.string.homeDialogImport_fileNotFound, backupFile.getAbsolutePath());
			// FileInputStream throws this when the file cannot be opened; result code 4.
			return 4; 
			
		} catch (ClassNotFoundException e) {
			
			// offer sending the error details via mail
			StringWriter stack = new StringWriter();
			// readObject throws this when the stream names a class the app cannot load. The
			// exception text and stack trace become the mail body and, through the "##" marker,
			// the message carries a 0.75 size span, a red colour span and the mail span.
			e.printStackTrace(new PrintWriter(stack));
			String details = e.toString() + "\ndetails:\n" + stack.toString();
			CharSequence content = WeightMeterUtils.applyStyleSpans(context.getString(R.string.homeDialogImport_importError, details), "##", new RelativeSizeSpan(0.75f), new ForegroundColorSpan(Color.RED), new BackupReadClassErrorMailSpan(this, details)); 
			message = content;
			return 2;
			
		} catch (EOFException e) {
			
			// save the records read so far
			if (insertList.size() > 0) {
				if (versionCode < 120) {
					new DatabaseDirectAccess().insertRecords(context, newUserId, insertList);
					insertList.clear();
				} else {
					new DatabaseDirectAccess().insertRecordsWithCustomItemIds(context, newUserId, insertList, customItems);
					insertList.clear();
				}
			}

			StringWriter stack = new StringWriter();
			e.printStackTrace(new PrintWriter(stack));
			// Expected and read counts are added to the report to show where the stream ended.
			String details = e.toString() + "\n" +
					"records expected: " + recordsExpected + "\n" +
					"records read: " + recordsRead + "\n" +
					"details:\n" + stack.toString();
			CharSequence content = WeightMeterUtils.applyStyleSpans(context.getString(R.string.homeDialogImport_importError, details), "##", new RelativeSizeSpan(0.75f), new ForegroundColorSpan(Color.RED), new BackupReadEofErrorMailSpan(this, details)); 
			message = content;
			return 2;
			
		} catch (IOException e) {
			
			StringWriter stack = new StringWriter();
			e.printStackTrace(new PrintWriter(stack));
			String details = e.toString() + "\ndetails:\n" + stack.toString();
			
			// a file that is not gzip data ("unknown format" on old, "Not in GZIP format" on
			// current platforms) is reported as a file without backup data
			String error = e.toString().toLowerCase(Locale.US);
			if (error.contains("unknown format") || error.contains("not in gzip format")) {
				message = context.getString(R.string.homeDialogImport_fileNoBackupData, backupFile.getAbsolutePath());
				return 3;
			} else {
				// Any other I/O failure gets the styled error text with the mail span and result
				// code 2, as for the other read errors.
				CharSequence content = WeightMeterUtils.applyStyleSpans(context.getString(R.string.homeDialogImport_importError, details), "##", new RelativeSizeSpan(0.75f), new ForegroundColorSpan(Color.RED), new BackupReadIoErrorMailSpan(this, details)); 
				message = content;
				return 2;
			}
			
		} finally {
			// Closing in finally covers every return, including the early magic-number return; a
			// failure to close is only logged.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.e("WM_ReadBinaryBackup", e.toString());
				}
			}
		}
	}

	
	/**
	 * Hands the final code and message to the listener on the UI thread. With none attached, the
	 * result is dropped.
	 */
	protected void showResult(Integer result) {
		if (listener != null)
			listener.onStatusUpdate(result, message, "");
	}

	
	protected void showProgress(String... values) {
		// Only single-value progress is forwarded, with code 0 and the reading-data status text,
		// the same form onPreExecute uses for its starting 0%.
		if (values.length == 1 && listener != null)
			listener.onStatusUpdate(0, values[0], context.getString(R.string.general_textStatusReadingData));
	}
	
	
	@Override
	protected void onPreExecute() {
		if (listener != null)
			listener.onStatusUpdate(0, "0%", context.getString(R.string.general_textStatusReadingData));
	}

	@Override
	protected void onPostExecute(Integer result) {
		showResult(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		showProgress(values);
	}
}
