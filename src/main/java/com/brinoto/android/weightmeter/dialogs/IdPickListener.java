package com.brinoto.android.weightmeter.dialogs;

import android.support.v4.app.DialogFragment;

/***************************************************************************************************
 IdPickListener interface
 ***************************************************************************************************
 Interface for version that uses item and id arrays to get automatically get value instead of
 index.
 **************************************************************************************************/

public interface IdPickListener {
    /**
     * whichId comes from the id array given to newInstance, or is the row index when that array is
     * null or its length differs.
     */
    void onIdPicked(DialogFragment dialog, int whichId);
}
