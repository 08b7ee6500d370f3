/*
 * Reports the tapped row of the single-choice icon list and then dismisses the dialog, because
 * single-choice alert lists do not close on their own when a row is tapped.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.content.DialogInterface;

class SingleChoiceClickListener implements DialogInterface.OnClickListener
{
    SingleChoiceClickListener(ListWithIconsDialog fragment)
    {
        this.fragment = fragment;
    }
	public void onClick(DialogInterface dialog, int position)
	{
		ListWithIconsDialog.listener.onItemSelected(fragment, position);
		fragment.dismiss();
	}
	final ListWithIconsDialog fragment;
}
