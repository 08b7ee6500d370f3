package com.brinoto.android.weightmeter.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.brinoto.android.weightmeter.pojos.WeightGoal;
import com.brinoto.android.weightmeter.util.WeightMeterUtils;

/**
 * parcelable holding the current and initial values of a weight goal
 * 
 */
public class WeightGoalParcel implements Parcelable {

	private static final String TAG = WeightGoalParcel.class.getSimpleName();

	@SuppressWarnings("rawtypes")
	public static final Parcelable.Creator CREATOR = new WeightGoalParcelCreator();

	/**
	 * id and userId have no initial copy, so changing them never counts as a modification.
	 */
	private long id;
	private long userId;

	private String date;
	private String dateInitial;

	private double goalWeight;
	private double goalWeightInitial;

	/**
	 * default constructor sets only most necessary default values
	 */
	public WeightGoalParcel() {
		// -1 stands for no id, no user and no goal weight. The null date makes hasDate false.
		this.id = -1;
		this.userId = -1;

		this.goalWeight = -1;
		this.goalWeightInitial = -1;

		this.date = null;
		this.dateInitial = null;
	}

	/**
	 * store the given values as current and initial values.
	 * 
	 * @param id
	 * @param userId
	 * @param goalWeight
	 * @param dateInGMT
	 */
	public WeightGoalParcel(long id, long userId, double goalWeight, String dateInGMT) {
		this.id = id;
		this.userId = userId;

		this.goalWeight = goalWeight;
		this.goalWeightInitial = goalWeight;

		this.date = dateInGMT;
		this.dateInitial = dateInGMT;
	}

	/**
	 * this constructor is used by Parcelable
	 */
	protected WeightGoalParcel(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * store data read from the given goal.
	 * 
	 * @param goal
	 */
	public WeightGoalParcel(WeightGoal goal) {
		this.id = goal.getId();
		this.userId = goal.getUserId();

		this.goalWeight = goal.getGoalWeight();
		this.goalWeightInitial = this.goalWeight;

		this.date = goal.getDate();
		this.dateInitial = this.date;
	}

	/**
	 * set new goal weight and goal date.
	 * 
	 * @param goalWeight
	 * @param date
	 */
	public void setGoal(double goalWeight, String date) {
		// Only the current values change. The initial ones stay for isModified.
		this.goalWeight = goalWeight;
		this.date = date;
	}

	/**
	 * set the id of the goal record and the id of its user.
	 * 
	 * @param id
	 * @param userId
	 */
	public void setIdAndUserId(long id, long userId) {
		this.id = id;
		this.userId = userId;
	}

	/**
	 * determines if any editable data has been modified.
	 * 
	 * @return true if any data is modified, false otherwise
	 */
	public boolean isModified() {
		boolean modified = false;
		// Only goal weight and date count, and doubles are compared exactly. The else-if chain
		// logs just the first difference found.
		if (this.goalWeightInitial != this.goalWeight) {
			Log.d(TAG, "goal weight modified");
			modified = true;
		} else if (!WeightMeterUtils.equalsNullSafe(this.dateInitial, this.date)) {
			Log.d(TAG, "date modified");
			modified = true;
		}
		return modified;
	}

	/**
	 * get the id of the goal record.
	 * 
	 * @return id for current goal record.
	 */
	public long getId() {
		return this.id;
	}

	/**
	 * get current goal weight set.
	 * 
	 * @return goal weight value.
	 */
	public double getGoalWeight() {
		return this.goalWeight;
	}

	/**
	 * get current date set for the goal weight.
	 * 
	 * @return date string.
	 */
	public String getDate() {
		return this.date;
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
		// Write order must match readFromParcel: id, userId, the goal weight pair, then the date
		// pair.
		dest.writeLong(this.id);
		dest.writeLong(this.userId);

		dest.writeDouble(this.goalWeight);
		dest.writeDouble(this.goalWeightInitial);

		dest.writeString(this.date);
		dest.writeString(this.dateInitial);
	}

	/**
	 * read all fields from the parcel in the order they were written
	 */
	public void readFromParcel(Parcel in) {
		this.id = in.readLong();
		this.userId = in.readLong();

		this.goalWeight = in.readDouble();
		this.goalWeightInitial = in.readDouble();

		this.date = in.readString();
		this.dateInitial = in.readString();
	}

	/**
	 * return flag if a date is set or not.
	 * 
	 * @return true if a date is set, false otherwise
	 */
	public boolean hasDate() {
		return this.date != null;
	}

	/**
	 * String representation of this object.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("id=").append(this.id);
		sb.append("userId=").append(this.userId);
		sb.append(";goalWeight=").append(this.goalWeight).append(";goalWeightInitial=")
				.append(this.goalWeightInitial);
		sb.append(";date=").append(this.date).append(";dateInitial=").append(this.dateInitial);
		return sb.toString();
	}
}
