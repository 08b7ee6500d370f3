/*
 * Creates and migrates tbl_customitem, whose rows belong to a tbl_user row. createTable builds the
 * current layout at once, while upgradeTable reaches the same columns by replaying the version 3
 * and version 9 steps in order.
 */
package com.brinoto.android.weightmeter.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class CustomItemSchema {

	public static void createTable(SQLiteDatabase database) {
		// create tables
		database.execSQL("CREATE TABLE tbl_customitem" +
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"_id_user INTEGER NOT NULL, " +
				"name TEXT NOT NULL, " +
				"type INTEGER NOT NULL, " +
				"subtype INTEGER NOT NULL, " +
				"ci_remember_last INTEGER NOT NULL," +
				"FOREIGN KEY(_id_user) REFERENCES tbl_user(_id));");
		Log.d(CustomItemSchema.class.getName(), "Table tbl_customitem created");
	}

	/**
	 * Steps run in ascending version order, so an upgrade from 2 to 9 runs case 3 and then case 9.
	 * Versions with no case change nothing, and when oldVersion is not below newVersion the loop
	 * body never runs.
	 */
	public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
		for (int version = oldVersion + 1; version <= newVersion; version++) {
			switch (version) {
			case 3:
				// Dropping the table discards any rows stored before version 3, and the recreated
				// table still lacks ci_remember_last until case 9 adds it.
				database.execSQL("DROP TABLE IF EXISTS tbl_customitem");
				database.execSQL("CREATE TABLE tbl_customitem" +
						"(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"_id_user INTEGER NOT NULL, " +
						"name TEXT NOT NULL, " +
						"type INTEGER NOT NULL, " +
						"subtype INTEGER NOT NULL, " +
						"FOREIGN KEY(_id_user) REFERENCES tbl_user(_id));");
				Log.d(CustomItemSchema.class.getName(), "Table tbl_customitem created");
				break;
				
			case 9:
				database.execSQL("ALTER TABLE tbl_customitem ADD " +
						"ci_remember_last INTEGER NOT NULL DEFAULT 0;");
				Log.d(CustomItemSchema.class.getName(), "Table tbl_customitem updated");
				break;
			}
		}
	}
}
