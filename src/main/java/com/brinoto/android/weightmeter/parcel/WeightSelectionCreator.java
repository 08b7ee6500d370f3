/*
 * Parcelable creator for WeightSelection: the interface methods forward to readParcel, which calls
 * the Parcel constructor, and to allocateArray for typed arrays.
 */
package com.brinoto.android.weightmeter.parcel;

import android.os.Parcel;
import android.os.Parcelable;

class WeightSelectionCreator implements Parcelable.Creator {
	public WeightSelection readParcel(Parcel in) {
		return new WeightSelection(in);
	}
	
	public WeightSelection[] allocateArray(int size) {
		return new WeightSelection[size];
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
