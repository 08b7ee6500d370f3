/*
 * Computes per-selection weight statistics in the background for a UserStatisticActivity. For each
 * WeightSelectionStatistic it reads the user's weight records and custom item values through a
 * ContentResolver, then stores averages, extremes, medians, trends, goal distances, a goal-date
 * forecast and period gains or losses in that selection. The constructor counts custom items per
 * user on the calling thread so that onPreExecute can size the activity's slot layout.
 * doInBackground runs runCalculation, which checks that at least one user still exists, lets
 * fillStatistics prepare each selection's range according to the mode, and then calls
 * calculateStatistic per selection. After each selection its index goes through publishProgress to
 * onProgressUpdate, which asks the activity to refresh that slot on the UI thread; results live in
 * the selection objects themselves, which are modified in place.
 */
package com.brinoto.android.weightmeter;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.brinoto.android.weightmeter.contentprovider.CustomItemValues;
import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.contentprovider.WeightRecords;
import com.brinoto.android.weightmeter.contentprovider.WeightRecordsVirtualBetween;
import com.brinoto.android.weightmeter.parcel.CustomItemParcel;
import com.brinoto.android.weightmeter.parcel.CustomItemStatisticParcel;
import com.brinoto.android.weightmeter.parcel.WeightSelection;
import com.brinoto.android.weightmeter.parcel.WeightSelectionStatistic;
import com.brinoto.android.weightmeter.pojos.IdValuePair;
import com.brinoto.android.weightmeter.pojos.User;
import com.brinoto.android.weightmeter.pojos.WeightGoal;
import com.brinoto.android.weightmeter.pojos.WeightRecord;
import com.brinoto.android.weightmeter.util.UnitConverter;
import com.brinoto.android.weightmeter.util.ComparableSorter;
import com.brinoto.android.weightmeter.util.WeightMeterUtils;
import com.brinoto.android.weightmeterfree.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * The actual asynchronously statistic calculation task
 *
 */
class StatisticCalculationTask extends AsyncTask<Void, Integer, Integer> {

	/**
	 * Result code from runCalculation when at least one selection's user exists and every
	 * selection has been processed; onCalculationResult only logs which code arrived.
	 */
	static final int TASK_RESULT_FINISHED = 1;
	/**
	 * Result code when none of the selections' users exists any more; in that case no selection is
	 * touched.
	 */
	static final int TASK_NONEXISTENT_USERS = 2;
	
	/**
	 * Source of the ContentResolver for every query and receiver of the layout and refresh
	 * callbacks; computeSelection is called on it from the background thread.
	 */
	final UserStatisticActivity activity;
	/**
	 * Raw list whose elements are cast to WeightSelectionStatistic wherever they are read, so an
	 * element of any other type fails with a ClassCastException; the elements are updated in place
	 * rather than replaced.
	 */
	private List selections;
	/**
	 * Selects how fillStatistics prepares each selection: 7 recomputes with mode 5 only for
	 * selections without a valid range, 8 rebuilds the range only for incomplete selections, and
	 * every other value is passed straight to computeSelection.
	 */
	private int mode;
	/**
	 * Largest custom item count among the selections' users, computed once in the constructor and
	 * handed to updateSlotLayout before the background work starts.
	 */
	private int maxRecordCount;
	
	/**
	 * Runs its count queries on the thread that creates the task, not in doInBackground. Example:
	 * selections for users with 2, 5 and 3 custom items leave maxRecordCount at 5; a null or empty
	 * list leaves it at 0. A user appearing in several selections is just counted again, which
	 * cannot change the maximum.
	 */
	public StatisticCalculationTask(UserStatisticActivity ma,List sel, int dpflag) {
		activity = ma;
		selections = sel;
		mode = dpflag;
		maxRecordCount = 0;
		if (selections != null) {
			WeightMeterDataAccess da = WeightMeterDataAccess.getInstance();
			ContentResolver cr = ma.getContentResolver();
			WeightSelectionStatistic selection;
			int calc;
			for (int i=0; i < selections.size();i++) {
				selection = (WeightSelectionStatistic) selections.get(i);
				calc = da.countCustomItemsForUser(cr, selection.getUserId());
				if (calc > maxRecordCount) {
					maxRecordCount = calc;
				}
			}
		}
	}
	
	/**
	 * Walks back from the last record and returns the oldest record with a valid weight
	 * that still lies within the given period; falls back to the last record.
	 */
	private long findRecordIdForPeriod(long uid, int filtermode,WeightRecord first, WeightRecord last) {
	    // -1 is returned only when the query yields no cursor; once a cursor exists the default
	    // becomes the last record's id, which is also the result when no row qualifies.
	    long recordId = -1;
        final ContentResolver cr = activity.getContentResolver();
        String collist[] = {
                "_id",
                "date",
                "weight" };
        // The user id and the date strings of both bounding records go in as selection arguments
        // with a null selection clause, the same way calculateStatistic queries this URI.
        String args[] = {String.valueOf(uid),first.getDate(),last.getDate()};
        Cursor y = cr.query(
                WeightRecordsVirtualBetween.contentUri,
                collist,
                null,
                args,
                null);
        if (y != null) {
            Calendar dval = Calendar.getInstance();
            dval.setTimeZone(TimeZone.getTimeZone("GMT"));
            dval.setTime(last.getParsedDate());
            boolean valid;
            long tlong;
            // The cutoff is the last record's time moved back by the period. Example: a last
            // record at 10:00 on the 15th with filtermode 1 gives midnight GMT on the 15th of the
            // previous month; filtermode 0 subtracts one week, 2 three months, 3 six months and
            // any other value one year.
            switch (filtermode) {
            case 0:
                dval.add(Calendar.WEEK_OF_YEAR, -1);
                break;
            case 1:
                dval.add(Calendar.MONTH, -1);
                break;
            case 2:
                dval.add(Calendar.MONTH, -3);
                break;
            case 3:
                dval.add(Calendar.MONTH, -6);
                break;
            default:
                dval.add(Calendar.YEAR, -1);
                break;
            }
            // Because the test below is strictly after, truncating to midnight lets every record
            // on the cutoff day itself qualify, except one stamped exactly at 00:00:00.000.
            dval.set(Calendar.HOUR_OF_DAY, 0);
            dval.set(Calendar.MINUTE, 0);
            dval.set(Calendar.SECOND, 0);
            dval.set(Calendar.MILLISECOND, 0);
            // Stored dates are parsed as GMT with this fixed pattern, the same one
            // calculateStatistic uses.
            SimpleDateFormat valueDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",Locale.US);
            valueDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            final int columnId = y.getColumnIndex("_id");
            final int columnDate = y.getColumnIndex("date");
            final int columnWeight = y.getColumnIndex("weight");
            Calendar cval = Calendar.getInstance();
            TimeZone tzgmt = TimeZone.getTimeZone("GMT");
            TimeZone tzdef = TimeZone.getDefault();
            recordId = last.getId();
            // The walk starts at the cursor's last row and moves toward its first; recordId keeps
            // the id of the most recently visited row that lies after the cutoff and has a
            // non-negative weight, so rows with a negative weight are passed over without stopping
            // the walk.
            y.moveToLast();
            valid = true;
            while (valid) {
                tlong = y.getLong(columnId);
                final String d = y.getString(columnDate);
                boolean datevalid;
                try {
                    cval.setTimeZone(tzgmt);
                    cval.setTime(valueDateFormat.parse(d));
                    // Switching back to the default zone changes only how the calendar's fields
                    // read, not its instant, and Calendar.after compares instants, so the test
                    // against dval is unaffected.
                    cval.setTimeZone(tzdef);
                    datevalid = true;
                } catch (ParseException pe) {
                    datevalid = false;
                    Log.e(UserStatisticActivity.logTag,pe.toString());
                }
                if (datevalid) {
                    // The walk ends at the first parsable row that is not after the cutoff; rows
                    // beyond it toward the cursor's start are never read, so the result depends on
                    // the cursor delivering rows in date order.
                    if (cval.after(dval)) {
                        if (y.getDouble(columnWeight) >= 0)
                            recordId = tlong;
                        valid = y.moveToPrevious();
                    } else {
                        valid = false;
                    }
                } else {
                    // invalid date, skip record
                    valid = y.moveToPrevious();
                }
            }
            y.close();
        }
	    return recordId;
	}
	 
	/**
	 * Prepares each selection's range and ids before calculateStatistic reads them; runCalculation
	 * calls it once for the whole list. Results are copied into the existing objects with copyFrom
	 * instead of replacing list entries, so anyone holding the list elements sees the update.
	 */
	private void fillStatistics() {
		WeightSelectionStatistic selection;
		final int count = selections.size();
		for (int i=0; i < count;i++) {
			selection = (WeightSelectionStatistic)selections.get(i);
			// Only modes 7 and 8 skip selections that are already usable; any other mode
			// recomputes every selection unconditionally.
			if (mode == 7) {
				if (! selection.isValidRange()) {
					selection.copyFrom(activity.computeSelection(selection,5));
				}
			} else if (mode == 8) {
				if (! selection.isComplete()) {
					selection.copyFrom(buildSelectionRange(selection));
				}
			} else
				// normal calculation mode: refresh only the given mode		
				selection.copyFrom(activity.computeSelection(selection,mode));
		}
	}

	/**
	 * Fills one selection with statistics unless it is already complete. It needs an existing
	 * user, a valid range and both range records; if the user exists but a range check fails the
	 * selection is marked invalid, and if the user is gone or the record query returns no cursor
	 * it is left unchanged. The records between the two range dates are read once, collecting
	 * weights, BMI, measured and estimated body fat and custom item values; medians, averages,
	 * trend, goal data and period gains follow. The annotation silences the lint hint for the
	 * Long-keyed HashMaps.
	 */
	@SuppressLint("UseSparseArrays")
    private void calculateStatistic(WeightSelectionStatistic selection) {
		final long uid = selection.getUserId();
		if (selection.isComplete()) {
		    Log.d(UserStatisticActivity.logTag,"complete statistic dataset found for userId="+uid+", no need to recalculate");
		} else {
		    Log.d(UserStatisticActivity.logTag,"no statistic dataset found for userId="+uid+", calculating new");
        
    		final WeightMeterDataAccess da = WeightMeterDataAccess.getInstance();
    		final ContentResolver cr = activity.getContentResolver();
    		if (da.hasUser(cr,uid)) {
    			if (selection.isValidRange() && da.hasWeightRecord(cr,selection.getWeightSelectionStartId()) && da.hasWeightRecord(cr,selection.getWeightSelectionEndId())) {
                    User user = da.getUser(cr,uid);
                    
                    // get first and last record matching the record ids set in the weightselection												
                    WeightRecord first = da.getWeightRecordOnly(cr,selection.getWeightSelectionStartId());
                    WeightRecord last = da.getWeightRecordOnly(cr,selection.getWeightSelectionEndId());
                    WeightRecord filterfirst = da.getWeightRecordOnly(cr,selection.getStartId());
                    WeightRecord filterlast = da.getWeightRecordOnly(cr,selection.getEndId());
                    // Dates are compared as strings; with the fixed yyyy-MM-dd HH:mm:ss.SSS layout
                    // parsed here, text order matches time order, so after the swap first is never
                    // later than last. The two filter records are ordered the same way just below.
                    if (first.getDate().compareTo(last.getDate()) > 0) {
                        WeightRecord tmpRecord = first;
                        first = last;
                        last = tmpRecord;
                    }
                    WeightRecord freeze;
                    if (filterfirst.getDate().compareTo(filterlast.getDate()) > 0) {
                        freeze = filterfirst;
                        filterfirst = filterlast;
                        filterlast = freeze;
                    }
										
                    // Every custom item of the user gets a CustomItemStatisticParcel at the same
                    // index as in templist, and assign maps the item id to that index so that
                    // values can later be stored by position in the per-item arrays.
                    ArrayList<CustomItemParcel> templist = da.getCustomItemParcels(cr,user.getUserId());
                    final int csize = templist.size();
                    
                    Map<Long,List<IdValuePair>> values = new HashMap<Long,List<IdValuePair>>();
                    
                    ArrayList<CustomItemStatisticParcel> parcels = new ArrayList<CustomItemStatisticParcel>();
                    if (csize > 0) {
                        Map<Long,Integer> assign = new HashMap<Long,Integer>();
                        for (int y=0;y<csize;y++) {
                            parcels.add(new CustomItemStatisticParcel(templist.get(y)));
                            assign.put(templist.get(y).getId(), y);
                        }
                        templist.clear();
                        
                        final String[] cllist = {"_id_weight_record","_id_custom_item","value"};
                        final String[] args = { String.valueOf(user.getUserId()) }; 
                        // Values are read for all of the user's records, not only those in the
                        // range; only the records later visited by the main cursor are looked up
                        // in values.
                        Cursor cucv = cr.query(
                                CustomItemValues.contentUri,
                                cllist,
                                "_id_user=?",
                                args,
                                null);
                        
                        if (cucv != null) {
                            final int cwir = cucv.getColumnIndex("_id_weight_record");
                            final int ciid = cucv.getColumnIndex("_id_custom_item");
                            final int cval = cucv.getColumnIndex("value");
                            long tlong;
                            long tlong2;
                            double tdouble;
                            while (cucv.moveToNext()) {
                                tlong = cucv.getLong(cwir);
                                tlong2 = cucv.getLong(ciid);
                                tdouble = cucv.getDouble(cval);
                                // A record key is created even when the value's item id has no
                                // index in assign; such values are dropped and the record may keep
                                // an empty list.
                                if (! values.containsKey(tlong)) {
                                    values.put(tlong, new ArrayList<IdValuePair>());
                                }
                                Integer pos = assign.get(tlong2);
                                if (pos != null)
                                    values.get(tlong).add(new IdValuePair(pos,tdouble));
                            }
                            cucv.close();
                        }
                    }
                    
                    // The main query covers the ordered first and last dates; rows with a negative
                    // weight are still returned and counted in entrycount, and they still feed the
                    // measured body fat and custom item statistics, but nothing weight-based.
                    String args[] = {String.valueOf(selection.getUserId()),first.getDate(),last.getDate()};
                    String collist[] = {
                            "_id",
                            "date",
                            "weight",
                            "height",
                            "bodyfat"};
                    Cursor x = cr.query(
                            WeightRecordsVirtualBetween.contentUri,
                            collist,
                            null,
                            args,
                            null);
                    if (x != null) {
                        Log.d(UserStatisticActivity.logTag,"calculating statistic data for userId="+user.getUserId());
                        
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeZone(TimeZone.getDefault());
                        SimpleDateFormat valueDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",Locale.US);
                        valueDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                        
                        final int gender = user.getGenderIndex();
                        final boolean calculateBodyfat = user.getWeightRecordHideMeasuredBodyfat() != 2; // 2: hide estimated body fat
                        final int currentage = user.getAge();
                        Calendar today = Calendar.getInstance();
                        final int thisyear = today.get(Calendar.YEAR);
                    
                        final double defaultheight = user.getHeight();
    
                        final int columnId = x.getColumnIndex("_id");
                        final int columnDate = x.getColumnIndex("date");
                        final int columnWeight = x.getColumnIndex("weight");
                        final int columnHeight = x.getColumnIndex("height");
                        final int columnBodyfat = x.getColumnIndex("bodyfat");
                        
                        Map<String,Object> stats = new HashMap<String,Object>();
                        
                        int entrycount = x.getCount();
                        
                        String mindate = null;
                        String maxdate = null;
                        
                        double weight;
                        double height;
                        // Smoothing factor for every trend: each new value moves the trend 20
                        // percent of the way from its previous value. Example: trend 80 and new
                        // weight 78 give 80 + (78 - 80) * 0.2 = 79.6. The first value seeds the
                        // trend, detected through the Double.MAX_VALUE start of brt and brtbf.
                        double defaultbrt = 0.2;
                        double bmi;
                        double val;
                        double dbuffer;
                        double avg = 0;
                        // Minimum trackers start at Double.MAX_VALUE and maximum trackers at -1;
                        // since the tests use <= and >=, ties move the recorded date to the later
                        // row in cursor order.
                        double minw = Double.MAX_VALUE;
                        double maxw = -1;
                        double middle;
                        
                        // timestamps receives exactly one entry per non-negative weight, in the
                        // same order as progv, so the forecast can index both lists together;
                        // timehash only guards uniqueness.
                        ArrayList<Long> timestamps = new ArrayList<Long>();
                        Set<Long> timehash = new HashSet<Long>();
                        long tlong;
                        long timestamp;
                        
                        ArrayList<Double> progv = new ArrayList<Double>(); 
                        
                        ArrayList<Double> bmis = new ArrayList<Double>();
                        ArrayList<Double> bodyfats = new ArrayList<Double>();
                        ArrayList<Double> bodyfatspp = new ArrayList<Double>();
                        
                        double minbf = java.lang.Double.MAX_VALUE;
                        double maxbf = -1;
                        String datripbdm = null;
                        String datripbmx = null;
                        
                        // Per custom item index: sum, collected values, minimum and maximum and
                        // the dates of those extremes, all sized by the number of the user's
                        // custom items.
                        double[] cavg = new double[csize];
                        ArrayList<ArrayList<Double>> cval = new ArrayList<ArrayList<Double>>();
                        double[] cmin = new double[csize];
                        double[] cmax = new double[csize];
                        String[] cmindt = new String[csize];
                        String[] cmaxdt = new String[csize];
                        Arrays.fill(cavg, 0.0);
                        Arrays.fill(cmin, Double.MAX_VALUE);
                        Arrays.fill(cmax, -1.0);
                        for (int tc=0;tc < csize;tc++) {
                            cval.add(new ArrayList<Double>());
                            cmindt[tc] = null;
                            cmaxdt[tc] = null;
                        }
                        
                        String fd;
                        List<IdValuePair> cparams;
                        IdValuePair cparam;
                        int ag;
                        // catotal counts every custom value attached to a record in the range,
                        // over all items.
                        int catotal = 0;
                        double tav = 0;
                        double tbmi = 0;
                        double tbfp = 0;
                        double tppb = 0;
                        // Double.MAX_VALUE marks a trend that has not yet received its first
                        // value; after the loop it also tells whether any usable weight or
                        // measured body fat was seen at all.
                        double brt = Double.MAX_VALUE;
                        double brtbf = Double.MAX_VALUE;
                        
                        while (x.moveToNext()) {
                            tlong = x.getLong(columnId);
                            fd = x.getString(columnDate);
                            weight = x.getDouble(columnWeight);
                            height = x.getDouble(columnHeight);
                            dbuffer = x.getDouble(columnBodyfat);
                            
                            // The bodyfat column is measured body fat; only positive values count,
                            // and they are taken whether or not the row's weight is usable.
                            if (dbuffer > 0) {
                                if (dbuffer <= minbf) {
                                    datripbdm = fd;
                                    minbf = dbuffer;
                                }
                                if (dbuffer >= maxbf) {
                                    datripbmx = fd;
                                    maxbf = dbuffer;
                                }
                                tppb += dbuffer;
                                bodyfatspp.add(dbuffer);
    
                                if (brtbf == Double.MAX_VALUE)
                                    brtbf = dbuffer;
                                else {
                                    brtbf += ((dbuffer - brtbf)*defaultbrt);
                                }
                            }
                            
                            if (weight >= 0) { // negative weights are skipped
                                // The date is parsed as GMT into epoch milliseconds. Equal
                                // timestamps are bumped by 1 ms until free, so three records at
                                // the same instant get t, t+1 and t+2. An unparsable date adds 0
                                // so that timestamps stays aligned with progv.
                                try {
                                    cal.setTime(valueDateFormat.parse(fd));
                                    timestamp = cal.getTimeInMillis();
                                    
                                    // check if the timestamp was already added
                                    // if yes, add 1ms and check it again, until unique timestamp was found
                                    if (timehash.contains(timestamp)) {
                                        do {
                                            timestamp++;
                                        } while (timehash.contains(timestamp));
                                        timehash.add(timestamp);
                                        timestamps.add(timestamp);
                                    } else {
                                        timehash.add(timestamp);
                                        timestamps.add(timestamp);
                                    }                                    
                                } catch (ParseException pe) {
                                    timestamps.add(Long.valueOf(0));
                                }
                                
                                if (weight <= minw) {
                                    mindate = fd;
                                    minw = weight;
                                }
                                if (weight >= maxw) {
                                    maxdate = fd;
                                    maxw = weight;
                                }
                                if (brt == Double.MAX_VALUE)
                                    brt = weight;
                                else {
                                    brt += ((weight - brt)*defaultbrt);
                                }
                                
                                tav += weight;
                                progv.add(weight);
                                
                                if (height <= 0) // no height in the record: use the user's default height
                                    height = defaultheight;
                                
                                // Without a record height and without a positive default height,
                                // BMI and estimated body fat are skipped for this row, so bmis and
                                // bodyfats can be shorter than progv.
                                if (height > 0) {
                                    bmi = UnitConverter.calculateBmi(weight, height);
                                    tbmi += bmi;
                                    bmis.add(bmi);
                                    
                                    if (calculateBodyfat && gender != -1) {
                                        int tempage;
                                        try {
                                            // The age for the record's year is the current age
                                            // minus the years since then. Example: current age 40
                                            // and a record three calendar years back give 37. A
                                            // negative result or a non-numeric year prefix falls
                                            // back to the current age.
                                            int year = Integer.parseInt(fd.substring(0, 4));
                                            tempage = currentage - (thisyear - year);
                                            if (tempage < 0)
                                                tempage = currentage;
                                        } catch (NumberFormatException nfe) {
                                            tempage = currentage;
                                        }
                                        
                                        val = UnitConverter.estimateBodyfat(bmi, tempage, gender);
                                        tbfp += val;
                                        bodyfats.add(val);
                                    }
                                }
                            }
                                               
                            // process custom items of this record
                            if (csize > 0) {
                                // Each pair holds the item's index, so its value lands in the
                                // per-item arrays at that index, and this record's date becomes
                                // the item's minimum or maximum date when the value sets a new
                                // extreme.
                                cparams = values.get(tlong);
                                if (cparams != null) {
                                    ag = cparams.size();
                                    catotal += ag;
                                    for (int y=0;y < ag;y++) {
                                        cparam = cparams.get(y);
                                        cavg[cparam.id] += cparam.value;
                                        cval.get(cparam.id).add(Double.valueOf(cparam.value));
                                        if (cparam.value <= cmin[cparam.id]) {
                                            cmin[cparam.id] = cparam.value;
                                            cmindt[cparam.id] = fd; 
                                        }
                                        if (cparam.value >= cmax[cparam.id]) {
                                            cmax[cparam.id] = cparam.value;
                                            cmaxdt[cparam.id] = fd;
                                        }
                                    }
                                }
                            }
                        }
                        x.close();
                        
                        values.clear();
                        timehash.clear();
                        
                        ComparableSorter sorter = new ComparableSorter();
    
                        // add custom item average, min, max, median value to their statistics
                        if (csize > 0) {
                            // Items are processed from the last index down because cval.remove(y)
                            // drops each list after use; removing from the end keeps the remaining
                            // lower indices valid. Items without values keep their parcel as it
                            // was created.
                            for (int y = (csize-1); y >= 0; y--) {
                                ArrayList<Double> list = cval.get(y);
                                int calc = list.size();
                                
                                if (calc > 0) {
                                    Double[] temparray = new Double[calc];
                                    list.toArray(temparray);
                                    sorter.sort(temparray);
                                    
                                    // median: upper middle value for an even count
                                    if (calc % 2 == 0) {
                                        // Example: sorted values 1, 2, 3, 4 give index 2, so 3;
                                        // five values give index 2, the exact middle. The same
                                        // rule is used for weight, BMI and both body fat medians
                                        // below.
                                        middle = temparray[(calc / 2)];
                                    } else {
                                        int pos = (calc-1)/2;
                                        middle = temparray[pos];
                                    }
                                    
                                    // The parcel receives average, minimum, maximum and median in
                                    // that order; minimum and maximum come from the sorted array,
                                    // while the dates come from the running trackers.
                                    double[] cstats = new double[4];
                                    cstats[0] = (double)(cavg[y]/calc);
                                    cstats[1] = temparray[0];
                                    cstats[2] = temparray[calc-1];
                                    cstats[3] = middle;
                                    CustomItemStatisticParcel parcel = parcels.get(y);
                                    parcel.setDataAndDates(cstats,cmindt[y],cmaxdt[y]);
                                }
                                
                                cval.remove(y);
                            }
                            cval.clear();
                        }
                                                
                        // The span from the first to the last range date becomes plural strings
                        // joined by spaces, leaving out zero parts; the second element is rendered
                        // with the week plural. Example: {1, 2, 0} gives the year text for 1 and
                        // the week text for 2. An all-zero span still yields the day text for 0,
                        // and any other result shape gives "-".
                        int[] ret = WeightMeterUtils.getYearsMonthsDays(first.getDate(),last.getDate());  
                        if (ret != null && ret.length == 3) {
                            if (ret[0] == 0 && ret[1] == 0 && ret[2] == 0) {
                            String result = activity.getResources().getQuantityString(R.plurals.statistic_pluralDay, ret[2],ret[2]);
                            stats.put(WeightSelectionStatistic.statDuration,result);
                            } else {
                                StringBuffer duration = new StringBuffer();
                                if (ret[0] > 0) {
                                    duration.append(activity.getResources().getQuantityString(R.plurals.statistic_pluralYear, ret[0],ret[0]));
                                }
                                if (ret[1] > 0) {
                                    if (duration.length() > 0)
                                        duration.append(" ");
                                    duration.append(activity.getResources().getQuantityString(R.plurals.statistic_pluralWeek, ret[1],ret[1]));
                                }
                                if (ret[2] > 0) {
                                    if (duration.length() > 0)
                                        duration.append(" ");
                                    duration.append(activity.getResources().getQuantityString(R.plurals.statistic_pluralDay, ret[2],ret[2]));
                                }
                                stats.put(WeightSelectionStatistic.statDuration,duration.toString());
                            }
                        } else {
                            stats.put(WeightSelectionStatistic.statDuration,"-");
                        }
                        // entrycount is the cursor's row count including rows with a negative
                        // weight, whereas statEntriesWeightCount below counts only rows with a
                        // usable weight.
                        stats.put(WeightSelectionStatistic.statEntriesCount,entrycount);
                        stats.put(WeightSelectionStatistic.statUserdefinedEntriesCount,catotal);
                        
                        // avg is reset and later reused for goal distances and rates; tav, tbmi
                        // and middle are likewise reused as scratch once their sums have been
                        // consumed, so the order of the following blocks matters.
                        avg = 0.0;
                        
                        int entryCount = progv.size();
                        final int weightCount = entryCount;
                        // With no usable weights every weight statistic becomes -1 and the minimum
                        // and maximum dates stay null.
                        if (entryCount > 0) {
                            avg = (double) (tav/entryCount);
                            stats.put(WeightSelectionStatistic.statWeightAvg,avg);
                            
                            // calculate min,max,median
                            Double[] temparray = new Double[entryCount];
                            progv.toArray(temparray);
                            sorter.sort(temparray);
                            
                            // median: upper middle value for an even count
                            if (entryCount % 2 == 0) {
                                middle = temparray[(entryCount / 2)];
                            } else {
                                int pos = (entryCount-1)/2;
                                middle = temparray[pos];
                            }
                            
                            stats.put(WeightSelectionStatistic.statWeightMin,(double)temparray[0]);
                            stats.put(WeightSelectionStatistic.statWeightMax,(double)temparray[entryCount-1]);
                            stats.put(WeightSelectionStatistic.statWeightMedian,(double)middle);
                        } else {
                            stats.put(WeightSelectionStatistic.statWeightAvg,(double)-1);
                            stats.put(WeightSelectionStatistic.statWeightMin,(double)-1);
                            stats.put(WeightSelectionStatistic.statWeightMax,(double)-1);    
                            stats.put(WeightSelectionStatistic.statWeightMedian,(double)-1);
                        }
    
                        stats.put(WeightSelectionStatistic.statWeightMinDate,mindate);
                        stats.put(WeightSelectionStatistic.statWeightMaxDate,maxdate);
                        
                        stats.put(WeightSelectionStatistic.statEntriesWeightCount,entryCount);
                        
                        entryCount = bmis.size();
                        // BMI statistics cover only rows where some height was available, so their
                        // count can be lower than the weight count.
                        if (entryCount > 0) {
                            stats.put(WeightSelectionStatistic.statBmiAvg,(double)(tbmi/entryCount));
                            
                            Double[] temparray = new Double[entryCount];
                            bmis.toArray(temparray);
                            sorter.sort(temparray);
                            
                            // median: upper middle value for an even count
                            if (entryCount % 2 == 0) {
                                middle = temparray[(entryCount / 2)];
                            } else {
                                int pos = (entryCount-1)/2;
                                middle = temparray[pos];
                            }
                            
                            stats.put(WeightSelectionStatistic.statBmiMin,(double)temparray[0]);
                            stats.put(WeightSelectionStatistic.statBmiMax,(double)temparray[entryCount-1]);
                            stats.put(WeightSelectionStatistic.statBmiMedian,(double)middle);
                            
                            bmis.clear();
                        } else {
                            stats.put(WeightSelectionStatistic.statBmiAvg,(double)-1);
                            stats.put(WeightSelectionStatistic.statBmiMin,(double)-1);
                            stats.put(WeightSelectionStatistic.statBmiMax,(double)-1);    
                            stats.put(WeightSelectionStatistic.statBmiMedian,(double)-1);
                        }
                        
                        entryCount = bodyfatspp.size();
                        // Measured body fat from the bodyfat column is stored under the
                        // BodyfatCalc keys, while values estimated from BMI, age and gender go
                        // under the BodyfatEst keys further down.
                        if (entryCount > 0) {
                            stats.put(WeightSelectionStatistic.statBodyfatCalcAvg,(double) (tppb/entryCount));
                            
                            Double[] temparray = new Double[entryCount];
                            bodyfatspp.toArray(temparray);
                            sorter.sort(temparray);
                            
                            // median: upper middle value for an even count
                            if (entryCount % 2 == 0) {
                                middle = temparray[(entryCount / 2)];
                            } else {
                                int pos = (entryCount-1)/2;
                                middle = temparray[pos];
                            }
                            
                            stats.put(WeightSelectionStatistic.statBodyfatCalcMin,(double)temparray[0]);
                            stats.put(WeightSelectionStatistic.statBodyfatCalcMax,(double)temparray[entryCount-1]);
                            stats.put(WeightSelectionStatistic.statBodyfatCalcMedian,(double)middle);
                            
                            bodyfatspp.clear();
                        } else {
                            stats.put(WeightSelectionStatistic.statBodyfatCalcAvg,(double)-1);
                            stats.put(WeightSelectionStatistic.statBodyfatCalcMin,(double)-1);
                            stats.put(WeightSelectionStatistic.statBodyfatCalcMax,(double)-1);    
                            stats.put(WeightSelectionStatistic.statBodyfatCalcMedian,(double)-1);
                        }
                        
                        stats.put(WeightSelectionStatistic.statBodyfatCalcMinDate,datripbdm);
                        stats.put(WeightSelectionStatistic.statBodyfatCalcMaxDate,datripbmx);
                        
                        entryCount = bodyfats.size();
                        if (entryCount > 0) {
                            stats.put(WeightSelectionStatistic.statBodyfatEstAvg,(double) (tbfp/entryCount));
                                                        
                            Double[] temparray = new Double[entryCount];
                            bodyfats.toArray(temparray);
                            sorter.sort(temparray);
                            
                            // median: upper middle value for an even count
                            if (entryCount % 2 == 0) {
                                middle = temparray[(entryCount / 2)];
                            } else {
                                int pos = (entryCount-1)/2;
                                middle = temparray[pos];
                            }
                            
                            stats.put(WeightSelectionStatistic.statBodyfatEstMin,(double)temparray[0]);
                            stats.put(WeightSelectionStatistic.statBodyfatEstMax,(double)temparray[entryCount-1]);
                            stats.put(WeightSelectionStatistic.statBodyfatEstMedian,(double)middle);
                            
                            bodyfats.clear();
                        } else {
                            stats.put(WeightSelectionStatistic.statBodyfatEstAvg,(double)-1);
                            stats.put(WeightSelectionStatistic.statBodyfatEstMin,(double)-1);
                            stats.put(WeightSelectionStatistic.statBodyfatEstMax,(double)-1);    
                            stats.put(WeightSelectionStatistic.statBodyfatEstMedian,(double)-1);
                        }
                        
                        // With weight goals the goal is chosen through findNearestParcelIndex from
                        // the user's start weight and its date; otherwise goal stays null and the
                        // goal fields get sentinels.
                        WeightGoal goal = null;
                        if (user.hasWeightGoals()) {
                            goal = user.getWeightGoal(
                                    WeightGoal.findNearestParcelIndex(activity,user.getWeightGoalParcels(),user.getUserId(),user.getStartWeight(),user.getStartWeightDate()));
                        }
                        
                        // Distances are goal minus weight and the percentages are relative to the
                        // goal. Example: goal 70 and average 75 give -5 and about -7.14 percent.
                        // The oldest and newest distances use the filter records, not the range
                        // bounds.
                        if (goal != null && weightCount > 0) {
                            double goalw = goal.getGoalWeight();
                            avg = (goalw-avg);
                            stats.put(WeightSelectionStatistic.statGoaldistAvg,avg);
                            stats.put(WeightSelectionStatistic.statGoaldistAvgPercent,(avg/goalw)*100);
                            
                            avg = (goalw - filterfirst.getWeight());
                            stats.put(WeightSelectionStatistic.statGoaldistOldest,avg);
                            stats.put(WeightSelectionStatistic.statGoaldistOldestPercent,(avg/goalw)*100);
                            
                            avg = (goalw - filterlast.getWeight());
                            stats.put(WeightSelectionStatistic.statGoaldistNewest,avg);
                            stats.put(WeightSelectionStatistic.statGoaldistNewestPercent,(avg/goalw)*100);  
                            
                            // forecast the goal date from the trend over the last three months of the selection
                            entryCount = timestamps.size();
                            String cvalue = "-";
                            Calendar threemonthago = Calendar.getInstance();
                            threemonthago.setTimeZone(TimeZone.getDefault());
                            threemonthago.setTimeInMillis(timestamps.get(entryCount-1));
                            threemonthago.add(Calendar.MONTH, -3);
                            threemonthago.set(Calendar.HOUR_OF_DAY, 0);
                            threemonthago.set(Calendar.MINUTE, 0);
                            threemonthago.set(Calendar.SECOND, 0);
                            threemonthago.set(Calendar.MILLISECOND, 0);
                            
                            boolean haveenough = false;
                            int tt1;
                            int firstpos;
                            long days;
                            double brtlast;
                            double brtavg;
                            double brttoday;
                            
                            Calendar tcal = Calendar.getInstance();
                            tcal.setTimeZone(TimeZone.getDefault());
                            tcal.setTimeInMillis(timestamps.get(0));
                            // If even the oldest weight lies after the boundary, the whole range
                            // is used; otherwise the start is the first entry after the boundary.
                            // In both branches threemonthago is then reset to the newest
                            // timestamp, so days measures from the start entry to the newest entry
                            // and must reach seven for a forecast.
                            if (tcal.after(threemonthago)) {
                                // first date lies within the last three months: start from the first date
                                firstpos = 0;
                                tcal.setTimeInMillis(timestamps.get(firstpos));
                                threemonthago.setTimeInMillis(timestamps.get(entryCount-1));
                                days = WeightMeterUtils.daysBetween(tcal,threemonthago);
                                if (days >= 7) {
                                    haveenough = true;
                                }
                            } else {
                                // search backwards for the first date not after the three month boundary,
                                // then start one position after it
                                for (tt1=(entryCount-1);tt1>=0;tt1--) {
                                    tcal.setTimeInMillis(timestamps.get(tt1));
                                    if (tcal.after(threemonthago)) {
                                        // date still within the three months, keep searching
                                    } else {
                                        // date found
                                        break;
                                    }
                                }
                                // firstpos is the first entry after the boundary; if that is the
                                // newest entry alone, the span is zero days and no forecast is
                                // made.
                                firstpos = tt1+1;
                                if (firstpos >= entryCount)
                                    firstpos = entryCount-1;
                                tcal.setTimeInMillis(timestamps.get(firstpos));
                                threemonthago.setTimeInMillis(timestamps.get(entryCount-1));
                                days = WeightMeterUtils.daysBetween(tcal,threemonthago);
                                if (days >= 7) {
                                    haveenough = true;
                                }
                            }
    
                            if (haveenough) {
                                SimpleDateFormat sdf;
                                // User date format 1 gives a month-first layout, 2 a year-first
                                // layout and every other value a day-first layout, all in the
                                // default locale and time zone.
                                switch (user.getDateFormat()) {
                                case 1:
                                    sdf = new SimpleDateFormat("MMM dd. yyyy",Locale.getDefault());
                                    break;
                                case 2:
                                    sdf = new SimpleDateFormat("yyyy MMM dd.",Locale.getDefault());
                                    break;
                                default:
                                    sdf = new SimpleDateFormat("dd. MMM yyyy",Locale.getDefault());
                                    break;
                                }
                                
                                sdf.setTimeZone(TimeZone.getDefault());
                                // The trend is recomputed over all usable weights in order;
                                // brtlast captures its value at firstpos and brttoday its value
                                // after the newest weight, giving the trend change over the
                                // forecast window.
                                brtlast = progv.get(firstpos);
                                brttoday = Double.MAX_VALUE;
                                for (tt1 = 0;tt1 < entryCount;tt1++) {
                                    tav = progv.get(tt1);
                                    if (tav >= 0) {
                                        if (brttoday == Double.MAX_VALUE)
                                            brttoday = tav;
                                        else {
                                            brttoday += ((tav - brttoday)*defaultbrt);
                                        }                            
                                        if (tt1 == firstpos)
                                            brtlast = brttoday;
                                    }
                                }
                                
                                tcal.set(Calendar.HOUR_OF_DAY, 0);
                                tcal.set(Calendar.MINUTE, 0);
                                tcal.set(Calendar.SECOND, 0);
                                tcal.set(Calendar.MILLISECOND, 0);
                                // threemonthago, which now holds the newest entry, is truncated to
                                // that entry's local midnight, the day from which the goal date is
                                // counted.
                                threemonthago.set(Calendar.HOUR_OF_DAY, 0);
                                threemonthago.set(Calendar.MINUTE, 0);
                                threemonthago.set(Calendar.SECOND, 0);
                                threemonthago.set(Calendar.MILLISECOND, 0);
                                
                                // average trend change per day
                                brtavg = (brttoday - brtlast) / days;
                                
                                // A flat trend gives no forecast, and a trend moving away from the
                                // goal yields a non-positive day count and keeps "-". Example:
                                // brtlast 80 and brttoday 78 over 20 days give -0.1 per day; with
                                // goal 75, (75 - 78) / -0.1 is about 30 days, so the date shown is
                                // (int)(30 + 1) = 31 days after the newest entry's day.
                                if (brtavg != 0) {
                                    double daystogoal = ((goalw - brttoday) / brtavg);
                                    if (daystogoal > 0) {
                                        Log.d(UserStatisticActivity.logTag,"3-MONTH-FORECAST: goal weight will be reached in "+daystogoal+" days");
                                        Calendar cal2 = Calendar.getInstance();
                                        cal2.setTimeZone(TimeZone.getDefault());
                                        cal2.setTime(threemonthago.getTime());
                                        cal2.add(Calendar.DAY_OF_YEAR, (int)(daystogoal+1));
                                        cvalue = sdf.format(cal2.getTime());
                                    }
                                }
                            } else {
                                // time difference is under one week -> no forecast is possible
                                cvalue = "-";
                            }
                            stats.put(WeightSelectionStatistic.statGoalForecast,cvalue);
                        } else {
                            // Double.MAX_VALUE marks goal fields as unavailable when there is no
                            // goal or no usable weight, unlike the -1 used for other missing
                            // statistics.
                            stats.put(WeightSelectionStatistic.statGoaldistAvg,java.lang.Double.MAX_VALUE);
                            stats.put(WeightSelectionStatistic.statGoaldistAvgPercent,java.lang.Double.MAX_VALUE);
                            
                            stats.put(WeightSelectionStatistic.statGoaldistOldest,java.lang.Double.MAX_VALUE);
                            stats.put(WeightSelectionStatistic.statGoaldistOldestPercent,java.lang.Double.MAX_VALUE);
                            
                            stats.put(WeightSelectionStatistic.statGoaldistNewest,java.lang.Double.MAX_VALUE);
                            stats.put(WeightSelectionStatistic.statGoaldistNewestPercent,java.lang.Double.MAX_VALUE);
                            stats.put(WeightSelectionStatistic.statGoalForecast,"-");
                        }
                        
                        timestamps.clear();
                        progv.clear();
                        
                        // The trend BMI uses the user's stored height and the trend body fat the
                        // current age, not per-record values.
                        if (brt != Double.MAX_VALUE) {
                            stats.put(WeightSelectionStatistic.statTrendWeight,(double)brt);
                            
                            if (user.hasHeight()) {
                                double brtdbmi = UnitConverter.calculateBmi(brt, user.getHeight()); 
                                stats.put(WeightSelectionStatistic.statTrendBmi,(double)brtdbmi);
                                if (calculateBodyfat && gender != -1) {
                                    stats.put(WeightSelectionStatistic.statTrendBodyfatEst,(double)UnitConverter.estimateBodyfat(brtdbmi, user.getAge(), gender));
                                } else {
                                    stats.put(WeightSelectionStatistic.statTrendBodyfatEst,(double)-1);
                                }
                            } else {
                                stats.put(WeightSelectionStatistic.statTrendBmi,(double)-1);
                                stats.put(WeightSelectionStatistic.statTrendBodyfatEst,(double)-1);
                            }
                            
                        } else {
                            stats.put(WeightSelectionStatistic.statTrendWeight,(double)-1);
                            stats.put(WeightSelectionStatistic.statTrendBmi,(double)-1);
                            stats.put(WeightSelectionStatistic.statTrendBodyfatEst,(double)-1);
                        }
                        
                        if (brtbf != Double.MAX_VALUE) {
                            stats.put(WeightSelectionStatistic.statTrendBodyfatCalc,(double)brtbf);
                        } else {
                            stats.put(WeightSelectionStatistic.statTrendBodyfatCalc,(double)-1);
                        }
                        
                        // Gains need at least two usable weights. Each is the newest filter weight
                        // minus a reference weight, the percentage is relative to the reference (0
                        // when it is not positive), and the rate is scaled to a week. Example: a
                        // change of -2 over 14 fractional days gives -2 / 14 * 7 = -1 per week;
                        // zero days give rate 0.
                        if (weightCount > 1) {
                            tav = filterlast.getWeight() - filterfirst.getWeight();
                            stats.put(WeightSelectionStatistic.statGainlossOverall,tav);
                            if (filterfirst.getWeight() > 0) {
                                stats.put(WeightSelectionStatistic.statGainlossOverallPercent,(double)((tav/filterfirst.getWeight())*100));
                            } else
                                stats.put(WeightSelectionStatistic.statGainlossOverallPercent,(double)0);
                            tbmi = WeightMeterUtils.fractionalDaysBetween(filterfirst.getDate(),filterlast.getDate());
                            if (tbmi == 0)
                                avg = 0;
                            else
                                avg = tav/tbmi*7;
                            stats.put(WeightSelectionStatistic.statGainlossOverallRate,avg);
                            
                            long tat;
                            
                            // year
                            tat = findRecordIdForPeriod(user.getUserId(),4,first,last);
                            WeightRecord yearback = da.getWeightRecordOnly(cr,tat);
    
                            tav = filterlast.getWeight() - yearback.getWeight();
                            stats.put(WeightSelectionStatistic.statGainlossYear,tav);
                            if (yearback.getWeight() > 0) {
                                stats.put(WeightSelectionStatistic.statGainlossYearPercent,(double)((tav/yearback.getWeight())*100));
                            } else
                                stats.put(WeightSelectionStatistic.statGainlossYearPercent,(double)0);
                            tbmi = WeightMeterUtils.fractionalDaysBetween(yearback.getDate(),filterlast.getDate());
                            if (tbmi == 0)
                                avg = 0;
                            else
                                avg = tav/tbmi*7;
                            stats.put(WeightSelectionStatistic.statGainlossYearRate,avg);
                                    
                            // 6Months
                            tat = findRecordIdForPeriod(user.getUserId(),3,first,last);
                            WeightRecord sixback = da.getWeightRecordOnly(cr,tat);
    
                            tav = filterlast.getWeight() - sixback.getWeight();
                            stats.put(WeightSelectionStatistic.statGainloss6Months,tav);
                            if (sixback.getWeight() > 0) {
                                stats.put(WeightSelectionStatistic.statGainloss6MonthsPercent,(double)((tav/sixback.getWeight())*100));
                            } else
                                stats.put(WeightSelectionStatistic.statGainloss6MonthsPercent,(double)0);
                            tbmi = WeightMeterUtils.fractionalDaysBetween(sixback.getDate(),filterlast.getDate());
                            if (tbmi == 0)
                                avg = 0;
                            else
                                avg = tav/tbmi*7;
                            stats.put(WeightSelectionStatistic.statGainloss6MonthsRate,avg);
    
                            // 3Months
                            tat = findRecordIdForPeriod(user.getUserId(),2,first,last);
                            WeightRecord threeback = da.getWeightRecordOnly(cr,tat);
    
                            tav = filterlast.getWeight() - threeback.getWeight();
                            stats.put(WeightSelectionStatistic.statGainloss3Months,tav);
                            if (threeback.getWeight() > 0) {
                                stats.put(WeightSelectionStatistic.statGainloss3MonthsPercent,(double)((tav/threeback.getWeight())*100));
                            } else
                                stats.put(WeightSelectionStatistic.statGainloss3MonthsPercent,(double)0);
                            tbmi = WeightMeterUtils.fractionalDaysBetween(threeback.getDate(),filterlast.getDate());
                            if (tbmi == 0)
                                avg = 0;
                            else
                                avg = tav/tbmi*7;
                            stats.put(WeightSelectionStatistic.statGainloss3MonthsRate,avg);
                                    
                            // Month
                            tat = findRecordIdForPeriod(user.getUserId(),1,first,last);
                            WeightRecord monback = da.getWeightRecordOnly(cr,tat);
    
                            tav = filterlast.getWeight() - monback.getWeight();
                            stats.put(WeightSelectionStatistic.statGainlossMonth,tav);
                            if (monback.getWeight() > 0) {
                                stats.put(WeightSelectionStatistic.statGainlossMonthPercent,(double)((tav/monback.getWeight())*100));
                            } else
                                stats.put(WeightSelectionStatistic.statGainlossMonthPercent,(double)0);
                            tbmi = WeightMeterUtils.fractionalDaysBetween(monback.getDate(),filterlast.getDate());
                            if (tbmi == 0)
                                avg = 0;
                            else
                                avg = tav/tbmi*7;
                            stats.put(WeightSelectionStatistic.statGainlossMonthRate,avg);
                            
                            // week
                            tat = findRecordIdForPeriod(user.getUserId(),0,first,last);
                            WeightRecord weekback = da.getWeightRecordOnly(cr,tat);
    
                            tav = filterlast.getWeight() - weekback.getWeight();
                            stats.put(WeightSelectionStatistic.statGainlossWeek,tav);
                            if (weekback.getWeight() > 0) {
                                stats.put(WeightSelectionStatistic.statGainlossWeekPercent,(double)((tav/weekback.getWeight())*100));
                            } else
                                stats.put(WeightSelectionStatistic.statGainlossWeekPercent,(double)0);
                            tbmi = WeightMeterUtils.fractionalDaysBetween(weekback.getDate(),filterlast.getDate());
                            if (tbmi == 0)
                                avg = 0;
                            else
                                avg = tav/tbmi*7;
                            stats.put(WeightSelectionStatistic.statGainlossWeekRate,avg);
    
                        } else {
                            // With fewer than two usable weights every gain, percentage and rate
                            // is reported as 0.
                            stats.put(WeightSelectionStatistic.statGainlossWeek,(double)0);
                            stats.put(WeightSelectionStatistic.statGainlossWeekPercent,(double)0);
                            stats.put(WeightSelectionStatistic.statGainlossWeekRate,(double)0);
                            
                            stats.put(WeightSelectionStatistic.statGainlossMonth,(double)0);
                            stats.put(WeightSelectionStatistic.statGainlossMonthPercent,(double)0);
                            stats.put(WeightSelectionStatistic.statGainlossMonthRate,(double)0);
    
                            stats.put(WeightSelectionStatistic.statGainloss3Months,(double)0);
                            stats.put(WeightSelectionStatistic.statGainloss3MonthsPercent,(double)0);
                            stats.put(WeightSelectionStatistic.statGainloss3MonthsRate,(double)0);
    
                            stats.put(WeightSelectionStatistic.statGainloss6Months,(double)0);
                            stats.put(WeightSelectionStatistic.statGainloss6MonthsPercent,(double)0);
                            stats.put(WeightSelectionStatistic.statGainloss6MonthsRate,(double)0);
                            
                            stats.put(WeightSelectionStatistic.statGainlossYear,(double)0);
                            stats.put(WeightSelectionStatistic.statGainlossYearPercent,(double)0);
                            stats.put(WeightSelectionStatistic.statGainlossYearRate,(double)0);
    
                            stats.put(WeightSelectionStatistic.statGainlossOverall,(double)0);
                            stats.put(WeightSelectionStatistic.statGainlossOverallPercent,(double)0);
                            stats.put(WeightSelectionStatistic.statGainlossOverallRate,(double)0);
                        }
                        
                        // Only this call stores results; when the record query returns no cursor,
                        // the selection receives neither data nor an invalid mark.
                        selection.setData(stats,parcels);
                        return;
	                    }
    			} else {
    			    // selection without existing records
    			    selection.markInvalid();
    			}
    		}
		}
	}
	
	/**
	 * Builds a new selection for the same user and range ids, with range and filter ids recomputed
	 * from all of the user's weight records ordered by date ascending. No records set all four ids
	 * to WeightSelection.ALTERNATE_ID, one record sets all four to its id. Otherwise the filter
	 * ids move each range end inward to the nearest record with a non-negative weight. The input
	 * selection is not modified; fillStatistics copies the result into it.
	 */
	private WeightSelectionStatistic buildSelectionRange(WeightSelectionStatistic selection) {
		WeightSelectionStatistic selrange = new WeightSelectionStatistic(Long.valueOf(selection.getUserId()),Long.valueOf(selection.getWeightSelectionStartId()),Long.valueOf(selection.getWeightSelectionEndId()));
		String args[] = {String.valueOf(selrange.getUserId())};
		String cl[] = {"_id","weight"};
		final ContentResolver cr = activity.getContentResolver();
		Cursor rec = cr.query(
				WeightRecords.contentUri,
			    cl,
			    "_id_user=?",
			    args,
			    "date ASC");
		if (rec != null) {
	        int calc = rec.getCount();
	        final int idColumn = rec.getColumnIndex("_id");
	        final int weightColumn = rec.getColumnIndex("weight");
	        if (calc == 0) {
	        	selrange.setRangeAndIds(WeightSelection.ALTERNATE_ID,WeightSelection.ALTERNATE_ID,WeightSelection.ALTERNATE_ID,WeightSelection.ALTERNATE_ID);
	        } else if (calc == 1) {
	        	rec.moveToFirst();
	        	long id = rec.getLong(idColumn);
	        	selrange.setRangeAndIds(id,id,id,id);
	        } else {
	        	long fcid = selrange.getWeightSelectionStartId();
	        	long lcid = selrange.getWeightSelectionEndId();
	        	
	        	final WeightMeterDataAccess da = WeightMeterDataAccess.getInstance();
	        	WeightRecord fwrec = da.getWeightRecordOnly(cr,fcid);
	            WeightRecord lwrec = da.getWeightRecordOnly(cr,lcid);
	            
	            // mc compares the date strings of the start and end records; when mc <= 0 the
	            // start is not later than the end, so equal dates are swapped too.
	            int mc = fwrec.getDate().compareTo(lwrec.getDate());
	            // afterwards fcid holds the newer record, lcid the older one
	            if (mc <= 0) {
	        		long middleid = fcid;
	        		fcid = lcid;
	        		lcid = middleid;
	        	}
	        	
	        	// move forward to the older record and skip records with a negative weight
	        	int statep = 0;
	        	// The search runs from the first row for the older id; statep becomes 1 only if it
	        	// is found, and if it is missing the filter id stays the older id itself.
	        	rec.moveToFirst();
	        	if (rec.getLong(idColumn) != lcid) {
		        	while (rec.moveToNext())
		        		if (rec.getLong(idColumn) == lcid) {
		        			statep = 1;
		        			break;
		        		}
	        	} else
	        		statep = 1;
	        		        	
	        	long lcfilter = lcid;
	        	if (statep == 1) {
		        	long middleid;
		        	// From the older record forward, the first row with weight >= 0 becomes
		        	// lcfilter; if every remaining row is negative, the do-while ends on the last
		        	// row and that id is used. Example: rows A(-1), B(-1), C(72) starting at A
		        	// give C.
		        	do {
		        		middleid = rec.getLong(idColumn);
		        		if (rec.getDouble(weightColumn) >= 0)
		        			break;
		        	} while (rec.moveToNext());
		        	lcfilter = middleid;
		        }
		        	
		        // move backward to the newer record and skip records with a negative weight
		        statep = 0;
		        // Mirror of the forward pass: the search runs from the last row for the newer id,
		        // then walks backward to the first row with weight >= 0, which becomes fcfilter,
		        // or the first row's id when none qualifies.
		        rec.moveToLast();
	        	if (rec.getLong(idColumn) != fcid) {
		        	while (rec.moveToPrevious())
		        		if (rec.getLong(idColumn) == fcid) {
		        			statep = 1;
		        			break;
		        		}
	        	} else
	        		statep = 1;
	        		        	
	        	long fcfilter = fcid;
	        	if (statep == 1) {
		        	long middleid;
		        	do {
		        		middleid = rec.getLong(idColumn);
		        		if (rec.getDouble(weightColumn) >= 0)
		        			break;
		        	} while (rec.moveToPrevious());
		        	fcfilter = middleid;
		        }
		        
	        	// Both branches pass the ids in the selection's original order, undoing the
	        	// earlier swap: start id, end id, then the filter id found for the start and the
	        	// one found for the end.
	        	if (mc > 0)
	        		selrange.setRangeAndIds(fcid,lcid,fcfilter,lcfilter);
	        	else
	        		selrange.setRangeAndIds(lcid,fcid,lcfilter,fcfilter);
	        }
	        rec.close();
		}
		return selrange;
	}
		
	/**
	 * Returns true as soon as one selection's user still exists; an empty list gives false. Only
	 * users are checked, not whether they have weight records.
	 */
	private boolean hasRecords() {
		boolean hasusers = false;
		final int selcount = selections.size();
		WeightSelectionStatistic selection;
		final WeightMeterDataAccess da = WeightMeterDataAccess.getInstance();
		final ContentResolver cr = activity.getContentResolver();
		for (int i=0;i < selcount;i++) {
			selection = (WeightSelectionStatistic) selections.get(i);
			if (da.hasUser(cr,selection.getUserId())) {
				hasusers = true;
				break;
			}
		}
		return hasusers;
	}
	
	/**
	 * Body of doInBackground, so everything here, including the activity's computeSelection, runs
	 * off the UI thread. Calling publishProgress after each selection lets its slot refresh while
	 * later ones are still being computed; each index is published once, in list order.
	 */
	protected Integer runCalculation(Void... params) {
		// the users of the selections might have been deleted meanwhile
		if (hasRecords()) {
			fillStatistics();
			WeightSelectionStatistic selection;
			
			int count = selections.size();
			// for every selection, calculate the desired values and add those to the whole set
			for (int i=0;i < count;i++) {
				selection = (WeightSelectionStatistic)selections.get(i);
				calculateStatistic(selection);
				publishProgress(i);
			}
			return  TASK_RESULT_FINISHED;
		} else
			return TASK_NONEXISTENT_USERS;
	}

	/**
	 * Only logs; any code other than TASK_RESULT_FINISHED is logged as TASK_NONEXISTENT_USERS. The
	 * selections already hold their results by this point.
	 */
	protected void onCalculationResult(Integer result) {
		switch (result) {
		case TASK_RESULT_FINISHED:
			Log.d(UserStatisticActivity.logTag,"Calculation task finished=TASK_RESULT_FINISHED");
			break;
		default:
			Log.d(UserStatisticActivity.logTag,"Calculation task finished=TASK_NONEXISTENT_USERS");
			break;
		}			
	}
	
	/**
	 * runCalculation always publishes a single index, so the length check passes on every update
	 * and refreshSelection receives the position in selections.
	 */
	protected void onCalculationProgress(Integer... values) {
		if (values.length == 1)
			activity.refreshSelection(values[0]);
	}
	
	/**
	 * AsyncTask runs this on a worker thread; each lifecycle override only delegates to the
	 * matching runCalculation or onCalculation method.
	 */
	@Override
	protected Integer doInBackground(Void... params) {
		return runCalculation(params);
	}

	/**
	 * Runs on the UI thread after the background work ends, with runCalculation's result code.
	 */
	@Override
	protected void onPostExecute(Integer result) {
		onCalculationResult(result);
	}

	/**
	 * Runs on the UI thread before doInBackground, so the slot layout is sized by the
	 * constructor's custom item maximum before any progress refresh arrives.
	 */
	@Override
	protected void onPreExecute() {
    	activity.updateSlotLayout(maxRecordCount);
	}

	/**
	 * Runs on the UI thread once for each publishProgress call.
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		onCalculationProgress(values);
	}
}
