package com.brinoto.android.weightmeter;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.brinoto.android.weightmeterfree.R;

/**
 * Edit or delete the weight goal at a list position.
 */
final class WeightGoalActionCallback implements ActionMode.Callback {

	final UserEditActivity activity;
	final int position;

	WeightGoalActionCallback(final UserEditActivity activity, final int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		activity.getMenuInflater().inflate(R.menu.contextmenu_general_edit_delete, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		mode.finish();
		if (item.getItemId() == R.id.contextmenu_general_edit) {
			activity.openWeightGoalEditor(position);
		} else if (item.getItemId() == R.id.contextmenu_general_delete) {
			activity.deleteWeightGoal(position);
		}
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		activity.editActionMode = null;
	}
}
