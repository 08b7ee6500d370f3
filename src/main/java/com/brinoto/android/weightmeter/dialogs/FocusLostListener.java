package com.brinoto.android.weightmeter.dialogs;

import android.view.View;

/**************************************************************************************************
 FocusLostListener class
 **************************************************************************************************
 Focus listener. When focus is lost data from edit text box is parsed and slider position is
 updated.
 **************************************************************************************************/

class FocusLostListener implements View.OnFocusChangeListener {
    final InputValueFragment owner;
    FocusLostListener(InputValueFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only losing focus triggers a parse, so leaving the box commits the typed value even
        // without pressing Done; gaining focus does nothing.
        if (!hasFocus) {
            owner.parseEditText();
            owner.updateSlider();
        }
    }
}
