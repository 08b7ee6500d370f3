/*
 * Passes each new slider value and the activity's abdomenEdit field to formatAndShowLength, and
 * stores the returned value in the activity's abdomenValue field.
 */
package com.brinoto.android.weightmeter;

import com.brinoto.android.weightmeter.widgets.FloatValueChangeListener;

class BodyFatEditTertiarySliderListener implements FloatValueChangeListener
{
    final BodyFatEditActivity activity;

    BodyFatEditTertiarySliderListener(BodyFatEditActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onFloatValueChanged(double newValue)
    {
        activity.abdomenValue = activity.formatAndShowLength(newValue, activity.abdomenEdit);
    }
}
