/*
 * Recreates StatisticChartPeriods from a Parcel through its Parcel constructor; newArray delegates
 * to allocateArray, which returns a StatisticChartPeriods array of the given size.
 */
package com.brinoto.android.weightmeter.parcel;

import android.os.Parcel;
import android.os.Parcelable;

class StatisticChartPeriodsCreator implements Parcelable.Creator {
	public StatisticChartPeriods readParcel(Parcel in) {
		return new StatisticChartPeriods(in);
	}
	
	public StatisticChartPeriods[] allocateArray(int size) {
		return new StatisticChartPeriods[size];
	}
	
	@Override
	public Object createFromParcel(Parcel source) {
		return readParcel(source);
	}
	
	@Override
	public Object[] newArray(int size) {
		return allocateArray(size);
	}
}
