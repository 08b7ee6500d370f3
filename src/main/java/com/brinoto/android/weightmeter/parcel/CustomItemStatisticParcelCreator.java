/*
 * Serves as the Parcelable creator for CustomItemStatisticParcel: createFromParcel hands the
 * Parcel to its constructor, newArray allocates a typed array whose slots start as null.
 */
package com.brinoto.android.weightmeter.parcel;

import android.os.Parcel;
import android.os.Parcelable;

class CustomItemStatisticParcelCreator implements Parcelable.Creator {
	public CustomItemStatisticParcel readParcel(Parcel in) {
		return new CustomItemStatisticParcel(in);
	}
	
	public CustomItemStatisticParcel[] allocateArray(int size) {
		return new CustomItemStatisticParcel[size];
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
