/*
 * Action mode on the home screen details line of the user. Edit opens UserEditDetailsDialog with
 * the activity's custom items and its two parallel detail arrays. Delete replaces both arrays with
 * the default set and redraws the text, without asking first.
 */
package com.brinoto.android.weightmeter;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.brinoto.android.weightmeter.dialogs.UserEditDetailsDialog;
import com.brinoto.android.weightmeterfree.R;

/**
 * Edit the home screen details, or reset them to BMI, estimated and calculated body fat.
 */
final class DetailsActionCallback implements ActionMode.Callback {

	final UserEditActivity activity;

	DetailsActionCallback(final UserEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		activity.getMenuInflater().inflate(R.menu.contextmenu_general_edit_delete, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// false: the shared edit/delete menu is never changed after inflation.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		mode.finish();
		if (item.getItemId() == R.id.contextmenu_general_edit) {
			UserEditDetailsDialog.newInstance(activity, activity.customItems, activity.detailIds, activity.detailIsId)
					.show(activity.getSupportFragmentManager(), "dialog_DIALOG_HOMESCREEN_DETAILS");
		} else if (item.getItemId() == R.id.contextmenu_general_delete) {
			// Entry i of detailIds goes with detailIsId[i], so both arrays are replaced together
			// and keep the same length, three here.
			activity.detailIds = new int[]{-1, -2, -3};
			activity.detailIsId = new boolean[]{true, true, true};
			// The new arrays are only shown here; nothing in this callback writes them to the
			// user.
			activity.refreshDetailsText();
		}
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		activity.detailsActionMode = null;
	}
}
