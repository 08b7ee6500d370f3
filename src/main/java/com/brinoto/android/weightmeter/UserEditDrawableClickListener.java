/*
 * Opens the height-unit choice dialog for UserEditActivity when the right-hand drawable of a field
 * is tapped. Other drawable positions are ignored.
 */
package com.brinoto.android.weightmeter;

import com.brinoto.android.weightmeter.dialogs.SingleChoiceDialogFragment;
import com.brinoto.android.weightmeter.widgets.DrawableClickListener;
import com.brinoto.android.weightmeter.widgets.DrawableClickListener.DrawablePosition;
import com.brinoto.android.weightmeterfree.R;

class UserEditDrawableClickListener implements DrawableClickListener {

  final UserEditActivity activity;

  UserEditDrawableClickListener(final UserEditActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onDrawableClick(DrawablePosition target) {
    if (target == DrawablePosition.RIGHT) {
      activity.clearFocus();
      // The dialog preselects the position currently chosen in the activity's height-unit spinner,
      // so both stay consistent.
      SingleChoiceDialogFragment.newInstance(activity, 0, 0, activity.heightUnitSpinner.getSelectedItemPosition(), R.array.array_heightUnitsWithDescription).show(activity.getSupportFragmentManager(), "dialog_DIALOG_CHOOSE_HEIGHT_UNIT");
    }
  }
}
