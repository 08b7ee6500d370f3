/*
 * Passes each new slider value and the activity's neckEdit field to formatAndShowLength, and
 * stores the returned value in the activity's neckValue field.
 */
package com.brinoto.android.weightmeter;

import com.brinoto.android.weightmeter.widgets.FloatValueChangeListener;

class BodyFatEditSecondarySliderListener implements FloatValueChangeListener
{
    final BodyFatEditActivity activity;

    BodyFatEditSecondarySliderListener(BodyFatEditActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onFloatValueChanged(double newValue)
    {
        activity.neckValue = activity.formatAndShowLength(newValue, activity.neckEdit);
    }
}
