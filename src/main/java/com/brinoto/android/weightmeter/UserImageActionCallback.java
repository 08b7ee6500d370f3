package com.brinoto.android.weightmeter;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.brinoto.android.weightmeterfree.R;

/**
 * Action bar for the avatar: take a photo, choose one, or remove it.
 */
final class UserImageActionCallback implements ActionMode.Callback {

	final UserEditActivity activity;

	UserImageActionCallback(final UserEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		activity.getMenuInflater().inflate(R.menu.contextmenu_ui_user_edit_image, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.userEdit_contextmenu_capturePhoto:
			activity.capturePhoto();
			break;
		case R.id.userEdit_contextmenu_pickPhoto:
			activity.pickPhoto();
			break;
		case R.id.userEdit_contextmenu_removePhoto:
			activity.dataUser.setPhotoUri(null);
			activity.refreshAvatar();
			break;
		default:
			break;
		}
		mode.finish();
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		activity.userImageActionMode = null;
	}
}
