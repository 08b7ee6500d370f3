/*
 * Reads WeightGoalParcel objects back from a Parcel via their constructor, and allocates
 * WeightGoalParcel arrays of the requested size for the Parcelable framework.
 */
package com.brinoto.android.weightmeter.parcel;

import android.os.Parcel;
import android.os.Parcelable;

class WeightGoalParcelCreator implements Parcelable.Creator {
	public WeightGoalParcel readParcel(Parcel in) {
		return new WeightGoalParcel(in);
	}
	
	public WeightGoalParcel[] allocateArray(int size) {
		return new WeightGoalParcel[size];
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
