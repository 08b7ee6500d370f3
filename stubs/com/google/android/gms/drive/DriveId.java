// Stand-in for Play Services' DriveId: the id of an item of the local drive, encoded "DriveId:<id>".
package com.google.android.gms.drive;

import android.os.Parcel;
import android.os.Parcelable;

public class DriveId implements Parcelable {
	final String id;

	DriveId(String id) {
		this.id = id;
	}

	public static DriveId decodeFromString(String s) {
		if (s == null || !s.matches("DriveId:[0-9A-Za-z]+")) {
			throw new IllegalArgumentException("Invalid DriveId: " + s);
		}
		return new DriveId(s.substring(8));
	}

	public String encodeToString() {
		return "DriveId:" + id;
	}

	/** encodeToString */
	public String b() {
		return encodeToString();
	}

	/**
	 * Gives the local id, never null, whereas Play services gives null for an item not yet
	 * committed to the server.
	 */
	public String getResourceId() {
		return id;
	}

	@Override
	public String toString() {
		return encodeToString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
	}

	public static final Parcelable.Creator<DriveId> CREATOR = new Parcelable.Creator<DriveId>() {
		@Override
		public DriveId createFromParcel(Parcel source) {
			return new DriveId(source.readString());
		}

		@Override
		public DriveId[] newArray(int size) {
			return new DriveId[size];
		}
	};
}
