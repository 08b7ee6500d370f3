/*
 * Cancel-button handler for InputValueFragment that cancels the owner's dialog without reporting
 * any value back.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.content.DialogInterface;

/**************************************************************************************************
 DialogCancelListener
 **************************************************************************************************
 OnClickListener of cancel button of number input dialog box.
 **************************************************************************************************/

class DialogCancelListener implements DialogInterface.OnClickListener {
    final InputValueFragment owner;
    DialogCancelListener(InputValueFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // cancel() rather than dismiss(), so the dialog's cancel path runs and nothing reaches
        // NumberPickListener.
        owner.getDialog().cancel();
    }
}
