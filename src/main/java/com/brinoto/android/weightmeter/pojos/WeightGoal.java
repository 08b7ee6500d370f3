/*
 * Represents a weight goal with an optional yyyy-MM-dd deadline, and chooses which goal in a list
 * of WeightGoalParcel entries applies now. The static chooser tries the first dated goal whose
 * deadline day has not ended, then scores undated goals against the user's weight range from
 * WeightMeterDataAccess, then takes the first undated goal, then the last entry. Only goalWeight
 * and date are serialized, since id and userId are transient.
 */
package com.brinoto.android.weightmeter.pojos;

import android.content.Context;
import android.util.Log;

import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.parcel.WeightGoalParcel;
import com.brinoto.android.weightmeter.util.WeightMeterUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class WeightGoal implements Serializable {
    
    private static final long serialVersionUID = -2394871037207625201L;
    
    private static final String LOG_TAG = WeightGoal.class.getSimpleName();
    
    /**
     * After deserialization these read 0, not the -1 the no-argument constructor sets, because the
     * constructors of a serializable class are not run.
     */
    private transient long id;
    private transient long userId;
    private double goalWeight;
    private String date;
    
    /**
     * Returns -1 only for a null or empty list; any other list yields a valid index. The default
     * weight serves as the baseline for undated goals only when it is zero or more and defaultDate
     * is non-null.
     */
    public static int findNearestParcelIndex(Context ctx, List<WeightGoalParcel> goalList, long userId,
            double defaultWeight, String defaultDate) {
        int nearestParcelIndex = -1;
        
        if (goalList != null) {
            int listLength = goalList.size();
            if (listLength != 0) {
                boolean hasDated = false;
                for (int i = 0; i < listLength; i++) {
                    if (goalList.get(i).hasDate()) {
                        hasDated = true;
                        break;
                    }
                }
                
                // The first future deadline in list order wins, not the nearest date.
                if (hasDated) {
                    // calculate the nearest valid date-based weight goal first.
                    Calendar currentTime_oCal = Calendar.getInstance();
                    currentTime_oCal.setTimeInMillis(System.currentTimeMillis());
                    currentTime_oCal.setTimeZone(TimeZone.getDefault());
                    
                    Calendar tmpCal_oCal = Calendar.getInstance();
                    tmpCal_oCal.setTimeZone(TimeZone.getDefault());

                    // Dates are read in the default time zone here, while getParsedDate reads them
                    // as GMT.
                    SimpleDateFormat parser_oSdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    parser_oSdf.setTimeZone(TimeZone.getDefault());

                    Date tmpDate_oDate = null;
                    
                    for (int i = 0; i < listLength; i++) {
                        WeightGoalParcel parcel_oWgp = goalList.get(i);
                        if (parcel_oWgp.hasDate()) {
                            try {
                                tmpDate_oDate = parser_oSdf.parse(parcel_oWgp.getDate());
                                tmpCal_oCal.setTime(tmpDate_oDate);
                                // Moving to 23:59:59 keeps a goal dated today active until the end
                                // of that day.
                                tmpCal_oCal.set(Calendar.HOUR_OF_DAY, 23);
                                tmpCal_oCal.set(Calendar.MINUTE, 59);
                                tmpCal_oCal.set(Calendar.SECOND, 59);
                                
                                if (currentTime_oCal.before(tmpCal_oCal)) {
                                    nearestParcelIndex = i;
                                    break;
                                }
                            } catch (ParseException e) {
                                Log.e(LOG_TAG, "Error parsing date ="
                                        + parcel_oWgp.getDate() + "\n" + e.toString());
                            }
                        }
                    }
                    
                } else {
                    nearestParcelIndex = -1;
                }
                
                // calculate the nearest weight goal.
                if (nearestParcelIndex == -1) {
                    WeightRange weightRange_oWr = WeightMeterDataAccess.getInstance().getWeightRange(
                            ctx.getContentResolver(), userId);
                    // A negative oldest or newest weight means no usable range, which leaves the
                    // choice to the fallbacks below.
                    if (weightRange_oWr.oldestWeight >= 0 && weightRange_oWr.newestWeight >= 0) {
                        double oldestWeight = weightRange_oWr.oldestWeight;
                        double newestWeight = weightRange_oWr.newestWeight;
                        if (!(defaultWeight >= 0 && defaultDate != null)) {
                            defaultWeight = oldestWeight;
                        }
                        
                        int dqIdx = -1;
                        int eqIdx = -1;
                        int maxDqIdx = -1;
                        double minDiff = Double.MAX_VALUE;
                        double maxDiff = -Double.MAX_VALUE;
                        
                        WeightGoalParcel parcel_oWgp = null;
                        double dwd = 0;
                        // Undated goals below the baseline (dwd > 0) count only while the newest
                        // weight is still above them, and goals above it only while the newest
                        // weight is below them; the smallest gap on each side is kept, and a goal
                        // equal to the baseline is stored in eqIdx, with the last such goal
                        // winning.
                        for (int i = 0; i < listLength; i++) {
                            parcel_oWgp = goalList.get(i);
                            if (!parcel_oWgp.hasDate()) {
                                dwd = defaultWeight - parcel_oWgp.getGoalWeight();
                                if (dwd > 0) {
                                    if (newestWeight > parcel_oWgp.getGoalWeight() && dwd < minDiff) {
                                        dqIdx = i;
                                        minDiff = dwd;
                                    }
                                } else if (dwd < 0) {
                                    if (newestWeight < parcel_oWgp.getGoalWeight() && dwd > maxDiff) {
                                        maxDqIdx = i;
                                        maxDiff = dwd;
                                    }
                                } else {
                                    eqIdx = i;
                                }
                            }
                        }
                        
                        if (dqIdx != -1 || maxDqIdx != -1) {
                            // The smaller gap wins and a tie goes to the goal above the baseline;
                            // a side with no match keeps its huge sentinel, so the other side is
                            // chosen. Example: baseline 80, newest 78 and goals 75 and 90 give
                            // gaps 5 and -10, so 75 is picked.
                            nearestParcelIndex = Math.abs(minDiff) < Math.abs(maxDiff) ? dqIdx : maxDqIdx;
                        } else if (eqIdx != -1) {
                            nearestParcelIndex = eqIdx;
                        }
                    }
                }
                
                // When neither a dated nor a scored goal matched, the first undated goal is used;
                // failing that, every goal is dated and expired or unparsable, and the last one is
                // returned.
                if (nearestParcelIndex == -1) {
                    for (int i = 0; i < listLength; i++) {
                        if (!goalList.get(i).hasDate()) {
                            nearestParcelIndex = i;
                            break;
                        }
                    }
                }

                if (nearestParcelIndex == -1) {
                    nearestParcelIndex = listLength - 1;
                }
            }   
        }
        
        return nearestParcelIndex;
    }

    public WeightGoal() {
        this.id = -1L;
        this.userId = -1L;
        this.goalWeight = -1.0D;
        this.date = null;
    }

    public WeightGoal(long id, long userId, double goalWeight, String date) {
        this.id = id;
        this.userId = userId;
        this.goalWeight = goalWeight;
        this.date = date;
    }
    
    public long getId() {
        return this.id;
    }

    /**
     * Checks only date, compared null-safe, and goalWeight, so goals with different ids or users
     * can match; a null argument gives false.
     */
    public boolean isSameAs(WeightGoal other) {
        boolean same = false;
        if (other != null) {
            if (other == this) {
                same = true;
            } else {
                if (WeightMeterUtils.equalsNullSafe(other.getDate(), getDate())
                        && other.getGoalWeight() == getGoalWeight()) {
                    same = true;
                }
            }
        }
        return same;
    }

    public long getUserId() {
        return this.userId;
    }
    
    public double getGoalWeight() {
        return this.goalWeight;
    }

    public String getDate() {
        return this.date;
    }
    
    public boolean hasDate() {
        return (this.date != null);
    }

    /**
     * Parses date as yyyy-MM-dd in GMT and returns the current time instead when a ParseException
     * is thrown.
     */
    public Date getParsedDate() {
        Date date = null;
        SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        parseFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            date = parseFormat.parse(this.date);
        } catch (ParseException e) {
            date = new Date();
        }
        return date;
    }

    @Override
    public String toString() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("id=");
        strBuf.append(id);
        strBuf.append(";userId=");
        strBuf.append(userId);
        strBuf.append(";goalWeight=");
        strBuf.append(goalWeight);
        strBuf.append(";date=");
        strBuf.append(date);
        return strBuf.toString();
    }

}
