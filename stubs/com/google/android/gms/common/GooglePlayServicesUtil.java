// Stand-in for Play Services' GooglePlayServicesUtil: a plain error dialog.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GooglePlayServicesUtil {

	/**
	 * requestCode is ignored and the dialog offers no way to resolve the error.
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage("The cloud account is not available on this device (error " + errorCode + ").")
				.setPositiveButton(android.R.string.ok, null).create();
	}
}
