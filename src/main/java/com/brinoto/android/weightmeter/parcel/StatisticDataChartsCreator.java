/*
 * Parcelable creator for StatisticDataCharts: createFromParcel builds an instance from the
 * Parcel's contents, and newArray allocates a typed array with null slots.
 */
package com.brinoto.android.weightmeter.parcel;

import android.os.Parcel;
import android.os.Parcelable;

class StatisticDataChartsCreator implements Parcelable.Creator {
	public StatisticDataCharts readParcel(Parcel in) {
		return new StatisticDataCharts(in);
	}
	
	public StatisticDataCharts[] allocateArray(int size) {
		return new StatisticDataCharts[size];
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
