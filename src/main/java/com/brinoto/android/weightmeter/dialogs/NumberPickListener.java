/*
 * Callback through which the number input dialog hands back the chosen value together with the
 * customItemId it was opened for.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.support.v4.app.DialogFragment;

/***************************************************************************************************
 NumberPickListener interface
 ***************************************************************************************************
 Interface for InputValueFragment.
 **************************************************************************************************/

public interface NumberPickListener {
    void onValuesPicked(DialogFragment dialog, long customItemId, double value);
}
