/*
 * Creates and migrates tbl_user_setting, which holds one TEXT setting per pair of user and setting
 * id, and builds the default rows for a new user. Version 5 rebuilds the table and turns global
 * rows 2 to 14 of tbl_setting into per-user copies, and later versions add ids 15 to 22 for every
 * existing user. createDefaultUserSettings produces the same id set, 1 to 22, so new and upgraded
 * users end with matching ids. Each migration INSERT selects FROM tbl_user, so it writes one row
 * per existing user and nothing when there are no users.
 */
package com.brinoto.android.weightmeter.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brinoto.android.weightmeter.util.WeightMeterUtils;

public class UserSettingSchema {

	/**
	 * String concatenation makes every one of these constants the text "0". The constants for 15
	 * to 20 are used both by the version 7 and 8 migrations and by createDefaultUserSettings, so
	 * both paths store the same defaults.
	 */
	public static final String defaultSetting2 = "" + 0;
	public static final String defaultSetting3 = "" + 0;
	private static final String defaultSetting15 = "" + 0;
	private static final String defaultSetting16 = "" + 0;
	private static final String defaultSetting17 = "" + 0;
	private static final String defaultSetting18 = "" + 0;
	private static final String defaultSetting19 = "" + 0;
	public static final String defaultSetting20 = "" + 0;

	public static void createTable(SQLiteDatabase database) {
		// upgradeTable's version 5 step also calls this method, so changing the layout here also
		// changes that migration's target. The later INSERTs rely on the _id_user, _id_setting and
		// setting columns.
		database.execSQL("CREATE TABLE tbl_user_setting(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"_id_user INTEGER NOT NULL, " +
				"_id_setting INTEGER NOT NULL, " +
				"setting TEXT TEXT NOT NULL, " +
				"FOREIGN KEY(_id_user) REFERENCES tbl_user(_id));");
		Log.d(UserSettingSchema.class.getName(), "Table tbl_user_setting created");
	}

	public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
		for (int version = oldVersion + 1; version <= newVersion; version++) {
			switch (version) {
			case 5:
				// create new table
				database.execSQL("DROP TABLE IF EXISTS tbl_user_setting");
				// Because the table was just dropped, this call cannot fail on an existing table,
				// and any rows held before version 5 are discarded. Setting 1 then gets a fixed
				// value per user rather than a copy from tbl_setting.
				UserSettingSchema.createTable(database);
				
				// migrate data for each user in tbl_user
						database.execSQL(
						"INSERT INTO tbl_user_setting (_id_user, _id_setting, setting) " +
						"SELECT _id, '1', '-1:-1:-1:-1:-1' FROM tbl_user;");
						
						// The scalar subquery copies the single global value onto each user row.
						// For example, three users and a tbl_setting id 2 of "0" give three rows
						// (user, 2, "0"). The quoted '2' is stored as the integer 2 through the
						// INTEGER affinity of _id_setting. If id 2 is absent, the subquery yields
						// NULL and the NOT NULL setting column rejects the insert.
						database.execSQL(
						"INSERT INTO tbl_user_setting (_id_user, _id_setting, setting) " +
						"SELECT _id, '2', " +
						"(SELECT value FROM tbl_setting WHERE _id=2) " +
						"FROM tbl_user;");
						// The delete has to follow the copy; in the reverse order the subquery
						// above would find no row.
						database.execSQL("DELETE FROM tbl_setting WHERE _id=2;");
						
						database.execSQL(
						"INSERT INTO tbl_user_setting (_id_user, _id_setting, setting) " +
						"SELECT _id, '3', " +
						"(SELECT value FROM tbl_setting WHERE _id=3) " +
						"FROM tbl_user;");
						database.execSQL("DELETE FROM tbl_setting WHERE _id=3;");
						
						database.execSQL(
						"INSERT INTO tbl_user_setting (_id_user, _id_setting, setting) " +
						"SELECT _id, '4', " +
						"(SELECT value FROM tbl_setting WHERE _id=4) " +
						"FROM tbl_user;");
						database.execSQL("DELETE FROM tbl_setting WHERE _id=4;");
						
						// Ids 5 to 14 are the rows that SettingSchema.upgradeTable inserts at
						// version 4, so that step needs to have run on this database before this
						// one.
						database.execSQL(
						"INSERT INTO tbl_user_setting (_id_user, _id_setting, setting) " +
						"SELECT _id, '5', " +
						"(SELECT value FROM tbl_setting WHERE _id=5) " +
						"FROM tbl_user;");
						database.execSQL("DELETE FROM tbl_setting WHERE _id=5;");
						
						database.execSQL(
						"INSERT INTO tbl_user_setting (_id_user, _id_setting, setting) " +
						"SELECT _id, '6', " +
						"(SELECT value FROM tbl_setting WHERE _id=6) " +
						"FROM tbl_user;");
						database.execSQL("DELETE FROM tbl_setting WHERE _id=6;");
						
						database.execSQL(
						"INSERT INTO tbl_user_setting (_id_user, _id_setting, setting) " +
						"SELECT _id, '7', " +
						"(SELECT value FROM tbl_setting WHERE _id=7) " +
						"FROM tbl_user;");
						database.execSQL("DELETE FROM tbl_setting WHERE _id=7;");
						
						database.execSQL(
						"INSERT INTO tbl_user_setting (_id_user, _id_setting, setting) " +
						"SELECT _id, '8', " +
						"(SELECT value FROM tbl_setting WHERE _id=8) " +
						"FROM tbl_user;");
						database.execSQL("DELETE FROM tbl_setting WHERE _id=8;");
						
						database.execSQL(
						"INSERT INTO tbl_user_setting (_id_user, _id_setting, setting) " +
						"SELECT _id, '9', " +
						"(SELECT value FROM tbl_setting WHERE _id=9) " +
						"FROM tbl_user;");
						database.execSQL("DELETE FROM tbl_setting WHERE _id=9;");
						
						database.execSQL(
						"INSERT INTO tbl_user_setting (_id_user, _id_setting, setting) " +
						"SELECT _id, '10', " +
						"(SELECT value FROM tbl_setting WHERE _id=10) " +
						"FROM tbl_user;");
						database.execSQL("DELETE FROM tbl_setting WHERE _id=10;");
						
						database.execSQL(
						"INSERT INTO tbl_user_setting (_id_user, _id_setting, setting) " +
						"SELECT _id, '11', " +
						"(SELECT value FROM tbl_setting WHERE _id=11) " +
						"FROM tbl_user;");
						database.execSQL("DELETE FROM tbl_setting WHERE _id=11;");
						
						database.execSQL(
						"INSERT INTO tbl_user_setting (_id_user, _id_setting, setting) " +
						"SELECT _id, '12', " +
						"(SELECT value FROM tbl_setting WHERE _id=12) " +
						"FROM tbl_user;");
						database.execSQL("DELETE FROM tbl_setting WHERE _id=12;");
						
						database.execSQL(
						"INSERT INTO tbl_user_setting (_id_user, _id_setting, setting) " +
						"SELECT _id, '13', " +
						"(SELECT value FROM tbl_setting WHERE _id=13) " +
						"FROM tbl_user;");
						database.execSQL("DELETE FROM tbl_setting WHERE _id=13;");
						
						database.execSQL(
						"INSERT INTO tbl_user_setting (_id_user, _id_setting, setting) " +
						"SELECT _id, '14', " +
						"(SELECT value FROM tbl_setting WHERE _id=14) " +
						"FROM tbl_user;");
						database.execSQL("DELETE FROM tbl_setting WHERE _id=14;");
						
						Log.d(UserSettingSchema.class.getName(), "Table tbl_user_setting updated");
				
				break;
				
			case 7:
				// The default is spliced into the SQL as a quoted literal, so every existing user
				// gets "0" for ids 15 to 19.
				database.execSQL("INSERT INTO tbl_user_setting (_id_user, _id_setting, setting) " +
						"SELECT _id, '15', '" + defaultSetting15 + "' FROM tbl_user;");
				database.execSQL("INSERT INTO tbl_user_setting (_id_user, _id_setting, setting) " +
						"SELECT _id, '16', '" + defaultSetting16 + "' FROM tbl_user;");
				database.execSQL("INSERT INTO tbl_user_setting (_id_user, _id_setting, setting) " +
						"SELECT _id, '17', '" + defaultSetting17 + "' FROM tbl_user;");
				database.execSQL("INSERT INTO tbl_user_setting (_id_user, _id_setting, setting) " +
						"SELECT _id, '18', '" + defaultSetting18 + "' FROM tbl_user;");
				database.execSQL("INSERT INTO tbl_user_setting (_id_user, _id_setting, setting) " +
						"SELECT _id, '19', '" + defaultSetting19 + "' FROM tbl_user;");
				Log.d(UserSettingSchema.class.getName(), "Table tbl_user_setting updated");
				
				break;
				
			case 8:
				database.execSQL("INSERT INTO tbl_user_setting (_id_user, _id_setting, setting) " +
						"SELECT _id, '20', '" + defaultSetting20 + "' FROM tbl_user;");
				Log.d(UserSettingSchema.class.getName(), "Table tbl_user_setting updated");
				
				break;
				
			case 10:
				// formatTimeWithOffset is evaluated once in Java with an offset of -1,200,000 (-20
				// * 60 * 1000 as a long), and the same string is written for every user.
				database.execSQL("INSERT INTO tbl_user_setting (_id_user, _id_setting, setting) " +
						"SELECT _id, '21', '" + WeightMeterUtils.formatTimeWithOffset(-20 * 60 * 1000l) + "' FROM tbl_user;");
				Log.d(UserSettingSchema.class.getName(), "Table tbl_user_setting updated");
				
				break;
				
			case 11:
				// Id 22 starts as "-1" for existing users, the same value
				// createDefaultUserSettings gives a new user.
				database.execSQL("INSERT INTO tbl_user_setting (_id_user, _id_setting, setting) " +
						"SELECT _id, '22', '-1' FROM tbl_user;");
				Log.d(UserSettingSchema.class.getName(), "Table tbl_user_setting updated");
				
				break;
			}
		}
	}
	
	/**
	 * Builds, without writing anything, one ContentValues row per setting id for the given user,
	 * where index i carries _id_setting i + 1. Ids 1 and 15 to 22 use the same values the
	 * migrations write, and ids 12 to 14 match the values SettingSchema inserts into tbl_setting
	 * at version 4.
	 */
	public static ContentValues[] createDefaultUserSettings(long userId) {
		// numSettings has to grow with every new id; writing to values[22] without raising it
		// throws ArrayIndexOutOfBoundsException.
		final int numSettings = 22;
		ContentValues[] values = new ContentValues[numSettings];
		for (int i = 0; i < numSettings; i++) {
			values[i] = new ContentValues();
			values[i].put("_id_user", userId);
		}
		
		values[0].put("_id_setting", 1);
		values[0].put("setting", "-1:-1:-1:-1:-1");
		values[1].put("_id_setting", 2);
		values[1].put("setting", UserSettingSchema.defaultSetting2);
		values[2].put("_id_setting", 3);
		values[2].put("setting", UserSettingSchema.defaultSetting3);
		values[3].put("_id_setting", 4);
		values[3].put("setting", "1");
		values[4].put("_id_setting", 5);
		values[4].put("setting", "0");
		values[5].put("_id_setting", 6);
		values[5].put("setting", "0");
		values[6].put("_id_setting", 7);
		values[6].put("setting", "0");
		values[7].put("_id_setting", 8);
		values[7].put("setting", "0");
		values[8].put("_id_setting", 9);
		values[8].put("setting", "0");
		values[9].put("_id_setting", 10);
		values[9].put("setting", "0");
		values[10].put("_id_setting", 11);
		values[10].put("setting", "0");
		values[11].put("_id_setting", 12);
		values[11].put("setting", "0:0:0:0:0:0:0:0:0:0:0:0:0:0");
		values[12].put("_id_setting", 13);
		values[12].put("setting", "1:1:0:0");
		values[13].put("_id_setting", 14);
		values[13].put("setting", "1:0:0");
		values[14].put("_id_setting", 15);
		values[14].put("setting", UserSettingSchema.defaultSetting15);
		values[15].put("_id_setting", 16);
		values[15].put("setting", UserSettingSchema.defaultSetting16);
		values[16].put("_id_setting", 17);
		values[16].put("setting", UserSettingSchema.defaultSetting17);
		values[17].put("_id_setting", 18);
		values[17].put("setting", UserSettingSchema.defaultSetting18);
		values[18].put("_id_setting", 19);
		values[18].put("setting", UserSettingSchema.defaultSetting19);
		values[19].put("_id_setting", 20);
		values[19].put("setting", UserSettingSchema.defaultSetting20);
		values[20].put("_id_setting", 21);
		// This makes the same -1,200,000 ms offset call as the version 10 migration, evaluated at
		// the moment this method runs.
		values[20].put("setting",
				WeightMeterUtils.formatTimeWithOffset(-20 * 60 * 1000l));
		values[21].put("_id_setting", 22);
		values[21].put("setting", "-1");
		return values;
	}
}
