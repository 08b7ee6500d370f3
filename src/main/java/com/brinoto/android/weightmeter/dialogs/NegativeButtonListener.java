/*
 * Click handler for the negative button of the three-button dialog; it runs no code of its own.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.content.DialogInterface;

class NegativeButtonListener implements DialogInterface.OnClickListener
{
	NegativeButtonListener(NegativeNeutralPositiveDialog fragment){
		this.fragment = fragment;
	}
	public void onClick(DialogInterface dialog, int position)
	{
		
	}
	final NegativeNeutralPositiveDialog fragment;
}
