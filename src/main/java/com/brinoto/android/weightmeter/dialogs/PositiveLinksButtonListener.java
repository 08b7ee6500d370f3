/*
 * Click handler for the positive button of the links dialog; it runs no code, so the click only
 * closes the dialog.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.content.DialogInterface;

class PositiveLinksButtonListener implements DialogInterface.OnClickListener
{
	PositiveLinksButtonListener(PositiveLinksDialog fragment){
		this.fragment = fragment;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
	final PositiveLinksDialog fragment;
}
