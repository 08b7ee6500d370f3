/*
 * When text is entered in the weight field, ignores both arguments and rereads the weight from the
 * field itself. It then updates the slider and the result in the same order the other weight
 * listeners use.
 */
package com.brinoto.android.weightmeter;

import com.brinoto.android.weightmeter.widgets.EditTextCompoundBack;
import com.brinoto.android.weightmeter.widgets.TextEditListener;

class CalculateIdealWeightTextListener implements TextEditListener
{
    final CalculateIdealWeightActivity activity;

    CalculateIdealWeightTextListener(CalculateIdealWeightActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onTextEntered(EditTextCompoundBack editText, String enteredText)
    {
        activity.readWeightFromField();
        activity.updateSlider();
        activity.updateResult();
    }
}
