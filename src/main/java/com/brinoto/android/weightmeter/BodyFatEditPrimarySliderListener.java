/*
 * Passes each new slider value and the activity's heightEdit field to formatAndShowLength, and
 * stores the returned value in the activity's heightValue field.
 */
package com.brinoto.android.weightmeter;

import com.brinoto.android.weightmeter.widgets.FloatValueChangeListener;

class BodyFatEditPrimarySliderListener implements FloatValueChangeListener
{
    final BodyFatEditActivity activity;

    BodyFatEditPrimarySliderListener(BodyFatEditActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onFloatValueChanged(double newValue)
    {
        activity.heightValue = activity.formatAndShowLength(newValue, activity.heightEdit);
    }
}
