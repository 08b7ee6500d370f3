/*
 * Click handler for the single-button message dialog; it runs no code, so the click only closes
 * the dialog.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.content.DialogInterface;

class PositiveMessageButtonListener implements DialogInterface.OnClickListener
{
	PositiveMessageButtonListener(PositiveMessageDialog fragment){
		this.fragment = fragment;
	}
	public void onClick(DialogInterface dialog, int position)
	{
			
	}
	final PositiveMessageDialog fragment;
}
