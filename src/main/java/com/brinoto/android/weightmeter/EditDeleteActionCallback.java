/*
 * One action mode for four user values, picked by tag. Edit opens that value's editor. Delete
 * clears the value in dataUser and redraws its text. Whatever the tag, the activity keeps this
 * mode in dateActionMode, which onDestroyActionMode clears.
 */
package com.brinoto.android.weightmeter;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.brinoto.android.weightmeterfree.R;

/**
 * Edit or clear one value of the user: 0 birthday, 1 password, 2 start weight, 3 cloud account.
 */
final class EditDeleteActionCallback implements ActionMode.Callback {

	final UserEditActivity activity;
	final int tag;

	EditDeleteActionCallback(final UserEditActivity activity, final int tag) {
		this.activity = activity;
		this.tag = tag;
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
		// The item id is read before finish, so the choice is known once the mode is closed.
		final boolean edit = item.getItemId() == R.id.contextmenu_general_edit;
		// The mode is finished first, so the edit below is not blocked by an open action mode.
		mode.finish();
		switch (tag) {
		case 0:
			if (edit) {
				// 0 is the dialog id the activity uses for the birthday.
				activity.showDialog(0);
			} else {
				activity.dataUser.setBirthDay(null);
				activity.refreshBirthdayText();
			}
			break;
		case 1:
			if (edit) {
				activity.openPasswordLock();
			} else {
				activity.dataUser.setPasswordHash(null);
				activity.refreshPasswordText();
			}
			break;
		case 2:
			if (edit) {
				activity.openStartWeightPicker();
			} else {
				// -1 with a null date is the empty start weight.
				activity.dataUser.setStartWeightAndDate(-1, null);
				activity.refreshWeightStartText();
			}
			break;
		case 3:
			if (edit) {
				activity.connectCloud();
			} else {
				// The cloud account and its sync folder are cleared together, and both texts are
				// redrawn.
				activity.dataUser.setCloudAccount(null);
				activity.dataUser.setSyncFolder(null);
				activity.refreshCloudAccountText();
				activity.refreshSyncText();
			}
			break;
		// A tag outside 0 to 3 changes nothing, but the mode is still finished.
		default:
			break;
		}
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		activity.dateActionMode = null;
	}
}
