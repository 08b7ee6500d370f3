/*
 * Forwards each new slider value to the activity's setWeight, so dragging the slider changes the
 * weight directly.
 */
package com.brinoto.android.weightmeter;

import com.brinoto.android.weightmeter.widgets.FloatValueChangeListener;

class CalculateIdealWeightSliderListener implements FloatValueChangeListener
{
    final CalculateIdealWeightActivity activity;

    CalculateIdealWeightSliderListener(CalculateIdealWeightActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onFloatValueChanged(double newValue)
    {
        activity.setWeight(newValue);
    }
}
