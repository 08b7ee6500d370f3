/*
 * Once an ad has loaded, puts the UserStatisticActivity's adView into the statistic ad layout.
 * Nothing is added while adView is null.
 */
package com.brinoto.android.weightmeter;

import android.widget.LinearLayout;

import com.brinoto.android.weightmeterfree.R;
import com.google.android.gms.ads.AdListener;

class StatisticAdListener extends AdListener {

	final UserStatisticActivity activity;

	StatisticAdListener(final UserStatisticActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onAdLoaded() {
		if (activity.adView != null) {
			final LinearLayout adLayout = (LinearLayout)
					activity.findViewById(R.id.statistic_adLayout);
			// The view is added only to an empty layout, so repeated load events do not attach the
			// same view a second time.
			if (adLayout.getChildCount() == 0) {
				adLayout.addView(activity.adView);
			}
		}
	}
}
