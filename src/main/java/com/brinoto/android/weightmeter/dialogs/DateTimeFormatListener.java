/*
 * Callback receiving the dialog, the text the user typed and the caller's position value.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.support.v4.app.DialogFragment;

public interface DateTimeFormatListener {
	public void onDateTimeFormatEntered(DialogFragment dialog, String textEnteredByUser, int pos);
}
