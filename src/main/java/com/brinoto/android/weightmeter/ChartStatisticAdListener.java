/*
 * Once an ad has loaded, puts the weekly chart activity's ad view into its ad layout. It adds the
 * view only while the layout has no child, so later loads don't add it a second time.
 */
package com.brinoto.android.weightmeter;

import android.widget.LinearLayout;

import com.brinoto.android.weightmeterfree.R;
import com.google.android.gms.ads.AdListener;

class ChartStatisticAdListener extends AdListener
{
	final ChartStatisticWeeklyActivity activity;

	ChartStatisticAdListener(ChartStatisticWeeklyActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onAdLoaded()
	{
		if (activity.adView != null)
		{
			LinearLayout adLayout = (LinearLayout) activity.findViewById(R.id.chartStatisticPeriods_adLayout);

			if (adLayout.getChildCount() == 0)
			{
				adLayout.addView(activity.adView);
			}
		}
	}
}
