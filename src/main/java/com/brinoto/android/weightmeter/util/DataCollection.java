/*
 * Abstract contract for an indexed collection of objects: access by position, membership checks,
 * adding, removal by index and clearing, plus separate size and capacity counts.
 */
package com.brinoto.android.weightmeter.util;

import java.util.List;

public abstract class DataCollection {
	public abstract List toList();

	public abstract Object get(int position);

	public abstract boolean contains(Object data);

	public abstract boolean add(Object data);

	public abstract void clear();

	public abstract int capacity();

	public abstract int size();

	public abstract boolean hasIndex(int position);

	public abstract Object removeAt(int position);
}
