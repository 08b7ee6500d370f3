/*
 * Turns Parcel data back into CustomItemParcel instances via their Parcel constructor; newArray
 * returns a CustomItemParcel array of the given size, every slot null.
 */
package com.brinoto.android.weightmeter.parcel;

import android.os.Parcel;
import android.os.Parcelable;

class CustomItemParcelCreator implements Parcelable.Creator {
	public CustomItemParcel readParcel(Parcel in) {
		return new CustomItemParcel(in);
	}
	
	public CustomItemParcel[] allocateArray(int size) {
		return new CustomItemParcel[size];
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
