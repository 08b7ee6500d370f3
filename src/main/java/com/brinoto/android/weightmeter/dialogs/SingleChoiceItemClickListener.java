/*
 * Row-click handler for SingleChoiceDialogFragment that reports the tapped index to the shared
 * ChoiceListener and closes the dialog.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.content.DialogInterface;

/**************************************************************************************************
 SingleChoiceItemClickListener class
 **************************************************************************************************
 OnClickListener for index of selected list array item.
 **************************************************************************************************/

class SingleChoiceItemClickListener implements DialogInterface.OnClickListener {
    final SingleChoiceDialogFragment owner;

    SingleChoiceItemClickListener(SingleChoiceDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the index into the resource array, so the activity maps it to a value itself;
        // e.g. a tap on the third row reports 2.
        SingleChoiceDialogFragment.listener.onIdPicked(owner, which);
        owner.dismiss();
    }
}
