/*
 * Rebuilds CsvParcel objects from a Parcel through its Parcel constructor, and allocates empty
 * CsvParcel arrays; both framework methods delegate to these typed helpers.
 */
package com.brinoto.android.weightmeter.parcel;

import android.os.Parcel;
import android.os.Parcelable;

class CsvParcelCreator implements Parcelable.Creator {
	public CsvParcel readParcel(Parcel in) {
		return new CsvParcel(in);
	}
	
	public CsvParcel[] allocateArray(int size) {
		return new CsvParcel[size];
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
