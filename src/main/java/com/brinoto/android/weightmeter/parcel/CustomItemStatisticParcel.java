/*
 * Holds statistics for one custom item: its name, type and subtype, an array of numeric results,
 * and a min and max date string. The results start as four -1 entries and are replaced as a whole
 * by setDataAndDates; getDataAt reads them with bounds checks. In the Parcel a length is written
 * before the array, so a null array can be sent as -1 and rebuilt as null.
 */
package com.brinoto.android.weightmeter.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 *
 * <p>Holds variables for statistics of one custom item</p>
 *
 */
public class CustomItemStatisticParcel implements Parcelable {

    private String name;
    private int type;
    private int subType;

    private double[] data;

    private String minDate;
    private String maxDate;

    public CustomItemStatisticParcel() {
        name = "";
        type = 0;
        subType = 0;
        data = new double[4];
        Arrays.fill(data, -1);
        minDate = null;
        maxDate = null;
    }

    /**
     * Takes only name, type and subtype from the item; ids and rememberLast are not kept. Data and
     * dates start in the same empty state as the default constructor.
     */
    public CustomItemStatisticParcel(CustomItemParcel customItem) {
        name = customItem.getName();
        type = customItem.getType();
        subType = customItem.getSubtype();
        data = new double[4];
        Arrays.fill(data, -1);
        minDate = null;
        maxDate = null;
    }

    protected CustomItemStatisticParcel(final Parcel in) {
        this.readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeInt(subType);
        dest.writeString(minDate);
        dest.writeString(maxDate);

        // The leading length lets readFromParcel tell null from an array and size the array before
        // readDoubleArray fills it. An empty array writes 0 and reads back as an empty array, not
        // as null.
        if (data != null) {
            dest.writeInt(data.length);
            dest.writeDoubleArray(data);
        } else {
            dest.writeInt(-1);
        }
    }

    public void readFromParcel(final Parcel in) {
        this.name = in.readString();
        this.type = in.readInt();
        this.subType = in.readInt();
        this.minDate = in.readString();
        this.maxDate = in.readString();
        int dataLength = in.readInt();
        // A length of zero or more rebuilds an array of that size; -1, the null marker, restores
        // data as null.
        if (dataLength > -1) {
            this.data = new double[dataLength];
            in.readDoubleArray(data);
        } else {
            data = null;
        }
    }

    public static final Parcelable.Creator<CustomItemStatisticParcel> CREATOR = new CustomItemStatisticParcelCreator();

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("name=").append(name);
        sb.append(";type=").append(type);
        sb.append(";subType=").append(subType);
        sb.append(";data=");
        if (data != null) {
            for (double dataItem : data) {
                sb.append(dataItem).append(";");
            }
        } else {
            sb.append("null");
        }
        sb.append(";minDate=").append(minDate);
        sb.append(";maxDate=").append(maxDate);
        return sb.toString();
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }

    /**
     * Returns internally stored data values - see array {@link #data}
     *
     * @param dataIndex
     *                  index of stored value
     * @return
     *                  data value or -1 if data array is <code>null</code>
     *                  or index is out of bounds
     */
    public double getDataAt(int dataIndex) {
        // A stored -1 and an absent value read the same. With the default array, getDataAt(2) and
        // getDataAt(9) both give -1.
        return (data != null && (dataIndex >= 0 && dataIndex < data.length) ? data[dataIndex] : -1);
    }

    public String getMinDate() {
        return minDate;
    }

    public String getMaxDate() {
        return maxDate;
    }

    /**
     * The array reference is kept, not copied, so later changes the caller makes to that array
     * show through here. A null array is accepted, and getDataAt and writeToParcel both handle it.
     */
    public void setDataAndDates(double[] data, String minDate, String maxDate) {
        this.data = data;
        this.minDate = minDate;
        this.maxDate = maxDate;
    }
}
