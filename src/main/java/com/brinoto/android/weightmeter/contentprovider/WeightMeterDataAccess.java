/*
 * Reads and writes the weight meter's stored data through a ContentResolver, using the contentUri
 * of one table class per table. Each method builds a projection, a selection with ? placeholders
 * and its arguments, and then runs one query, insert, update, delete or bulk insert. Read methods
 * copy cursor rows into the pojo types and close the cursor before they return. Lookups of one row
 * by _id accept exactly one match and otherwise return an object made by the no-argument
 * constructor, while list readers return an empty list when the resolver gives no cursor. Create
 * methods return the id parsed from the Uri that insert returns, and deletes remove child rows
 * before their parents. getSmoothedWeight and isPasswordCheckExpired add date arithmetic on top of
 * plain queries.
 */
package com.brinoto.android.weightmeter.contentprovider;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.brinoto.android.weightmeter.appwidgetprovider.WidgetProviderFree;
import com.brinoto.android.weightmeter.appwidgetprovider.WidgetProviderServiceFree;
import com.brinoto.android.weightmeter.database.UserSettingSchema;
import com.brinoto.android.weightmeter.parcel.CustomItemParcel;
import com.brinoto.android.weightmeter.pojos.Alarm;
import com.brinoto.android.weightmeter.pojos.CustomItem;
import com.brinoto.android.weightmeter.pojos.CustomItemValue;
import com.brinoto.android.weightmeter.pojos.PhotoRecord;
import com.brinoto.android.weightmeter.pojos.User;
import com.brinoto.android.weightmeter.pojos.WeightGoal;
import com.brinoto.android.weightmeter.pojos.WeightRange;
import com.brinoto.android.weightmeter.pojos.WeightRecord;
import com.brinoto.android.weightmeter.pojos.WidgetSetting;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The class has no instance fields, so one object can serve every caller. Each data method takes
 * the ContentResolver to use as its first argument, and deleteUser also needs a Context so it can
 * start the widget service.
 */
public class WeightMeterDataAccess {

	/**
	 * Log tag for every debug and error message below; it is built from the simple class name, so
	 * it follows a rename of the class.
	 */
	private static final String TAG = WeightMeterDataAccess.class.getSimpleName();
	
	/**
	 * Package-private, so code outside this package reaches the object through getInstance; the
	 * log line marks each construction.
	 */
	WeightMeterDataAccess() {
		Log.d(TAG, "creating WeightMeterDataAccessWrapper instance");
	}
	
	/**
	 * Returns InstanceHolder.instance rather than calling the constructor.
	 */
	public static WeightMeterDataAccess getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Existence check: only whether a first row exists matters, so the projection is just _id and
	 * no column is ever read. A null cursor counts as no photo records.
	 */
	public boolean hasPhotoRecords(final ContentResolver resolver,
			final long weightRecordId) {
		boolean hasPhotoRecords = false;
		final String[] projection = new String[] { "_id" };
		final String selection = "_id_weight_record=?";
		final String[] selectionArgs = new String[] { String.valueOf(weightRecordId) };
		final Cursor cursor = resolver.query(PhotoRecords.contentUri, projection, selection, selectionArgs, null);
		if (cursor != null) {
			// On a fresh cursor moveToNext lands on the first row, and it returns false when the
			// result is empty.
			if (cursor.moveToNext()) {
				hasPhotoRecords = true;
			} 
			cursor.close();
		}
		if (hasPhotoRecords) {
			Log.d(TAG, "weight record with id=" + weightRecordId + " has photo records");
		} else {
			Log.d(TAG, "weight record with id=" + weightRecordId + " has no photo records");
		}
		return hasPhotoRecords;
	}
	
	/**
	 * Same existence pattern as hasPhotoRecords, applied to custom item value rows whose
	 * _id_weight_record equals the given id; a null cursor gives false.
	 */
	public boolean hasCustomItemValues(final ContentResolver resolver,
			final long weightRecordId) {
		boolean hasCustomItemValues = false;
		final String[] projection = new String[] { "_id" };
		final String selection = "_id_weight_record=?";
		final String[] selectionArgs = new String[] { String.valueOf(weightRecordId) };
		final Cursor cursor = resolver.query(CustomItemValues.contentUri, projection, selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				hasCustomItemValues = true;
			}
			cursor.close();
		}
		if (hasCustomItemValues) {
			Log.d(TAG, "user with id=" + weightRecordId + " has custom item values");
		} else {
			Log.d(TAG, "user with id=" + weightRecordId + " has no custom item values");
		}
		return hasCustomItemValues;
	}
	
	/**
	 * Loads a user by _id and then, through getWeightGoals, that user's weight goals, which costs
	 * a second query after the user cursor is closed.
	 */
	public User getUser(final ContentResolver resolver, final long userId) {
		final String selection = "_id=?";
		final String[] selectionArgs = new String[] { String.valueOf(userId) };
		String[] projection = new String[] { "_id",
										 	 "name",
										 	 "gender",
										 	 "birthday",
										 	 "weight_unit",
										 	 "height",
										 	 "height_unit",
										 	 "date_format",
										 	 "photo_uri",
										 	 "hs_arrow_type",
										 	 "wr_remember_last",
										 	 "wr_hide_measuredbodyfat",
										 	 "hs_details",
										 	 "password_hash",
										 	 "cloud_account",
										 	 "sync_folder",
										 	 "sync_setting",
										 	 "start_weight",
										 	 "start_weight_date"
										 	 };
		final Cursor cursor = resolver.query(Users.contentUri, projection, selection, selectionArgs, null);
		if (cursor != null) {
			// A user is built only when exactly one row matches. Zero or several rows both fall
			// through to the no-argument User, so the result alone does not tell a missing user
			// from a duplicated one.
			if (cursor.getCount() == 1 && cursor.moveToFirst()) {
				// Column indexes are looked up by name, so the order of the projection does not
				// matter, but every name read here must appear in it.
				final long id = cursor.getLong((cursor.getColumnIndex("_id")));
				final String name = cursor.getString(cursor.getColumnIndex("name"));
				final int gender = cursor.getInt(cursor.getColumnIndex("gender"));
				final String birthday = cursor.getString(cursor.getColumnIndex("birthday"));
				final int weightUnit = cursor.getInt(cursor.getColumnIndex("weight_unit"));
				final double height = cursor.getDouble(cursor.getColumnIndex("height"));
				final int heightUnit = cursor.getInt(cursor.getColumnIndex("height_unit"));
				final int dateFormat = cursor.getInt(cursor.getColumnIndex("date_format"));
				final String photoUri = cursor.getString(cursor.getColumnIndex("photo_uri"));
				final int arrowType = cursor.getInt(cursor.getColumnIndex("hs_arrow_type"));
				final int rememberLast = cursor.getInt(cursor.getColumnIndex("wr_remember_last"));
				final int hideMeasuredBodyFat = cursor.getInt(cursor.getColumnIndex("wr_hide_measuredbodyfat"));
				final String homeScreenDetails = cursor.getString(cursor.getColumnIndex("hs_details"));
				final String passwordHash = cursor.getString(cursor.getColumnIndex("password_hash"));
				final String cloudAccount = cursor.getString(cursor.getColumnIndex("cloud_account"));
				final String syncFolder = cursor.getString(cursor.getColumnIndex("sync_folder"));
				final int syncSetting = cursor.getInt(cursor.getColumnIndex("sync_setting"));
				final double startWeight = cursor.getDouble(cursor.getColumnIndex("start_weight"));
				final String startWeightDate = cursor.getString(cursor.getColumnIndex("start_weight_date"));
				// The cursor is closed before getWeightGoals opens its own, so only one cursor is
				// open at a time.
				cursor.close();
				return new User(id, name, gender, birthday, weightUnit, height,
						heightUnit, dateFormat, photoUri, arrowType, rememberLast,
						hideMeasuredBodyFat, homeScreenDetails, passwordHash, cloudAccount,
						syncFolder, syncSetting, startWeight, startWeightDate, getWeightGoals(resolver, id));
			} else {
				Log.d(TAG, cursor.getCount() + " user(s) found, did not find exactly 1 user");
				cursor.close();
			}
		}
		// Reached when the cursor is null or the row count is not 1.
		return new User();
	}
	
	/**
	 * Turns one user's hs_details string into three ints. The defaults -1, -2 and -3 stay in any
	 * slot that cannot be read, and all three come back when the user is missing or duplicated.
	 */
	public int[] getHomeScreenDetails(final ContentResolver resolver, final long userId) {
		int[] details = new int[] { -1, -2, -3 };
		final String selection = "_id=?";
		final String[] selectionArgs = new String[] { String.valueOf(userId) };
		String[] projection = new String[] { "hs_details" };
		final Cursor cursor = resolver.query(Users.contentUri, projection, selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.getCount() == 1 && cursor.moveToFirst()) {
				final String detailString = cursor.getString(cursor.getColumnIndex("hs_details"));
				cursor.close();
				if (detailString != null) {
					// Splits on ':' and uses only a value with exactly three parts: "4:0:7" gives
					// {4, 0, 7}, while "4:0" or "4:0:7:1" keeps all three defaults.
					final String[] detailsStringArray = detailString.split(":");
					if (detailsStringArray.length == 3) {
						for (int i=0;i<3;i++) {
							// A part that is not a whole number keeps its default without stopping
							// the loop, so "4:x:7" gives {4, -2, 7}.
							try {
								details[i] = Integer.valueOf(detailsStringArray[i]);
							} catch (NumberFormatException nfe) {}
						}
						return details;
					}
				}
			} 
			// Reached when the row count is not 1, the stored string is null, or it does not split
			// into three parts; the defaults are returned.
			Log.d(TAG, cursor.getCount() + " user(s) found, returning default home screen details");
			cursor.close();
		}
		return details;
	}
	
	/**
	 * Loads one weight record by _id together with its photo records and custom item values. That
	 * takes two more queries after the record cursor is closed; getWeightRecordOnly skips both.
	 */
	public WeightRecord getWeightRecord(final ContentResolver resolver, final long weightRecordId) {
		final String selection = "_id=?";
		final String[] selectionArgs = new String[] { String.valueOf(weightRecordId) };
		final String[] projection = new String[] {
				"_id",
				"_id_user",
				"weight",
				"height",
				"bodyfat",
				"date",
				"time",
				"note"
		};
		final Cursor cursor = resolver.query(WeightRecords.contentUri, projection, selection, selectionArgs, null);
		if (cursor != null) {
			// Requires exactly one match; otherwise the no-argument WeightRecord is returned.
			if (cursor.getCount() == 1 && cursor.moveToFirst()) {
				final long id = cursor.getLong(cursor.getColumnIndex("_id"));
				final long userId = cursor.getLong(cursor.getColumnIndex("_id_user"));
				final double weight = cursor.getDouble(cursor.getColumnIndex("weight"));
				final double height = cursor.getDouble(cursor.getColumnIndex("height"));
				final double bodyfat = cursor.getDouble(cursor.getColumnIndex("bodyfat"));
				final String date = cursor.getString(cursor.getColumnIndex("date"));
				final int time = cursor.getInt(cursor.getColumnIndex("time"));
				final String note = cursor.getString(cursor.getColumnIndex("note"));
				cursor.close();
				return new WeightRecord(id, userId, weight, height,
						bodyfat, date, time, note, getPhotoRecordsForWeightRecord(resolver, weightRecordId), getCustomItemValues(resolver, weightRecordId));
			} else {
				Log.d(TAG, "Did not find exactly 1 weight record, weight records found=" + cursor.getCount());
				cursor.close();
			}
		}
		return new WeightRecord();
	}
	
	/**
	 * Same query and column mapping as getWeightRecord, but it builds the record with the
	 * eight-argument constructor and runs no query for photo records or custom item values, which
	 * saves two round trips.
	 */
	public WeightRecord getWeightRecordOnly(final ContentResolver resolver, final long weightRecordId) {
		final String selection = "_id=?";
		final String[] selectionArgs = new String[] { String.valueOf(weightRecordId) };
		final String[] projection = new String[] {
				"_id",
				"_id_user",
				"weight",
				"height",
				"bodyfat",
				"date",
				"time",
				"note"
		};
		final Cursor cursor = resolver.query(WeightRecords.contentUri, projection, selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.getCount() == 1 && cursor.moveToFirst()) {
				final long id = cursor.getLong(cursor.getColumnIndex("_id"));
				final long userId = cursor.getLong(cursor.getColumnIndex("_id_user"));
				final double weight = cursor.getDouble(cursor.getColumnIndex("weight"));
				final double height = cursor.getDouble(cursor.getColumnIndex("height"));
				final double bodyfat = cursor.getDouble(cursor.getColumnIndex("bodyfat"));
				final String date = cursor.getString(cursor.getColumnIndex("date"));
				final int time = cursor.getInt(cursor.getColumnIndex("time"));
				final String note = cursor.getString(cursor.getColumnIndex("note"));
				cursor.close();
				return new WeightRecord(id, userId, weight, height,
						bodyfat, date, time, note);
			} else {
				Log.d(TAG, "Did not find exactly 1 weight record, weight records found=" + cursor.getCount());
				cursor.close();
			}
		}
		return new WeightRecord();
	}
	
	/**
	 * The virtual table binds the argument as a custom item id: the newest value of that item,
	 * -1.0 when it has none.
	 */
	public double getLatestValue(final ContentResolver resolver, final long userId) {
		double latestValue = -1.0;
		final String selection = "_id_user=?";
		final String[] selectionArgs = new String[] { String.valueOf(userId) };
		final String[] projection = new String[] { "_id", "date" };
		// Sorting by date DESC puts the newest row first, so one moveToNext reaches it.
		final String sortOrder = "date DESC";
		final Cursor cursor = resolver.query(WeightRecordsCustomDetailOneSimple.contentUri, projection, selection, selectionArgs, sortOrder);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				latestValue = cursor.getDouble(cursor.getColumnIndex("value"));
			}
			cursor.close();
		}
		return latestValue;
	}
	
	/**
	 * Finds a user's newest record by the date column, taken from the first row of a descending
	 * sort. Unlike the _id lookups, any row count above zero is accepted.
	 */
	public WeightRecord getNewestWeightRecord(final ContentResolver resolver, final long userId) {
		final String selection = "_id_user=?";
		final String[] selectionArgs = new String[] { String.valueOf(userId) };
		final String[] projection = new String[] {
				"_id",
				"_id_user",
				"weight",
				"height",
				"bodyfat",
				"date",
				"time",
				"note"
		};
		// date is sorted as text; for values in the yyyy-MM-dd HH:mm:ss.SSS form that
		// getSmoothedWeight parses, text order matches time order.
		final String sortOrder = "date DESC";
		final Cursor cursor = resolver.query(WeightRecords.contentUri, projection, selection, selectionArgs, sortOrder);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				final long id = cursor.getLong(cursor.getColumnIndex("_id"));
				// Named userId2 only because the parameter already uses userId; for a matching row
				// both hold the same value.
				final long userId2 = cursor.getLong(cursor.getColumnIndex("_id_user"));
				final double weight = cursor.getDouble(cursor.getColumnIndex("weight"));
				final double height = cursor.getDouble(cursor.getColumnIndex("height"));
				final double bodyfat = cursor.getDouble(cursor.getColumnIndex("bodyfat"));
				final String date = cursor.getString(cursor.getColumnIndex("date"));
				final int time = cursor.getInt(cursor.getColumnIndex("time"));
				final String note = cursor.getString(cursor.getColumnIndex("note"));
				cursor.close();
				return new WeightRecord(id, userId2, weight, height,
						bodyfat, date, time, note);	
			} else {
				Log.d(TAG, "User with userid=" + userId + " does not have a newest weight record, weight records found=" + cursor.getCount());
				cursor.close();
			}
		}
		return new WeightRecord();
	}
	
	/**
	 * Mirror of getNewestWeightRecord with an ascending sort, so the first row holds the earliest
	 * date.
	 */
	public WeightRecord getOldestWeightRecord(final ContentResolver resolver, final long userId) {
		final String selection = "_id_user=?";
		final String[] selectionArgs = new String[] { String.valueOf(userId) };
		final String[] projection = new String[] {
				"_id",
				"_id_user",
				"weight",
				"height",
				"bodyfat",
				"date",
				"time",
				"note"
		};
		final String sortOrder = "date ASC";
		final Cursor cursor = resolver.query(WeightRecords.contentUri, projection, selection, selectionArgs, sortOrder);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				final long id = cursor.getLong(cursor.getColumnIndex("_id"));
				final long userId2 = cursor.getLong(cursor.getColumnIndex("_id_user"));
				final double weight = cursor.getDouble(cursor.getColumnIndex("weight"));
				final double height = cursor.getDouble(cursor.getColumnIndex("height"));
				final double bodyfat = cursor.getDouble(cursor.getColumnIndex("bodyfat"));
				final String date = cursor.getString(cursor.getColumnIndex("date"));
				final int time = cursor.getInt(cursor.getColumnIndex("time"));
				final String note = cursor.getString(cursor.getColumnIndex("note"));
				cursor.close();
				return new WeightRecord(id, userId2, weight, height,
						bodyfat, date, time, note);
			} else {
				Log.d(TAG, "User with userid=" + userId + " does not have a oldest weight record, weight records found=" + cursor.getCount());
				cursor.close();
			}
		}
		return new WeightRecord();
	}
	
	/**
	 * Like getNewestWeightRecord, but rows with a negative weight are left out, so the result is
	 * the newest record that has a usable weight.
	 */
	public WeightRecord getNewestWeightRecordWithWeight(final ContentResolver resolver, final long userId) {
		// The weight condition is literal SQL, so only the user id is bound as an argument.
		final String selection = "_id_user=? AND weight >=0";
		final String[] selectionArgs = new String[] { String.valueOf(userId) };
		final String[] projection = new String[] {
				"_id",
				"_id_user",
				"weight",
				"height",
				"bodyfat",
				"date",
				"time",
				"note"
		};
		final String sortOrder = "date DESC";
		final Cursor cursor = resolver.query(WeightRecords.contentUri, projection, selection, selectionArgs, sortOrder);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				final long id = cursor.getLong(cursor.getColumnIndex("_id"));
				final long userId2 = cursor.getLong(cursor.getColumnIndex("_id_user"));
				final double weight = cursor.getDouble(cursor.getColumnIndex("weight"));
				final double height = cursor.getDouble(cursor.getColumnIndex("height"));
				final double bodyfat = cursor.getDouble(cursor.getColumnIndex("bodyfat"));
				final String date = cursor.getString(cursor.getColumnIndex("date"));
				final int time = cursor.getInt(cursor.getColumnIndex("time"));
				final String note = cursor.getString(cursor.getColumnIndex("note"));
				cursor.close();
				return new WeightRecord(id, userId2, weight, height,
						bodyfat, date, time, note);
			} else {
				Log.d(TAG, "User with userid=" + userId + " does not have a newest weight record containing a weight >= 0, weight records found=" + cursor.getCount());
				cursor.close();
			}
		}
		return new WeightRecord();
	}
	
	/**
	 * Returns the newest and the oldest usable weight of a user from one query: with date DESC the
	 * first row is the newest and the last row the oldest.
	 */
	public WeightRange getWeightRange(final ContentResolver resolver, final long userId) {
		// Both start at -1.0, so a user with no usable weight gets WeightRange(-1.0, -1.0); a null
		// cursor gets the no-argument WeightRange instead.
		double newest = -1.0;
		double oldest = -1.0;
		final String selection = "_id_user=? AND weight >=0";
		final String[] selectionArgs = new String[] { String.valueOf(userId) };
		final String[] projection = new String[] { "weight" };
		final String sortOrder = "date DESC";
		final Cursor cursor = resolver.query(WeightRecords.contentUri, projection, selection, selectionArgs, sortOrder);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				newest = cursor.getDouble(cursor.getColumnIndex("weight"));
			}
			// With a single matching row, moveToFirst and moveToLast land on the same row, so
			// oldest equals newest.
			if (cursor.moveToLast()) {
				oldest = cursor.getDouble(cursor.getColumnIndex("weight"));
			}
			cursor.close();
			// The constructor takes the oldest weight first and the newest second, the reverse of
			// the order in which they were read.
			return new WeightRange(oldest, newest);
		}
		return new WeightRange();
	}
	
	/**
	 * Returns the stored hash as a char array, or null when the user is missing, duplicated or has
	 * no hash. hasPasswordHash runs the same query but only reports whether the column is
	 * non-null.
	 */
	public char[] getPasswordHash(final ContentResolver resolver, final long userId) {
		char[] passwordHash = null;
		final String selection = "_id=?";
		final String[] selectionArgs = new String[] { String.valueOf(userId) };
		final String[] projection = new String[] { "_id", "password_hash" };
		final Cursor cursor = resolver.query(Users.contentUri, projection, selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.getCount() == 1 && cursor.moveToFirst()) {
				final String passwordHashString = cursor.getString(cursor.getColumnIndex("password_hash"));
				if (passwordHashString != null) {
					passwordHash = passwordHashString.toCharArray();
				}
			}
			cursor.close();
		}
		if (passwordHash != null) {
			Log.d(TAG, "passwordHash for user with id=" + userId + " found");
		} else {
			Log.d(TAG, "passwordHash for user with id=" + userId + " not found");
		}
		return passwordHash;
	}
	
	/**
	 * Reads every weight goal of a user in the provider's default order; column indexes are
	 * resolved once before the loop instead of once per row.
	 */
	public List getWeightGoals(final ContentResolver resolver, final long userId) {
		final String selection = "_id_user=?";
		final String[] selectionArgs = new String[] { String.valueOf(userId) };
		final String[] projection = new String[] {
				"_id",
				"_id_user",
				"weight",
				"date"
		};
		final Cursor cursor = resolver.query(WeightGoals.contentUri, projection, selection, selectionArgs, null);
		if (cursor != null) {
			final int idIndex = cursor.getColumnIndex("_id");
			final int userIdIndex = cursor.getColumnIndex("_id_user");
			final int weightIndex = cursor.getColumnIndex("weight");
			final int dateIndex = cursor.getColumnIndex("date");
			// A raw List of WeightGoal. An empty list comes back both when the user has no goals
			// and when the resolver returns no cursor.
			final List weightGoalsList = new ArrayList();
			while (cursor.moveToNext()) {
				final long id = cursor.getLong(idIndex);
				final long userId2 = cursor.getLong(userIdIndex);
				final double weight = cursor.getDouble(weightIndex);
				final String date = cursor.getString(dateIndex);
				weightGoalsList.add(new WeightGoal(id, userId2, weight, date));
			}
			cursor.close();
			return weightGoalsList;
		}
		return new ArrayList();
	}
	
	/**
	 * Loads one custom item by _id; any match count other than 1 gives the no-argument CustomItem.
	 */
	public CustomItem getCustomItem(final ContentResolver resolver, final long customItemId) {
		final String selection = "_id=?";
		final String[] selectionArgs = new String[] { String.valueOf(customItemId) };
		final String[] projection = new String[] { "_id", "_id_user", "name", "type", "subtype", "ci_remember_last" };
		final Cursor cursor = resolver.query(CustomItems.contentUri, projection, selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.getCount() == 1 && cursor.moveToFirst()) {
				final long id = cursor.getLong(cursor.getColumnIndex("_id"));
				final long userId = cursor.getLong(cursor.getColumnIndex("_id_user"));
				final String name = cursor.getString(cursor.getColumnIndex("name"));
				final int type = cursor.getInt(cursor.getColumnIndex("type"));
				final int subtype = cursor.getInt(cursor.getColumnIndex("subtype"));
				final int rememberLast = cursor.getInt(cursor.getColumnIndex("ci_remember_last"));
				cursor.close();
				return new CustomItem(id, userId, name, type, subtype, rememberLast);
			} else {
				Log.d(TAG, "Did not find exactly 1 custom item, custom items found=" + cursor.getCount());
				cursor.close();
			}
		}
		return new CustomItem();
	}
	
	/**
	 * Lists every custom item of a user as CustomItem objects. getCustomItemParcels runs the same
	 * query with the same six columns but builds parcels.
	 */
	public List getCustomItemsForUser(final ContentResolver resolver, final long userId) {
		final String selection = "_id_user=?";
		final String[] selectionArgs = new String[] { String.valueOf(userId) };
		final String[] projection = new String[] {
			"_id",
			"_id_user",
			"name",
		 	"type",
		 	"subtype",
		 	"ci_remember_last"
		};
		final Cursor cursor = resolver.query(CustomItems.contentUri, projection, selection, selectionArgs, null);
		if (cursor != null) {
			final int idIndex = cursor.getColumnIndex("_id");
			final int userIdIndex = cursor.getColumnIndex("_id_user");
			final int nameIndex = cursor.getColumnIndex("name");
			final int typeIndex = cursor.getColumnIndex("type");
			final int subtypeIndex = cursor.getColumnIndex("subtype");
			final int rememberLastIndex = cursor.getColumnIndex("ci_remember_last");
			final List customItemsForUserList = new ArrayList();
			while (cursor.moveToNext()) {
				final long id = cursor.getLong(idIndex);
				final long userId2 = cursor.getLong(userIdIndex);
				final String name = cursor.getString(nameIndex);
				final int type = cursor.getInt(typeIndex);
				final int subtype = cursor.getInt(subtypeIndex);
				final int rememberLast = cursor.getInt(rememberLastIndex);
				customItemsForUserList.add(new CustomItem(id, userId2, name, type, subtype, rememberLast));
			}
			cursor.close();
			return customItemsForUserList;
		}
		return new ArrayList();
	}
	
	/**
	 * Same selection, projection and column mapping as getCustomItemsForUser; only the element
	 * type differs, CustomItemParcel in an ArrayList.
	 */
	public ArrayList getCustomItemParcels(final ContentResolver resolver, final long userId) {
		final String selection = "_id_user=?";
		final String[] selectionArgs = new String[] { String.valueOf(userId) };
		final String[] projection = new String[] {
			"_id",
			"_id_user",
			"name",
		 	"type",
		 	"subtype",
		 	"ci_remember_last"
		};
		final Cursor cursor = resolver.query(CustomItems.contentUri, projection, selection, selectionArgs, null);
		if (cursor != null) {
			final int idIndex = cursor.getColumnIndex("_id");
			final int userIdIndex = cursor.getColumnIndex("_id_user");
			final int nameIndex = cursor.getColumnIndex("name");
			final int typeIndex = cursor.getColumnIndex("type");
			final int subtypeIndex = cursor.getColumnIndex("subtype");
			final int rememberLastIndex = cursor.getColumnIndex("ci_remember_last");
			final ArrayList customItemParcelsList = new ArrayList();
			while (cursor.moveToNext()) {
				final long id = cursor.getLong(idIndex);
				final long userId2 = cursor.getLong(userIdIndex);
				final String name = cursor.getString(nameIndex);
				final int type = cursor.getInt(typeIndex);
				final int subtype = cursor.getInt(subtypeIndex);
				final int rememberLast = cursor.getInt(rememberLastIndex);
				customItemParcelsList.add(new CustomItemParcel(id, userId2, name, type, subtype, rememberLast));
			}
			cursor.close();
			return customItemParcelsList;
		}
		return new ArrayList();
	}
	
	/**
	 * Lists the custom item values attached to one weight record; getWeightRecord calls it with
	 * its own id to fill the record.
	 */
	public List getCustomItemValues(final ContentResolver resolver, final long weightRecordId) {
		final String selection = "_id_weight_record=?";
		final String[] selectionArgs = new String[] { String.valueOf(weightRecordId) };
		final String[] projection = new String[] { 
			"_id",
			"_id_weight_record",
			"_id_user",
			"_id_custom_item",
		 	"value"
		};
		final Cursor cursor = resolver.query(CustomItemValues.contentUri, projection, selection, selectionArgs, null);
		if (cursor != null) {
			final int idIndex = cursor.getColumnIndex("_id");
			final int weightRecordIdIndex = cursor.getColumnIndex("_id_weight_record");
			final int userIdIndex = cursor.getColumnIndex("_id_user");
			final int customItemIdIndex = cursor.getColumnIndex("_id_custom_item");
			final int valueIndex = cursor.getColumnIndex("value");
			final List customItemValuesList = new ArrayList();
			while (cursor.moveToNext()) {
				final long id = cursor.getLong(idIndex);
				final long weightRecordId2 = cursor.getLong(weightRecordIdIndex);
				final long userId = cursor.getLong(userIdIndex);
				final long customItemId = cursor.getLong(customItemIdIndex);
				final double value = cursor.getDouble(valueIndex);
				customItemValuesList.add(new CustomItemValue(id, weightRecordId2, userId, customItemId, value));
			}
			cursor.close();
			return customItemValuesList;
		}
		return new ArrayList();
	}
	
	/**
	 * Loads one photo record by _id, or returns the no-argument PhotoRecord when the match count
	 * is not 1.
	 */
	public PhotoRecord getPhotoRecord(final ContentResolver resolver, final long photoRecordId) {
		final String selection = "_id=?";
		final String[] selectionArgs = new String[] { String.valueOf(photoRecordId) };
		final String[] projection = new String[] { "_id", "_id_weight_record", "_id_user", "photo_uri" };
		final Cursor cursor = resolver.query(PhotoRecords.contentUri, projection, selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.getCount() == 1 && cursor.moveToFirst()) {
				final long id = cursor.getLong(cursor.getColumnIndex("_id"));
				final long weightRecordId = cursor.getLong(cursor.getColumnIndex("_id_weight_record"));
				final long userId = cursor.getLong(cursor.getColumnIndex("_id_user"));
				final String photoUri = cursor.getString(cursor.getColumnIndex("photo_uri"));
				cursor.close();
				return new PhotoRecord(id, weightRecordId, userId, photoUri);
			} else {
				Log.d(TAG, "Did not find exactly 1 photo record, photo records found=" + cursor.getCount());
				cursor.close();
			}
		}
		return new PhotoRecord();
	}
	
	/**
	 * Lists the photo records linked to a weight record through _id_weight_record; getWeightRecord
	 * uses it to fill the record.
	 */
	public List getPhotoRecordsForWeightRecord(final ContentResolver resolver, final long weightRecordId) {
		final String selection = "_id_weight_record=?";
		final String[] selectionArgs = new String[] { String.valueOf(weightRecordId) };
		final String[] projection = new String[] {
				"_id",
				"_id_weight_record",
				"_id_user",
				"photo_uri"
		};
		final Cursor cursor = resolver.query(PhotoRecords.contentUri, projection, selection, selectionArgs, null);
		if (cursor != null) {
			final int idIndex = cursor.getColumnIndex("_id");
			final int weightRecordIdIndex = cursor.getColumnIndex("_id_weight_record");
			final int userIdIndex = cursor.getColumnIndex("_id_user");
			final int photoUriIndex = cursor.getColumnIndex("photo_uri");
			final List photoRecordsList = new ArrayList();
			while (cursor.moveToNext()) {
				final long id = cursor.getLong(idIndex);
				final long weightRecordId2 = cursor.getLong(weightRecordIdIndex);
				final long userId = cursor.getLong(userIdIndex);
				final String photoUri = cursor.getString(photoUriIndex);
				photoRecordsList.add(new PhotoRecord(id, weightRecordId2, userId, photoUri));
			}
			cursor.close();
			return photoRecordsList;
		}
		return new ArrayList();
	}
	
	/**
	 * Loads one alarm by _id and turns the integer flags back into booleans; any match count other
	 * than 1 gives the no-argument Alarm.
	 */
	public Alarm getAlarm(final ContentResolver resolver, final long alarmId) {
		final String selection = "_id=?";
		final String[] selectionArgs = new String[] { String.valueOf(alarmId) };
		final String[] projection = new String[] { "_id",
									  			   "active",
									  			   "time",
									  			   "repeat",
									  			   "notification_uri",
									  			   "vibrate",
									  			   "silent_mode",
									  			   "custom_alarm_text" };
		final Cursor cursor = resolver.query(Alarms.contentUri, projection, selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.getCount() == 1 && cursor.moveToFirst()) {
				final long id = cursor.getLong(cursor.getColumnIndex("_id"));
				// Only the stored value 1 reads as true; 0, 2 or any other number reads as false,
				// which matches the 1 or 0 written by createAlarm and updateAlarm.
				final boolean active = (cursor.getInt(cursor.getColumnIndex("active")) == 1);
				final String time = cursor.getString(cursor.getColumnIndex("time"));
				final int repeat = cursor.getInt(cursor.getColumnIndex("repeat"));
				final String notificationUri = cursor.getString(cursor.getColumnIndex("notification_uri"));
				final boolean vibrate = (cursor.getInt(cursor.getColumnIndex("vibrate")) == 1);
				final int silentMode = cursor.getInt(cursor.getColumnIndex("silent_mode"));
				final String customAlarmText = cursor.getString(cursor.getColumnIndex("custom_alarm_text"));
				cursor.close();
				return new Alarm(id, active, time, repeat, notificationUri, vibrate, silentMode, customAlarmText);
			} else {
				Log.d(TAG, "Did not find exactly 1 alarm, alarms found=" + cursor.getCount());
				cursor.close();
			}
		}
		return new Alarm();
	}
	
	/**
	 * Lists a user's widget settings. The _id of a setting row is the widget id itself, as written
	 * by createWidgetSetting.
	 */
	public List getWidgetSettingsForUser(final ContentResolver resolver, final long userId) {
		final String selection = "_id_user=?";
		final String[] selectionArgs = new String[] { String.valueOf(userId) };
		final String[] projection = new String[] { "_id", "_id_user" };
		final Cursor cursor = resolver.query(WidgetSettings.contentUri, projection, selection, selectionArgs, null);
		if (cursor != null) {
			final int idIndex = cursor.getColumnIndex("_id");
			final int userIdIndex = cursor.getColumnIndex("_id_user");
			final List widgetSettingsList = new ArrayList();
			while (cursor.moveToNext()) {
				// Read as int because widget ids are ints in AppWidgetManager; deleteUser copies
				// them into an int array.
				final int id = cursor.getInt(idIndex);
				final long userId2 = cursor.getLong(userIdIndex);
				widgetSettingsList.add(new WidgetSetting(id, userId2));
			}
			cursor.close();
			return widgetSettingsList;
		}
		return new ArrayList();
	}
	
	/**
	 * Counts rows with SQL count(*). The single result column is read by position 0, so the alias
	 * is not needed. The result is 0 when the cursor is null or empty.
	 */
	public int countWeightRecordsForUser(final ContentResolver resolver, final long userId) {
		int countWeightRecordsForUser = 0;
		final String selection = "_id_user=?";
		final String[] selectionArgs = new String[] { String.valueOf(userId) };
		final String[] projection = new String[] { "count(*) AS count" };
		final Cursor cursor = resolver.query(WeightRecords.contentUri, projection, selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				countWeightRecordsForUser = cursor.getInt(0);
			}
			cursor.close();
		}
	    return countWeightRecordsForUser;
	}
	
	/**
	 * Counts only rows with weight >= 0, the same filter used by getWeightRange and
	 * getNewestWeightRecordWithWeight, so it tells how many usable weights those methods can draw
	 * on.
	 */
	public int countWeightRecordsWithWeight(final ContentResolver resolver, final long userId) {
		int countWeightRecordsWithWeight = 0;
		final String selection = "_id_user=? AND weight >=0";
		final String[] selectionArgs = new String[] { String.valueOf(userId) };
		final String[] projection = new String[] { "count(*) AS count" };
		final Cursor cursor = resolver.query(WeightRecords.contentUri, projection, selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				countWeightRecordsWithWeight = cursor.getInt(0);
			}
			cursor.close();
		}
	    return countWeightRecordsWithWeight;
	}
	
	/**
	 * Counts photo rows by the user id stored on each photo row, not by going through weight
	 * records; same count(*) pattern and 0 fallback.
	 */
	public int countPhotoRecordsForUser(final ContentResolver resolver, final long userId) {
		int countPhotoRecordsForUser = 0;
		final String selection = "_id_user=?";
		final String[] selectionArgs = new String[] { String.valueOf(userId) };
		final String[] projection = new String[] { "count(*) AS count" };
		final Cursor cursor = resolver.query(PhotoRecords.contentUri, projection, selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				countPhotoRecordsForUser = cursor.getInt(0);
			}
			cursor.close();
		}
	    return countPhotoRecordsForUser;
	}
	
	/**
	 * Counts custom item values by the user id stored on each value row, across all items and
	 * weight records of that user.
	 */
	public int countCustomItemValuesForUser(final ContentResolver resolver, final long userId) {
		int countCustomItemValuesForUser = 0;
		final String selection = "_id_user=?";
		final String[] selectionArgs = new String[] { String.valueOf(userId) };
		final String[] projection = new String[] { "count(*) AS count" };
		final Cursor cursor = resolver.query(CustomItemValues.contentUri, projection, selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				countCustomItemValuesForUser = cursor.getInt(0);
			}
			cursor.close();
		}
	    return countCustomItemValuesForUser;
	}
	
	/**
	 * Counts the values of one custom item, filtered on _id_custom_item, whichever weight records
	 * they belong to.
	 */
	public int countCustomItemValuesForCustomItem(final ContentResolver resolver, final long customItemId) {
		int countCustomItemValuesForCustomItem = 0;
		final String selection = "_id_custom_item=?";
		final String[] selectionArgs = new String[] { String.valueOf(customItemId) };
		final String[] projection = new String[] { "count(*) AS count" };
		final Cursor cursor = resolver.query(CustomItemValues.contentUri, projection, selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				countCustomItemValuesForCustomItem = cursor.getInt(0);
			}
			cursor.close();
		}
	    return countCustomItemValuesForCustomItem;
	}
	
	// CREATE METHODS
	// returns the newly generated Id of the item that was created
	public long createWidgetSetting(final ContentResolver resolver, final int widgetId, final long userId) {
		// Unlike the other create methods, _id is supplied here as the widget id, which ties the
		// setting row to its widget; the other tables leave _id out of the values.
		final ContentValues values = new ContentValues();
		values.put("_id", widgetId);
		values.put("_id_user", userId);
		final Uri newlyCreatedUri = resolver.insert(WidgetSettings.contentUri, values);
		// The id is parsed from the last path segment of the Uri that insert returns. A null Uri
		// throws NullPointerException and a non-numeric segment throws NumberFormatException, so a
		// failed insert shows up as an exception, not as a return value; the other create methods
		// share this pattern.
		final long newlyCreatedId = Long.valueOf(newlyCreatedUri.getLastPathSegment());
		Log.d(TAG, "widget with widgetId=" + widgetId + " successfully created new setting in db, id=" + newlyCreatedId);
		return newlyCreatedId;
	}
	
	// returns the newly generated Id of the item that was created
	public long createWeightRecord(final ContentResolver resolver, final long userId, final double weight, final double height, final double bodyfat, final String date, final int time, final String note) {
		// All seven data columns are written. A negative weight is stored as given, and the weight
		// >=0 filters elsewhere are what skip such records.
		final ContentValues values = new ContentValues();
		values.put("_id_user", userId);
		values.put("weight", weight);
		values.put("height", height);
		values.put("bodyfat", bodyfat);
		values.put("date", date);
		values.put("time", time);
		values.put("note", note);
		final Uri newlyCreatedUri = resolver.insert(WeightRecords.contentUri, values);
		final long newlyCreatedId = Long.valueOf(newlyCreatedUri.getLastPathSegment());
		Log.d(TAG, "user with userid=" + userId + " successfully created new weight record in db, id=" + newlyCreatedId);
		return newlyCreatedId;
	}
	
	// returns the newly generated Id of the item that was created
	public long createWeightGoal(final ContentResolver resolver, final long userId, final double weight, final String date) {
		final ContentValues values = new ContentValues();
		values.put("_id_user", userId);
		values.put("weight", weight);
		values.put("date", date);
		final Uri newlyCreatedUri = resolver.insert(WeightGoals.contentUri, values);
		final long newlyCreatedId = Long.valueOf(newlyCreatedUri.getLastPathSegment());
		Log.d(TAG, "user with userid=" + userId + " successfully created new weight goal in db, id=" + newlyCreatedId);
		return newlyCreatedId;
	}
	
	// returns the newly generated Id of the item that was created
	public long createCustomItemValue(final ContentResolver resolver, final long weightRecordId, final long userId, final long customItemId, final double value) {
		// The user id is stored on each value row along with the weight record and custom item
		// ids, which lets deleteCustomItemValuesForUser and countCustomItemValuesForUser filter on
		// it directly.
		final ContentValues values = new ContentValues();
		values.put("_id_weight_record", weightRecordId);
		values.put("_id_user", userId);
		values.put("_id_custom_item", customItemId);
		values.put("value", value);
		final Uri newlyCreatedUri = resolver.insert(CustomItemValues.contentUri, values);
		final long newlyCreatedId = Long.valueOf(newlyCreatedUri.getLastPathSegment());
		Log.d(TAG, "weight record with id=" + weightRecordId + " successfully created new custom item value in db, id=" + newlyCreatedId);
		return newlyCreatedId;
	}
	
	// returns the newly generated Id of the item that was created
	public long createPhotoRecord(final ContentResolver resolver, final long weightRecordId, final long userId, final String photoUri) {
		// The user id is copied onto each photo row, which is what lets deletePhotoRecordsForUser
		// and countPhotoRecordsForUser work without going through weight records.
		final ContentValues values = new ContentValues();
		values.put("_id_weight_record", weightRecordId);
		values.put("_id_user", userId);
		values.put("photo_uri", photoUri);
		final Uri newlyCreatedUri = resolver.insert(PhotoRecords.contentUri, values);
		final long newlyCreatedId = Long.valueOf(newlyCreatedUri.getLastPathSegment());
		Log.d(TAG, "weight record with id=" + weightRecordId + " successfully created new photo record in db, id=" + newlyCreatedId);
		return newlyCreatedId;
	}
	
	// returns the newly generated Id of the item that was created
	public long createWeightGoalFromGoal(final ContentResolver resolver, final long userId, WeightGoal goal) {
		// Copies only the goal's weight and date; the new row gets the userId argument, and the
		// goal's own id is not used.
		return createWeightGoal(resolver, userId, goal.getGoalWeight(), goal.getDate());
	}
	
	// returns the newly generated Id of the item that was created
	public long createCustomItem(final ContentResolver resolver, final long userId, final String name, final int type, final int subtype, final int rememberLast) {
		// Inserts the item alone; values for it are added later through createCustomItemValue with
		// the id returned here.
		final ContentValues values = new ContentValues();
		values.put("_id_user", userId);
		values.put("name", name);
		values.put("type", type);
		values.put("subtype", subtype);
		values.put("ci_remember_last", rememberLast);
		final Uri newlyCreatedUri = resolver.insert(CustomItems.contentUri, values);
		final long newlyCreatedId = Long.valueOf(newlyCreatedUri.getLastPathSegment());
		Log.d(TAG, "user with userid=" + userId + " successfully created new custom item in db, id=" + newlyCreatedId);
		return newlyCreatedId;
	}
	
	// returns the newly generated Id of the item that was created
	public long createCustomItemFromItem(final ContentResolver resolver, final CustomItem item) {
		// Takes the user id from the item itself, unlike createWeightGoalFromGoal, which takes it
		// as an argument; the item's own id is not used.
		return createCustomItem(resolver, item.getUserId(), item.getName(), item.getType(), item.getSubtype(), item.getRememberLast());
	}
	
	// returns the newly generated Id of the item that was created
	public long createUserFromUser(final ContentResolver resolver, User user) {
		// Copies every column value of the User, including its password hash, into createUser; the
		// user's id and weight goals are not passed, so goals must be created separately.
		return createUser(resolver, user.getName(), user.getGender(), user.getBirthday(), user.getWeightUnit(), user.getHeight(), user.getHeightUnit(), user.getDateFormat(), user.getPhotoUri(), user.getArrowType(), user.getWeightRecordRememberLast(), user.getWeightRecordHideMeasuredBodyfat(), user.getHomeScreenDetails(), user.getPasswordHash(),
				user.getCloudAccount(), user.getSyncFolder(), user.getSyncSetting(), user.getStartWeight(), user.getStartWeightDate());
	}
	
	// returns the newly generated Id of the item that was created
	public long createUser(final ContentResolver resolver, final String name, final int gender, final String birthday, final int weightUnit, final double height,
						            			  			 final int heightUnit, final int dateFormat, final String photoUri, final int arrowType, final int rememberLast, 
						            			  			 final int hideMeasuredBodyFat, final String homeScreenDetails, final String passwordHash, final String cloudAccount, final String syncFolder, final int syncSetting,
						            			  			 final double startWeight, final String startWeightDate) {
		// The column names match updateUser and the projection in getUser, so a column added here
		// must also be added in those two places.
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("gender", gender);
		values.put("birthday", birthday);
		values.put("weight_unit", weightUnit);
		values.put("height", height);
		values.put("height_unit", heightUnit);
		values.put("date_format", dateFormat);
		values.put("photo_uri", photoUri);
		values.put("hs_arrow_type", arrowType);
		values.put("wr_remember_last", rememberLast);
		values.put("wr_hide_measuredbodyfat", hideMeasuredBodyFat);
		values.put("hs_details", homeScreenDetails);
		values.put("password_hash", passwordHash);
		values.put("cloud_account", cloudAccount);
		values.put("sync_folder", syncFolder);
		values.put("sync_setting", syncSetting);
		values.put("start_weight", startWeight);
		values.put("start_weight_date", startWeightDate);
		final Uri newlyCreatedUri = resolver.insert(Users.contentUri, values);
		final long newlyCreatedId = Long.valueOf(newlyCreatedUri.getLastPathSegment());
		Log.d(TAG, "user successfully created in db, userId=" + newlyCreatedId);
		// add all new default user settings to db
		final int insertedUserSettingsRows = resolver.bulkInsert(UserSettings.contentUri, UserSettingSchema.createDefaultUserSettings(newlyCreatedId));
		Log.d(TAG, "user with userId=" + newlyCreatedId + " inserted " + insertedUserSettingsRows + " user settings");
		return newlyCreatedId;
	}
	
	// returns the newly generated id of the item that was created
	public long createAlarm(final ContentResolver resolver, final boolean active, final String time, final int repeat, final String notificationUri, final boolean vibrate, final int silentMode, final String customAlarmText) {
		ContentValues values = new ContentValues();
		// Booleans are stored as 1 or 0, the form that getAlarm and getAllAlarms read back with ==
		// 1.
		values.put("active", (active ? 1 : 0));
		values.put("time", time);
		values.put("repeat", repeat);
		values.put("notification_uri", notificationUri);
		values.put("vibrate", (vibrate ? 1 : 0));
		values.put("silent_mode", silentMode);
		values.put("custom_alarm_text", customAlarmText);
		final Uri newlyCreatedUri = resolver.insert(Alarms.contentUri, values);
		final long newlyCreatedId = Long.valueOf(newlyCreatedUri.getLastPathSegment());
		Log.d(TAG, "alarm successfully created in db, id=" + newlyCreatedId);
		return newlyCreatedId;
	}
	
	/**
	 * Returns the setting text for one user and setting id, or an empty string when no row or
	 * several rows match; a NULL column comes back as null. isPasswordCheckExpired relies on the
	 * empty-string case.
	 */
	public String getUserSetting(final ContentResolver resolver, final long userId, final int settingId) {
		String setting = "";
		final String selection = "_id_user=? AND _id_setting=?";
		final String[] selectionArgs = new String[] { String.valueOf(userId), String.valueOf(settingId) };
		final String[] projection = new String[] { "setting" };
		final Cursor cursor = resolver.query(UserSettings.contentUri, projection, selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.getCount() == 1 && cursor.moveToNext()) {
				setting = cursor.getString(cursor.getColumnIndex("setting"));
			}
			cursor.close();
		}
		return setting;
	}
	
	/**
	 * True as soon as one user has a non-null cloud_account. The condition is literal SQL, so
	 * selectionArgs is null.
	 */
	public boolean hasUsersWithCloudAccount(final ContentResolver resolver) {
		boolean hasCloudAccounts = false;
		String selection = "cloud_account IS NOT NULL";
		String[] projection = new String[] { "_id" };
		final Cursor cursor = resolver.query(Users.contentUri, projection, selection, null, null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				hasCloudAccounts = true;
			}
			cursor.close();
		}
		if (hasCloudAccounts) {
			Log.d(TAG, "users with cloud account found");
		} else {
			Log.d(TAG, "users with cloud account not found");
		}
		return hasCloudAccounts;
	}
	
	// DELETE METHODS
	public boolean deleteWidgetSetting(final ContentResolver resolver, final int widgetId) {
		// Deletes by widget id, which is the _id of the setting row, and returns true when at
		// least one row was removed.
		final String selection = "_id=?";
		final String[] selectionArgs = new String[] { String.valueOf(widgetId) };		
		final int rowsAffected = resolver.delete(WidgetSettings.contentUri, selection, selectionArgs);
		if (rowsAffected > 0) {
			Log.d(TAG, "widget setting with id=" + widgetId + " deleted, rows affected=" + rowsAffected);
		} else {
			Log.d(TAG, "widget setting with id=" + widgetId + " does not exist");
		}
		return (rowsAffected > 0);
	}
	
	// UPDATE METHODS
	public boolean updateUserSettingValue(final ContentResolver resolver, final int settingId, final String setting) {
		// Matches on _id_setting alone, so the new text goes to that setting for every user who
		// has a row for it; updateUserSettingForUser narrows the same update to one user.
		final String selection = "_id_setting=?";
		final String[] selectionArgs = new String[] { String.valueOf(settingId) };
		final ContentValues values = new ContentValues();
		values.put("setting", setting);
		final int rowsAffected = resolver.update(UserSettings.contentUri, values, selection, selectionArgs);
		Log.d(TAG, "user setting with settingId=" + settingId + " updated, " + rowsAffected + " rows affected");
		return (rowsAffected > 0);
	}
	
	public boolean resetPassword(final ContentResolver resolver, final long userId) {
		final String selection = "_id=?";
		final String[] selectionArgs = new String[] { String.valueOf(userId) };
		final ContentValues values = new ContentValues();
		// putNull writes SQL NULL, which getPasswordHash and hasPasswordHash treat as no hash, so
		// afterwards requiresPasswordCheck is false for this user.
		values.putNull("password_hash");
		final int rowsAffected = resolver.update(Users.contentUri, values, selection, selectionArgs);
		Log.d(TAG, "password reset for user with userId=" + userId + ", " + rowsAffected + " rows affected");
		return (rowsAffected > 0);
	}
	
	// UPDATE METHODS
	public boolean updateCustomItemValue(final ContentResolver resolver, final long valueId, final double value) {
		final String selection = "_id=?";
		final String[] selectionArgs = new String[] { String.valueOf(valueId) };
		final ContentValues values = new ContentValues();
		// _id is written back with the same value it is matched on, so only value actually
		// changes.
		values.put("_id", valueId);
		values.put("value", value);
		final int rowsAffected = resolver.update(CustomItemValues.contentUri, values, selection, selectionArgs);
		Log.d(TAG, "custom item value with id=" + valueId + " updated, " + rowsAffected + " rows affected");
		return (rowsAffected > 0);
	}
	
	// UPDATE METHODS
	public boolean updateUserSettingForUser(final ContentResolver resolver, final long userId, final int settingId, final String setting) {
		// Updates a single user's setting. It returns false when the user has no row for that
		// setting id, because an update never adds a missing row.
		final String selection = "_id_user=? AND _id_setting=?";
		final String[] selectionArgs = new String[] { String.valueOf(userId), String.valueOf(settingId) };
		final ContentValues values = new ContentValues();
		values.put("setting", setting);
		final int rowsAffected = resolver.update(UserSettings.contentUri, values, selection, selectionArgs);
		Log.d(TAG, "user setting for user with userId=" + userId + " and settingId=" + settingId + " updated, " + rowsAffected + " rows affected");
		return (rowsAffected > 0);
	}
	
	// DELETE METHODS
	public boolean deleteUser(final ContentResolver resolver, final long userId, final Context context) {
		// delete all settings for user with userId
		deleteUserSettingsForUser(resolver, userId);
		// delete all weight goals that user has
		deleteWeightGoalsForUser(resolver, userId);
		// delete all custom items that user has
		deleteCustomItemsForUser(resolver, userId);
		// delete all weight records and photo records of the user
		deleteWeightRecordsForUser(resolver, userId);
		// delete and remove widgets of user
		final List widgetSettings = getWidgetSettingsForUser(resolver, userId);
		// The widget settings were read before any of them is deleted; reading them after
		// deleteWidgetSettingsForUser would give an empty list and send the code into the else
		// branch.
		final int size = widgetSettings.size();
		// When the user had widget settings, only those widget ids go to the service; otherwise
		// every widget id that AppWidgetManager knows for WidgetProviderFree is sent.
		if (size > 0) {
			deleteWidgetSettingsForUser(resolver, userId);
			// Copies the WidgetSetting ids, in list order, into the int array that
			// EXTRA_APPWIDGET_IDS carries.
			final int[] ids = new int[size];
			for (int i=0;i<size;i++) {
				ids[i] = (((WidgetSetting)widgetSettings.get(i)).getWidgetId());
			}
			// startService only hands over the intent and returns, so the user row below is
			// deleted without waiting for the service.
			final Intent intent = new Intent(context, WidgetProviderServiceFree.class);
	        // Add the widget IDs that need to be updated
	        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
			context.startService(intent);
		} else {
			// No service is started when the array is null or empty, that is, when no widget of
			// this provider exists.
			final int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProviderFree.class));
			if (appWidgetIds != null && appWidgetIds.length > 0) {
				final Intent intent = new Intent(context, WidgetProviderServiceFree.class);
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
				context.startService(intent);
			}
		}
		// then, delete the actual user
		final String selection = "_id=?";
		final String[] selectionArgs = new String[] { String.valueOf(userId) };
		// The user row is deleted last, after the rows that refer to it; the return value reflects
		// only this delete, not the cascades above.
		final int rowsAffected = resolver.delete(Users.contentUri, selection, selectionArgs);
		if (rowsAffected > 0) {
			Log.d(TAG, "user with userId=" + userId + " deleted, rows affected=" + rowsAffected);
		} else {
			Log.d(TAG, "user with userId=" + userId + " does not exist, rows affected=" + rowsAffected);
		}
		return (rowsAffected > 0);
	}
	
	// UPDATE METHODS
	public boolean updateCustomItemFromItem(final ContentResolver resolver, final long customItemId, final CustomItem item) {
		// Updates the row named by the customItemId argument; the item's own id and user id are
		// not used.
		return updateCustomItem(resolver, customItemId, item.getName(), item.getType(), item.getSubtype(), item.getRememberLast());
	}
	
	// UPDATE METHODS
	public boolean updateUserHomeScreenDetails(final ContentResolver resolver, final long userId, final String homeScreenDetails) {
		// Stores the colon-separated string that getHomeScreenDetails parses. It is written
		// unchecked, so a value without three numeric parts reads back partly or wholly as the
		// defaults.
		final String selection = "_id=?";
		final String[] selectionArgs = new String[] { String.valueOf(userId) };
		final ContentValues values = new ContentValues();
		values.put("hs_details", homeScreenDetails);
		final int rowsAffected = resolver.update(Users.contentUri, values, selection, selectionArgs);
		Log.d(TAG, "user with userId=" + userId + " updated the home screen details, " + rowsAffected + " rows affected");
		return (rowsAffected > 0);
	}
	
	// UPDATE METHODS
	public boolean updateUser(final ContentResolver resolver, long userId, final String name, final int gender, final String birthday, final int weightUnit, final double height,
						            			  			 final int heightUnit, final int dateFormat, final String photoUri, final int arrowType, final int rememberLast, 
						            			  			 final int hideMeasuredBodyFat, final String homeScreenDetails, final String passwordHash, final String cloudAccount, final String syncFolder, final int syncSetting,
						            			  			 final double startWeight, final String startWeightDate) {
		// Overwrites every user column, including password_hash and cloud_account, so callers must
		// pass the current values of fields they do not mean to change; a null passwordHash clears
		// the hash just as resetPassword does.
		final String selection = "_id=?";
		final String[] selectionArgs = new String[] { String.valueOf(userId) };
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("gender", gender);
		values.put("birthday", birthday);
		values.put("weight_unit", weightUnit);
		values.put("height", height);
		values.put("height_unit", heightUnit);
		values.put("date_format", dateFormat);
		values.put("photo_uri", photoUri);
		values.put("hs_arrow_type", arrowType);
		values.put("wr_remember_last", rememberLast);
		values.put("wr_hide_measuredbodyfat", hideMeasuredBodyFat);
		values.put("hs_details", homeScreenDetails);
		values.put("password_hash", passwordHash);
		values.put("cloud_account", cloudAccount);
		values.put("sync_folder", syncFolder);
		values.put("sync_setting", syncSetting);
		values.put("start_weight", startWeight);
		values.put("start_weight_date", startWeightDate);
		final int rowsAffected = resolver.update(Users.contentUri, values, selection, selectionArgs);
		Log.d(TAG, "user with userId=" + userId + " updated, " + rowsAffected + " rows affected");
		return (rowsAffected > 0);
	}
	
	// UPDATE METHODS
	public boolean updateAlarm(final ContentResolver resolver, final long alarmId, final boolean active, final String time, final int repeat, final String notificationUri, final boolean vibrate, final int silentMode,
			 final String customAlarmText) {
		// Overwrites every alarm column, with booleans stored as 1 or 0 as in createAlarm.
		final String selection = "_id=?";
		final String[] selectionArgs = new String[] { String.valueOf(alarmId) };
		ContentValues values = new ContentValues();
		values.put("active", (active ? 1 : 0));
		values.put("time", time);
		values.put("repeat", repeat);
		values.put("notification_uri", notificationUri);
		values.put("vibrate", (vibrate ? 1 : 0));
		values.put("silent_mode", silentMode);
		values.put("custom_alarm_text", customAlarmText);
		final int rowsAffected = resolver.update(Alarms.contentUri, values, selection, selectionArgs);
		Log.d(TAG, "alarm with id=" + alarmId + " updated, " + rowsAffected + " rows affected");
		return (rowsAffected > 0);
	}
	
	/**
	 * Same count(*) pattern as the other counters, over custom items by user; 0 when the cursor is
	 * null or empty.
	 */
	public int countCustomItemsForUser(final ContentResolver resolver, final long userId) {
		int countCustomItemsForUser = 0;
		final String selection = "_id_user=?";
		final String[] selectionArgs = new String[] { String.valueOf(userId) };
		final String[] projection = new String[] { "count(*) AS count" };
		final Cursor cursor = resolver.query(CustomItems.contentUri, projection, selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				countCustomItemsForUser = cursor.getInt(0);
			}
			cursor.close();
		}
	    return countCustomItemsForUser;
	}
	
	/**
	 * Steps through users in name order (ascending, LOCALIZED collation) and returns the one after
	 * currentUserId, wrapping from the last user to the first.
	 */
	public long getNextUserId(final ContentResolver resolver, final long currentUserId) {
		// Stays the result only when there are no users at all; with exactly one user, that user's
		// id is returned even if it differs from currentUserId.
		long nextUserId = currentUserId;
		final String[] projection = new String[] { "_id" };
		final String sortOrder = "name COLLATE LOCALIZED ASC";
		final Cursor cursor = resolver.query(Users.contentUri, projection, null, null, sortOrder);
		List userIds = new ArrayList();
		if (cursor != null) {
			final int idIndex = cursor.getColumnIndex("_id");
			while (cursor.moveToNext()) {
				userIds.add(cursor.getLong(idIndex));
			}
			cursor.close();
		}
		final int size = userIds.size();
		// With ids in name order [7, 3, 9], current 3 gives 9, current 9 wraps to 7, and an id not
		// in the list, such as 5, gives 7.
		if (size > 1) {
			for (int i=0;i<size;i++) {
				// The ids are boxed Longs, so longValue() forces a numeric comparison; comparing
				// two Long objects with == would compare references.
				if (((Long)userIds.get(i)).longValue() == currentUserId) {
					// user with currentUserId found at position i
					if (i < size-1) {
						// user with currentUserId is not the last user in list of userIds, so return the next user in this index position
						return (Long)userIds.get(i+1);
					}
					// user with currentUserId is the last user in the list of userIds, so return the first user
					return (Long)userIds.get(0);
				}
			}
			// user with currentUserId not found, returning the first user in userIds
			nextUserId = (Long)userIds.get(0);
		} else if (size == 1) {
			// there is only one user in list of userIds, return him
			nextUserId = (Long)userIds.get(0);
		}
		return nextUserId;
	}
	
	/**
	 * Computes an exponentially smoothed weight over a user's records, going back at most three
	 * months from the latest record: each usable weight moves the running value 20 % of the way
	 * toward it. synchronized takes the instance lock, so calls on one object run one at a time.
	 */
	@SuppressLint("SimpleDateFormat")
	public synchronized double getSmoothedWeight(final ContentResolver resolver, final long userId) {
		// Double.MAX_VALUE marks that no usable weight has been seen yet; if it is still there at
		// the end it is turned into -1.0.
		double smoothedWeight = Double.MAX_VALUE;
		final String selection = "_id_user=?";
		final String[] selectionArgs = new String[] { String.valueOf(userId) };
		final String[] projection = new String[] { "date", "weight" };
		final String sortOrder = "date ASC";
		final Cursor cursor = resolver.query(WeightRecords.contentUri, projection, selection, selectionArgs, sortOrder);
		if (cursor != null) {
			final int count = cursor.getCount();
			// No records gives -1.0; a single record gives its weight, or -1.0 if that weight is
			// negative.
			if (count == 0) {
				cursor.close();
				return -1.0;
			} else if (count == 1) {
				smoothedWeight = -1.0;
				if (cursor.moveToFirst()) {
					smoothedWeight = cursor.getDouble(cursor.getColumnIndex("weight"));
				}
				cursor.close();
				return (smoothedWeight >= 0) ? smoothedWeight : -1.0;
			}
			final int dateIndex = cursor.getColumnIndex("date");
			final int weightIndex = cursor.getColumnIndex("weight");
			// utcZone and utcTime are the same GMT zone, so dates are parsed and the cutoff is
			// computed in GMT.
			final TimeZone utcZone = TimeZone.getTimeZone("GMT");
			final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
			final TimeZone utcTime = TimeZone.getTimeZone("GMT");
			dateFormat.setTimeZone(utcTime);
			final Calendar earliestDate = Calendar.getInstance();
			// The cursor is sorted date ASC, so the last row holds the latest date, from which the
			// cutoff is derived.
			cursor.moveToLast();
			final String latestDateString = cursor.getString(dateIndex);
			try {
				earliestDate.setTimeZone(utcZone);
				// If the latest date cannot be parsed, the error is logged and earliestDate keeps
				// the current time from Calendar.getInstance, so the cutoff becomes three months
				// before now.
				earliestDate.setTime(dateFormat.parse(latestDateString));
			} catch (ParseException pe) {
				Log.e(TAG, pe.toString());
			}
			// Cutoff = latest date minus three calendar months, truncated to 00:00:00.000. A
			// latest record at 14:30 on day 15 gives 00:00 on day 15 three months earlier; a day
			// missing from the target month is moved to that month's last day.
			earliestDate.add(Calendar.MONTH, -3);
			earliestDate.set(Calendar.HOUR_OF_DAY, 0);
			earliestDate.set(Calendar.MINUTE, 0);
			earliestDate.set(Calendar.SECOND, 0);
			earliestDate.set(Calendar.MILLISECOND, 0);
			// check whether the oldest weight record lies more than 3 months before the latest weight record
			final Calendar oldestDate = Calendar.getInstance();
			cursor.moveToFirst();
			final String oldestDateString = cursor.getString(dateIndex);
			try {
				oldestDate.setTimeZone(utcZone);
				oldestDate.setTime(dateFormat.parse(oldestDateString));
			} catch (ParseException pe) {
				Log.e(TAG, pe.toString());
			}
			// If the oldest record lies strictly after the cutoff, every record is inside the
			// window, and the cursor, already on the first row, is aggregated from there.
			if (oldestDate.after(earliestDate)) {
				double weightValue;
				// all weight records lie within 3 months before the latest weight record,
				// so calculate a full aggregate for all weight records of the user
				do {
					// Weights 80, 82, 79 give 80, then 80 + 0.2 × 2 = 80.4, then 80.4 + 0.2 ×
					// (−1.4) = 80.12; a negative weight among them changes nothing.
					weightValue = cursor.getDouble(weightIndex);
					if (weightValue >= 0) {
						// weight record has a valid weight value. ignore all weight records with weights < 0 (maybe they only have bodyfat and/or note)
						if (smoothedWeight == Double.MAX_VALUE) {
							smoothedWeight = weightValue;
						} else {
							smoothedWeight += (0.2 * (weightValue - smoothedWeight));
						}
					}
				} while (cursor.moveToNext());
			} else {
				// only weight records newer than 3 months before the latest weight record are taken into consideration.
				// to find the newest record that is not newer than the earliest date, move the cursor to the last element and start moving backwards
				cursor.moveToLast();
				// Walks back from the latest row until it reaches a row dated at or before the
				// cutoff and stops on it, so the moveToNext loop below starts at the first row
				// inside the window. If every row is after the cutoff, the walk ends before the
				// first row and the loop starts at row one.
				do {
					final String dateString = cursor.getString(dateIndex);
					try {
						final Calendar currentDate = Calendar.getInstance();
						currentDate.setTimeZone(utcZone);
						currentDate.setTime(dateFormat.parse(dateString));
						// !after means at or before the cutoff, so a record exactly at 00:00 on
						// the cutoff day is left out of the aggregate.
						if (!currentDate.after(earliestDate)) {
							break;
						}
					} catch (ParseException pe) {
						// An unparsable date is logged and the walk continues backwards, so that
						// row counts as inside the window.
						Log.e(TAG, pe.toString());
					}
				} while (cursor.moveToPrevious());
				// aggregate all weight records following that position
				while (cursor.moveToNext()) {
					// Same 0.2 smoothing step as the branch above, applied from oldest to newest
					// within the window.
					double weightValue = cursor.getDouble(weightIndex);
					if (weightValue >= 0) {
						// weight record has a valid weight value. ignore all weight records with weights < 0 (maybe they only have bodyfat and/or note)
						if (smoothedWeight == Double.MAX_VALUE) {
							smoothedWeight = weightValue;
						} else {
							smoothedWeight += (0.2 * (weightValue - smoothedWeight));
						}
					}
				}
			}
			cursor.close();
			// Reached only when every record in the window had a negative weight.
			if (smoothedWeight == Double.MAX_VALUE) {
				smoothedWeight = -1.0;
			}
		}
		return smoothedWeight;
	}
	
	/**
	 * Every user id, in the provider's default order, boxed as Long; an empty list when the
	 * resolver gives no cursor.
	 */
	public List getAllUserIds(final ContentResolver resolver) {
		final String[] projection = new String[] { "_id" };
		final Cursor cursor = resolver.query(Users.contentUri, projection, null, null, null);
		if (cursor != null) {
			final int idIndex = cursor.getColumnIndex("_id");
			final List allUserIds = new ArrayList();
			while (cursor.moveToNext()) {
				allUserIds.add(cursor.getLong(idIndex));
			}
			cursor.close();
			return allUserIds;
		}
		return new ArrayList();
	}
	
	/**
	 * Existence check on the widget setting row whose _id is the widget id; a null cursor gives
	 * false.
	 */
	public boolean hasWidgetSetting(final ContentResolver resolver, final int widgetId) {
		boolean hasWidgetSetting = false;
		final String selection = "_id=?";
		final String[] selectionArgs = new String[] { String.valueOf(widgetId) };
		final String[] projection = new String[] { "_id" };
		final Cursor cursor = resolver.query(WidgetSettings.contentUri, projection, selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				hasWidgetSetting = true;
			}
			cursor.close();
		}
		if (hasWidgetSetting) {
			Log.d(TAG, "widget setting with id=" + widgetId + " exists");
		} else {
			Log.d(TAG, "widget setting with id=" + widgetId + " not found");
		}
		return hasWidgetSetting;
	}
	
	/**
	 * Assigns a widget to another user by rewriting _id_user on its setting row; the widget id,
	 * which is the row's _id, stays the same.
	 */
	public boolean updateWidgetSettingUser(final ContentResolver resolver, final int widgetId, final long userId) {
		final String selection = "_id=?";
		final String[] selectionArgs = new String[] { String.valueOf(widgetId) };
		final ContentValues values = new ContentValues();
		values.put("_id_user", userId);
		final int rowsAffected = resolver.update(WidgetSettings.contentUri, values, selection, selectionArgs);
		Log.d(TAG, "widget setting with id=" + widgetId + " updated, " + rowsAffected + " rows affected");
		return (rowsAffected > 0);
	}
	
	/**
	 * Writes to the Settings table keyed by _id. Success means exactly one row changed, which is
	 * stricter than the > 0 test used by the other updates.
	 */
	public boolean updateSettingValue(final ContentResolver resolver, final int settingId, final String value) {
		final String selection = "_id=?";
		final String[] selectionArgs = new String[] { String.valueOf(settingId) };
		final ContentValues values = new ContentValues();
		// The column written here is value, while UserSettings rows keep their text in setting.
		values.put("value", value);
		final int rowsAffected = resolver.update(Settings.contentUri, values, selection, selectionArgs);
		return (rowsAffected == 1);
	}
	
	// DELETE METHODS
	public boolean deleteWeightGoal(final ContentResolver resolver, final long weightGoalId) {
		// Deletes one goal by _id and reports whether any row was removed; no other table is
		// touched.
		final String selection = "_id=?";
		final String[] selectionArgs = new String[] { String.valueOf(weightGoalId) };		
		final int rowsAffected = resolver.delete(WeightGoals.contentUri, selection, selectionArgs);
		if (rowsAffected > 0) {
			Log.d(TAG, "weight goal with id=" + weightGoalId + " deleted, rows affected=" + rowsAffected);
		} else {
			Log.d(TAG, "weight goal with id=" + weightGoalId + " does not exist");
		}
		return (rowsAffected > 0);
	}
	
	// UPDATE METHODS
	public boolean updateWeightRecord(final ContentResolver resolver, final long weightRecordId, final double weight, final double height, final double bodyfat, final String date, final int time, final String note) {
		// Rewrites every data column except _id_user, so a record cannot be moved to another user
		// through this method.
		final String selection = "_id=?";
		final String[] selectionArgs = new String[] { String.valueOf(weightRecordId) };
		final ContentValues values = new ContentValues();
		values.put("weight", weight);
		values.put("height", height);
		values.put("bodyfat", bodyfat);
		values.put("date", date);
		values.put("time", time);
		values.put("note", note);
		final int rowsAffected = resolver.update(WeightRecords.contentUri, values, selection, selectionArgs);
		Log.d(TAG, "weight record with id=" + weightRecordId + " updated, " + rowsAffected + " rows affected");
		return (rowsAffected > 0);
	}
	
	// UPDATE METHODS
	public boolean updateWeightGoal(final ContentResolver resolver, final long weightGoalId, final double weight, final String date) {
		// Rewrites weight and date only; the goal keeps its user.
		final String selection = "_id=?";
		final String[] selectionArgs = new String[] { String.valueOf(weightGoalId) };
		final ContentValues values = new ContentValues();
		values.put("weight", weight);
		values.put("date", date);
		final int rowsAffected = resolver.update(WeightGoals.contentUri, values, selection, selectionArgs);
		Log.d(TAG, "weight goal with id=" + weightGoalId + " updated, " + rowsAffected + " rows affected");
		return (rowsAffected > 0);
	}
	
	// UPDATE METHODS
	public boolean updateWeightGoalFromGoal(final ContentResolver resolver, final long weightGoalId, WeightGoal goal) {
		// The goal object supplies only weight and date; its id is not used, the weightGoalId
		// argument picks the row.
		return updateWeightGoal(resolver, weightGoalId, goal.getGoalWeight(), goal.getDate());
	}
	
	// UPDATE METHODS
	public boolean updateCustomItem(final ContentResolver resolver, final long customItemId, final String name, final int type, final int subtype, final int rememberLast) {
		// _id_user is not written, so an item stays with its user.
		final String selection = "_id=?";
		final String[] selectionArgs = new String[] { String.valueOf(customItemId) };
		final ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("type", type);
		values.put("subtype", subtype);
		values.put("ci_remember_last", rememberLast);
		final int rowsAffected = resolver.update(CustomItems.contentUri, values, selection, selectionArgs);
		Log.d(TAG, "custom item with id=" + customItemId + " updated, " + rowsAffected + " rows affected");
		return (rowsAffected > 0);
	}
	
	/**
	 * Reads Settings by _id and returns the value only when exactly one row matches. Otherwise
	 * the initial value is returned.
	 */
	public String getSettingValue(final ContentResolver resolver, final int settingId) {
		// The initial value is an empty string, the same fallback getUserSetting uses.
		String value = "";
		final String selection = "_id=?";
		final String[] selectionArgs = new String[] { String.valueOf(settingId) };
		final String[] projection = new String[] { "value" };
		final Cursor cursor = resolver.query(Settings.contentUri, projection, selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.getCount() == 1 && cursor.moveToNext()) {
				value = cursor.getString(cursor.getColumnIndex("value"));
			}
			cursor.close();
		}
		return value;
	}
	
	/**
	 * Same filter as hasUsersWithCloudAccount, but it collects the matching ids instead of
	 * stopping at the first.
	 */
	public List getUserIdsWithCloudAccount(final ContentResolver resolver) {
		String selection = "cloud_account IS NOT NULL";
		String[] projection = new String[] { "_id" };
		final Cursor cursor = resolver.query(Users.contentUri, projection, selection, null, null);
		if (cursor != null) {
			final int idIndex = cursor.getColumnIndex("_id");
			final List allUserIds = new ArrayList();
			while (cursor.moveToNext()) {
				allUserIds.add(cursor.getLong(idIndex));
			}
			cursor.close();
			return allUserIds;
		}
		return new ArrayList();
	}
	
	// DELETE METHODS
	public boolean deleteWeightRecord(final ContentResolver resolver, final long weightRecordId) {
		// first, delete all photo records associated with weight record
		deletePhotoRecordsForWeightRecord(resolver, weightRecordId);
		// then, delete all custom item values associated with weight record
		deleteCustomItemValuesForWeightRecord(resolver, weightRecordId);
		// and finally, delete the actual weight record
		final String selection = "_id=?";
		// Photo records and custom item values are removed first because they refer to this record
		// through _id_weight_record; doing it in the other order would leave them with no record.
		final String[] selectionArgs = new String[] { String.valueOf(weightRecordId) };		
		final int rowsAffected = resolver.delete(WeightRecords.contentUri, selection, selectionArgs);
		if (rowsAffected > 0) {
			Log.d(TAG, "weight record with id=" + weightRecordId + " deleted, rows affected=" + rowsAffected);
		} else {
			Log.d(TAG, "weight record with id=" + weightRecordId + " does not exist, rows affected=" + rowsAffected);
		}
		return (rowsAffected > 0);
	}
	
	/**
	 * Loads one widget setting by widget id, or the no-argument WidgetSetting when the match count
	 * is not 1.
	 */
	public WidgetSetting getWidgetSetting(final ContentResolver resolver, final int widgetId) {
		final String selection = "_id=?";
		final String[] selectionArgs = new String[] { String.valueOf(widgetId) };
		final String[] projection = new String[] { "_id", "_id_user" };
		final Cursor cursor = resolver.query(WidgetSettings.contentUri, projection, selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.getCount() == 1 && cursor.moveToFirst()) {
				final int id = cursor.getInt(cursor.getColumnIndex("_id"));
				final long userId = cursor.getLong(cursor.getColumnIndex("_id_user"));
				cursor.close();
				return new WidgetSetting(id, userId);
			} else {
				Log.d(TAG, "Did not find exactly 1 widget setting, widget settings found=" + cursor.getCount());
				cursor.close();
			}
		}
		return new WidgetSetting();
	}
	
	/**
	 * Ids of users whose sync_folder is set, in the provider's default order.
	 */
	public List getUserIdsWithSyncFolder(final ContentResolver resolver) {
		String selection = "sync_folder IS NOT NULL";
		String[] projection = new String[] { "_id" };
		final Cursor cursor = resolver.query(Users.contentUri, projection, selection, null, null);
		if (cursor != null) {
			final int idIndex = cursor.getColumnIndex("_id");
			final List allUserIds = new ArrayList();
			while (cursor.moveToNext()) {
				allUserIds.add(cursor.getLong(idIndex));
			}
			cursor.close();
			return allUserIds;
		}
		return new ArrayList();
	}
	
	// DELETE METHODS
	public boolean deletePhotoRecord(final ContentResolver resolver, final long photoRecordId) {
		// Deletes one photo row by _id; only the row is removed here, nothing is done with the
		// file its photo_uri names.
		final String selection = "_id=?";
		final String[] selectionArgs = new String[] { String.valueOf(photoRecordId) };		
		final int rowsAffected = resolver.delete(PhotoRecords.contentUri, selection, selectionArgs);
		if (rowsAffected > 0) {
			Log.d(TAG, "photo record with id=" + photoRecordId + " deleted, rows affected=" + rowsAffected);
		} else {
			Log.d(TAG, "photo record with id=" + photoRecordId + " does not exist");
		}
		return (rowsAffected > 0);
	}
	
	/**
	 * Returns the highest user _id by a descending sort, or -1 when there are no users or the
	 * cursor is null.
	 */
	public long getLatestUserId(final ContentResolver resolver) {
		long latestUserId = -1;
		final String[] projection = new String[] { "_id" };
		final String sortOrder = "_id DESC";
		final Cursor cursor = resolver.query(Users.contentUri, projection, null, null, sortOrder);
		if (cursor != null) {
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				latestUserId = cursor.getLong(cursor.getColumnIndex("_id"));
			}
			cursor.close();
		}
		return latestUserId;
	}
	
	// DELETE METHODS
	public boolean deleteAlarm(final ContentResolver resolver, final long alarmId) {
		// Deletes one alarm row by _id and reports whether any row was removed.
		final String selection = "_id=?";
		final String[] selectionArgs = new String[] { String.valueOf(alarmId) };		
		final int rowsAffected = resolver.delete(Alarms.contentUri, selection, selectionArgs);
		if (rowsAffected > 0) {
			Log.d(TAG, "alarm with id=" + alarmId + " deleted, rows affected=" + rowsAffected);
		} else {
			Log.d(TAG, "alarm with id=" + alarmId + " does not exist, rows affected=" + rowsAffected);
		}
		return (rowsAffected > 0);
	}
	
	/**
	 * Reads every alarm with the same column mapping as getAlarm, with indexes resolved once
	 * before the loop.
	 */
	public List getAllAlarms(final ContentResolver resolver) {
		final String[] projection = new String[] { "_id",
				  			   "active",
				  			   "time",
				  			   "repeat",
				  			   "notification_uri",
				  			   "vibrate",
				  			   "silent_mode",
				  			   "custom_alarm_text" };
		final Cursor cursor = resolver.query(Alarms.contentUri, projection, null, null, null);
		if (cursor != null) {
			final int idIndex = cursor.getColumnIndex("_id");
			final int activeIndex = cursor.getColumnIndex("active");
			final int timeIndex = cursor.getColumnIndex("time");
			final int repeatIndex = cursor.getColumnIndex("repeat");
			final int notificationUriIndex = cursor.getColumnIndex("notification_uri");
			final int vibrateIndex = cursor.getColumnIndex("vibrate");
			final int silentModeIndex = cursor.getColumnIndex("silent_mode");
			final int customAlarmTextIndex = cursor.getColumnIndex("custom_alarm_text");
			final List alarms = new ArrayList();
			while (cursor.moveToNext()) {
				final long id = cursor.getLong(idIndex);
				final boolean active = (cursor.getInt(activeIndex) == 1);
				final String time = cursor.getString(timeIndex);
				final int repeat = cursor.getInt(repeatIndex);
				final String notificationUri = cursor.getString(notificationUriIndex);
				final boolean vibrate = (cursor.getInt(vibrateIndex) == 1);
				final int silentMode = cursor.getInt(silentModeIndex);
				final String customAlarmText = cursor.getString(customAlarmTextIndex);
				alarms.add(new Alarm(id, active, time, repeat, notificationUri, vibrate, silentMode, customAlarmText));
			}
			cursor.close();
			return alarms;
		}
		return new ArrayList();
	}
	
	// DELETE METHODS
	public boolean deleteCustomItem(final ContentResolver resolver, final long customItemId) {
		// first, delete all custom item values associated with custom item
		deleteCustomItemValuesForCustomItem(resolver, customItemId);
		// and then, delete the actual custom item
		final String selection = "_id=?";
		// Values were removed first because they refer to the item through _id_custom_item.
		final String[] selectionArgs = new String[] { String.valueOf(customItemId) };		
		final int rowsAffected = resolver.delete(CustomItems.contentUri, selection, selectionArgs);
		if (rowsAffected > 0) {
			Log.d(TAG, "custom item with id=" + customItemId + " deleted, rows affected=" + rowsAffected);
		} else {
			Log.d(TAG, "custom item with id=" + customItemId + " does not exist, rows affected=" + rowsAffected);
		}
		return (rowsAffected > 0);
	}
	
	/**
	 * Builds a map from widget id to WidgetSetting over all rows. The SuppressLint keeps a HashMap
	 * with boxed Integer keys where lint would suggest a SparseArray, and a repeated id would
	 * replace the earlier entry.
	 */
	@SuppressLint("UseSparseArrays") 
	public HashMap getWidgetSettingsMap(final ContentResolver resolver) {
		final String[] projection = new String[] { "_id", "_id_user" };
		final Cursor cursor = resolver.query(WidgetSettings.contentUri, projection, null, null, null);
		if (cursor != null) {
			final int idIndex = cursor.getColumnIndex("_id");
			final int userIdIndex = cursor.getColumnIndex("_id_user");
			final HashMap widgetSettingsMap = new HashMap();
			while (cursor.moveToNext()) {
				final int id = cursor.getInt(idIndex);
				final long userId = cursor.getLong(userIdIndex);
				widgetSettingsMap.put(id, new WidgetSetting(id, userId));
			}
			cursor.close();
			return widgetSettingsMap;
		}
		return new HashMap();
	}
	
	/**
	 * Deletes one value row by _id; the weight record and custom item it belongs to are left in
	 * place.
	 */
	public boolean deleteCustomItemValue(final ContentResolver resolver, final long customItemValueId) {
		final String selection = "_id=?";
		final String[] selectionArgs = new String[] { String.valueOf(customItemValueId) };		
		final int rowsAffected = resolver.delete(CustomItemValues.contentUri, selection, selectionArgs);
		if (rowsAffected > 0) {
			Log.d(TAG, "custom item value with id=" + customItemValueId + " deleted, rows affected=" + rowsAffected);
		} else {
			Log.d(TAG, "custom item value with id=" + customItemValueId + " does not exist, rows affected=" + rowsAffected);
		}
		return (rowsAffected > 0);
	}
	
	/**
	 * Counts every user with count(*), read by column position; 0 when the cursor is null or
	 * empty.
	 */
	public int countUsers(final ContentResolver resolver) {
		int countUsers = 0;
		final String[] projection = new String[] { "count(*) AS count" };
		final Cursor cursor = resolver.query(Users.contentUri, projection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				countUsers = cursor.getInt(0);
			} 
			cursor.close();
		}
	    return countUsers;
	}
	
	// DELETE METHODS
	public int deleteUserSettingsForUser(final ContentResolver resolver, final long userId) {
		// Removes all setting rows of a user and returns how many went; deleteUser ignores the
		// count.
		final String selection = "_id_user=?";
		final String[] selectionArgs = new String[] { String.valueOf(userId) };		
		final int rowsAffected = resolver.delete(UserSettings.contentUri, selection, selectionArgs);
		if (rowsAffected > 0) {
			Log.d(TAG, "all user settings for user with userId=" + userId + " deleted, " + rowsAffected + " rows affected");
		} else {
			Log.d(TAG, "user with id=" + userId + " does not have any user settings");
		}
		return rowsAffected;
	}
	
	/**
	 * Counts every alarm with count(*), read by column position; 0 when the cursor is null or
	 * empty.
	 */
	public int countAlarms(final ContentResolver resolver) {
		int countAlarms = 0;
		final String[] projection = new String[] { "count(*) AS count" };
		final Cursor cursor = resolver.query(Alarms.contentUri, projection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				countAlarms = cursor.getInt(0);
			} 
			cursor.close();
		}
	    return countAlarms;
	}
	
	// DELETE METHODS
	public int deleteWeightGoalsForUser(final ContentResolver resolver, final long userId) {
		// Removes all goals of a user and returns the count, 0 when there were none.
		final String selection = "_id_user=?";
		final String[] selectionArgs = new String[] { String.valueOf(userId) };		
		final int rowsAffected = resolver.delete(WeightGoals.contentUri, selection, selectionArgs);
		if (rowsAffected > 0) {
			Log.d(TAG, "all weight goals for user with userId=" + userId + " deleted, " + rowsAffected + " rows affected");
		} else {
			Log.d(TAG, "user with id=" + userId + " does not have any weight goals");
		}
		return rowsAffected;
	}
	
	// DELETE METHODS	
	public int deleteWeightRecordsForUser(final ContentResolver resolver, final long userId) {
		// first, delete all photo records of the user
		deletePhotoRecordsForUser(resolver, userId);
		// and finally, delete the actual weight records of the user
		final String selection = "_id_user=?";
		// Custom item values are not touched here; deleteUser removes them earlier through
		// deleteCustomItemsForUser, which deletes them by user id.
		final String[] selectionArgs = new String[] { String.valueOf(userId) };		
		final int rowsAffected = resolver.delete(WeightRecords.contentUri, selection, selectionArgs);
		if (rowsAffected > 0) {
			Log.d(TAG, "all weight records for user with userId=" + userId + " deleted, " + rowsAffected + " rows affected");
		} else {
			Log.d(TAG, "user with id=" + userId + " does not have any weight records");
		}
		return rowsAffected;
	}
	
	// DELETE METHODS
	public int deleteCustomItemsForUser(final ContentResolver resolver, final long userId) {
		// first, delete all custom item values associated with user
		deleteCustomItemValuesForUser(resolver, userId);
		// and then, delete the actual custom items
		final String selection = "_id_user=?";
		// The values deleted by user id just before include those attached to this user's weight
		// records, not only those reached through the items.
		final String[] selectionArgs = new String[] { String.valueOf(userId) };		
		final int rowsAffected = resolver.delete(CustomItems.contentUri, selection, selectionArgs);
		if (rowsAffected > 0) {
			Log.d(TAG, "all custom items for user with userId=" + userId + " deleted, " + rowsAffected + " rows affected");
		} else {
			Log.d(TAG, "user with id=" + userId + " does not have any custom items");
		}
		return rowsAffected;
	}
	
	// DELETE METHODS
	public int deletePhotoRecordsForWeightRecord(final ContentResolver resolver, final long weightRecordId) {
		// Removes every photo row pointing at the weight record and returns the count;
		// deleteWeightRecord calls it before deleting the record.
		final String selection = "_id_weight_record=?";
		final String[] selectionArgs = new String[] { String.valueOf(weightRecordId) };		
		final int rowsAffected = resolver.delete(PhotoRecords.contentUri, selection, selectionArgs);
		if (rowsAffected > 0) {
			Log.d(TAG, "all photo records for weight record with id=" + weightRecordId + " deleted, " + rowsAffected + " rows affected");
		} else {
			Log.d(TAG, "weight record with id=" + weightRecordId + " does not have any photo records");
		}
		return rowsAffected;
	}
	
	// DELETE METHODS
	public int deleteWidgetSettingsForUser(final ContentResolver resolver, final long userId) {
		// Removes the widget setting rows of a user; deleteUser reads their ids first so it can
		// still pass them to the widget service.
		final String selection = "_id_user=?";
		final String[] selectionArgs = new String[] { String.valueOf(userId) };		
		final int rowsAffected = resolver.delete(WidgetSettings.contentUri, selection, selectionArgs);
		if (rowsAffected > 0) {
			Log.d(TAG, "all widget settings for user with userId=" + userId + " deleted, " + rowsAffected + " rows affected");
		} else {
			Log.d(TAG, "user with id=" + userId + " does not have any widget settings");
		}
		return rowsAffected;
	}
	
	// DELETE METHODS
	public int deleteCustomItemValuesForWeightRecord(final ContentResolver resolver, final long weightRecordId) {
		// Removes every value row pointing at the weight record; deleteWeightRecord calls it
		// before deleting the record.
		final String selection = "_id_weight_record=?";
		final String[] selectionArgs = new String[] { String.valueOf(weightRecordId) };		
		final int rowsAffected = resolver.delete(CustomItemValues.contentUri, selection, selectionArgs);
		if (rowsAffected > 0) {
			Log.d(TAG, "all custom item values for weight record with id=" + weightRecordId + " deleted, " + rowsAffected + " rows affected");
		} else {
			Log.d(TAG, "weight record with id=" + weightRecordId + " does not have any custom item values");
		}
		return rowsAffected;
	}
	
	// DELETE METHODS
	public int deleteCustomItemValuesForCustomItem(final ContentResolver resolver, final long customItemId) {
		// Removes every value of one custom item, whichever weight records they belong to;
		// deleteCustomItem calls it before deleting the item.
		final String selection = "_id_custom_item=?";
		final String[] selectionArgs = new String[] { String.valueOf(customItemId) };		
		final int rowsAffected = resolver.delete(CustomItemValues.contentUri, selection, selectionArgs);
		if (rowsAffected > 0) {
			Log.d(TAG, "all custom item values for custom item with id=" + customItemId + " deleted, " + rowsAffected + " rows affected");
		} else {
			Log.d(TAG, "custom item with id=" + customItemId + " does not have any custom item values");
		}
		return rowsAffected;
	}
	
	// DELETE METHODS
	public int deletePhotoRecordsForUser(final ContentResolver resolver, final long userId) {
		// Deletes by the user id stored on each photo row, so it reaches photos of every weight
		// record of the user in one statement.
		final String selection = "_id_user=?";
		final String[] selectionArgs = new String[] { String.valueOf(userId) };		
		final int rowsAffected = resolver.delete(PhotoRecords.contentUri, selection, selectionArgs);
		if (rowsAffected > 0) {
			Log.d(TAG, "all photo records for user with userId=" + userId + " deleted, " + rowsAffected + " rows affected");
		} else {
			Log.d(TAG, "user with userId=" + userId + " does not have any photo records");
		}
		return rowsAffected;
	}
	
	// DELETE METHODS
	public int deleteCustomItemValuesForUser(final ContentResolver resolver, final long userId) {
		// Deletes by the user id stored on each value row, across all items and weight records of
		// that user.
		final String selection = "_id_user=?";
		final String[] selectionArgs = new String[] { String.valueOf(userId) };		
		final int rowsAffected = resolver.delete(CustomItemValues.contentUri, selection, selectionArgs);
		if (rowsAffected > 0) {
			Log.d(TAG, "all custom item values for user with userId=" + userId + " deleted, " + rowsAffected + " rows affected");
		} else {
			Log.d(TAG, "user with userId=" + userId + " does not have any custom item values");
		}
		return rowsAffected;
	}
	
	/**
	 * Existence check by _id; unlike getUser it is true even if several rows were to match.
	 */
	public boolean hasUser(final ContentResolver resolver, final long userId) {
		boolean hasUser = false;
		final String[] projection = new String[] { "_id" };
		final String selection = "_id=?";
		final String[] selectionArgs = new String[] { String.valueOf(userId) };
		final Cursor cursor = resolver.query(Users.contentUri, projection, selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				hasUser = true;
			} 
			cursor.close();
		}
		if (hasUser) {
			Log.d(TAG, "user with userid=" + userId + " exists");
		} else {
			Log.d(TAG, "user with userId=" + userId + " not found");
		}
		return hasUser;
	}

	/**
	 * Existence check for one weight record by _id; a null cursor gives false.
	 */
	public boolean hasWeightRecord(final ContentResolver resolver, final long weightRecordId) {
		boolean hasWeightRecord = false;
		final String[] projection = new String[] { "_id" };
		final String selection = "_id=?";
		final String[] selectionArgs = new String[] { String.valueOf(weightRecordId) };
		final Cursor cursor = resolver.query(WeightRecords.contentUri, projection, selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				hasWeightRecord = true;
			} 
			cursor.close();
		}
		if (hasWeightRecord) {
			Log.d(TAG, "weight record with id=" + weightRecordId + " exists");
		} else {
			Log.d(TAG, "weight record with id=" + weightRecordId + " not found");
		}
		return hasWeightRecord;
	}
	
	/**
	 * Existence check for one alarm by _id; a null cursor gives false.
	 */
	public boolean hasAlarm(final ContentResolver resolver, final long alarmId) {
		boolean hasAlarm = false;
		final String[] projection = new String[] { "_id" };
		final String selection = "_id=?";
		final String[] selectionArgs = new String[] { String.valueOf(alarmId) };
		final Cursor cursor = resolver.query(Alarms.contentUri, projection, selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				hasAlarm = true;
			} 
			cursor.close();
		}
		if (hasAlarm) {
			Log.d(TAG, "alarm with id=" + alarmId + " exists");
		} else {
			Log.d(TAG, "alarm with id=" + alarmId + " not found");
		}
		return hasAlarm;
	}
	
	/**
	 * Existence check for one custom item by _id; a null cursor gives false.
	 */
	public boolean hasCustomItem(final ContentResolver resolver, final long customItemId) {
		boolean hasCustomItem = false;
		final String[] projection = new String[] { "_id" };
		final String selection = "_id=?";
		final String[] selectionArgs = new String[] { String.valueOf(customItemId) };
		final Cursor cursor = resolver.query(CustomItems.contentUri, projection, selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				hasCustomItem = true;
			} 
			cursor.close();
		}
		if (hasCustomItem) {
			Log.d(TAG, "custom item with id=" + customItemId + " exists");
		} else {
			Log.d(TAG, "custom item with id=" + customItemId + " not found");
		}
		return hasCustomItem;
	}
	
	/**
	 * True when the user has any weight record at all, including ones with a negative weight.
	 */
	public boolean hasWeightRecordsForUser(final ContentResolver resolver, final long userId) {
		boolean hasWeightRecordsForUser = false;
		final String[] projection = new String[] { "_id" };
		final String selection = "_id_user=?";
		final String[] selectionArgs = new String[] { String.valueOf(userId) };
		final Cursor cursor = resolver.query(WeightRecords.contentUri, projection, selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				hasWeightRecordsForUser = true;
			} 
			cursor.close();
		}
		if (hasWeightRecordsForUser) {
			Log.d(TAG, "user with id=" + userId + " has weight records");
		} else {
			Log.d(TAG, "user with id=" + userId + " has no weight records");
		}
		return hasWeightRecordsForUser;
	}
	
	/**
	 * True when the user has at least one custom item; a null cursor gives false.
	 */
	public boolean hasCustomItemsForUser(final ContentResolver resolver, final long userId) {
		boolean hasCustomItemsForUser = false;
		final String[] projection = new String[] { "_id" };
		final String selection = "_id_user=?";
		final String[] selectionArgs = new String[] { String.valueOf(userId) };
		final Cursor cursor = resolver.query(CustomItems.contentUri, projection, selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				hasCustomItemsForUser = true;
			}
			cursor.close();
		}
		if (hasCustomItemsForUser) {
			Log.d(TAG, "user with id=" + userId + " has custom items");
		} else {
			Log.d(TAG, "user with id=" + userId + " has no custom items");
		}
		return hasCustomItemsForUser;
	}
	
	/**
	 * Reports only whether password_hash is non-null for exactly one matching user, so an empty
	 * string still counts as a hash.
	 */
	public boolean hasPasswordHash(final ContentResolver resolver, final long userId) {
		boolean hasPasswordHash = false;
		final String selection = "_id=?";
		final String[] selectionArgs = new String[] { String.valueOf(userId) };
		final String[] projection = new String[] { "_id", "password_hash" };
		final Cursor cursor = resolver.query(Users.contentUri, projection, selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.getCount() == 1 && cursor.moveToFirst()) {
				final String passwordHashString = cursor.getString(cursor.getColumnIndex("password_hash"));
				if (passwordHashString != null) {
					hasPasswordHash = true;
				}
			}
			cursor.close();
		}
		if (hasPasswordHash) {
			Log.d(TAG, "user with id=" + userId + " has passwordHash");
		} else {
			Log.d(TAG, "user with id=" + userId + " has no passwordHash");
		}
		return hasPasswordHash;
	}
	
	/**
	 * Reads the time of the last password check from user setting 21 and compares it with the
	 * current time minus 1200000 ms.
	 */
	public boolean isPasswordCheckExpired(final ContentResolver resolver, final long userId) {
		// return true if the last password check occurred longer than 20 minutes ago or if there is no valid last password check
		boolean passwordCheckExpired = true;
		// The stored time is parsed in the yyyy-MM-dd HH:mm:ss.SSS form as GMT.
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
		final TimeZone utcTime = TimeZone.getTimeZone("GMT");
		dateFormat.setTimeZone(utcTime);
		// getUserSetting returns an empty string when the setting row is missing; parsing that
		// throws ParseException, so the check counts as expired.
		final String lastPwCheckTime = getUserSetting(resolver, userId, 21);
		// get current local timezone
		final TimeZone localTime = TimeZone.getDefault();
		final Calendar lastPwCheckCal = Calendar.getInstance();
		// Setting the local zone on the Calendars changes only how their fields read; before
		// compares instants, so the result does not depend on the zone.
		lastPwCheckCal.setTimeZone(localTime);
		try {
			lastPwCheckCal.setTime(dateFormat.parse(lastPwCheckTime));
			// get current time in local timezone
			final Calendar localDateTimeWithoutOffset = Calendar.getInstance();
			localDateTimeWithoutOffset.setTimeZone(localTime);
			// subtract 20 minutes from the current time
			localDateTimeWithoutOffset.setTimeInMillis(System.currentTimeMillis() - 1200000L);
			// A check 5 minutes ago is after the cutoff 20 minutes ago, giving false; one 25
			// minutes ago is before it, giving true; a check exactly at the cutoff is not before
			// it and counts as still valid.
			if (lastPwCheckCal.before(localDateTimeWithoutOffset)) {
				passwordCheckExpired = true;
			} else {
				passwordCheckExpired = false;
			}
		} catch (ParseException pe) {
			// lastPwCheckTime could not be parsed, so the password check counts as expired
		}
		if (passwordCheckExpired) {
			Log.d(TAG, "last password check for user with id=" + userId + " expired");
		} else {
			Log.d(TAG, "last password check for user with id=" + userId + " still valid");
		}
		return passwordCheckExpired;
	}
	
	/**
	 * A password check is needed only when a hash is set and the last check has expired; && skips
	 * the settings query when there is no hash.
	 */
	public boolean requiresPasswordCheck(final ContentResolver resolver, final long userId) {
		return (hasPasswordHash(resolver, userId) && isPasswordCheckExpired(resolver, userId));
	}
}
