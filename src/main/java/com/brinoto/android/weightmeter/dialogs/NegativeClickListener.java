/*
 * Negative-button handler for MultiChoiceDialogFragment that does nothing itself; the AlertDialog
 * closes after the click and no mask reaches BitMaskListener, so the caller sees no change.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.content.DialogInterface;

/**************************************************************************************************
 NegativeClickListener class
 **************************************************************************************************
 OnClickListener for negative buttons.
 **************************************************************************************************/

class NegativeClickListener implements DialogInterface.OnClickListener {
    final MultiChoiceDialogFragment owner;

    NegativeClickListener(MultiChoiceDialogFragment owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        //Dismiss dialog
    }
}
