// Stand-in for Play Services' MetadataBuffer: the metadata a query found.
package com.google.android.gms.drive;

import java.util.List;

public class MetadataBuffer implements u {
	private final List<Metadata> items;

	MetadataBuffer(List<Metadata> items) {
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Metadata get(int index) {
		return items.get(index);
	}

	/**
	 * Does nothing; the items stay readable after release, unlike Play services.
	 */
	public void release() {
	}

	@Override
	public int a() {
		return getCount();
	}

	@Override
	public Metadata b(int index) {
		return get(index);
	}

	@Override
	public void b() {
		release();
	}
}
