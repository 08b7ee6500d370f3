// Stand-in for Play Services' obfuscated query Filters (drive.query.a): a(Filter...) and, a(field, value) eq.
package com.google.android.gms.drive.query;

public class a {

	public static Filter a(Filter... filters) {
		return Filters.and(filters);
	}

	public static Filter a(String field, Object value) {
		return Filters.eq(field, value);
	}
}
