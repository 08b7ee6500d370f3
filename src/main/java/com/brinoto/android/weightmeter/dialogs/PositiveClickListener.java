/*
 * Positive-button handler for MultiChoiceDialogFragment that packs the current check states into
 * an int and reports it.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.content.DialogInterface;

/**************************************************************************************************
 PositiveClickListener class
 **************************************************************************************************
 OnClickListener for positive buttons.
 **************************************************************************************************/

class PositiveClickListener implements DialogInterface.OnClickListener {
    final MultiChoiceDialogFragment owner;
    PositiveClickListener(MultiChoiceDialogFragment owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Starts at zero, so no checked rows give 0; e.g. checks {true,false,true} set bits 0 and
        // 2 for a mask of 5, the reverse of the fragment's unpacking.
        int bitMask = 0;
        int length = owner.checkedItems.length;
        for (int i=0; i<length; i++) {
            if (owner.checkedItems[i]) {
                bitMask = bitMask | (1 << i);
            }
        }
        MultiChoiceDialogFragment.listener.onBitMaskPicked(owner, bitMask);
    }
}
