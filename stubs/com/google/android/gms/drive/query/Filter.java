// Stand-in for Play Services' query Filter: a field equal to a value, or all of several filters.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public class Filter {
	private final String field;
	private final Object value;
	private final Filter[] all;

	Filter(String field, Object value, Filter[] all) {
		this.field = field;
		this.value = value;
		this.all = all;
	}

	public boolean matches(Metadata md) {
		if (all != null) {
			for (Filter filter : all) {
				if (!filter.matches(md)) {
					return false;
				}
			}
			return true;
		}
		Object actual = d.a.equals(field) ? md.getTitle() : d.b.equals(field) ? md.getMimeType() : Boolean.valueOf(md.isTrashed());
		return actual.equals(value);
	}
}
