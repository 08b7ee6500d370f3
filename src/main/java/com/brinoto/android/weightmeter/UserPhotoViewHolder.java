package com.brinoto.android.weightmeter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds views for the photo item of the {@link UserPhotoListAdapter}.
 * 
 */
final class UserPhotoViewHolder {

	/**
	 * Child views kept as the item's tag, so binding skips findViewById.
	 */
	protected ImageView thumbnail;
	protected TextView dateText;
	protected TextView weightText;

}
