/*
 * Handles a tap in the plain icon list by passing the tapped position to the listener stored on
 * the dialog class, then dismissing the dialog.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.content.DialogInterface;

class IconItemClickListener implements DialogInterface.OnClickListener
{
	IconItemClickListener(ListWithIconsDialog fragment){
		this.fragment = fragment;
	}
	public void onClick(DialogInterface dialog, int position)
	{
		ListWithIconsDialog.listener.onItemSelected(fragment, position);
		fragment.dismiss();
	}
	final ListWithIconsDialog fragment;
}
