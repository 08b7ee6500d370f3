package com.brinoto.android.weightmeter.dialogs;

import com.brinoto.android.weightmeter.widgets.EditTextCompoundBack;
import com.brinoto.android.weightmeter.widgets.TextEditListener;

/***************************************************************************************************
 TextChangeListener class
 ***************************************************************************************************
 Listener for compound edit text. When text is entered data from edit text box is parsed and
 slider position is updated.
 **************************************************************************************************/

class TextChangeListener implements TextEditListener {
    final InputValueFragment owner;

    TextChangeListener(InputValueFragment owner) {
        this.owner = owner;
    }

    /**
     * Runs when the compound edit text reports entered text; parses, then moves the slider, in the
     * same order as the Done, focus and confirm paths.
     */
    @Override
    public void onTextEntered(EditTextCompoundBack edit, String text) {
        owner.parseEditText();
        owner.updateSlider();
    }
}
