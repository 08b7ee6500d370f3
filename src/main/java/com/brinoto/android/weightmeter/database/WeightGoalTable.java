/*
 * Creates tbl_weightgoal, which holds goal weights per user with optional date text and links them
 * to tbl_user. Upgrades leave its schema unchanged.
 */
package com.brinoto.android.weightmeter.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class WeightGoalTable {
	public static void createTable(SQLiteDatabase database) {
		// Has no IF NOT EXISTS, so this fails on a database that already has the table.
		database.execSQL("CREATE TABLE tbl_weightgoal(" 
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "_id_user INTEGER NOT NULL, "
					+ "weight REAL NOT NULL, "
					+ "date TEXT, "
					+ "FOREIGN KEY(_id_user) REFERENCES tbl_user(_id)"
					+ ");");
		Log.d(WeightGoalTable.class.getName(),"Table tbl_weightgoal created");
	}
	
	public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
	}
}
