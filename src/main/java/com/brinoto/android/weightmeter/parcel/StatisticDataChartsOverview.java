package com.brinoto.android.weightmeter.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Chart data extended by a user id and year values.
 * 
 */
public class StatisticDataChartsOverview extends StatisticDataCharts {

	@SuppressWarnings("rawtypes")
	public static final Parcelable.Creator CREATOR = new StatisticDataChartsOverviewCreator();

	/** get the userId for this data */
	public long getUserId() {
		return this.userId;
	}

	/** userId of user, whose data have to be read */
	private long userId;

	/** year values of the overview */
	private double[] yearValues;

	/**
	 * no argument constructor needed
	 */
	public StatisticDataChartsOverview() {
		super();
		this.userId = Long.valueOf(-1);
		clear2();
	}

	/**
	 * constructor needed for creating new records
	 */
	public StatisticDataChartsOverview(long userId) {
		super();
		this.userId = userId;
		clear2();
	}

	/**
	 * this constructor is used by Parcelable
	 * 
	 * @param in
	 */
	protected StatisticDataChartsOverview(Parcel in) {
		// super() rather than super(in) keeps the parcel read exactly once, because this
		// readFromParcel override already reads the parent's fields first.
		super();
		readFromParcel(in);
	}

	/**
	 * clear year values in this record
	 */
	private void clear2() {
		this.yearValues = null;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int) */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parent fields come first, then userId, then year values, and readFromParcel reads them
		// in that order.
		super.writeToParcel(dest, flags);

		dest.writeLong(this.userId);

		// -1 marks null year values. An empty array writes 0 and reads back as an empty array.
		int yearArrayLength = -1;
		if (this.yearValues != null) {
			yearArrayLength = this.yearValues.length;
		}
		dest.writeInt(yearArrayLength);
		if (yearArrayLength > -1) {
			dest.writeDoubleArray(this.yearValues);
		}
	}

	/**
	 * read all fields from the parcel in the order they were written
	 */
	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);

		// read user id
		this.userId = in.readLong();

		// read year values
		int yearValuesSize = in.readInt();
		if (yearValuesSize > -1) {
			this.yearValues = new double[yearValuesSize];
			in.readDoubleArray(this.yearValues);
		} else {
			this.yearValues = null;
		}
	}

	/**
	 * 
	 * set the data matrix and the year values.
	 */
	public void setYearlyData(double[] yearValues, double[][] values) {
		// setValues recomputes the extremes. The year values are stored as given, without checking
		// their length against the matrix.
		super.setValues(values);
		this.yearValues = yearValues;
	}

	/** check that data matrix, its extremes and year values are set */
	@Override
	public boolean hasAllData() {
		return super.hasAllData() && this.yearValues != null;
	}

	/** get the year values array */
	public double[] getYearValues() {
		return this.yearValues;
	}

	/** get first year value */
	public double getFirstYearValue() {
		// Double.MIN_VALUE here and Double.MAX_VALUE in getLastYearValue are returned when there
		// are no year values.
		double yearValue = Double.MIN_VALUE;
		if (this.yearValues != null && this.yearValues.length > 0) {
			yearValue = this.yearValues[0];
		}
		return yearValue;
	}

	/** get last year value */
	public double getLastYearValue() {
		double yearValue = Double.MAX_VALUE;
		if (this.yearValues != null && this.yearValues.length > 0) {
			yearValue = this.yearValues[this.yearValues.length - 1];
		}
		return yearValue;
	}

	/**
	 * String representation of this object.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("userId=");
		sb.append(this.userId).append(";");
		sb.append(formatArray("yearValues", this.yearValues));
		sb.append(super.toString());
		return sb.toString();
	}
}
