/*
 * Item-click handler for ItemPickerDialogFragment that reports the tapped row index together with
 * the position the fragment was created with, then dismisses the dialog.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.content.DialogInterface;

/**************************************************************************************************
 ItemPickClickListener class
 **************************************************************************************************
 OnClickListener for index of selected list array item.
 **************************************************************************************************/

class ItemPickClickListener implements DialogInterface.OnClickListener {
    final ItemPickerDialogFragment owner;
    ItemPickClickListener(ItemPickerDialogFragment owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the row index in the resource array; e.g. position 3 and a tap on the second
        // row give onItemPicked(owner, 1, 3).
        ItemPickerDialogFragment.listener.onItemPicked(owner, which, owner.position);
        owner.dismiss();
    }
}
