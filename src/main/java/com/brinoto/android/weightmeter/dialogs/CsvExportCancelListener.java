/*
 * Negative-button handler for the CSV export dialog that cancels the dialog owned by the fragment
 * it was built with.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.content.DialogInterface;

class CsvExportCancelListener implements DialogInterface.OnClickListener {
	
	final CsvExportDialogFragment fragment;
	
	CsvExportCancelListener (CsvExportDialogFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick (DialogInterface dialog, int which) {
		fragment.getDialog ().cancel();
	}
}
