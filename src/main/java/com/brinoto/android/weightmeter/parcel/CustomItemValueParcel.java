/*
 * Holds one custom item value while it is edited, with ids linking it to a weight record, a user
 * and a custom item. The value is kept twice: valueInitial holds the value from when editing
 * began, and the current value is changed by setValue; isModified compares the two. writeToParcel
 * and readFromParcel both use the order id, weightRecordId, userId, customItemId, value,
 * valueInitial, and the two must stay in step.
 */
package com.brinoto.android.weightmeter.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.brinoto.android.weightmeter.pojos.CustomItemValue;

/**
 * <p>Holds values for editing custom item value</p>
 *
 */
public class CustomItemValueParcel implements Parcelable {

    private long id;
    private long weightRecordId;
    private long userId;
    private long customItemId;
    private double valueInitial;
    private double value;

    private static final String TAG = CustomItemValueParcel.class.getSimpleName();

    /**
     * All ids and both values start at -1, so a default instance reports unmodified.
     */
    public CustomItemValueParcel() {
        id = -1;
        weightRecordId = -1;
        userId = -1;
        customItemId = -1;
        valueInitial = -1.0;
        value = -1.0;
    }

    public CustomItemValueParcel(long id, long weightRecordId, long userId, long customItemId, double valueInitial) {
        this.id = id;
        this.weightRecordId = weightRecordId;
        this.userId = userId;
        this.customItemId = customItemId;
        this.valueInitial = valueInitial;
        this.value = this.valueInitial;
    }

    /**
     * Copies the ids and the stored value from the CustomItemValue. The current value starts equal
     * to it, so nothing counts as modified yet.
     */
    public CustomItemValueParcel(CustomItemValue itemValue) {
        this.id = itemValue.getValueId();
        this.weightRecordId = itemValue.getWeightRecordId();
        this.userId = itemValue.getUserId();
        this.customItemId = itemValue.getCustomItemId();
        this.valueInitial = itemValue.getValue();
        this.value = this.valueInitial;
    }

    /**
     * customItemId is left as it was; only the other three ids change, and none of them affect
     * isModified.
     */
    public void setIds(long id, long weightRecordId, long userId) {
        this.id = id;
        this.weightRecordId = weightRecordId;
        this.userId = userId;
    }

    public long getId() {
        return id;
    }

    public long getCustomItemId() {
        return customItemId;
    }

    public double getValue() {
        return value;
    }

    /**
     * Compares the doubles exactly with !=. Setting 72.5 back onto an initial 72.5 counts as
     * unmodified, while any difference, however small, counts as modified.
     */
    public boolean isModified() {
        boolean isModified = false;
        if (valueInitial != value) {
            Log.d(TAG, "value modified");
            isModified = true;
        }
        return isModified;
    }

    public void setValue(double value) {
        this.value = value;
    }

    protected CustomItemValueParcel(final Parcel in) {
        this.readFromParcel(in);
    }

    public void readFromParcel(final Parcel in) {
        this.id = in.readLong();
        this.weightRecordId = in.readLong();
        this.userId = in.readLong();
        this.customItemId = in.readLong();
        this.value = in.readDouble();
        this.valueInitial = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.weightRecordId);
        dest.writeLong(this.userId);
        dest.writeLong(this.customItemId);
        dest.writeDouble(this.value);
        dest.writeDouble(this.valueInitial);
    }

    public static final Parcelable.Creator<CustomItemValueParcel> CREATOR = new CustomItemValueParcelCreator();

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("id=").append(this.id);
        sb.append(";weightRecordId=").append(this.weightRecordId);
        sb.append(";userId=").append(this.userId);
        sb.append(";customItemId=").append(this.customItemId);
        sb.append(";value=").append(this.value);
        sb.append(";valueInitial=").append(this.valueInitial);
        return sb.toString();
    }
}
