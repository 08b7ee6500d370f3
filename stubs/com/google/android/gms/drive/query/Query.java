// Stand-in for Play Services' Query: the filter the children of a folder must pass.
package com.google.android.gms.drive.query;

public class Query {
	private final Filter filter;

	Query(Filter filter) {
		this.filter = filter;
	}

	public Filter getFilter() {
		return filter;
	}

	public static class Builder extends c {

		public Builder addFilter(Filter filter) {
			a(filter);
			return this;
		}

		public Query build() {
			return a();
		}
	}
}
