/*
 * Action mode for the long pressed photo. Its one action removes the photo at the cover flow's
 * selected position.
 */
package com.brinoto.android.weightmeter;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.brinoto.android.weightmeterfree.R;

/**
 * Action mode for the long pressed photo of the record: take it off the record.
 */
class ImageActionCallback implements ActionMode.Callback {

	final WeightEditActivity activity;

	ImageActionCallback(final WeightEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.contextmenu_ui_weight_edit_image, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		if (item.getItemId() == R.id.weightEdit_contextmenu_removePhoto) {
			// The photo is chosen by the cover flow's current selection when the item is clicked.
			activity.removePhoto(activity.coverFlow.getSelectedItemPosition());
			mode.finish();
			return true;
		}
		// false for other items leaves the mode open.
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Clears the activity's reference so it does not hold a finished mode.
		activity.imageActionMode = null;
	}
}
