/*
 * When an ad finishes loading, places the activity's ad view into the info screen's ad layout. It
 * adds the view only while that layout has no children, so repeated loads do not add it twice.
 */
package com.brinoto.android.weightmeter;

import android.widget.LinearLayout;

import com.brinoto.android.weightmeterfree.R;
import com.google.android.gms.ads.AdListener;

class BmiBodyfatInfoAdListener extends AdListener {
    
    final BmiBodyfatInfoActivity activity;
    
    BmiBodyfatInfoAdListener(BmiBodyfatInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        if (activity.adView != null) {
            LinearLayout layout = (LinearLayout) activity.findViewById(R.id.bmiBodyfatInfo_adLayout);
            if (layout.getChildCount() == 0) {
                layout.addView(activity.adView);
            }
        }
    }
    
}
