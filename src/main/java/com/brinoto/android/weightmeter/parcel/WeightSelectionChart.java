package com.brinoto.android.weightmeter.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinoto.android.weightmeter.util.DoubleSorter;

import java.util.Arrays;

// result class for parcelable: weight range selection with results for a chart display (x/y values)
public class WeightSelectionChart extends WeightSelection {
	// optional: x values
	private long[] dateValues;
	// optional: y values for several data curves: first index is the data type
	private double[][] dataValues;		
	// optional: min/max (for scaling of diagram)
	private double[] minValues;		// minimum per data row
	private double[] maxValues;		// maximum per data row	

	/**
	 * New instances start with all arrays null, so hasData() stays false until setData() is
	 * called.
	 */
	public WeightSelectionChart() {
		super();
		reset();		
	}
	
	/**
	 * Used by WeightSelectionChartCreator. readFromParcel must read the fields in exactly the
	 * order writeToParcel wrote them.
	 */
	protected WeightSelectionChart(Parcel in) {
		super();
		readFromParcel(in);
	}
	
	/**
	 * userId is unboxed, so a null Long throws a NullPointerException.
	 */
	public WeightSelectionChart(Long userId) {
		super(userId.longValue());
		reset();
	}
		
	// helper method
	public String describeDoubles(String name, double[] values) {
		// Format is name=v1,v2; for example "min" with {1.0, 2.5} gives "min=1.0,2.5;". An empty
		// array gives "min=;" and null gives "min=null;".
		StringBuffer result = new StringBuffer();
		if (values != null) {
			result.append(name).append("=");
			int count = values.length;
			for (int i = 0; i < count; i++) {
				result.append(values[i]);				
				if (i < (count - 1)) {
					result.append(",");
				}
			}
			result.append(";");
		}
		else {
			result.append(name).append("=null;");
		}
		return result.toString();
	}

	// helper method
	public String describeLongs(String name, long[] values) {
		// Same format as describeDoubles, for long values: "dates" with {5, 7} gives "dates=5,7;".
		StringBuffer result = new StringBuffer();
		if (values != null) {
			result.append(name).append("=");
			int count = values.length;
			for (int i = 0; i < count; i++) {
				result.append(values[i]);				
				if (i < (count - 1)) {
					result.append(",");
				}
			}
			result.append(";");
		}
		else {
			result.append(name).append("=null;");
		}
		return result.toString();
	}
	
	@Override
	public void readFromParcel(Parcel in) {
		// Read order matches writeToParcel: superclass part, then x count and x values, row count
		// and rows, and last the min/max count with both arrays. A count of -1 stands for a null
		// array.
		super.readFromParcel(in);
		int length = -1;
		length = in.readInt();
		if (length > -1) {
			this.dateValues = new long[length];
			in.readLongArray(this.dateValues);
		}
		else {
			this.dateValues = null;
		}
		int height = 0;
		height = in.readInt();	// expect matching index counters
		if (height > -1) {			
			// Each row is created with the length written before it, so rows may differ in
			// length from dateValues.
			this.dataValues = new double[height][];
			for (int i = 0; i < height; i++) {
				this.dataValues[i] = in.createDoubleArray();
			}
		}
		else {
			this.dataValues = null;	
		}
		length = -1;
		length = in.readInt();
		if (length > -1) {
			// min and max share the single count written before them.
			this.minValues = new double[length];
			in.readDoubleArray(this.minValues);
			this.maxValues = new double[length];
			in.readDoubleArray(this.maxValues);
		}
		else {
			this.minValues = null;
			this.maxValues = null;
		}		
	}
	
	// copy the selection ids of another instance; data is reset
	public void copyFrom(WeightSelectionChart other) {
		this.setUserId(other.getUserId());
		this.setWeightSelectionStartId(other.getWeightSelectionStartId());
		this.setWeightSelectionEndId(other.getWeightSelectionEndId());
		reset();
	}
	
	// setter for params: stores the arrays given and computes min/max
	public void setData(long[] xValues, double[][] yValues) {
		// The arrays are kept by reference, not copied. Later changes by the caller show here, and
		// min/max go stale until computeMinMax runs again.
		this.dateValues = xValues;
		this.dataValues = yValues;
		computeMinMax();
	}
	
	// getter for one data row; null if the index is out of range
	public double[] getDataRow(int repeatCounterType) {
		double[] result = null;
		if ((this.dataValues != null) && (repeatCounterType >=0) && (repeatCounterType < dataValues.length)) {
			result = dataValues[repeatCounterType];
		}
		return result;
	}
		
	// date of the first valid value of a data row
	public long getStartDate (int repeatCounterType) {
		long result = Long.MIN_VALUE;
		// The caller must pass a valid row index and have dataValues set. If no value in the row
		// qualifies, Long.MIN_VALUE is returned.
		if ((this.dateValues != null) && (this.dateValues.length > 0) && (this.dataValues[repeatCounterType] != null) && (this.dataValues[repeatCounterType].length > 0)) {
			switch (repeatCounterType) {
				// rows 1-3: first value above 0.0
				case 1:
				case 2:
				case 3: {
					int indexFirst = -1;
					int length = this.dataValues[repeatCounterType].length;	
					for (int i = 0; i < length; i++) {
						if (this.dataValues[repeatCounterType][i] > 0.0) {
							indexFirst = i;
							break;
						}
					}
					// The row may be longer than dateValues. A hit past the last x value yields no
					// date.
					if ((indexFirst >= 0) && (indexFirst < dateValues.length)) {
						result = dateValues[indexFirst];
					}
				}
				break;
				// other rows: first non-negative value
				default: {
					int indexFirst = -1;
					int length = this.dataValues[repeatCounterType].length;	
					for (int i = 0; i < length; i++) {
						// Here 0.0 counts as a value and only negatives are skipped. For example,
						// row {-1, 0, 4} with dates {10, 20, 30} gives 20.
						if (this.dataValues[repeatCounterType][i] >= 0.0) {
							indexFirst = i;
							break;
						}
					}
					if ((indexFirst >= 0) && (indexFirst < dateValues.length)) {
						result = dateValues[indexFirst];
					}
				}
			}
		}
		return result;
	}

	// date of the last valid value of a data row
	public long getEndDate (int repeatCounterType) {
		long result = Long.MAX_VALUE;
		// Returns Long.MAX_VALUE when nothing qualifies. The scan walks the dateValues indices, so
		// the row must be at least as long as dateValues.
		if ((this.dateValues != null) && (this.dateValues.length > 0) && (this.dataValues[repeatCounterType] != null) && (this.dataValues[repeatCounterType].length > 0)) {
			int indexLast = -1;
			switch (repeatCounterType) {
				// rows 1-3: last value above 0.0
				case 1:
				case 2:
				case 3: {
					for (int i = this.dateValues.length - 1; i >= 0; i--) {
						// For example, row {3, 5, 0} with dates {10, 20, 30} gives 20, because the
						// trailing 0.0 is skipped.
						if (this.dataValues[repeatCounterType][i] > 0.0) {
							indexLast = i;
							break;
						}
					}
					if ((indexLast >= 0) && (indexLast < dateValues.length)) {
						result = dateValues[indexLast];
					}				
				}
				break;
			
				// other rows: last non-negative value
				default: {
					indexLast = -1;
					for (int i = this.dateValues.length - 1; i >= 0; i--) {
						if (this.dataValues[repeatCounterType][i] >= 0.0) {
							indexLast = i;
							break;
						}
					}
					if ((indexLast >= 0) && (indexLast < dateValues.length)) {
						result = dateValues[indexLast];
					}				
				}
				break;
			}
		}
		return result;
	}
	
	// for chart scale
	// NOTE: computeMinMax must be called before to make the result useful
	public double getMinValue (int repeatCounterType) {
		// This default is returned when min/max are unset or the index is past the end. The index
		// must not be negative.
		double result = Double.MIN_VALUE;
		
		if ((this.minValues != null) && (repeatCounterType < minValues.length)) {
			result = minValues[repeatCounterType];
		}
		return result;
	}
	
	// for chart scale
	// NOTE: computeMinMax must be called before to make the result useful
	public double getMaxValue (int repeatCounterType) {
		// Same fallback rule as getMinValue, with Double.MAX_VALUE as the default.
		double result = Double.MAX_VALUE;
		
		if ((this.maxValues != null) && (repeatCounterType < maxValues.length)) {
			result = maxValues[repeatCounterType];
		}
		
		return result;
	}
	
	// reset all params and result values
	public void reset() {
		this.dateValues = null;
		this.dataValues = null;		
		this.maxValues = null;
		this.minValues = null;				
	}

	// has values computed
	public boolean hasData() {
		// All four arrays must be set. setData with null y values leaves min/max null, so this
		// stays false.
		return ((this.dateValues != null) && (this.dataValues != null) && (this.maxValues != null) && (this.minValues != null));		
	}
	
	// getter for xValues
	public long[] getDates() {
		// Returns the stored array itself, so changes made to it affect this instance.
		return dateValues;
	}	
	
	// min/max per data row from the sorted values, skipping leading values below the row's threshold
	public void computeMinMax() {
		// If dataValues is null, min/max become null. Rows that are null or empty keep the
		// defaults Double.MIN_VALUE and Double.MAX_VALUE.
		double[] minvalues = null;
		double[] maxvalues = null;
		if (dataValues != null) {
			int length = dataValues.length;
			minvalues = new double[length];
			maxvalues = new double[length];
			Arrays.fill(minvalues, Double.MIN_VALUE);
			Arrays.fill(maxvalues, Double.MAX_VALUE);
			for (int i = 0; i < length; i++) {
				switch (i) {
					case 1:
					case 2:
					case 3: {
						if ((this.dataValues[i] != null) && (this.dataValues[i].length > 0)) {
							int subLength = dataValues[i].length;
							// Sorting a copy keeps dataValues in date order, aligned with
							// dateValues. Index 0 is taken as min and the last index as max, so
							// the sort must be ascending.
							double[] valueCopy = new double[subLength];
							System.arraycopy(dataValues[i], 0, valueCopy, 0, subLength);
							DoubleSorter sorter = new DoubleSorter();
							sorter.sort(valueCopy);
							// Example: row {0.0, 72.5, 70.1} sorts to {0.0, 70.1, 72.5}. The 0.0
							// is skipped, giving min 70.1 and max 72.5. If no value is above 0.0,
							// min keeps its default and max is the largest value.
							if ((valueCopy[0] > 0.0) && (valueCopy[subLength - 1] > 0.0)) {
								minvalues[i] = valueCopy[0];
								maxvalues[i] = valueCopy[subLength -1];
							}
							else {							
								// min: first value above 0.0
								for (int j = 0; j < subLength; j++) {
									if (valueCopy[j] > 0.0) {
										minvalues[i] = valueCopy[j];
										break;
									}	
								}
								// max: last
								maxvalues[i] = valueCopy[subLength -1];
							}
						}
					}
					break;
				
					// other rows: non-negative values are valid
					default: {
						if ((this.dataValues[i] != null) && (this.dataValues[i].length > 0)) {
							int subLength = dataValues[i].length;
							double[] valueCopy = new double[subLength];
							System.arraycopy(dataValues[i], 0, valueCopy, 0, subLength);
							DoubleSorter sorter = new DoubleSorter();
							sorter.sort(valueCopy);
							// Example: {-1.0, 5.0, 3.0} sorts to {-1.0, 3.0, 5.0}, giving min 3.0
							// and max 5.0.
							if ((valueCopy[0] >= 0.0) && (valueCopy[subLength - 1] >= 0.0)) {
								minvalues[i] = valueCopy[0];
								maxvalues[i] = valueCopy[subLength -1];
							}
							else {							
								// min: first non-negative value
								for (int j = 0; j < subLength; j++) {
									if (valueCopy[j] >= 0.0) {
										minvalues[i] = valueCopy[j];
										break;
									}	
								}
								// max: last
								maxvalues[i] = valueCopy[subLength -1];
							}
						}
					}
				
				}
			}
		}
		this.minValues = minvalues;
		this.maxValues = maxvalues;	
	}
	
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append(super.toString());
		// optional: x values
		result.append(describeLongs("dateValues", dateValues));
		// optional: y values for several data curves
		int length = (dataValues != null) ? dataValues.length : 0;
		for (int i = 0; i < length; i++) {		
			result.append(describeDoubles("dataIndex=" + i, dataValues[i]));
		}
		result.append(describeDoubles("minValues", minValues));
		result.append(describeDoubles("maxValues", maxValues));
		return result.toString();
	}	
		
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Write order must match readFromParcel. -1 marks a null array so the reader can restore
		// null.
		int length = -1;
		if (dateValues != null) {
			length = dateValues.length;
		}
		dest.writeInt(length);
		if (length > -1) {
			dest.writeLongArray(dateValues);
		}
		int height = -1;
		if (dataValues != null) {
			height = dataValues.length;
		}
		dest.writeInt(height);	// expect matching index counters
		for (int i = 0; i < height; i++) {
			// Each row is written with its own length and read back with that length.
			dest.writeDoubleArray(dataValues[i]);
		}
		length = -1;
		if (minValues != null) {
			length = minValues.length;
		}
		dest.writeInt(length);
		// maxValues is written under the count of minValues, so both must have the same length.
		if (length > -1) {
			dest.writeDoubleArray(minValues);
			dest.writeDoubleArray(maxValues);
		}
	}
	
	/**
	 * Android finds this public static CREATOR field by name to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new WeightSelectionChartCreator();	
}
