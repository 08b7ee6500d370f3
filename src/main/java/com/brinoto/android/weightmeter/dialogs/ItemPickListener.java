package com.brinoto.android.weightmeter.dialogs;

import android.support.v4.app.DialogFragment;

/***************************************************************************************************
 ItemPickListener interface
 ***************************************************************************************************
 Interface for return values from version that only uses single list array.
 **************************************************************************************************/

public interface ItemPickListener {
    /**
     * whichItem is the clicked row index; position echoes the value passed to newInstance.
     */
    void onItemPicked(DialogFragment dialog, int whichItem, int position);
}
