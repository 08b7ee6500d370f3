/*
 * Creates and migrates tbl_customitemvalue, which stores a REAL value for each weight record, user
 * and custom item, each referenced by foreign key. createTable also builds the composite index on
 * (_id_weight_record, _id_custom_item). upgradeTable reaches the same state by recreating the
 * table at version 3 and adding the index at version 5.
 */
package com.brinoto.android.weightmeter.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class CustomItemValueSchema {

	public static void createTable(SQLiteDatabase database) {
		// create tables
		database.execSQL("CREATE TABLE tbl_customitemvalue" +
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"_id_weight_record INTEGER NOT NULL, " +
				"_id_user INTEGER NOT NULL, " +
				"_id_custom_item INTEGER NOT NULL, " +
				"value REAL NOT NULL, " +
				"FOREIGN KEY(_id_weight_record) REFERENCES tbl_weightrecord(_id), " +
				"FOREIGN KEY(_id_user) REFERENCES tbl_user(_id), " +
				"FOREIGN KEY(_id_custom_item) REFERENCES tbl_customitem(_id));");
		Log.d(CustomItemValueSchema.class.getName(), "Table tbl_customitemvalue created");
		
		// The column order in the index matters: it serves lookups that filter on
		// _id_weight_record alone or on both columns, but not on _id_custom_item alone.
		database.execSQL("CREATE INDEX IF NOT EXISTS tbl_customitemvalue_idx_idweightiditem ON " +
				"tbl_customitemvalue(_id_weight_record, _id_custom_item);");
		Log.d(CustomItemValueSchema.class.getName(), "Table tbl_customitemvalue created indices");
	}

	public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
		for (int version = oldVersion + 1; version <= newVersion; version++) {
			switch (version) {
			case 3:
				// Recreating the table discards its existing rows. The index is left to case 5, so
				// an upgrade from 2 to 4 ends without it.
				database.execSQL("DROP TABLE IF EXISTS tbl_customitemvalue");
				database.execSQL("CREATE TABLE tbl_customitemvalue" +
						"(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"_id_weight_record INTEGER NOT NULL, " +
						"_id_user INTEGER NOT NULL, " +
						"_id_custom_item INTEGER NOT NULL, " +
						"value REAL NOT NULL, " +
						"FOREIGN KEY(_id_weight_record) REFERENCES tbl_weightrecord(_id), " +
						"FOREIGN KEY(_id_user) REFERENCES tbl_user(_id), " +
						"FOREIGN KEY(_id_custom_item) REFERENCES tbl_customitem(_id));");
				Log.d(CustomItemValueSchema.class.getName(), "Table tbl_customitemvalue created");
				
				break;
				
			case 5:
				// IF NOT EXISTS lets this step run without error when the index already exists.
				database.execSQL("CREATE INDEX IF NOT EXISTS tbl_customitemvalue_idx_idweightiditem ON " +
						"tbl_customitemvalue(_id_weight_record, _id_custom_item);");
				Log.d(CustomItemValueSchema.class.getName(), "Table tbl_customitemvalue created indices");
				
				break;
			}
		}
	}

}
