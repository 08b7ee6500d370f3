// Stand-in for Play Services' PendingResult: the stand-in's calls run at once, so it holds the result.
package com.google.android.gms.common.api;

public class PendingResult<R> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public R await() {
		return result;
	}

	/** await */
	public R a() {
		return result;
	}
}
