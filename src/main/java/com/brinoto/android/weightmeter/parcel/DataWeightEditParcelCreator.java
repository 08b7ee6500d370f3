/*
 * Unmarshals DataWeightEditParcel instances by handing the Parcel to their constructor, and
 * creates DataWeightEditParcel arrays sized as requested, with every element still null.
 */
package com.brinoto.android.weightmeter.parcel;

import android.os.Parcel;
import android.os.Parcelable;

class DataWeightEditParcelCreator implements Parcelable.Creator {
	public DataWeightEditParcel readParcel(Parcel in) {
		return new DataWeightEditParcel(in);
	}
	
	public DataWeightEditParcel[] allocateArray(int size) {
		return new DataWeightEditParcel[size];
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
