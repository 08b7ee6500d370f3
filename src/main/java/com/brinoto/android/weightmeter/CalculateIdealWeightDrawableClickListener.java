/*
 * Responds to taps on the compound drawables of a text field: a tap on the right-hand drawable
 * opens a single-choice dialog for the height unit, preset to the activity's current heightUnit.
 */
package com.brinoto.android.weightmeter;

import com.brinoto.android.weightmeter.dialogs.SingleChoiceDialogFragment;
import com.brinoto.android.weightmeter.widgets.DrawableClickListener;
import com.brinoto.android.weightmeter.widgets.DrawableClickListener.DrawablePosition;
import com.brinoto.android.weightmeterfree.R;

class CalculateIdealWeightDrawableClickListener implements DrawableClickListener
{
    final CalculateIdealWeightActivity activity;

    CalculateIdealWeightDrawableClickListener(CalculateIdealWeightActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onDrawableClick(DrawablePosition target)
    {
        // Taps on drawables in any other position are ignored.
        if (target == DrawablePosition.RIGHT)
        {
            // Focus is cleared before the dialog is shown.
            activity.clearHeightFocus();
            SingleChoiceDialogFragment.newInstance(activity, 0, 0, activity.heightUnit,
                    R.array.array_heightUnitsWithDescription)
                    .show(activity.getSupportFragmentManager(), "dialog_CHOOSE_HEIGHT_UNIT");
        }
    }
}
