package com.brinoto.android.weightmeter.util;

import android.content.ContentResolver;
import android.database.Cursor;

import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.contentprovider.WeightRecords;
import com.brinoto.android.weightmeter.pojos.CustomItem;
import com.brinoto.android.weightmeter.pojos.CustomItemValue;
import com.brinoto.android.weightmeter.pojos.User;
import com.brinoto.android.weightmeter.pojos.WeightRecord;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * Writes a user's data in the .wd format read by BinaryBackupReader, CloudSyncTask and
 * DriveImportTask: GZIP, then an object stream with the magic number, the version code, the user
 * (with its weight goals), the custom items (count, items) and the weight records (count, records
 * with photos and custom item values). Custom item ids, in the user's home screen details and in
 * the values, are written as positions in the custom item list.
 */
public class BackupWriter {

	/** backup file identifier checked by the readers */
	static final int MAGIC_NUMBER = 0xADBCFEF;

	/** readers expect custom items in files from version 120 on */
	static final int VERSION_CODE = 120;

	/**
	 * The caller's stream is finished and flushed, not closed.
	 *
	 * @param listener gets the progress 0 to 100, may be null
	 */
	public static BackupResult writeBackup(User user, OutputStream outputStream, WeightMeterDataAccess dataAccess,
			ContentResolver resolver, ProgressListener listener) {
		int recordsWritten = 0;
		if (listener != null) {
			listener.onProgress(0);
		}
		try {
			// custom items in the order the readers map them by position
			List items = dataAccess.getCustomItemsForUser(resolver, user.getUserId());
			List<Long> itemIds = new ArrayList<Long>();
			for (int i = 0, s = items.size(); i < s; i++) {
				itemIds.add(((CustomItem) items.get(i)).getCustomItemId());
			}

			// home screen details: custom item id -> position, a missing item is deactivated (-4)
			User fileUser = new User(user);
			int[] details = user.getHomeScreenDetailIds();
			boolean mapped = false;
			for (int i = 0; i < details.length; i++) {
				if (details[i] >= 0) {
					int position = itemIds.indexOf(Long.valueOf(details[i]));
					details[i] = (position >= 0) ? position : -4;
					mapped = true;
				}
			}
			if (mapped) {
				fileUser.setHomeScreenDetails(details);
			}

			// ids of the user's records, oldest first
			List<Long> recordIds = new ArrayList<Long>();
			Cursor cursor = resolver.query(WeightRecords.contentUri, new String[] { "_id" }, "_id_user=?",
					new String[] { String.valueOf(user.getUserId()) }, "date ASC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					recordIds.add(cursor.getLong(0));
				}
				cursor.close();
			}

			GZIPOutputStream zipStream = new GZIPOutputStream(outputStream);
			ObjectOutputStream objectStream = new ObjectOutputStream(zipStream);
			objectStream.writeInt(MAGIC_NUMBER);
			objectStream.writeInt(VERSION_CODE);
			objectStream.writeObject(fileUser);

			objectStream.writeInt(items.size());
			for (int i = 0, s = items.size(); i < s; i++) {
				objectStream.writeObject(items.get(i));
			}

			int recordCount = recordIds.size();
			objectStream.writeInt(recordCount);
			int lastPercent = 0;
			WeightRecord record;
			List values;
			CustomItemValue value;
			for (int i = 0; i < recordCount; i++) {
				record = dataAccess.getWeightRecord(resolver, recordIds.get(i));
				values = record.getCustomItemValueList();
				for (int j = 0, s = values.size(); j < s; j++) {
					value = (CustomItemValue) values.get(j);
					value.setCustomItemId(itemIds.indexOf(Long.valueOf(value.getCustomItemId())));
				}
				objectStream.writeObject(record);
				recordsWritten++;

				int percent = recordsWritten * 100 / recordCount;
				if (listener != null && percent != lastPercent) {
					listener.onProgress(percent);
				}
				lastPercent = percent;
			}

			objectStream.flush();
			zipStream.finish();
			outputStream.flush();
			if (listener != null && lastPercent != 100) {
				listener.onProgress(100);
			}
		} catch (IOException e) {
			StringWriter stack = new StringWriter();
			e.printStackTrace(new PrintWriter(stack));
			return new BackupResult(false, e.toString() + "\nrecords written: " + recordsWritten
					+ "\ndetails:\n" + stack.toString(), recordsWritten);
		}
		return new BackupResult(true, null, recordsWritten);
	}
}
