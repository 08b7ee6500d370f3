/*
 * Exposes the app's SQLite tables to ContentResolver callers through content URIs, routing each
 * call by the integer code the static UriMatcher returns for its URI. Whole-table URIs and their
 * "/#" row forms are served with SQLiteQueryBuilder or direct SQLiteDatabase insert, update and
 * delete calls, while the "virtual" paths are answered in queryVirtual by hand-built SQL that
 * joins and counts across several tables. Every entry point is synchronized on the provider
 * instance, and onCreate must run before any query or write because those methods read
 * databaseHelper. After a successful write the provider calls notifyChange on the affected URI
 * and, for weight, photo and custom value tables, also on the content URIs of the virtual views
 * that read those tables.
 */
package com.brinoto.android.weightmeter.contentprovider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.brinoto.android.weightmeter.database.WeightMeterDatabaseHelper;

import java.util.HashMap;

/**
 * Weight Meter Content Provider
 * 
 * This content provider provides access via content URIs to the SQLite database
 * that holds the weight meter data.
 */
public class WeightMeterDataContentProvider extends ContentProvider {
	
	/**
	 * Shared by all entry points, which each switch on its match result; a URI that matches no
	 * registered pattern yields NO_MATCH, falls into the default branch and raises
	 * IllegalArgumentException.
	 */
	private static final UriMatcher uriMatcher;
	/**
	 * Assigned in onCreate and used by every query and write; the helper opens the database file
	 * only when getReadableDatabase or getWritableDatabase is first called, so opening happens on
	 * the first query or write rather than at provider creation.
	 */
	private WeightMeterDatabaseHelper databaseHelper;

	//static constants
	private static final String LOG_TAG = "WM_WeightMeterDataContentProvider";
	/**
	 * getType appends the table path to this prefix, so a match on "weightrecords" yields this
	 * string followed by "weightrecords"; only the dir form is used because getType answers only
	 * for whole-table URIs.
	 */
	private static final String CONTENT_TYPE_PREFIX = "vnd.android.cursor.dir/vnd.com.brinoto.android.weightmeterfree.contentprovider.";
	/**
	 * Codes come in pairs: an odd code for a whole-table path and the next even code for the same
	 * path followed by a numeric row id, so USERS=1 pairs with USERS_ID=2 and WIDGETSETTINGS=19
	 * with WIDGETSETTINGS_ID=20.
	 */
	private static final int USERS = 1;
	private static final int USERS_ID = 2;
	private static final int USERSETTINGS = 3;
	private static final int USERSETTINGS_ID = 4;
	private static final int WEIGHTGOALS = 5;
	private static final int WEIGHTGOALS_ID = 6;
	private static final int WEIGHTRECORDS = 7;
	private static final int WEIGHTRECORDS_ID = 8;
	private static final int PHOTORECORDS = 9;
	private static final int PHOTORECORDS_ID = 10;
	private static final int SETTINGS = 11;
	private static final int SETTINGS_ID = 12;
	private static final int ALARMS = 13;
	private static final int ALARMS_ID = 14;
	private static final int CUSTOMITEMS = 15;
	private static final int CUSTOMITEMS_ID = 16;
	private static final int CUSTOMITEMVALUES = 17;
	private static final int CUSTOMITEMVALUES_ID = 18;
	private static final int WIDGETSETTINGS = 19;
	private static final int WIDGETSETTINGS_ID = 20;
	/**
	 * Codes 21 to 28 name read-only views that query hands to queryVirtual; none has a row-id
	 * form, and insert, update, delete, getType and bulkInsert all reject them through their
	 * default branches.
	 */
	private static final int USERSVIRTUALCOUNT = 21;
	private static final int WEIGHTRECORDSVIRTUALBETWEEN = 22;
	private static final int WEIGHTRECORDSVIRTUAL = 23;
	private static final int PHOTORECORDSVIRTUAL = 24;
	private static final int WEIGHTRECORDSVIRTUALCUSTOMDETAILONE = 25;
	private static final int WEIGHTRECORDSVIRTUALCUSTOMDETAILTWO = 26;
	private static final int WEIGHTRECORDSVIRTUALCUSTOMDETAILTHREE = 27;
	private static final int WEIGHTRECORDSVIRTUALCUSTOMDETAILONESIMPLE = 28;
	
	//create a UriMatcher object for parsing URIs provided by calling applications' ContentResolvers 
	//the UriMatcher works by matching Uris to patterns
	static {
		// The "#" wildcard accepts only a numeric segment, so "users/5" matches USERS_ID while
		// "users/abc" matches nothing; a URI with any authority other than the one registered here
		// also returns NO_MATCH.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.brinoto.android.weightmeterfree.contentprovider.WeightMeterDataContentProvider", "users", USERS);
		uriMatcher.addURI("com.brinoto.android.weightmeterfree.contentprovider.WeightMeterDataContentProvider", "users/#", USERS_ID);
		uriMatcher.addURI("com.brinoto.android.weightmeterfree.contentprovider.WeightMeterDataContentProvider", "usersettings", USERSETTINGS);
		uriMatcher.addURI("com.brinoto.android.weightmeterfree.contentprovider.WeightMeterDataContentProvider", "usersettings/#", USERSETTINGS_ID);
		uriMatcher.addURI("com.brinoto.android.weightmeterfree.contentprovider.WeightMeterDataContentProvider", "weightgoals", WEIGHTGOALS);
		uriMatcher.addURI("com.brinoto.android.weightmeterfree.contentprovider.WeightMeterDataContentProvider", "weightgoals/#", WEIGHTGOALS_ID);
		uriMatcher.addURI("com.brinoto.android.weightmeterfree.contentprovider.WeightMeterDataContentProvider", "weightrecords", WEIGHTRECORDS);
		uriMatcher.addURI("com.brinoto.android.weightmeterfree.contentprovider.WeightMeterDataContentProvider", "weightrecords/#", WEIGHTRECORDS_ID);
		uriMatcher.addURI("com.brinoto.android.weightmeterfree.contentprovider.WeightMeterDataContentProvider", "photorecords", PHOTORECORDS);
		uriMatcher.addURI("com.brinoto.android.weightmeterfree.contentprovider.WeightMeterDataContentProvider", "photorecords/#", PHOTORECORDS_ID);
		uriMatcher.addURI("com.brinoto.android.weightmeterfree.contentprovider.WeightMeterDataContentProvider", "settings", SETTINGS);
		uriMatcher.addURI("com.brinoto.android.weightmeterfree.contentprovider.WeightMeterDataContentProvider", "settings/#", SETTINGS_ID);
		uriMatcher.addURI("com.brinoto.android.weightmeterfree.contentprovider.WeightMeterDataContentProvider", "alarms", ALARMS);
		uriMatcher.addURI("com.brinoto.android.weightmeterfree.contentprovider.WeightMeterDataContentProvider", "alarms/#", ALARMS_ID);
		uriMatcher.addURI("com.brinoto.android.weightmeterfree.contentprovider.WeightMeterDataContentProvider", "customitems", CUSTOMITEMS);
		uriMatcher.addURI("com.brinoto.android.weightmeterfree.contentprovider.WeightMeterDataContentProvider", "customitems/#", CUSTOMITEMS_ID);
		uriMatcher.addURI("com.brinoto.android.weightmeterfree.contentprovider.WeightMeterDataContentProvider", "customitemvalues", CUSTOMITEMVALUES);
		uriMatcher.addURI("com.brinoto.android.weightmeterfree.contentprovider.WeightMeterDataContentProvider", "customitemvalues/#", CUSTOMITEMVALUES_ID);
		uriMatcher.addURI("com.brinoto.android.weightmeterfree.contentprovider.WeightMeterDataContentProvider", "widgetsettings", WIDGETSETTINGS);
		uriMatcher.addURI("com.brinoto.android.weightmeterfree.contentprovider.WeightMeterDataContentProvider", "widgetsettings/#", WIDGETSETTINGS_ID);
		// The virtual paths are registered without a "/#" form; their parameters, such as a user
		// id or custom item ids, travel in selectionArgs instead of the path.
		uriMatcher.addURI("com.brinoto.android.weightmeterfree.contentprovider.WeightMeterDataContentProvider", "usersvirtualcount", USERSVIRTUALCOUNT);
		uriMatcher.addURI("com.brinoto.android.weightmeterfree.contentprovider.WeightMeterDataContentProvider", "weightrecordsvirtualbetween", WEIGHTRECORDSVIRTUALBETWEEN);
		uriMatcher.addURI("com.brinoto.android.weightmeterfree.contentprovider.WeightMeterDataContentProvider", "weightrecordsvirtual", WEIGHTRECORDSVIRTUAL);
		uriMatcher.addURI("com.brinoto.android.weightmeterfree.contentprovider.WeightMeterDataContentProvider", "photorecordsvirtual", PHOTORECORDSVIRTUAL);
		uriMatcher.addURI("com.brinoto.android.weightmeterfree.contentprovider.WeightMeterDataContentProvider", "weightrecordsvirtualcustomdetailone", WEIGHTRECORDSVIRTUALCUSTOMDETAILONE);
		uriMatcher.addURI("com.brinoto.android.weightmeterfree.contentprovider.WeightMeterDataContentProvider", "weightrecordsvirtualcustomdetailtwo", WEIGHTRECORDSVIRTUALCUSTOMDETAILTWO);
		uriMatcher.addURI("com.brinoto.android.weightmeterfree.contentprovider.WeightMeterDataContentProvider", "weightrecordsvirtualcustomdetailthree", WEIGHTRECORDSVIRTUALCUSTOMDETAILTHREE);
		uriMatcher.addURI("com.brinoto.android.weightmeterfree.contentprovider.WeightMeterDataContentProvider", "weightrecordsvirtualcustomdetailonesimple", WEIGHTRECORDSVIRTUALCUSTOMDETAILONESIMPLE);
	}
	
	
	//Projection maps of the column names which can be used in queries on the tables
	private static HashMap<String, String> userProjectionMap;
	private static HashMap<String, String> userSettingProjectionMap;
	private static HashMap<String, String> weightGoalProjectionMap;
	private static HashMap<String, String> weightRecordProjectionMap;
	private static HashMap<String, String> photoRecordProjectionMap;
	private static HashMap<String, String> settingProjectionMap;
	private static HashMap<String, String> alarmProjectionMap;
	private static HashMap<String, String> customItemProjectionMap;
	private static HashMap<String, String> customItemValueProjectionMap;
	private static HashMap<String, String> widgetSettingProjectionMap;
	
	
	static {
		// Each map is an identity mapping from a column name a caller may request to the same
		// column in SQL; SQLiteQueryBuilder rejects a projection column that is not a key, and
		// with a null projection it selects every value in the map. These maps are consulted only
		// by query for concrete tables; queryVirtual builds its column list straight from the
		// projection.
		userProjectionMap = new HashMap<String, String>();
		userProjectionMap.put("_id", "_id");
		userProjectionMap.put("name", "name");
		userProjectionMap.put("gender", "gender");
		userProjectionMap.put("birthday", "birthday");
		userProjectionMap.put("weight_unit", "weight_unit");
		userProjectionMap.put("height", "height");
		userProjectionMap.put("height_unit", "height_unit");
		userProjectionMap.put("date_format", "date_format");
		userProjectionMap.put("photo_uri", "photo_uri");
		userProjectionMap.put("hs_arrow_type", "hs_arrow_type");
		userProjectionMap.put("wr_remember_last", "wr_remember_last");
		userProjectionMap.put("wr_hide_measuredbodyfat", "wr_hide_measuredbodyfat");
		userProjectionMap.put("hs_details", "hs_details");
		userProjectionMap.put("password_hash", "password_hash");
		userProjectionMap.put("cloud_account", "cloud_account");
		userProjectionMap.put("sync_folder", "sync_folder");
		userProjectionMap.put("sync_setting", "sync_setting");
		userProjectionMap.put("start_weight", "start_weight");
		userProjectionMap.put("start_weight_date", "start_weight_date");
		
		userSettingProjectionMap = new HashMap<String, String>();
		userSettingProjectionMap.put("_id", "_id");
		userSettingProjectionMap.put("_id_user", "_id_user");
		userSettingProjectionMap.put("_id_setting", "_id_setting");
		userSettingProjectionMap.put("setting", "setting");
		
		weightGoalProjectionMap = new HashMap<String, String>();
		weightGoalProjectionMap.put("_id", "_id");
		weightGoalProjectionMap.put("_id_user", "_id_user");
		weightGoalProjectionMap.put("weight", "weight");
		weightGoalProjectionMap.put("date", "date");
		
		// Only stored columns are listed, so the per-record photo and custom value counts are
		// reachable only through the weightrecordsvirtual and custom detail URIs, not through
		// weightrecords.
		weightRecordProjectionMap = new HashMap<String, String>();
		weightRecordProjectionMap.put("_id", "_id");
		weightRecordProjectionMap.put("_id_user", "_id_user");
		weightRecordProjectionMap.put("weight", "weight");
		weightRecordProjectionMap.put("height", "height");
		weightRecordProjectionMap.put("bodyfat", "bodyfat");
		weightRecordProjectionMap.put("date", "date");
		weightRecordProjectionMap.put("time", "time");
		weightRecordProjectionMap.put("note", "note");
		
		photoRecordProjectionMap = new HashMap<String, String>();
		photoRecordProjectionMap.put("_id", "_id");
		photoRecordProjectionMap.put("_id_weight_record", "_id_weight_record");
		photoRecordProjectionMap.put("_id_user", "_id_user");
		photoRecordProjectionMap.put("photo_uri", "photo_uri");
		
		// Settings rows expose just their id and value, so a projection naming any other column of
		// tbl_setting is rejected by the builder.
		settingProjectionMap = new HashMap<String, String>();
		settingProjectionMap.put("_id", "_id");
		settingProjectionMap.put("value", "value");
		
		alarmProjectionMap = new HashMap<String, String>();
		alarmProjectionMap.put("_id", "_id");
		alarmProjectionMap.put("active", "active");
		alarmProjectionMap.put("time", "time");
		alarmProjectionMap.put("repeat", "repeat");
		alarmProjectionMap.put("notification_uri", "notification_uri");
		alarmProjectionMap.put("vibrate", "vibrate");
		alarmProjectionMap.put("silent_mode", "silent_mode");
		alarmProjectionMap.put("custom_alarm_text", "custom_alarm_text");
		
		customItemProjectionMap = new HashMap<String, String>();
		customItemProjectionMap.put("_id", "_id");
		customItemProjectionMap.put("_id_user", "_id_user");
		customItemProjectionMap.put("name", "name");
		customItemProjectionMap.put("type", "type");
		customItemProjectionMap.put("subtype", "subtype");
		customItemProjectionMap.put("ci_remember_last", "ci_remember_last");
		
		customItemValueProjectionMap = new HashMap<String, String>();
		customItemValueProjectionMap.put("_id", "_id");
		customItemValueProjectionMap.put("_id_weight_record", "_id_weight_record");
		customItemValueProjectionMap.put("_id_user", "_id_user");
		customItemValueProjectionMap.put("_id_custom_item", "_id_custom_item");
		customItemValueProjectionMap.put("value", "value");
		
		// Only "_id" and "_id_user" are keys, so query on widgetsettings can return just those two
		// columns, and a null projection selects exactly these two.
		widgetSettingProjectionMap = new HashMap<String, String>();
		widgetSettingProjectionMap.put("_id", "_id");
		widgetSettingProjectionMap.put("_id_user", "_id_user");
	}
	
	/* (non-Javadoc)
	 * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[], java.lang.String)
	 */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		//setup a new SQL query builder object to generate a SQL query
		SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
		
		//match the requested uri against all patterns supported by the content provider
		//if there is a match, a unique integer is returned based upon that matched pattern
		switch (uriMatcher.match(uri)) {
			// Each table case sets the table and its projection map and breaks out to the shared
			// query after the switch; the "_ID" cases add a fixed WHERE on the row id, which the
			// builder combines with the caller's selection using AND, so ".../weightrecords/12"
			// with selection "note=?" returns row 12 only if its note matches.
			case USERS:
				//select the table which will be queried for requested data
				sqLiteQueryBuilder.setTables("tbl_user");
				//the projection map includes the column names which can be used in the query
				sqLiteQueryBuilder.setProjectionMap(userProjectionMap);
				break;
			case USERS_ID:
				//select the table which will be queried for requested data
				//(get the row number/id provided at the end of the Uri and put it in the query)
				sqLiteQueryBuilder.setTables("tbl_user");
				sqLiteQueryBuilder.setProjectionMap(userProjectionMap);
				// The last path segment is the number the "#" pattern required, e.g. "5" for
				// ".../users/5", giving the clause "_id=5"; it is inlined as text, so it consumes
				// none of the caller's selectionArgs.
				sqLiteQueryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
				break;
			case USERSETTINGS:
				sqLiteQueryBuilder.setTables("tbl_user_setting");
				sqLiteQueryBuilder.setProjectionMap(userSettingProjectionMap);
				break;
			case USERSETTINGS_ID:
				sqLiteQueryBuilder.setTables("tbl_user_setting");
				sqLiteQueryBuilder.setProjectionMap(userSettingProjectionMap);
				sqLiteQueryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
				break;
			case WEIGHTGOALS:
				sqLiteQueryBuilder.setTables("tbl_weightgoal");
				sqLiteQueryBuilder.setProjectionMap(weightGoalProjectionMap);
				break;
			case WEIGHTGOALS_ID:
				sqLiteQueryBuilder.setTables("tbl_weightgoal");
				sqLiteQueryBuilder.setProjectionMap(weightGoalProjectionMap);
				sqLiteQueryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
				break;
			case WEIGHTRECORDS:
				sqLiteQueryBuilder.setTables("tbl_weightrecord");
				sqLiteQueryBuilder.setProjectionMap(weightRecordProjectionMap);
				break;
			case WEIGHTRECORDS_ID:
				sqLiteQueryBuilder.setTables("tbl_weightrecord");
				sqLiteQueryBuilder.setProjectionMap(weightRecordProjectionMap);
				sqLiteQueryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
				break;
			case PHOTORECORDS:
				sqLiteQueryBuilder.setTables("tbl_photorecord");
				sqLiteQueryBuilder.setProjectionMap(photoRecordProjectionMap);
				break;
			case PHOTORECORDS_ID:
				sqLiteQueryBuilder.setTables("tbl_photorecord");
				sqLiteQueryBuilder.setProjectionMap(photoRecordProjectionMap);
				sqLiteQueryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
				break;
			case SETTINGS:
				sqLiteQueryBuilder.setTables("tbl_setting");
				sqLiteQueryBuilder.setProjectionMap(settingProjectionMap);
				break;
			case SETTINGS_ID:
				sqLiteQueryBuilder.setTables("tbl_setting");
				sqLiteQueryBuilder.setProjectionMap(settingProjectionMap);
				sqLiteQueryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
				break;
			case ALARMS:
				sqLiteQueryBuilder.setTables("tbl_alarm");
				sqLiteQueryBuilder.setProjectionMap(alarmProjectionMap);
				break;
			case ALARMS_ID:
				sqLiteQueryBuilder.setTables("tbl_alarm");
				sqLiteQueryBuilder.setProjectionMap(alarmProjectionMap);
				sqLiteQueryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
				break;
			case CUSTOMITEMS:
				sqLiteQueryBuilder.setTables("tbl_customitem");
				sqLiteQueryBuilder.setProjectionMap(customItemProjectionMap);
				break;
			case CUSTOMITEMS_ID:
				sqLiteQueryBuilder.setTables("tbl_customitem");
				sqLiteQueryBuilder.setProjectionMap(customItemProjectionMap);
				sqLiteQueryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
				break;
			case CUSTOMITEMVALUES:
				sqLiteQueryBuilder.setTables("tbl_customitemvalue");
				sqLiteQueryBuilder.setProjectionMap(customItemValueProjectionMap);
				break;
			case CUSTOMITEMVALUES_ID:
				sqLiteQueryBuilder.setTables("tbl_customitemvalue");
				sqLiteQueryBuilder.setProjectionMap(customItemValueProjectionMap);
				sqLiteQueryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
				break;
			case WIDGETSETTINGS:
				sqLiteQueryBuilder.setTables("tbl_widgetsetting");
				sqLiteQueryBuilder.setProjectionMap(widgetSettingProjectionMap);
				break;
			case WIDGETSETTINGS_ID:
				sqLiteQueryBuilder.setTables("tbl_widgetsetting");
				sqLiteQueryBuilder.setProjectionMap(widgetSettingProjectionMap);
				sqLiteQueryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
				break;
			//the cases USERSVIRTUALCOUNT to WEIGHTRECORDSVIRTUALCUSTOMDETAILONESIMPLE
			//are queried with raw SQL queries
			case USERSVIRTUALCOUNT:
			case WEIGHTRECORDSVIRTUALBETWEEN:
			case WEIGHTRECORDSVIRTUAL:
			case PHOTORECORDSVIRTUAL:
			case WEIGHTRECORDSVIRTUALCUSTOMDETAILONE:
			case WEIGHTRECORDSVIRTUALCUSTOMDETAILTWO:
			case WEIGHTRECORDSVIRTUALCUSTOMDETAILTHREE:
			case WEIGHTRECORDSVIRTUALCUSTOMDETAILONESIMPLE:
				// These cases return at once and skip the builder, the projection maps and the
				// notification registration below; queryVirtual matches the URI a second time to
				// choose its SQL and registers its own notification URI.
				return queryVirtual(uri, projection, selection, selectionArgs, sortOrder);
			default:
				// Reached for a foreign authority or an unregistered path such as
				// ".../users/5/extra".
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		
		//get a readable database object for the database connection
		SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();
		
		//execute the query and save the result in a Cursor object
		//(filter = selection, filter arguments = selectionArgs)
		Cursor cursor = sqLiteQueryBuilder.query(sqLiteDatabase, projection, selection, selectionArgs,
				null, null, sortOrder);
		
		//register content watcher URI for the passed content URI
		//if the content changes, the cursor will be notified
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		
		// Because the notification URI is the query URI and Cursor.setNotificationUri observes
		// descendants too, a later notifyChange on a row URI below it, such as
		// ".../weightrecords/12" sent by insert, marks a cursor from ".../weightrecords" as
		// changed; the caller owns the returned cursor and closes it.
		return cursor;
	}
	
	//Handle all virtual table queries (queries that differ from the concrete tables in the database)
	public synchronized Cursor queryVirtual(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// The SELECT list is built first from the projection and each case then appends its extra
		// columns, FROM and WHERE, so projection names must be valid against that case's FROM
		// clause; for ["_id", "weight"] the buffer holds "SELECT _id, weight" before a case adds
		// text starting with ", " or " FROM".
		StringBuilder sqlBuilder = new StringBuilder();
		
		//if projections are provided, add each as part of the SQL query
		if (projection != null && projection.length >= 1) {
			// Entries are appended verbatim, so a projection entry may be a qualified name such as
			// tbl_weightrecord._id or an expression with an alias.
			sqlBuilder.append("SELECT ");
			// The index of the last element lets the loop write a separator after every column but
			// the last: ["a", "b", "c"] becomes "a, b, c".
			int indexLastProjection = projection.length - 1;
			for (int i = 0; i < projection.length; i++) {
				sqlBuilder.append(projection[i]);
				//if it's not the last projection, append ", " to the query
				if (i < indexLastProjection) {
					sqlBuilder.append(", ");
				}
			}
		}
		//else add all columns to the query
		else {
			// A null or empty projection returns every column of the case's FROM clause; in cases
			// that add computed columns the text becomes "SELECT *, ...", which lists those
			// computed columns after the table columns.
			sqlBuilder.append("SELECT *");
		}
		
		//get a readable database object for the raw query
		SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();
		
		//cursor to be returned at the end
		Cursor cursor;
		
		//switch on URI passed to the content resolver
		switch (uriMatcher.match(uri)) {
			//virtual table USERSVIRTUALCOUNT (users with counts of their weight, photo and custom value records
			//and the weight and height of their newest and oldest weight record)
			case USERSVIRTUALCOUNT:
				// The two branches build the same statement and differ only in whether sortOrder
				// is appended as the ORDER BY text, e.g. "name ASC"; the same pattern repeats in
				// every virtual case below. The five LEFT OUTER JOINs keep every user even without
				// records: the three counts come back NULL for such a user, and the newest and
				// oldest weight and height become -1 through IFNULL. The count columns
				// weightrecord_count, photo_count and customvalues_count appear only when the
				// projection names them or is null.
				if (sortOrder != null) {
					sqlBuilder.append(", IFNULL(id4_weight, -1) AS newest_weight, " +
							"IFNULL(id4_height, -1) AS newest_height, " +
							"IFNULL(id5_weight, -1) AS oldest_weight, " +
							"IFNULL(id5_height, -1) AS oldest_height " +
							"FROM tbl_user" +
							" LEFT OUTER JOIN" +
							"(SELECT _id_user AS id1, COUNT(*) AS weightrecord_count " +
							"FROM tbl_weightrecord " +
							"GROUP BY _id_user) " +
							"ON _id = id1" +
							" LEFT OUTER JOIN " +
							"(SELECT _id_user AS id2, COUNT(*) AS photo_count " +
							"FROM tbl_photorecord " +
							"GROUP BY _id_user) " +
							"ON _id = id2" +
							" LEFT OUTER JOIN " +
							"(SELECT _id_user AS id3, COUNT(*) AS customvalues_count " +
							"FROM tbl_customitemvalue " +
							"GROUP BY _id_user) " +
							"ON _id = id3" +
							" LEFT OUTER JOIN " +
							"(SELECT _id_user AS id4, " +
							"weight AS id4_weight, height AS id4_height " +
							"FROM tbl_weightrecord " +
							"INNER JOIN " +
							"(SELECT _id_user, MAX(date) AS date " +
							"FROM tbl_weightrecord WHERE weight>=0 GROUP BY _id_user) " +
							"USING(_id_user, date) " +
							"GROUP BY _id_user) " +
							"ON _id = id4" +
							" LEFT OUTER JOIN " +
							"(SELECT _id_user AS id5, " +
							"weight AS id5_weight, height AS id5_height " +
							"FROM tbl_weightrecord " +
							"INNER JOIN " +
							"(SELECT _id_user, MIN(date) AS date " +
							"FROM tbl_weightrecord WHERE weight>=0 GROUP BY _id_user) " +
							"USING(_id_user, date) " +
							"GROUP BY _id_user) " +
							"ON _id = id5")
					.append(" ORDER BY ").append(sortOrder).append(";");
				} else {
					// Worked case: a user whose records with weight>=0 fall on dates D1<D2 with
					// weights 80 and 78 gets newest_weight 78 from the MAX(date) join and
					// oldest_weight 80 from the MIN(date) join; records with a negative weight are
					// ignored for these four columns but still counted in weightrecord_count. The
					// GROUP BY _id_user inside each subquery keeps one row per user even when two
					// records share the extreme date, so the join to tbl_user never repeats a
					// user.
					sqlBuilder.append(", IFNULL(id4_weight, -1) AS newest_weight, " +
							"IFNULL(id4_height, -1) AS newest_height, " +
							"IFNULL(id5_weight, -1) AS oldest_weight, " +
							"IFNULL(id5_height, -1) AS oldest_height " +
							"FROM tbl_user" +
							" LEFT OUTER JOIN" +
							"(SELECT _id_user AS id1, COUNT(*) AS weightrecord_count " +
							"FROM tbl_weightrecord " +
							"GROUP BY _id_user) " +
							"ON _id = id1" +
							" LEFT OUTER JOIN " +
							"(SELECT _id_user AS id2, COUNT(*) AS photo_count " +
							"FROM tbl_photorecord " +
							"GROUP BY _id_user) " +
							"ON _id = id2" +
							" LEFT OUTER JOIN " +
							"(SELECT _id_user AS id3, COUNT(*) AS customvalues_count " +
							"FROM tbl_customitemvalue " +
							"GROUP BY _id_user) " +
							"ON _id = id3" +
							" LEFT OUTER JOIN " +
							"(SELECT _id_user AS id4, " +
							"weight AS id4_weight, height AS id4_height " +
							"FROM tbl_weightrecord " +
							"INNER JOIN " +
							"(SELECT _id_user, MAX(date) AS date " +
							"FROM tbl_weightrecord WHERE weight>=0 GROUP BY _id_user) " +
							"USING(_id_user, date) " +
							"GROUP BY _id_user) " +
							"ON _id = id4" +
							" LEFT OUTER JOIN " +
							"(SELECT _id_user AS id5, " +
							"weight AS id5_weight, height AS id5_height " +
							"FROM tbl_weightrecord " +
							"INNER JOIN " +
							"(SELECT _id_user, MIN(date) AS date " +
							"FROM tbl_weightrecord WHERE weight>=0 GROUP BY _id_user) " +
							"USING(_id_user, date) " +
							"GROUP BY _id_user) " +
							"ON _id = id5")
					.append(";");
				}
				
				// This statement has no placeholders and binds nothing, so selectionArgs have no
				// effect here and every user is returned; selection is not read by any case of
				// this method, and all filtering comes from each case's fixed WHERE text.
				cursor = sqLiteDatabase.rawQuery(sqlBuilder.toString(), null);
				break;
			//virtual table WEIGHTRECORDSVIRTUALBETWEEN (weight records of a user between two dates)
			case WEIGHTRECORDSVIRTUALBETWEEN:
				// Expects selectionArgs in the order {user id, start date, end date}, matching the
				// order of the placeholders in the text; the inner query keeps one user's records
				// and the outer WHERE keeps dates in the inclusive range, so {"3", A, B} returns
				// user 3's records with A <= date <= B. BETWEEN compares stored values directly,
				// so the bounds must use the same format as the date column.
				if (sortOrder != null) {
					sqlBuilder.append(" FROM (SELECT * FROM tbl_weightrecord" +
							" WHERE _id_user=? ORDER BY date ASC)" +
							" WHERE date BETWEEN ? AND ?")
					.append(" ORDER BY ").append(sortOrder).append(";");
				} else {
					sqlBuilder.append(" FROM (SELECT * FROM tbl_weightrecord" +
							" WHERE _id_user=? ORDER BY date ASC)" +
							" WHERE date BETWEEN ? AND ?")
					.append(";");
				}
				
				// The placeholders are bound positionally as strings from selectionArgs, the same
				// way in every case that passes selectionArgs to rawQuery.
				cursor = sqLiteDatabase.rawQuery(sqlBuilder.toString(), selectionArgs);
				break;
			//virtual table WEIGHTRECORDSVIRTUAL (weight records and counts of photo and custom item records)
			case WEIGHTRECORDSVIRTUAL:
				// Expects selectionArgs {user id}. Each of that user's weight records gets two
				// correlated counts computed per row: photo records and custom item values whose
				// _id_weight_record equals the record's _id; a record with neither gets 0 and 0,
				// not NULL, because COUNT(*) over no rows is 0.
				if (sortOrder != null) {
					sqlBuilder.append(", (SELECT COUNT(*) FROM tbl_photorecord" +
							" WHERE _id_weight_record=tbl_weightrecord._id" +
							") AS photo_count_record, " +
							"(SELECT COUNT(*) FROM tbl_customitemvalue" +
							" WHERE _id_weight_record=tbl_weightrecord._id" +
							") AS custom_item_count_record" +
							" FROM tbl_weightrecord" +
							" WHERE tbl_weightrecord._id_user=?")
					.append(" ORDER BY ").append(sortOrder).append(";");
				} else {
					sqlBuilder.append(", (SELECT COUNT(*) FROM tbl_photorecord" +
							" WHERE _id_weight_record=tbl_weightrecord._id" +
							") AS photo_count_record, " +
							"(SELECT COUNT(*) FROM tbl_customitemvalue" +
							" WHERE _id_weight_record=tbl_weightrecord._id" +
							") AS custom_item_count_record" +
							" FROM tbl_weightrecord" +
							" WHERE tbl_weightrecord._id_user=?")
					.append(";");
				}
				
				cursor = sqLiteDatabase.rawQuery(sqlBuilder.toString(), selectionArgs);
				break;
			//virtual table PHOTORECORDSVIRTUAL (photo records joined with their weight records)
			case PHOTORECORDSVIRTUAL:
				// Expects selectionArgs {user id}. The LEFT JOIN keeps photo records whose
				// _id_weight_record matches no weight record, with the weight record's columns
				// NULL; because both tables carry _id and _id_user, a null projection returns
				// those names twice, so a caller needing one of them names it as
				// tbl_photorecord._id or tbl_weightrecord._id.
				if (sortOrder != null) {
					sqlBuilder.append(" FROM tbl_photorecord" +
							" LEFT JOIN tbl_weightrecord ON " +
							"tbl_photorecord._id_weight_record=" +
							"tbl_weightrecord._id" +
							" WHERE tbl_photorecord._id_user=?")
							
					.append(" ORDER BY ").append(sortOrder).append(";");
				} else {
					sqlBuilder.append(" FROM tbl_photorecord" +
							" LEFT JOIN tbl_weightrecord ON " +
							"tbl_photorecord._id_weight_record=" +
							"tbl_weightrecord._id" +
							" WHERE tbl_photorecord._id_user=?")
							
					.append(";");
				}
				
				cursor = sqLiteDatabase.rawQuery(sqlBuilder.toString(), selectionArgs);
				break;
			//virtual table WEIGHTRECORDSVIRTUALCUSTOMDETAILONE (weight records, counts of photo and custom item records
			//and the value of one custom item)
			case WEIGHTRECORDSVIRTUALCUSTOMDETAILONE:
				// Expects selectionArgs {custom item id, user id}: the item placeholder sits in
				// the JOIN's ON clause, which comes before the WHERE in the text, and placeholders
				// bind in text order. Filtering the item in ON rather than WHERE keeps weight
				// records with no value for that item, and their customdetail_one becomes -1
				// through IFNULL; with args {"4", "2"}, a record of user 2 holding value 31 for
				// item 4 gets 31, one without gets -1.
				if (sortOrder != null) {
					sqlBuilder.append(", " +
							"(SELECT COUNT(*) FROM tbl_photorecord" +
							" WHERE _id_weight_record=tbl_weightrecord._id" +
							") AS photo_count_record, " +
							"(SELECT COUNT(*) FROM tbl_customitemvalue" +
							" WHERE _id_weight_record=tbl_weightrecord._id" +
							") AS custom_item_count_record, " + 
							"IFNULL(tbl_customitemvalue_one.value, -1) AS " +
							"customdetail_one" +
							" FROM tbl_weightrecord" +
							" LEFT OUTER JOIN tbl_customitemvalue AS tbl_customitemvalue_one" +
							" ON tbl_weightrecord._id=tbl_customitemvalue_one._id_weight_record" +
							" AND tbl_customitemvalue_one._id_custom_item=?" +
							" WHERE tbl_weightrecord._id_user=?")
					.append(" ORDER BY ").append(sortOrder).append(";");
				} else {
					sqlBuilder.append(", " +
							"(SELECT COUNT(*) FROM tbl_photorecord" +
							" WHERE _id_weight_record=tbl_weightrecord._id" +
							") AS photo_count_record, " +
							"(SELECT COUNT(*) FROM tbl_customitemvalue" +
							" WHERE _id_weight_record=tbl_weightrecord._id" +
							") AS custom_item_count_record, " +
							"IFNULL(tbl_customitemvalue_one.value, -1) AS " +
							"customdetail_one" +
							" FROM tbl_weightrecord" +
							" LEFT OUTER JOIN tbl_customitemvalue AS tbl_customitemvalue_one" +
							" ON tbl_weightrecord._id=tbl_customitemvalue_one._id_weight_record" +
							" AND tbl_customitemvalue_one._id_custom_item=?" +
							" WHERE tbl_weightrecord._id_user=?")
					.append(";");
				}
				
				cursor = sqLiteDatabase.rawQuery(sqlBuilder.toString(), selectionArgs);
				break;
			//virtual table WEIGHTRECORDSVIRTUALCUSTOMDETAILTWO (weight records, counts of photo and custom item records
			//and the values of two custom items)
			case WEIGHTRECORDSVIRTUALCUSTOMDETAILTWO:
				// Same shape with a second aliased join; selectionArgs are {first item id, second
				// item id, user id}, and each missing value turns into -1 on its own, so a record
				// with only the second item filled gets customdetail_one -1 and its value in
				// customdetail_two.
				if (sortOrder != null) {
					sqlBuilder.append(", " +
							"(SELECT COUNT(*) FROM tbl_photorecord" +
							" WHERE _id_weight_record=tbl_weightrecord._id" +
							") AS photo_count_record, " +
							"(SELECT COUNT(*) FROM tbl_customitemvalue" +
							" WHERE _id_weight_record=tbl_weightrecord._id" +
							") AS custom_item_count_record, " +
							"IFNULL(tbl_customitemvalue_one.value, -1) AS " +
							"customdetail_one, " +
							"IFNULL(tbl_customitemvalue_two.value, -1) AS " +
							"customdetail_two" +
							" FROM tbl_weightrecord" +
							" LEFT OUTER JOIN tbl_customitemvalue AS tbl_customitemvalue_one" +
							" ON tbl_weightrecord._id=tbl_customitemvalue_one._id_weight_record" +
							" AND tbl_customitemvalue_one._id_custom_item=?" +
							" LEFT OUTER JOIN tbl_customitemvalue AS tbl_customitemvalue_two" +
							" ON tbl_weightrecord._id=tbl_customitemvalue_two._id_weight_record" +
							" AND tbl_customitemvalue_two._id_custom_item=?" +
							" WHERE tbl_weightrecord._id_user=?")
					.append(" ORDER BY ").append(sortOrder).append(";");
				} else {
					sqlBuilder.append(", " +
							"(SELECT COUNT(*) FROM tbl_photorecord" +
							" WHERE _id_weight_record=tbl_weightrecord._id" +
							") AS photo_count_record, " +
							"(SELECT COUNT(*) FROM tbl_customitemvalue" +
							" WHERE _id_weight_record=tbl_weightrecord._id" +
							") AS custom_item_count_record, " +
							"IFNULL(tbl_customitemvalue_one.value, -1) AS " +
							"customdetail_one, " +
							"IFNULL(tbl_customitemvalue_two.value, -1) AS " +
							"customdetail_two" +
							" FROM tbl_weightrecord" +
							" LEFT OUTER JOIN tbl_customitemvalue AS tbl_customitemvalue_one" +
							" ON tbl_weightrecord._id=tbl_customitemvalue_one._id_weight_record" +
							" AND tbl_customitemvalue_one._id_custom_item=?" +
							" LEFT OUTER JOIN tbl_customitemvalue AS tbl_customitemvalue_two" +
							" ON tbl_weightrecord._id=tbl_customitemvalue_two._id_weight_record" +
							" AND tbl_customitemvalue_two._id_custom_item=?" +
							" WHERE tbl_weightrecord._id_user=?")
					.append(";");
				}
				
				cursor = sqLiteDatabase.rawQuery(sqlBuilder.toString(), selectionArgs);
				break;
			//virtual table WEIGHTRECORDSVIRTUALCUSTOMDETAILTHREE (weight records, counts of photo and custom item records
			//and the values of three custom items)
			case WEIGHTRECORDSVIRTUALCUSTOMDETAILTHREE:
				// Three aliased joins; selectionArgs must be {first item id, second item id, third
				// item id, user id}, four entries in that order, since the user placeholder comes
				// last in the text.
				if (sortOrder != null) {
					sqlBuilder.append(", " +
							"(SELECT COUNT(*) FROM tbl_photorecord" +
							" WHERE _id_weight_record=tbl_weightrecord._id" +
							") AS photo_count_record, " +
							"(SELECT COUNT(*) FROM tbl_customitemvalue" +
							" WHERE _id_weight_record=tbl_weightrecord._id" +
							") AS custom_item_count_record, " +
							"IFNULL(tbl_customitemvalue_one.value, -1) AS " +
							"customdetail_one, " +
							"IFNULL(tbl_customitemvalue_two.value, -1) AS " +
							"customdetail_two, " +
							"IFNULL(tbl_customitemvalue_three.value, -1) AS " +
							"customdetail_three" +
							" FROM tbl_weightrecord" +
							" LEFT OUTER JOIN tbl_customitemvalue AS tbl_customitemvalue_one" +
							" ON tbl_weightrecord._id=tbl_customitemvalue_one._id_weight_record" +
							" AND tbl_customitemvalue_one._id_custom_item=?" +
							" LEFT OUTER JOIN tbl_customitemvalue AS tbl_customitemvalue_two" +
							" ON tbl_weightrecord._id=tbl_customitemvalue_two._id_weight_record" +
							" AND tbl_customitemvalue_two._id_custom_item=?" +
							" LEFT OUTER JOIN tbl_customitemvalue AS tbl_customitemvalue_three" +
							" ON tbl_weightrecord._id=tbl_customitemvalue_three._id_weight_record" +
							" AND tbl_customitemvalue_three._id_custom_item=?" +
							" WHERE tbl_weightrecord._id_user=?")
					.append(" ORDER BY ").append(sortOrder).append(";");
				} else {
					sqlBuilder.append(", " +
							"(SELECT COUNT(*) FROM tbl_photorecord" +
							" WHERE _id_weight_record=tbl_weightrecord._id" +
							") AS photo_count_record, " +
							"(SELECT COUNT(*) FROM tbl_customitemvalue" +
							" WHERE _id_weight_record=tbl_weightrecord._id" +
							") AS custom_item_count_record, " +
							"IFNULL(tbl_customitemvalue_one.value, -1) AS " +
							"customdetail_one, " +
							"IFNULL(tbl_customitemvalue_two.value, -1) AS " +
							"customdetail_two, " +
							"IFNULL(tbl_customitemvalue_three.value, -1) AS " +
							"customdetail_three" +
							" FROM tbl_weightrecord" +
							" LEFT OUTER JOIN tbl_customitemvalue AS tbl_customitemvalue_one" +
							" ON tbl_weightrecord._id=tbl_customitemvalue_one._id_weight_record" +
							" AND tbl_customitemvalue_one._id_custom_item=?" +
							" LEFT OUTER JOIN tbl_customitemvalue AS tbl_customitemvalue_two" +
							" ON tbl_weightrecord._id=tbl_customitemvalue_two._id_weight_record" +
							" AND tbl_customitemvalue_two._id_custom_item=?" +
							" LEFT OUTER JOIN tbl_customitemvalue AS tbl_customitemvalue_three" +
							" ON tbl_weightrecord._id=tbl_customitemvalue_three._id_weight_record" +
							" AND tbl_customitemvalue_three._id_custom_item=?" +
							" WHERE tbl_weightrecord._id_user=?")
					.append(";");
				}
				
				cursor = sqLiteDatabase.rawQuery(sqlBuilder.toString(), selectionArgs);
				break;
			//virtual table WEIGHTRECORDSVIRTUALCUSTOMDETAILONESIMPLE (one custom item value and corresponding weight record)
			case WEIGHTRECORDSVIRTUALCUSTOMDETAILONESIMPLE:
				// Unlike the other detail views this is an inner join over a comma FROM list: only
				// weight records that have a value for the item in selectionArgs {custom item id}
				// appear, and with no user condition they come from all users. "_id" refers to
				// tbl_weightrecord because the subquery exposes only _id_weight_record and value.
				if (sortOrder != null) {
					sqlBuilder.append(", value" +
							" FROM tbl_weightrecord, " +
							"(SELECT _id_weight_record, value" +
							" FROM tbl_customitemvalue" +
							" WHERE _id_custom_item=?)" +
							" WHERE _id = _id_weight_record")
					.append(" ORDER BY ").append(sortOrder).append(";");
				} else {
					sqlBuilder.append(", value" +
							" FROM tbl_weightrecord, " +
							"(SELECT _id_weight_record, value" +
							" FROM tbl_customitemvalue" +
							" WHERE _id_custom_item=?)" +
							" WHERE _id = _id_weight_record")
					.append(";");
				}
				
				cursor = sqLiteDatabase.rawQuery(sqlBuilder.toString(), selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		
		//register content watcher URI for the passed content URI
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		
		// Same registration as in query, so a notifyChange on the view's URI, or on a row URI
		// below it as insert sends, marks this cursor changed.
		return cursor;
	}
	

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
	 */
	@Override
	public synchronized Uri insert(Uri uri, ContentValues contentValues) {
		//get a writable database object to perform the insert
		SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
		
		// Only whole-table URIs are accepted: a row-id or virtual URI goes to default and throws
		// IllegalArgumentException, while a matched table whose insert fails breaks out to the
		// SQLException after the switch.
		switch (uriMatcher.match(uri)) {
			case USERS:
				//if insert was successful, the identifier for the new row is returned
				long rowId = sqLiteDatabase.insert("tbl_user", null, contentValues);
				
				//if insert was unsuccessful, the identifier will be negative
				if (rowId > 0) {
					//this is the Uri which is returned by the function
					//it consists of the content Uri (scheme, authority, path) appended with the identifier for the new row (same as in database)
					Uri uriToReturn = ContentUris.withAppendedId(Users.contentUri, rowId);
					//notify the observers of this content URI about the new row
					getContext().getContentResolver().notifyChange(uriToReturn, null);
					return uriToReturn;
				}
				// Reached only when insert returned -1, which is how SQLiteDatabase.insert reports
				// a failed row instead of throwing; row ids start at 1, so the "> 0" test
				// separates success from failure.
				break;
			case USERSETTINGS:
				// rowId, declared in the first case, stays in scope here because the whole switch
				// body is one block; each case assigns it before reading it.
				rowId = sqLiteDatabase.insert("tbl_user_setting", null, contentValues);
				if (rowId > 0) {
					Uri uriToReturn = ContentUris.withAppendedId(UserSettings.contentUri, rowId);
					getContext().getContentResolver().notifyChange(uriToReturn, null);
					return uriToReturn;
				}
				break;
			case WEIGHTGOALS:
				rowId = sqLiteDatabase.insert("tbl_weightgoal", null, contentValues);
				if (rowId > 0) {
					Uri uriToReturn = ContentUris.withAppendedId(WeightGoals.contentUri, rowId);
					getContext().getContentResolver().notifyChange(uriToReturn, null);
					return uriToReturn;
				}
				break;
			case WEIGHTRECORDS:
				// A new weight record changes the rows of the four weight-record views, so each
				// view's contentUri is notified with the new row id appended, which reaches
				// cursors registered on the view URI through descendant notification; the table's
				// own row URI is notified last and returned.
				rowId = sqLiteDatabase.insert("tbl_weightrecord", null, contentValues);
				if (rowId > 0) {
					ContentResolver contentResolver = getContext().getContentResolver();
					//also notify the virtual tables which include the weight records
					contentResolver.notifyChange(ContentUris.withAppendedId(WeightRecordsVirtual.contentUri, rowId), null);
					contentResolver.notifyChange(ContentUris.withAppendedId(WeightRecordsCustomDetailOne.contentUri, rowId), null);
					contentResolver.notifyChange(ContentUris.withAppendedId(WeightRecordsCustomDetailTwo.contentUri, rowId), null);
					contentResolver.notifyChange(ContentUris.withAppendedId(WeightRecordsCustomDetailThree.contentUri, rowId), null);
					Uri uriToReturn = ContentUris.withAppendedId(WeightRecords.contentUri, rowId);
					contentResolver.notifyChange(uriToReturn, null);
					return uriToReturn;
				}
				break;
			case PHOTORECORDS:
				// A new photo changes photo_count_record in the four weight-record views and the
				// rows of PhotoRecordsVirtual, so all five are notified before the photo record's
				// own row URI.
				rowId = sqLiteDatabase.insert("tbl_photorecord", null, contentValues);
				if (rowId > 0) {
					ContentResolver contentResolver = getContext().getContentResolver();
					//also notify the virtual tables which include the photo records or their counts
					contentResolver.notifyChange(ContentUris.withAppendedId(WeightRecordsVirtual.contentUri, rowId), null);
					contentResolver.notifyChange(ContentUris.withAppendedId(WeightRecordsCustomDetailOne.contentUri, rowId), null);
					contentResolver.notifyChange(ContentUris.withAppendedId(WeightRecordsCustomDetailTwo.contentUri, rowId), null);
					contentResolver.notifyChange(ContentUris.withAppendedId(WeightRecordsCustomDetailThree.contentUri, rowId), null);
					contentResolver.notifyChange(ContentUris.withAppendedId(PhotoRecordsVirtual.contentUri, rowId), null);
					Uri uriToReturn = ContentUris.withAppendedId(PhotoRecords.contentUri, rowId);
					contentResolver.notifyChange(uriToReturn, null);
					return uriToReturn;
				}
				break;
			case SETTINGS:
				rowId = sqLiteDatabase.insert("tbl_setting", null, contentValues);
				if (rowId > 0) {
					Uri uriToReturn = ContentUris.withAppendedId(Settings.contentUri, rowId);
					getContext().getContentResolver().notifyChange(uriToReturn, null);
					return uriToReturn;
				}
				break;
			case ALARMS:
				rowId = sqLiteDatabase.insert("tbl_alarm", null, contentValues);
				if (rowId > 0) {
					Uri uriToReturn = ContentUris.withAppendedId(Alarms.contentUri, rowId);
					getContext().getContentResolver().notifyChange(uriToReturn, null);
					return uriToReturn;
				}
				break;
			case CUSTOMITEMS:
				rowId = sqLiteDatabase.insert("tbl_customitem", null, contentValues);
				if (rowId > 0) {
					Uri uriToReturn = ContentUris.withAppendedId(CustomItems.contentUri, rowId);
					getContext().getContentResolver().notifyChange(uriToReturn, null);
					return uriToReturn;
				}
				break;
			case CUSTOMITEMVALUES:
				// The weight-record views carry custom_item_count_record and the customdetail
				// values, so they are notified; PhotoRecordsVirtual does not read
				// tbl_customitemvalue and is left out.
				rowId = sqLiteDatabase.insert("tbl_customitemvalue", null, contentValues);
				if (rowId > 0) {
					ContentResolver contentResolver = getContext().getContentResolver();
					//also notify the virtual tables which include the custom item values or their counts
					contentResolver.notifyChange(ContentUris.withAppendedId(WeightRecordsVirtual.contentUri, rowId), null);
					contentResolver.notifyChange(ContentUris.withAppendedId(WeightRecordsCustomDetailOne.contentUri, rowId), null);
					contentResolver.notifyChange(ContentUris.withAppendedId(WeightRecordsCustomDetailTwo.contentUri, rowId), null);
					contentResolver.notifyChange(ContentUris.withAppendedId(WeightRecordsCustomDetailThree.contentUri, rowId), null);
					Uri uriToReturn = ContentUris.withAppendedId(CustomItemValues.contentUri, rowId);
					contentResolver.notifyChange(uriToReturn, null);
					return uriToReturn;
				}
				break;
			case WIDGETSETTINGS:
				rowId = sqLiteDatabase.insert("tbl_widgetsetting", null, contentValues);
				if (rowId > 0) {
					Uri uriToReturn = ContentUris.withAppendedId(WidgetSettings.contentUri, rowId);
					getContext().getContentResolver().notifyChange(uriToReturn, null);
					return uriToReturn;
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		
		// Thrown for a matched table whose insert returned -1, so callers never receive a null Uri
		// from this method.
		throw new SQLException("Problem while inserting into database, uri: " + uri);
	}
	

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#onCreate()
	 */
	@Override
	public synchronized boolean onCreate() {
		//instantiate the database helper (don't open a new connection to the database yet)
		databaseHelper = new WeightMeterDatabaseHelper(getContext());
		// Returning true reports a successful load; no database work happens here, so an open or
		// schema error surfaces on the first query or write.
		return true;
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, java.lang.String, java.lang.String[])
	 */
	@Override
	public synchronized int update(Uri uri, ContentValues contentValues, String selection,
			String[] selectionArgs) {
		//get a writable database object to perform the update(s)
		SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
		
		//number of rows affected will be returned
		int rowsAffected = 0;
		// Whole-table cases pass selection and selectionArgs through unchanged, so a null
		// selection updates every row of the table; the "_ID" cases put the row id in front of the
		// caller's condition.
		switch (uriMatcher.match(uri)) {
			case USERS:
				rowsAffected = sqLiteDatabase.update("tbl_user", contentValues, selection, selectionArgs);
				break;
			case USERS_ID:
				// With a non-empty selection the id is ANDed in front, so ".../alarms/3" with
				// selection "active=?" and args {"1"} gives "_id=3 AND active=?", and the args
				// still bind to the caller's placeholders because the id is inlined as text.
				String id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					// With a null or empty selection the where clause has no placeholders, so null
					// is passed and any selectionArgs the caller supplied are not used.
					rowsAffected = sqLiteDatabase.update("tbl_user", contentValues, "_id=" + id, null);
				} else {
					rowsAffected = sqLiteDatabase.update("tbl_user", contentValues, "_id=" + id + " AND " + selection, selectionArgs);
				}
				break;
			case USERSETTINGS:
				rowsAffected = sqLiteDatabase.update("tbl_user_setting", contentValues, selection, selectionArgs);
				break;
			case USERSETTINGS_ID:
				// id was declared in the USERS_ID case; the shared switch block keeps it in scope,
				// and every "_ID" case reassigns it before use.
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsAffected = sqLiteDatabase.update("tbl_user_setting", contentValues, "_id=" + id, null);
				} else {
					rowsAffected = sqLiteDatabase.update("tbl_user_setting", contentValues, "_id=" + id + " AND " + selection, selectionArgs);
				}
				break;
			case WEIGHTGOALS:
				rowsAffected = sqLiteDatabase.update("tbl_weightgoal", contentValues, selection, selectionArgs);
				break;
			case WEIGHTGOALS_ID:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsAffected = sqLiteDatabase.update("tbl_weightgoal", contentValues, "_id=" + id, null);
				} else {
					rowsAffected = sqLiteDatabase.update("tbl_weightgoal", contentValues, "_id=" + id + " AND " + selection, selectionArgs);
				}
				break;
			case WEIGHTRECORDS:
				rowsAffected = sqLiteDatabase.update("tbl_weightrecord", contentValues, selection, selectionArgs);
				break;
			case WEIGHTRECORDS_ID:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsAffected = sqLiteDatabase.update("tbl_weightrecord", contentValues, "_id=" + id, null);
				} else {
					rowsAffected = sqLiteDatabase.update("tbl_weightrecord", contentValues, "_id=" + id + " AND " + selection, selectionArgs);
				}
				break;
			case PHOTORECORDS:
				rowsAffected = sqLiteDatabase.update("tbl_photorecord", contentValues, selection, selectionArgs);
				break;
			case PHOTORECORDS_ID:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsAffected = sqLiteDatabase.update("tbl_photorecord", contentValues, "_id=" + id, null);
				} else {
					rowsAffected = sqLiteDatabase.update("tbl_photorecord", contentValues, "_id=" + id + " AND " + selection, selectionArgs);
				}
				break;
			case SETTINGS:
				rowsAffected = sqLiteDatabase.update("tbl_setting", contentValues, selection, selectionArgs);
				break;
			case SETTINGS_ID:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsAffected = sqLiteDatabase.update("tbl_setting", contentValues, "_id=" + id, null);
				} else {
					rowsAffected = sqLiteDatabase.update("tbl_setting", contentValues, "_id=" + id + " AND " + selection, selectionArgs);
				}
				break;
			case ALARMS:
				rowsAffected = sqLiteDatabase.update("tbl_alarm", contentValues, selection, selectionArgs);
				break;
			case ALARMS_ID:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsAffected = sqLiteDatabase.update("tbl_alarm", contentValues, "_id=" + id, null);
				} else {
					rowsAffected = sqLiteDatabase.update("tbl_alarm", contentValues, "_id=" + id + " AND " + selection, selectionArgs);
				}
				break;
			case CUSTOMITEMS:
				rowsAffected = sqLiteDatabase.update("tbl_customitem", contentValues, selection, selectionArgs);
				break;
			case CUSTOMITEMS_ID:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsAffected = sqLiteDatabase.update("tbl_customitem", contentValues, "_id=" + id, null);
				} else {
					rowsAffected = sqLiteDatabase.update("tbl_customitem", contentValues, "_id=" + id + " AND " + selection, selectionArgs);
				}
				break;
			case CUSTOMITEMVALUES:
				rowsAffected = sqLiteDatabase.update("tbl_customitemvalue", contentValues, selection, selectionArgs);
				break;
			case CUSTOMITEMVALUES_ID:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsAffected = sqLiteDatabase.update("tbl_customitemvalue", contentValues, "_id=" + id, null);
				} else {
					rowsAffected = sqLiteDatabase.update("tbl_customitemvalue", contentValues, "_id=" + id + " AND " + selection, selectionArgs);
				}
				break;
			case WIDGETSETTINGS:
				rowsAffected = sqLiteDatabase.update("tbl_widgetsetting", contentValues, selection, selectionArgs);
				break;
			case WIDGETSETTINGS_ID:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsAffected = sqLiteDatabase.update("tbl_widgetsetting", contentValues, "_id=" + id, null);
				} else {
					rowsAffected = sqLiteDatabase.update("tbl_widgetsetting", contentValues, "_id=" + id + " AND " + selection, selectionArgs);
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		
		// Nothing is notified when no row changed. The URI is matched again to pick extra views:
		// weight record and custom value changes reach the four weight-record views, photo changes
		// reach PhotoRecordsVirtual, and these extra notifications use the views' contentUri
		// without a row id.
		if (rowsAffected > 0) {
			ContentResolver contentResolver = getContext().getContentResolver();
			//notify registered content observers on the content resolver that the content URI has changed
			contentResolver.notifyChange(uri, null);
			//if weight record has changed, also notify changes for the virtual tables
			if (uriMatcher.match(uri) == WEIGHTRECORDS || uriMatcher.match(uri) == WEIGHTRECORDS_ID) {
				contentResolver.notifyChange(WeightRecordsVirtual.contentUri, null);
				contentResolver.notifyChange(WeightRecordsCustomDetailOne.contentUri, null);
				contentResolver.notifyChange(WeightRecordsCustomDetailTwo.contentUri, null);
				contentResolver.notifyChange(WeightRecordsCustomDetailThree.contentUri, null);
			}
			else if (uriMatcher.match(uri) == CUSTOMITEMVALUES || uriMatcher.match(uri) == CUSTOMITEMVALUES_ID) {
				contentResolver.notifyChange(WeightRecordsVirtual.contentUri, null);
				contentResolver.notifyChange(WeightRecordsCustomDetailOne.contentUri, null);
				contentResolver.notifyChange(WeightRecordsCustomDetailTwo.contentUri, null);
				contentResolver.notifyChange(WeightRecordsCustomDetailThree.contentUri, null);
			}
			//photo records are included in the virtual table "PhotoRecordsVirtual",
			//which gets notified when the photo records have changed
			else if (uriMatcher.match(uri) == PHOTORECORDS || uriMatcher.match(uri) == PHOTORECORDS_ID) {
				contentResolver.notifyChange(PhotoRecordsVirtual.contentUri, null);
			}
		}
		
		// Logged at debug level for every matched update, zero-row updates included.
		Log.d(LOG_TAG, "Updated " + rowsAffected + " entries in " + uri);
		
		return rowsAffected;
	}
	
	/* (non-Javadoc)
	 * @see android.content.ContentProvider#getType(android.net.Uri)
	 * returns the MIME type for a content URI
	 */
	@Override
	public synchronized String getType(Uri uri) {
		// Only whole-table codes have a MIME type; row-id URIs and virtual paths fall to default
		// and throw, so asking for the type of ".../users/5" raises IllegalArgumentException
		// instead of returning an item type.
		switch (uriMatcher.match(uri)) {
			case USERS:
				return CONTENT_TYPE_PREFIX + "users";
			case USERSETTINGS:
				return CONTENT_TYPE_PREFIX + "usersettings";
			case WEIGHTGOALS:
				return CONTENT_TYPE_PREFIX + "weightgoals";
			case WEIGHTRECORDS:
				return CONTENT_TYPE_PREFIX + "weightrecords";
			case PHOTORECORDS:
				return CONTENT_TYPE_PREFIX + "photorecords";
			case SETTINGS:
				return CONTENT_TYPE_PREFIX + "settings";
			case ALARMS:
				return CONTENT_TYPE_PREFIX + "alarms";
			case CUSTOMITEMS:
				return CONTENT_TYPE_PREFIX + "customitems";
			case CUSTOMITEMVALUES:
				return CONTENT_TYPE_PREFIX + "customitemvalues";
			case WIDGETSETTINGS:
				return CONTENT_TYPE_PREFIX + "widgetsettings";
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
	 */
	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		//get a writable database object to perform the deletion(s)
		SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
		
		int rowsAffected = 0;
		
		// Same routing as update: whole-table URIs pass selection through, so a null selection
		// deletes every row of the table, and "_ID" URIs inline the row id, so ".../weightgoals/8"
		// deletes at most row 8, and only if any extra selection also matches it.
		switch (uriMatcher.match(uri)) {
			case USERS:
				rowsAffected = sqLiteDatabase.delete("tbl_user", selection, selectionArgs);
				break;
			case USERS_ID:
				String id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsAffected = sqLiteDatabase.delete("tbl_user", "_id=" + id, null);
				} else {
					rowsAffected = sqLiteDatabase.delete("tbl_user", "_id=" + id + " AND " + selection, selectionArgs);
				}
				break;
			case USERSETTINGS:
				rowsAffected = sqLiteDatabase.delete("tbl_user_setting", selection, selectionArgs);
				break;
			case USERSETTINGS_ID:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsAffected = sqLiteDatabase.delete("tbl_user_setting", "_id=" + id, null);
				} else {
					rowsAffected = sqLiteDatabase.delete("tbl_user_setting", "_id=" + id + " AND " + selection, selectionArgs);
				}
				break;
			case WEIGHTGOALS:
				rowsAffected = sqLiteDatabase.delete("tbl_weightgoal", selection, selectionArgs);
				break;
			case WEIGHTGOALS_ID:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsAffected = sqLiteDatabase.delete("tbl_weightgoal", "_id=" + id, null);
				} else {
					rowsAffected = sqLiteDatabase.delete("tbl_weightgoal", "_id=" + id + " AND " + selection, selectionArgs);
				}
				break;
			case WEIGHTRECORDS:
				rowsAffected = sqLiteDatabase.delete("tbl_weightrecord", selection, selectionArgs);
				break;
			case WEIGHTRECORDS_ID:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsAffected = sqLiteDatabase.delete("tbl_weightrecord", "_id=" + id, null);
				} else {
					rowsAffected = sqLiteDatabase.delete("tbl_weightrecord", "_id=" + id + " AND " + selection, selectionArgs);
				}
				break;
			case PHOTORECORDS:
				rowsAffected = sqLiteDatabase.delete("tbl_photorecord", selection, selectionArgs);
				break;
			case PHOTORECORDS_ID:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsAffected = sqLiteDatabase.delete("tbl_photorecord", "_id=" + id, null);
				} else {
					rowsAffected = sqLiteDatabase.delete("tbl_photorecord", "_id=" + id + " AND " + selection, selectionArgs);
				}
				break;
			case SETTINGS:
				rowsAffected = sqLiteDatabase.delete("tbl_setting", selection, selectionArgs);
				break;
			case SETTINGS_ID:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsAffected = sqLiteDatabase.delete("tbl_setting", "_id=" + id, null);
				} else {
					rowsAffected = sqLiteDatabase.delete("tbl_setting", "_id=" + id + " AND " + selection, selectionArgs);
				}
				break;
			case ALARMS:
				rowsAffected = sqLiteDatabase.delete("tbl_alarm", selection, selectionArgs);
				break;
			case ALARMS_ID:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsAffected = sqLiteDatabase.delete("tbl_alarm", "_id=" + id, null);
				} else {
					rowsAffected = sqLiteDatabase.delete("tbl_alarm", "_id=" + id + " AND " + selection, selectionArgs);
				}
				break;
			case CUSTOMITEMS:
				rowsAffected = sqLiteDatabase.delete("tbl_customitem", selection, selectionArgs);
				break;
			case CUSTOMITEMS_ID:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsAffected = sqLiteDatabase.delete("tbl_customitem", "_id=" + id, null);
				} else {
					rowsAffected = sqLiteDatabase.delete("tbl_customitem", "_id=" + id + " AND " + selection, selectionArgs);
				}
				break;
			case CUSTOMITEMVALUES:
				rowsAffected = sqLiteDatabase.delete("tbl_customitemvalue", selection, selectionArgs);
				break;
			case CUSTOMITEMVALUES_ID:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsAffected = sqLiteDatabase.delete("tbl_customitemvalue", "_id=" + id, null);
				} else {
					rowsAffected = sqLiteDatabase.delete("tbl_customitemvalue", "_id=" + id + " AND " + selection, selectionArgs);
				}
				break;
			case WIDGETSETTINGS:
				rowsAffected = sqLiteDatabase.delete("tbl_widgetsetting", selection, selectionArgs);
				break;
			case WIDGETSETTINGS_ID:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsAffected = sqLiteDatabase.delete("tbl_widgetsetting", "_id=" + id, null);
				} else {
					rowsAffected = sqLiteDatabase.delete("tbl_widgetsetting", "_id=" + id + " AND " + selection, selectionArgs);
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		
		// After at least one deletion the URI is notified and matched again; photo deletions reach
		// PhotoRecordsVirtual and the four weight-record views, which count photos per record,
		// while weight record and custom value deletions reach the four weight-record views.
		if (rowsAffected > 0) {
			ContentResolver contentResolver = getContext().getContentResolver();
			contentResolver.notifyChange(uri, null);
			//if weight record has been deleted, notify the virtual tables as well
			if (uriMatcher.match(uri) == WEIGHTRECORDS || uriMatcher.match(uri) == WEIGHTRECORDS_ID) {
				contentResolver.notifyChange(WeightRecordsVirtual.contentUri, null);
				contentResolver.notifyChange(WeightRecordsCustomDetailOne.contentUri, null);
				contentResolver.notifyChange(WeightRecordsCustomDetailTwo.contentUri, null);
				contentResolver.notifyChange(WeightRecordsCustomDetailThree.contentUri, null);
			}
			else if (uriMatcher.match(uri) == PHOTORECORDS || uriMatcher.match(uri) == PHOTORECORDS_ID) {
				contentResolver.notifyChange(PhotoRecordsVirtual.contentUri, null);
				contentResolver.notifyChange(WeightRecordsVirtual.contentUri, null);
				contentResolver.notifyChange(WeightRecordsCustomDetailOne.contentUri, null);
				contentResolver.notifyChange(WeightRecordsCustomDetailTwo.contentUri, null);
				contentResolver.notifyChange(WeightRecordsCustomDetailThree.contentUri, null);
			}
			else if (uriMatcher.match(uri) == CUSTOMITEMVALUES || uriMatcher.match(uri) == CUSTOMITEMVALUES_ID) {
				contentResolver.notifyChange(WeightRecordsVirtual.contentUri, null);
				contentResolver.notifyChange(WeightRecordsCustomDetailOne.contentUri, null);
				contentResolver.notifyChange(WeightRecordsCustomDetailTwo.contentUri, null);
				contentResolver.notifyChange(WeightRecordsCustomDetailThree.contentUri, null);
			}
		}
		
		// Logged for every matched delete, including ones that removed nothing.
		Log.d(LOG_TAG, "Deleted " + rowsAffected + " entries in " + uri);
		
		return rowsAffected;
	}
	
	/**
	 * allows insertion of multiple rows at once via bulkInsert
	 * 
	 * @param uri the content Uri of the table to insert the rows
	 * @param contentValues the array of contentValues to be inserted
	 * @return the number of inserted rows (0 if the transaction failed)
	 */
	@Override
	public synchronized int bulkInsert(Uri uri, ContentValues[] contentValues) {
		//get a writable database object to perform the insert
		SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
		
		// Only usersettings supports batch insert; every other URI, row-id forms included, throws
		// IllegalArgumentException before any transaction starts.
		switch (uriMatcher.match(uri)) {
			case USERSETTINGS:
				int insertCount = 0;
				// All rows go through one transaction so they commit together.
				// SQLiteDatabase.insert returns -1 for a failed row instead of throwing, so such a
				// row is skipped and not counted while the others still commit: three values of
				// which one fails give insertCount 2.
				try{
					Log.d(LOG_TAG, "insert transaction begins");
					sqLiteDatabase.beginTransaction();
					// A null array skips the loop, so an empty transaction commits, the method
					// returns 0 and no notification is sent.
					if (contentValues != null){
						for (ContentValues cv : contentValues){
							if (sqLiteDatabase.insert("tbl_user_setting", null, cv) > 0){
								insertCount++;
							}
						}
					}
					// Marking success only after the loop means an exception inside it skips this
					// line, and endTransaction in finally then rolls back every row of the batch.
					sqLiteDatabase.setTransactionSuccessful();
					Log.d(LOG_TAG, "transaction set to successful");
				}
				catch (Exception e) {
					Log.e(LOG_TAG, "error in transaction " + e.toString());
					//the transaction is rolled back, so no rows have been inserted
					insertCount = 0;
				}
				finally {
					// Runs on both paths: it commits when setTransactionSuccessful was reached and
					// rolls back otherwise.
					sqLiteDatabase.endTransaction();
					Log.d(LOG_TAG, "transaction ended");
				}
	
				// One notification covers the whole batch and goes to the table URI only after the
				// transaction has ended, so observers that re-query read committed rows.
				if(insertCount > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				Log.d(LOG_TAG, "Inserted " + insertCount + " entries in " + uri);
				return insertCount;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	}
}
