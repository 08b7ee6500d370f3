/*
 * Builds and pushes the contents of app widgets that show a user's weight data. onStartCommand
 * reads the widget ids from the start intent, plus an optional prebuilt WidgetParcel for the last
 * active user. It resolves a user id for each widget from that widget's stored WidgetSetting or
 * from a fallback, then fills a RemoteViews layout from that user's WidgetParcel.
 * createWidgetParcel turns the stored user, newest record, smoothed weight and nearest weight goal
 * into display strings and marker flags. Parcels are cached per user id within one call, so
 * widgets showing the same user build their data once, and the service stops itself after the last
 * widget is updated.
 */
package com.brinoto.android.weightmeter.appwidgetprovider;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.brinoto.android.weightmeter.WeightMeterActivity;
import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.parcel.WidgetParcel;
import com.brinoto.android.weightmeter.pojos.User;
import com.brinoto.android.weightmeter.pojos.WeightGoal;
import com.brinoto.android.weightmeter.pojos.WeightRecord;
import com.brinoto.android.weightmeter.pojos.WidgetSetting;
import com.brinoto.android.weightmeter.util.BitmapLoader;
import com.brinoto.android.weightmeter.util.UnitConverter;
import com.brinoto.android.weightmeter.util.WeightMeterUtils;
import com.brinoto.android.weightmeterfree.R;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A started service that returns no binder; each start redraws the widgets named in its intent and
 * then stops.
 */
public class WidgetProviderServiceFree extends Service {

	/**
	 * Returns the display strings for one user, with three outcomes. An unknown user gets
	 * placeholder labels and an early return. A user without weight records gets dash labels plus
	 * goal text. A user with records gets formatted weights, a relative date for the newest
	 * record, marker flags and goal progress. goalWeightString is "-" whenever no goal applies,
	 * which onStartCommand uses to hide the goal views.
	 */
	private WidgetParcel createWidgetParcel(Context context, long userId)
	{
		WeightMeterDataAccess weightMeterDA = WeightMeterDataAccess.getInstance();
		ContentResolver cr = context.getContentResolver();
		
		String userName = "";
		User user = null;
		String workUnitString = "";
		String secUnitString = "";
		// Stays -1 only when the user is unknown; otherwise it holds the user's unit index, which
		// picks the number format in every switch below.
		int weightUnit = -1;
		
		double smoothedWeight = -1.0;
		
		boolean hasNote = false;
		boolean hasPhotos = false;
		boolean hasCustomItemValues = false;
		
		String smoothedWeightLabel = "";
		String lastWeightLabel = "";
		String currentDateLabel = "";
		
		WeightGoal nearestWeightGoal = null;
		
		String goalTitle = "";
		String goalWeightString = "";
		String goalDateString = "";
		
		String photoUri = null;
		int gender = 0;
		
		
		if(weightMeterDA.hasUser(cr, userId))
		{
			user = weightMeterDA.getUser(cr, userId);
			
			userName = user.getName();
			
			if(user.hasPhotoUri()) photoUri = user.getPhotoUri();
			gender  = user.getGender();
			
			String[] weightUnits = context.getResources().getStringArray(R.array.array_weightUnits);
			weightUnit = user.getWeightUnit();
			
			// The bounds check guards the array lookup; a unit index outside the array leaves both
			// unit strings empty, so labels for it carry no unit text.
			if((weightUnit >= 0) && (weightUnit <= weightUnits.length-1))
			{
				workUnitString = weightUnits[weightUnit];
				secUnitString = weightUnits[1]; // second unit is used for the pounds part of the stone display
			}
			
		}
		else
		{
			userName = context.getString(R.string.general_textNoUser);
			
			smoothedWeightLabel = "";
			lastWeightLabel = "";
			currentDateLabel = context.getString(R.string.general_textNoRecords);
			
			goalTitle = context.getString(R.string.general_textNoGoal); 
			goalDateString = "";
			goalWeightString = "-";
			
			// Early return, since there is nothing to query without a user; goalWeightString "-"
			// makes onStartCommand hide the goal line.
			return new WidgetParcel(userName, photoUri, gender, smoothedWeightLabel, lastWeightLabel, currentDateLabel, goalTitle, goalWeightString, goalDateString, hasNote, hasPhotos, hasCustomItemValues);
		}
		
		
		if(weightMeterDA.hasWeightRecordsForUser(cr, user.getUserId()))
		{
			// The trend label comes from the smoothed weight and the last-value label from the
			// newest record; both treat a negative weight as no value and print a dash instead.
			smoothedWeight = weightMeterDA.getSmoothedWeight(cr, userId);
			WeightRecord latestRecord = weightMeterDA.getNewestWeightRecord(cr, userId);
		
			TimeZone timeZoneUtc = TimeZone.getTimeZone("GMT");
			TimeZone timeZoneLocal = TimeZone.getDefault();
		
		// The unit index picks the precision: 0 and 1 use two decimals, 2 uses one, 4 splits into
		// two units, and any other value, including 3, falls to default with no decimals.
		switch (weightUnit) 
		{		
		default:
			
			if(smoothedWeight >= 0)
			{
				smoothedWeightLabel = String.format("%.0f " + workUnitString, 
						UnitConverter.convertWeight(smoothedWeight, 5, weightUnit));
			}
			else
			{
				smoothedWeightLabel = "- " + workUnitString;
			}
			
			if(latestRecord.getWeight() >= 0)
			{
				lastWeightLabel  = String.format("%.0f " + workUnitString,
						UnitConverter.convertWeight(latestRecord.getWeight(), 5, weightUnit));
			}
			else
			{
				lastWeightLabel = "- " + workUnitString;
			}
			
		break;
			
		case 0:
		case 1: // LBS
					
			if(smoothedWeight >= 0)
			{
				smoothedWeightLabel = String.format("%.2f " + workUnitString, 
						UnitConverter.convertWeight(smoothedWeight, 5, weightUnit));
			}
			else
			{
				smoothedWeightLabel = "- " + workUnitString;
			}
			
			if(latestRecord.getWeight() >= 0)
			{
				lastWeightLabel  = String.format("%.2f " + workUnitString,
						UnitConverter.convertWeight(latestRecord.getWeight(), 5, weightUnit));
			}
			else
			{
				lastWeightLabel = "- " + workUnitString;
			}
			
		break;

		case 2:
				
			if(smoothedWeight >= 0)
			{
				smoothedWeightLabel = String.format("%.1f " + workUnitString, 
						UnitConverter.convertWeight(smoothedWeight, 5, weightUnit));
			}
			else
			{
				smoothedWeightLabel = "- " + workUnitString;
			}
			
			if(latestRecord.getWeight() >= 0)
			{
				lastWeightLabel  = String.format("%.1f " + workUnitString,
						UnitConverter.convertWeight(latestRecord.getWeight(), 5, weightUnit));
			}
			else
			{
				lastWeightLabel = "- " + workUnitString;
			}
						
		break;
		
		case 4: // ST:LBS
					
			if(smoothedWeight >= 0)
			{
				// The converted value is split with Math.floor, e.g. 11.5 gives 11 whole units and
				// a 0.5 remainder; only the remainder is converted again and printed with one
				// decimal next to secUnitString.
				double weightStone_dbl = UnitConverter.convertWeight(smoothedWeight, 5, 4);
				double weightStone = Math.floor(weightStone_dbl);
				double weightPounds = UnitConverter.convertWeight(weightStone_dbl - weightStone, 4, 1);
				smoothedWeightLabel = String.format(Locale.getDefault(), "%.0f %s %.1f %s", weightStone, workUnitString, weightPounds, secUnitString);
			}
			else
			{
				// Both unit names are kept so the label has the same two-part shape even without a
				// value.
				smoothedWeightLabel = "- " + workUnitString + " - " + secUnitString;
			}
						
			if(latestRecord.getWeight() >= 0)
			{
				double weightStone_dbl = UnitConverter.convertWeight(latestRecord.getWeight(), 5, 4);
				double weightStone = Math.floor(weightStone_dbl);
				double weightPounds = UnitConverter.convertWeight(weightStone_dbl - weightStone, 4, 1);
				lastWeightLabel = String.format(Locale.getDefault(), "%.0f %s %.1f %s", weightStone, workUnitString, weightPounds, secUnitString);
			}
			else
			{
				lastWeightLabel = "- " + workUnitString + " - " + secUnitString;
			}
						
		break;
		}
	
			// The marker flags describe only the newest record, whether or not that record carries
			// a weight.
			hasNote = latestRecord.hasNote();
			hasPhotos = weightMeterDA.hasPhotoRecords(cr, latestRecord.getId());
			hasCustomItemValues = weightMeterDA.hasCustomItemValues(cr, latestRecord.getId());
		
			// get Current date
			Calendar cal = Calendar.getInstance();
			// setTime fixes the instant; switching cal to the local zone afterwards means its day
			// fields are read in local time, like cal2's, so daysBetween counts local calendar
			// days.
			cal.setTimeZone(timeZoneUtc);
			cal.setTime(latestRecord.getParsedDate());
			cal.setTimeZone(timeZoneLocal);
			
			Calendar cal2 = Calendar.getInstance();
			cal2.setTimeZone(timeZoneLocal);
			// A positive count means the record lies after now and a negative one before it, e.g.
			// 1 gives tomorrow, 5 gives in 5 days, and 31 or more falls through to a formatted
			// date.
			long daysBetween = WeightMeterUtils.daysBetween(cal2, cal);
			
			if(daysBetween == 0)
			{
				currentDateLabel = context.getString(R.string.general_textToday);
			}
			else
			{
				// first check if it's tomorrow or yesterday or in days format
				if(daysBetween > 0)
				{
					// yes it's a date in the future
					if(daysBetween == 1)
					{
						currentDateLabel = context.getString(R.string.general_textTomorrow);
					}
					else if (daysBetween < 31)
					{
						currentDateLabel = context.getString(R.string.general_textInXDays, daysBetween);
					}
					else
					{
						// Date format 0, 1 or 2 picks the pattern; any other value keeps the
						// dd.MM.yyyy default set here.
						String parseString = "dd.MM.yyyy";
						
						switch (user.getDateFormat()) {
						case 0:
							parseString = "dd.MM.yyyy";
							break;
						case 1:
							parseString = "MM.dd.yyyy";
							break;
						case 2:
							parseString = "yyyy.MM.dd";
							break;
						}
						
						currentDateLabel = latestRecord.formatDate(parseString, timeZoneLocal, Locale.getDefault());
					}
				}
				else
				{
					if(daysBetween == -1)
					{
						currentDateLabel = context.getString(R.string.general_textYesterday);
					}
					else if (daysBetween > -31)
					{
						// Counts from -2 to -30 are shown made positive with Math.abs, e.g. -4
						// becomes 4 days ago; -31 and below fall through to the formatted date.
						currentDateLabel = context.getString(R.string.general_textXDaysAgo, Math.abs(daysBetween));
					}
					else
					{
						String parseString = "dd.MM.yyyy";
						
						switch (user.getDateFormat()) {
						case 0:
							parseString = "dd.MM.yyyy";
							break;
						case 1:
							parseString = "MM.dd.yyyy";
							break;
						case 2:
							parseString = "yyyy.MM.dd";
							break;
						}
						
						currentDateLabel = latestRecord.formatDate(parseString, timeZoneLocal, Locale.getDefault());
					}
				}
			}
			
			if(user.hasWeightGoals())
			{
				// findNearestParcelIndex chooses the nearest goal from the goal parcels, the start
				// weight and the start date; its result is used as an index into the user's goals.
				nearestWeightGoal = user.getWeightGoal(WeightGoal.findNearestParcelIndex(context,
						user.getWeightGoalParcels(), user.getUserId(), user.getStartWeight(), user.getStartWeightDate()));
			}
			else
			{
				nearestWeightGoal = null;
			}
			
			// if there's a goal set
			if(nearestWeightGoal != null)
			{
				// The newest record that has a weight is used here rather than latestRecord,
				// because the newest record may carry no weight.
				WeightRecord newestRecordWithWeight = weightMeterDA.getNewestWeightRecordWithWeight(cr, userId);
				
				// latest rec has weight 
				if(newestRecordWithWeight.getWeight() >= 0)
				{
					// The sign of the difference picks the title: goal 70 and weight 75 give -5
					// and "to lose", goal 80 gives +5 and "to gain", and equal values give "goal
					// reached".
					double goalWeightDiff = nearestWeightGoal.getGoalWeight() - newestRecordWithWeight.getWeight();
					
					switch (weightUnit) 
					{
					default:
						
						// Math.abs drops the sign because the title already gives the direction.
						goalWeightString = String.format("%.0f " + workUnitString, 
								UnitConverter.convertWeight(Math.abs(goalWeightDiff), 5, weightUnit));
						
					break;
						
					case 0:
					case 1: // LBS
							
						
						goalWeightString = String.format("%.2f " + workUnitString, 
								UnitConverter.convertWeight(Math.abs(goalWeightDiff), 5, weightUnit));
						
					break;
	
					case 2:
							
						goalWeightString = String.format("%.1f " + workUnitString, 
								UnitConverter.convertWeight(Math.abs(goalWeightDiff), 5, weightUnit));
						
					break;
					
					case 4: // ST:LBS
							
						double goalWeightStone_dbl = UnitConverter.convertWeight(
								Math.abs(goalWeightDiff), 5, 4);
						
						double goalWeightStone = Math.floor(goalWeightStone_dbl);
						
						double goalWeightPounds = UnitConverter.convertWeight(goalWeightStone_dbl - goalWeightStone, 4, 1);
						
						goalWeightString = String.format(java.util.Locale.getDefault(), "%.0f %s %.1f %s", goalWeightStone, workUnitString, goalWeightPounds, secUnitString);
						
					break;
					}
					
					if(goalWeightDiff < 0)
					{
						goalTitle = context.getString(R.string.statistic_toLose);
					}
					else if (goalWeightDiff > 0) 
					{
						goalTitle = context.getString(R.string.statistic_toGain);
					}
					else
					{
						goalTitle = context.getString(R.string.statistic_goalReached);
					}
				}
				else
				{
					// With no weighed record there is no distance to compute, so the goal weight
					// itself is shown under a plain weight-goal title.
					goalTitle = context.getString(R.string.userEdit_weightGoal);
					
					switch (weightUnit)
					{
					default:
						
						goalWeightString = String.format("%.0f " + workUnitString, 
								UnitConverter.convertWeight(nearestWeightGoal.getGoalWeight(), 5, weightUnit));
						
					break;
						
					case 0:
					case 1: // LBS
							
						
						goalWeightString = String.format("%.2f " + workUnitString, 
								UnitConverter.convertWeight(nearestWeightGoal.getGoalWeight(), 5, weightUnit));
						
					break;
	
					case 2:
							
						goalWeightString = String.format("%.1f " + workUnitString, 
								UnitConverter.convertWeight(nearestWeightGoal.getGoalWeight(), 5, weightUnit));
						
					break;
					
					case 4: // ST:LBS
							
						double goalWeightStone_dbl = UnitConverter.convertWeight(
								nearestWeightGoal.getGoalWeight(), 5, 4);
						
						double goalWeightStone = Math.floor(goalWeightStone_dbl);
						
						double goalWeightPounds = UnitConverter.convertWeight(goalWeightStone_dbl - goalWeightStone, 4, 1);
						
						goalWeightString = String.format(java.util.Locale.getDefault(), "%.0f %s %.1f %s", goalWeightStone, workUnitString, goalWeightPounds, secUnitString);
						
					break;
					}
				}
				
				// Reuses both calendars: cal2 still holds the instant taken above for now, and
				// both switch to UTC so the goal date and now are compared in the same zone.
				if(nearestWeightGoal.hasDate())
				{
					cal.setTimeZone(timeZoneUtc);
					cal.setTime(nearestWeightGoal.getParsedDate());
					cal2.setTimeZone(timeZoneUtc);
					
					long remainingDays = WeightMeterUtils.daysBetween(cal2, cal);
					
					if(remainingDays >= 0)
					{	
						// The day count is cast to int to pick the plural form and is also passed
						// as the format argument; a count of 0 still counts as not elapsed.
						goalDateString = context.getResources().getQuantityString(R.plurals.general_pluralInXDays, (int)remainingDays, remainingDays);
					}
					else
					{
						goalDateString = context.getString(R.string.general_textElapsed);
					}
				}
				else
				{
					// goalDateString is still empty here, so appending gives the same text as
					// assigning.
					goalDateString += context.getString(R.string.general_textNoLimit);
				}
			}
			else
			{
				// These are the same no-goal placeholders as on the no-user path, so the goal
				// views get hidden.
				goalTitle = context.getString(R.string.general_textNoGoal);
				goalWeightString = "-";
				goalDateString = "";
			}

		}
		else
		{
			// The user exists but has no records, so weights show as dashes and the marker flags
			// stay false; the goal is still resolved and shown as an absolute goal weight.
			smoothedWeightLabel = "- " + workUnitString;
			lastWeightLabel = "- " + workUnitString;
			currentDateLabel = context.getString(R.string.general_textNoRecords);
			
			if(user.hasWeightGoals())
			{
				nearestWeightGoal = user.getWeightGoal(WeightGoal.findNearestParcelIndex(context,
						user.getWeightGoalParcels(), user.getUserId(), user.getStartWeight(), user.getStartWeightDate()));
			}
			else
			{
				nearestWeightGoal = null;
			}
			
			// if there's a goal set
			if(nearestWeightGoal != null)
			{
				goalTitle = context.getString(R.string.userEdit_weightGoal);
				
				switch (weightUnit)
				{
				default:
					
					goalWeightString = String.format("%.0f " + workUnitString, 
							UnitConverter.convertWeight(nearestWeightGoal.getGoalWeight(), 5, weightUnit));
					
				break;
					
				case 0:
				case 1: // LBS
						
					
					goalWeightString = String.format("%.2f " + workUnitString, 
							UnitConverter.convertWeight(nearestWeightGoal.getGoalWeight(), 5, weightUnit));
					
				break;

				case 2:
						
					goalWeightString = String.format("%.1f " + workUnitString, 
							UnitConverter.convertWeight(nearestWeightGoal.getGoalWeight(), 5, weightUnit));
					
				break;
				
				case 4: // ST:LBS
						
					double goalWeightStone_dbl = UnitConverter.convertWeight(
							nearestWeightGoal.getGoalWeight(), 5, 4);
					
					double goalWeightStone = Math.floor(goalWeightStone_dbl);
					
					double goalWeightPounds = UnitConverter.convertWeight(goalWeightStone_dbl - goalWeightStone, 4, 1);
					
					goalWeightString = String.format(java.util.Locale.getDefault(), "%.0f %s %.1f %s", goalWeightStone, workUnitString, goalWeightPounds, secUnitString);
					
				break;
				}
				
				if(nearestWeightGoal.hasDate())
				{
					// Fresh calendars are needed because cal and cal2 exist only in the records
					// branch; both use GMT, as in that branch.
					Calendar cal = Calendar.getInstance();
					cal.setTimeZone(TimeZone.getTimeZone("GMT"));
					cal.setTime(nearestWeightGoal.getParsedDate());
					Calendar cal2 = Calendar.getInstance();
					cal2.setTimeZone(TimeZone.getTimeZone("GMT"));
					
					long remainingDays = WeightMeterUtils.daysBetween(cal2, cal);
					
					if(remainingDays >= 0)
					{	
						goalDateString = context.getResources().getQuantityString(R.plurals.general_pluralInXDays, (int)remainingDays, remainingDays);
					}
					else
					{
						goalDateString = context.getString(R.string.general_textElapsed);
					}
				}
				else
				{
					goalDateString = context.getString(R.string.general_textNoLimit);
				}
			}
			else
			{
				goalTitle = context.getString(R.string.general_textNoGoal);
				goalWeightString = "-";
				goalDateString = "";
			}
		}
		
		return new WidgetParcel(userName, photoUri, gender, smoothedWeightLabel, lastWeightLabel, currentDateLabel, goalTitle, goalWeightString, goalDateString, hasNote, hasPhotos, hasCustomItemValues);
	}
	
	
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		// binding is not supported
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		Log.d("WM_WidgetProviderService", "app widget update service started");
		
		// the system may restart a sticky service with a null intent
		Bundle extras = (intent != null) ? intent.getExtras() : null;
		
		Context context = getApplicationContext();
		
		// The empty default means a start without widget ids updates nothing and only stops the
		// service.
		int[] appWidgetIds = new int[0];
		Long lastActiveUserId = null;
		WidgetParcel lastActiveUserWidgetParcel = null;
		
		// Per-call cache of parcels by user id, seeded with the caller's parcel so that user's
		// data is not rebuilt.
		HashMap<Long, WidgetParcel> userWidgetParcelMap = new HashMap<Long, WidgetParcel>();
		
		WeightMeterDataAccess weightMeterDA = WeightMeterDataAccess.getInstance();
		ContentResolver cr = context.getContentResolver();
		// Stored settings keyed by app widget id; a widget without an entry falls back to a
		// default user below.
		HashMap<Integer, WidgetSetting> settingsMap = weightMeterDA.getWidgetSettingsMap(cr);
		
		if(extras != null)
		{			
			if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_IDS)) 
			{
				appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
			}
			
			// Both extras must be present, because an id without its parcel would leave nothing to
			// seed the cache with.
			if( extras.containsKey("widget_provider_service_LASTACTIVEUSERID") &&
					extras.containsKey("widget_provider_service_LASTACTIVEUSERDATA"))
			{
				lastActiveUserId = extras.getLong("widget_provider_service_LASTACTIVEUSERID");
				lastActiveUserWidgetParcel = extras.getParcelable("widget_provider_service_LASTACTIVEUSERDATA");
				
				userWidgetParcelMap.put(lastActiveUserId, lastActiveUserWidgetParcel);
			}
		}
 		
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		
		for(int widgetId : appWidgetIds)
		{
			WidgetSetting setting = settingsMap.get(widgetId);
			
			Long userId = null;
			
			boolean hasSetting = false;
			
			if(setting != null)
			{
				hasSetting = true;
				userId = setting.getUserId();
			}

			if(userId == null)
			{				
				// no user saved for this widget, take the globally selected one, or the last active user we just updated
				if(lastActiveUserId == null)
				{
					try 
					{
						// Setting key 1 is parsed as a number; a non-numeric value is logged and
						// replaced by -1, which then goes through createWidgetParcel like any
						// other id.
						userId = Long.valueOf(weightMeterDA.getSettingValue(cr, 1));
					} 
					catch (NumberFormatException nfe) 
					{
						userId = -1L;
						Log.e("WM_WidgetProviderService", "Error parsing userId from global setting db:\n" + nfe.toString());
					}
				}
				else
				{
					userId = lastActiveUserId;
				}
				
				// Remembering the resolved id lets later widgets without a user reuse it instead
				// of reading the global setting again.
				lastActiveUserId = userId;
			}

			// take existing data or create new!
			WidgetParcel widgetParcel = userWidgetParcelMap.get(userId);
			
			if(widgetParcel == null)
			{
				widgetParcel = createWidgetParcel(context, userId);
				userWidgetParcelMap.put(userId, widgetParcel);
			}
			
			// create widget container
			RemoteViews rViews = new RemoteViews(context.getPackageName(), R.layout.ui_app_widget);
			
			// determine image
			if(widgetParcel.getPhotoUri() == null)
			{
				// Without a photo, the gender value picks the icon: 1 gives female, 2 gives male,
				// and 0 or anything else gives neutral.
				switch (widgetParcel.getGender()) 
				{
				case 0:
					rViews.setImageViewResource(R.id.appWidget_userImage, R.drawable.ic_list_user_small_neutral);
					break;
				case 1:
					rViews.setImageViewResource(R.id.appWidget_userImage, R.drawable.ic_list_user_small_female);
					break;
				case 2:
					rViews.setImageViewResource(R.id.appWidget_userImage, R.drawable.ic_list_user_small_male);
					break;
				default:
					rViews.setImageViewResource(R.id.appWidget_userImage, R.drawable.ic_list_user_small_neutral);
					break;
				}
			}
			else
			{
				File bitmapFile = null;
				// The photo URI is used as a file path; a null path, a missing file, or external
				// storage that is neither mounted nor mounted read-only all lead to the _nosd
				// placeholder icons.
				String path = Uri.parse(widgetParcel.getPhotoUri()).getPath();
				if(path != null)
					bitmapFile = new File(path);

				boolean empty = false;
				if(bitmapFile == null || bitmapFile.exists() == false)
					empty = true;

				String state = Environment.getExternalStorageState();
				if((!Environment.MEDIA_MOUNTED.equals(state)) && (!Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)))
					empty = true;

				if(empty == false)
				{
					// read in bitmap
					float density = context.getResources().getDisplayMetrics().density;
					// The decode target is 64 dp square in pixels, e.g. density 2.0 gives 128 by
					// 128; the int cast drops any fraction.
					int width = (int) (64 * density);
					int height = (int) (64 * density);

					Bitmap bitmap = BitmapLoader.load(path, width, height, 5);

					// scaled image not null?
					if(bitmap != null)
					{
						// scaled image not null
						rViews.setImageViewBitmap(R.id.appWidget_userImage, bitmap);
					}
					else
					{
						// A photo that could not be decoded gets the same _nosd icons as a missing
						// file.
						switch(widgetParcel.getGender()) 
						{
							case 0:
								rViews.setImageViewResource(R.id.appWidget_userImage, R.drawable.ic_list_user_small_neutral_nosd);
							break;

							case 1:
								rViews.setImageViewResource(R.id.appWidget_userImage, R.drawable.ic_list_user_small_female_nosd);
							break;

							case 2:
								rViews.setImageViewResource(R.id.appWidget_userImage, R.drawable.ic_list_user_small_male_nosd);
							break;

							default:
								rViews.setImageViewResource(R.id.appWidget_userImage, R.drawable.ic_list_user_small_neutral_nosd);
							break;
						}
					}
				}
				else
				{
					switch(widgetParcel.getGender()) 
					{
						case 0:
							rViews.setImageViewResource(R.id.appWidget_userImage, R.drawable.ic_list_user_small_neutral_nosd);
						break;

						case 1:
							rViews.setImageViewResource(R.id.appWidget_userImage, R.drawable.ic_list_user_small_female_nosd);
						break;

						case 2:
							rViews.setImageViewResource(R.id.appWidget_userImage, R.drawable.ic_list_user_small_male_nosd);
						break;

						default:
							rViews.setImageViewResource(R.id.appWidget_userImage, R.drawable.ic_list_user_small_neutral_nosd);
						break;
					}
				}
			}
			
			// show or hide note icon
			if(widgetParcel.hasNote())
			{
				rViews.setViewVisibility(R.id.appWidget_icon_note, View.VISIBLE);
			}
			else
			{
				rViews.setViewVisibility(R.id.appWidget_icon_note, View.GONE);
			}
			
			// show or hide photo icon
			if(widgetParcel.hasPhoto())
			{
				rViews.setViewVisibility(R.id.appWidget_icon_photo, View.VISIBLE);
			}
			else
			{
				rViews.setViewVisibility(R.id.appWidget_icon_photo, View.GONE);
			}
			
			// show or hide custom item value icon
			if(widgetParcel.hasCustomItemValue())
			{
				rViews.setViewVisibility(R.id.appWidget_icon_customitemvalue, View.VISIBLE);
			}
			else
			{
				rViews.setViewVisibility(R.id.appWidget_icon_customitemvalue, View.GONE);
			}
			
			// set texts
			rViews.setTextViewText(R.id.appWidget_userName, widgetParcel.getUserName());
			rViews.setTextViewText(R.id.appWidget_trend, widgetParcel.getTrend());

			rViews.setTextViewText(R.id.appWidget_lastValue, widgetParcel.getLastValue());	
			rViews.setTextViewText(R.id.appWidget_lastValueTime, widgetParcel.getLastValueTime());

			rViews.setTextViewText(R.id.appWidget_goalTitle, widgetParcel.getGoalTitle());
			
			// show or hide goal and goal date
			if(widgetParcel.getToGoal().startsWith("-"))
			{
				rViews.setViewVisibility(R.id.appWidget_toGoal, View.GONE);
				rViews.setViewVisibility(R.id.appWidget_toGoalTime, View.GONE);
			}
			else
			{
				rViews.setViewVisibility(R.id.appWidget_toGoal, View.VISIBLE);
				rViews.setViewVisibility(R.id.appWidget_toGoalTime, View.VISIBLE);
				
				rViews.setTextViewText(R.id.appWidget_toGoal, widgetParcel.getToGoal());		
				rViews.setTextViewText(R.id.appWidget_toGoalTime, widgetParcel.getToGoalTime());
			}
			
			// app widget id is passed as request code
			// start application
			Intent startAppIntent = new Intent(context, WeightMeterActivity.class);
			
			// Only widgets with a stored setting pass a user id to the activity; the value passed
			// is the userId resolved for this widget.
			if(hasSetting)
			{
				startAppIntent.putExtra("_id", userId);
			}
			
			// Using the widget id as request code keeps one PendingIntent per widget;
			// FLAG_CANCEL_CURRENT replaces an earlier one so its extras match this update.
			PendingIntent startAppPending = PendingIntent.getActivity(context, widgetId, startAppIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			rViews.setOnClickPendingIntent(R.id.appWidget_mainLayout, startAppPending);
			
			// set intent for picture, so we can turn pages
			Intent pageIntent = new Intent(context, WidgetProviderFree.class);
	        // Tapping the user image sends a broadcast with this widget's id to
	        // WidgetProviderFree; FLAG_UPDATE_CURRENT refreshes the extras of the matching
	        // PendingIntent.
	        pageIntent.setAction("com.brinoto.android.weightmeterfree.appwidgetprovider.appwidgetprovider.PAGE_ACTION");
	        pageIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
	        
	        PendingIntent pagePendingIntent = PendingIntent.getBroadcast(context, widgetId, pageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        rViews.setOnClickPendingIntent(R.id.appWidget_userImage, pagePendingIntent);
			
			widgetManager.updateAppWidget(widgetId, rViews);
		}
		
		// All widgets are updated synchronously above, so the service can stop as soon as the loop
		// ends.
		stopSelf();
		
		return START_STICKY;
	}

}
