/*
 * Shows a message dialog with negative, neutral and positive buttons. The factory stores the
 * activity as the shared listener and packs the icon, the button labels, the title and the message
 * text into arguments. onCreateDialog rebuilds the alert from those arguments. Neutral and
 * positive clicks reach the listener through their button listeners, while the negative button
 * does nothing.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog.Builder;

import com.brinoto.android.weightmeterfree.R;

public class NegativeNeutralPositiveDialog extends DialogFragment {
	static NegativeNeutralPositiveFragmentListener listener;
	public static void attachListener(Activity activity) {
		try {
			listener = (NegativeNeutralPositiveFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement NegativeNeutralPositiveFragmentFragmentListener");
		}
	}
	/**
	 * The activity must implement the listener interface; otherwise attachListener throws
	 * ClassCastException before any dialog is made.
	 */
	public static NegativeNeutralPositiveDialog newInstance(Activity activity, int iconId, int buttonNegativeLabelResId, int buttonNeutralLabelResId, int buttonPositiveLabelResId, CharSequence titleText, CharSequence messageText) {
		attachListener(activity);
		NegativeNeutralPositiveDialog dialog = new NegativeNeutralPositiveDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("iconId",iconId);
		bundle.putInt("negativeButtonId",buttonNegativeLabelResId);
		bundle.putInt("neutralButtonId",buttonNeutralLabelResId);
		bundle.putInt("positiveButtonId",buttonPositiveLabelResId);
		bundle.putCharSequence("title",titleText);
		bundle.putCharSequence("message",messageText);
		dialog.setArguments(bundle);
		return dialog;
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int iconId = getArguments().getInt("iconId", -1);
		int buttonNegativeId = getArguments().getInt("negativeButtonId");
		int buttonNeutralId = getArguments().getInt("neutralButtonId");
		int buttonPositiveId = getArguments().getInt("positiveButtonId");
		// The title and message ids default to -1 when absent, and the > 0 tests then fall back to
		// the text values.
		int titleId = getArguments().getInt("titleId", -1);
		CharSequence title = getArguments().getCharSequence("title");
		int messageId = getArguments().getInt("messageId", -1);
		CharSequence message = getArguments().getCharSequence("message");
		Builder builder = new Builder(getActivity());
		if (iconId > 0) builder.setIcon(iconId);
		if (titleId > 0) builder.setTitle(titleId);
		else if (title != null) builder.setTitle(title);
		// With neither a message id nor message text, the dialog shows a generic error string
		// instead of an empty body.
		if (messageId > 0) builder.setMessage(messageId);
		else if (message != null) builder.setMessage(message);
		else builder.setMessage(R.string.general_textSomethingWentWrongPleaseTryAgain);
		builder.setNegativeButton(buttonNegativeId, new NegativeButtonListener(this));
		builder.setNeutralButton(buttonNeutralId, new NeutralButtonListener(this));
		builder.setPositiveButton(buttonPositiveId, new PositiveButtonListener(this));
		return builder.create();
	}
}
