/*
 * Neutral and positive button callbacks of the three-button dialog; the negative button has none.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.support.v4.app.DialogFragment;

public interface NegativeNeutralPositiveFragmentListener {
	public void onPositiveClicked(DialogFragment dialog);
	public void onNeutralClicked(DialogFragment dialog);
}
