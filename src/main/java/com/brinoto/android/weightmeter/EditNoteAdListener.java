/*
 * Adds the note editor's ad view to its layout once an ad loads. It skips a null view and a layout
 * that already holds a child, so later loads add nothing twice.
 */
package com.brinoto.android.weightmeter;

import android.widget.LinearLayout;

import com.brinoto.android.weightmeterfree.R;
import com.google.android.gms.ads.AdListener;

class EditNoteAdListener extends AdListener {

	final EditNoteActivity activity;

	EditNoteAdListener(final EditNoteActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onAdLoaded() {
		if (activity.adView != null) {
			final LinearLayout adLayout = (LinearLayout) activity.findViewById(R.id.editNote_adLayout);
			if (adLayout.getChildCount() == 0) {
				adLayout.addView(activity.adView);
			}
		}
	}
}
