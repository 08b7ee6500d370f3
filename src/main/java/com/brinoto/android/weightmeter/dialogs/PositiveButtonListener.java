/*
 * Forwards a positive button click, together with its dialog, to the listener stored on the
 * three-button dialog class.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.content.DialogInterface;

class PositiveButtonListener implements DialogInterface.OnClickListener
{
	PositiveButtonListener(NegativeNeutralPositiveDialog fragment){
		this.fragment = fragment;
	}
	public void onClick(DialogInterface dialog, int position)
	{
		NegativeNeutralPositiveDialog.listener.onPositiveClicked(fragment);
	}
	final NegativeNeutralPositiveDialog fragment;
}
