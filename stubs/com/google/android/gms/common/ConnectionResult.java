// Stand-in for Play Services' ConnectionResult: an error code without a resolution.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
	/** The account is not one that Android's AccountManager holds. */
	public static final int INVALID_ACCOUNT = 5;
	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	/** hasResolution: the stand-in offers none. */
	public boolean a() {
		return false;
	}

	/** getErrorCode */
	public int c() {
		return errorCode;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		throw new IntentSender.SendIntentException("no resolution for error " + errorCode);
	}

	@Override
	public String toString() {
		return "ConnectionResult{statusCode=" + errorCode + ", resolution=null}";
	}
}
