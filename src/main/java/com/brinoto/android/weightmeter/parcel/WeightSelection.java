package com.brinoto.android.weightmeter.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * class for transporting a pair of weightSelection records.
 * 
 */
public class WeightSelection implements Parcelable {

	/**
	 * All three ids are negative, so isValidRange treats each of them as not set.
	 */
	public final static long DEFAULT_ID = Long.valueOf(-1);
	public final static long ALTERNATE_ID = Long.valueOf(-2);
	public final static long OTHER_ID = Long.valueOf(-3);

	@SuppressWarnings("rawtypes")
	public static final Parcelable.Creator CREATOR = new WeightSelectionCreator();

	/** get the userId for this selection */
	public long getUserId() {
		return this.userId;
	}

	/**
	 * set the userId for this objects user.
	 * 
	 * @param userId
	 *            to be set
	 */
	public void setUserId(long userId) {
		this.userId = userId;
	}

	/** userId of user, whose data will have to be selected */
	private long userId;

	/** record id where the weight selection starts */
	private long weightSelectionStartId;

	/** record id where the weight selection ends */
	private long weightSelectionEndId;

	/**
	 * no argument constructor needed
	 */
	public WeightSelection() {
		super();
		// Both ends start at DEFAULT_ID, so a new selection is not a valid range until both ids
		// are set above zero.
		this.userId = Long.valueOf(-1);
		this.weightSelectionStartId = DEFAULT_ID;
		this.weightSelectionEndId = DEFAULT_ID;
	}

	/**
	 * constructor needed to create weight selection with default ids
	 */
	public WeightSelection(long userId) {
		super();
		this.userId = userId;
		this.weightSelectionStartId = DEFAULT_ID;
		this.weightSelectionEndId = DEFAULT_ID;
	}

	/**
	 * constructor needed to create weight selection with given ids
	 */
	public WeightSelection(long userId, long weightSelectionStartId, long weightSelectionEndId) {
		super();
		this.userId = userId;
		this.weightSelectionStartId = weightSelectionStartId;
		this.weightSelectionEndId = weightSelectionEndId;
	}

	/**
	 * this constructor is used by Parcelable
	 * 
	 * @param in
	 */
	protected WeightSelection(Parcel in) {
		readFromParcel(in);
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents() */
	@Override
	public int describeContents() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int) */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order userId, start id, end id must match readFromParcel.
		dest.writeLong(this.userId);
		dest.writeLong(this.weightSelectionStartId);
		dest.writeLong(this.weightSelectionEndId);
	}

	/**
	 * read all fields from the parcel in the order they were written
	 */
	public void readFromParcel(Parcel in) {
		this.userId = in.readLong();
		this.weightSelectionStartId = in.readLong();
		this.weightSelectionEndId = in.readLong();
	}

	/** get the weight selection starting record id. */
	public long getWeightSelectionStartId() {
		return this.weightSelectionStartId;
	}

	/** set the weight selection starting record id. */
	public void setWeightSelectionStartId(long weightSelectionStart) {
		this.weightSelectionStartId = weightSelectionStart;
	}

	/** get the weight selection ending record id. */
	public long getWeightSelectionEndId() {
		return this.weightSelectionEndId;
	}

	/** set the weight selection ending record id. */
	public void setWeightSelectionEndId(long weightSelectionEnd) {
		this.weightSelectionEndId = weightSelectionEnd;
	}

	/** return true if both start and end record ids are set */
	public boolean isValidRange() {
		// Zero also fails. Only positive ids on both ends make a valid range, and the order of
		// start and end is not checked.
		return this.weightSelectionStartId > 0 && this.weightSelectionEndId > 0;
	}

	/**
	 * String representation of this object.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("userId=").append(this.userId).append(";weightSelectionStartId=")
				.append(this.weightSelectionStartId).append(";weightSelectionEndId=")
				.append(this.weightSelectionEndId);
		return sb.toString();
	}
}
