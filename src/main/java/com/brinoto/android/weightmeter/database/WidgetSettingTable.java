/*
 * Defines tbl_widgetsetting, which maps a widget id stored in _id to the user id it displays.
 */
package com.brinoto.android.weightmeter.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class WidgetSettingTable {
	public static void createTable(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE tbl_widgetsetting(" 
					+ "_id INTEGER PRIMARY KEY, "
					+ "_id_user INTEGER"
					+ ");");
		Log.d(CustomItemSchema.class.getName(),"Table tbl_widgetsetting created");
	}
	
	public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
		// apply every version step up to newVersion
		while (oldVersion < newVersion) {
			oldVersion++;
			switch (oldVersion) {
			// Step 10 drops and recreates the table, so every stored widget-user assignment is
			// lost on that upgrade.
			case 10:
				database.execSQL("DROP TABLE IF EXISTS tbl_widgetsetting");
				database.execSQL("CREATE TABLE tbl_widgetsetting(" 
						+ "_id INTEGER PRIMARY KEY, "
						+ "_id_user INTEGER"
						+ ");");
				Log.d(WidgetSettingTable.class.getName(),"Table tbl_widgetsetting created");
				break;
			default:
			}
		}
	}
}
