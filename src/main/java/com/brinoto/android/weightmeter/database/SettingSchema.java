/*
 * Creates and migrates tbl_setting, a table of global rows keyed by a fixed integer _id with a
 * TEXT value. createTable inserts ids 1 and 20 to 24 directly. upgradeTable inserts each id at the
 * version that adds it: 5 to 14 at version 4, 20 at 6, 21 at 8, 22 and 23 at 9, and 24 at 10.
 * UserSettingSchema.upgradeTable's version 5 step copies rows 2 to 14 into per-user settings and
 * then deletes them, so those rows need to be present before that step runs.
 */
package com.brinoto.android.weightmeter.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brinoto.android.weightmeter.util.WeightMeterUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class SettingSchema {

	public static void createTable(SQLiteDatabase database) {
		// _id has no AUTOINCREMENT, so each row's id is its fixed key. Inserting an id that
		// already exists violates the primary key, and execSQL then throws an SQLException.
		database.execSQL("CREATE TABLE tbl_setting(" +
				"_id INTEGER PRIMARY KEY, " +
				"value TEXT NOT NULL);");
		Log.d(SettingSchema.class.getName(), "Table tbl_setting created");
		
		// Locale.US keeps %d rendered as ASCII digits whatever the device locale is, so the
		// numeric literal in the SQL parses.
		database.execSQL(String.format(Locale.US, "INSERT INTO tbl_setting(_id, value) " +
				"VALUES (%d, '%s');", 1, "-1"));
		database.execSQL(String.format(Locale.US, "INSERT INTO tbl_setting(_id, value) " +
				"VALUES (%d, '%s');", 20, WeightMeterUtils.getCurrentTimestampGmt()));
		database.execSQL(String.format(Locale.US, "INSERT INTO tbl_setting(_id, value) " +
				"VALUES (%d, '%s');", 21, WeightMeterUtils.getCurrentTimestampGmt()));
		database.execSQL(String.format(Locale.US, "INSERT INTO tbl_setting(_id, value) " +
				"VALUES (%d, '%s');", 22, "0"));
		database.execSQL(String.format(Locale.US, "INSERT INTO tbl_setting(_id, value) " +
				"VALUES (%d, '%s');", 23, ""));
		database.execSQL(String.format(Locale.US, "INSERT INTO tbl_setting(_id, value) " +
				"VALUES (%d, '%s');", 24, WeightMeterUtils.getCurrentTimestampGmt()));
		Log.d(SettingSchema.class.getName(), "Table tbl_setting inserted setting key value pairs");
	}

	public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
		for (int version = oldVersion + 1; version <= newVersion; version++) {
			switch (version) {			
			case 4:
				database.execSQL(String.format(Locale.US, "INSERT INTO tbl_setting(_id, value) " +
						"VALUES (%d, '%s');", 5, "0"));
				database.execSQL(String.format(Locale.US, "INSERT INTO tbl_setting(_id, value) " +
						"VALUES (%d, '%s');", 6, "0"));
				database.execSQL(String.format(Locale.US, "INSERT INTO tbl_setting(_id, value) " +
						"VALUES (%d, '%s');", 7, "0"));
				database.execSQL(String.format(Locale.US, "INSERT INTO tbl_setting(_id, value) " +
						"VALUES (%d, '%s');", 8, "0"));
				database.execSQL(String.format(Locale.US, "INSERT INTO tbl_setting(_id, value) " +
						"VALUES (%d, '%s');", 9, "0"));
				database.execSQL(String.format(Locale.US, "INSERT INTO tbl_setting(_id, value) " +
						"VALUES (%d, '%s');", 10, "0"));
				database.execSQL(String.format(Locale.US, "INSERT INTO tbl_setting(_id, value) " +
						"VALUES (%d, '%s');", 11, "0"));
				database.execSQL(String.format(Locale.US, "INSERT INTO tbl_setting(_id, value) " +
						"VALUES (%d, '%s');", 12, "0:0:0:0:0:0:0:0:0:0:0:0:0:0"));
				database.execSQL(String.format(Locale.US, "INSERT INTO tbl_setting(_id, value) " +
						"VALUES (%d, '%s');", 13, "1:1:0:0"));
				database.execSQL(String.format(Locale.US, "INSERT INTO tbl_setting(_id, value) " +
						"VALUES (%d, '%s');", 14, "1:0:0"));
				Log.d(SettingSchema.class.getName(), "Table tbl_setting updated");
				
				break;
				
			case 6:
				// On this path the timestamp is formatted here, in GMT with millisecond precision,
				// rather than by WeightMeterUtils.
				SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
				sdfDate.setTimeZone(TimeZone.getTimeZone("GMT"));
				
				// 5 * 24 * 3600 * 1000 is computed as an int, giving 432,000,000 ms (five days),
				// which is well inside int range. Subtracting it from the long clock value stores
				// a time five days before the upgrade.
				database.execSQL(String.format(Locale.US, "INSERT INTO tbl_setting(_id, value) " +
						"VALUES (%d, '%s');", 20, sdfDate.format(System.currentTimeMillis() - 5 * 24 * 3600 * 1000)));
				Log.d(SettingSchema.class.getName(), "Table tbl_setting updated");
				
				break;
				
			case 8:
				database.execSQL(String.format(Locale.US, "INSERT INTO tbl_setting(_id, value) " +
						"VALUES (%d, '%s');", 21, WeightMeterUtils.getCurrentTimestampGmt()));
				Log.d(SettingSchema.class.getName(), "Table tbl_setting updated");
				
				break;
				
			case 9:
				database.execSQL(String.format(Locale.US, "INSERT INTO tbl_setting(_id, value) " +
						"VALUES (%d, '%s');", 22, "0"));
				database.execSQL(String.format(Locale.US, "INSERT INTO tbl_setting(_id, value) " +
						"VALUES (%d, '%s');", 23, ""));
				Log.d(SettingSchema.class.getName(), "Table tbl_setting updated");
				
				break;
				
			case 10:
				// This uses the same GMT pattern as case 6, with its own formatter instance.
				SimpleDateFormat sdfDate2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
				sdfDate2.setTimeZone(TimeZone.getTimeZone("GMT"));
				
				// 4 * 24 * 3600 * 1000 = 345,600,000 ms, so id 24 is stored four days before the
				// moment of the upgrade. createTable fills the same id from
				// WeightMeterUtils.getCurrentTimestampGmt() instead.
				database.execSQL(String.format(Locale.US, "INSERT INTO tbl_setting(_id, value) " +
						"VALUES (%d, '%s');", 24, sdfDate2.format(System.currentTimeMillis() - 4 * 24 * 3600 * 1000)));
				Log.d(SettingSchema.class.getName(), "Table tbl_setting updated");
				
				break;
			}
		}
	}

}
