package com.brinoto.android.weightmeter.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinoto.android.weightmeter.util.DoubleSorter;

import java.util.Arrays;

/**
 * Matrix of chart series, one row per series, with the smallest and largest usable value of each
 * row kept alongside.
 */
public class StatisticDataCharts implements Parcelable {

	@SuppressWarnings("rawtypes")
	public static final Parcelable.Creator CREATOR = new StatisticDataChartsCreator();

	/** data matrix, one row per data series */
	private double[][] values;

	/**
	 * extremes of data matrix, one entry per row
	 */
	private double[] minValues;
	private double[] maxValues;

	/**
	 * no argument constructor needed
	 */
	public StatisticDataCharts() {
		super();
		clear();
	}

	/**
	 * this constructor is used by Parcelable
	 * 
	 * @param in
	 */
	protected StatisticDataCharts(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * create record from the data matrix and compute its extremes.
	 */
	public StatisticDataCharts(double[][] values) {
		// The matrix is stored as given, not copied. Later changes to it do not reach the extremes
		// until computeExtremes runs again.
		this.values = values;
		this.minValues = null;
		this.maxValues = null;
		computeExtremes();
	}

	/**
	 * clear data in this record
	 */
	private void clear() {
		this.values = null;
		this.minValues = null;
		this.maxValues = null;
	}

	public String formatArray(String name, double[] array) {
		StringBuffer sb = new StringBuffer();
		if (array != null) {
			sb.append(name).append("=");
			int size = array.length;
			for (int i = 0; i < size; i++) {
				sb.append(array[i]);
				if (i < size - 1) {
					sb.append(",");
				}
			}
			sb.append(";");
		} else {
			sb.append(name).append("=null;");
		}
		return sb.toString();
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
		// write 2d-array
		int dim1 = -1;
		// -1 marks a null matrix. dim2 comes from row 0 only, or is 0 when row 0 is null. Each row
		// carries its own length, so rows may differ in length or be null. An empty matrix writes
		// -1 for dim2 and reads back as null.
		int dim2 = -1;
		if (this.values != null) {
			dim1 = this.values.length;
			if (dim1 > 0) {
				dim2 = this.values[0] != null ? this.values[0].length : 0;
			}
		}

		dest.writeInt(dim1);
		dest.writeInt(dim2);
		for (int i = 0; i < dim1; i++) {
			dest.writeDoubleArray(this.values[i]);
		}

		// write extreme values
		int minMaxArraysSize = -1;
		// computeExtremes gives minValues and maxValues the same length, so one size covers both.
		// -1 marks them null.
		if (this.minValues != null) {
			minMaxArraysSize = this.minValues.length;
		}
		dest.writeInt(minMaxArraysSize);
		if (minMaxArraysSize > -1) {
			dest.writeDoubleArray(this.minValues);
			dest.writeDoubleArray(this.maxValues);
		}
	}

	/**
	 * read all fields from the parcel in the order they were written
	 */
	public void readFromParcel(Parcel in) {
		int dim1, dim2;
		// read 2d-array
		dim1 = in.readInt();
		dim2 = in.readInt();
		if (dim1 > -1 && dim2 > -1) {
			this.values = new double[dim1][];
			for (int i = 0; i < dim1; i++) {
				this.values[i] = in.createDoubleArray();
			}
		} else {
			this.values = null;
		}

		// read extreme values
		int minMaxArraysSize = in.readInt();
		if (minMaxArraysSize > -1) {
			this.minValues = new double[minMaxArraysSize];
			in.readDoubleArray(this.minValues);
			this.maxValues = new double[minMaxArraysSize];
			in.readDoubleArray(this.maxValues);
		} else {
			this.minValues = null;
			this.maxValues = null;
		}
	}

	/**
	 * set all data arrays.
	 */
	public void setValues(double[][] values) {
		this.values = values;
		computeExtremes();
	}

	/** check that data matrix and its extremes are set */
	public boolean hasAllData() {
		return this.values != null && this.maxValues != null && this.minValues != null;
	}

	/** get the data array for given row */
	public double[] getDataRow(int index) {
		double[] dataRow = null;
		if (this.values != null && index >= 0 && index < this.values.length) {
			dataRow = this.values[index];
		}
		return dataRow;
	}

	/** get the maximum value of the given row of the data matrix */
	public double getMaxValue(int rowIndex) {
		double maxValue = Double.MAX_VALUE;
		// Double.MAX_VALUE is returned when no extremes exist or the row lies beyond them.
		if (this.maxValues != null && rowIndex < this.maxValues.length) {
			maxValue = this.maxValues[rowIndex];
		}
		return maxValue;
	}

	/**
	 * compute and store the extreme values of each row. The minimum skips
	 * negative values, for rows 1 to 3 also zero values.
	 */
	public void computeExtremes() {
		double[] minimals = null;
		double[] maximals = null;
		if (this.values != null) {
			int size = this.values.length;
			minimals = new double[size];
			maximals = new double[size];

			// Null or empty rows keep these fill values. Double.MIN_VALUE is the smallest positive
			// double, not a negative number.
			Arrays.fill(minimals, Double.MIN_VALUE);
			Arrays.fill(maximals, Double.MAX_VALUE);

			double[] valueCopy;
			int arraySize;
			double currentValue;
			for (int i = 0; i < size; i++) {
				switch (i) {
					case 1:
						// fall through
					case 2:
						// fall through
					case 3:
						if (this.values[i] != null && this.values[i].length > 0) {
							arraySize = this.values[i].length;
							valueCopy = new double[arraySize];
							// Sorting a copy leaves the order of the stored row untouched.
							System.arraycopy(this.values[i], 0, valueCopy, 0, arraySize);
							new DoubleSorter().sort(valueCopy);
							// Rows 1 to 3 accept only values above zero as minimum. Example: [0,
							// 3.5, 2] sorts to [0, 2, 3.5], giving min 2 and max 3.5. If no value
							// is above zero, the minimum keeps its fill value while the maximum is
							// still the largest value.
							if (valueCopy[0] > 0 && valueCopy[arraySize - 1] > 0) {
								minimals[i] = valueCopy[0];
								maximals[i] = valueCopy[arraySize - 1];
							} else {
								for (int j = 0; j < arraySize; j++) {
									currentValue = valueCopy[j];
									if (currentValue > 0) {
										minimals[i] = currentValue;
										break;
									}
								}
								maximals[i] = valueCopy[arraySize - 1];
							}
						}
						break;
					default:
						if (this.values[i] != null && this.values[i].length > 0) {
							arraySize = this.values[i].length;
							valueCopy = new double[arraySize];
							System.arraycopy(this.values[i], 0, valueCopy, 0, arraySize);
							new DoubleSorter().sort(valueCopy);
							// Other rows also accept zero: [-1, 0, 4] gives min 0 and max 4.
							if (valueCopy[0] >= 0 && valueCopy[arraySize - 1] >= 0) {
								minimals[i] = valueCopy[0];
								maximals[i] = valueCopy[arraySize - 1];
							} else {
								for (int j = 0; j < arraySize; j++) {
									currentValue = valueCopy[j];
									if (currentValue >= 0) {
										minimals[i] = currentValue;
										break;
									}
								}
								maximals[i] = valueCopy[arraySize - 1];
							}
						}
						break;
				}
			}
		}
		this.minValues = minimals;
		this.maxValues = maximals;
	}

	/** get the minimum value of the given row of the data matrix */
	public double getMinValue(int rowIndex) {
		// Double.MIN_VALUE is returned when no extremes exist or the row lies beyond them.
		double minValue = Double.MIN_VALUE;
		if (this.minValues != null && rowIndex < this.minValues.length) {
			minValue = this.minValues[rowIndex];
		}

		return minValue;
	}

	/**
	 * String representation of this object.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		String name;
		int size = this.values != null ? this.values.length : 0;
		for (int i = 0; i < size; i++) {
			name = "dataIndex=" + i;
			sb.append(formatArray(name, this.values[i]));
		}
		sb.append(formatArray("minValues", this.minValues)).append(formatArray("maxValues", this.maxValues));
		return sb.toString();
	}
}
