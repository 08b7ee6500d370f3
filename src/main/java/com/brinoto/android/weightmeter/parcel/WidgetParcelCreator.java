/*
 * Creates WidgetParcel objects from a Parcel by calling their constructor, and allocates
 * WidgetParcel arrays of the requested size, all elements null.
 */
package com.brinoto.android.weightmeter.parcel;

import android.os.Parcel;
import android.os.Parcelable;

class WidgetParcelCreator implements Parcelable.Creator {
	public WidgetParcel readParcel(Parcel in) {
		return new WidgetParcel(in);
	}
	
	public WidgetParcel[] allocateArray(int size) {
		return new WidgetParcel[size];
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
