/*
 * Opens weightmeterfree_data.db at schema version 12. For a new file, each table class's create
 * method runs. For an older version, each table's upgrade method runs with the same old and new
 * versions, and each applies only its own version steps. SQLiteOpenHelper runs both callbacks
 * inside a transaction.
 */
package com.brinoto.android.weightmeter.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WeightMeterDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this value makes the next open call onUpgrade. Every table class then needs a case
     * for the new step number if its schema changes.
     */
    private static final int DATABASE_VERSION = 12;
    private static final String DATABASE_NAME = "weightmeterfree_data.db";

    public WeightMeterDatabaseHelper(final Context context) {
        // Don't use a cursor factory but the default errorhandler
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Create tables and other database objects for the specific version
        UserSchema.createTable(db);
        // Creation order follows the list. A new table must be added here and in onUpgrade.
        WeightGoalTable.createTable(db);
        WeightRecordTable.createTable(db);
        PhotoRecordSchema.createTable(db);
        SettingSchema.createTable(db);
        AlarmTable.create(db);
        CustomItemSchema.createTable(db);
        CustomItemValueSchema.createTable(db);
        UserSettingSchema.createTable(db);
        WidgetSettingTable.createTable(db);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Call upgrade methods in the respective Table classes
        UserSchema.upgradeTable(db, oldVersion, newVersion);
        // Every table's upgrade receives the full version range and loops over its own steps.
        // Calling them in sequence therefore migrates all tables across the same versions.
        WeightGoalTable.upgradeTable(db, oldVersion, newVersion);
        WeightRecordTable.upgradeTable(db, oldVersion, newVersion);
        PhotoRecordSchema.upgradeTable(db, oldVersion, newVersion);
        SettingSchema.upgradeTable(db, oldVersion, newVersion);
        AlarmTable.upgrade(db, oldVersion, newVersion);
        CustomItemSchema.upgradeTable(db, oldVersion, newVersion);
        CustomItemValueSchema.upgradeTable(db, oldVersion, newVersion);
        UserSettingSchema.upgradeTable(db, oldVersion, newVersion);
        WidgetSettingTable.upgradeTable(db, oldVersion, newVersion);
    }
}
