/*
 * Rebuilds WeightSelectionStatistic instances through the Parcel constructor, whose readFromParcel
 * resets the collections and then refills ids, statistics map and custom item list.
 */
package com.brinoto.android.weightmeter.parcel;

import android.os.Parcel;
import android.os.Parcelable;

class WeightSelectionStatisticCreator implements Parcelable.Creator {
	public WeightSelectionStatistic readParcel(Parcel in) {
		return new WeightSelectionStatistic(in);
	}
	
	public WeightSelectionStatistic[] allocateArray(int size) {
		return new WeightSelectionStatistic[size];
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
