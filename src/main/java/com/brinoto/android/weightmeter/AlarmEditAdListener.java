/*
 * Ad listener for the alarm edit screen. When an ad loads, it attaches the activity's adView to
 * the alarmEdit_adLayout container.
 */
package com.brinoto.android.weightmeter;

import android.widget.LinearLayout;

import com.brinoto.android.weightmeterfree.R;
import com.google.android.gms.ads.AdListener;

class AlarmEditAdListener extends AdListener {

    final AlarmEditActivity activity;

    AlarmEditAdListener(final AlarmEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        if (activity.adView != null) {
            LinearLayout adLayout = (LinearLayout) activity.findViewById(R.id.alarmEdit_adLayout);
            // Only add the ad view once
            if (adLayout.getChildCount() == 0) {
                adLayout.addView(activity.adView);
            }
        }
    }
}
