/*
 * Sorts a Comparable array in place, in ascending order, using recursive quicksort around the
 * middle element. sort keeps the array in a field so quickSort and swap can work on it. Null or
 * empty input is returned untouched.
 */
package com.brinoto.android.weightmeter.util;

public class ComparableSorter {
	private Comparable[] items;
	private int count;

	private void quickSort(int low, int high) {
		int middle = low;
		int dmiddle = high;

		// Writing the midpoint as an offset from low keeps low plus high from overflowing an int.
		Comparable pivot = this.items[(dmiddle - middle) / 2 + middle];
		while (middle <= dmiddle) {
			while (this.items[middle].compareTo(pivot) < 0) {
				++middle;
			}
			while (this.items[dmiddle].compareTo(pivot) > 0) {
				--dmiddle;
			}
			if (middle <= dmiddle) {
				swap(middle, dmiddle);

				++middle;
				--dmiddle;
			}

		}

		if (low < dmiddle) {
			quickSort(low, dmiddle);
		}
		if (middle < high)
			quickSort(middle, high);
	}

	private void swap(int middle, int dmiddle) {
		Comparable tmp = this.items[middle];
		this.items[middle] = this.items[dmiddle];
		this.items[dmiddle] = tmp;
	}

	public void sort(Comparable[] values) {
		if ((values == null) || (values.length == 0))
			return;

		this.items = values;
		this.count = this.items.length;
		quickSort(0, this.count - 1);
	}
}
