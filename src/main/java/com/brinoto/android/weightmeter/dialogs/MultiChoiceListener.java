/*
 * Toggle handler that copies each checkbox change into the fragment's checkedItems array, so the
 * positive button and saved state see the latest checks.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.content.DialogInterface;

/**************************************************************************************************
 MultiChoiceListener class
 **************************************************************************************************
 OnMultiChoiceClickListener for indexes of selected check box items.
 Stores check states.
 **************************************************************************************************/

class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final MultiChoiceDialogFragment owner;

    MultiChoiceListener(MultiChoiceDialogFragment owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which is the row index, within checkedItems because both are sized from the same label
        // array.
        owner.checkedItems[which] = isChecked;
    }
}
