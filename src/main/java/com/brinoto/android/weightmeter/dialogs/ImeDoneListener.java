package com.brinoto.android.weightmeter.dialogs;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/***************************************************************************************************
 ImeDoneListener class
 ***************************************************************************************************
 Editor listener for keyboard done button.
 ***************************************************************************************************
 When button is pressed data from edit text box is parsed and slider position is updated.
 **************************************************************************************************/

class ImeDoneListener implements TextView.OnEditorActionListener {
    /**
     * The owning fragment does the parsing and slider update; this listener only decides when they
     * run.
     */
    final InputValueFragment owner;
    ImeDoneListener(InputValueFragment owner) {
        this.owner = owner;
    }
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action is handled; any other editor action passes through untouched.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            owner.parseEditText();
            owner.updateSlider();
        }
        // Returning false leaves the action unconsumed, so the default Done handling still runs
        // after the value is taken.
        return false;
    }
}
