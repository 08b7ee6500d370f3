/*
 * Holds a custom item while it is edited, keeping each editable field twice: the value it had when
 * editing began (the Initial fields) and the current value. Edits go through setValues, and
 * isModified compares the two sets so the caller can tell whether anything needs saving. The ids
 * and both sets travel through the Parcel, so the comparison still works after the object is
 * passed between components.
 */
package com.brinoto.android.weightmeter.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.brinoto.android.weightmeter.util.WeightMeterUtils;

/**
 * <p>Holds values for editing custom item</p>
 *
 */
public class CustomItemParcel implements Parcelable {

    private long id;
    private long userId;
    private String nameInitial;
    private int typeInitial;
    private int subtypeInitial;
    private int rememberLastInitial;
    private String name;
    private int type;
    private int subtype;
    private int rememberLast;

    private static final String TAG = CustomItemParcel.class.getSimpleName();

    /**
     * Ids start at -1, and both value sets are equal ("" and zeros), so isModified returns false
     * until setValues changes something.
     */
    public CustomItemParcel() {
        id = -1;
        userId = -1;
        nameInitial = "";
        name = "";
        typeInitial = 0;
        type = 0;
        subtypeInitial = 0;
        subtype = 0;
        rememberLastInitial = 0;
        rememberLast = 0;
    }

    /**
     * Each current value starts as a copy of its initial value, so a freshly built item is
     * unmodified.
     */
    public CustomItemParcel(long id, long userId, String nameInitial, int typeInitial, int subTypeInitial, int rememberLastInitial) {
        this.id = id;
        this.userId = userId;
        this.nameInitial = nameInitial;
        this.name = nameInitial;
        this.typeInitial = typeInitial;
        this.type = typeInitial;
        this.subtypeInitial = subTypeInitial;
        this.subtype = subTypeInitial;
        this.rememberLastInitial = rememberLastInitial;
        this.rememberLast = rememberLastInitial;
    }

    /**
     * The new object takes its initial values from the other item's current values, not from its
     * initial ones, so the copy starts unmodified. Example: if the other item went from name "A"
     * to "B", the copy has name and nameInitial both "B", and isModified returns false.
     */
    public CustomItemParcel(CustomItemParcel otherItem) {
        this.id = otherItem.getId();
        this.userId = otherItem.getUserId();

        this.name = otherItem.getName();
        this.nameInitial = this.name;

        this.type = otherItem.getType();
        this.typeInitial = this.type;

        this.subtype = otherItem.getSubtype();
        this.subtypeInitial = this.subtype;

        this.rememberLast = otherItem.getRememberLast();
        this.rememberLastInitial = this.rememberLast;
    }

    /**
     * Ids are not part of the modification check, so changing them here never makes isModified
     * true.
     */
    public void setIds(long id, long userId) {
        this.id = id;
        this.userId = userId;
    }

    /**
     * Only the current values change; the initial ones stay as the baseline for isModified.
     */
    public void setValues(String name, int type, int subType, int rememberLast) {
        this.name = name;
        this.type = type;
        this.subtype = subType;
        this.rememberLast = rememberLast;
    }

    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getSubtype() {
        return subtype;
    }

    public int getRememberLast() {
        return rememberLast;
    }

    /**
     * Checks name, type, subtype and rememberLast in that order and stops at the first difference,
     * so only that one is logged; the result is true if any of them differ. The name goes through
     * WeightMeterUtils.equalsNullSafe, the ints through !=. Example: changing type from 1 to 2 and
     * subtype from 0 to 3 logs only the type change and returns true.
     */
    public boolean isModified() {
        boolean isModified = true;
        if (!WeightMeterUtils.equalsNullSafe(nameInitial, name)) {
            Log.d(TAG, "custom item name modified");
        } else if (typeInitial != type) {
            Log.d(TAG, "custom item type modified");
        } else if (subtypeInitial != subtype) {
            Log.d(TAG, "custom item subtype modified");
        } else if (rememberLastInitial != rememberLast) {
            Log.d(TAG, "custom item remember last modified");
        } else {
            isModified = false;
        }
        return isModified;
    }

    protected CustomItemParcel(final Parcel in) {
        this.readFromParcel(in);
    }

    /**
     * The order must mirror writeToParcel: first both ids, then for each field its current value
     * followed by its initial value.
     */
    public void readFromParcel(final Parcel in) {
        this.id = in.readLong();
        this.userId = in.readLong();

        this.name = in.readString();
        this.nameInitial = in.readString();

        this.type = in.readInt();
        this.typeInitial = in.readInt();

        this.subtype = in.readInt();
        this.subtypeInitial = in.readInt();

        this.rememberLast = in.readInt();
        this.rememberLastInitial = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.userId);

        dest.writeString(this.name);
        dest.writeString(this.nameInitial);

        dest.writeInt(this.type);
        dest.writeInt(this.typeInitial);

        dest.writeInt(this.subtype);
        dest.writeInt(this.subtypeInitial);

        dest.writeInt(this.rememberLast);
        dest.writeInt(this.rememberLastInitial);
    }

    public static final Parcelable.Creator<CustomItemParcel> CREATOR = new CustomItemParcelCreator();

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("id=").append(this.id);
        sb.append(";userId=").append(this.userId);

        sb.append(";name=").append(this.name);
        sb.append(";nameInitial=").append(this.nameInitial);

        sb.append(";type=").append(this.type);
        sb.append(";typeInitial=").append(this.typeInitial);

        sb.append(";subtype=").append(this.subtype);
        sb.append(";subtypeInitial=").append(this.subtypeInitial);

        sb.append(";rememberLast=").append(this.rememberLast);
        sb.append(";rememberLastInitial=").append(this.rememberLastInitial);
        return sb.toString();
    }

}
