/*
 * Positive-button handler for InputValueFragment that runs the owner's text parse and slider
 * update, then hands customItemId and value to the shared NumberPickListener.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.content.DialogInterface;

/***************************************************************************************************
 DialogConfirmListener class
 ***************************************************************************************************
 OnClickListener of positive button of InputValueFragment.
 **************************************************************************************************/

class DialogConfirmListener implements DialogInterface.OnClickListener {
    final InputValueFragment owner;
    DialogConfirmListener(InputValueFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.parseEditText();
        owner.updateSlider();
        // Runs last, so the callback sees whatever the two preceding calls left in owner.value;
        // listener is a static field, shared by every InputValueFragment.
        InputValueFragment.listener.onValuesPicked(owner, owner.customItemId, owner.value);
    }
}
