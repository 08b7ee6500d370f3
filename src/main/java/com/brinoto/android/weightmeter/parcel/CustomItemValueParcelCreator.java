/*
 * Recreates CustomItemValueParcel objects by passing the Parcel to their constructor, and supplies
 * typed CustomItemValueParcel arrays of the requested length to the Parcelable framework.
 */
package com.brinoto.android.weightmeter.parcel;

import android.os.Parcel;
import android.os.Parcelable;

class CustomItemValueParcelCreator implements Parcelable.Creator {
	public CustomItemValueParcel readParcel(Parcel in) {
		return new CustomItemValueParcel(in);
	}
	
	public CustomItemValueParcel[] allocateArray(int size) {
		return new CustomItemValueParcel[size];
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
