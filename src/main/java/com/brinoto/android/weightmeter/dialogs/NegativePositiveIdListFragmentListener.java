/*
 * Receives the dialog and its stored id array on a positive click.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.support.v4.app.DialogFragment;

public interface NegativePositiveIdListFragmentListener {
	public void onPositiveClicked(DialogFragment dialog, long[] ids);
}
