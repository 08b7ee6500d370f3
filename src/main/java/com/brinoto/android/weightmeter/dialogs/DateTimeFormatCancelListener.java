/*
 * Negative-button handler for the date/time format dialog; it does nothing itself and relies on
 * the dialog dismissing after a button click.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.content.DialogInterface;

class DateTimeFormatCancelListener implements DialogInterface.OnClickListener {

	final DateTimeFormatDialogFragment fragment;
	
	DateTimeFormatCancelListener (DateTimeFormatDialogFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick (DialogInterface dialog, int which) {
		// Nothing to do here
	}

}
