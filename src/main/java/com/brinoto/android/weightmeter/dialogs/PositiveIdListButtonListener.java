/*
 * On a positive click, passes the dialog and the id array it restored in onCreateDialog to the
 * shared listener of the id-list dialog.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.content.DialogInterface;

class PositiveIdListButtonListener implements DialogInterface.OnClickListener
{
	PositiveIdListButtonListener(NegativePositiveIdListDialog fragment){
		this.fragment = fragment;
	}
	@Override
	public void onClick(DialogInterface which, int item) {
		NegativePositiveIdListDialog.listener.onPositiveClicked(fragment, fragment.idList);
	}
	final NegativePositiveIdListDialog fragment;
}
