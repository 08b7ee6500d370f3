/*
 * Creates and migrates tbl_user, the table that the other schemas reference by foreign key. The
 * trailing number on each later column in createTable names the upgradeTable case that adds that
 * column, so a new column has to be added on both paths.
 */
package com.brinoto.android.weightmeter.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brinoto.android.weightmeter.util.Defaults;

public class UserSchema {

	public static void createTable(SQLiteDatabase database) {
		// No column here has a DEFAULT, so inserts into a freshly created table must supply every
		// NOT NULL column. Upgraded tables instead carry the defaults given in the ALTER
		// statements.
		database.execSQL("CREATE TABLE tbl_user(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"name TEXT NOT NULL, " +
				"gender INTEGER NOT NULL, " +
				"birthday TEXT, " +
				"weight_unit INTEGER NOT NULL, " +
				"height REAL NOT NULL, " +
				"height_unit INTEGER NOT NULL, " +
				"date_format INTEGER NOT NULL, " +
				"photo_uri TEXT, " +
				"hs_arrow_type INTEGER NOT NULL," + // 3
				"wr_remember_last INTEGER NOT NULL," + // 5
				"wr_hide_measuredbodyfat INTEGER NOT NULL," + // 5
				"hs_details TEXT NOT NULL," + // 5
				"password_hash TEXT," + // 10
				"cloud_account TEXT," + // 10
				"sync_folder TEXT," + // 11
				"sync_setting INTEGER NOT NULL," + // 11
				"start_weight REAL NOT NULL," + // 12
				"start_weight_date TEXT)" + // 12
				";");
		Log.d(UserSchema.class.getName(), "Table tbl_user created");
	}

	public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
		for (int version = oldVersion + 1; version <= newVersion; version++) {
			switch (version) {			
			case 3:
				database.execSQL("ALTER TABLE tbl_user ADD " +
						"hs_arrow_type INTEGER NOT NULL DEFAULT 0;");
				Log.d(UserSchema.class.getName(), "Table tbl_user updated");
				
				break;
				
			case 5:
				// SQLite only adds a NOT NULL column when a non-NULL default is given, so every
				// existing user receives that default value.
				database.execSQL("ALTER TABLE tbl_user ADD " +
						"wr_remember_last INTEGER NOT NULL DEFAULT '0';");
				database.execSQL("ALTER TABLE tbl_user ADD " +
						"wr_hide_measuredbodyfat INTEGER NOT NULL DEFAULT 0;");
				database.execSQL("ALTER TABLE tbl_user ADD " +
						"hs_details TEXT NOT NULL DEFAULT '" + Defaults.HOMESCREEN_DEFAULT + "';");
				Log.d(UserSchema.class.getName(), "Table tbl_user updated");
				
				break;
				
			case 10:
				database.execSQL("ALTER TABLE tbl_user ADD " +
						"password_hash TEXT;");
				database.execSQL("ALTER TABLE tbl_user ADD " +
						"cloud_account TEXT;");
				Log.d(UserSchema.class.getName(), "Table tbl_user updated");
				
				break;
				
			case 11:
				database.execSQL("ALTER TABLE tbl_user ADD " +
						"sync_folder TEXT;");
				// The default is built by concatenation into the literal '3', which every existing
				// user receives.
				database.execSQL("ALTER TABLE tbl_user ADD " +
						"sync_setting INTEGER NOT NULL DEFAULT '" + 3 + "';");
				Log.d(UserSchema.class.getName(), "Table tbl_user updated");
				
				break;
				
			case 12:
				// Existing users get a start_weight of -1 and a NULL start_weight_date.
				database.execSQL("ALTER TABLE tbl_user ADD " +
						"start_weight REAL NOT NULL DEFAULT -1;");
				database.execSQL("ALTER TABLE tbl_user ADD " +
						"start_weight_date TEXT;");
				Log.d(UserSchema.class.getName(), "Table tbl_user updated");
				
				break;
			}
		}
	}
}
