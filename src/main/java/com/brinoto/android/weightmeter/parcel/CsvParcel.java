/*
 * Carries one CSV data item between Android components as a Parcel. The item is a type code, a
 * string and two integers. writeToParcel and readFromParcel must handle these in the same order
 * (type, dataStr, dataPrimaryInt, dataSecondaryInt), because a Parcel is read back by position,
 * not by name.
 */
package com.brinoto.android.weightmeter.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *
 * <p>Holds variables for csv data item</p>
 *
 */
public class CsvParcel implements Parcelable {

    private int type;
    private String dataStr;
    private int dataPrimaryInt;
    private int dataSecondaryInt;

    /**
     * Defaults are type 8, no string and -1 in both integers, so toString gives
     * "type=8;dataStr=null;dataPrimaryInt=-1;dataSecondaryInt=-1".
     */
    public CsvParcel() {
        type = 8;
        dataStr = null;
        dataPrimaryInt = -1;
        dataSecondaryInt = -1;
    }

    public CsvParcel(int type, String dataStr, int dataPrimaryInt, int dataSecondaryInt) {
        this.type = type;
        this.dataStr = dataStr;
        this.dataPrimaryInt = dataPrimaryInt;
        this.dataSecondaryInt = dataSecondaryInt;
    }

    /**
     * Copies field by field through the getters. The String reference is shared with the other
     * item, not duplicated.
     */
    public CsvParcel(CsvParcel anotherItem) {
        this.type = anotherItem.getType();
        this.dataStr = anotherItem.getDataStr();
        this.dataPrimaryInt = anotherItem.getDataPrimaryInt();
        this.dataSecondaryInt = anotherItem.getDataSecondaryInt();
    }

    protected CsvParcel(final Parcel in) {
        this.readFromParcel(in);
    }

    /**
     * Reads in exactly the order writeToParcel wrote. Reordering either side would shift every
     * later field into the wrong variable.
     */
    public void readFromParcel(final Parcel in) {
        this.type = in.readInt();
        this.dataStr = in.readString();
        this.dataPrimaryInt = in.readInt();
        this.dataSecondaryInt = in.readInt();
    }

    public int getType() {
        return type;
    }

    public String getDataStr() {
        return dataStr;
    }

    public int getDataPrimaryInt() {
        return dataPrimaryInt;
    }

    public int getDataSecondaryInt() {
        return dataSecondaryInt;
    }

    /**
     * Replaces all four fields together; there is no way to update just one of them.
     */
    public void setValues(int type, String dataStr, int dataPrimaryInt, int dataSecondaryInt) {
        this.type = type;
        this.dataStr = dataStr;
        this.dataPrimaryInt = dataPrimaryInt;
        this.dataSecondaryInt = dataSecondaryInt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(dataStr);
        dest.writeInt(dataPrimaryInt);
        dest.writeInt(dataSecondaryInt);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild CsvParcel objects from a
     * Parcel.
     */
    public static final Parcelable.Creator<CsvParcel> CREATOR = new CsvParcelCreator();

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("type=").append(type);
        sb.append(";dataStr=").append(dataStr);
        sb.append(";dataPrimaryInt=").append(dataPrimaryInt);
        sb.append(";dataSecondaryInt=").append(dataSecondaryInt);
        return sb.toString();
    }
}
