/*
 * Opens the height-unit choice dialog when the right-hand drawable of a WeightEditActivity field
 * is tapped. The dialog starts with the current height unit from the activity's weightData
 * selected. Taps on any other drawable position are ignored.
 */
package com.brinoto.android.weightmeter;

import com.brinoto.android.weightmeter.dialogs.SingleChoiceDialogFragment;
import com.brinoto.android.weightmeter.widgets.DrawableClickListener;
import com.brinoto.android.weightmeter.widgets.DrawableClickListener.DrawablePosition;
import com.brinoto.android.weightmeterfree.R;

class HeightUnitClickListener implements DrawableClickListener {

	final WeightEditActivity activity;

	HeightUnitClickListener(final WeightEditActivity activity) {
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
							activity.weightData.getHeightUnit(),
							R.array.array_heightUnitsWithDescription);
			// The tag names this dialog in the support fragment manager.
			dialog.show(activity.getSupportFragmentManager(),
					"dialog_CHOOSE_HEIGHT_UNIT");
		}
	}

}
