/*
 * Negative-button handler for the user details dialog that cancels the dialog held by the
 * UserEditDetailsDialog it was created with.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.content.DialogInterface;

class UserEditCancelListener implements DialogInterface.OnClickListener {
	
	final UserEditDetailsDialog fragment;
	
	UserEditCancelListener (UserEditDetailsDialog fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick (DialogInterface dialog, int which) {
		fragment.getDialog().cancel();
		
	}
}
