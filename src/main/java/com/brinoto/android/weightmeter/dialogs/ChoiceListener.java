package com.brinoto.android.weightmeter.dialogs;

import android.support.v4.app.DialogFragment;

/**************************************************************************************************
 ChoiceListener interface
 **************************************************************************************************
 Interface for return values from single choice list dialog.
 **************************************************************************************************/

public interface ChoiceListener {
    /**
     * which is the tapped row index in the string array, not an id from an id array.
     */
    void onIdPicked(DialogFragment dialog, int which);
}
