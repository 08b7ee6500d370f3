/*
 * Carries what one user's app widget displays across process boundaries as a Parcelable: name,
 * photo URI, gender code, trend, last-value and goal texts, and three presence flags. The public
 * constructor fills the fields directly, and no setter changes them afterwards. writeToParcel
 * flattens the fields in a fixed order. The Parcel constructor, reached through CREATOR, reads
 * them back in that same order, so the two must always change together.
 */
package com.brinoto.android.weightmeter.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * parcelable holding the texts and flags one app widget shows for a user
 * 
 */
public class WidgetParcel implements Parcelable {

	/**
	 * Android looks up this static field named CREATOR to rebuild instances from a parcel.
	 */
	@SuppressWarnings("rawtypes")
	public static final Parcelable.Creator CREATOR = new WidgetParcelCreator();

	private String userName;
	private String photoUri;
	private int gender;
	private String trend;
	private String lastValue;
	private String lastValueTime;
	private String goalTitle;
	private String toGoal;
	private String toGoalTime;
	private boolean hasNote;
	private boolean hasPhoto;
	private boolean hasCustomItemValue;

	public WidgetParcel(String userName, String photoUri, int gender, String trend, String lastValue,
			String lastValueTime, String goalTitle, String toGoal, String toGoalTime, boolean hasNote,
			boolean hasPhoto, boolean hasCustomItemValue) {
		this.userName = userName;
		this.photoUri = photoUri;
		this.gender = gender;
		this.trend = trend;
		this.lastValue = lastValue;
		this.lastValueTime = lastValueTime;
		this.goalTitle = goalTitle;
		this.toGoal = toGoal;
		this.toGoalTime = toGoalTime;
		this.hasNote = hasNote;
		this.hasPhoto = hasPhoto;
		this.hasCustomItemValue = hasCustomItemValue;
	}

	/**
	 * this constructor is used by Parcelable; reads in the order writeToParcel writes
	 */
	WidgetParcel(Parcel in) {
		// Each read must match the type and position of its write, because one shifted read would
		// misassign every later field.
		this.userName = in.readString();
		this.photoUri = in.readString();
		this.gender = in.readInt();
		this.trend = in.readString();
		this.lastValue = in.readString();
		this.lastValueTime = in.readString();
		this.goalTitle = in.readString();
		this.toGoal = in.readString();
		this.toGoalTime = in.readString();
		// Booleans travel as ints: any nonzero value reads back as true, matching the 1 or 0
		// written by writeToParcel.
		this.hasNote = in.readInt() != 0;
		this.hasPhoto = in.readInt() != 0;
		this.hasCustomItemValue = in.readInt() != 0;
	}

	@Override
	public int describeContents() {
		// None of the fields is a file descriptor, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.userName);
		dest.writeString(this.photoUri);
		dest.writeInt(this.gender);
		dest.writeString(this.trend);
		dest.writeString(this.lastValue);
		dest.writeString(this.lastValueTime);
		dest.writeString(this.goalTitle);
		dest.writeString(this.toGoal);
		dest.writeString(this.toGoalTime);
		dest.writeInt(this.hasNote ? 1 : 0);
		dest.writeInt(this.hasPhoto ? 1 : 0);
		dest.writeInt(this.hasCustomItemValue ? 1 : 0);
	}

	public String getUserName() {
		return this.userName;
	}

	public String getPhotoUri() {
		return this.photoUri;
	}

	public int getGender() {
		return this.gender;
	}

	public String getTrend() {
		return this.trend;
	}

	public String getLastValue() {
		return this.lastValue;
	}

	public String getLastValueTime() {
		return this.lastValueTime;
	}

	public String getGoalTitle() {
		return this.goalTitle;
	}

	public String getToGoal() {
		return this.toGoal;
	}

	public String getToGoalTime() {
		return this.toGoalTime;
	}

	public boolean hasNote() {
		return this.hasNote;
	}

	public boolean hasPhoto() {
		return this.hasPhoto;
	}

	public boolean hasCustomItemValue() {
		return this.hasCustomItemValue;
	}
}
