/*
 * Rebuilds StatisticDataChartsOverview objects from Parcel data via their Parcel constructor and
 * allocates typed StatisticDataChartsOverview arrays, each interface method forwarding to a typed
 * helper.
 */
package com.brinoto.android.weightmeter.parcel;

import android.os.Parcel;
import android.os.Parcelable;

class StatisticDataChartsOverviewCreator implements Parcelable.Creator {
	public StatisticDataChartsOverview readParcel(Parcel in) {
		return new StatisticDataChartsOverview(in);
	}
	
	public StatisticDataChartsOverview[] allocateArray(int size) {
		return new StatisticDataChartsOverview[size];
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
