package com.brinoto.android.weightmeter;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.brinoto.android.weightmeter.dialogs.MultiChoiceDialogFragment;
import com.brinoto.android.weightmeterfree.R;

/**
 * Opens the sync setting: bit 1 automatic upload, bit 2 automatic download.
 */
final class SyncActionCallback implements ActionMode.Callback {

	final UserEditActivity activity;

	SyncActionCallback(final UserEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		activity.getMenuInflater().inflate(R.menu.contextmenu_general_edit_delete, menu);
		menu.removeItem(R.id.contextmenu_general_delete);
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
			MultiChoiceDialogFragment.newInstance(activity, R.drawable.ic_dialog_import_export_hl, R.string.userEdit_synchronization,
					activity.dataUser.getSyncSetting(),
					new String[]{activity.getString(R.string.userEdit_syncUpload), activity.getString(R.string.userEdit_syncDownload)},
					R.string.ui_general_textCancel, R.string.general_textOK)
					.show(activity.getSupportFragmentManager(), "dialog_DIALOG_SYNC_SETTING");
		}
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		activity.syncActionMode = null;
	}
}
