// Stand-in for Play Services' query Filters: and, eq.
package com.google.android.gms.drive.query;

public class Filters {

	public static Filter and(Filter... filters) {
		return new Filter(null, null, filters);
	}

	public static Filter eq(String field, Object value) {
		return new Filter(field, value, null);
	}
}
