package com.brinoto.android.weightmeter.parcel;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.brinoto.android.weightmeter.util.ComparableSorter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Map of years to their associated chart data.
 * 
 */
@SuppressLint("UseSparseArrays")
public class StatisticChartPeriods implements Parcelable {

	@SuppressWarnings("rawtypes")
	public static final Parcelable.Creator CREATOR = new StatisticChartPeriodsCreator();

	/** get the userId for this data */
	public long getUserId() {
		return this.userId;
	}

	/** userId of user, whose data have to be read */
	private long userId;

	/** map containing year based records of (multiple) type of charts */
	private Map chartsByYear;

	/**
	 * no argument constructor needed
	 */
	public StatisticChartPeriods() {
		// userId stays 0 here until a constructor or readFromParcel sets it.
		super();
		this.chartsByYear = new HashMap();
	}

	/**
	 * constructor needed for creating new records
	 */
	public StatisticChartPeriods(long userId) {
		super();
		this.userId = userId;
		this.chartsByYear = new HashMap();
	}

	/**
	 * this constructor is used by Parcelable
	 * 
	 * @param in
	 */
	protected StatisticChartPeriods(Parcel in) {
		readFromParcel(in);
	}

	/** adding data to record */
	public void putCharts(int year, StatisticDataCharts charts) {
		// Keys are Integer years and values StatisticDataCharts. Putting a year again replaces its
		// earlier charts.
		this.chartsByYear.put(Integer.valueOf(year), charts);
	}

	/**
	 * check if this time series object contains data for given year.
	 */
	public boolean hasYear(int year) {
		return this.chartsByYear.containsKey(Integer.valueOf(year));
	}

	/**
	 * get the chart data for the given year, or null if there is none
	 */
	public StatisticDataCharts getCharts(int year) {
		return (StatisticDataCharts) this.chartsByYear.get(Integer.valueOf(year));
	}

	/** check that at least one chart data is filled and all of them are complete */
	public boolean isComplete() {
		// An empty map is never complete. Otherwise the first entry lacking data ends the check
		// with false.
		boolean complete = this.chartsByYear.size() != 0;
		if (complete) {
			StatisticDataCharts dataEntry;
			for (Iterator i = this.chartsByYear.values().iterator(); i.hasNext();) {
				dataEntry = (StatisticDataCharts) i.next();
				complete = dataEntry.hasAllData();
				if (!complete) {
					break;
				}
			}
		}
		return complete;
	}

	/** find the highest stored year, Integer.MAX_VALUE if no year is stored */
	public int getMaxYear() {
		int maxYear;
		// Integer.MAX_VALUE stands for no year, the same value getNextYear returns for an empty
		// map.
		if (this.chartsByYear.size() == 0) {
			maxYear = Integer.MAX_VALUE;
		} else {
			// The code relies on ComparableSorter sorting ascending and takes the last element as
			// the highest year.
			Integer[] yearArray = (Integer[]) this.chartsByYear.keySet().toArray(new Integer[this.chartsByYear.size()]);
			new ComparableSorter().sort(yearArray);
			maxYear = yearArray[yearArray.length - 1].intValue();
		}
		return maxYear;
	}

	/**
	 * determine a year less than current year.
	 * 
	 * @param currentYear
	 * @return the nearest year less than current if such year exists, the
	 *         lowest stored year otherwise and Integer.MIN_VALUE if no year is
	 *         stored.
	 */
	public int getPreviousYear(int currentYear) {
		// With years {2010, 2012, 2015}, current 2013 gives 2012. Current 2010 or 2009 gives 2010,
		// the lowest, since no stored year is smaller.
		int previousYear = Integer.MIN_VALUE;
		if (this.chartsByYear.size() != 0) {
			Integer[] yearArray = (Integer[]) this.chartsByYear.keySet().toArray(new Integer[this.chartsByYear.size()]);
			new ComparableSorter().sort(yearArray);
			for (int i = yearArray.length - 1; i >= 0; i--) {
				if (yearArray[i].intValue() < currentYear) {
					previousYear = yearArray[i].intValue();
					break;
				}
			}
			if (previousYear == Integer.MIN_VALUE) {
				previousYear = yearArray[0].intValue();
			}
		}
		return previousYear;
	}

	/**
	 * determine a year greater than current year.
	 * 
	 * @param currentYear
	 * @return the nearest year greater than current if such year exists, the
	 *         highest stored year otherwise and Integer.MAX_VALUE if no year
	 *         is stored.
	 */
	public int getNextYear(int currentYear) {
		// With years {2010, 2012, 2015}, current 2013 gives 2015. Current 2015 or 2020 gives 2015,
		// the highest, since no stored year is greater.
		int nextYear = Integer.MAX_VALUE;
		if (this.chartsByYear.size() != 0) {
			Integer[] yearArray = (Integer[]) this.chartsByYear.keySet().toArray(new Integer[this.chartsByYear.size()]);
			new ComparableSorter().sort(yearArray);
			for (int element : yearArray) {
				if (element > currentYear) {
					nextYear = element;
					break;
				}
			}
			if (nextYear == Integer.MAX_VALUE) {
				nextYear = yearArray[yearArray.length - 1].intValue();
			}
		}
		return nextYear;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents() */
	@Override
	public int describeContents() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int) */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.userId);

		// The entry count goes first so readFromParcel knows how many year and chart pairs follow.
		dest.writeInt(this.chartsByYear.size());

		Map.Entry<Integer, StatisticDataCharts> chartsEntry;
		for (Iterator i = this.chartsByYear.entrySet().iterator(); i.hasNext();) {
			chartsEntry = (Map.Entry<Integer, StatisticDataCharts>) i.next();
			dest.writeInt(chartsEntry.getKey().intValue());
			dest.writeParcelable(chartsEntry.getValue(), 0);
		}
	}

	/**
	 * read all fields from the parcel in the order they were written
	 */
	public void readFromParcel(Parcel in) {
		this.userId = in.readLong();

		int size = in.readInt();

		StatisticDataCharts charts;
		// A new map replaces any earlier content, so reading into a used object drops its old
		// years.
		this.chartsByYear = new HashMap();
		for (int i = 0; i < size; i++) {
			// read data entry
			int year = in.readInt();

			charts = in.readParcelable(StatisticDataCharts.class.getClassLoader());

			this.chartsByYear.put(Integer.valueOf(year), charts);
		}
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("userId=");
		sb.append(this.userId).append(";");

		Map.Entry<Integer, StatisticDataCharts> chartsEntry;
		for (Iterator i = this.chartsByYear.entrySet().iterator(); i.hasNext();) {
			chartsEntry = (Map.Entry<Integer, StatisticDataCharts>) i.next();
			sb.append("year=").append(chartsEntry.getKey()).append(";").append(chartsEntry.getValue().toString());
		}

		return sb.toString();
	}
}
