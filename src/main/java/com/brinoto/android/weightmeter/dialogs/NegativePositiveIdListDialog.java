/*
 * Asks the user to confirm an action on a list of ids, using negative and positive buttons. Two
 * factories store either resource ids or text for the title and message, store the ids with them,
 * and set the activity as the shared listener. onCreateDialog restores the ids onto the fragment,
 * so the positive button listener can hand them to the listener; the negative button reports
 * nothing.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog.Builder;

import com.brinoto.android.weightmeterfree.R;

public class NegativePositiveIdListDialog extends DialogFragment {
	static NegativePositiveIdListFragmentListener listener;
	public static void attachListener(Activity activity) {
		try {
			listener = (NegativePositiveIdListFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement NegativePositiveFragmentListener");
		}
	}
	/**
	 * Stores no title or message text, so when an id is 0 or less the title is left out and the
	 * message falls back.
	 */
	public static NegativePositiveIdListDialog newInstance(Activity activity, int iconId, int buttonNegativeLabelResId, int buttonPositiveLabelResId, int titleId, int messageId, long[] ids) {
		attachListener(activity);
		NegativePositiveIdListDialog dialog = new NegativePositiveIdListDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("iconId",iconId);
		bundle.putInt("negativeButtonId",buttonNegativeLabelResId);
		bundle.putInt("positiveButtonId",buttonPositiveLabelResId);
		bundle.putInt("titleId",titleId);
		bundle.putInt("messageId",messageId);
		bundle.putLongArray("idList",ids);
		dialog.setArguments(bundle);
		return dialog;
	}
	/**
	 * Stores no titleId or messageId, so onCreateDialog reads them as -1 and uses the text values
	 * instead.
	 */
	public static NegativePositiveIdListDialog newInstance(Activity activity, int iconId, int buttonNegativeLabelResId, int buttonPositiveLabelResId, CharSequence title, CharSequence message, long[] ids) {
		attachListener(activity);
		NegativePositiveIdListDialog dialog = new NegativePositiveIdListDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("iconId",iconId);
		bundle.putInt("negativeButtonId",buttonNegativeLabelResId);
		bundle.putInt("positiveButtonId",buttonPositiveLabelResId);
		bundle.putCharSequence("title",title);
		bundle.putCharSequence("message",message);
		bundle.putLongArray("idList",ids);
		dialog.setArguments(bundle);
		return dialog;
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		int iconId = args.getInt("iconId", -1);
		int buttonNegativeId = args.getInt("negativeButtonId");
		int buttonPositiveId = args.getInt("positiveButtonId");
		int titleId = args.getInt("titleId", -1);
		CharSequence title = args.getCharSequence("title");
		int messageId = args.getInt("messageId", -1);
		CharSequence message = args.getCharSequence("message");
		// Kept on the fragment because the positive button listener reads it from there when
		// clicked; a null array in the arguments passes through unchanged.
		idList = args.getLongArray("idList");
		Builder builder = new Builder(getActivity());
		if (iconId > 0) builder.setIcon(iconId);
		// A resource id wins over text; with neither, the title stays unset, while the message
		// falls back to a generic error string.
		if (titleId > 0) builder.setTitle(titleId);
		else if (title != null) builder.setTitle(title);
		if (messageId > 0) builder.setMessage(messageId);
		else if (message != null) builder.setMessage(message);
		else builder.setMessage(R.string.general_textSomethingWentWrongPleaseTryAgain);
		builder.setNegativeButton(buttonNegativeId, new NegativeIdListButtonListener(this));
		builder.setPositiveButton(buttonPositiveId, new PositiveIdListButtonListener(this));
		return builder.create();
	}
	long[] idList;
}
