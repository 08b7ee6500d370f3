/*
 * Click handler for the negative button of the id-list dialog; it runs no code and reports no ids.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.content.DialogInterface;

class NegativeIdListButtonListener implements DialogInterface.OnClickListener
{
	NegativeIdListButtonListener(NegativePositiveIdListDialog fragment){
		this.fragment = fragment;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
	final NegativePositiveIdListDialog fragment;
}
