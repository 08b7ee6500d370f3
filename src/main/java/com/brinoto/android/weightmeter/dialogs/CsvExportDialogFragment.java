/*
 * Builds the CSV export dialog and gets its settings back to the calling activity. newInstance
 * binds the activity as a static listener and packs the user id and preselected indices into the
 * fragment arguments. onCreateDialog reads them back, fills four spinners from array resources,
 * preselects three of them and attaches the cancel and write button handlers. The write handler
 * reads the spinner positions at click time and reports them through the static listener.
 * newInstance or bindListener must therefore run before the write button is pressed.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.brinoto.android.weightmeterfree.R;

public class CsvExportDialogFragment extends DialogFragment {

	/*
	 * Static code section
	 */
	
	public static CsvExportDialogFragment newInstance (Activity callerActivity, long userId, int weightUnitId, int dateFormatId, int dataSortingId) {
		// Binding happens before the fragment exists, so an activity of the wrong type fails here
		// rather than when the user presses write.
		bindListener (callerActivity);
		
		CsvExportDialogFragment dialogFragment = new CsvExportDialogFragment ();
		
		Bundle arguments = new Bundle ();
		arguments.putLong("userId", userId);
		arguments.putInt("weightUnitId", weightUnitId);
		arguments.putInt("dateFormatId", dateFormatId);
		arguments.putInt("sortingFormatId", dataSortingId);
		
		dialogFragment.setArguments(arguments);
		
		return dialogFragment;
	}
	
	/**
	 * Static and shared by all instances: it holds whichever activity was bound last, and
	 * CsvExportWriteListener reads it directly when the write button is clicked.
	 */
	static CsvExportListener listener;
	public static void bindListener(Activity callerActivity) {
		try {
			// A failed cast is rethrown with the activity's string form so the offending caller
			// shows in the message.
			listener = (CsvExportListener)callerActivity;
		}
		catch (ClassCastException E) {
			throw new ClassCastException (callerActivity.toString() + " must implement WriteCsvFragmentListener");
		}
	}
	
	/*
	 * Overriden methods
	 */
	
	@Override
	public Dialog onCreateDialog (Bundle savedInstanceState) {
		long userId = getArguments().getLong("userId");
		// Missing keys give 0 for weight unit and date format and 1 for sorting; a missing user id
		// reads as 0.
		int weightUnitId = getArguments().getInt("weightUnitId", 0);
		int dateFormatId = getArguments().getInt("dateFormatId", 0);
		int dataSortingId = getArguments().getInt("sortingFormatId", 1);
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder (getActivity ());
		
		LayoutInflater layoutInflater = getActivity ().getLayoutInflater ();
		// Inflated without a parent because the AlertDialog supplies the container once setView is
		// called.
		View dialogLayout = layoutInflater.inflate (R.layout.ui_dialog_csv_export, null);
		
		Spinner weightUnitSpinner = (Spinner)dialogLayout.findViewById(R.id.dialog_homeCsvExport_weightUnitSpinner);
		
		ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.array_weightUnitsWithDescription, android.R.layout.simple_spinner_item);
		arrayAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
		weightUnitSpinner.setAdapter(arrayAdapter);
		// The id is used directly as a spinner position, so callers must pass indices in the order
		// of the array resource, e.g. 1 selects its second entry.
		weightUnitSpinner.setSelection(weightUnitId);
		
		Spinner dateFormatSpinner = (Spinner)dialogLayout.findViewById(R.id.dialog_homeCsvExport_dateFormatSpinner);
		arrayAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.array_dateFormat, android.R.layout.simple_spinner_item);
		arrayAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
		dateFormatSpinner.setAdapter(arrayAdapter);
		dateFormatSpinner.setSelection(dateFormatId);
		
		Spinner dataSeparatorSpinner = (Spinner)dialogLayout.findViewById(R.id.dialog_homeCsvExport_dataSeparatorSpinner);
		arrayAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.array_separatorsWithDescription, android.R.layout.simple_spinner_item);
		arrayAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
		// The separator spinner gets no preselection, so it opens on its first entry.
		dataSeparatorSpinner.setAdapter(arrayAdapter);
		
		Spinner dataSortingSpinner = (Spinner)dialogLayout.findViewById(R.id.dialog_homeCsvExport_dataSortingSpinner);
		arrayAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.weightRecord_sorting, android.R.layout.simple_spinner_item);
		arrayAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
		dataSortingSpinner.setAdapter(arrayAdapter);
		dataSortingSpinner.setSelection(dataSortingId);
		
		alertDialogBuilder.setView(dialogLayout);
		alertDialogBuilder.setIcon(R.drawable.ic_dialog_write_csv_hl);
		alertDialogBuilder.setTitle(R.string.dialog_ui_home_writeCsvTitle);
		alertDialogBuilder.setNegativeButton(R.string.ui_general_textCancel, new CsvExportCancelListener (this));
		// The user id is captured here; the spinner choices are not, since the write listener
		// reads them from the shown dialog when clicked.
		alertDialogBuilder.setPositiveButton(R.string.ui_general_textWrite, new CsvExportWriteListener(this, userId));
		
		return alertDialogBuilder.create ();
	}
}
