/*
 * Action mode for one custom item of the user being edited. Edit opens the item's editor. Delete
 * does not remove anything here: it shows a No/Yes dialog that carries the list position as its
 * only id. The mode is finished before either action runs.
 */
package com.brinoto.android.weightmeter;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.brinoto.android.weightmeter.dialogs.NegativePositiveIdListDialog;
import com.brinoto.android.weightmeter.parcel.CustomItemParcel;
import com.brinoto.android.weightmeterfree.R;

/**
 * Edit the custom item at a list position, or ask before deleting it.
 */
final class CustomItemActionCallback implements ActionMode.Callback {

	final UserEditActivity activity;
	/**
	 * Index into activity.customItems. It is checked against the list size only before the delete
	 * dialog is built.
	 */
	final int position;

	CustomItemActionCallback(final UserEditActivity activity, final int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		activity.getMenuInflater().inflate(R.menu.contextmenu_general_edit_delete, menu);
		return true;
	}

	/**
	 * Returning false says the menu is left as inflated on creation.
	 */
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// Finished first, so onDestroyActionMode has cleared the activity's mode field before the
		// editor or dialog opens.
		mode.finish();
		if (item.getItemId() == R.id.contextmenu_general_edit) {
			activity.openCustomItemEditor(position);
		} else if (item.getItemId() == R.id.contextmenu_general_delete
				&& position >= 0 && position < activity.customItems.size()) {
			// new long[]{position} hands the position back through the dialog, so the item is
			// picked by index when the answer comes.
			NegativePositiveIdListDialog.newInstance(activity, R.drawable.ic_dialog_info_hl,
					R.string.ui_general_textNo, R.string.ui_general_textYes,
					activity.getString(R.string.userList_menu_delete),
					activity.getString(R.string.userEdit_deleteCustomItem, ((CustomItemParcel) activity.customItems.get(position)).getName()),
					new long[]{position})
					.show(activity.getSupportFragmentManager(), "dialog_DIALOG_DELETE_CUSTOM_ITEM");
		}
		// true for any item, so even an unknown item only closes the mode.
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		activity.customItemActionMode = null;
	}
}
