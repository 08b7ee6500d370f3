/*
 * Stores the selected spinner position in the activity's gender field and recalculates the result.
 * onNothingSelected leaves gender unchanged, so the previous choice keeps applying.
 */
package com.brinoto.android.weightmeter;

import android.view.View;
import android.widget.AdapterView;

class CalculateIdealWeightUnitSpinnerListener implements AdapterView.OnItemSelectedListener
{
    final CalculateIdealWeightActivity activity;

    CalculateIdealWeightUnitSpinnerListener(CalculateIdealWeightActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        activity.gender = position;
        activity.updateResult();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }
}
