/*
 * When the watched view loses focus, reads the weight from its field, then updates the slider and
 * the result, so values typed without pressing Done still take effect.
 */
package com.brinoto.android.weightmeter;

import android.view.View;

class CalculateIdealWeightFocusListener implements View.OnFocusChangeListener
{
    final CalculateIdealWeightActivity activity;

    CalculateIdealWeightFocusListener(CalculateIdealWeightActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if (!hasFocus)
        {
            activity.readWeightFromField();
            activity.updateSlider();
            activity.updateResult();
        }
    }
}
