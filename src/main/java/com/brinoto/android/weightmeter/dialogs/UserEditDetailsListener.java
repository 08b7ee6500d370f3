/*
 * Callback receiving three per-spinner results with three parallel flags from the user details
 * dialog.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.support.v4.app.DialogFragment;

public interface UserEditDetailsListener {
	public void onUserDetailsSaved(DialogFragment fragment, int[] results, boolean[] customItemFlags);
}
