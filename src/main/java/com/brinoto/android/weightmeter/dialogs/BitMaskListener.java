/*
 * Callback contract through which a multi-choice dialog reports its checked rows as one int, with
 * bit i set when row i is checked.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.support.v4.app.DialogFragment;

/***************************************************************************************************
 BitMaskListener interface
 ***************************************************************************************************
 Interface for return value as bit mask.
 **************************************************************************************************/

public interface BitMaskListener {
    /**
     * dialog identifies which fragment sent the mask.
     */
    void onBitMaskPicked(DialogFragment dialog, int bitMask);
}
