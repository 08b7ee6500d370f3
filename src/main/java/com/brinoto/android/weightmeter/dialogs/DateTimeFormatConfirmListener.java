/*
 * Positive-button handler for the date/time format dialog. It reads the edit text of the shown
 * dialog and passes that text, with the fragment's stored position, to the static listener.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.brinoto.android.weightmeterfree.R;

class DateTimeFormatConfirmListener implements DialogInterface.OnClickListener {

	final DateTimeFormatDialogFragment fragment;
	
	DateTimeFormatConfirmListener (DateTimeFormatDialogFragment fragment) {
		this.fragment= fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		AlertDialog alertDialog = (AlertDialog)dialog;
		
		EditText dialog_csvDateAndTimeFormat_editText = (EditText)alertDialog.findViewById(R.id.dialog_csvDateAndTimeFormat_editText);
		// The position was copied from the "pos" argument in onCreateDialog, so the caller gets
		// back the same value it passed to newInstance.
		DateTimeFormatDialogFragment.listener.onDateTimeFormatEntered (fragment, dialog_csvDateAndTimeFormat_editText.getText().toString(), fragment.position);
		
	}

}
