package com.brinoto.android.weightmeter;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.brinoto.android.weightmeter.contentprovider.CustomItemValues;
import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.contentprovider.WeightRecords;
import com.brinoto.android.weightmeter.parcel.CustomItemParcel;
import com.brinoto.android.weightmeter.parcel.StatisticChartPeriods;
import com.brinoto.android.weightmeter.parcel.StatisticDataCharts;
import com.brinoto.android.weightmeter.pojos.AverageStats;
import com.brinoto.android.weightmeter.pojos.IdValuePair;
import com.brinoto.android.weightmeter.pojos.User;
import com.brinoto.android.weightmeter.util.UnitConverter;
import com.brinoto.android.weightmeterfree.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;

class MonthlyChartTask extends AsyncTask<Void, Object, Integer> {
	final ChartStatisticMonthlyActivity activity;
	
	private List periods;
	private int chartType;
	private int decimals;
	
	private int[] barColors;
	private int colorIndex;
	
	private boolean hasSeries;
	
	private ArrayList customItems;
		
	public MonthlyChartTask(ChartStatisticMonthlyActivity activity, List periods, int chartType, int decimals) {
		super();

		this.activity = activity;
		this.periods = periods;
		this.chartType = chartType;
		this.decimals = decimals;
		
		final Resources res = activity.getResources();

		// Both colors are resolved once; nextColor cycles through them in this order.
		barColors = new int[] {res.getColor(R.color.chart_bar1_color), res.getColor(R.color.chart_bar2_color)};
		
		hasSeries = false;
		
		customItems = new ArrayList();
	}
	
	/**
	 * The maps are keyed by boxed Long and Integer ids.
	 */
	@SuppressLint("UseSparseArrays")
	private void loadChartData() {
		int periodsSize = periods.size();
		
		WeightMeterDataAccess wmda = WeightMeterDataAccess.getInstance();
		ContentResolver cr = activity.getContentResolver();
		
		for (int pI = 0; pI < periodsSize; pI++) {
			// Periods whose user no longer exists, or that are already marked complete, are
			// skipped and their charts are not rebuilt here.
			if (!wmda.hasUser(cr, ((StatisticChartPeriods)periods.get(pI)).getUserId())) {
				continue;
			}
			
			if(((StatisticChartPeriods)periods.get(pI)).isComplete()){
				continue;
			}

			User user = wmda.getUser(cr, ((StatisticChartPeriods)periods.get(pI)).getUserId());
			
			ArrayList itemParcels;
			
			// The first period reuses the list loaded in computeResult, which buildSeries also
			// indexes by chartType - 4. Other periods load their own user's items, so their custom
			// rows follow that user's list order.
			if (pI == 0) {
				itemParcels = customItems;
			} else {
				itemParcels = wmda.getCustomItemParcels(cr, user.getUserId());
			}
			
			int itemParcelsCount = itemParcels.size();

			Map itemValues = new HashMap(); // Long, List<IdValuePair>
			
			if (itemParcelsCount > 0) {
				Map itemIndices = new HashMap(); // Long, Integer
				// Rows 0 to 3 hold weight, BMI, the value derived from BMI and body fat, so custom
				// items start at row 4. With three items, rows 4, 5 and 6 are used and
				// counterDataItems is 7.
				int index = 4;
				
				for (int ipI = 0; ipI < itemParcelsCount; ++ipI) {
					itemIndices.put(((CustomItemParcel)itemParcels.get(ipI)).getId(), index);
					++index;
				}
				
				String projection[] = {
						"_id_weight_record", // #0
						"_id_custom_item", // #1
						"value", // #2
				};
	
				String where = "_id_user=?";
	
				String args[] = {
						String.valueOf(user.getUserId()),
				};
				
				Cursor c = cr.query(CustomItemValues.contentUri, projection, where, args, null);
	
				if (c != null) {
					int colIdWeightRecord = c.getColumnIndex("_id_weight_record");
					int colIdCustomItem = c.getColumnIndex("_id_custom_item");
					int colValueValue = c.getColumnIndex("value");
					
					while (c.moveToNext()) {
						long recordId = c.getLong(colIdWeightRecord);
						long id = c.getLong(colIdCustomItem);
						double value = c.getDouble(colValueValue);
						
						if (!itemValues.containsKey(recordId))
							itemValues.put(recordId, new ArrayList());
						
						Integer i = (Integer) itemIndices.get(id);
						
						// Values of items not in this user's list are dropped, though the record
						// still gets an empty list.
						if (i != null) {
							((List) itemValues.get(recordId)).add(new IdValuePair(i.intValue(), value));
						}
					}
					
					c.close();
				}
			}
			
			// One row for each fixed value plus one per custom item of this user.
			final int counterDataItems = itemParcelsCount + 4;

			final String weightProjection[] = {
					"_id", // #0
					"weight", // #1
					"height", // #2
					"bodyfat", // #3
					"date", // #4
			};
			
			String where = "_id_user=?";
			final String args[] = {
					String.valueOf(user.getUserId()),
			};
			String sortOrder = "date ASC";
			
			Cursor c = cr.query(WeightRecords.contentUri, weightProjection, where, args, sortOrder);
	
			if (c != null) {
				Log.d(ChartStatisticMonthlyActivity.logTag, "creating chart data for userId=" + String.valueOf(user.getUserId()));
				
				if (c.getCount() > 0) {
					int gender = user.getGenderIndex();
					int userAge = user.getAge();
					int currentYear = Calendar.getInstance().get(Calendar.YEAR);
					
					double userHeight = user.getHeight();
					
					int colId = c.getColumnIndex("_id");
					int colWeight = c.getColumnIndex("weight");
					int colHeight = c.getColumnIndex("height");
					int colBodyFat = c.getColumnIndex("bodyfat");
					int colDate = c.getColumnIndex("date");
					
					// Locale.US keeps parsing of the fixed date pattern independent of the device
					// locale.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
					sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
					Calendar calendar = Calendar.getInstance();
	
					TimeZone tzUtc = TimeZone.getTimeZone("GMT");
					TimeZone tzLz = TimeZone.getDefault();
							
					Map chartData = new HashMap(); // Integer=>Year, AverageStats[]=>for each day
					
					while (c.moveToNext()) {
						long recordId = c.getLong(colId);
						double weight = c.getDouble(colWeight);
						double height = c.getDouble(colHeight);
						double bodyFat = c.getDouble(colBodyFat);
						String dateString = c.getString(colDate);
						
						try {
							calendar.setTimeZone(tzUtc);
							// Stored dates are parsed as GMT, and the calendar is then switched to
							// the local zone, so year and day of year are local ones. A record at
							// 23:30 GMT can fall on the next local day or even the next year.
							calendar.setTime(sdf.parse(dateString));
							calendar.setTimeZone(tzLz);
							int year = calendar.get(Calendar.YEAR);
							int doy = calendar.get(Calendar.DAY_OF_YEAR);
							// Each year gets one slot per local day, 365 or 366, and slot doy - 1
							// holds that day's sums and counts.
							int daysPerYear = calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
							
							// get the map entry for the year
							AverageStats as[] = (AverageStats[]) chartData.get(year);
							
							// if we are dealing with a new year, create the appr. average stats
							if (as == null) {
								as = new AverageStats[daysPerYear];
								
								for (int j = 0; j < daysPerYear; ++j) {
									as[j] = new AverageStats(counterDataItems);
								}
								
								chartData.put(year, as);
								
								as = (AverageStats[]) chartData.get(year);
							}
							
							// get day index and fetch average stats object
							AverageStats stats = as[doy - 1];
							
							// update statistics with weight data value
							if (weight >= 0) {
								// A weight of 0 is still counted, a negative one is not.
								stats.sums[0] += weight;
								stats.counts[0]++;
								
								// bmi
								if (height <= 0) {
									// A record without its own height falls back to the user's
									// height. With no height at all, the record adds weight but no
									// BMI.
									height = userHeight;
								}
								
								if (height > 0) {
									double bmi = UnitConverter.calculateBmi(weight, height);
									stats.sums[1] += bmi;
									stats.counts[1]++;
									
									if (userAge >= 0 && gender != -1) {
										// Age in the record's year is estimated from the current
										// age; a record from three years ago for a user aged 40
										// uses 37.
										int age = userAge - (currentYear - year);
										
										if (age < 0) {
											age = userAge; // prevent negative values
										}
										
										stats.sums[2] += UnitConverter.estimateBodyfat(bmi, age, gender);
										stats.counts[2]++;
									}
								}
							}
							
							// update statistics with body fat data value
							if (bodyFat > 0) {
								// Body fat of 0 or below is treated as missing.
								stats.sums[3] += bodyFat;
								stats.counts[3]++;
							}
							
							// update statistics with custom item data value
							if (itemParcelsCount > 0) {
								List list = (List) itemValues.get(recordId);
								
								if (list != null) {
									int listSize = list.size();
									
									for (int valueIndex = 0; valueIndex < listSize; ++valueIndex) {
										IdValuePair pair = (IdValuePair) list.get(valueIndex);
										stats.sums[pair.id] += pair.value;
										stats.counts[pair.id]++;
									}
								}
							}
						} catch (ParseException e) {
							// A record whose date cannot be parsed is skipped entirely.
							continue;
						}
					}

					Iterator iterator = chartData.entrySet().iterator();
					  
					while (iterator.hasNext()) {
						// get the ChartStatistic For Year object
						Map.Entry pairs = (Map.Entry)iterator.next();
						
						// build the matrix of weight x doys
						AverageStats as[] = (AverageStats[]) pairs.getValue();
						
						int chartDataLength = as.length;
						// One row per data item and one column per day, e.g. 7 rows by 366 columns
						// for a leap year with three custom items.
						double data[][] = new double[counterDataItems][chartDataLength];
						
						for (int i = 0; i < chartDataLength; ++i) {
							data[0][i] = as[i].getAverage(0);
							data[1][i] = as[i].getAverage(1);
							data[2][i] = as[i].getAverage(2);
							data[3][i] = as[i].getAverage(3);
							
							if (itemParcelsCount > 0) {
								for (int ii = 4; ii < counterDataItems; ++ii) {
									data[ii][i] = as[i].getAverage(ii);
								}
							}
						}
						
						// insert the chart statistics object into our main container
						((StatisticChartPeriods)periods.get(pI)).putCharts((Integer)pairs.getKey(), new StatisticDataCharts(data));
						
						// Each year is handed to its period before the entry is removed, so the
						// map empties as the loop runs.
						iterator.remove();
					}
	
					chartData.clear(); // cleanup only
					itemValues.clear(); // cleanup only
				} // if (c.getCount() > 0)

				c.close();
			}
		} // for (pI < periodsSize)
	}
	
	private void buildSeries(int chartType, int u, int cur_year, int cur_month) {
		int periodsSize = periods.size();
		
		for (int pI = 0; pI < periodsSize; pI++) {
			// determine the correct user for which we have to create the chart data
			WeightMeterDataAccess wmda = WeightMeterDataAccess.getInstance();
			ContentResolver cr = activity.getContentResolver();
			
			if (wmda.hasUser(cr, ((StatisticChartPeriods)periods.get(pI)).getUserId())) {
				// get shortname of the user and put him in series
				User user = wmda.getUser(cr, ((StatisticChartPeriods)periods.get(pI)).getUserId());
				XYSeries series = new XYSeries(user.getShortName(activity.maxNameLength));

				int day = activity.threeDayScale; // 1 = three-day averages, otherwise single days
				// Timespan 1 moves the start one month back, 2 moves it two months back, and any
				// other value shows only the current month. Going back from January wraps to
				// December of the previous year, e.g. cur_month 0 with timespan 2 starts at month
				// 10 of cur_year - 1.
				int cur_startMonth = cur_month;
				int cur_startYear = cur_year;
			
				// get the starting month for the current year
				switch (activity.timespan) {
				case 1:
				{
					for (int j = 0; j < 1; ++j) {
						--cur_startMonth;
						
						if (cur_startMonth < 0) {
							cur_startMonth = 11; // month in complementary year 0-11 (jan-dec)
							--cur_startYear;
						}
					}
				}
				break;

				case 2:
				{
					for (int j = 0; j < 2; ++j) {
						--cur_startMonth;
						
						if (cur_startMonth < 0) {
							cur_startMonth = 11; // month in complementary year 0-11 (jan-dec)
							--cur_startYear;
						}
					}
				}
				break;
				}
				
				// create chart data depending on the data item type to display
				switch (chartType) {
				case 1: // bmi
				case 2:
				case 3: // body fat
				{
					// process each year
					int overAllCount = 0;
					
					// The window covers at most the previous year and the current one. A year
					// without charts still advances the x index below, so the current year's
					// points keep their positions.
					for (int year = cur_startYear; year <= cur_year; ++year) {
						if (((StatisticChartPeriods)periods.get(pI)).hasYear(year)) {
							// data for the corresponding year
							double data[] = ((StatisticChartPeriods)periods.get(pI)).getCharts(year).getDataRow(chartType);
							
							if (data != null) {
								// get starting yearDayIndex and ending yearDayIndex
								int yearDayIndex = -1;
								int startOfCurrentYear = -1;
								
								// also build an array of the days in a month
								int daysPerMonth[] = new int[12];
								// Slots are filled from the window's first month in this year, so
								// monthIndex 0 is that month, not January. Unfilled slots keep 30.
								Arrays.fill(daysPerMonth, 30); // default set to 30 days
								
								if (year != cur_year) {
									int counter = 0;
									
									for (int j = cur_startMonth; j <= 11; ++j) {
										Calendar c = Calendar.getInstance();
										c.set(year, j, 1, 0, 0, 0);
										c.set(Calendar.MILLISECOND, 0);
										
										// remember the day index where the period starts
										if (j == cur_startMonth) {
											// Zero-based day of year of the first day of the start
											// month. yearDayIndex ends as the exclusive end of the
											// last month, e.g. 59 to 120 for March and April of a
											// non-leap year.
											int doy = c.get(Calendar.DAY_OF_YEAR) - 1;
											startOfCurrentYear = doy;
											yearDayIndex = doy;
										}

										int daysThisMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
										daysPerMonth[counter] = daysThisMonth;
										yearDayIndex += daysThisMonth;
										counter++;
									}
								} else {
									int counter = 0;
									
									for (int j = cur_startMonth; j <= cur_month; j++) {
										Calendar c = Calendar.getInstance();
										c.set(year, j, 1, 0, 0, 0);
										c.set(Calendar.MILLISECOND, 0);
										
										// remember the day index where the period starts
										if (j == cur_startMonth) {
											int doy = c.get(Calendar.DAY_OF_YEAR) - 1;
											startOfCurrentYear = doy;
											yearDayIndex = doy;
										}

										int daysThisMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
										daysPerMonth[counter] = daysThisMonth;
										yearDayIndex += daysThisMonth;
										counter++;
									}
								}
								
								// Both bounds are clamped to the row length, which is the number
								// of days of that year as stored by loadChartData.
								if (startOfCurrentYear < 0) {
									startOfCurrentYear = 0;
								}
								
								if (startOfCurrentYear >= data.length) {
									startOfCurrentYear = data.length - 1;
								}
								
								if (yearDayIndex < 0) {
									yearDayIndex = 0;
								}
								
								if (yearDayIndex > data.length) {
									yearDayIndex = data.length;
								}

								// x counts days or three-day groups from the window's start,
								// including empty ones, so gaps stay visible and every user's
								// series uses the same x positions.
								int xIndex = overAllCount;

								if (day == 1) {
									// average over groups of three days, restarting at the start of each month
									int daysOfMonthCounter = 0;
									int monthIndex = 0;
									double sum = 0;
									int sumC = 0;
									
									// loop through all data points of the selected time frame
									for (int j = startOfCurrentYear; j < yearDayIndex; ++j) {
										// Here days with a value of 0 or below are left out, while
										// the custom item and weight cases skip only negative
										// values.
										if (data[j] > 0) {
											sum += data[j];
											sumC++;
										}
										
										// Counts days within the current month. A group closes on
										// every third day or on the month's last day, so a 31-day
										// month gives 11 points (ten of three days and one single
										// day) and a 28-, 29- or 30-day month gives 10.
										daysOfMonthCounter++;
										
										// sum/3 days
										if (daysOfMonthCounter % 3 == 0 || daysPerMonth[monthIndex] == daysOfMonthCounter) {
											if (sumC > 0) {
												sum /= (double)sumC;
												series.add(xIndex, UnitConverter.round(sum, 1, 4));
											}
											
											xIndex++;
											
											// check if the next day of data is the start of a new month
											if (daysPerMonth[monthIndex] == daysOfMonthCounter) {
												daysOfMonthCounter = 0;
												sum = 0;
												sumC = 0;
												monthIndex++;
											} else {
												// reset only counters but not month counter if we are not
												// at the last day of the current selected month
												sum = 0;
												sumC = 0;
											}
										}
									}
								} else {
									// loop per day
									// loop through all data points of the selected time frame
									for (int j = startOfCurrentYear; j < yearDayIndex; ++j) {
										if (data[j] > 0) {
											series.add(xIndex, UnitConverter.round(data[j], 1, 4));
										}
										xIndex++;
									}
								}
							}
						}
						
						if (year != cur_year) {
							// advance the x index past the remaining months of this year
							if (day == 1) {
								// These counts of 11 and 10 must match the grouping rule in the
								// averaging loop, or the current year's points shift against the
								// previous year's.
								for (int i = cur_startMonth; i <= 11; ++i) {
									Calendar c = Calendar.getInstance();
									c.set(year, i, 1, 0, 0, 0);
									c.set(Calendar.MILLISECOND, 0);
									
									// eleven three-day groups for a 31-day month, ten otherwise
									if (c.getActualMaximum(Calendar.DAY_OF_MONTH) == 31) {
										overAllCount += 11;
									} else {
										overAllCount += 10;
									}
								}
							} else {
								// loop per day
								for (int i = cur_startMonth; i <= 11; ++i) {
									// Per-day mode skips exactly one x position per day of each
									// remaining month.
									Calendar c = Calendar.getInstance();
									c.set(year, i, 1, 0, 0, 0);
									c.set(Calendar.MILLISECOND, 0);
									overAllCount += c.getActualMaximum(Calendar.DAY_OF_MONTH);
								}
							}
							
							// the next year starts in January
							cur_startMonth = 0;
						}
					}
				}
				break;

				case 4: // custom items
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				{
					// process each year
					int overAllCount = 0;
					List periodItems = (pI == 0) ? customItems : WeightMeterDataAccess.getInstance().getCustomItemParcels(activity.getContentResolver(), ((StatisticChartPeriods)periods.get(pI)).getUserId());
					
					for (int year = cur_startYear; year <= cur_year; ++year) {
						if (((StatisticChartPeriods)periods.get(pI)).hasYear(year)) {
							// data for the corresponding year
							double data[] = ((StatisticChartPeriods)periods.get(pI)).getCharts(year).getDataRow(chartType);
							
							// create a helper value if we have a valid chartType value
							if (data != null && (chartType - 4) < periodItems.size()) {
								// chartType 4 to 13 selects data row chartType and this period's
								// user's custom item at chartType - 4. If that user has fewer
								// items, nothing is drawn for this year.
								int customItemType = ((CustomItemParcel)periodItems.get(chartType - 4)).getType();
								int customItemSubtype = ((CustomItemParcel)periodItems.get(chartType - 4)).getSubtype();
			
								// determine decimal places by type and subtype
								int decPlaces = 2;
								
								int[][] precisionHelper = {
									{ 0, 6 },
									{ 2 },
									{ 1, 3, 3, 2, 0, 3, 3, 3 },
									{ 3, 3, 2, 1, 3, 0 },
									{ 1, 1, 0, 0 },
									{ 3, 2, 1, 0, 3, 3, 3, 2, 1, 3, 3, 3, 2, 1, },
									{ 0, 1, 2, 3, 4, },
									{ 2, 2, 3, 0 },
									{ 3, 2 }, 
								};
								
								// Type selects the row and subtype the column; a type or subtype
								// outside the table keeps 2 decimal places.
								if (customItemType >= 0 && customItemType < precisionHelper.length) {
									if (customItemSubtype >= 0 && customItemSubtype < precisionHelper[customItemType].length) {
										decPlaces = precisionHelper[customItemType][customItemSubtype];
									}
								}
			
								// get starting yearDayIndex and ending yearDayIndex
								int yearDayIndex = -1;
								int startOfCurrentYear = -1;
								
								// also build an array of the days in a month
								int daysPerMonth[] = new int[12];
								Arrays.fill(daysPerMonth, 30); // default set to 30 days
								
								if (year != cur_year) {
									int counter = 0;
									
									for (int j = cur_startMonth; j <= 11; ++j) {
										Calendar c = Calendar.getInstance();
										c.set(year, j, 1, 0, 0, 0);
										c.set(Calendar.MILLISECOND, 0);
										
										// remember the day index where the period starts
										if (j == cur_startMonth) {
											int doy = c.get(Calendar.DAY_OF_YEAR) - 1;
											startOfCurrentYear = doy;
											yearDayIndex = doy;
										}
			
										int daysThisMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
										daysPerMonth[counter] = daysThisMonth;
										yearDayIndex += daysThisMonth;
										counter++;
									}
								} else {
									int counter = 0;
									
									for (int j = cur_startMonth; j <= cur_month; j++) {
										Calendar c = Calendar.getInstance();
										c.set(year, j, 1, 0, 0, 0);
										c.set(Calendar.MILLISECOND, 0);
										
										// remember the day index where the period starts
										if (j == cur_startMonth) {
											int doy = c.get(Calendar.DAY_OF_YEAR) - 1;
											startOfCurrentYear = doy;
											yearDayIndex = doy;
										}
				
										int daysThisMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
										daysPerMonth[counter] = daysThisMonth;
										yearDayIndex += daysThisMonth;
										counter++;
									}
								}
								
								if (startOfCurrentYear < 0) {
									startOfCurrentYear = 0;
								}
								
								if (startOfCurrentYear >= data.length) {
									startOfCurrentYear = data.length - 1;
								}
								
								if (yearDayIndex < 0) {
									yearDayIndex = 0;
								}
								
								if (yearDayIndex > data.length) {
									yearDayIndex = data.length;
								}

								int xIndex = overAllCount;
			
								if (day == 1) {
									// average over groups of three days, restarting at the start of each month
									int daysOfMonthCounter = 0;
									int monthIndex = 0;
									double sum = 0;
									int sumC = 0;
									
									// loop through all data points of the selected time frame
									for (int j = startOfCurrentYear; j < yearDayIndex; ++j) {
										if (data[j] >= 0) {
											sum += data[j];
											sumC++;
										}
										
										daysOfMonthCounter++;
										
										// sum/3 days
										if (daysOfMonthCounter % 3 == 0 || daysPerMonth[monthIndex] == daysOfMonthCounter) {
											if (sumC > 0) {
												// The conversion is applied to the three-day
												// average, after averaging in the stored unit.
												sum /= (double)sumC;
												
												// convert by custom item type
												switch (customItemType) {
													case 1:
														sum = UnitConverter.convertPercentage(sum);
														break;
													case 2:
														sum = UnitConverter.convertLength(sum, 4, customItemSubtype);
														break;
													case 3:
														sum = UnitConverter.convertWeight(sum, 5, customItemSubtype);
														break;
													case 4:
														sum = UnitConverter.convertEnergy(sum, 2, customItemSubtype);
														break;
													case 5:
														sum = UnitConverter.convertVolume(sum, 3, customItemSubtype);
														break;
													case 6:
														sum = UnitConverter.convertDistance(sum, 0, customItemSubtype);
														break;
													case 7:
														sum = UnitConverter.convertPressure(sum, 3, customItemSubtype);
														break;
													case 8:
														sum = UnitConverter.convertTemperature(sum, 0, customItemSubtype);
														break;
												}
												
												series.add(xIndex, UnitConverter.round(sum, decPlaces, 4));
											}
											
											xIndex++;
											sum = 0;
											
											// check if the next day of data is the start of a new month
											if (daysPerMonth[monthIndex] == daysOfMonthCounter) {
												sumC = 0;
												daysOfMonthCounter = 0;
												monthIndex++;
											} else {
												// reset only counters but not month counter if we are not
												// at the last day of the current selected month
												sumC = 0;
											}
										}
									}
								} else {
									// loop per day
									// loop through all data points of the selected time frame
									for (int j = startOfCurrentYear; j < yearDayIndex; ++j) {
										if (data[j] >= 0) {
											// convert by custom item type
											double nVal = data[j];
											
											switch (customItemType) {
												case 1:
													nVal = UnitConverter.convertPercentage(nVal);
													break;
												case 2:
													nVal = UnitConverter.convertLength(nVal, 4, customItemSubtype);
													break;
												case 3:
													nVal = UnitConverter.convertWeight(nVal, 5, customItemSubtype);
													break;
												case 4:
													nVal = UnitConverter.convertEnergy(nVal, 2, customItemSubtype);
													break;
												case 5:
													nVal = UnitConverter.convertVolume(nVal, 3, customItemSubtype);
													break;
												case 6:
													nVal = UnitConverter.convertDistance(nVal, 0, customItemSubtype);
													break;
												case 7:
													nVal = UnitConverter.convertPressure(nVal, 3, customItemSubtype);
													break;
												case 8:
													nVal = UnitConverter.convertTemperature(nVal, 0, customItemSubtype);
													break;
											}
											
											series.add(xIndex, UnitConverter.round(nVal, decPlaces, 4));
										}
										
										xIndex++;
									}
								}
							}
						}
						
						if (year != cur_year) {
							// advance the x index past the remaining months of this year
							if (day == 1) {
								// Same skip counts as the averaging loop: 11 groups for a 31-day
								// month, 10 otherwise.
								for (int i = cur_startMonth; i <= 11; ++i) {
									Calendar c = Calendar.getInstance();
									c.set(year, i, 1, 0, 0, 0);
									c.set(Calendar.MILLISECOND, 0);
									
									// eleven three-day groups for a 31-day month, ten otherwise
									if (c.getActualMaximum(Calendar.DAY_OF_MONTH) == 31) {
										overAllCount += 11;
									} else {
										overAllCount += 10;
									}
								}
							} else {
								// loop per day
								for (int i = cur_startMonth; i <= 11; ++i) {
									Calendar c = Calendar.getInstance();
									c.set(year, i, 1, 0, 0, 0);
									c.set(Calendar.MILLISECOND, 0);
									overAllCount += c.getActualMaximum(Calendar.DAY_OF_MONTH);
								}
							}
							
							// the next year starts in January
							cur_startMonth = 0;
						}
					}
				}
				break;
				
				default: // weight in the user's unit
				{
					int decPlaces;
					
					// u selects both the decimal places and the target unit given to
					// convertWeight; values outside 0 to 4 get 0 decimal places.
					switch (u) {
					case 0:
					case 1:
						decPlaces = 2;
						break;
					case 2:
						decPlaces = 1;
						break;
					case 3:
						decPlaces = 0;
						break;
					case 4:
						decPlaces = 2;
						break;
					default:
						decPlaces = 0;
						break;
					}
					
					// process each year
					int overAllCount = 0;
					
					for (int year = cur_startYear; year <= cur_year; ++year) {
						if (((StatisticChartPeriods)periods.get(pI)).hasYear(year)) {
							// data for the corresponding year
							double data[] = ((StatisticChartPeriods)periods.get(pI)).getCharts(year).getDataRow(0);
							
							// Weight always reads row 0, whatever chartType holds.
							if (data != null) {
								// get starting yearDayIndex and ending yearDayIndex
								int yearDayIndex = -1;
								int startOfCurrentYear = -1;
								
								// also build an array of the days in a month
								int daysPerMonth[] = new int[12];
								Arrays.fill(daysPerMonth, 30); // default set to 30 days
								
								if (year != cur_year) {
									int counter = 0;
									
									for (int j = cur_startMonth; j <= 11; ++j) {
										Calendar c = Calendar.getInstance();
										c.set(year, j, 1, 0, 0, 0);
										c.set(Calendar.MILLISECOND, 0);
										
										// remember the day index where the period starts
										if (j == cur_startMonth) {
											int doy = c.get(Calendar.DAY_OF_YEAR) - 1;
											startOfCurrentYear = doy;
											yearDayIndex = doy;
										}

										int daysThisMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
										daysPerMonth[counter] = daysThisMonth;
										yearDayIndex += daysThisMonth;
										counter++;
									}
								} else {
									int counter = 0;
									
									for (int j = cur_startMonth; j <= cur_month; j++) {
										Calendar c = Calendar.getInstance();
										c.set(year, j, 1, 0, 0, 0);
										c.set(Calendar.MILLISECOND, 0);
										
										// remember the day index where the period starts
										if (j == cur_startMonth) {
											int doy = c.get(Calendar.DAY_OF_YEAR) - 1;
											startOfCurrentYear = doy;
											yearDayIndex = doy;
										}

										int daysThisMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
										daysPerMonth[counter] = daysThisMonth;
										yearDayIndex += daysThisMonth;
										counter++;
									}
								}
								
								if (startOfCurrentYear < 0) {
									startOfCurrentYear = 0;
								}
								
								if (startOfCurrentYear >= data.length) {
									startOfCurrentYear = data.length - 1;
								}
								
								if (yearDayIndex < 0) {
									yearDayIndex = 0;
								}
								
								if (yearDayIndex > data.length) {
									yearDayIndex = data.length;
								}

								int xIndex = overAllCount;

								if (day == 1) {
									// average over groups of three days, restarting at the start of each month
									int daysOfMonthCounter = 0;
									int monthIndex = 0;
									double sum = 0;
									int sumC = 0;
									
									// loop through all data points of the selected time frame
									for (int j = startOfCurrentYear; j < yearDayIndex; ++j) {
										if (data[j] >= 0) {
											sum += data[j];
											sumC++;
										}
										
										daysOfMonthCounter++;
										
										// sum/3 days
										if (daysOfMonthCounter % 3 == 0 || daysPerMonth[monthIndex] == daysOfMonthCounter) {
											double value = 0;
											
											if (sumC > 0) {
												sum /= (double)sumC;
												value = UnitConverter.round(UnitConverter.convertWeight(sum, 5, u), decPlaces, 4);
												series.add(xIndex, value);
											}
											
											xIndex++;
											sum = 0;
											
											// check if the next day of data is the start of a new month
											if (daysPerMonth[monthIndex] == daysOfMonthCounter) {
												daysOfMonthCounter = 0;
												sumC = 0;
												monthIndex++;
											} else {
												// reset only counters but not month counter if we are not
												// at the last day of the current selected month
												sumC = 0;
											}
										}
									}
								} else {
									// loop per day
									// loop through all data points of the selected time frame
									for (int j = startOfCurrentYear; j < yearDayIndex; ++j) {
										if (data[j] >= 0) {
											double value = UnitConverter.round(UnitConverter.convertWeight(data[j], 5, u), decPlaces, 4);
											series.add(xIndex, value);
										}
										xIndex++;
									}
								}
							}
						}
						
						if (year != cur_year) {
							// advance the x index past the remaining months of this year
							if (day == 1) {
								// Same skip counts as the averaging loop: 11 groups for a 31-day
								// month, 10 otherwise.
								for (int i = cur_startMonth; i <= 11; ++i) {
									Calendar c = Calendar.getInstance();
									c.set(year, i, 1, 0, 0, 0);
									c.set(Calendar.MILLISECOND, 0);
									
									// eleven three-day groups for a 31-day month, ten otherwise
									if (c.getActualMaximum(Calendar.DAY_OF_MONTH) == 31) {
										overAllCount += 11;
									} else {
										overAllCount += 10;
									}
								}
							} else {
								// loop per day
								for (int i = cur_startMonth; i <= 11; ++i) {
									Calendar c = Calendar.getInstance();
									c.set(year, i, 1, 0, 0, 0);
									c.set(Calendar.MILLISECOND, 0);
									overAllCount += c.getActualMaximum(Calendar.DAY_OF_MONTH);
								}
							}
							
							// the next year starts in January
							cur_startMonth = 0;
						}
					}
				}
				break;
				}
			
				if (series.e() == 0) {
					if (!hasSeries) {
						// The placeholder is added only while no earlier series in this run had
						// points.
						series.add(-1000, 0); // insert a default value in case we have no values
					}
				} else {
					// Once any series has points, later empty series get no placeholder;
					// updateChart receives this flag.
					hasSeries = true;
				}
				
				activity.chartDataset.a(series);
				activity.chartRenderer.a(createRenderer());
			}
		}
	}
	
	private SimpleSeriesRenderer createRenderer() {
		SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
		renderer.setColor(nextColor());
		return renderer;
	}

	private int nextColor() {
		if (colorIndex < 0) {
			colorIndex = 0;
		}
		
		// Wraps back to the first color, so with two colors the series alternate 0, 1, 0, 1.
		if (colorIndex > (barColors.length - 1)) {
			colorIndex = 0;
		}
		
		return barColors[colorIndex++];
	}
	
	/**
	 * True as soon as one period's user exists; weight records are checked separately in
	 * hasUserData.
	 */
	private boolean hasWeightRecords() {
		int periodsSize = periods.size();
		
		WeightMeterDataAccess wmda = WeightMeterDataAccess.getInstance();
		ContentResolver cr = activity.getContentResolver();
		
		for (int pI = 0; pI < periodsSize; pI++) {
			if (wmda.hasUser(cr, ((StatisticChartPeriods)periods.get(pI)).getUserId())){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * True as soon as one period's user has weight records.
	 */
	private boolean hasUserData() {
		int periodsSize = periods.size();
		
		WeightMeterDataAccess wmda = WeightMeterDataAccess.getInstance();
		ContentResolver cr = activity.getContentResolver();
		
		for (int pI = 0; pI < periodsSize; pI++) {
			if (wmda.hasWeightRecordsForUser(cr, ((StatisticChartPeriods)periods.get(pI)).getUserId())) {
				return true;
			}
		}
		
		return false;
	}
	
	// background thread
	
	@Override
	protected Integer doInBackground(Void... nothing) {
		// Runs on a worker thread; only onPreExecute, onProgressUpdate and onPostExecute run on
		// the main thread.
		return computeResult(nothing);
	}
	
	/**
	 * Returns 1 when series were built, 2 when none of the users exists, and 3 when they have no
	 * weight records or no year was found.
	 */
	protected Integer computeResult(Void... nothing) {
		int resultValue = -1;
		
		if(hasWeightRecords()){
			
			if(hasUserData()){
				publishProgress(new String[] {activity.getString(R.string.chart_preparingUserData)});
				
				int periodsSize = periods.size();
				
				// load the custom items of the first user
				if (periodsSize > 0) {
					// This must run before loadChartData and buildSeries, which both use
					// customItems as the first user's list.
					customItems = WeightMeterDataAccess.getInstance().getCustomItemParcels(activity.getContentResolver(), ((StatisticChartPeriods)periods.get(0)).getUserId());
				}
				
				loadChartData();

				// Integer.MAX_VALUE means no year has been chosen yet. If getLatestYear also
				// returns it, there is nothing to show and the result is 3.
				if (activity.currentYear == Integer.MAX_VALUE) {
					activity.currentYear = activity.getLatestYear();
				}
				
				if (activity.currentYear == Integer.MAX_VALUE) {
					resultValue = 3;
				} else {			
					publishProgress(new String[] {activity.getString(R.string.chart_creatingChartData)});
					// The decimals given to the constructor are passed as u, where they select the
					// weight unit and its decimal places.
					buildSeries(chartType, decimals, activity.currentYear, activity.currentMonth);
					
					resultValue = 1;
				}
			}else{
				resultValue = 3;
			}
			
		}else{
			resultValue = 2;
		}
		
		return resultValue;
	}
	
	// when complete
	@Override
	protected void onPostExecute(Integer obj) {
		// Receives the result code of computeResult on the main thread.
		showResult(obj);
	}
	
	protected void showResult(Integer result) {
		switch(result){
		
			case 1:
				activity.updateChart(hasSeries, customItems);
				break;
				
			case 2:
				activity.showStatusMessage(activity.getString(R.string.chart_noUserSelected));
				break;
				
			case 3:
				// The plural form follows the number of selected periods.
				activity.showStatusMessage(activity.getResources().getQuantityString(R.plurals.chart_selectedUserNoData, activity.selectedPeriods.size()));
				break;
				
			default:
				activity.showStatusMessage(activity.getString(R.string.general_textSomethingWentWrongPleaseTryAgain));
				break;
		}
	}
	
	// before starting in main thread 
	@Override
	protected void onPreExecute() {
		activity.showProgressText("");
		// Runs on the main thread before the background work, so old series are gone before new
		// ones are added.
		activity.clearChartSeries();
	}
	
	protected void showProgress(String... msg) {
		// Anything other than a single message is ignored.
		if (msg.length == 1) {
			activity.showProgressText(msg[0]);
		}
	}
	
	// during background process
	@Override
	protected void onProgressUpdate(Object... args) {
		// The cast succeeds only because publishProgress is always given a String[]. Passing
		// separate values would make the array an Object[] and throw ClassCastException.
		showProgress((String[]) args);
	}
}
