/*
 * Receives the dialog and the row position picked from the icon list.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.support.v4.app.DialogFragment;

public interface ListWithIconsFragmentListener {
	public void onItemSelected(DialogFragment dialog, int which);
}
