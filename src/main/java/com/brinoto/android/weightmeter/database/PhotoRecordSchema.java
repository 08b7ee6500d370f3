/*
 * Creates tbl_photorecord, which holds one photo_uri per row tied to a weight record and a user,
 * plus one index on each of those two foreign key columns. upgradeTable only adds the indexes at
 * version 5 and expects the table itself to exist already.
 */
package com.brinoto.android.weightmeter.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class PhotoRecordSchema {
	
	public static void createTable(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE tbl_photorecord" +
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"_id_weight_record INTEGER NOT NULL, " +
				"_id_user INTEGER NOT NULL, " +
				"photo_uri TEXT NOT NULL, " +
				"FOREIGN KEY(_id_weight_record) REFERENCES tbl_weightrecord(_id), " +
				"FOREIGN KEY(_id_user) REFERENCES tbl_user(_id));");
		Log.d(PhotoRecordSchema.class.getName(), "Table tbl_photorecord created");
		
		// Indexing both columns lets photo lookups by weight record or by user use an index
		// instead of scanning the whole table.
		database.execSQL("CREATE INDEX IF NOT EXISTS tbl_photorecord_idx_idweightrecord ON " +
				"tbl_photorecord(_id_weight_record);");
		database.execSQL("CREATE INDEX IF NOT EXISTS tbl_photorecord_idx_idx_iduser ON " +
				"tbl_photorecord(_id_user);");
		Log.d(PhotoRecordSchema.class.getName(), "Table tbl_photorecord created indices");
	}

	public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
		for (int version = oldVersion + 1; version <= newVersion; version++) {
			switch (version) {			
			case 5:
				// Both statements use IF NOT EXISTS, so running them against a table that already
				// has these indexes does not fail.
				database.execSQL("CREATE INDEX IF NOT EXISTS tbl_photorecord_idx_idweightrecord ON " +
						"tbl_photorecord(_id_weight_record);");
				database.execSQL("CREATE INDEX IF NOT EXISTS tbl_photorecord_idx_idx_iduser ON " +
						"tbl_photorecord(_id_user);");
				Log.d(PhotoRecordSchema.class.getName(), "Table tbl_photorecord created indices");
				
				break;
			}
		}
	}
}
