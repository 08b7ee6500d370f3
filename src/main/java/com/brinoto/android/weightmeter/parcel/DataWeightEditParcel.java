package com.brinoto.android.weightmeter.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.brinoto.android.weightmeter.pojos.User;
import com.brinoto.android.weightmeter.pojos.WeightRecord;
import com.brinoto.android.weightmeter.util.WeightMeterUtils;

/**
 * parcelable holding the current and initial values of an edited weight record
 * 
 */
public class DataWeightEditParcel implements Parcelable {

	private static final String TAG = DataWeightEditParcel.class.getSimpleName();

	@SuppressWarnings("rawtypes")
	public static final Parcelable.Creator CREATOR = new DataWeightEditParcelCreator();

	/**
	 * Each editable value is kept twice: the current value, changed by the setters, and the
	 * initial value from construction. isModified compares the two, and both travel through the
	 * parcel.
	 */
	private long userId;
	private long recordId;

	private String dateInGMT;
	private String dateInGMTInitial;

	private double weight;
	private double weightInitial;

	private double height;
	private double heightInitial;

	private double bodyFat;
	private double bodyFatInitial;

	private String note;
	private String noteInitial;

	private int dateFormat;
	private int weightUnit;
	private int heightUnit;
	private int bodyfatHandling;

	private boolean reducedSensitivity;

	/**
	 * default constructor sets only most necessary default values
	 */
	public DataWeightEditParcel() {
		// Here -1 stands for no id and no value, both for the record id and for weight, height and
		// body fat.
		this.userId = Long.valueOf(-1);
		this.recordId = Long.valueOf(-1);

		// Current and initial date start equal, so a fresh parcel reports isModified false until a
		// setter changes something.
		this.dateInGMT = WeightMeterUtils.getCurrentTimestampGmt();
		this.dateInGMTInitial = this.dateInGMT;

		this.weight = -1;
		this.weightInitial = -1;

		this.height = -1;
		this.heightInitial = -1;

		this.bodyFat = -1;
		this.bodyFatInitial = -1;

		this.note = null;
		this.noteInitial = null;

		this.dateFormat = 0;
		this.weightUnit = 0;
		this.heightUnit = 0;
		this.bodyfatHandling = 0;

		this.reducedSensitivity = false;
	}

	/**
	 * store default values prior to add new record. These values depend on
	 * stored user data, current time and fallback values.
	 * 
	 * @param user
	 */
	public DataWeightEditParcel(User user) {
		this.userId = user.getUserId();
		this.recordId = Long.valueOf(-1);

		this.dateInGMT = WeightMeterUtils.getCurrentTimestampGmt();
		this.dateInGMTInitial = this.dateInGMT;

		this.weight = -1;
		this.weightInitial = -1;

		// Height defaults to the user's stored height. The initial copy matches it, so keeping
		// that height counts as unmodified.
		this.height = user.getHeight();
		this.heightInitial = this.height;

		this.bodyFat = -1;
		this.bodyFatInitial = -1;

		this.note = null;
		this.noteInitial = null;

		this.dateFormat = user.getDateFormat();
		this.weightUnit = user.getWeightUnit();
		this.heightUnit = user.getHeightUnit();
		this.bodyfatHandling = user.getWeightRecordHideMeasuredBodyfat();

		this.reducedSensitivity = false;
	}

	/**
	 * store default values prior to edit an existing record. These values
	 * depend on stored user and weight record data.
	 * 
	 * @param user
	 * @param weightRecord
	 */
	public DataWeightEditParcel(User user, WeightRecord weightRecord) {
		this.userId = user.getUserId();
		this.recordId = weightRecord.getId();

		this.dateInGMT = weightRecord.getDate();
		this.dateInGMTInitial = this.dateInGMT;

		this.weight = weightRecord.getWeight();
		this.weightInitial = this.weight;

		// Height falls back in order: the record's own height, then the user's height. Only when
		// neither has one is the record's value taken as it is.
		if (weightRecord.hasHeight()) {
			this.height = weightRecord.getHeight();
			this.heightInitial = this.height;
		} else if (user.hasHeight()) {
			this.height = user.getHeight();
			this.heightInitial = this.height;
		} else {
			this.height = weightRecord.getHeight();
			this.heightInitial = this.height;
		}

		this.bodyFat = weightRecord.getBodyfat();
		this.bodyFatInitial = this.bodyFat;

		this.note = weightRecord.getNote();
		this.noteInitial = this.note;

		this.dateFormat = user.getDateFormat();
		this.weightUnit = user.getWeightUnit();
		this.heightUnit = user.getHeightUnit();
		this.bodyfatHandling = user.getWeightRecordHideMeasuredBodyfat();

		this.reducedSensitivity = false;
	}

	/**
	 * this constructor is used by Parcelable
	 */
	protected DataWeightEditParcel(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order and types must match readFromParcel field by field. Changing one side alone
	 * shifts every later field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.userId);
		dest.writeLong(this.recordId);

		dest.writeString(this.dateInGMT);
		dest.writeString(this.dateInGMTInitial);

		dest.writeDouble(this.weight);
		dest.writeDouble(this.weightInitial);

		dest.writeDouble(this.height);
		dest.writeDouble(this.heightInitial);

		dest.writeDouble(this.bodyFat);
		dest.writeDouble(this.bodyFatInitial);

		dest.writeString(this.note);
		dest.writeString(this.noteInitial);

		dest.writeInt(this.dateFormat);
		dest.writeInt(this.weightUnit);
		dest.writeInt(this.heightUnit);
		dest.writeInt(this.bodyfatHandling);

		// The boolean travels as one byte, 1 or 0, and readFromParcel treats any non-zero byte as
		// true.
		dest.writeByte(this.reducedSensitivity ? (byte) 1 : (byte) 0);
	}

	/**
	 * read all fields from the parcel in the order they were written
	 */
	public void readFromParcel(Parcel in) {
		this.userId = in.readLong();
		this.recordId = in.readLong();

		this.dateInGMT = in.readString();
		this.dateInGMTInitial = in.readString();

		this.weight = in.readDouble();
		this.weightInitial = in.readDouble();

		this.height = in.readDouble();
		this.heightInitial = in.readDouble();

		this.bodyFat = in.readDouble();
		this.bodyFatInitial = in.readDouble();

		this.note = in.readString();
		this.noteInitial = in.readString();

		this.dateFormat = in.readInt();
		this.weightUnit = in.readInt();
		this.heightUnit = in.readInt();
		this.bodyfatHandling = in.readInt();

		this.reducedSensitivity = in.readByte() != 0;
	}

	/**
	 * set a new date/time value.
	 * 
	 * @param dateInGMT
	 */
	public void setDateInGMT(String dateInGMT) {
		// Setters change only the current values. The initial values stay as constructed, so
		// isModified still sees the starting state.
		this.dateInGMT = dateInGMT;
	}

	/**
	 * set a new weight value.
	 * 
	 * @param weight
	 */
	public void setWeight(double weight) {
		this.weight = weight;
	}

	/**
	 * set a new height value.
	 * 
	 * @param height
	 */
	public void setHeight(double height) {
		this.height = height;
	}

	/**
	 * set a new body fat value.
	 * 
	 * @param bodyFat
	 */
	public void setBodyFat(double bodyFat) {
		this.bodyFat = bodyFat;
	}

	/**
	 * set a new note.
	 * 
	 * @param note
	 */
	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * get the user id of the weight record.
	 */
	public long getUserId() {
		return this.userId;
	}

	/**
	 * set the unit for weight.
	 * 
	 * @param weightUnit
	 */
	public void setWeightUnit(int weightUnit) {
		this.weightUnit = weightUnit;
	}

	/**
	 * set the unit for height.
	 * 
	 * @param heightUnit
	 */
	public void setHeightUnit(int heightUnit) {
		this.heightUnit = heightUnit;
	}

	/**
	 * get the record id of the weight record.
	 */
	public long getRecordId() {
		return this.recordId;
	}

	/**
	 * set if sensitivity for weight and bodyfat has been toggled.
	 * 
	 * @param reducedSensitivity
	 */
	public void setReducedSensitivity(boolean reducedSensitivity) {
		this.reducedSensitivity = reducedSensitivity;
	}

	/**
	 * 
	 * determine if some user modifiable field has been modified.
	 * 
	 * @return true if any modifiable data has to be stored
	 */
	public boolean isModified() {
		boolean modified = false;
		// The checks form an else-if chain, so the log names only the first changed field. Doubles
		// are compared exactly.
		if (!WeightMeterUtils.equalsNullSafe(this.dateInGMTInitial, this.dateInGMT)) {
			Log.d(TAG, "date modified");
			modified = true;
		} else if (this.weightInitial != this.weight) {
			Log.d(TAG, "weight modified");
			modified = true;
		} else if (this.heightInitial != this.height) {
			Log.d(TAG, "height modified");
			modified = true;
		} else if (this.bodyFatInitial != this.bodyFat) {
			Log.d(TAG, "bodyFat modified");
			modified = true;
		} else if (!WeightMeterUtils.equalsNullSafe(this.noteInitial, this.note)) {
			Log.d(TAG, "note modified");
			modified = true;
		}

		return modified;
	}

	/**
	 * get current date string.
	 * 
	 * @return current date string
	 */
	public String getDateInGMT() {
		return this.dateInGMT;
	}

	/**
	 * 
	 * get current value for weight.
	 * 
	 * @return current weight
	 */
	public double getWeight() {
		return this.weight;
	}

	/**
	 * 
	 * get current value for height.
	 * 
	 * @return current height
	 */
	public double getHeight() {
		return this.height;
	}

	/**
	 * 
	 * get current value for body fat.
	 * 
	 * @return current body fat
	 */
	public double getBodyFat() {
		return this.bodyFat;
	}

	/**
	 * 
	 * get current value for the note.
	 * 
	 * @return current note
	 */
	public String getNote() {
		return this.note;
	}

	/**
	 * 
	 * get current value for the dateFormat.
	 * 
	 * @return current dateFormat
	 */
	public int getDateFormat() {
		return this.dateFormat;
	}

	/**
	 * 
	 * get current value for the weightUnit.
	 * 
	 * @return current weightUnit
	 */
	public int getWeightUnit() {
		return this.weightUnit;
	}

	/**
	 * get current value for the height unit.
	 * 
	 * @return heightUnit
	 */
	public int getHeightUnit() {
		return this.heightUnit;
	}

	/**
	 * 
	 * get current value for the bodyfatHandling.
	 * 
	 * @return current bodyfatHandling
	 */
	public int getBodyfatHandling() {
		return this.bodyfatHandling;
	}

	/**
	 * get current value for the reducedSensitivity.
	 * 
	 * @return current reducedSensitivity
	 */
	public boolean isReducedSensitivity() {
		return this.reducedSensitivity;
	}

	/**
	 * String representation of this object.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("userId=").append(this.userId).append(";recordId=").append(this.recordId)
				.append(";dateInGMT=").append(this.dateInGMT).append(";dateInGMTInitial=")
				.append(this.dateInGMTInitial).append(";weight=").append(this.weight)
				.append(";weightInitial=").append(this.weightInitial).append(";height=")
				.append(this.height).append(";heightInitial=").append(this.heightInitial)
				.append(";bodyFat=").append(this.bodyFat).append(";bodyFatInitial=")
				.append(this.bodyFatInitial).append(";note=").append(this.note).append(";noteInitial=")
				.append(this.noteInitial).append(";dateFormat=").append(this.dateFormat).append(";weightUnit=")
				.append(this.weightUnit).append(";heightUnit=").append(this.heightUnit).append(";bodyfatHandling=")
				.append(this.bodyfatHandling).append(";reducedSensitivity=").append(this.reducedSensitivity);
		return sb.toString();
	}
}
