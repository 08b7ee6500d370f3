/*
 * Passes each new slider value and the activity's femaleNeckEdit field to formatAndShowLength, and
 * stores the returned value in the activity's neckValue field.
 */
package com.brinoto.android.weightmeter;

import com.brinoto.android.weightmeter.widgets.FloatValueChangeListener;

class BodyFatEditQuaternarySliderListener implements FloatValueChangeListener
{
    final BodyFatEditActivity activity;

    BodyFatEditQuaternarySliderListener(BodyFatEditActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onFloatValueChanged(double newValue)
    {
        activity.neckValue = activity.formatAndShowLength(newValue, activity.femaleNeckEdit);
    }
}
