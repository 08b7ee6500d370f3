package com.brinoto.android.weightmeter;

import android.view.View;

/**
 * Submit button: saveItem checks the name and returns the item.
 */
class CustomItemEditClickListener implements View.OnClickListener {

	final CustomItemEditActivity activity;

	CustomItemEditClickListener(CustomItemEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.saveItem();
	}
}
