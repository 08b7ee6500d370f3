/*
 * Positive-button handler for the CSV export dialog. On click it looks up the four spinners in the
 * shown dialog, reads their selected positions and forwards them, with the user id stored at
 * construction, to the static listener of CsvExportDialogFragment.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;

import com.brinoto.android.weightmeterfree.R;

class CsvExportWriteListener implements DialogInterface.OnClickListener {
	private final long userId;
	
	final CsvExportDialogFragment fragment;
	
	CsvExportWriteListener (CsvExportDialogFragment fragment, long userId) {
		this.fragment = fragment;
		this.userId = userId;
	}
		
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The cast holds because CsvExportDialogFragment builds its dialog with
		// AlertDialog.Builder.
		AlertDialog alertDialog = (AlertDialog)dialog;
		
		Spinner dataSpinnerWeightUnit = (Spinner)alertDialog.findViewById(R.id.dialog_homeCsvExport_weightUnitSpinner);
		Spinner dataSpinnerDateFormat = (Spinner)alertDialog.findViewById(R.id.dialog_homeCsvExport_dateFormatSpinner);
		Spinner dataSpinnerDataSeparator = (Spinner)alertDialog.findViewById(R.id.dialog_homeCsvExport_dataSeparatorSpinner);
		Spinner dataSpinnerDataSorting = (Spinner)alertDialog.findViewById(R.id.dialog_homeCsvExport_dataSortingSpinner);
		
		int weightUnitIntFormat = dataSpinnerWeightUnit.getSelectedItemPosition();
		
		int dateFormatIntFormat = dataSpinnerDateFormat.getSelectedItemPosition();
		
		int separatorIntFormat = dataSpinnerDataSeparator.getSelectedItemPosition();
		
		int sortingIntFormat = dataSpinnerDataSorting.getSelectedItemPosition();
		
		// Positions are passed as raw indices into the array resources, e.g. the third separator
		// entry arrives as 2; the listener must already be bound or this call fails.
		CsvExportDialogFragment.listener.onCsvExportRequested(fragment, userId, weightUnitIntFormat, dateFormatIntFormat, separatorIntFormat, sortingIntFormat);
	}

}
