/*
 * Gathers a user's smoothed weight, newest record and active weight goal, turns them into display
 * strings and hands them to a widget service, while also setting the activity's action-bar
 * subtitle. The constructor reads the user's weight unit and labels once. doInBackground runs
 * calculateTrend, which picks one of four update types from the smoothed-weight sentinels and
 * calls updateWidgets. Progress strings reach showSubtitle on the UI thread through
 * publishProgress, and onPostExecute marks the activity's data as loaded. All widget strings are
 * packed into a WidgetParcel and sent with the widget ids to WidgetProviderServiceFree.
 */
package com.brinoto.android.weightmeter;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.brinoto.android.weightmeter.appwidgetprovider.WidgetProviderFree;
import com.brinoto.android.weightmeter.appwidgetprovider.WidgetProviderServiceFree;
import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.parcel.WidgetParcel;
import com.brinoto.android.weightmeter.pojos.User;
import com.brinoto.android.weightmeter.pojos.WeightGoal;
import com.brinoto.android.weightmeter.pojos.WeightRecord;
import com.brinoto.android.weightmeter.util.UnitConverter;
import com.brinoto.android.weightmeter.util.WeightMeterUtils;
import com.brinoto.android.weightmeterfree.R;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

final class WidgetUpdateTask extends AsyncTask<Void, String, Void> {

	/**
	 * The activity supplies the context for widget lookup and service start, receives the
	 * subtitle, and has its dataLoaded flag set when the task finishes.
	 */
	final WeightMeterActivity activity;
	
	//Fields for update
	private final Context context;

	private final WeightMeterDataAccess dataProvider;
	private final ContentResolver resolver;
	
	/**
	 * The user's weight unit index, read once in the constructor, chooses the precision below: 0
	 * and 1 print two decimals, 2 one decimal, 4 the split pounds/ounces form, and 3 or any other
	 * value no decimals.
	 */
	private final int unitIndex;
	private final String unitLabel;
	/**
	 * Always the label at index 1 of the unit array, printed after the fractional part in the
	 * split form of unit 4, or empty when unitIndex is out of range.
	 */
	private final String secondaryUnitLabel;
	
	private final long userId;

	//Widget Update types
	private final int UPDATE_TYPE_DEFAULT 			= 0;	
	/**
	 * Update types select a branch in updateWidgets. The private UPDATE_TYPE_DEFAULT (0) matches
	 * no case label there, so it takes the default branch shared with UPDATE_TYPE_NOUSER.
	 */
	public static final int UPDATE_TYPE_EXISTINGUSER 	= 1;
	public static final int UPDATE_TYPE_NORECORDS 		= 2;
	public static final int UPDATE_TYPE_NOUSER 		= 3;
	
	/**
	 * Runs on the thread that creates the task, so the user lookup and the choice of unit labels
	 * happen before execute and stay fixed for the task's lifetime.
	 */
	public WidgetUpdateTask(WeightMeterActivity activity, Context context, long userId) {
		this.activity = activity;
		
		this.context = context;
		this.userId = userId;
				
		this.dataProvider = WeightMeterDataAccess.getInstance();
		this.resolver = this.context.getContentResolver();
		
		//Get the weight unit labels
		final String[] weightUnitLabels = context.getResources().getStringArray(R.array.array_weightUnits);

		User lastActiveUser = dataProvider.getUser(resolver, userId);
		unitIndex = lastActiveUser.getWeightUnit();
		
		// An index outside the label array leaves both labels empty, so values print with no unit
		// text.
		if (unitIndex >= 0 && unitIndex <= weightUnitLabels.length-1) {
			unitLabel = weightUnitLabels[unitIndex];
			
			//Label of the unit used for the fractional part in the pounds/ounces display
			secondaryUnitLabel = weightUnitLabels[1];
		} else {
			unitLabel = "";
			secondaryUnitLabel = "";
		}
	}
	
	/**
	 * Builds every widget string for one update type, then sends them with the widget ids to the
	 * widget service. smoothedWeight is read only in the existing-user branch, where a negative
	 * value prints as a dash.
	 */
	private void updateWidgets(int updateType, double smoothedWeight) {
		
		//Only update if widgets exist
		final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
		final ComponentName provider = new ComponentName(activity, WidgetProviderFree.class);
		final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(provider);
		
		// With no placed widgets of this provider nothing is computed or sent; the subtitle
		// already published by calculateTrend is unaffected.
		if (appWidgetIds == null || appWidgetIds.length == 0) {
			Log.d(WeightMeterActivity.TAG, "no app widgets found, no update made");
			return;
		}
		
		//Widget parcel info
		String parcelUserName = "";
		String parcelWeightText = "";
		String parcelWeightGoal = context.getString(R.string.general_textNoGoal);
		String parcelWeightGoalDate = "-";
		String parcelWeightGoalRemaining = "";
		String parcelLastRecord = context.getString(R.string.general_textNoRecords);
		String parcelLastWeight = "-";
		String parcelUserPhoto = null;
		int parcelGender = 0;

		boolean parcelUserNote = false;
		boolean parcelUserPhotos = false;
		boolean parcelUserCustomItems = false;
		
		// There are three branches: users without records, no user (also reached by
		// UPDATE_TYPE_DEFAULT and any other value), and users with records.
		switch (updateType) {
		case UPDATE_TYPE_NORECORDS: {
			
			//Get the last active user
			User lastActiveUser = dataProvider.getUser(resolver, userId);
			
			//Set the user name and photo
			parcelUserName = lastActiveUser.getName();
			
			if (lastActiveUser.hasPhotoUri()) {
				parcelUserPhoto = lastActiveUser.getPhotoUri();
			}
			
			//Set gender
			parcelGender = lastActiveUser.getGender();
			
			//No record available
			parcelLastRecord = context.getString(R.string.general_textNoRecords);
			
			//Set the values
			parcelWeightText = "- " + unitLabel;
			// Only the plain unit label follows the dash here, even for unit 4, unlike the
			// existing-user branch, which adds the second label.
			parcelLastWeight = "- " + unitLabel;
			
			//Get the currently active weight goal
			WeightGoal activeGoal = null;
			if (lastActiveUser.hasWeightGoals()) {
				// The active goal is the entry of the user's goal list at the index
				// WeightGoal.findNearestParcelIndex picks from the goal parcels, user id, start
				// weight and start weight date.
				final int activeParcelIndex = WeightGoal.findNearestParcelIndex(activity, 
						lastActiveUser.getWeightGoalParcels(), 
						lastActiveUser.getUserId(),
						lastActiveUser.getStartWeight(),
						lastActiveUser.getStartWeightDate());
				
				activeGoal = lastActiveUser.getWeightGoal(activeParcelIndex);
			}
			
			//Update the weight goal
			if (activeGoal != null) {
				//At least one goal available
				parcelWeightGoal = context.getString(R.string.userEdit_weightGoal);

				// Without records the goal is shown as its absolute target weight, converted from
				// unit index 5 to the user's unit with the same per-unit precision as elsewhere.
				switch (unitIndex) {
					case 0: {
						parcelWeightGoalDate = 
								String.format("%.2f " + unitLabel, 
										UnitConverter.convertWeight(
												activeGoal.getGoalWeight(),
												5,
												unitIndex));
						break;
					}
					case 1: {
						parcelWeightGoalDate = 
								String.format("%.2f " + unitLabel, 
										UnitConverter.convertWeight(
												activeGoal.getGoalWeight(),
												5,
												unitIndex));
						break;
					}
					case 2: {
						parcelWeightGoalDate = 
								String.format("%.1f " + unitLabel, 
										UnitConverter.convertWeight(
												activeGoal.getGoalWeight(),
												5,
												unitIndex));
						break;
					}
					// The default label shares case 3's body, so unknown unit indices print with
					// no decimals; case 4 still matches its own label.
					default:
					case 3: {
						parcelWeightGoalDate = 
								String.format("%.0f " + unitLabel, 
											UnitConverter.convertWeight(
													activeGoal.getGoalWeight(),
													5,
													unitIndex));
						break;
					}
					case 4: { //Poundsounces
						final double poundsOunces = 
								UnitConverter.convertWeight(
										activeGoal.getGoalWeight(),
										5,
										4);
						
						// In the split form the converted value's whole part is printed first, and
						// its fractional part is converted from index 4 to index 1 and printed
						// with one decimal; e.g. 165.25 prints 165 followed by the converted 0.25.
						final double pounds = Math.floor(poundsOunces);
						final double ounces = UnitConverter.convertWeight(poundsOunces - pounds, 4, 1);
						
						parcelWeightGoalDate = 
								String.format(Locale.getDefault(), "%.0f %s %.1f %s", 
											pounds, 
											unitLabel,
											ounces,
											secondaryUnitLabel);
						break;
					}
				}
				
				//Update the goal date
				if (activeGoal.hasDate()) {

					// Both calendars are set to GMT, so the day count compares the goal date and
					// now by GMT calendar days.
					final Calendar goalDate = Calendar.getInstance();
					goalDate.setTimeZone(TimeZone.getTimeZone("GMT"));
					goalDate.setTime(activeGoal.getParsedDate());
					
					final Calendar today = Calendar.getInstance();
					today.setTimeZone(TimeZone.getTimeZone("GMT"));
					
					// A result of 0 or more is shown as a plural "in X days" text keyed on the
					// int-cast count; a negative result means the goal date has passed.
					final long remainingDays = WeightMeterUtils.daysBetween(today, goalDate);
					
					//Set text view
					if (remainingDays >= 0) {
						//In the future
						parcelWeightGoalRemaining = 
								context.getResources().getQuantityString(R.plurals.general_pluralInXDays, 
										(int)remainingDays, 
										remainingDays);
					} else {
						//In the past
						parcelWeightGoalRemaining = 
								context.getString(R.string.general_textElapsed);
					}
				} else {
					//Goal date not set
					parcelWeightGoalRemaining = 
							context.getString(R.string.general_textNoLimit);
				}
				
			} else {
				//No weight goal available
				parcelWeightGoal = context.getString(R.string.general_textNoGoal);
				parcelWeightGoalRemaining = "";
				parcelWeightGoalDate = "-";
			}
			
			break;
		} 
		// Also reached for UPDATE_TYPE_DEFAULT, so a user with no smoothed weight is shown on the
		// widget exactly like having no user at all.
		case UPDATE_TYPE_NOUSER:
		default: {
			//No user available
			parcelUserName = context.getString(R.string.general_textNoUser);
			
			//Set gender
			parcelGender = 0;
			
			//No record available
			parcelLastRecord = context.getString(R.string.general_textNoRecords);
			
			//UserDescription
			parcelWeightText = "";
			
			//Set the values
			parcelWeightGoal = context.getString(R.string.general_textNoGoal);
			parcelWeightGoalDate = "-";
			parcelWeightGoalRemaining = "";
			
			parcelLastWeight = "";
			
			break;
		} 
		// Reached for users with records; smoothedWeight is -1 here when calculateTrend found no
		// normal entries, and it then prints as a dash.
		case UPDATE_TYPE_EXISTINGUSER: {
			
			//Get the last active user
			User lastActiveUser = dataProvider.getUser(resolver, userId);
			
			//Get the newest weight record
			WeightRecord newestOverallRecord = dataProvider.getNewestWeightRecord(resolver, userId);
			
			//GMT and local timezone
			final TimeZone GMT = TimeZone.getTimeZone("GMT");
			final TimeZone LTZ = TimeZone.getDefault();
			
			//Update the name and photo
			parcelUserName = lastActiveUser.getName();
			
			if (lastActiveUser.hasPhotoUri()) {
				parcelUserPhoto = lastActiveUser.getPhotoUri();
			}
			
			//Set gender
			parcelGender = lastActiveUser.getGender();
			
			//Update the average weight
			String averageText;
			// Each unit case formats the smoothed weight and the newest record's weight alike; a
			// negative value in either yields a dash instead of a number.
			switch (unitIndex) {
				case 0: {
					if (smoothedWeight >= 0) {
						averageText = String.format("%.2f " + unitLabel, 
								UnitConverter.convertWeight(smoothedWeight, 
										5,
										unitIndex));
					} else {
						averageText = "- " + unitLabel;
					}
					
					if (newestOverallRecord.getWeight() >= 0) {
						
						parcelLastWeight = String.format("%.2f " + unitLabel, 
								UnitConverter.convertWeight(newestOverallRecord.getWeight(), 
										5,
										unitIndex));
					} else {
						parcelLastWeight = "- " + unitLabel;
					}
					
					break;
				}
				case 1: {
					if (smoothedWeight >= 0) {
						averageText = String.format("%.2f " + unitLabel, 
								UnitConverter.convertWeight(smoothedWeight, 
										5,
										unitIndex));
					} else {
						averageText = "- " + unitLabel;
					}
					
					if (newestOverallRecord.getWeight() >= 0) {
						
						parcelLastWeight = String.format("%.2f " + unitLabel, 
								UnitConverter.convertWeight(newestOverallRecord.getWeight(), 
										5,
										unitIndex));
					} else {
						parcelLastWeight = "- " + unitLabel;
					}
					
					break;
				}
				case 2: {
					if (smoothedWeight >= 0) {
						averageText = String.format("%.1f " + unitLabel, 
								UnitConverter.convertWeight(smoothedWeight, 
										5,
										unitIndex));
					} else {
						averageText = "- " + unitLabel;
					}
					
					if (newestOverallRecord.getWeight() >= 0) {
						
						parcelLastWeight = String.format("%.1f " + unitLabel, 
								UnitConverter.convertWeight(newestOverallRecord.getWeight(), 
										5,
										unitIndex));
					} else {
						parcelLastWeight = "- " + unitLabel;
					}
					
					break;
				}
				default:
				case 3: {
					if (smoothedWeight >= 0) {
						averageText = String.format("%.0f " + unitLabel, 
								UnitConverter.convertWeight(smoothedWeight, 
										5,
										unitIndex));
					} else {
						averageText = "- " + unitLabel;
					}
					
					if (newestOverallRecord.getWeight() >= 0) {
						
						parcelLastWeight = String.format("%.0f " + unitLabel, 
								UnitConverter.convertWeight(newestOverallRecord.getWeight(), 
										5,
										unitIndex));
					} else {
						parcelLastWeight = "- " + unitLabel;
					}
					
					break;
				}
				case 4: { //Poundsounces
					//Convert the average from base unit to Poundsounces
					if (smoothedWeight >= 0) {
						final double poundsOuncesAverage = 
								UnitConverter.convertWeight(smoothedWeight, 
										5,
										unitIndex);
						
						final double averageWeightPounds = Math.floor(poundsOuncesAverage);
						final double averageWeightOunces = 
								UnitConverter.convertWeight(poundsOuncesAverage - averageWeightPounds, 
										4, 1);
						
						averageText = 
								String.format(Locale.getDefault(), "%.0f %s %.1f %s", 
										averageWeightPounds, unitLabel,
										averageWeightOunces, secondaryUnitLabel);
					} else {
						// For unit 4 the dash form carries both labels, one for the whole part and
						// one for the fractional part.
						averageText = "- " + unitLabel + " - " + secondaryUnitLabel;
					}
					
					if (newestOverallRecord.getWeight() >= 0) {
						final double newestPoundsOuncesAverage =
								UnitConverter.convertWeight(newestOverallRecord.getWeight(), 
										5,
										4);
						
						final double newestAverageWeightPounds = Math.floor(newestPoundsOuncesAverage);
						final double newestAverageWeightOunces = 
								UnitConverter.convertWeight(newestPoundsOuncesAverage - newestAverageWeightPounds, 
										4, 1);
						
						parcelLastWeight = 
								String.format(Locale.getDefault(), "%.0f %s %.1f %s", 
										newestAverageWeightPounds, unitLabel,
										newestAverageWeightOunces, secondaryUnitLabel);
					} else {
						parcelLastWeight = "- " + unitLabel + " - " + secondaryUnitLabel;
					}
					
					break;
				}
			}
			// Every path through the switch above assigns averageText, since default shares case
			// 3.
			parcelWeightText = averageText;
			
			//Check whether the newest record has a note, photos and custom item values
			parcelUserNote = newestOverallRecord.hasNote();
			// Photo and custom-item flags are looked up by the newest record's id; the note flag
			// comes from the record itself.
			parcelUserPhotos = dataProvider.hasPhotoRecords(resolver, newestOverallRecord.getId());
			parcelUserCustomItems = dataProvider.hasCustomItemValues(resolver, newestOverallRecord.getId());
			
			//Get an accurate representation of the elapsed time since the record
			final Calendar lastRecord = Calendar.getInstance();
			
			//The record lies in GMT. Change the timezone to get the UTC date object
			lastRecord.setTimeZone(GMT);
			// setTime fixes the instant from the parsed date. Switching the zone to local
			// afterwards keeps that instant but makes day boundaries follow the device zone for
			// daysBetween.
			lastRecord.setTime(newestOverallRecord.getParsedDate());
			
			//Change timezone to local for further calculations
			lastRecord.setTimeZone(LTZ);
			
			final Calendar today = Calendar.getInstance();
			today.setTimeZone(LTZ);
			
			//Get the number of days elapsed
			final long daysElapsed = WeightMeterUtils.daysBetween(today, lastRecord);
			
			//Display an elapsed time string
			if (daysElapsed == 0){
				// Distances map to text as follows: 0 is today, 1 tomorrow, 2 to 30 "in X days",
				// -1 yesterday and -2 to -30 "X days ago". A distance of 31 or more in either
				// direction shows the formatted record date.
				parcelLastRecord = context.getString(R.string.general_textToday);
			} else {
				if (daysElapsed > 0) {
					//In the future
					if (daysElapsed == 1) {
						//Will happen tomorrow
						parcelLastRecord = context.getString(R.string.general_textTomorrow);
					} else {
						if (daysElapsed < 31) {
							//Will happen within month
							parcelLastRecord = 
									context.getString(R.string.general_textInXDays, daysElapsed);
						} else {
							//Third case is more than a month away, use the date format
							String dateFormat;
							// Date format code 1 gives MM.dd.yyyy and 2 gives yyyy.MM.dd; the
							// default label listed first still catches every other value, giving
							// dd.MM.yyyy.
							switch (lastActiveUser.getDateFormat()) {
								default: {
									dateFormat = "dd.MM.yyyy";
									break;
								}
								case 1: {
									dateFormat = "MM.dd.yyyy";
									break;
								}
								case 2: {
									dateFormat = "yyyy.MM.dd";
									break;
								}
							}
							
							// The date is formatted in the local zone and default locale, so it
							// matches the local day used for the distance.
							parcelLastRecord = newestOverallRecord.formatDate(dateFormat, 
									LTZ, Locale.getDefault());
						}
					}
				} else {
					//In the past
					if (daysElapsed == -1) {
						//Happened yesterday
						parcelLastRecord = context.getString(R.string.general_textYesterday);
					} else {
						// daysElapsed is -2 or lower here, so the range -30 to -2 prints its
						// absolute value; e.g. -12 prints 12.
						if (daysElapsed > -31) {
							//Happened within month
							parcelLastRecord = 
									context.getString(R.string.general_textXDaysAgo, Math.abs(daysElapsed));
						} else {
							//Third case is more than a month ago, use the date format
							String dateFormat;
							switch (lastActiveUser.getDateFormat()) {
								default: {
									dateFormat = "dd.MM.yyyy";
									break;
								}
								case 1: {
									dateFormat = "MM.dd.yyyy";
									break;
								}
								case 2: {
									dateFormat = "yyyy.MM.dd";
									break;
								}
							}
							
							parcelLastRecord = newestOverallRecord.formatDate(dateFormat, 
									LTZ, Locale.getDefault());
						}
					}
				}
				
			}

			//Get the currently active weight goal
			WeightGoal activeGoal = null;
			if (lastActiveUser.hasWeightGoals()) {
				// The index is kept as a long here and narrowed to int for getWeightGoal.
				final long activeParcelIndex = WeightGoal.findNearestParcelIndex(activity, 
						lastActiveUser.getWeightGoalParcels(), 
						lastActiveUser.getUserId(),
						lastActiveUser.getStartWeight(),
						lastActiveUser.getStartWeightDate());
				
				activeGoal = lastActiveUser.getWeightGoal((int)activeParcelIndex);
			}
			
			//Update the weight goal
			if (activeGoal != null) {
				//At least one goal available				
				
				//Get the last recorded weight
				WeightRecord newestRecordWithWeight = dataProvider.getNewestWeightRecordWithWeight(resolver, userId);
				
				// A negative weight from getNewestWeightRecordWithWeight is treated as no weighed
				// record, and the goal's absolute target is shown instead of the distance to it.
				if (newestRecordWithWeight.getWeight() >= 0) {
					//A weight record has been found
					double changeRemaining = activeGoal.getGoalWeight() - newestRecordWithWeight.getWeight();
					
					// The distance is printed unsigned and its sign picks the label: goal 70.0 and
					// newest weight 75.0 give -5.0, shown as 5.0 converted, with the label for
					// losing.
					switch (unitIndex) {
						case 0: {
							parcelWeightGoalDate = 
									String.format("%.2f " + unitLabel, 
											UnitConverter.convertWeight(Math.abs(changeRemaining),
													5, 
													unitIndex));
							break;
						}
						case 1: {
							parcelWeightGoalDate = 
									String.format("%.2f " + unitLabel, 
											UnitConverter.convertWeight(Math.abs(changeRemaining),
													5, 
													unitIndex));
							break;
						}
						case 2: {
							parcelWeightGoalDate = 
									String.format("%.1f " + unitLabel, 
											UnitConverter.convertWeight(Math.abs(changeRemaining),
													5, 
													unitIndex));
							break;
						}
						default:
						case 3: {
							parcelWeightGoalDate = 
									String.format("%.0f " + unitLabel, 
											UnitConverter.convertWeight(Math.abs(changeRemaining),
													5, 
													unitIndex));
							break;
						}
						case 4: { //Poundsounces
							final double poundsOunces = 
									UnitConverter.convertWeight(Math.abs(changeRemaining),
											5, 
											4);
							
							final double pounds = Math.floor(poundsOunces);
							final double ounces = UnitConverter.convertWeight(poundsOunces - pounds, 4, 1);
							
							parcelWeightGoalDate = 
									String.format(Locale.getDefault(), "%.0f %s %.1f %s", 
												pounds, 
												unitLabel,
												ounces,
												secondaryUnitLabel);
							break;
						}
					}
					
					//In case of loosing weight, change the label
					if (changeRemaining < 0) {
						// The goal-reached case needs the subtraction to give exactly zero.
						parcelWeightGoal = context.getString(R.string.statistic_toLose); 
					} else if (changeRemaining > 0) {
						parcelWeightGoal = context.getString(R.string.statistic_toGain);
					} else {
						parcelWeightGoal = context.getString(R.string.statistic_goalReached);
					}
					
				} else {
					//No weight record available
					
					//Set the goal label
					parcelWeightGoal = context.getString(R.string.userEdit_weightGoal);
	
					switch (unitIndex) {
						case 0: {
							parcelWeightGoalDate = 
									String.format("%.2f " + unitLabel, 
											UnitConverter.convertWeight(activeGoal.getGoalWeight(), 
													5, 
													unitIndex));
							break;
						}
						case 1: {
							parcelWeightGoalDate = 
									String.format("%.2f " + unitLabel, 
											UnitConverter.convertWeight(activeGoal.getGoalWeight(), 
													5, 
													unitIndex));
							break;
						}
						case 2: {
							parcelWeightGoalDate = 
									String.format("%.1f " + unitLabel, 
											UnitConverter.convertWeight(activeGoal.getGoalWeight(), 
													5, 
													unitIndex));
							break;
						}
						default:
						case 3: {
							parcelWeightGoalDate = 
									String.format("%.0f " + unitLabel, 
											UnitConverter.convertWeight(activeGoal.getGoalWeight(), 
													5, 
													unitIndex));
							break;
						}
						case 4: { //Poundsounces
							final double poundsOunces = 
									UnitConverter.convertWeight(activeGoal.getGoalWeight(), 
											5, 
											4);
							
							final double pounds = Math.floor(poundsOunces);
							final double ounces = UnitConverter.convertWeight(poundsOunces - pounds, 4, 1);
							
							parcelWeightGoalDate = 
									String.format(Locale.getDefault(), "%.0f %s %.1f %s", 
												pounds, 
												unitLabel,
												ounces,
												secondaryUnitLabel);
							break;
						}
					}
				}
				
				//Update the goal date
				if (activeGoal.hasDate()) {
					// The lastRecord and today calendars are reused for the goal date. They are
					// set to GMT here, after the record distance has already been computed in
					// local time, so that result is unaffected.
					lastRecord.setTimeZone(GMT);
					lastRecord.setTime(activeGoal.getParsedDate());
					
					today.setTimeZone(GMT);
					
					// Same rule as the no-records branch: 0 or more is "in X days", and a negative
					// value means elapsed.
					final long remainingDays = WeightMeterUtils.daysBetween(today, lastRecord);
					
					//Set the parcel attribute
					if (remainingDays >= 0) {
						//In the future
						parcelWeightGoalRemaining = 
								context.getResources().getQuantityString(R.plurals.general_pluralInXDays, 
										(int)remainingDays, 
										remainingDays);
					} else {
						//In the past
						parcelWeightGoalRemaining = 
								context.getString(R.string.general_textElapsed);
					}
				} else {
					//Goal date not set
					parcelWeightGoalRemaining = 
							context.getString(R.string.general_textNoLimit);
				}
			} else {
				//No weight goal available
				parcelWeightGoal = context.getString(R.string.general_textNoGoal);
				parcelWeightGoalRemaining = "";
				parcelWeightGoalDate = "-";
			}
		}
		}
		
		//Start the service with the necessary information
		final Intent intent = new Intent(activity.getApplicationContext(),WidgetProviderServiceFree.class);
		// Extras carry the widget ids, the user id and all display strings in one WidgetParcel,
		// under fixed key strings.
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);			    		
		intent.putExtra("widget_provider_service_LASTACTIVEUSERID", userId);
		intent.putExtra("widget_provider_service_LASTACTIVEUSERDATA", 
				new WidgetParcel(parcelUserName, 
						parcelUserPhoto, 
						parcelGender,
						parcelWeightText, 
						parcelLastWeight,
						parcelLastRecord, 
						parcelWeightGoal,
						parcelWeightGoalDate,
						parcelWeightGoalRemaining,
						parcelUserNote,
						parcelUserPhotos,
						parcelUserCustomItems));
		
		//Update the widgets via service
		activity.startService(intent);
	}
	
	/**
	 * Decides what the subtitle and widgets show. A smoothed weight of Double.MAX_VALUE or -1.0
	 * clears the subtitle to a single space, and any other value becomes the formatted trend text.
	 * A missing user clears the subtitle and sends the no-user widget state.
	 */
	protected Void calculateTrend(Void... dummy) {

		//Check availability of a user
		if (dataProvider.hasUser(resolver, this.userId)) {
			
			//Get the last smoothed weight for this user
			final double smoothedWeight = dataProvider.getSmoothedWeight(resolver, this.userId);
			
			// Both checks compare exactly against fixed sentinel values; any other value,
			// including 0, is formatted as a trend.
			if (smoothedWeight == Double.MAX_VALUE) {
				//No smoothed weight available
				//Update the subtitle with an empty string
				publishProgress(" ");
				
				// The -1.0 passed here is unused, since UPDATE_TYPE_DEFAULT lands in the no-user
				// branch of updateWidgets.
				updateWidgets(UPDATE_TYPE_DEFAULT, -1.0);
			} else if (smoothedWeight == -1.0) {
				//No normal entries available
				//Update the subtitle with an empty string
				publishProgress(" ");

				// With records the existing-user branch runs with -1.0, so the average prints as a
				// dash while the newest weight and goal still show.
				if (dataProvider.hasWeightRecordsForUser(resolver, this.userId)) {
					//Records available for this user
					updateWidgets(UPDATE_TYPE_EXISTINGUSER, smoothedWeight);
				} else {
					//No records available for this user
					updateWidgets(UPDATE_TYPE_NORECORDS, smoothedWeight);
				}
				
			} else {
				String linkedAverage;
				// Uses the same precision per unit as updateWidgets; the chosen text is wrapped in
				// the home_trend string resource before being published.
				switch (unitIndex) {
					case 0: {
						linkedAverage = context.getString(R.string.home_trend, 
								String.format("%.2f " + unitLabel, UnitConverter.convertWeight(smoothedWeight, 5, unitIndex)));
						
						break;
					}
					case 1: {
						linkedAverage = context.getString(R.string.home_trend, 
								String.format("%.2f " + unitLabel, UnitConverter.convertWeight(smoothedWeight, 5, unitIndex)));
						
						break;
					}
					case 2: {
						linkedAverage = context.getString(R.string.home_trend, 
								String.format("%.1f " + unitLabel, UnitConverter.convertWeight(smoothedWeight, 5, unitIndex)));
						
						break;
					}
					case 3: {
						linkedAverage = context.getString(R.string.home_trend, 
								String.format("%.0f " + unitLabel, UnitConverter.convertWeight(smoothedWeight, 5, unitIndex)));
						
						break;
					}
					case 4: { //Poundsounces
						//Convert the average from the storage unit to pounds
						final double poundsOunces = UnitConverter.convertWeight(smoothedWeight, 5, 4);
						
						final double pounds = Math.floor(poundsOunces);
						final double ounces = UnitConverter.convertWeight(poundsOunces - pounds, 4, 1);
						
						linkedAverage = context.getString(R.string.home_trend, 
								String.format("%.0f %s %.1f %s", 
										pounds,
										unitLabel,
										ounces,
										secondaryUnitLabel));
						
						break;
					}
					default: { //Just in case no differentiation has been done
						linkedAverage = context.getString(R.string.home_trend, 
								String.format("%.0f " + unitLabel, UnitConverter.convertWeight(smoothedWeight, 5, unitIndex)));
						
						break;
					}
				}
				
				//Update the subtitle
				publishProgress(linkedAverage);
				
				updateWidgets(UPDATE_TYPE_EXISTINGUSER, smoothedWeight);
			}
		} else {
			
			//Update the subtitle to  prepare for update
			publishProgress(" ");

			// Double.MIN_VALUE is the smallest positive double, but the no-user branch never reads
			// the weight.
			updateWidgets(UPDATE_TYPE_NOUSER, Double.MIN_VALUE);
		}
		
		return null;
	}
	
    /**
     * Runs on the UI thread via onPostExecute after doInBackground returns, so dataLoaded becomes
     * true only once calculateTrend has finished.
     */
    protected void finishLoading(Void dummy) {
		activity.dataLoaded = true;
	}

    protected void showSubtitle(String... text) {
		// Only a single string is applied; calculateTrend always publishes exactly one, a single
		// space when there is no trend to show.
		if (text.length == 1) {
			activity.getSupportActionBar().setSubtitle(text[0]);
		}
	}
    
	@Override
	protected Void doInBackground(Void... dummy) {
	    // calculateTrend, and with it every database read and updateWidgets, runs on the
	    // background thread.
	    return calculateTrend(dummy);
	}
	
	@Override
	protected void onPostExecute(Void dummy) {
		finishLoading(dummy);
	}
	
	@Override
	protected void onProgressUpdate(String... text) {
		showSubtitle(text);		
	}
}
