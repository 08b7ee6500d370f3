// Stand-in for Play Services' obfuscated Query.Builder (drive.query.c).
package com.google.android.gms.drive.query;

public class c {
	private Filter filter;

	/** addFilter */
	public c a(Filter filter) {
		this.filter = filter;
		return this;
	}

	/** build */
	public Query a() {
		return new Query(filter);
	}
}
