/*
 * Creates and migrates tbl_alarm. create builds the current schema, including custom_alarm_text.
 * upgrade applies each version step between the old and new database versions, so both paths end
 * with the same columns.
 */
package com.brinoto.android.weightmeter.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Database table for the alarm entry
 */
public class AlarmTable {
    public static void create(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tbl_alarm"
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "active INTEGER NOT NULL, "
                + "time TEXT NOT NULL, "
                + "repeat INTEGER NOT NULL, "
                + "notification_uri TEXT, "
                + "vibrate INTEGER NOT NULL, "
                + "silent_mode INTEGER NOT NULL, "
                + "custom_alarm_text TEXT"
                + ");");

        Log.d(AlarmTable.class.getName(), "Table tbl_alarm created");
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Apply every upgrade step from oldVersion + 1 up to newVersion
        for (int i = oldVersion; i < newVersion; i++) {
            switch (i + 1) {
                case 2:
                    // Dropping the table discards every stored alarm. The new table lacks
                    // custom_alarm_text because step 8, which runs later in the same loop, adds
                    // it.
                    db.execSQL("DROP TABLE IF EXISTS tbl_alarm");
                    db.execSQL("CREATE TABLE tbl_alarm"
                            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + "active INTEGER NOT NULL, "
                            + "time TEXT NOT NULL, "
                            + "repeat INTEGER NOT NULL, "
                            + "notification_uri TEXT, "
                            + "vibrate INTEGER NOT NULL, "
                            + "silent_mode INTEGER NOT NULL"
                            + ");");
                    Log.d(AlarmTable.class.getName(), "Table tbl_alarm created");
                    break;
                case 8:
                    // ALTER TABLE leaves existing rows in place, with custom_alarm_text set to
                    // NULL.
                    db.execSQL("ALTER TABLE tbl_alarm ADD custom_alarm_text TEXT;");
                    Log.d(AlarmTable.class.getName(), "Table tbl_alarm updated");
                    break;
            }
        }
    }
}
