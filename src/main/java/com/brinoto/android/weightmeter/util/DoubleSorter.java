/*
 * Sorts a double array in place, in ascending order, with the same recursive quicksort as
 * ComparableSorter, comparing primitives with < and >. Null or empty input is returned untouched.
 */
package com.brinoto.android.weightmeter.util;

public class DoubleSorter {
	private double[] values;
	private int count;

	private void quickSort(int low, int high) {
		int middle = low;
		int dmiddle = high;

		double pivot = this.values[(dmiddle - middle) / 2 + middle];
		while (middle <= dmiddle) {
			while (this.values[middle] < pivot) {
				++middle;
			}
			while (this.values[dmiddle] > pivot) {
				--dmiddle;
			}
			if (middle <= dmiddle) {
				swap(middle, dmiddle);

				++middle;
				--dmiddle;
			}

		}

		// After partitioning, low..dmiddle and middle..high are sorted separately; for example,
		// {3,1,2} pivots on 1, swaps to {1,3,2}, then sorts indices 1..2 into {1,2,3}.
		if (low < dmiddle) {
			quickSort(low, dmiddle);
		}
		if (middle < high)
			quickSort(middle, high);
	}

	private void swap(int middle, int dmiddle) {
		double tmp = this.values[middle];
		this.values[middle] = this.values[dmiddle];
		this.values[dmiddle] = tmp;
	}

	public void sort(double[] values) {
		if ((values == null) || (values.length == 0))
			return;

		this.values = values;
		this.count = this.values.length;
		quickSort(0, this.count - 1);
	}
}
