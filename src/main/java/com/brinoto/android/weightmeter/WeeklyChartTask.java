/*
 * Builds chart series for every selected user period on a worker thread, from weight, BMI,
 * estimated body fat, measured body fat or one custom item. onPreExecute clears the activity's
 * chart and shows progress. doInBackground runs buildChart, which checks that some period user
 * exists and has weight records and loads the first user's custom items. loadUserData then
 * averages each user's records into one value per day of each calendar year and stores those rows
 * in the periods. fillSeries walks the chosen weeks day by day and adds one series and one
 * coloured renderer per period, and onPostExecute turns the result code into a rendered chart or a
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * The task takes no input, publishes progress as strings and returns a code. The code is 1 when
 * series were built and 2 when no period refers to an existing user. It is 3 when no period user
 * has weight records or no year to show could be found.
 */
class WeeklyChartTask extends AsyncTask<Void, String, Integer> {

    /**
     * Custom items of the first period's user, in the order that sets their dataset positions from
     * 4 upward. It starts empty, is replaced in buildChart before loadUserData reads it, and is
     * handed to renderChart at the end.
     */
    private ArrayList<CustomItemParcel> customItems;
    /**
     * Set once any series gets a point from real data. It decides whether a later empty series
     * gets a placeholder point, and it is passed to renderChart.
     */
    private boolean hasData;
    /**
     * The task reads the activity's timeSpan, currentWeek, currentYear, maxNameLength and
     * selectedPeriods, may set currentYear, and adds series and renderers to its dataset and
     * renderer.
     */
    final ChartStatisticWeeklyActivity activity;
    /**
     * One entry per user to chart. loadUserData stores per-year day rows into entries not marked
     * complete, and fillSeries reads whatever rows each entry holds.
     */
    private List<StatisticChartPeriods> periods;
    /**
     * dataset picks what is plotted: 1 BMI, 2 estimated body fat, 3 body fat, 4 to 13 custom
     * items, anything else weight. dataMode is handed to the weight conversion and picks the
     * weight decimals.
     */
    private int dataset, dataMode;
    /**
     * Two series colours, handed out in turn by nextColor.
     */
    private int[] colors;
    /**
     * Next index into colors. It starts at 0 and wraps, so series alternate between the two
     * colours in the order periods are drawn.
     */
    private int colorIndex;

    /**
     * Stores its arguments and reads the colours; all database work waits for doInBackground. The
     * field refers to the caller's list, so the rows stored later by loadUserData land in the same
     * period objects the caller holds.
     */
    public WeeklyChartTask(ChartStatisticWeeklyActivity activity, List<StatisticChartPeriods> periods, int dataset, int dataMode) {
        super();
        this.activity = activity;
        this.periods = periods;
        this.dataset = dataset;
        this.dataMode = dataMode;

        // Resources are read here, on the thread that creates the task, rather than in the
        // background work.
        Resources r = activity.getResources();
        this.colors = new int[] { r.getColor(R.color.chart_bar1_color), r.getColor(R.color.chart_bar2_color) };
        this.hasData = false;
        // A non-null empty list, so the field can be read before buildChart loads the real items.
        this.customItems = new ArrayList<CustomItemParcel>();
    }

    /**
     * Returns how many x positions a week with no stored rows takes: 7, except for the final week
     * of the year, which gets only its days inside that year. For example, if the year ends on a
     * Wednesday inside its final week, the second walk steps to Tuesday, Monday and Sunday and
     * reaches the week before after three steps, so 3 is returned. Week 52 in a year whose final
     * week is 53 still gives 7.
     */
    private int daysBeforeWeek(int year, int week) {
        int daysBefore = 7;

        // Weeks below 52 return 7 without any calendar work.
        if(week >= 52) {
            Calendar cal = Calendar.getInstance();
            // Weeks start on Monday, as in fillSeries. The year is set before the day of year, so
            // day 1 refers to the requested year.
            cal.setFirstDayOfWeek(Calendar.MONDAY);
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.DAY_OF_YEAR, 1);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // Moves to the last day of the year (365 or 366), so both walks below start from the
            // year's end.
            cal.set(Calendar.DAY_OF_YEAR, cal.getActualMaximum(Calendar.DAY_OF_YEAR));
            // Week count of this year under Monday-first weeks; the final-week logic runs only
            // when the asked week equals it.
            int actualMaxWeek = cal.getActualMaximum(Calendar.WEEK_OF_YEAR);

            if(actualMaxWeek == week) {
                daysBefore = 0;

                // The last day can carry the next year's week 1 number. Stepping back until the
                // final week number appears puts the calendar inside the final week.
                while(cal.get(Calendar.WEEK_OF_YEAR) != actualMaxWeek) {
                    cal.add(Calendar.DAY_OF_YEAR, -1);
                }

                // Each step back inside the final week counts one of its days in this year. The
                // loop stops on the first day that belongs to the week before.
                while(cal.get(Calendar.WEEK_OF_YEAR) != actualMaxWeek-1) {
                    cal.add(Calendar.DAY_OF_YEAR, -1);
                    daysBefore++;
                }
            }
        }

        return daysBefore;
    }

    /**
     * Computes per-day averages for each period's user and stores them in the period as one
     * StatisticDataCharts per year. Columns 0 to 3 hold weight, BMI, estimated body fat and
     * measured body fat, followed by one column per custom item. It runs on the worker thread and
     * must follow the load of customItems in buildChart, because period 0 reads that field. The
     * lint suppression covers the HashMaps keyed by Integer and Long below.
     */
    @SuppressLint("UseSparseArrays")
    private void loadUserData() {
        // The data access singleton and the resolver are fetched once and shared by every period
        // in the loop.
        int countPeriod = this.periods.size();
        WeightMeterDataAccess dataAccess = WeightMeterDataAccess.getInstance();
        ContentResolver contentResolver = this.activity.getContentResolver();

        for(int i = 0; i < countPeriod; i++) {
            // Periods whose user no longer exists, or that report being complete, are left
            // untouched, so their stored rows are not rebuilt.
            if(!dataAccess.hasUser(contentResolver, this.periods.get(i).getUserId()) || this.periods.get(i).isComplete())
                continue;

        	User user = dataAccess.getUser(contentResolver, this.periods.get(i).getUserId());
            // Period 0 reuses the list loaded in buildChart. The other periods load their own
            // user's items, so one position can mean different items for different users.
            ArrayList<CustomItemParcel> cis = (i == 0) ? this.customItems : dataAccess.getCustomItemParcels(contentResolver, user.getUserId());
            int countCI = cis.size();
            // Maps a weight record id to the custom values recorded with it, each tagged with its
            // dataset position instead of its item id.
            Map<Long, List<IdValuePair>> customItemValues = new HashMap<Long, List<IdValuePair>>();

            if(countCI > 0) {
                Map<Long, Integer> datasetIdPositions = new HashMap<Long, Integer>();

                // Custom items take dataset positions after the four fixed ones: 0 weight, 1 BMI,
                // 2 estimated body fat, 3 body fat. For example, three custom items get positions 4, 5 and 6, and
                // countDatasets becomes 7.
                for(int j = 0, iJ = 4; j < countCI; j++, iJ++) {
                    datasetIdPositions.put(cis.get(j).getId(), iJ);
                }

                // Reads all custom item values of the user in one query, so the record loop below
                // needs no query per record.
                String[] projection = new String[] { "_id_weight_record", "_id_custom_item", "value" };
                String selection = "_id_user=?";
                String[] selectionArgs = new String[] { String.valueOf(user.getUserId()) };
                Cursor curCIV = contentResolver.query(CustomItemValues.contentUri, projection, selection, selectionArgs, null);

                // A null cursor leaves customItemValues empty, and the custom columns then get no
                // sums.
                if(curCIV != null) {
                    int indxWeightRecordId = curCIV.getColumnIndex("_id_weight_record");
                    int indxCustomItemId = curCIV.getColumnIndex("_id_custom_item");
                    int indxValue = curCIV.getColumnIndex("value");

                    // Column indexes are looked up once before the loop. Each row adds one tagged
                    // value to its record's list.
                    while(curCIV.moveToNext()) {
                        long wrid = curCIV.getLong(indxWeightRecordId);
                        long ciid = curCIV.getLong(indxCustomItemId);
                        double val = curCIV.getDouble(indxValue);
                        List<IdValuePair> lCIV = null;

                        // The list is created even when the value's item id is unknown, so a
                        // record can map to an empty list.
                        if(!customItemValues.containsKey(wrid)) {
                            customItemValues.put(wrid, new ArrayList<IdValuePair>());
                        }

                        lCIV = customItemValues.get(wrid);

                        // Values of item ids not in cis have no position and are dropped here.
                        Integer civID = datasetIdPositions.get(ciid);

                        if(civID != null) {
                            lCIV.add(new IdValuePair(civID, val));
                        }
                    }

                    // The cursor is closed only after every value has been grouped; the map holds
                    // plain copies of the numbers.
                    curCIV.close();
                }
            }

            // Width of every AverageStats and of each stored row set; for example, 4 fixed columns
            // plus 2 custom items gives 6.
            int countDatasets = 4 + countCI;
            String[] selectionArgs = new String[] { String.valueOf(user.getUserId()) };
            // Records come oldest first, sorted by their stored date text.
            Cursor cur = contentResolver.query(WeightRecords.contentUri, new String[] { "_id", "weight", "height", "bodyfat", "date" }, "_id_user=?", selectionArgs, "date ASC");

            if(cur != null) {
                // Logged once per user whose record cursor could be opened, before its rows are
                // checked.
                Log.d(ChartStatisticWeeklyActivity.TAG, "creating chart data for userId=" + String.valueOf(user.getUserId()));

                // A user with no records leaves its period without stored rows, and fillSeries
                // then only advances positions for it.
                if(cur.getCount() > 0) {
                    int userGender = user.getGender();
                    int userAge = user.getAge();
                    // The current year, used below to work out the user's age in the year of each
                    // record.
                    int nowYear = Calendar.getInstance().get(Calendar.YEAR);
                    // Profile height, the fallback for records stored without a positive height.
                    double userHeightM = user.getHeight();
                    int indxID = cur.getColumnIndex("_id");
                    int indxWeight = cur.getColumnIndex("weight");
                    int indxHeight = cur.getColumnIndex("height");
                    int indxBodyFat = cur.getColumnIndex("bodyfat");
                    int indxDate = cur.getColumnIndex("date");
                    // Stored dates are parsed as GMT text with milliseconds. Locale.US keeps the
                    // parsing of digits independent of the device locale.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                    // One calendar is reused for all records, with its zone switched for each
                    // record.
                    Calendar cal = Calendar.getInstance();
                    TimeZone sourceTimeZone = TimeZone.getTimeZone("GMT");
                    TimeZone targetTimeZone = TimeZone.getDefault();

                    // Maps a calendar year to one AverageStats per day of that year, index 0 being
                    // the first day.
                    Map<Integer, AverageStats[]> averages = new HashMap<Integer, AverageStats[]>();

                    // Every record adds to one day bucket only, so several records on the same
                    // local day are averaged together.
                    while(cur.moveToNext()) {
                        long id = cur.getLong(indxID);
                        double weightKG = cur.getDouble(indxWeight);
                        double heightM = cur.getDouble(indxHeight);
                        double bodyFatPerc = cur.getDouble(indxBodyFat);
                        String date = cur.getString(indxDate);

                        // A date that fails to parse throws before anything is added, and the
                        // empty catch drops that record silently.
                        try {
                            // The instant is set while the calendar is in GMT, then the zone is
                            // switched to the device zone, so year and day of year are read in
                            // local time. A record can therefore fall on another local day than
                            // its GMT date.
                            cal.setTimeZone(sourceTimeZone);
                            cal.setTime(sdf.parse(date));
                            cal.setTimeZone(targetTimeZone);
                            int year = cal.get(Calendar.YEAR);
                            int day = cal.get(Calendar.DAY_OF_YEAR);
                            // Days in the record's local year, 365 or 366, which size that year's
                            // array.
                            int actualMax = cal.getActualMaximum(Calendar.DAY_OF_YEAR);
                            AverageStats[] averagesPerDay = averages.get(year);

                            if(averagesPerDay == null) {
                                // First record of a year: one AverageStats per day, each with
                                // countDatasets slots.
                                averagesPerDay = new AverageStats[actualMax];

                                for(int j = 0; j < actualMax; j++) {
                                    averagesPerDay[j] = new AverageStats(countDatasets);
                                }

                                averages.put(year, averagesPerDay);
                                averagesPerDay = averages.get(year);
                            }

                            // day runs from 1 to actualMax, so day-1 stays within the array.
                            AverageStats statsPerDay = averagesPerDay[day-1]; // day of year starts at 1

                            // A weight of zero is still averaged. Only negative weights are left
                            // out, and those also skip BMI and estimated body fat.
                            if(weightKG >= 0.f) {
                                // Column 0 collects the weight average of the day.
                                statsPerDay.sums[0] += weightKG;
                                statsPerDay.counts[0]++;

                                // A record without a height falls back to the profile height. BMI
                                // and estimated body fat are computed only when some positive height is
                                // available.
                                if(heightM <= 0.f) {
                                    heightM = userHeightM;
                                }

                                // The fallback can still be zero or negative when the profile has
                                // no height, and then only weight is summed.
                                if(heightM > 0.f) {
                                    // Column 1 gets the BMI computed from this record's weight and
                                    // the height chosen above.
                                    double userBMI = UnitConverter.calculateBmi(weightKG, heightM);
                                    statsPerDay.sums[1] += userBMI;
                                    statsPerDay.counts[1]++;

                                    // Estimated body fat needs an age that is not negative and a
                                    // gender other than -1. BMI is kept even when these are
                                    // missing.
                                    if(userAge >= 0 && userGender != -1) {
                                        // Age in the record's year: a user aged 40 now, with a
                                        // record from three years back, counts as 37. A negative
                                        // result, from a record older than the user's age, falls
                                        // back to the current age.
                                        int actualAge = userAge - (nowYear - year);

                                        if(actualAge < 0) {
                                            actualAge = userAge;
                                        }

                                        // Column 2 sums the body fat estimated from the BMI, the
                                        // age in that year and the gender.
                                        statsPerDay.sums[2] += UnitConverter.calculateBodyFat(userBMI, actualAge, userGender);
                                        statsPerDay.counts[2]++;
                                    }
                                }
                            }

                            // Measured body fat counts only when above zero, whether or not the
                            // weight was used.
                            if(bodyFatPerc > 0.f) {
                                statsPerDay.sums[3] += bodyFatPerc;
                                statsPerDay.counts[3]++;
                            }

                            // Custom values join the record's day through the record id. civ.id is
                            // already a column position of 4 or more; for example, the second
                            // custom item adds to sums[5].
                            if(countCI > 0) {
                                List<IdValuePair> lCIV = customItemValues.get(id);

                                if(lCIV != null) {
                                    int countCIV = lCIV.size();

                                    for(int j = 0; j < countCIV; j++) {
                                        IdValuePair civ = lCIV.get(j);

                                        statsPerDay.sums[civ.id] += civ.value;
                                        statsPerDay.counts[civ.id]++;
                                    }
                                }
                            }

                        } catch(ParseException pe) {
                        }
                    }

                    // Each year's day stats become a matrix of averages. Entries are removed
                    // through the iterator while iterating, which HashMap iterators allow.
                    for (Iterator<Map.Entry<Integer, AverageStats[]>> it = averages.entrySet().iterator(); it.hasNext();) {
                        Map.Entry<Integer, AverageStats[]> item = it.next();
                        AverageStats[] average = item.getValue();
                        // Row n is dataset n, with one value per day of the year; for example,
                        // data[1][0] is the BMI average of the first day.
                        double[][] data = new double[countDatasets][ average.length ];

                        // One pass per day copies the four fixed averages and then the custom
                        // ones.
                        for(int j = 0; j < average.length; j++) {
                            data[0][j] = average[j].getAverage(0);
                            data[1][j] = average[j].getAverage(1);
                            data[2][j] = average[j].getAverage(2);
                            data[3][j] = average[j].getAverage(3);

                            // Custom rows are filled only when items exist. With none,
                            // countDatasets is 4 and the inner loop would not run either.
                            if(countCI > 0) {
                                for(int k = 4; k < countDatasets; k++) {
                                    data[k][j] = average[j].getAverage(k);
                                }
                            }
                        }

                        // The rows go into the period keyed by year, where fillSeries looks them
                        // up with hasYear and getCharts.
                        this.periods.get(i).putCharts(item.getKey(), new StatisticDataCharts(data));
                        it.remove();
                    }

                    averages.clear();
                    customItemValues.clear();
                }

                cur.close();
            }
        }
    }

    /**
     * Adds one XYSeries per period with an existing user, covering the selected week and the
     * timeSpan weeks before it. X values are day positions counted from 0 at the first shown day,
     * so each week takes 7 positions. Y values come from the stored per-day rows, converted and
     * rounded. Days whose value fails the case's filter are left out of the series but still take
     * their position. It reads only stored rows, so loadUserData must run first.
     */
    private void fillSeries(int dataset, int dataMode, int year, int week) {
        int countPeriod = this.periods.size();

        for(int i = 0; i < countPeriod; i++) {
        	// Fetched again for each period; hasUser is checked here without the isComplete test,
        	// so complete periods are drawn from the rows they already hold.
        	WeightMeterDataAccess dataAccess = WeightMeterDataAccess.getInstance();
        	ContentResolver contentResolver = this.activity.getContentResolver();

            if(!dataAccess.hasUser(contentResolver, this.periods.get(i).getUserId()))
                continue;

        	User user = dataAccess.getUser(contentResolver, this.periods.get(i).getUserId());
            // The series title is the user's short name, limited by the activity's maxNameLength.
            XYSeries series = new XYSeries(user.getShortName(this.activity.maxNameLength));

            // A calendar at midnight of the first day of the requested year, with Monday-first
            // weeks, to read that year's week count.
            Calendar cal = Calendar.getInstance();
            cal.setFirstDayOfWeek(Calendar.MONDAY);
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.DAY_OF_YEAR, 1);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // Number of weeks in the requested year. A requested week beyond it is clamped; for
            // example, 53 in a 52-week year becomes 52. The clamped week stays in effect for the
            // following periods.
            int actualMax = cal.getActualMaximum(Calendar.WEEK_OF_YEAR);

            if(week > actualMax) {
                week = actualMax;
            }

            // tmpWeek and tmpYear will mark the first week shown; they start at the selected week.
            int weekSpan = 0, tmpWeek = week, tmpYear = year;

            // timeSpan 1, 2 or 3 adds that many weeks before the selected one. Any other value
            // shows the selected week alone.
            switch(this.activity.timeSpan) {
                case 1:
                    weekSpan = 1;
                    break;

                case 2:
                    weekSpan = 2;
                    break;

                case 3:
                    weekSpan = 3;
                    break;
            }

            // Steps back weekSpan weeks, crossing into the previous year when the count drops
            // below 1. For example, week 2 with weekSpan 3 goes to 1, then to the previous year's
            // last week (say 52), then to 51. tmpYear is then the previous year and tmpWeek is 51.
            for(int j = 0; j < weekSpan; j++) {
                if(--tmpWeek < 1) {
                    // cal still sits on day 1 at midnight, so changing only its year yields the
                    // week count of the earlier year.
                    cal.set(Calendar.YEAR, --tmpYear);
                    tmpWeek = cal.getActualMaximum(Calendar.WEEK_OF_YEAR);
                }
            }

            // Each case walks the same weeks; they differ in the row read, the value filter, the
            // unit conversion and the decimals.
            switch(dataset) {
                // BMI, estimated and measured body fat read the column equal to their dataset number, and plot
                // only values above zero.
                case 1: {       // BMI
                    // index is the next x position. It grows across every week and year of the
                    // span, so all shown days lie on one continuous axis.
                    int index = 0;

                    // Years run from the year where the span starts up to the selected year.
                    for(int j = tmpYear; j <= year; j++) {
                        int startWeek, endWeek;

                        // An earlier year runs from the span's start week to its last week. The
                        // selected year runs up to the selected week.
                        if(j != year) {
                            cal = Calendar.getInstance();
                            cal.setFirstDayOfWeek(Calendar.MONDAY);
                            cal.set(Calendar.YEAR, j);
                            cal.set(Calendar.DAY_OF_YEAR, 1);
                            cal.set(Calendar.HOUR_OF_DAY, 0);
                            cal.set(Calendar.MINUTE, 0);
                            cal.set(Calendar.SECOND, 0);
                            cal.set(Calendar.MILLISECOND, 0);
                            startWeek = tmpWeek;
                            endWeek = cal.getActualMaximum(Calendar.WEEK_OF_YEAR);
                        } else {
                            // The selected year starts at week 1 when the span began in an earlier
                            // year, otherwise at tmpWeek.
                            startWeek = tmpYear != year ? 1 : tmpWeek;
                            endWeek = week;
                        }

                        // Each week k rebuilds a calendar at midnight of the first day of year j
                        // and finds week 1, from which the week's day range is derived.
                        for(int k = startWeek; k <= endWeek; k++) {
                            cal = Calendar.getInstance();
                            cal.setFirstDayOfWeek(Calendar.MONDAY);
                            cal.set(Calendar.YEAR, j);
                            cal.set(Calendar.DAY_OF_YEAR, 1);
                            cal.set(Calendar.HOUR_OF_DAY, 0);
                            cal.set(Calendar.MINUTE, 0);
                            cal.set(Calendar.SECOND, 0);
                            cal.set(Calendar.MILLISECOND, 0);
                            // Week count of year j, used to tell whether k is the year's last
                            // week.
                            int actualMaxWeek = cal.getActualMaximum(Calendar.WEEK_OF_YEAR);

                            // When the first days of the year still belong to the previous year's
                            // last week, this moves forward to the first day numbered week 1.
                            while(cal.get(Calendar.WEEK_OF_YEAR) != 1) {
                                cal.add(Calendar.DAY_OF_YEAR, 1);
                            }

                            int countModify, startDay, endDay, addPrevItems = 0, addNextItems = 0;

                            if(k == 1) {
                                // Week 1 starts at that first day, as a 0-based index into the
                                // year's day row.
                                startDay = cal.get(Calendar.DAY_OF_YEAR) - 1;
                                // days of the first week that lie in this year; the rest come from the previous year
                                int daysInFirstWeek = 7;

                                switch(cal.get(Calendar.DAY_OF_WEEK)) {
                                    case Calendar.SUNDAY: daysInFirstWeek = 1; break;
                                    case Calendar.TUESDAY: daysInFirstWeek = 6; break;
                                    case Calendar.WEDNESDAY: daysInFirstWeek = 5; break;
                                    case Calendar.THURSDAY: daysInFirstWeek = 4; break;
                                    case Calendar.FRIDAY: daysInFirstWeek = 3; break;
                                    case Calendar.SATURDAY: daysInFirstWeek = 2; break;
                                }

                                // Example: week 1 beginning on a Thursday has 4 days here
                                // (Thursday to Sunday). The 3 missing days, Monday to Wednesday,
                                // come from the end of the previous year, and this year supplies
                                // days startDay to startDay+4.
                                countModify = daysInFirstWeek;
                                addPrevItems = 7 - daysInFirstWeek;
                                endDay = startDay + daysInFirstWeek;
                            } else {
                                // Weeks after the first are located from the Monday that begins
                                // week 2.
                                int indexDayOfWeekFirst = 0;

                                // Days from this day to the next Monday; for example, 6 from a
                                // Tuesday and 7 from a Monday.
                                switch(cal.get(Calendar.DAY_OF_WEEK)) {
                                    case Calendar.SUNDAY: indexDayOfWeekFirst = 1; break;
                                    case Calendar.MONDAY: indexDayOfWeekFirst = 7; break;
                                    case Calendar.TUESDAY: indexDayOfWeekFirst = 6; break;
                                    case Calendar.WEDNESDAY: indexDayOfWeekFirst = 5; break;
                                    case Calendar.THURSDAY: indexDayOfWeekFirst = 4; break;
                                    case Calendar.FRIDAY: indexDayOfWeekFirst = 3; break;
                                    case Calendar.SATURDAY: indexDayOfWeekFirst = 2; break;
                                }

                                // The calendar now sits on the Monday that begins week 2.
                                cal.add(Calendar.DAY_OF_YEAR, indexDayOfWeekFirst);

                                // Week 2 is already reached; later weeks add k-2 whole weeks, so
                                // week 10 adds 8.
                                if(k > 2) {
                                    cal.add(Calendar.WEEK_OF_YEAR, k - 2);
                                }

                                // Weeks other than the year's last take 7 days, starting at that
                                // Monday's 0-based day of year.
                                if(k != actualMaxWeek) {
                                    indexDayOfWeekFirst = cal.get(Calendar.DAY_OF_YEAR) - 1;
                                    countModify = 7;
                                    startDay = indexDayOfWeekFirst;
                                    endDay = indexDayOfWeekFirst + countModify;
                                } else {
                                    // The last week may run past the year's end. Its day count is
                                    // the days left in the year, capped at 7, and the shortfall
                                    // comes from the next year's first days.
                                    startDay = cal.get(Calendar.DAY_OF_YEAR) - 1;
                                    // Example: a Monday on day 364 of a 365-day year gives 365 -
                                    // 364 + 1 = 2 days, so 5 are taken from the next year.
                                    countModify = cal.getActualMaximum(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR) + 1;

                                    if(countModify > 7) {
                                        countModify = 7;
                                    }

                                    endDay = startDay + countModify;

                                    if(countModify < 7) {
                                        addNextItems = 7 - countModify;
                                    }
                                }
                            }

                            // Days borrowed from the previous year are its last addPrevItems
                            // values. Whether or not they exist, index moves by addPrevItems, so
                            // later days keep their positions.
                            if(addPrevItems > 0) {
                                if(this.periods.get(i).hasYear(j-1)) {
                                    double[] data = this.periods.get(i).getCharts(j-1).getDataRow(dataset);

                                    // The length check keeps the start index data.length -
                                    // addPrevItems from going negative.
                                    if(data != null && addPrevItems <= data.length) {
                                        int k2 = data.length - addPrevItems;
                                        int k3 = data.length;
                                        int l = index;

                                        // k2 walks the tail of the previous year's row while l
                                        // walks the x positions in step.
                                        for(; k2 < k3; k2++, l++) {
                                            if(data[k2] > 0.f) {
                                                series.add(l, UnitConverter.round(data[k2], 1, 4));
                                            }
                                        }

                                        index += addPrevItems;
                                    } else {
                                        index += addPrevItems;
                                    }
                                } else {
                                    index += addPrevItems;
                                }
                            }

                            // The week's own days are read from year j's row, from startDay up to
                            // endDay, at consecutive positions from index.
                            if(this.periods.get(i).hasYear(j)) {
                                double[] data = this.periods.get(i).getCharts(j).getDataRow(dataset);

                                // A null row advances index by the week width from daysBeforeWeek
                                // instead of by countModify.
                                if(data != null) {
                                    for(int k2 = startDay, l = index; k2 < endDay; k2++, l++) {
                                        if(data[k2] > 0.f) {
                                            series.add(l, UnitConverter.round(data[k2], 1, 4));
                                        }
                                    }

                                    index += countModify;
                                } else {
                                    // Without stored rows for this year the week is skipped, and
                                    // index advances by daysBeforeWeek: 7, or the number of
                                    // final-week days inside the year.
                                    index += daysBeforeWeek(j, k);
                                }
                            } else {
                                index += daysBeforeWeek(j, k);
                            }

                            // Days borrowed from the next year are its first addNextItems values,
                            // placed right after this week's days.
                            if(addNextItems > 0) {
                                if(this.periods.get(i).hasYear(j+1)) {
                                    double[] data = this.periods.get(i).getCharts(j+1).getDataRow(dataset);

                                    // The check keeps reads within the next year's row.
                                    if(data != null && addNextItems <= data.length) {
                                        for(int k2 = 0, l = index; k2 < addNextItems; k2++, l++) {
                                            if(data[k2] > 0.f) {
                                                series.add(l, UnitConverter.round(data[k2], 1, 4));
                                            }
                                        }

                                        index += addNextItems;
                                    } else {
                                        index += addNextItems;
                                    }
                                } else {
                                    index += addNextItems;
                                }
                            }
                        }
                    }

                    break;
                }

                // Estimated body fat reads row 2, which loadUserData fills only for records with a
                // usable weight, a positive height and a known age and gender. The week layout
                // below matches the BMI case.
                case 2: {       // estimated body fat
                    // Positions restart at 0 for each period, so every user's series shares the
                    // same x axis.
                    int index = 0;

                    // Same year range as for BMI: from tmpYear through the selected year.
                    for(int j = tmpYear; j <= year; j++) {
                        int startWeek, endWeek;

                        if(j != year) {
                            cal = Calendar.getInstance();
                            cal.setFirstDayOfWeek(Calendar.MONDAY);
                            cal.set(Calendar.YEAR, j);
                            cal.set(Calendar.DAY_OF_YEAR, 1);
                            cal.set(Calendar.HOUR_OF_DAY, 0);
                            cal.set(Calendar.MINUTE, 0);
                            cal.set(Calendar.SECOND, 0);
                            cal.set(Calendar.MILLISECOND, 0);
                            startWeek = tmpWeek;
                            endWeek = cal.getActualMaximum(Calendar.WEEK_OF_YEAR);
                        } else {
                            startWeek = tmpYear != year ? 1 : tmpWeek;
                            endWeek = week;
                        }

                        // Each week is placed from scratch on a fresh calendar, so nothing carries
                        // over between weeks except index.
                        for(int k = startWeek; k <= endWeek; k++) {
                            cal = Calendar.getInstance();
                            cal.setFirstDayOfWeek(Calendar.MONDAY);
                            cal.set(Calendar.YEAR, j);
                            cal.set(Calendar.DAY_OF_YEAR, 1);
                            cal.set(Calendar.HOUR_OF_DAY, 0);
                            cal.set(Calendar.MINUTE, 0);
                            cal.set(Calendar.SECOND, 0);
                            cal.set(Calendar.MILLISECOND, 0);
                            int actualMaxWeek = cal.getActualMaximum(Calendar.WEEK_OF_YEAR);

                            // Moves forward from the first day of the year to the first day
                            // numbered week 1.
                            while(cal.get(Calendar.WEEK_OF_YEAR) != 1) {
                                cal.add(Calendar.DAY_OF_YEAR, 1);
                            }

                            int countModify, startDay, endDay, addPrevItems = 0, addNextItems = 0;

                            // A first week that starts after Monday borrows its earlier days from
                            // the previous year.
                            if(k == 1) {
                                startDay = cal.get(Calendar.DAY_OF_YEAR) - 1;
                                // days of the first week that lie in this year; the rest come from the previous year
                                int daysInFirstWeek = 7;

                                switch(cal.get(Calendar.DAY_OF_WEEK)) {
                                    case Calendar.SUNDAY: daysInFirstWeek = 1; break;
                                    case Calendar.TUESDAY: daysInFirstWeek = 6; break;
                                    case Calendar.WEDNESDAY: daysInFirstWeek = 5; break;
                                    case Calendar.THURSDAY: daysInFirstWeek = 4; break;
                                    case Calendar.FRIDAY: daysInFirstWeek = 3; break;
                                    case Calendar.SATURDAY: daysInFirstWeek = 2; break;
                                }

                                countModify = daysInFirstWeek;
                                addPrevItems = 7 - daysInFirstWeek;
                                endDay = startDay + daysInFirstWeek;
                            } else {
                                // Steps to the Monday of week 2, then on to week k.
                                int indexDayOfWeekFirst = 0;

                                switch(cal.get(Calendar.DAY_OF_WEEK))
                                {
                                    case Calendar.SUNDAY: indexDayOfWeekFirst = 1; break;
                                    case Calendar.MONDAY: indexDayOfWeekFirst = 7; break;
                                    case Calendar.TUESDAY: indexDayOfWeekFirst = 6; break;
                                    case Calendar.WEDNESDAY: indexDayOfWeekFirst = 5; break;
                                    case Calendar.THURSDAY: indexDayOfWeekFirst = 4; break;
                                    case Calendar.FRIDAY: indexDayOfWeekFirst = 3; break;
                                    case Calendar.SATURDAY: indexDayOfWeekFirst = 2; break;
                                }

                                cal.add(Calendar.DAY_OF_YEAR, indexDayOfWeekFirst);

                                if(k > 2) {
                                    cal.add(Calendar.WEEK_OF_YEAR, k - 2);
                                }

                                // Full weeks give 7 days from their Monday; only the year's last
                                // week can be shorter.
                                if(k != actualMaxWeek) {
                                    indexDayOfWeekFirst = cal.get(Calendar.DAY_OF_YEAR) - 1;
                                    countModify = 7;
                                    startDay = indexDayOfWeekFirst;
                                    endDay = indexDayOfWeekFirst + countModify;
                                } else {
                                    // A last week cut short by the year's end borrows its
                                    // remaining days from the next year.
                                    startDay = cal.get(Calendar.DAY_OF_YEAR) - 1;
                                    countModify = cal.getActualMaximum(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR) + 1;

                                    if(countModify > 7) {
                                        countModify = 7;
                                    }

                                    endDay = startDay + countModify;

                                    if(countModify < 7) {
                                        addNextItems = 7 - countModify;
                                    }
                                }
                            }

                            // Previous-year days fill the positions before this year's part of
                            // week 1.
                            if(addPrevItems > 0) {
                                if(this.periods.get(i).hasYear(j-1)) {
                                    double[] data = this.periods.get(i).getCharts(j-1).getDataRow(dataset);

                                    if(data != null && addPrevItems <= data.length) {
                                        int k2 = data.length - addPrevItems;
                                        int k3 = data.length;
                                        int l = index;

                                        for(; k2 < k3; k2++, l++) {
                                            if(data[k2] > 0.f) {
                                                series.add(l, UnitConverter.round(data[k2], 1, 4));
                                            }
                                        }

                                        index += addPrevItems;
                                    } else {
                                        index += addPrevItems;
                                    }
                                } else {
                                    index += addPrevItems;
                                }
                            }

                            // This year's days of the week, kept only when above zero.
                            if(this.periods.get(i).hasYear(j)) {
                                double[] data = this.periods.get(i).getCharts(j).getDataRow(dataset);

                                if(data != null) {
                                    for(int k2 = startDay, l = index; k2 < endDay; k2++, l++) {
                                        if(data[k2] > 0.f) {
                                            series.add(l, UnitConverter.round(data[k2], 1, 4));
                                        }
                                    }

                                    index += countModify;
                                } else {
                                    // With no rows the week still takes its width, so later weeks
                                    // do not shift left.
                                    index += daysBeforeWeek(j, k);
                                }
                            } else {
                                index += daysBeforeWeek(j, k);
                            }

                            // Next-year days fill the positions after this year's part of the last
                            // week.
                            if(addNextItems > 0) {
                                if(this.periods.get(i).hasYear(j+1)) {
                                    double[] data = this.periods.get(i).getCharts(j+1).getDataRow(dataset);

                                    if(data != null && addNextItems <= data.length) {
                                        for(int k2 = 0, l = index; k2 < addNextItems; k2++, l++) {
                                            if(data[k2] > 0.f) {
                                                series.add(l, UnitConverter.round(data[k2], 1, 4));
                                            }
                                        }

                                        index += addNextItems;
                                    } else {
                                        index += addNextItems;
                                    }
                                } else {
                                    index += addNextItems;
                                }
                            }
                        }
                    }

                    break;
                }

                // Measured body fat reads row 3, the average of the body fat values above zero
                // stored with the records. The week walk is the same as for BMI.
                case 3: {        // body fat
                    // Positions start at 0 for this period's series.
                    int index = 0;

                    for(int j = tmpYear; j <= year; j++) {
                        int startWeek, endWeek;

                        if(j != year) {
                            cal = Calendar.getInstance();
                            cal.setFirstDayOfWeek(Calendar.MONDAY);
                            cal.set(Calendar.YEAR, j);
                            cal.set(Calendar.DAY_OF_YEAR, 1);
                            cal.set(Calendar.HOUR_OF_DAY, 0);
                            cal.set(Calendar.MINUTE, 0);
                            cal.set(Calendar.SECOND, 0);
                            cal.set(Calendar.MILLISECOND, 0);
                            startWeek = tmpWeek;
                            endWeek = cal.getActualMaximum(Calendar.WEEK_OF_YEAR);
                        } else {
                            startWeek = tmpYear != year ? 1 : tmpWeek;
                            endWeek = week;
                        }

                        // One pass per shown week of year j, placing it after the weeks before it.
                        for(int k = startWeek; k <= endWeek; k++) {
                            cal = Calendar.getInstance();
                            cal.setFirstDayOfWeek(Calendar.MONDAY);
                            cal.set(Calendar.YEAR, j);
                            cal.set(Calendar.DAY_OF_YEAR, 1);
                            cal.set(Calendar.HOUR_OF_DAY, 0);
                            cal.set(Calendar.MINUTE, 0);
                            cal.set(Calendar.SECOND, 0);
                            cal.set(Calendar.MILLISECOND, 0);
                            int actualMaxWeek = cal.getActualMaximum(Calendar.WEEK_OF_YEAR);

                            while(cal.get(Calendar.WEEK_OF_YEAR) != 1) {
                                cal.add(Calendar.DAY_OF_YEAR, 1);
                            }

                            int countModify, startDay, endDay, addPrevItems = 0, addNextItems = 0;

                            // Week 1 may be split across two years; see the BMI case for a worked
                            // example.
                            if(k == 1) {
                                startDay = cal.get(Calendar.DAY_OF_YEAR) - 1;
                                // days of the first week that lie in this year; the rest come from the previous year
                                int daysInFirstWeek = 7;

                                switch(cal.get(Calendar.DAY_OF_WEEK)) {
                                    case Calendar.SUNDAY: daysInFirstWeek = 1; break;
                                    case Calendar.TUESDAY: daysInFirstWeek = 6; break;
                                    case Calendar.WEDNESDAY: daysInFirstWeek = 5; break;
                                    case Calendar.THURSDAY: daysInFirstWeek = 4; break;
                                    case Calendar.FRIDAY: daysInFirstWeek = 3; break;
                                    case Calendar.SATURDAY: daysInFirstWeek = 2; break;
                                }

                                countModify = daysInFirstWeek;
                                addPrevItems = 7 - daysInFirstWeek;
                                endDay = startDay + daysInFirstWeek;
                            } else {
                                int indexDayOfWeekFirst = 0;

                                switch(cal.get(Calendar.DAY_OF_WEEK))
                                {
                                    case Calendar.SUNDAY: indexDayOfWeekFirst = 1; break;
                                    case Calendar.MONDAY: indexDayOfWeekFirst = 7; break;
                                    case Calendar.TUESDAY: indexDayOfWeekFirst = 6; break;
                                    case Calendar.WEDNESDAY: indexDayOfWeekFirst = 5; break;
                                    case Calendar.THURSDAY: indexDayOfWeekFirst = 4; break;
                                    case Calendar.FRIDAY: indexDayOfWeekFirst = 3; break;
                                    case Calendar.SATURDAY: indexDayOfWeekFirst = 2; break;
                                }

                                cal.add(Calendar.DAY_OF_YEAR, indexDayOfWeekFirst);

                                if(k > 2) {
                                    cal.add(Calendar.WEEK_OF_YEAR, k - 2);
                                }

                                // Ordinary weeks take seven consecutive days from the row.
                                if(k != actualMaxWeek) {
                                    indexDayOfWeekFirst = cal.get(Calendar.DAY_OF_YEAR) - 1;
                                    countModify = 7;
                                    startDay = indexDayOfWeekFirst;
                                    endDay = indexDayOfWeekFirst + countModify;
                                } else {
                                    // The last week keeps only the days left in the year, up to 7.
                                    startDay = cal.get(Calendar.DAY_OF_YEAR) - 1;
                                    countModify = cal.getActualMaximum(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR) + 1;

                                    if(countModify > 7) {
                                        countModify = 7;
                                    }

                                    endDay = startDay + countModify;

                                    if(countModify < 7) {
                                        addNextItems = 7 - countModify;
                                    }
                                }
                            }

                            // Borrowed days from the previous year's tail come before week 1's own
                            // days.
                            if(addPrevItems > 0) {
                                if(this.periods.get(i).hasYear(j-1)) {
                                    double[] data = this.periods.get(i).getCharts(j-1).getDataRow(dataset);

                                    if(data != null && addPrevItems <= data.length) {
                                        int k2 = data.length - addPrevItems;
                                        int k3 = data.length;
                                        int l = index;

                                        for(; k2 < k3; k2++, l++) {
                                            if(data[k2] > 0.f) {
                                                series.add(l, UnitConverter.round(data[k2], 1, 4));
                                            }
                                        }

                                        index += addPrevItems;
                                    } else {
                                        index += addPrevItems;
                                    }
                                } else {
                                    index += addPrevItems;
                                }
                            }

                            // The row for year j holds one value per day, read from startDay to
                            // endDay.
                            if(this.periods.get(i).hasYear(j)) {
                                double[] data = this.periods.get(i).getCharts(j).getDataRow(dataset);

                                if(data != null) {
                                    for(int k2 = startDay, l = index; k2 < endDay; k2++, l++) {
                                        if(data[k2] > 0.f) {
                                            series.add(l, UnitConverter.round(data[k2], 1, 4));
                                        }
                                    }

                                    index += countModify;
                                } else {
                                    index += daysBeforeWeek(j, k);
                                }
                            } else {
                                index += daysBeforeWeek(j, k);
                            }

                            // Borrowed days from the next year's head come after the last week's
                            // own days.
                            if(addNextItems > 0) {
                                if(this.periods.get(i).hasYear(j+1)) {
                                    double[] data = this.periods.get(i).getCharts(j+1).getDataRow(dataset);

                                    if(data != null && addNextItems <= data.length) {
                                        for(int k2 = 0, l = index; k2 < addNextItems; k2++, l++) {
                                            if(data[k2] > 0.f) {
                                                series.add(l, UnitConverter.round(data[k2], 1, 4));
                                            }
                                        }

                                        index += addNextItems;
                                    } else {
                                        index += addNextItems;
                                    }
                                } else {
                                    index += addNextItems;
                                }
                            }
                        }
                    }

                    break;
                }

                // Datasets 4 to 13 pick a custom item by position; larger numbers fall to the
                // weight case.
                case 4:         // custom items
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13: {
                    // Custom datasets 4 to 13 map to each period's own custom item list. With no
                    // item at that position, the series stays empty.
                    ArrayList<CustomItemParcel> cis = (i == 0) ? this.customItems : WeightMeterDataAccess.getInstance().getCustomItemParcels(this.activity.getContentResolver(), this.periods.get(i).getUserId());
                    // break leaves only the switch, so the empty series is still added and
                    // coloured below.
                    if(dataset-4 >= cis.size()) {
                        break;
                    }
                    // Decimals used when the type and subtype are outside the table.
                    int countDecimals = 2;

                    // Rows are indexed by item type and columns by subtype; each entry is the
                    // countDecimals value handed to round.
                    final int[][] decimalPrecision = {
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
                    // Type and subtype of the chosen item, which pick both the decimals and the
                    // conversion below.
                    int type = cis.get(dataset-4).getType();
                    int subtype = cis.get(dataset-4).getSubtype();

                    // The bounds check covers both array levels, so unknown types or subtypes keep
                    // the default of 2.
                    if(type >= 0 && type < decimalPrecision.length && subtype >= 0 && subtype < decimalPrecision[type].length) {
                        countDecimals = decimalPrecision[type][subtype];
                    }

                    // Positions start at 0, as in the other cases.
                    int index = 0;

                    // Same year and week range as the other cases, computed from tmpYear, tmpWeek
                    // and the clamped week.
                    for(int j = tmpYear; j <= year; j++) {
                        int startWeek, endWeek;

                        if(j != year) {
                            cal = Calendar.getInstance();
                            cal.setFirstDayOfWeek(Calendar.MONDAY);
                            cal.set(Calendar.YEAR, j);
                            cal.set(Calendar.DAY_OF_YEAR, 1);
                            cal.set(Calendar.HOUR_OF_DAY, 0);
                            cal.set(Calendar.MINUTE, 0);
                            cal.set(Calendar.SECOND, 0);
                            cal.set(Calendar.MILLISECOND, 0);
                            startWeek = tmpWeek;
                            endWeek = cal.getActualMaximum(Calendar.WEEK_OF_YEAR);
                        } else {
                            startWeek = tmpYear != year ? 1 : tmpWeek;
                            endWeek = week;
                        }

                        // The day range of week k is derived exactly as in the other cases.
                        for(int k = startWeek; k <= endWeek; k++) {
                            cal = Calendar.getInstance();
                            cal.setFirstDayOfWeek(Calendar.MONDAY);
                            cal.set(Calendar.YEAR, j);
                            cal.set(Calendar.DAY_OF_YEAR, 1);
                            cal.set(Calendar.HOUR_OF_DAY, 0);
                            cal.set(Calendar.MINUTE, 0);
                            cal.set(Calendar.SECOND, 0);
                            cal.set(Calendar.MILLISECOND, 0);
                            int actualMaxWeek = cal.getActualMaximum(Calendar.WEEK_OF_YEAR);

                            while(cal.get(Calendar.WEEK_OF_YEAR) != 1) {
                                cal.add(Calendar.DAY_OF_YEAR, 1);
                            }

                            int countModify, startDay, endDay, addPrevItems = 0, addNextItems = 0;

                            // Week 1 may begin after Monday; its missing leading days come from
                            // the previous year.
                            if(k == 1) {
                                startDay = cal.get(Calendar.DAY_OF_YEAR) - 1;
                                // days of the first week that lie in this year; the rest come from the previous year
                                int daysInFirstWeek = 7;

                                switch(cal.get(Calendar.DAY_OF_WEEK))
                                {
                                    case Calendar.SUNDAY: daysInFirstWeek = 1; break;
                                    case Calendar.TUESDAY: daysInFirstWeek = 6; break;
                                    case Calendar.WEDNESDAY: daysInFirstWeek = 5; break;
                                    case Calendar.THURSDAY: daysInFirstWeek = 4; break;
                                    case Calendar.FRIDAY: daysInFirstWeek = 3; break;
                                    case Calendar.SATURDAY: daysInFirstWeek = 2; break;
                                }

                                countModify = daysInFirstWeek;
                                addPrevItems = 7 - daysInFirstWeek;
                                endDay = startDay + daysInFirstWeek;
                            } else {
                                countModify = 0;
                                int indexDayOfWeekFirst = 0;

                                switch(cal.get(Calendar.DAY_OF_WEEK))
                                {
                                    case Calendar.SUNDAY: indexDayOfWeekFirst = 1; break;
                                    case Calendar.MONDAY: indexDayOfWeekFirst = 7; break;
                                    case Calendar.TUESDAY: indexDayOfWeekFirst = 6; break;
                                    case Calendar.WEDNESDAY: indexDayOfWeekFirst = 5; break;
                                    case Calendar.THURSDAY: indexDayOfWeekFirst = 4; break;
                                    case Calendar.FRIDAY: indexDayOfWeekFirst = 3; break;
                                    case Calendar.SATURDAY: indexDayOfWeekFirst = 2; break;
                                }

                                // Steps to the Monday of week 2; later weeks are then reached by
                                // whole-week steps.
                                cal.add(Calendar.DAY_OF_YEAR, indexDayOfWeekFirst);

                                if(k > 2) {
                                    cal.add(Calendar.WEEK_OF_YEAR, k - 2);
                                }

                                // Full weeks span 7 days from their Monday.
                                if(k != actualMaxWeek) {
                                    indexDayOfWeekFirst = cal.get(Calendar.DAY_OF_YEAR) - 1;
                                    countModify = 7;
                                    startDay = indexDayOfWeekFirst;
                                    endDay = indexDayOfWeekFirst + countModify;
                                } else {
                                    // The year's last week keeps the days left in the year and
                                    // borrows the rest from the next year.
                                    startDay = cal.get(Calendar.DAY_OF_YEAR) - 1;
                                    countModify = cal.getActualMaximum(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR) + 1;

                                    if(countModify > 7) {
                                        countModify = 7;
                                    }

                                    endDay = startDay + countModify;

                                    if(countModify < 7) {
                                        addNextItems = 7 - countModify;
                                    }
                                }
                            }

                            // Borrowed days from the previous year use the row of the same custom
                            // position in that year's stored charts.
                            if(addPrevItems > 0) {
                                if(this.periods.get(i).hasYear(j-1)) {
                                    double[] data = this.periods.get(i).getCharts(j-1).getDataRow(dataset);

                                    // The row must be at least as long as the number of borrowed
                                    // days.
                                    if(data != null && addPrevItems <= data.length) {
                                        double val = 0.f;
                                        int k2 = data.length - addPrevItems;
                                        int k3 = data.length;

                                        for(int l = index; k2 < k3; k2++, l++) {
                                            if(data[k2] >= 0.f) {
                                                // The item type chooses the unit conversion. Types
                                                // outside 1 to 8 are plotted unconverted. Unlike
                                                // BMI and both body fats, zero values are plotted
                                                // here.
                                                switch(type) {
                                                    case 1:
                                                        val = UnitConverter.convertPercentage(data[k2]);
                                                        break;
                                                    case 2:
                                                        val = UnitConverter.convertLength(data[k2], 4, subtype);
                                                        break;
                                                    case 3:
                                                        val = UnitConverter.convertWeight(data[k2], 5, subtype);
                                                        break;
                                                    case 4:
                                                        val = UnitConverter.convertEnergy(data[k2], 2, subtype);
                                                        break;
                                                    case 5:
                                                        val = UnitConverter.convertVolume(data[k2], 3, subtype);
                                                        break;
                                                    case 6:
                                                        val = UnitConverter.convertDistance(data[k2], 0, subtype);
                                                        break;
                                                    case 7:
                                                        val = UnitConverter.convertPressure(data[k2], 3, subtype);
                                                        break;
                                                    case 8:
                                                        val = UnitConverter.convertTemperature(data[k2], 0, subtype);
                                                        break;
                                                    default:
                                                        val = data[k2];
                                                        break;
                                                }
                                                // Rounded with the table's decimals for this item.
                                                series.add(l, UnitConverter.round(val, countDecimals, 4));
                                            }
                                        }

                                        index += addPrevItems;
                                    } else {
                                        index += addPrevItems;
                                    }
                                } else {
                                    index += addPrevItems;
                                }
                            }

                            // Year j's own days of the week, run through the same conversion by
                            // type.
                            if(this.periods.get(i).hasYear(j)) {
                                double[] data = this.periods.get(i).getCharts(j).getDataRow(dataset);

                                // A missing row advances index by daysBeforeWeek so the following
                                // weeks keep their places.
                                if(data != null) {
                                    double val = 0.f;

                                    for(int k2 = startDay, l = index; k2 < endDay; k2++, l++) {
                                        // Same filter and conversion as for the borrowed days,
                                        // applied to this year's days.
                                        if(data[k2] >= 0.f) {
                                            switch(type) {
                                                case 1:
                                                    val = UnitConverter.convertPercentage(data[k2]);
                                                    break;
                                                case 2:
                                                    val = UnitConverter.convertLength(data[k2], 4, subtype);
                                                    break;
                                                case 3:
                                                    val = UnitConverter.convertWeight(data[k2], 5, subtype);
                                                    break;
                                                case 4:
                                                    val = UnitConverter.convertEnergy(data[k2], 2, subtype);
                                                    break;
                                                case 5:
                                                    val = UnitConverter.convertVolume(data[k2], 3, subtype);
                                                    break;
                                                case 6:
                                                    val = UnitConverter.convertDistance(data[k2], 0, subtype);
                                                    break;
                                                case 7:
                                                    val = UnitConverter.convertPressure(data[k2], 3, subtype);
                                                    break;
                                                case 8:
                                                    val = UnitConverter.convertTemperature(data[k2], 0, subtype);
                                                    break;
                                                default:
                                                    val = data[k2];
                                                    break;
                                            }

                                            // Each converted value is placed at position l, one
                                            // per day.
                                            series.add(l, UnitConverter.round(val, countDecimals, 4));
                                        }
                                    }

                                    // index moves by the days this year contributes to the week.
                                    index += countModify;
                                } else {
                                    index += daysBeforeWeek(j, k);
                                }
                            } else {
                                index += daysBeforeWeek(j, k);
                            }

                            // Days taken from the start of the next year, after a shortened last
                            // week.
                            if(addNextItems > 0) {
                                if(this.periods.get(i).hasYear(j+1)) {
                                    double[] data = this.periods.get(i).getCharts(j+1).getDataRow(dataset);

                                    // The next year's row must hold at least addNextItems values.
                                    if(data != null && addNextItems <= data.length) {
                                        double val = 0.f;
                                        int k3 = addNextItems;

                                        for(int k2 = 0, l = index; k2 < k3; k2++, l++) {
                                            if(data[k2] >= 0.f) {
                                                switch(type) {
                                                    case 1:
                                                        val = UnitConverter.convertPercentage(data[k2]);
                                                        break;
                                                    case 2:
                                                        val = UnitConverter.convertLength(data[k2], 4, subtype);
                                                        break;
                                                    case 3:
                                                        val = UnitConverter.convertWeight(data[k2], 5, subtype);
                                                        break;
                                                    case 4:
                                                        val = UnitConverter.convertEnergy(data[k2], 2, subtype);
                                                        break;
                                                    case 5:
                                                        val = UnitConverter.convertVolume(data[k2], 3, subtype);
                                                        break;
                                                    case 6:
                                                        val = UnitConverter.convertDistance(data[k2], 0, subtype);
                                                        break;
                                                    case 7:
                                                        val = UnitConverter.convertPressure(data[k2], 3, subtype);
                                                        break;
                                                    case 8:
                                                        val = UnitConverter.convertTemperature(data[k2], 0, subtype);
                                                        break;
                                                    default:
                                                        val = data[k2];
                                                        break;
                                                }

                                                // Converted and rounded like the rest of this item's
                                                // points.
                                                series.add(l, UnitConverter.round(val, countDecimals, 4));
                                            }
                                        }

                                        index += addNextItems;
                                    } else {
                                        index += addNextItems;
                                    }
                                } else {
                                    index += addNextItems;
                                }
                            }
                        }
                    }

                    break;
                }

                // Any dataset other than 1 to 13, including 0, plots weight from row 0.
                default: {      // weight
                    int countDecimals;

                    // dataMode gives the decimals: 2 for modes 0, 1 and 4, 1 for mode 2, and 0 for
                    // mode 3 or any other value.
                    switch(dataMode) {
                        case 0:
                            countDecimals = 2;
                            break;
                        case 1:
                            countDecimals = 2;
                            break;
                        case 2:
                            countDecimals = 1;
                            break;
                        case 3:
                            countDecimals = 0;
                            break;
                        case 4:
                            countDecimals = 2;
                            break;
                        default:
                            countDecimals = 0;
                            break;
                    }

                    // Positions start at 0 for this period's weight series.
                    int index = 0;

                    // Years run from the span's start year to the selected year.
                    for(int j = tmpYear; j <= year; j++) {
                        int startWeek, endWeek;

                        if(j != year) {
                            cal = Calendar.getInstance();
                            cal.setFirstDayOfWeek(Calendar.MONDAY);
                            cal.set(Calendar.YEAR, j);
                            cal.set(Calendar.DAY_OF_YEAR, 1);
                            cal.set(Calendar.HOUR_OF_DAY, 0);
                            cal.set(Calendar.MINUTE, 0);
                            cal.set(Calendar.SECOND, 0);
                            cal.set(Calendar.MILLISECOND, 0);
                            startWeek = tmpWeek;
                            endWeek = cal.getActualMaximum(Calendar.WEEK_OF_YEAR);
                        } else {
                            startWeek = tmpYear != year ? 1 : tmpWeek;
                            endWeek = week;
                        }

                        // Each week k of year j is placed after the weeks before it.
                        for(int k = startWeek; k <= endWeek; k++) {
                            cal = Calendar.getInstance();
                            cal.setFirstDayOfWeek(Calendar.MONDAY);
                            cal.set(Calendar.YEAR, j);
                            cal.set(Calendar.DAY_OF_YEAR, 1);
                            cal.set(Calendar.HOUR_OF_DAY, 0);
                            cal.set(Calendar.MINUTE, 0);
                            cal.set(Calendar.SECOND, 0);
                            cal.set(Calendar.MILLISECOND, 0);
                            int actualMaxWeek = cal.getActualMaximum(Calendar.WEEK_OF_YEAR);

                            // Finds the first day numbered week 1 in year j.
                            while(cal.get(Calendar.WEEK_OF_YEAR) != 1) {
                                cal.add(Calendar.DAY_OF_YEAR, 1);
                            }

                            int countModify, startDay, endDay, addPrevItems = 0, addNextItems = 0;

                            // Week 1 borrows its days before the year's first week-1 day from the
                            // previous year.
                            if(k == 1) {
                                startDay = cal.get(Calendar.DAY_OF_YEAR) - 1;
                                // days of the first week that lie in this year; the rest come from the previous year
                                int daysInFirstWeek = 7;

                                switch(cal.get(Calendar.DAY_OF_WEEK)) {
                                    case Calendar.SUNDAY: daysInFirstWeek = 1; break;
                                    case Calendar.TUESDAY: daysInFirstWeek = 6; break;
                                    case Calendar.WEDNESDAY: daysInFirstWeek = 5; break;
                                    case Calendar.THURSDAY: daysInFirstWeek = 4; break;
                                    case Calendar.FRIDAY: daysInFirstWeek = 3; break;
                                    case Calendar.SATURDAY: daysInFirstWeek = 2; break;
                                }

                                countModify = daysInFirstWeek;
                                addPrevItems = 7 - daysInFirstWeek;
                                endDay = startDay + daysInFirstWeek;
                            } else {
                                int indexDayOfWeekFirst = 0;

                                switch(cal.get(Calendar.DAY_OF_WEEK)) {
                                    case Calendar.SUNDAY: indexDayOfWeekFirst = 1; break;
                                    case Calendar.MONDAY: indexDayOfWeekFirst = 7; break;
                                    case Calendar.TUESDAY: indexDayOfWeekFirst = 6; break;
                                    case Calendar.WEDNESDAY: indexDayOfWeekFirst = 5; break;
                                    case Calendar.THURSDAY: indexDayOfWeekFirst = 4; break;
                                    case Calendar.FRIDAY: indexDayOfWeekFirst = 3; break;
                                    case Calendar.SATURDAY: indexDayOfWeekFirst = 2; break;
                                }

                                // Moves to the Monday beginning week 2, then on to week k.
                                cal.add(Calendar.DAY_OF_YEAR, indexDayOfWeekFirst);

                                if(k > 2) {
                                    cal.add(Calendar.WEEK_OF_YEAR, k - 2);
                                }

                                // Weeks other than the last take 7 days.
                                if(k != actualMaxWeek) {
                                    indexDayOfWeekFirst = cal.get(Calendar.DAY_OF_YEAR) - 1;
                                    countModify = 7;
                                    startDay = indexDayOfWeekFirst;
                                    endDay = indexDayOfWeekFirst + countModify;
                                } else {
                                    // The last week keeps the days left in the year, capped at 7.
                                    startDay = cal.get(Calendar.DAY_OF_YEAR) - 1;
                                    countModify = cal.getActualMaximum(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR) + 1;

                                    if(countModify > 7) {
                                        countModify = 7;
                                    }

                                    endDay = startDay + countModify;

                                    if(countModify < 7) {
                                        addNextItems = 7 - countModify;
                                    }
                                }
                            }

                            // Leading days of week 1 taken from the previous year's weight row.
                            if(addPrevItems > 0) {
                                if(this.periods.get(i).hasYear(j-1)) {
                                    // Row 0 is read by number rather than by dataset, since this
                                    // case also catches unlisted dataset values.
                                    double[] data = this.periods.get(i).getCharts(j-1).getDataRow(0);

                                    if(data != null && addPrevItems <= data.length) {
                                        int k2 = data.length - addPrevItems;
                                        int k3 = data.length;
                                        int l = index;

                                        for(; k2 < k3; k2++, l++) {
                                            // Weights of zero are plotted. Each stored weight goes
                                            // through convertWeight for dataMode before rounding.
                                            if(data[k2] >= 0.f) {
                                                series.add(l, UnitConverter.round(UnitConverter.convertWeight(data[k2], 5, dataMode), countDecimals, 4));
                                            }
                                        }

                                        index += addPrevItems;
                                    } else {
                                        index += addPrevItems;
                                    }
                                } else {
                                    index += addPrevItems;
                                }
                            }

                            // Year j's own weight row for the days of week k.
                            if(this.periods.get(i).hasYear(j)) {
                                double[] data = this.periods.get(i).getCharts(j).getDataRow(0);

                                if(data != null) {
                                    for(int k2 = startDay, l = index; k2 < endDay; k2++, l++) {
                                        // Same filter, conversion and decimals as for the borrowed
                                        // days.
                                        if(data[k2] >= 0.f) {
                                            series.add(l, UnitConverter.round(UnitConverter.convertWeight(data[k2], 5, dataMode), countDecimals, 4));
                                        }
                                    }

                                    // index moves by the number of this year's days in the week.
                                    index += countModify;
                                } else {
                                    index += daysBeforeWeek(j, k);
                                }
                            } else {
                                index += daysBeforeWeek(j, k);
                            }

                            // Trailing days of the last week taken from the next year's weight
                            // row.
                            if(addNextItems > 0) {
                                if(this.periods.get(i).hasYear(j+1)) {
                                    double[] data = this.periods.get(i).getCharts(j+1).getDataRow(0);

                                    if(data != null && addNextItems <= data.length) {
                                        // The first addNextItems values of the next year follow
                                        // this week's days.
                                        for(int k2 = 0, l = index; k2 < addNextItems; k2++, l++) {
                                            if(data[k2] >= 0.f) {
                                                series.add(l, UnitConverter.round(UnitConverter.convertWeight(data[k2], 5, dataMode), countDecimals, 4));
                                            }
                                        }

                                        index += addNextItems;
                                    } else {
                                        index += addNextItems;
                                    }
                                } else {
                                    index += addNextItems;
                                }
                            }
                        }
                    }

                    break;
                }
            }

            // A series with no points gets one point at x -1000, left of every day position, but
            // only while no earlier series had data. Once a series has points, later empty series
            // stay empty.
            if(series.getItemCount() == 0) {
                if(!this.hasData) {
                    series.add(-1000, 0.f);
                }
            } else {
                this.hasData = true;
            }

            // A series and a renderer are added together for every period reaching this point, so
            // the renderers follow the series order.
            this.activity.dataset.addSeries(series);
            this.activity.renderer.addSeriesRenderer(createRenderer());
        }
    }

    /**
     * A renderer with only its colour set, the next one in the two-colour cycle.
     */
    private SimpleSeriesRenderer createRenderer() {
        SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();

        renderer.setColor(nextColor());
        return renderer;
    }

    /**
     * Hands out colors in turn and advances colorIndex after each call.
     */
    private int nextColor() {
        // Both checks keep the index inside colors; with two colours the sequence is 0, 1, 0, 1
        // and so on.
        if(this.colorIndex < 0) {
            this.colorIndex = 0;
        }

        if(this.colorIndex > this.colors.length - 1) {
            this.colorIndex = 0;
        }

        return this.colors[ this.colorIndex++ ];
    }

    /**
     * True as soon as one period's user exists; false for an empty period list.
     */
    private boolean hasUsers() {
        int countPeriod = this.periods.size();
        WeightMeterDataAccess dataAccess = WeightMeterDataAccess.getInstance();
        ContentResolver contentResolver = this.activity.getContentResolver();

        for(int i = 0; i < countPeriod; i++) {
            if(dataAccess.hasUser(contentResolver, this.periods.get(i).getUserId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * True as soon as one period's user has weight records; whether that user exists is not
     * checked here.
     */
    private boolean hasUserData() {
        int countPeriod = this.periods.size();
        WeightMeterDataAccess dataAccess = WeightMeterDataAccess.getInstance();
        ContentResolver contentResolver = this.activity.getContentResolver();

        for(int i = 0; i < countPeriod; i++) {
            if(dataAccess.hasWeightRecordsForUser(contentResolver, this.periods.get(i).getUserId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Validates, loads and fills the series in that order and returns the code showResult handles.
     * Progress strings reach the UI through publishProgress.
     */
    protected Integer buildChart(Void... params) {
        // With no period referring to an existing user, including an empty list, the task ends
        // with 2 before any loading.
        if(!hasUsers()) {
            return 2;
        }

        // Users exist but none has weight records, so there is nothing to average.
        if(!hasUserData()) {
            return 3;
        }

        // First progress message, shown while the per-day averages are built.
        publishProgress(this.activity.getString(R.string.chart_preparingUserData));

        // Reached only with a non-empty list, since hasUsers returns false otherwise. The first
        // period's items must be in place before loadUserData, which uses them for period 0 and
        // sets their positions.
        if(this.periods.size() > 0) {
            this.customItems = WeightMeterDataAccess.getInstance().getCustomItemParcels(this.activity.getContentResolver(), this.periods.get(0).getUserId());
        }
        this.loadUserData();

        // Integer.MAX_VALUE in currentYear means no year has been chosen yet. The activity's
        // findLatestWeekYear then supplies one.
        if(this.activity.currentYear == Integer.MAX_VALUE) {
            this.activity.currentYear = this.activity.findLatestWeekYear();
        }

        // If the lookup still gives Integer.MAX_VALUE, no year can be drawn and the no-data code
        // is returned.
        if(this.activity.currentYear == Integer.MAX_VALUE) {
            return 3;
        }

        // Second progress message, shown while the series are filled.
        publishProgress(this.activity.getString(R.string.chart_creatingChartData));
        // Draws the activity's current year and week with the dataset and unit mode given at
        // construction.
        this.fillSeries(this.dataset, this.dataMode, this.activity.currentYear, this.activity.currentWeek);
        return 1;
    }

    /**
     * Called from onPostExecute on the UI thread. Code 1 renders with hasData and the custom
     * items; every other code shows a message.
     */
    protected void showResult(Integer result) {
        switch(result) {
            case 1:
                this.activity.renderChart(this.hasData, this.customItems);
                break;
            case 2:
                this.activity.showStatusMessage(this.activity.getString(R.string.chart_noUserSelected));
                break;
            case 3:
                // The no-data message is picked as a plural by the number of selected periods.
                this.activity.showStatusMessage(this.activity.getResources().getQuantityString(R.plurals.chart_selectedUserNoData, this.activity.selectedPeriods.size()));
                break;
            default:
                // Unknown codes show a generic retry message.
                this.activity.showStatusMessage(this.activity.getString(R.string.general_textSomethingWentWrongPleaseTryAgain));
                break;
        }
    }

    /**
     * Only a call with exactly one string updates the activity; each publishProgress call in
     * buildChart passes one.
     */
    protected void showProgress(String... values) {
        if(values.length == 1) {
            this.activity.showProgress(values[0]);
        }
    }

    /**
     * Runs on a worker thread, so loadUserData and fillSeries with their queries and series
     * additions happen off the UI thread.
     */
    @Override
    protected Integer doInBackground(Void... params) {
        return buildChart(params);
    }

    /**
     * Runs on the UI thread with the code from doInBackground.
     */
    @Override
    protected void onPostExecute(Integer result) {
        showResult(result);
    }

    /**
     * Runs on the UI thread before doInBackground. It shows an empty progress message and calls
     * clearChartSeries before fillSeries adds the new series.
     */
    @Override
    protected void onPreExecute() {
        this.activity.showProgress("");
        this.activity.clearChartSeries();
    }

    /**
     * Receives each publishProgress string on the UI thread.
     */
    @Override
    protected void onProgressUpdate(String... values) {
        showProgress(values);
    }
}
