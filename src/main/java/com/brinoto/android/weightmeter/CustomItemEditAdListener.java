package com.brinoto.android.weightmeter;

import android.widget.LinearLayout;

import com.brinoto.android.weightmeterfree.R;
import com.google.android.gms.ads.AdListener;

/**
 * Inserts the ad view once its first ad has loaded.
 */
class CustomItemEditAdListener extends AdListener {

	final CustomItemEditActivity activity;

	CustomItemEditAdListener(CustomItemEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAdLoaded() {
		if (activity.adView != null) {
			final LinearLayout adLayout = (LinearLayout) activity.findViewById(R.id.customItemEdit_adLayout);
			// A view that already has a parent cannot be added a second time.
			if (adLayout.getChildCount() == 0) {
				adLayout.addView(activity.adView);
			}
		}
	}
}
