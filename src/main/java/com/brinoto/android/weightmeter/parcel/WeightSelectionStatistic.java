/*
 * Carries a user's weight range selection plus its computed results: a map of statistics keyed by
 * the string constants below and a list of custom item statistics, both sent across a Parcel.
 * Every id setter, including the overridden weight selection start/end setters, replaces both
 * collections with new empty ones, so ids must be set before setData attaches results; a later id
 * change discards them. writeToParcel and readFromParcel use the same order: superclass fields,
 * the two extra ids, the map size with key/value pairs, then the list size with parcelables.
 * isComplete only checks that the map holds as many entries as there are key constants.
 */
package com.brinoto.android.weightmeter.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

// result class for parcelable: weight range selection with results for statistic display
public class WeightSelectionStatistic extends WeightSelection {
    // keys of the statistic map
    public static String statEntriesCount = "stat_entries_count";
    public static String statEntriesWeightCount = "stat_entries_weight_count"; 
	public static String statUserdefinedEntriesCount = "stat_userdefined_entries_count";

    public static String statWeightAvg = "stat_weight_avg";
    public static String statWeightMin = "stat_weight_min";
    public static String statWeightMax = "stat_weight_max";
    public static String statWeightMedian = "stat_weight_median";

    public static String statBmiAvg = "stat_bmi_avg";
    public static String statBmiMin = "stat_bmi_min";
    public static String statBmiMax = "stat_bmi_max";
    public static String statBmiMedian = "stat_bmi_median";

    public static String statBodyfatCalcAvg = "stat_bodyfat_calc_avg";
    public static String statBodyfatCalcMin = "stat_bodyfat_calc_min";
    public static String statBodyfatCalcMax = "stat_bodyfat_calc_max";
    public static String statBodyfatCalcMedian = "stat_bodyfat_calc_median";

    public static String statBodyfatEstAvg = "stat_bodyfat_est_avg";
    public static String statBodyfatEstMin = "stat_bodyfat_est_min";
    public static String statBodyfatEstMax = "stat_bodyfat_est_max";
    public static String statBodyfatEstMedian = "stat_bodyfat_est_median";

    /**
     * Each gain/loss period has three keys: the absolute change, the change in percent and the
     * rate.
     */
    public static String statGainlossOverall = "stat_gainloss_overall";
    public static String statGainlossOverallPercent = "stat_gainloss_overall_percent";
    public static String statGainlossOverallRate = "stat_gainloss_overall_rate";

    public static String statGainlossWeek = "stat_gainloss_week";
    public static String statGainlossWeekPercent = "stat_gainloss_week_percent";
    public static String statGainlossWeekRate = "stat_gainloss_week_rate";

    public static String statGainlossMonth = "stat_gainloss_month";
    public static String statGainlossMonthPercent = "stat_gainloss_month_percent";
    public static String statGainlossMonthRate = "stat_gainloss_month_rate";

	public static String statGainloss3Months = "stat_gainloss_3months";
	public static String statGainloss3MonthsPercent = "stat_gainloss_3months_percent";
	public static String statGainloss3MonthsRate = "stat_gainloss_3months_rate";

	public static String statGainloss6Months = "stat_gainloss_6months";
	public static String statGainloss6MonthsPercent = "stat_gainloss_6months_percent";
	public static String statGainloss6MonthsRate = "stat_gainloss_6months_rate";

    public static String statGainlossYear = "stat_gainloss_year";
    public static String statGainlossYearPercent = "stat_gainloss_year_percent";
    public static String statGainlossYearRate = "stat_gainloss_year_rate";

    public static String statGoaldistAvg = "stat_goaldist_avg";
    public static String statGoaldistAvgPercent = "stat_goaldist_avg_percent";

    public static String statGoaldistOldest = "stat_goaldist_oldest";
    public static String statGoaldistOldestPercent = "stat_goaldist_oldest_percent";

    public static String statGoaldistNewest = "stat_goaldist_newest";
    public static String statGoaldistNewestPercent = "stat_goaldist_newest_percent";

    public static String statTrendWeight = "stat_trend_weight";
    public static String statTrendBmi = "stat_trend_bmi";
    public static String statTrendBodyfatEst = "stat_trend_bodyfat_est";
    public static String statTrendBodyfatCalc = "stat_trend_bodyfat_calc";

    public static String statWeightMinDate = "stat_weight_min_date";
    public static String statWeightMaxDate = "stat_weight_max_date";
    public static String statBodyfatCalcMinDate = "stat_bodyfat_calc_min_date";
    public static String statBodyfatCalcMaxDate = "stat_bodyfat_calc_max_date";

    public static String statDuration = "stat_duration";

	// weight goal forecast
	public static String statGoalForecast = "stat_goal_forecast";

	// private attributes
	private Map statistics;
	/**
	 * Holds CustomItemStatisticParcel entries: readFromParcel adds that type and toString casts to
	 * it, while writeToParcel casts each entry to Parcelable.
	 */
	private ArrayList customItems;
	
	// params
	private long selectionStartId = WeightSelection.DEFAULT_ID;
	private long selectionEndId = WeightSelection.DEFAULT_ID;

	/**
	 * 53 is the count of key constants declared above: 3 counts, 16 avg/min/max/median, 18
	 * gain/loss, 6 goal distance, 4 trend, 4 dates, duration and forecast; adding or removing a
	 * key without changing this number makes isComplete false for a full result.
	 */
	private static int expectedMapSize = 53;	// number of statistic keys above
	
	public WeightSelectionStatistic() {
		super();
		// Collections are created here because toString, writeToParcel and getCustomItemCount use
		// them without null checks.
		resetCollections();		
	}
	
	protected WeightSelectionStatistic(Parcel in) {
		super();
		// readFromParcel creates the collections itself, so no reset is needed first.
		readFromParcel(in);
	}

	// user part pass through
	public WeightSelectionStatistic(Long userId) {
		// userId is unboxed, so a null argument throws NullPointerException; the same holds for
		// all three ids in the next constructor.
		super(userId.longValue());
		resetCollections();
	}

	// pass through all
	public WeightSelectionStatistic(Long userId, Long startId, Long endId) {		
		super(userId.longValue(), startId.longValue(), endId.longValue());
		resetCollections();
	}
	
	// set selection range and start/end ids
	public void setRangeAndIds(long weightSelectionStartId, long weightSelectionEndId,
								long startId, long endId) {		
		// Calls the superclass setters directly, bypassing the overrides below, so the collections
		// are reset once at the end instead of after every id.
		super.setWeightSelectionStartId(weightSelectionStartId);
		super.setWeightSelectionEndId(weightSelectionEndId);
		this.selectionStartId = startId;
		this.selectionEndId = endId;
		resetCollections();
	}
	
	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		// Reset first so parsed entries land in fresh collections instead of being added to
		// earlier ones.
		resetCollections();
		this.selectionStartId = in.readLong();
		this.selectionEndId = in.readLong();
		String key = null;
		Object value = null;
		int mapSize = 0;
		mapSize = in.readInt();
		for (int i = 0; i < mapSize; i++) {
			key = in.readString();
			// Values come back with the types Parcel.writeValue recorded for them, so a Double
			// written by writeToParcel is read as a Double.
			value = in.readValue(null);
			this.statistics.put(key, value);
		}
		CustomItemStatisticParcel cis = null;
		int listSize = 0;		
		// The list count follows the map entries, matching the order writeToParcel uses; changing
		// either side alone misaligns every later read.
		listSize =  in.readInt();
		for (int i = 0; i < listSize; i++) {
			// The class loader of CustomItemStatisticParcel is passed so the Parcel can find that
			// class and its CREATOR.
			cis = (CustomItemStatisticParcel) in.readParcelable(CustomItemStatisticParcel.class.getClassLoader());
			this.customItems.add(cis);			
		}
	}
	
	// copy the selection ids of another instance; data is reset
	public void copyFrom(WeightSelectionStatistic other) {
		// Each setter here resets the collections, so the copy ends with the other instance's ids
		// and empty results; no statistics are copied.
		this.setUserId(other.getUserId());
		this.setWeightSelectionStartId(other.getWeightSelectionStartId());
		this.setWeightSelectionEndId(other.getWeightSelectionEndId());
		this.setStartId(other.getStartId());
		this.setEndId(other.getEndId());
		resetCollections();
	}
	
	// mark a selection whose records are gone: no valid range, no data
	public void markInvalid() {
		// All four ids become DEFAULT_ID and, through setRangeAndIds, both collections end up
		// empty.
		setRangeAndIds(WeightSelection.DEFAULT_ID, WeightSelection.DEFAULT_ID, WeightSelection.DEFAULT_ID, WeightSelection.DEFAULT_ID);
	}
	
	// setter for params: computed statistics and custom value statistics
	public void setData(Map statistic, ArrayList customItemStatistics) {
		// The given references are stored as they are; passing null makes getCustomItemCount,
		// toString and writeToParcel throw NullPointerException.
		this.statistics = statistic;
		this.customItems = customItemStatistics;		
	}
		
	@Override
	public void setWeightSelectionStartId(long startId) {
		// Overridden so that changing the range drops results computed for the previous range.
		super.setWeightSelectionStartId(startId);
		resetCollections();
	}

	@Override
	public void setWeightSelectionEndId(long endId) {
		super.setWeightSelectionEndId(endId);
		resetCollections();
	}
	
	public void setStartId(long startId) {
		this.selectionStartId = startId;
		resetCollections();
	}
	
	public long getStartId() {
		return selectionStartId;
	}
	
	public void setEndId(long endId) {
		this.selectionEndId = endId;
		resetCollections();
	}
	
	public long getEndId() {
		return selectionEndId;
	}
	
	public Map getStatistics() {
		return statistics;
	}
	
	public ArrayList getCustomItems() {
		return customItems;
	}
	
	public int getCustomItemCount() {
		return customItems.size();
	}
		
	// complete when all statistic keys are present
	public boolean isComplete() {
		// Example: a map with 52 of the keys gives false; the check counts entries only and does
		// not look at which keys are present.
		return (statistics != null) && (customItems != null) && (statistics.size() == expectedMapSize);
	}
	
	public void resetCollections() {
		// New instances each time, so a map or list previously returned by the getters keeps its
		// old contents.
		this.statistics = new HashMap();
		this.customItems = new ArrayList();
	}
	
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append(super.toString());
		result.append(";weightSelectionStartWithWeightId=");
		result.append(this.selectionStartId);
		result.append(";weightSelectionEndWithWeightId=");
		result.append(this.selectionEndId);
		result.append(";\nmapStd=[\n");
		// HashMap iteration order is unspecified, so key order in this text can differ between
		// instances holding the same entries.
		Set keys = statistics.entrySet();
		Iterator entryIterator = keys.iterator();
		Map.Entry entry;
		while (entryIterator.hasNext()) {
			entry = (Map.Entry) entryIterator.next();
			result.append((String) entry.getKey()).append("=").append(entry.getValue()).append(",\n");
		}
		result.append("\n]");		
		result.append(";\nlistCustom=[\n");
		int entries = customItems.size();
		CustomItemStatisticParcel cis = null;
		for (int i = 0; i < entries; i++) {
			cis = (CustomItemStatisticParcel) customItems.get(i);
			result.append(cis.toString());			
		}
		result.append("\n]");
		return result.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeLong(this.selectionStartId);
		dest.writeLong(this.selectionEndId);
		// The size goes first so readFromParcel knows how many key/value pairs follow.
		int mapSize = statistics.size();
		dest.writeInt(mapSize);
		String key = null;
		Object value = null;
		Set keys = statistics.entrySet();
		Iterator entryIterator = keys.iterator();
		Map.Entry entry;
		while (entryIterator.hasNext()) {
			entry = (Map.Entry) entryIterator.next();
			key = (String) entry.getKey();
			value = entry.getValue();
			dest.writeString(key);
			// Each value must be a type Parcel.writeValue can marshal, or this call throws.
			dest.writeValue(value);
		}
		int listSize = customItems.size();
		dest.writeInt(listSize);
		for (int i = 0; i < listSize; i++) {
			// Each entry must implement Parcelable or the cast throws ClassCastException; flag 0
			// passes no extra write options.
			dest.writeParcelable((Parcelable) customItems.get(i), 0);			
		}
	}
	
	/**
	 * Android looks up this static CREATOR to rebuild instances, which
	 * WeightSelectionStatisticCreator does through the Parcel constructor.
	 */
	public static final Parcelable.Creator CREATOR = new WeightSelectionStatisticCreator();	
}
