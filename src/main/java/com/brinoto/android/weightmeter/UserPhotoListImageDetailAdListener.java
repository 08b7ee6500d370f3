/*
 * Once an ad has loaded, puts the UserPhotoListImageDetailActivity's adView into its ad layout.
 * Nothing is added while adView is null.
 */
package com.brinoto.android.weightmeter;

import android.widget.LinearLayout;

import com.brinoto.android.weightmeterfree.R;
import com.google.android.gms.ads.AdListener;

class UserPhotoListImageDetailAdListener extends AdListener {

	final UserPhotoListImageDetailActivity activity;

	UserPhotoListImageDetailAdListener(final UserPhotoListImageDetailActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onAdLoaded() {
		if (activity.adView != null) {
			final LinearLayout adLayout = (LinearLayout)
					activity.findViewById(R.id.imageDetailActivity_adLayout);
			// The empty-layout check stops later load events from adding the view again. A view
			// that already has a parent cannot be added twice.
			if (adLayout.getChildCount() == 0) {
				adLayout.addView(activity.adView);
			}
		}
	}
}
