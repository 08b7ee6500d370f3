/*
 * Rebuilds WeightSelectionChart instances: readParcel calls the Parcel constructor, which runs the
 * superclass constructor and then readFromParcel to restore dates, data rows and min/max arrays.
 */
package com.brinoto.android.weightmeter.parcel;

import android.os.Parcel;
import android.os.Parcelable;

class WeightSelectionChartCreator implements Parcelable.Creator {
	public WeightSelectionChart readParcel(Parcel in) {
		return new WeightSelectionChart(in);
	}
	
	public WeightSelectionChart[] allocateArray(int size) {
		return new WeightSelectionChart[size];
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
