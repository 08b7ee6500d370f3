/*
 * Parcelable creator for DataUserEditParcel: the interface methods forward to readParcel, which
 * calls the Parcel constructor, and to allocateArray for typed arrays.
 */
package com.brinoto.android.weightmeter.parcel;

import android.os.Parcel;
import android.os.Parcelable;

class DataUserEditParcelCreator implements Parcelable.Creator {
	public DataUserEditParcel readParcel(Parcel in) {
		return new DataUserEditParcel(in);
	}
	
	public DataUserEditParcel[] allocateArray(int size) {
		return new DataUserEditParcel[size];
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
