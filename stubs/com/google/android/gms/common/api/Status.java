// Stand-in for Play Services' Status: a status code, 0 for success.
package com.google.android.gms.common.api;

public class Status {
	private final int statusCode;

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public boolean isSuccess() {
		return statusCode == 0;
	}

	/** isSuccess */
	public boolean e() {
		return isSuccess();
	}

	@Override
	public String toString() {
		return "Status{statusCode=" + statusCode + "}";
	}
}
