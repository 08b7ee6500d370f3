/*
 * Handles the keyboard's Done action on the weight field by reading the entered weight, then
 * moving the slider and recalculating the result in that order, so both reflect the new value.
 */
package com.brinoto.android.weightmeter;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class CalculateIdealWeightEditorActionListener implements TextView.OnEditorActionListener
{
    final CalculateIdealWeightActivity activity;

    CalculateIdealWeightEditorActionListener(CalculateIdealWeightActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            activity.readWeightFromField();
            activity.updateSlider();
            activity.updateResult();
        }
        // Returning false leaves the event unconsumed, so the TextView's default handling for the
        // action still runs.
        return false;
    }
}
