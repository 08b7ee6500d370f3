package com.brinoto.android.weightmeter;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.brinoto.android.weightmeterfree.R;

/**
 * Contextual action bar of the main screen's record list: edit the one selected record or delete
 * all selected records.
 */
final class RecordActionModeCallback implements ActionMode.Callback {

	final WeightMeterActivity activity;

	public RecordActionModeCallback(WeightMeterActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// The selection is read before finish(), which clears it.
		switch (item.getItemId()) {
		case R.id.contextmenu_general_edit:
			activity.editRecord(activity.adapter.getFirstSelectedId());
			break;
		case R.id.contextmenu_general_delete:
			activity.deleteRecords(activity.adapter.getSelectedIds());
			break;
		default:
			break;
		}
		mode.finish();
		return true;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		activity.getMenuInflater().inflate(R.menu.contextmenu_general_edit_delete, menu);
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		activity.actionMode = null;
		activity.adapter.clearSelection();
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Edit needs exactly one selected record.
		final boolean single = activity.adapter.getSelectedCount() == 1;
		menu.findItem(R.id.contextmenu_general_edit).setEnabled(single)
				.setIcon(single ? R.drawable.ic_action_edit : R.drawable.ic_action_edit_disabled);
		return true;
	}
}
