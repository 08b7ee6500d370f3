/*
 * Runs as an AsyncTask that turns each selected user's stored weight records and custom item
 * values into monthly averages and then into chart series for the yearly chart activity.
 * onPreExecute clears the activity's series. doInBackground checks that users and records exist,
 * loads the first period's custom items, fills every incomplete period with per-year
 * StatisticDataCharts in prepareChartData, and then turns the selected data row into XYSeries in
 * buildSeries. Progress strings reach the activity through publishProgress. onPostExecute hands
 * the integer result code to showLoadResult, which either loads the chart or shows a status
 * message.
 */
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

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;

class ChartDataLoader extends AsyncTask<Void, String, Integer>
{
	/**
	 * StatisticChartPeriods objects, one per chart series; prepareChartData writes yearly charts
	 * into them and buildSeries reads them back, both by the same index i.
	 */
	private List periods;
	/**
	 * Data row to plot, passed to buildSeries as selectedTemplate: 0 to 3 select the built-in
	 * rows, 4 and above select custom items.
	 */
	private int chartType;
	/**
	 * Passed to buildSeries as target; for the weight row it is both the unit argument to
	 * convertWeight and the key for the rounding precision.
	 */
	private int mode;
	/**
	 * Two bar colours read from resources; nextColor walks through them with colorIndex, which
	 * starts at 0.
	 */
	private int[] colors;
	private int colorIndex;
	/**
	 * Custom item definitions of the first period's user; their list order fixes which data column
	 * each item occupies, and this list goes to activity.loadChart on success.
	 */
	private ArrayList customItems;
	final ChartStatisticYearlyActivity activity;
	
	public ChartDataLoader(final ChartStatisticYearlyActivity activity, 
			final List p, final int type, final int mode)
	{
		super();
		
		this.activity = activity;
		this.periods = p;
		this.chartType = type;
		this.mode = mode;
		
		Resources res = this.activity.getResources();
		
		final int ITEM_COLORS = 2;
		this.colors = new int[ITEM_COLORS];
		
		this.colors[0] = res.getColor(R.color.chart_bar1_color);
		this.colors[1] = res.getColor(R.color.chart_bar2_color);
		
		// Replaced by loadChartInBackground before any data is prepared; until then it is an empty
		// list.
		this.customItems = new ArrayList();
	}
	
	/**
	 * For each period whose user exists and that is not yet complete, first builds a map from
	 * weight record id to that record's custom item values. It then streams the user's weight
	 * records in date order and accumulates sums and counts per year and month in AverageStats.
	 * Finally it stores twelve monthly averages per column and year in the period through
	 * putCharts.
	 */
	@SuppressLint("UseSparseArrays")
	private void prepareChartData()
	{
		int size, size2, columnCount, j, i, k, m, ts, pos;
		WeightMeterDataAccess db;
		User user = null;
		ContentResolver contentResolver;
		Cursor cursor = null;
		String[] projection, selectionArgs;
		String whereClause;
		long _id_weight, _id_item;
		double itemValue;
		
		final String CUSTOMITEMVALUES_SQL_FIELD_ID_WEIGHT_RECORD = "_id_weight_record";
		final String CUSTOMITEMVALUES_SQL_FIELD_ID_CUSTOM_ITEM = "_id_custom_item";
		final String CUSTOMITEMVALUES_SQL_FIELD_VALUE = "value";
		final String WEIGHTRECORDS_SQL_FIELD_ID = "_id";
		final String WEIGHTRECORDS_SQL_FIELD_WEIGHT = "weight";
		final String WEIGHTRECORDS_SQL_FIELD_HEIGHT = "height";
		final String WEIGHTRECORDS_SQL_FIELD_BODYFAT = "bodyfat";
		final String WEIGHTRECORDS_SQL_FIELD_DATE = "date";
	
		int fieldIndex__custom_item_value__id_weight_record = -1;
		int fieldIndex__custom_item_value__id_custom_item_definition = -1;
		int fieldIndex__custom_item_value__value = -1;
		int fieldIndex__weight_records__identity = -1;
		int fieldIndex__weight_records__weight = -1;
		int fieldIndex__weight_records__height = -1;
		int fieldIndex__weight_records__bodyfat = -1;
		int fieldIndex__weight_records__datetime = -1;
		
		// Custom item columns follow the four built-in columns; with three custom items they take
		// columns 4, 5 and 6, and columnCount becomes 7.
		final int FIRST_CUSTOMITEM_COLUMN = 4;
		final int MONTHS_IN_YEAR = 12;
		Map weightRecordsCustomItemsStringMap, columnCollection;
		Integer columnIndex;
		List customItemValues;
		IdValuePair customItemValue;
		
		Map itemDataCollection;
		ArrayList itemsCollection;
		AverageStats averageValueCollection;
		AverageStats[] yearlyAverageStatsCollection;
		java.util.Calendar tmpCal;
		TimeZone gmtTimeZone, defaultTimeZone;
		
		double[][] dataCollection;
		
		// Stored dates are parsed as GMT text with millisecond precision; one formatter and one
		// Calendar are reused for every record of every period.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
	    gmtTimeZone = TimeZone.getTimeZone("GMT");
	    sdf.setTimeZone(gmtTimeZone);
	    
	    tmpCal = java.util.Calendar.getInstance();
	    
	    gmtTimeZone = TimeZone.getTimeZone("GMT");
	    // The default zone is applied after parsing, so year and month follow the device's local
	    // time; a record shortly before midnight GMT at a month's end can fall into the next month
	    // in a zone ahead of GMT.
	    defaultTimeZone = TimeZone.getDefault();
	    
		size = this.periods.size();
		db = WeightMeterDataAccess.getInstance();
		contentResolver = this.activity.getContentResolver();
		
		for(i = 0; i < size; i++)
		{
			// Periods that are already complete are not recomputed here, and periods whose user no
			// longer exists are skipped, so their stored charts are left untouched.
			if(db.hasUser(contentResolver, ((StatisticChartPeriods)this.periods.get(i)).getUserId()) &&
					!((StatisticChartPeriods)this.periods.get(i)).isComplete())
			{
				user = db.getUser(contentResolver, 
						((StatisticChartPeriods)this.periods.get(i)).getUserId());
///////////////////////////////////////////////////////////
// weightRecords custom items user data

				// the custom items of the first period have already been loaded
				if(i == 0)
				{
					// buildSeries also uses this same list for period 0, which keeps the column
					// numbers assigned here in step with the template index used there.
					itemsCollection = this.customItems;
				}
				else
				{
					itemsCollection = db
						.getCustomItemParcels(contentResolver, user.getUserId());
				}
				
				size2 = itemsCollection.size();
				weightRecordsCustomItemsStringMap = new HashMap();
				
				if(size2 > 0)
				{
					columnCollection = new HashMap();
					
					// The item at list position j gets column 4 + j; buildSeries relies on this
					// when it reads row selectedTemplate for item selectedTemplate - 4.
					m = FIRST_CUSTOMITEM_COLUMN;
					
					for(j = 0; j < size2; j++, m++)
					{
						columnCollection.put(((CustomItemParcel)
								itemsCollection.get(j)).getId(), Integer.valueOf(m));
					}

					projection = new String[] { CUSTOMITEMVALUES_SQL_FIELD_ID_WEIGHT_RECORD,
							CUSTOMITEMVALUES_SQL_FIELD_ID_CUSTOM_ITEM,
							CUSTOMITEMVALUES_SQL_FIELD_VALUE };
					whereClause = "_id_user=?";
					selectionArgs = new String[] { String.valueOf(user.getUserId()) };

					cursor = contentResolver.query(
							CustomItemValues.contentUri,
							projection,
							whereClause,
							selectionArgs,
							null);
					if(cursor != null)
					{
						fieldIndex__custom_item_value__id_weight_record = 
								cursor.getColumnIndex(CUSTOMITEMVALUES_SQL_FIELD_ID_WEIGHT_RECORD);
						fieldIndex__custom_item_value__id_custom_item_definition = 
								cursor.getColumnIndex(CUSTOMITEMVALUES_SQL_FIELD_ID_CUSTOM_ITEM);
						fieldIndex__custom_item_value__value = 
								cursor.getColumnIndex(CUSTOMITEMVALUES_SQL_FIELD_VALUE);
						
						 // Every value row creates a list for its weight record, but a value whose
						 // item id is not in columnCollection is dropped.
						 while(cursor.moveToNext())
						 {
							 _id_weight = cursor.getLong(fieldIndex__custom_item_value__id_weight_record);
							 _id_item = cursor.getLong(fieldIndex__custom_item_value__id_custom_item_definition);
							 itemValue = cursor.getDouble(fieldIndex__custom_item_value__value);
							 
							 if(!weightRecordsCustomItemsStringMap.containsKey(Long.valueOf(_id_weight)))
							 {
								 weightRecordsCustomItemsStringMap.put(Long.valueOf(_id_weight), 
										 new ArrayList()); 
							 }
							 
							 columnIndex = (Integer)columnCollection.get(Long.valueOf(_id_item));
							 
							 if(columnIndex != null)
							 {
								 ((List)weightRecordsCustomItemsStringMap.get(Long.valueOf(_id_weight)))
								 	.add(new IdValuePair(columnIndex.intValue(), itemValue));
							 }
						 }
						 
						 cursor.close();
					}

				} // if(size2 > 0)
				
///////////////////////////////////////////////////////////
				columnCount = FIRST_CUSTOMITEM_COLUMN + size2;
				
				projection = new String[] { WEIGHTRECORDS_SQL_FIELD_ID,
						WEIGHTRECORDS_SQL_FIELD_WEIGHT,
						WEIGHTRECORDS_SQL_FIELD_HEIGHT,
						WEIGHTRECORDS_SQL_FIELD_BODYFAT,
						WEIGHTRECORDS_SQL_FIELD_DATE };
				whereClause = "_id_user=?";
				selectionArgs = new String[] { String.valueOf(user.getUserId()) };

				// Records arrive sorted by date, but the monthly sums below give the same result
				// in any order.
				cursor = contentResolver.query(
						WeightRecords.contentUri,
						projection,
						whereClause,
						selectionArgs,
						"date ASC");
				if(cursor != null)
				{
					Log.d(ChartStatisticYearlyActivity.TAG, "creating chart data for userId=" + 
							user.getUserId());
					
					// With no records, no charts are added for this period.
					if(cursor.getCount() > 0)
					{
						final int GENDER_UNKNOWN = -1;
						int userGenderIndex = user.getGenderIndex();
						int userAge = user.getAge();
						// yearNow and userAge together give the user's age in earlier years; see
						// the adjustment further down.
						int yearNow = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
						
						double userHeight = user.getHeight();
	
						long id_weight_record;
						double weightRecordValue, weightRecordHeight, weightRecordBodyfat;
						int yearValue, monthValue, yearAgeValue;
						String weightRecordDatetimeValue;
	
						fieldIndex__weight_records__identity = 
								cursor.getColumnIndex(WEIGHTRECORDS_SQL_FIELD_ID);
						fieldIndex__weight_records__weight = 
								cursor.getColumnIndex(WEIGHTRECORDS_SQL_FIELD_WEIGHT);
						fieldIndex__weight_records__height = 
								cursor.getColumnIndex(WEIGHTRECORDS_SQL_FIELD_HEIGHT);
						fieldIndex__weight_records__bodyfat = 
								cursor.getColumnIndex(WEIGHTRECORDS_SQL_FIELD_BODYFAT);
						fieldIndex__weight_records__datetime = 
								cursor.getColumnIndex(WEIGHTRECORDS_SQL_FIELD_DATE);
						
						itemDataCollection = new HashMap();
						
						while(cursor.moveToNext())
						{
							id_weight_record = cursor.getLong(fieldIndex__weight_records__identity);
							weightRecordValue = cursor.getDouble(fieldIndex__weight_records__weight);
							weightRecordHeight = cursor.getDouble(fieldIndex__weight_records__height);
							weightRecordBodyfat = cursor.getDouble(fieldIndex__weight_records__bodyfat);
							weightRecordDatetimeValue = cursor.getString(fieldIndex__weight_records__datetime);	// format "yyyy-MM-dd HH:mm:ss.SSS" in GMT
							
							try
							{
								tmpCal.setTimeZone(gmtTimeZone);
								tmpCal.setTime(sdf.parse(weightRecordDatetimeValue));
								// Changing the Calendar's zone keeps the parsed instant and only
								// changes how YEAR and MONTH are computed from it.
								tmpCal.setTimeZone(defaultTimeZone);
								
								yearValue = tmpCal.get(java.util.Calendar.YEAR);
								monthValue = tmpCal.get(java.util.Calendar.MONTH);
							
								// One array of twelve AverageStats per calendar year, created on
								// first use with columnCount slots each; the month index 0 to 11
								// from Calendar selects the slot.
								yearlyAverageStatsCollection = (AverageStats[])itemDataCollection.get(yearValue);
							
								if(yearlyAverageStatsCollection == null)
								{
									yearlyAverageStatsCollection = new AverageStats[MONTHS_IN_YEAR];
									for(k = 0; k < MONTHS_IN_YEAR; k++)
									{
										yearlyAverageStatsCollection[k] = new AverageStats(columnCount);
									}
								
									itemDataCollection.put(Integer.valueOf(yearValue), yearlyAverageStatsCollection);
									yearlyAverageStatsCollection = (AverageStats[])itemDataCollection.get(yearValue);
								}
							
								averageValueCollection = yearlyAverageStatsCollection[monthValue];
							
								// columns: 0 weight, 1 bmi, 2 bodyfat estimated, 3 bodyfat calculated
								if(weightRecordValue >= 0)
								{
									// Only records with a non-negative weight reach here; a
									// negative weight leaves out weight, BMI and estimated body
									// fat, but the record's stored body fat and custom values
									// still count.
									averageValueCollection.sums[0] += weightRecordValue;
									averageValueCollection.counts[0]++;
								
									// A record without its own height falls back to the user's
									// profile height; when both are zero or less, BMI and
									// estimated body fat are not counted for this record.
									if(weightRecordHeight <= 0)
									{
										weightRecordHeight = userHeight;
									}
								
									if(weightRecordHeight > 0)
									{
										final double bmi = UnitConverter.calculateBmi(weightRecordValue,
												weightRecordHeight);
										averageValueCollection.sums[1] += bmi;
										averageValueCollection.counts[1]++;
										
										// The estimate needs a non-negative age and a known
										// gender, and it is based on the BMI just computed.
										if(userAge >= 0 && userGenderIndex != GENDER_UNKNOWN)
										{
											// calculate user's age in the year of the current weight record
											yearAgeValue = userAge - (yearNow - yearValue);
											// Example: age 40 now and a record three years old
											// gives 37; if the result goes negative, say age 2 and
											// a record five years old, the current age is used
											// instead.
											if(yearAgeValue < 0)
											{
												yearAgeValue = userAge;
											}
											
											averageValueCollection.sums[2] += 
													UnitConverter.estimateBodyfat(bmi,
															yearAgeValue,
															userGenderIndex);
											averageValueCollection.counts[2]++;
										}
									}
								}
								
								// Stored body fat counts whenever it is positive, regardless of
								// the weight checks above.
								if(weightRecordBodyfat > 0)
								{
									averageValueCollection.sums[3] += weightRecordBodyfat;
									averageValueCollection.counts[3]++;
								}
							
								if(size2 > 0)
								{
									customItemValues = (List)weightRecordsCustomItemsStringMap.get(Long.valueOf(id_weight_record));
									
									if(customItemValues != null)
									{
										ts = customItemValues.size();
										
										for(k = 0; k < ts; k++)
										{
											customItemValue = (IdValuePair)customItemValues.get(k);
											// IdValuePair.id holds the column number taken from
											// columnCollection, so each value lands in its custom
											// item's column.
											averageValueCollection.sums[customItemValue.id] += customItemValue.value;
											averageValueCollection.counts[customItemValue.id]++;
										}
									}
								}
							}
							catch(ParseException pe)
							{
								// records with an unparsable date are skipped
							}
						} // while(cursor.moveToNext())
						
						// Each year's AverageStats become a columnCount by 12 matrix of averages
						// stored in the period under that year; each entry is removed once it has
						// been transferred.
						Iterator yearlyAverageValueCollectionIterator = itemDataCollection.entrySet().iterator();
						
						while(yearlyAverageValueCollectionIterator.hasNext())
						{
							dataCollection = new double[columnCount][MONTHS_IN_YEAR];
							
							Map.Entry yearlyAverageValueCollection = (Map.Entry)yearlyAverageValueCollectionIterator.next();
							yearlyAverageStatsCollection = (AverageStats[])yearlyAverageValueCollection.getValue();
							
							for(k = 0; k < MONTHS_IN_YEAR; k++)
							{
								dataCollection[0][k] = yearlyAverageStatsCollection[k]
										.getAverage(0);
								
								dataCollection[1][k] = yearlyAverageStatsCollection[k]
										.getAverage(1);
								
								dataCollection[2][k] = yearlyAverageStatsCollection[k]
										.getAverage(2);
								
								dataCollection[3][k] = yearlyAverageStatsCollection[k]
										.getAverage(3);
								
								if(size2 > 0)
								{
									for(pos = FIRST_CUSTOMITEM_COLUMN; pos < columnCount; pos++)
									{
										dataCollection[pos][k] = yearlyAverageStatsCollection[k]
												.getAverage(pos);
									}
								}
							}
							
							((StatisticChartPeriods)this.periods.get(i)).putCharts(((Integer)yearlyAverageValueCollection.getKey()).intValue(), 
									new StatisticDataCharts(dataCollection));
							yearlyAverageValueCollectionIterator.remove();
						}
						
						// Both maps are created anew for each period, so nothing carries over to
						// the next one.
						itemDataCollection.clear();
						weightRecordsCustomItemsStringMap.clear();
					} // if(cursor.getCount() > 0)
					
					cursor.close();
				} // if(cursor != null)
			} // if(db.hasUser(
		} // for(i = 0; ...
	} // prepareChartData(
	
		
	/**
	 * Adds one XYSeries and one renderer to the activity for every period whose user exists,
	 * reading data row selectedTemplate for each stored year from the start year up to
	 * currentYear. Each year takes twelve x positions: with timeSpan 2, the years Y-2, Y-1 and Y
	 * map to x 0–11, 12–23 and 24–35, so the third month of Y-1 lands at x 14. Years the period
	 * lacks leave a gap, and values that fail the row's filter are not added.
	 */
	private void buildSeries(int selectedTemplate, int target, int currentYear)
	{
		int i, j, size, year, valueCount, yearIndex, type, subtype, prec;
		double value;
		WeightMeterDataAccess databaseAccess;
		ContentResolver contentResolver;
		User user;
		String seriesTitle;
		XYSeries series;
		
		StatisticDataCharts tmpData;
		double[] values;
		
		final int MONTHS_IN_YEAR = 12;
	    	    
		size = this.periods.size();
		
		for(i = 0; i < size; i++)
		{
			databaseAccess = WeightMeterDataAccess.getInstance();
			contentResolver = this.activity.getContentResolver();
			
			if(databaseAccess.hasUser(contentResolver, 
					((StatisticChartPeriods)this.periods.get(i)).getUserId()))
			{
				user = databaseAccess.getUser(contentResolver,
						((StatisticChartPeriods)this.periods.get(i)).getUserId());
			}
			else
			{
				continue;
			}

			seriesTitle = user.getShortName(this.activity.maxNameLength);
			series = new XYSeries(seriesTitle);
			
			// timeSpan 1 and 2 reach back one or two years before currentYear; 0, 3 and any other
			// value show only currentYear.
			switch(this.activity.timeSpan)
			{
			case 1:
				year = currentYear - 1;
				break;
				
			case 2:
				year = currentYear - 2;
				break;
				
			case 0:
			case 3:
			default:
				year = currentYear;
				break;
			}

			switch(selectedTemplate)
			{
			case 0:
			default:	// weight, converted to the selected weight unit
				// The rounding precision for the converted weight depends on target; unlisted
				// targets round to whole numbers.
				switch(target)
				{
				case 0:
					prec = 2;
					break;
					
				case 1:
					prec = 2;
					break;
					
				case 2:
					prec = 1;
					break;
					
				case 3:
					prec = 0;
					break;
					
				case 4:
					prec = 2;
					break;
					
				default:
					prec = 0;
					break;
				}
				
				yearIndex = 0;
				
				while(year <= currentYear)
				{
					if(((StatisticChartPeriods)this.periods.get(i)).hasYear(year))
					{
						tmpData = ((StatisticChartPeriods)this.periods.get(i)).getCharts(year);							
						// Row 0 is read directly rather than through selectedTemplate, so the
						// default case also plots weight for template values that have no case of
						// their own.
						values = tmpData.getDataRow(0);
						
						if(values != null)
						{
							valueCount = values.length;
							
							for(j = 0; j < valueCount; j++)
							{
								// Weight uses >= 0, so a monthly value of zero is plotted, while
								// the BMI and body fat rows below skip values that are not
								// positive.
								if(values[j] >= 0)
								{
									series.add(yearIndex + j, 
											UnitConverter.round(UnitConverter.convertWeight(values[j], 5, target),
													prec, BigDecimal.ROUND_HALF_UP));
								}
							}
						}
					}
					
					year++;
					yearIndex += MONTHS_IN_YEAR;
				}
				
				break;
				
			case 1:	// bmi
				yearIndex = 0;
				
				while(year <= currentYear)
				{
					if(((StatisticChartPeriods)this.periods.get(i)).hasYear(year))
					{
						tmpData = ((StatisticChartPeriods)this.periods.get(i)).getCharts(year);							
						values = tmpData.getDataRow(selectedTemplate);
						
						if(values != null)
						{
							valueCount = values.length;
							
							for(j = 0; j < valueCount; j++)
							{
								if(values[j] > 0)
								{
									series.add(yearIndex + j, 
											UnitConverter.round(values[j], 1, 
													BigDecimal.ROUND_HALF_UP));
								}
							}
						}
					}
					
					year++;
					yearIndex += MONTHS_IN_YEAR;
				}
				
				break;
				
			case 2:	// bodyfat estimated
				yearIndex = 0;
				
				while(year <= currentYear)
				{
					if(((StatisticChartPeriods)this.periods.get(i)).hasYear(year))
					{
						tmpData = ((StatisticChartPeriods)this.periods.get(i)).getCharts(year);							
						values = tmpData.getDataRow(selectedTemplate);
						
						if(values != null)
						{
							valueCount = values.length;
							
							for(j = 0; j < valueCount; j++)
							{
								if(values[j] > 0)
								{
									series.add(yearIndex + j, 
											UnitConverter.round(values[j], 1, 
													BigDecimal.ROUND_HALF_UP));
								}
							}
						}
					}
					
					year++;
					yearIndex += MONTHS_IN_YEAR;
				}
				
				break;
			
			case 3:	// bodyfat calculated
				yearIndex = 0;
				
				while(year <= currentYear)
				{
					if(((StatisticChartPeriods)this.periods.get(i)).hasYear(year))
					{
						tmpData = ((StatisticChartPeriods)this.periods.get(i)).getCharts(year);							
						values = tmpData.getDataRow(selectedTemplate);
						
						if(values != null)
						{
							valueCount = values.length;
							
							for(j = 0; j < valueCount; j++)
							{
								if(values[j] > 0)
								{
									series.add(yearIndex + j, 
											UnitConverter.round(values[j], 1, 
													BigDecimal.ROUND_HALF_UP));
								}
							}
						}
					}
					
					year++;
					yearIndex += MONTHS_IN_YEAR;
				}
				
				break;
				
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:	// custom items
				yearIndex = 0;
				// Period 0 reuses the list loaded before prepareChartData; other periods load
				// their own user's items, in the same order prepareChartData used when it assigned
				// their columns.
				List periodItems = (i == 0) ? this.customItems : WeightMeterDataAccess.getInstance().getCustomItemParcels(this.activity.getContentResolver(), ((StatisticChartPeriods)this.periods.get(i)).getUserId());
				
				while(year <= currentYear)
				{
					if(((StatisticChartPeriods)this.periods.get(i)).hasYear(year))
					{
						tmpData = ((StatisticChartPeriods)this.periods.get(i)).getCharts(year);							
						values = tmpData.getDataRow(selectedTemplate);
						
						// Custom templates index each period's own item list; a template past its
						// end plots nothing for that year.
						if(values != null && selectedTemplate - 4 < periodItems.size())
						{
							valueCount = values.length;
							type = ((CustomItemParcel)periodItems.get(selectedTemplate - 4)).getType();
							subtype = ((CustomItemParcel)periodItems.get(selectedTemplate - 4)).getSubtype();
							
							// rounding precision per custom item type and subtype
							int[][] decimalPrecision = new int[][] 
									{
										{ 0, 6 },
										{ 2 },
										{ 1, 3, 3, 2, 0, 3, 3, 3 },
										{ 3, 3, 2, 1, 3, 0 },
										{ 1, 1, 0, 0 },
										{ 3, 2, 1, 0, 3, 3, 3, 2, 1, 3, 3, 3, 2, 1 },
										{ 0, 1, 2, 3, 4 },
										{ 2, 2, 3, 0 },
										{ 3, 2 }
									};
							
							prec = 2;
							
							if(type >= 0 && type < decimalPrecision.length &&
									subtype >= 0 && subtype < decimalPrecision[type].length)
							{
								prec = decimalPrecision[type][subtype];
							}
							
							for(j = 0; j < valueCount; j++)
							{
								// Custom values are converted by type before rounding; types
								// without a case, including 0 and anything above 8, are plotted as
								// stored.
								if(values[j] >= 0)
								{
									switch(type)
									{
									case 1:
										value = UnitConverter.convertPercentage(values[j]);
										break;
										
									case 2:
										value = UnitConverter.convertLength(values[j], 4, subtype);
										break;
										
									case 3:
										value = UnitConverter.convertWeight(values[j], 5, subtype);
										break;
										
									case 4:
										value = UnitConverter.convertEnergy(values[j], 2, subtype);
										break;
										
									case 5:
										value = UnitConverter.convertVolume(values[j], 3, subtype);
										break;
										
									case 6:
										value = UnitConverter.convertDistance(values[j], 0, subtype);
										break;
										
									case 7:
										value = UnitConverter.convertPressure(values[j], 3, subtype);
										break;
										
									case 8:
										value = UnitConverter.convertTemperature(values[j], 0, subtype);
										break;
									
									default:
										value = values[j];
										break;
									}

									series.add(yearIndex + j, 
											UnitConverter.round(value, prec, 
													BigDecimal.ROUND_HALF_UP));
								}
							}
						}
					}
					
					year++;
					yearIndex += MONTHS_IN_YEAR;
				}
				
				break;
			}
			
			// Series and renderers are added in the same order, so the nth renderer and its colour
			// belong to the nth series.
			this.activity.dataset.addSeries(series);
			this.activity.renderer.addSeriesRenderer(this.createRenderer());
		}
	}
	
	/**
	 * Each call takes the next colour, so consecutive series alternate between the two bar
	 * colours.
	 */
	private SimpleSeriesRenderer createRenderer()
	{
		SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
		renderer.setColor(this.nextColor());
		
		return renderer;
	}
	
	/**
	 * Wraps colorIndex before reading, so with two colours successive calls use indices 0, 1, 0,
	 * 1; the negative check also resets an out-of-range start to 0.
	 */
	private int nextColor()
	{
		if(this.colorIndex < 0)
		{
			this.colorIndex = 0;
		}
		
		if(this.colorIndex > this.colors.length - 1)
		{
			this.colorIndex = 0;
		}
					
		return this.colors[this.colorIndex++];
	} 
	
	/**
	 * Returns true as soon as any period's user id exists in the database; it does not look at
	 * weight records.
	 */
	private boolean hasWeightData()
	{
		boolean b = false;
		int i, size;
		WeightMeterDataAccess db;
		ContentResolver cr;
		
		size = this.periods.size();
		db = WeightMeterDataAccess.getInstance();
		cr = this.activity.getContentResolver();
		
		for(i = 0; i < size; i++)
		{
			if(db.hasUser(cr, ((StatisticChartPeriods)this.periods.get(i))
					.getUserId()))
			{
				b = true;
				break;
			}
		}
		
		return b;
	} // hasWeightData
	
	/**
	 * Returns true when at least one period's user has weight records, stopping at the first
	 * match.
	 */
	private boolean hasAnyData()
	{
		boolean b = false;
		int i, size;
		WeightMeterDataAccess db;
		ContentResolver cr;
		
		size = this.periods.size();
		db = WeightMeterDataAccess.getInstance();
		cr = this.activity.getContentResolver();
		
		for(i = 0; i < size; i++)
		{
			if(db.hasWeightRecordsForUser(cr, ((StatisticChartPeriods)this.periods.get(i))
					.getUserId()))
			{
				b = true;
				break;
			}
		}
		
		return b;
	} // hasAnyData
	
	
	/**
	 * Runs on the background thread and chooses the result code. Users are checked first and
	 * records second; then the custom items of period 0 are loaded, so that prepareChartData and
	 * buildSeries share one column layout.
	 */
	protected Integer loadChartInBackground(Void... params)
	{
		int result;
		
		if(this.hasWeightData())
		{
			if(this.hasAnyData())
			{
				this.publishProgress(new String[] {
						this.activity.getString(R.string.chart_preparingUserData) });
				
				if(this.periods.size() > 0)
				{
					this.customItems = WeightMeterDataAccess.getInstance()
							.getCustomItemParcels(this.activity.getContentResolver(), 
									((StatisticChartPeriods)this.periods.get(0)).getUserId());
				}
				
				this.prepareChartData();
				
				// Integer.MAX_VALUE marks that no year has been chosen yet; findMaxYear is asked
				// for one, and if it also returns the marker there are no records to show.
				if(this.activity.currentYear == Integer.MAX_VALUE)
				{
					this.activity.currentYear = this.activity.findMaxYear();
				}
				
				if(this.activity.currentYear == Integer.MAX_VALUE)
				{
					result = 3;	// user data contains no records
				}
				else
				{
					this.publishProgress(new String[] {
							this.activity.getString(R.string.chart_creatingChartData) });
	
					// buildSeries writes into activity.dataset and activity.renderer directly from
					// this background thread.
					this.buildSeries(this.chartType, this.mode, this.activity.currentYear);
									
					result = 1;
				}
			}
			else
			{
				result = 3;	// user data contains no records
			}
		}
		else
		{
			result = 2;	// no valid user selected
		}
		
		return Integer.valueOf(result);
	} // loadChartInBackground(...)
	
	/**
	 * Runs after the background work finishes; only result 1 hands the custom items to the
	 * activity, and any unexpected code shows a generic error.
	 */
	protected void showLoadResult(Integer result)
	{
		switch(result.intValue())
		{
		case 1:
			this.activity.loadChart(this.customItems);
			break;
			
		case 2:
			this.activity.showStatusMessage(this.activity.
					getString(R.string.chart_noUserSelected));
			break;
			
		// The no-data text is picked as a plural form by the number of user periods held by the
		// activity.
		case 3:
			this.activity.showStatusMessage(this.activity.getResources()
					.getQuantityString(R.plurals.chart_selectedUserNoData,
							this.activity.userPeriods.size()));
			break;
			
		default:
			this.activity.showStatusMessage(this.activity.
					getString(R.string.general_textSomethingWentWrongPleaseTryAgain));
			break;
		}
	} // showLoadResult(...)
	
	/**
	 * Ignores updates that do not carry exactly one message; every publishProgress call in this
	 * class passes one.
	 */
	protected void showProgressMessage(String... values)
	{
		if(values.length == 1)
		{
			this.activity.showProgress(values[0]);
		}
	} // showProgressMessage(...)
	
	@Override
	protected Integer doInBackground(Void... params)
	{
		return this.loadChartInBackground(params);
	} // doInBackground(...)

	// this method gets called after loadChartInBackground has finished
	@Override
	protected void onPostExecute(Integer result)
	{
		this.showLoadResult(result);
	} // onPostExecute

	// this method gets called once, before creating any graph and calling loadChartInBackground
	@Override
	protected void onPreExecute()
	{
		// An empty progress text is shown until the first publishProgress call supplies a message.
		this.activity.showProgress("");
		this.activity.clearChartSeries();
	}
	
	// this method gets called every time the current task calls this.publishProgress
	// the current task is situated in the doInBackground method of this class
	@Override
	protected void onProgressUpdate(String... values)
	{
		this.showProgressMessage(values);
	}
}
