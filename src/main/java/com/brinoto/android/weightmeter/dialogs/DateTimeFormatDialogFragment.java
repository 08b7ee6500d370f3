/*
 * Builds a one-field dialog for entering a date and time format. newInstance binds the activity as
 * a static listener and stores resource ids, initial text and a position in the arguments.
 * onCreateDialog reads them back, sets the icon, title, hint and text only when they are given,
 * and wires the cancel and confirm handlers. The confirm handler reports the typed text and the
 * stored position, so the caller can tell which entry the text belongs to.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.brinoto.android.weightmeterfree.R;

public class DateTimeFormatDialogFragment extends DialogFragment {	
	
	/*
	 * Static code section
	 */
	
	public static DateTimeFormatDialogFragment newInstance (Activity callerActivity, int iconId, int negativeButtonId, int positiveButtonId, int titleId, int textEditHintId, String textEditText, int pos) {
		bindListener (callerActivity);
		
		DateTimeFormatDialogFragment dialogFragment = new DateTimeFormatDialogFragment ();
		
		Bundle arguments = new Bundle ();
		arguments.putInt("iconId", iconId);
		arguments.putInt("negativeButtonId", negativeButtonId);
		arguments.putInt("positiveButtonId", positiveButtonId);
		arguments.putInt("titleId", titleId);
		arguments.putInt("textEditHintId", textEditHintId);
		arguments.putString("textEditText", textEditText);
		arguments.putInt("pos", pos);
		
		dialogFragment.setArguments(arguments);
		
		return dialogFragment;
	}
	
	/**
	 * Static and shared by all instances: the activity bound last receives every confirmed text.
	 */
	static DateTimeFormatListener listener;
	public static void bindListener(Activity callerActivity) {
		try {
			listener = (DateTimeFormatListener)callerActivity;
		}
		catch (ClassCastException E) {
			throw new ClassCastException (callerActivity.toString() + " must implement ListChoiceFragment");
		}
	}
	
	/**
	 * Filled in onCreateDialog and read by DateTimeFormatConfirmListener; it stays 0 until the
	 * dialog has been created.
	 */
	int position;
	/*
	 * Overriden methods
	 */
	
	@Override
	public Dialog onCreateDialog (Bundle savedInstanceState) {
		Bundle arguments = getArguments ();
		int iconId = arguments.getInt ("iconId");
		int titleId = arguments.getInt ("titleId");
		int negativeButtonId = arguments.getInt ("negativeButtonId");
		int positiveButtonId = arguments.getInt ("positiveButtonId");
		int textEditHintId = arguments.getInt ("textEditHintId");
		String textEditText = arguments.getString ("textEditText");
		position = arguments.getInt ("pos");
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder (getActivity ());
		
		LayoutInflater layoutInflater = getActivity ().getLayoutInflater ();
		View dialogLayout = layoutInflater.inflate (R.layout.ui_dialog_csv_date_and_time_format, null);
		
		// A missing argument reads as 0, so passing 0 (or a negative id) leaves out the icon; the
		// same rule applies to the title and hint.
		if (iconId > 0)
			dialogBuilder.setIcon(iconId);
		
		if (titleId > 0)
			dialogBuilder.setTitle(titleId);
		
		if (textEditHintId > 0) {
			EditText editText = (EditText)dialogLayout.findViewById(R.id.dialog_csvDateAndTimeFormat_editText);
			editText.setHint(textEditHintId);
		}
		
		// A null initial text leaves the field empty.
		if (textEditText != null) {
			EditText editText = (EditText)dialogLayout.findViewById(R.id.dialog_csvDateAndTimeFormat_editText);
			editText.setText(textEditText);
			// Puts the cursor after the preset text, e.g. at 10 for "dd.MM.yyyy", so typing
			// appends rather than inserts at the start.
			editText.setSelection(editText.getText().length());
		}
		
		dialogBuilder.setView(dialogLayout);
		
		// The button label ids are not checked like the others, so callers must always pass valid
		// string resources.
		dialogBuilder.setNegativeButton(negativeButtonId, new DateTimeFormatCancelListener (this));
		dialogBuilder.setPositiveButton(positiveButtonId, new DateTimeFormatConfirmListener (this));
		
		return dialogBuilder.create ();
	}
}
