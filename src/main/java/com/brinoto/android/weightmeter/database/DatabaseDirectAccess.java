package com.brinoto.android.weightmeter.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brinoto.android.weightmeter.pojos.CustomItemValue;
import com.brinoto.android.weightmeter.pojos.PhotoRecord;
import com.brinoto.android.weightmeter.pojos.WeightRecord;

import java.util.List;

/**
 * Database access class to be called when large amounts of data have to be stored in the
 * database, writing directly to the database within one transaction.
 */
public class DatabaseDirectAccess {

    /**
     * Inserts multiple weightrecords into the database with one transaction.
     *
     * @param context the current context.
     * @param userId  the user id that the given records belong to.
     * @param records the list of weight records.
     */
    public void insertRecords(final Context context, final long userId, final List<WeightRecord> records) {
        // Each call opens its own helper and closes the database when it is done.
        WeightMeterDatabaseHelper dbHelper = new WeightMeterDatabaseHelper(context);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        long startTime = System.currentTimeMillis();
        WeightRecord record;
        ContentValues contentValues;
        long weightRecordId;
        List<PhotoRecord> photoRecords;
        int numberOfRecords;
        int numberOfPhotos;

        try {
            Log.d("WM_DatabaseDirectAccess", "insert transaction begins");
            // All rows go in under one transaction, which is faster than a commit per insert and
            // makes the batch all-or-nothing.
            database.beginTransaction();

            numberOfRecords = records.size();
            for (int i = 0; i < numberOfRecords; i++) {
                // Insert record into main table
                record = records.get(i);
                contentValues = new ContentValues();
                // Every row is stored under the given userId. Any user the records carry
                // themselves is ignored.
                contentValues.put("_id_user", userId);
                contentValues.put("weight", record.getWeight());
                contentValues.put("height", record.getHeight());
                contentValues.put("bodyfat", record.getBodyfat());
                contentValues.put("date", record.getDate());
                contentValues.put("time", record.getTime());
                contentValues.put("note", record.getNote());
                // insert returns -1 for a failed row instead of throwing, so a failed row does not
                // roll back the batch.
                weightRecordId = database.insert("tbl_weightrecord", null, contentValues);

                // Now insert photo links and set the new weight record ID
                photoRecords = record.getPhotoList();
                // getPhotoRecords() must not return null. An exception anywhere in the loop rolls
                // back the whole batch.
                numberOfPhotos = photoRecords.size();
                // Custom item values of the records are not stored by this method.
                for (int j = 0; j < numberOfPhotos; j++) {
                    contentValues = new ContentValues();
                    contentValues.put("_id_weight_record", weightRecordId);
                    contentValues.put("_id_user", userId);
                    contentValues.put("photo_uri", photoRecords.get(j).getPhotoUri());
                    database.insert("tbl_photorecord", null, contentValues);
                }
            }
            database.setTransactionSuccessful();
            Log.d("WM_DatabaseDirectAccess", "transaction set to successful");
        } catch (Exception e) {
            Log.e("WM_DatabaseDirectAccess", "Error in transaction " + e.toString());
        } finally {
            // Without setTransactionSuccessful having run, endTransaction rolls everything back.
            database.endTransaction();
            Log.d("WM_DatabaseDirectAccess", "transaction ended");
        }

        // The duration includes the commit done by endTransaction.
        long duration = System.currentTimeMillis() - startTime;
        database.close();
        Log.d("WM_DatabaseDirectAccess", "duration=" + duration + " ms");
    }

    /**
     * Replaces the existing weight record(s) (along with their photo and custom item links)
     * with the given list of new weight records in one transaction.
     *
     * @param context       the current context.
     * @param userId        the user id that the given records belong to.
     * @param records       the list of weight records. They will be inserted.
     * @param deleteRecords the list of weight records that have to be deleted.
     */
    public void replaceRecords(final Context context, final long userId, final List<WeightRecord> records,
                               final List<WeightRecord> deleteRecords) {
        // Each call opens its own helper and closes the database when it is done.
        WeightMeterDatabaseHelper dbHelper = new WeightMeterDatabaseHelper(context);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        long startTime = System.currentTimeMillis();
        WeightRecord record;
        ContentValues contentValues;
        long weightRecordId;
        List<PhotoRecord> photoRecords;
        int numberOfRecords;
        int numberOfPhotos;
        int numberOfDeletes;
        int numberOfPhotosDeleted = 0;
        int numberOfCustomItemsDeleted = 0;
        int numberOfResult = 0;
        List<CustomItemValue> customItemValues;
        int numberOfCustomItemValues;
        CustomItemValue customItemValue;

        try {
            Log.d("WM_DatabaseDirectAccess", "insert & delete transaction begins");
            // Deletes and inserts share one transaction, so the old records are kept if anything
            // fails.
            database.beginTransaction();

            // First we have to delete the old record (if any) including all related photo and custom item links
            numberOfDeletes = deleteRecords.size();
            // Deletion uses the ids held by each record and its lists, not a lookup by weight
            // record. Links missing from a record's lists stay in the database.
            for (int i = 0; i < numberOfDeletes; i++) {
                record = deleteRecords.get(i);

                // Delete all custom values
                customItemValues = record.getCustomItemValueList();
                numberOfCustomItemValues = customItemValues.size();
                for (int k = 0; k < numberOfCustomItemValues; k++) {
                    customItemValue = customItemValues.get(k);
                    // Child rows (custom values, then photos) are removed before their weight
                    // record.
                    numberOfCustomItemsDeleted += database.delete("tbl_customitemvalue",
                            "_id=?", new String[]{String.valueOf(customItemValue.getValueId())});
                }

                // Delete all photos
                photoRecords = record.getPhotoList();
                numberOfPhotos = photoRecords.size();
                for (int j = 0; j < numberOfPhotos; j++) {
                    numberOfPhotosDeleted += database.delete("tbl_photorecord",
                            "_id=?", new String[]{String.valueOf(photoRecords.get(j).getPhotoRecordId())});
                }

                // Delete the record itself
                numberOfResult += database.delete("tbl_weightrecord",
                        "_id=?", new String[]{String.valueOf(record.getId())});
            }

            // The delete counts are only logged. A row that was already gone simply adds 0.
            Log.d("WM_DatabaseDirectAccess", "deleted records=" + numberOfResult + "; deleted photos=" + numberOfPhotosDeleted +
                    "; delete custom item values=" + numberOfCustomItemsDeleted);

            numberOfRecords = records.size();
            // The new records get fresh ids from insert, not the ids of the deleted ones.
            for (int i = 0; i < numberOfRecords; i++) {
                // Insert record into main table
                record = records.get(i);
                contentValues = new ContentValues();
                contentValues.put("_id_user", userId);
                contentValues.put("weight", record.getWeight());
                contentValues.put("height", record.getHeight());
                contentValues.put("bodyfat", record.getBodyfat());
                contentValues.put("date", record.getDate());
                contentValues.put("time", record.getTime());
                contentValues.put("note", record.getNote());
                weightRecordId = database.insert("tbl_weightrecord", null, contentValues);

                // Now insert photo links and set the new weight record ID
                photoRecords = record.getPhotoList();
                numberOfPhotos = photoRecords.size();
                for (int j = 0; j < numberOfPhotos; j++) {
                    contentValues = new ContentValues();
                    contentValues.put("_id_weight_record", weightRecordId);
                    contentValues.put("_id_user", userId);
                    contentValues.put("photo_uri", photoRecords.get(j).getPhotoUri());
                    database.insert("tbl_photorecord", null, contentValues);
                }

                // Now insert custom item links
                customItemValues = record.getCustomItemValueList();
                numberOfCustomItemValues = customItemValues.size();
                for (int j = 0; j < numberOfCustomItemValues; j++) {
                    customItemValue = customItemValues.get(j);
                    contentValues = new ContentValues();
                    contentValues.put("_id_weight_record", weightRecordId);
                    contentValues.put("_id_user", userId);
                    // Here getCustomItemId() is stored as-is, as a database id. This differs from
                    // insertRecordsWithCustomItemIds, where it is a position.
                    contentValues.put("_id_custom_item", customItemValue.getCustomItemId());
                    contentValues.put("value", customItemValue.getValue());
                    database.insert("tbl_customitemvalue", null, contentValues);
                }
            }
            database.setTransactionSuccessful();
            Log.d("WM_DatabaseDirectAccess", "transaction set to successful");
        } catch (Exception e) {
            // Errors are only logged and never rethrown, so a caller cannot tell that a rollback
            // happened.
            Log.e("WM_DatabaseDirectAccess", "Error in transaction " + e.toString());
        } finally {
            // Without setTransactionSuccessful having run, endTransaction rolls back both the
            // deletes and the inserts.
            database.endTransaction();
            Log.d("WM_DatabaseDirectAccess", "transaction ended");
        }

        long duration = System.currentTimeMillis() - startTime;
        database.close();
        Log.d("WM_DatabaseDirectAccess", "duration=" + duration + " ms");
    }

    /**
     * Inserts multiple weightrecords (including custom items) into the database with one transaction.
     * <br>The given weight records must have custom item record values which will be used to create
     * entries in the database table to link these custom values. The custom records that have to be set
     * must be specified in the customItemIds.
     *
     * @param context       the current context.
     * @param userId        the user id that the given records belong to.
     * @param records       the list of weight records.
     * @param customItemIds the IDs of the custom items in the database.
     */
    public void insertRecordsWithCustomItemIds(final Context context, final long userId, final List<WeightRecord> records,
                                               final long[] customItemIds) {
        // Each call opens its own helper and closes the database when it is done.
        WeightMeterDatabaseHelper dbHelper = new WeightMeterDatabaseHelper(context);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        long startTime = System.currentTimeMillis();
        WeightRecord record;
        ContentValues contentValues;
        long weightRecordId;
        List<PhotoRecord> photoRecords;
        int numberOfRecords;
        int numberOfPhotos;
        List<CustomItemValue> customItemValues;
        CustomItemValue customItemValue;
        int numberOfCustomItemValues;
        int numberOfCustomItemIds;

        try {
            Log.d("WM_DatabaseDirectAccess", "insert transaction begins");
            // All records, photos and custom values go in under one transaction, which is
            // all-or-nothing.
            database.beginTransaction();

            numberOfRecords = records.size();
            for (int i = 0; i < numberOfRecords; i++) {
                // Insert record into main table
                record = records.get(i);
                contentValues = new ContentValues();
                contentValues.put("_id_user", userId);
                contentValues.put("weight", record.getWeight());
                contentValues.put("height", record.getHeight());
                contentValues.put("bodyfat", record.getBodyfat());
                contentValues.put("date", record.getDate());
                contentValues.put("time", record.getTime());
                contentValues.put("note", record.getNote());
                weightRecordId = database.insert("tbl_weightrecord", null, contentValues);

                // Now insert photo links and set the new weight record ID
                photoRecords = record.getPhotoList();
                numberOfPhotos = photoRecords.size();
                for (int j = 0; j < numberOfPhotos; j++) {
                    contentValues = new ContentValues();
                    contentValues.put("_id_weight_record", weightRecordId);
                    contentValues.put("_id_user", userId);
                    contentValues.put("photo_uri", photoRecords.get(j).getPhotoUri());
                    database.insert("tbl_photorecord", null, contentValues);
                }

                // Now insert custom item links
                customItemValues = record.getCustomItemValueList();
                numberOfCustomItemValues = customItemValues.size();
                // getCustomItemId() is read as a position in customItemIds, not as a database id.
                numberOfCustomItemIds = customItemIds.length;
                for (int j = 0; j < numberOfCustomItemValues; j++) {
                    customItemValue = customItemValues.get(j);
                    // We only add custom item value if we have a defined entry in the custom item id list
                    // This is necessary because the position of the custom item value must match the position
                    // of the custom item ids.
                    if ((customItemValue.getCustomItemId() < 0) || (customItemValue.getCustomItemId() >= numberOfCustomItemIds))
                        continue;

                    contentValues = new ContentValues();
                    contentValues.put("_id_weight_record", weightRecordId);
                    contentValues.put("_id_user", userId);
                    // The cast is safe because the bounds check above limits the value to the
                    // array length.
                    contentValues.put("_id_custom_item", customItemIds[(int) customItemValue.getCustomItemId()]);
                    contentValues.put("value", customItemValue.getValue());
                    database.insert("tbl_customitemvalue", null, contentValues);
                }
            }
            database.setTransactionSuccessful();
            Log.d("WM_DatabaseDirectAccess", "transaction set to successful");
        } catch (Exception e) {
            // Errors are only logged and never rethrown, so a caller cannot tell that a rollback
            // happened.
            Log.e("WM_DatabaseDirectAccess", "Error in transaction " + e.toString());
        } finally {
            database.endTransaction();
            Log.d("WM_DatabaseDirectAccess", "transaction ended");
        }

        long duration = System.currentTimeMillis() - startTime;
        database.close();
        Log.d("WM_DatabaseDirectAccess", "duration=" + duration + " ms");
    }
}
