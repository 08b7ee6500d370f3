/*
 * Shows an alert whose message sits in an inflated layout, so links in the message can be tapped.
 * The factory packs the icon, the title id, the button label and the message text into arguments,
 * and sets no listener. onCreateDialog puts the message into the layout's text view and gives the
 * alert a single positive button.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog.Builder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brinoto.android.weightmeterfree.R;

public class PositiveLinksDialog extends DialogFragment {
	public static PositiveLinksDialog newInstance(int iconId, int titleId, CharSequence message, int buttonPositiveLabelResId) {
		PositiveLinksDialog dialog = new PositiveLinksDialog();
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
		// Title text and message id are read with null and -1 as defaults when absent, so the
		// tests below fall through to the title id and the message text.
		CharSequence title = getArguments().getCharSequence("title");
		int messageId = getArguments().getInt("messageId", -1);
		CharSequence message = getArguments().getCharSequence("message");
		int buttonPositiveId = getArguments().getInt("positiveButtonId");
		Builder builder = new Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.ui_dialog_positive_with_links, null);
		TextView textView = (TextView)view.findViewById(R.id.dialog_positiveWithLinks_message);
		builder.setView(view);
		if (iconId > 0) builder.setIcon(iconId);
		if (titleId > 0) builder.setTitle(titleId);
		else if (title != null) builder.setTitle(title);
		if (messageId > 0) textView.setText(messageId);
		else if (message != null)
		{
			// Keeping the text spannable and setting a link movement method makes its link spans
			// respond to taps.
			textView.setText(message,TextView.BufferType.SPANNABLE);
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
		builder.setPositiveButton(buttonPositiveId, new PositiveLinksButtonListener(this));
		return builder.create();
	}
}
