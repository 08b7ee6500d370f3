/*
 * Defines tbl_weightrecord, with one row per weighing of a user holding weight, height, body fat,
 * date, time and an optional note, plus an index on _id_user. createTable builds the current
 * schema in one go. upgradeTable replays the version steps so that older databases gain the same
 * index.
 */
package com.brinoto.android.weightmeter.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class WeightRecordTable {
	public static void createTable(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE tbl_weightrecord(" 
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "_id_user INTEGER NOT NULL, "
					+ "weight REAL NOT NULL, "
					+ "height REAL NOT NULL, "
					+ "bodyfat REAL NOT NULL,"	
					+ "date TEXT NOT NULL, "
					+ "time INTEGER NOT NULL, "
					+ "note TEXT, "
					+ "FOREIGN KEY(_id_user) REFERENCES tbl_user(_id)"
					+ ");");
		Log.d(WeightRecordTable.class.getName(),"Table tbl_weightrecord created");
		// Indexes _id_user so that per-user record queries avoid full table scans.
		database.execSQL("CREATE INDEX IF NOT EXISTS tbl_weightrecord_idx_iduser"
					+ " ON "
					+ "tbl_weightrecord"
					+ "("
					+ "_id_user"
					+ ");");
		Log.d(WeightRecordTable.class.getName(),"Table tbl_weightrecord created indices");
	}
	
	public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
		// apply every version step up to newVersion
		while (oldVersion < newVersion) {
			oldVersion++;
			switch (oldVersion) {
			case 5:
				database.execSQL("CREATE INDEX IF NOT EXISTS tbl_weightrecord_idx_iduser"
						+ " ON "
						+ "tbl_weightrecord"
						+ "("
						+ "_id_user"
						+ ");");
				Log.d(WeightRecordTable.class.getName(),"Table tbl_weightrecord created indices");
				break;
			default:
			}
		}
	}
}
