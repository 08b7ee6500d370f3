/*
 * Opens the weight-unit choice dialog when the right-hand drawable of a WeightEditActivity field
 * is tapped. The dialog starts with the current weight unit from weightData selected. Taps on
 * other drawable positions are ignored.
 */
package com.brinoto.android.weightmeter;

import com.brinoto.android.weightmeter.dialogs.SingleChoiceDialogFragment;
import com.brinoto.android.weightmeter.widgets.DrawableClickListener;
import com.brinoto.android.weightmeter.widgets.DrawableClickListener.DrawablePosition;
import com.brinoto.android.weightmeterfree.R;

class WeightUnitClickListener implements DrawableClickListener {
	
	final WeightEditActivity activity;

	WeightUnitClickListener(final WeightEditActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onDrawableClick(DrawablePosition target) {
		if (target == DrawablePosition.RIGHT) {
			// Focus is cleared before the dialog appears, so the edit fields lose focus first.
			activity.clearFocusAll();
			final SingleChoiceDialogFragment dialog = SingleChoiceDialogFragment
					.newInstance(activity, 0, 0,
							activity.weightData.getWeightUnit(),
							R.array.array_weightUnitsWithDescription);
			// The tag names this dialog in the support fragment manager, separate from the
			// height-unit dialog.
			dialog.show(activity.getSupportFragmentManager(),
					"dialog_CHOOSE_WEIGHT_UNIT");
		}
	}

}
