/*
 * Shows a message with one positive button and makes no callback to an activity. Two factories
 * store the message either as a resource id or as text. onCreateDialog uses the id first, then the
 * text, and otherwise shows a generic error string.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog.Builder;

import com.brinoto.android.weightmeterfree.R;

public class PositiveMessageDialog extends DialogFragment {
	public static PositiveMessageDialog newInstance(int iconId, int titleId, int messageId, int buttonPositiveLabelResId) {
		PositiveMessageDialog dialog = new PositiveMessageDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("iconId",iconId);
		bundle.putInt("titleId",titleId);
		bundle.putInt("positiveButtonId",buttonPositiveLabelResId);
		bundle.putInt("messageId",messageId);
		dialog.setArguments(bundle);
		return dialog;
	}
	/**
	 * Leaves messageId unset, so onCreateDialog reads -1 and uses the text.
	 */
	public static PositiveMessageDialog newInstance(int iconId, int titleId, CharSequence message, int buttonPositiveLabelResId) {
		PositiveMessageDialog dialog = new PositiveMessageDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("iconId",iconId);
		bundle.putInt("titleId",titleId);
		bundle.putInt("positiveButtonId",buttonPositiveLabelResId);
		bundle.putCharSequence("message",message);
		dialog.setArguments(bundle);
		return dialog;
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int iconId = getArguments().getInt("iconId", -1);
		int titleId = getArguments().getInt("titleId", -1);
		// Neither factory stores title text, so this reads null and the title comes only from a
		// positive titleId.
		CharSequence title = getArguments().getCharSequence("title");
		int messageId = getArguments().getInt("messageId", -1);
		CharSequence message = getArguments().getCharSequence("message");
		int buttonPositiveId = getArguments().getInt("positiveButtonId");
		Builder builder = new Builder(getActivity());
		// Icon and title ids of 0 or less are treated as not given.
		if (iconId > 0) builder.setIcon(iconId);
		if (titleId > 0) builder.setTitle(titleId);
		else if (title != null) builder.setTitle(title);
		if (messageId > 0) builder.setMessage(messageId);
		else if (message != null) builder.setMessage(message);
		else builder.setMessage(R.string.general_textSomethingWentWrongPleaseTryAgain);
		builder.setPositiveButton(buttonPositiveId, new PositiveMessageButtonListener(this));
		return builder.create();
	}
}
