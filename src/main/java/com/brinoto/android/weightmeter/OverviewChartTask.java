/*
 * Builds an overview chart of per-year averages for a list of chosen users, doing the database
 * work on a background thread. onPreExecute clears the status text and the dataset on the UI
 * thread. loadChartInBackground checks that some user exists and has records, loads entry 0's
 * custom items into a field, fills each entry's yearly rows through computeChartData, and then
 * appends one series and one renderer per existing user through addChartSeries. computeChartData
 * must run first because addChartSeries reads the rows it stores. The result code returns through
 * onPostExecute to showResult, which either hands the custom items to the activity or shows a
 * status message.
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
import com.brinoto.android.weightmeter.parcel.StatisticDataChartsOverview;
import com.brinoto.android.weightmeter.pojos.AverageStats;
import com.brinoto.android.weightmeter.pojos.IdValuePair;
import com.brinoto.android.weightmeter.pojos.User;
import com.brinoto.android.weightmeter.util.ComparableSorter;
import com.brinoto.android.weightmeter.util.UnitConverter;
import com.brinoto.android.weightmeterfree.R;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * Background task that computes the yearly averages of the chosen users
 * and adds one series per user to the overview chart.
 */
class OverviewChartTask extends AsyncTask
{
	/**
	 * The activity whose content resolver, strings, dataset and status views this task uses, both
	 * from the worker thread and from the UI thread.
	 */
	final ChartStatisticOverviewActivity activity;
	/**
	 * Raw list of StatisticDataChartsOverview entries, one per chosen user; the user of entry 0
	 * supplies the custom item list given to the activity.
	 */
	private List overviewItems;
	/**
	 * Row to display: 0 weight, 1 BMI, 2 estimated body fat, 3 body fat, 4 to 13 custom item rows;
	 * any other value takes the weight branch of addChartSeries.
	 */
	private int dataType;
	/**
	 * Passed to convertWeight as the target, and it picks how many digits weight values are
	 * rounded to.
	 */
	private int displayMode;
	/**
	 * Two resolved colors that consecutive series alternate between.
	 */
	private int[] barColors;
	/**
	 * Index of the next color; it runs past the array end and nextColor wraps it back to 0.
	 */
	private int colorIndex;
	/**
	 * Starts empty so it is never null, and is replaced with entry 0's custom items before
	 * computeChartData reads it.
	 */
	private ArrayList customItems;
	
	public OverviewChartTask( ChartStatisticOverviewActivity activity, List overviewItems, int dataType, int displayMode )
	{
		this.activity = activity;
		this.overviewItems = overviewItems;
		this.dataType = dataType;
		this.displayMode = displayMode;
		
		Resources resources = activity.getResources();
		barColors = new int[] { resources.getColor( R.color.chart_bar1_color ), resources.getColor( R.color.chart_bar2_color ) };
		// Placeholder until loadChartInBackground loads the real list.
		customItems = new java.util.ArrayList();
	}
	
	/**
	 * Computes for each existing user whose data is not loaded yet the yearly
	 * averages of weight, BMI, estimated body fat, body fat and custom item values.
	 * Row 0 holds weight, row 1 BMI, row 2 estimated body fat, row 3 body fat,
	 * rows from 4 on the custom items.
	 */
	@SuppressLint( "UseSparseArrays" )
    private void computeChartData()
	{
        // Custom item values feed rows 4 and up, so each user's row count depends on how many
        // custom items that user has.
        int size = overviewItems.size();
		
        WeightMeterDataAccess wmDa = WeightMeterDataAccess.getInstance();
		ContentResolver cr = activity.getContentResolver();
		
		for ( int i = 0; i < size; i++ )
		{
			// Entries whose user no longer exists are skipped and keep whatever data they already
			// held.
			if ( !wmDa.hasUser( cr, ((StatisticDataChartsOverview)overviewItems.get( i )).getUserId() ) )
			{
				continue;
			}
			
			// Entries that already report all their data are left as they are; only the others are
			// queried and computed.
			if ( ((StatisticDataChartsOverview)overviewItems.get( i )).hasAllData() == false )
			{
				User user = wmDa.getUser( cr, ((StatisticDataChartsOverview)overviewItems.get( i )).getUserId() );
				
				ArrayList parcels;
				// Entry 0 reuses the list already loaded in loadChartInBackground; every other
				// user's own custom items are queried here.
				if ( i == 0 )
				{
					parcels = customItems;
				}
				else
				{
					parcels = wmDa.getCustomItemParcels( cr, user.getUserId() );
				}
				
		        int size4 = parcels.size();
		        Map customValues = new HashMap();
		        if ( size4 > 0 )
		        {
		            Map customItemIds = new HashMap();
		            // Maps each custom item id to its data row: the j-th item goes to row 4 + j,
		            // so the third item (j = 2) lands in row 6, right after the four fixed rows.
		            for ( int j = 0, k = 4; j < size4; j++, k++ )
		            {
		                customItemIds.put( ((CustomItemParcel)parcels.get( j )).getId(), k );
		            }
		            
		            String projection[] = { "_id_weight_record", "_id_custom_item", "value" };
		            String selectionArg[] = { String.valueOf( user.getUserId() ) };
		            String defaultSort = null;
		            
		            // One query reads all of this user's custom values, which are grouped by
		            // weight record id so the record loop below can find them without a query per
		            // record.
		            Cursor cursor = cr.query( CustomItemValues.contentUri, projection, "_id_user=?", selectionArg, defaultSort );
		            if ( cursor != null )
		            {
		                int weightRecordIdIndex = cursor.getColumnIndex( "_id_weight_record" );
		                int customItemIdIndex = cursor.getColumnIndex( "_id_custom_item" );
		                int valueIndex = cursor.getColumnIndex( "value" );
		                while ( cursor.moveToNext() )
		                {
		                    long recordId = cursor.getLong( weightRecordIdIndex );
		                    long customItemId = cursor.getLong( customItemIdIndex );
		                    double value = cursor.getDouble( valueIndex );
		                    
		                    // A record gets a list even if its item id turns out to be unknown;
		                    // the list then stays empty and adds nothing.
		                    if ( !customValues.containsKey( recordId ) )
		                    {
		                        customValues.put( recordId, new ArrayList() );
		                    }
		                    
		                    // Values of items that are not in this user's list have no row and are
		                    // dropped.
		                    Integer columnObject = (Integer)customItemIds.get( customItemId );
		                    if ( columnObject != null )
		                    {
		                        ((List)customValues.get( recordId )).add( new IdValuePair( columnObject, value ) );
		                    }
		                }
		                
		                cursor.close();
		            }
		        }
		        
		        // Rows per year: the four fixed rows plus one per custom item, for example 4 + 3 =
		        // 7 with three custom items.
		        int cVal = 4 + size4;
		        String selectionArg[] = { String.valueOf( user.getUserId() ) };
		        String projection[] = { "_id", "weight", "height", "bodyfat", "date" };                        
		        // Records are read oldest first; only the year of each record matters for the
		        // sums.
		        final Cursor cursor = cr.query( WeightRecords.contentUri, projection, "_id_user=?", selectionArg, "date ASC" );
		        if ( cursor != null )
		        {
		            Log.d( ChartStatisticOverviewActivity.logTag, "creating chart data for userId=" + user.getUserId() );
		            
		            // if we have any weight records to display.
		            if ( cursor.getCount() > 0 )
		            {
		                int gender = user.getGender();
		                int age = user.getAge();
		                // Used with a record's year to work out the user's age at the time of that
		                // record.
		                int currentYear = Calendar.getInstance().get( Calendar.YEAR );
		                double userHeight = user.getHeight();
		                
		                // get the column index in the Cursor.
		                int recordIdIndex = cursor.getColumnIndex( "_id" );
		                int weightIndex = cursor.getColumnIndex( "weight" );
		                int heightIndex = cursor.getColumnIndex( "height" );
		                int bodyFatIndex = cursor.getColumnIndex( "bodyfat" );
		                int dateIndex = cursor.getColumnIndex( "date" );
		                
		                // record dates are stored in GMT.
		                SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSS", java.util.Locale.US );
		                // Stored dates are read as GMT, so the parse gives the true instant
		                // whatever the device zone is.
		                sdf.setTimeZone( java.util.TimeZone.getTimeZone( "GMT" ) );
		                Calendar recordDate = Calendar.getInstance();
		                TimeZone zone_GMT = java.util.TimeZone.getTimeZone( "GMT" );
		                TimeZone zone_Default = java.util.TimeZone.getDefault();

		                // sums and counts per year.
		                Map yearStats = new HashMap();
		                
		                // sum up weight, BMI, body fat percentage and custom item values per year.
		                while ( cursor.moveToNext() )
		                {
		                    long recordId = cursor.getLong( recordIdIndex );
		                    double weightRecord = cursor.getDouble( weightIndex );
		                    double heightRecord = cursor.getDouble( heightIndex );
		                    double bodyFat = cursor.getDouble( bodyFatIndex );
		                    String weightRecordDate = cursor.getString( dateIndex );
		                    
		                    try
		                    {
		                        // parse the GMT date and read it in the default time zone.
		                        recordDate.setTimeZone( zone_GMT );
		                        // The calendar switches to the device zone after the parse, so
		                        // YEAR is the local year; a record just before midnight GMT on the
		                        // year's last day can count toward the next year in a zone ahead
		                        // of GMT.
		                        recordDate.setTime( sdf.parse( weightRecordDate ) );
		                        recordDate.setTimeZone( zone_Default );
		                        
		                        // extract the year of this record.
		                        int year = recordDate.get( Calendar.YEAR );
		                        
		                        // get the AverageStats object of this year, or create it and
		                        // add it to the yearStats HashMap.
		                        AverageStats stats = (AverageStats)yearStats.get( Integer.valueOf( year ) );
		                        // The first record of a year creates that year's accumulator,
		                        // sized to cVal rows.
		                        if ( stats == null )
		                        {
		                            yearStats.put( Integer.valueOf( year ), new AverageStats( cVal ) );
		                            stats = (AverageStats)yearStats.get( Integer.valueOf( year ) );
		                        }
		                        
		                        // A weight of zero still counts; a negative weight skips weight,
		                        // BMI and the estimated body fat for this record.
		                        if ( weightRecord >= 0 )
		                        {
		                            stats.sums[0] += weightRecord;
		                            ++stats.counts[0];
		                            // A record without a positive height falls back to the profile
		                            // height; if that is not positive either, no BMI or estimate
		                            // is counted.
		                            if ( heightRecord <= 0 )
		                            {
		                                heightRecord = userHeight;
		                            }
		                            if ( heightRecord > 0 )
		                            {
		                                // BMI type.
		                                double bmi = UnitConverter.calculateBmi( weightRecord, heightRecord );
		                                stats.sums[1] += bmi;
		                                ++stats.counts[1];
		                                // The estimate needs a known age (0 or more) and a gender
		                                // other than -1.
		                                if ( age >= 0 && gender != -1 )
		                                {
		                                    // Back-dates the age: a 40-year-old's record from
		                                    // three years ago uses 37. If the result goes below
		                                    // zero, the current age is used instead.
		                                    int age_1 = age - ( currentYear - year );
		                                    if ( age_1 < 0 )
		                                    {
		                                        age_1 = age;
		                                    }
		                                    
		                                    // estimated body fat type.
		                                    stats.sums[2] += UnitConverter.calculateBodyFat( bmi, age_1, gender );
		                                    ++stats.counts[2];
		                                }
		                            }
		                        }
		                        // Body fat counts only when positive, so a stored 0 does not lower
		                        // the average.
		                        if ( bodyFat > 0 )
		                        {
		                            stats.sums[3] += bodyFat;
		                            ++stats.counts[3];
		                        }
		                        if ( size4 > 0 )
		                        {
		                            // This local list holds the record's id-value pairs and hides
		                            // the field of the same name inside this block.
		                            List customItems = (List)customValues.get( recordId );
		                            if ( customItems != null )
		                            {
		                                int l = customItems.size();
		                                for ( int m = 0; m < l; m++)
		                                {
		                                    IdValuePair customItem = (IdValuePair)customItems.get( m );
		                                    // The pair's id is its row index from customItemIds,
		                                    // so it always falls in 4 to cVal - 1.
		                                    stats.sums[customItem.id] += customItem.value;
		                                    ++stats.counts[customItem.id];
		                                }
		                            }
		                        }
		                    }
		                    catch ( java.text.ParseException e )
		                    {
		                    }
		                }
		                
		                // HashMap to a 2 dimensional double[].
		                int[] arrayDim = { cVal, 0 };
		                // The years become the x values; they are taken from the map keys and then
		                // sorted.
		                Integer[] yearsInt = new Integer[yearStats.size()];
		                yearsInt = (Integer[])yearStats.keySet().toArray( yearsInt );
		                
		                // sort the years.
		                new ComparableSorter().sort( yearsInt );

		                // The array is cVal rows by one column per year, for example 7 by 3 for
		                // three years with three custom items.
		                arrayDim[1] = yearsInt.length;
		                
		                // months[] holds the sorted years.
		                final double[] months    = new double[arrayDim[1]];
		                // Array.newInstance with the two sizes builds a rectangular
		                // double[cVal][years] array.
		                final double[][] values  = (double[][])Array.newInstance( double.class, arrayDim );

		                for ( int i_3 = 0; i_3 < arrayDim[1]; i_3++ )
		                {
		                    // set the year.
		                    months[i_3] = yearsInt[i_3].intValue();

		                    // store the averages of each data type
		                    // in the first dimension of the 2 - dim double[] array.
		                    AverageStats stats = (AverageStats)yearStats.get( yearsInt[i_3] );
		                    // The x array is named months but holds years; column i_3 of every row
		                    // belongs to the year in months[i_3].
		                    values[0][i_3] = stats.getAverage( 0 );
		                    values[1][i_3] = stats.getAverage( 1 );
		                    values[2][i_3] = stats.getAverage( 2 );
		                    values[3][i_3] = stats.getAverage( 3 );
		                    if ( size4 > 0 )
		                    {
		                        for ( int j = 4; j < cVal; j++ )
		                        {
		                            values[j][i_3] = stats.getAverage( j );
		                        }
		                    }
		                }
		                // The per-user maps are emptied after the averages have been copied out.
		                yearStats.clear();
		                customValues.clear();
		                
		                ((StatisticDataChartsOverview)overviewItems.get( i )).setYearlyData( months, values );
		            }
		            else
		            {
		                // A user with no records gets only an empty 0 by 0 value array through
		                // setValues; setYearlyData is not called, so no years are stored.
		                StatisticDataChartsOverview chartData = (StatisticDataChartsOverview)overviewItems.get( i );
		                int[] arrayDim = { 0, 0 };
		                final double[][] values = (double[][])Array.newInstance( double.class, arrayDim );
		                chartData.setValues( values );
		            }
		            // A null cursor leaves the entry unchanged.
		            cursor.close();
		        }
			}
		}
	}
	
	/**
	 * Adds for each existing user a series with the yearly values of the given data type.
	 * 
	 * @param dataType       indicates which data type of the chart values have to be displayed.
	 * @param displayMode    the unit the weight values are displayed in.
	 */
	private void addChartSeries( int dataType, int displayMode )
	{
		// Series are added in entry order, and each existing user adds exactly one series, so
		// series and renderers stay paired.
		int size = overviewItems.size();
		for ( int i = 0; i < size; i++ )
		{
			WeightMeterDataAccess wmDa = WeightMeterDataAccess.getInstance();
			ContentResolver cr = activity.getContentResolver();
			// Users deleted since the task started get no series.
			if ( !wmDa.hasUser( cr, ((StatisticDataChartsOverview)overviewItems.get( i )).getUserId() ) )
			{
				continue;
			}
					
			User user = wmDa.getUser( cr, ((StatisticDataChartsOverview)overviewItems.get( i )).getUserId() );
			
			// The legend name is the user's name shortened to the activity's maxNameLength.
			XYSeries yearSeries = new XYSeries( user.getShortName( activity.maxNameLength ) );
			
			// The default branch is written first, but it is only taken for types outside 1 to 13,
			// in practice type 0.
			switch ( dataType )
			{
				default:
				{
					int bf = 2;
					// Rounding digits for weight: display modes 0, 1 and 4 give 2, mode 2 gives 1,
					// and mode 3 or any other mode gives 0.
					switch ( displayMode )
					{
						case 0:
						case 1:
							bf = 2;
							break;
						case 2:
							bf = 1;
							break;
						case 3:
							bf = 0;
							break;
						case 4:
							bf = 2;
							break;
						default:
							bf = 0;
							break;
					}
					
					final double[] months = ((StatisticDataChartsOverview)overviewItems.get( i )).getYearValues();
					// The weight branch always reads row 0, so an out-of-range type also shows
					// weight.
					final double[] values = ((StatisticDataChartsOverview)overviewItems.get( i )).getDataRow( 0 );
					if ( months != null && values != null )
					{
						int valYear_size = months.length;
						for ( int m = 0; m < valYear_size; m++ )
						{
							// Years with a zero average are plotted; only negative averages are
							// skipped.
							if ( values[m] >= 0 )
							{
								// Each yearly weight average is converted from the fixed source
								// code 5 into displayMode and then rounded to bf digits.
								final double trendWeightValue = UnitConverter.convertWeight( values[m], 5, displayMode );
								yearSeries.add( months[m], UnitConverter.round( trendWeightValue, bf, 4 ) );
							}
						}
					}
					break;
				}
				case 1:
				case 2:
				case 3:
				{
					final double[] months     = ((StatisticDataChartsOverview)overviewItems.get( i )).getYearValues();
					// The type number is used directly as the row; years with an average of zero
					// or less are left out, and values are rounded to one digit.
					final double[] values     = ((StatisticDataChartsOverview)overviewItems.get( i )).getDataRow( dataType );
					if ( months != null && values != null )
					{
						int valYear_size = months.length;
						for ( int m = 0; m < valYear_size; m++ )
						{
							if ( values[m] > 0 )
							{
								yearSeries.add( months[m], UnitConverter.round( values[m], 1, 4 ) );
							}
						}
					}
					break;
				}
				case 4:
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
					final double[] months     = ((StatisticDataChartsOverview)overviewItems.get( i )).getYearValues();
					// Row dataType matches the 4 + j layout from computeChartData, so type 4 is
					// this user's first custom item.
					final double[] values     = ((StatisticDataChartsOverview)overviewItems.get( i )).getDataRow( dataType );
					if ( months != null && values != null )
					{
					    // Custom data types index each entry's own custom items. A type beyond
					    // that list still adds a series, but an empty one.
					    List entryItems = ( i == 0 ) ? customItems : WeightMeterDataAccess.getInstance().getCustomItemParcels( activity.getContentResolver(), ((StatisticDataChartsOverview)overviewItems.get( i )).getUserId() );
					    // dataType - 4 is the position in this entry's own list; for example type
					    // 6 needs at least three custom items, and otherwise an empty series is
					    // added.
					    if ( dataType - 4 < entryItems.size() )
	                    {
	                        int valYear_size      = months.length;
	                        // The type selects the conversion and the table row; the subtype
	                        // selects the column and is the conversion target.
	                        int type              = ((CustomItemParcel)entryItems.get( dataType - 4 ) ).getType();
	                        int unit              = ((CustomItemParcel)entryItems.get( dataType - 4 ) ).getSubtype();
	                        int unitDepth         = 2;
	                        int decimalPrecision[][] = new int[][] 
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
	                        // The table is used only when both indices are in range, otherwise 2
	                        // digits are kept; for example type 4 with subtype 2 reads row {1, 1,
	                        // 0, 0} and gives 0 digits.
	                        if ( type >= 0 && type < decimalPrecision.length 
	                                && unit >= 0 && unit < decimalPrecision[type].length )
	                        {
	                            unitDepth = decimalPrecision[type][unit];
	                        }
	                        for ( int m = 0; m < valYear_size; m++ )
	                        {
	                            // Years with an average of zero are plotted; negative averages are
	                            // skipped.
	                            if ( values[m] >= 0 )
	                            {
	                                double ciValue = values[m];
	                                
                                    // convert the value according to the custom item's type and unit.
                                    switch ( type )
                                    {
                                        // Types without a case, such as 0, keep the raw average;
                                        // each case converts from its own fixed source code into
                                        // the item's subtype.
                                        case 1:
                                            ciValue = UnitConverter.convertPercentage( values[m] );
                                            break;
                                        case 2:
                                            ciValue = UnitConverter.convertLength( values[m], 4, unit );
                                            break;
                                        case 3:
                                            ciValue = UnitConverter.convertWeight( values[m], 5, unit );
                                            break;
                                        case 4:
                                            ciValue = UnitConverter.convertEnergy( values[m], 2, unit );
                                            break;
                                        case 5:
                                            ciValue = UnitConverter.convertVolume( values[m], 3, unit );
                                            break;
                                        case 6:
                                            ciValue = UnitConverter.convertDistance( values[m], 0, unit );
                                            break;
                                        case 7:
                                            ciValue = UnitConverter.convertPressure( values[m], 3, unit );
                                            break;
                                        case 8:
                                            ciValue = UnitConverter.convertTemperature( values[m], 0, unit );
                                            break;
                                    }
	                                
	                                // The rounding digits come from the table lookup above.
	                                yearSeries.add( months[m], UnitConverter.round( ciValue, unitDepth, 4 ) );
	                            }
	                        }
	                    }
					}
					break;
				}
			}
			
			// The series and its renderer are passed on one right after the other, even when the
			// series is empty.
			activity.dataset.a( yearSeries );
			activity.renderer.a( createRenderer() );
		}
	}

	
	/**
	 * Create a renderer that will set the color of
	 * the dataset created for presentation in a chart.
	 * 
	 * @return The newly created renderer.
	 */
	private SimpleSeriesRenderer createRenderer()
	{
		// Each series gets a new renderer with the next alternating color.
		SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
		renderer.a( nextColor() );
		return renderer;		
	}
	
	/**
	 * Get the next color by iterating over the color array. The internal counter
	 * is reset when it is out of the bounds of the color array.
	 *
	 * @return the new integer color value.
	 */
	private int nextColor()
	{
	    // With two colors, calls return index 0, 1, 0, 1 and so on: after the second call the
	    // index is 2, which is past the end, so the third call resets it to 0.
	    if ( colorIndex < 0 )
	    {
	        colorIndex = 0;
	    }
	    
	    if ( colorIndex > barColors.length - 1)
	    {
	        colorIndex = 0;
	    }

	    return barColors[colorIndex++];
	}
	
	/**
	 * Checks if at least one of the chosen users still exists.
	 * 
	 * @return true if at least one chosen user exists.
	 */
	private boolean hasAnyUser()
	{
		// Stops at the first user that still exists.
		boolean result = false;
        
		int size = overviewItems.size();
        
		WeightMeterDataAccess wmDa = WeightMeterDataAccess.getInstance();
		ContentResolver cr = activity.getContentResolver();
		for ( int i = 0; i < size; i++ )
		{
			if ( wmDa.hasUser( cr, ((StatisticDataChartsOverview)overviewItems.get( i )).getUserId() ) )
			{
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Checks if any of the chosen users has data records stored.
	 * 
	 * @return true if a user has at least one data record.
	 */
	private boolean hasAnyDataRecords()
	{
		// Stops at the first user with at least one weight record; only weight records are
		// checked, not custom values.
		boolean result = false;
		
		int size = overviewItems.size();
		
		WeightMeterDataAccess wmDa = WeightMeterDataAccess.getInstance();
		ContentResolver cr = activity.getContentResolver();
		for ( int i = 0; i < size; i++ )
		{
			if ( wmDa.hasWeightRecordsForUser( cr, ((StatisticDataChartsOverview)overviewItems.get( i )).getUserId() ) )
			{
				result = true;
				break;
			}
		}
		
		return result;
	}

	@Override
	protected Object doInBackground( Object... params )
	{
		// Passes the parameters to loadChartInBackground, whose Integer code becomes the result
		// handed to onPostExecute.
		return loadChartInBackground( (Void[])params );
	}
	
	@Override
	protected void onPostExecute( Object result )
	{
		// The result is always the Integer returned by loadChartInBackground.
		showResult( (Integer)result );
	}
	
	@Override
	protected void onPreExecute()
	{
		// show empty indicator.
		activity.showStatusText( "" );
		
		// clear previous chart model
		activity.clearDataset();
	}
	
	@Override
	protected void onProgressUpdate( Object... message )
	{
		// Progress arrives as a String array from publishProgress in loadChartInBackground.
		showProgress( (String[])message );
	}
	
	/**
	 * Load the chart in a background thread so we keep the main thread clean. Computes
	 * the yearly stats and adds a series for each user.
	 * 
	 * @return An Integer indicator to proper render the result like no user,
	 *         no data available or no error.
	 */
	protected Integer loadChartInBackground( Void... params )
	{
		// The starting 0 is always replaced: 1 means the chart is ready, 2 means no chosen user
		// exists, and 3 means no chosen user has records.
		Integer result = 0;
		
		// get any users ?
		if ( hasAnyUser() == true )
		{
			// user has data available ?
			if ( hasAnyDataRecords() == true )
			{
				// get custom items.
			    publishProgress( new String[] { activity.getString( R.string.chart_preparingUserData ) } );
			    // Always true here, because hasAnyUser found at least one entry.
			    if ( overviewItems.size() > 0 )
    			{
			        // The field is replaced on the worker thread, used by computeChartData and
			        // addChartSeries, and read again on the UI thread in showResult.
			        customItems = WeightMeterDataAccess.getInstance().getCustomItemParcels( activity.getContentResolver(), ((StatisticDataChartsOverview)overviewItems.get( 0 )).getUserId() );
    			}
				// Has to run before addChartSeries, which reads the yearly rows this stores.
				computeChartData();
				
				// add the data series for each user.
				publishProgress( new String[] { activity.getString( R.string.chart_creatingChartData ) } );
				addChartSeries( dataType, displayMode );
				
				result = 1;
			}
			else
			{
				result = 3;
			}
		}
		else
		{
			result = 2;
		}

		return result;
	}
	
	protected void showProgress( String... message )
	{
		// Only messages with exactly one string are shown.
		if ( message.length == 1 )
		{
			activity.showStatusText( message[0] );
		}
	}
	
	protected void showResult( Integer result )
	{
		// Maps the result code to the chart or to a status message; any code other than 1, 2 or 3
		// shows the generic error text.
		switch ( result )
		{
			case 1:
				activity.updateChart( customItems );
				break;
			case 2:
				activity.showStatusIcon( activity.getString( R.string.chart_noUserSelected ) );
				break;
			case 3:
				// The plural form is chosen by the number of users the activity has selected.
				activity.showStatusIcon( activity.getResources().getQuantityString( R.plurals.chart_selectedUserNoData, activity.selectedUsers.size() ) );
				break;
			default:
				activity.showStatusIcon( activity.getString( R.string.general_textSomethingWentWrongPleaseTryAgain ) );
		}
	}
}
