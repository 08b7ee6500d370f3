/*
 * When an ad finishes loading, puts the activity's ad view into the alarm list's ad layout. It
 * adds the view only while the layout is empty, so a repeated load does not insert it twice.
 */
package com.brinoto.android.weightmeter;

import android.widget.LinearLayout;

import com.brinoto.android.weightmeterfree.R;
import com.google.android.gms.ads.AdListener;

class AlarmListAdListener extends AdListener {

    final AlarmListActivity activity;
    
    AlarmListAdListener(AlarmListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onAdLoaded() {
        if (activity.adView != null) {
            LinearLayout layout = (LinearLayout) activity.findViewById(R.id.alarmList_adLayout);
            if (layout.getChildCount() == 0) {
                layout.addView(activity.adView);
            }
        }
    }
    
}
