/*
 * Passes each new slider value and the activity's hipEdit field to formatAndShowLength, and stores
 * the returned value in the activity's hipValue field.
 */
package com.brinoto.android.weightmeter;

import com.brinoto.android.weightmeter.widgets.FloatValueChangeListener;

class BodyFatEditSenarySliderListener implements FloatValueChangeListener
{
    final BodyFatEditActivity activity;

    BodyFatEditSenarySliderListener(BodyFatEditActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onFloatValueChanged(double newValue)
    {
        activity.hipValue = activity.formatAndShowLength(newValue, activity.hipEdit);
    }
}
