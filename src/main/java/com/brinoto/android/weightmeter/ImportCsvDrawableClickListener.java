/*
 * Opens the height-unit choice dialog for ImportCsvActivity when the right-hand drawable of a
 * field is tapped. Taps on other drawable positions are ignored.
 */
package com.brinoto.android.weightmeter;

import com.brinoto.android.weightmeter.dialogs.SingleChoiceDialogFragment;
import com.brinoto.android.weightmeter.widgets.DrawableClickListener;
import com.brinoto.android.weightmeter.widgets.DrawableClickListener.DrawablePosition;
import com.brinoto.android.weightmeterfree.R;

class ImportCsvDrawableClickListener implements DrawableClickListener {

  final ImportCsvActivity activity;

  ImportCsvDrawableClickListener(final ImportCsvActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onDrawableClick(DrawablePosition target) {
    if (target == DrawablePosition.RIGHT) {
      // Focus is cleared before the dialog opens, and the dialog preselects the activity's current
      // heightUnit.
      activity.clearEditorFocus();
      SingleChoiceDialogFragment.newInstance(activity, 0, 0, activity.heightUnit, R.array.array_heightUnitsWithDescription).show(activity.getSupportFragmentManager(), "dialog_CHOOSE_HEIGHT_UNIT");
    }
  }
}
