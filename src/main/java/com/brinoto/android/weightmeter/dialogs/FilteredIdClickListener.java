/*
 * Item-click handler for the filtered id list that maps the tapped row to its id and reports that
 * id instead of the row index.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.content.DialogInterface;

/**************************************************************************************************
 FilteredIdClickListener class
 **************************************************************************************************
 OnClickListener for id of selected list array item.
 **************************************************************************************************/

class FilteredIdClickListener implements DialogInterface.OnClickListener {
    final FilteredIdListDialogFragment owner;
    FilteredIdClickListener(FilteredIdListDialogFragment owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the row position in the shown list, and shownIds[which] turns it into an id;
        // e.g. with shownIds {10,30}, a tap on the second row reports 30.
        FilteredIdListDialogFragment.listener.onIdPicked(owner, owner.shownIds[which]);
        // Dismisses only after the callback has run.
        owner.dismiss();
    }
}
