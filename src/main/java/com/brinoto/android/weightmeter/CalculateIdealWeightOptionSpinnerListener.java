/*
 * Stores the selected spinner position in the activity's figure field and recalculates the result.
 * onNothingSelected leaves figure unchanged, so the previous selection keeps applying.
 */
package com.brinoto.android.weightmeter;

import android.view.View;
import android.widget.AdapterView;

class CalculateIdealWeightOptionSpinnerListener implements AdapterView.OnItemSelectedListener
{
    final CalculateIdealWeightActivity activity;

    CalculateIdealWeightOptionSpinnerListener(CalculateIdealWeightActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        activity.figure = position;
        activity.updateResult();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }
}
