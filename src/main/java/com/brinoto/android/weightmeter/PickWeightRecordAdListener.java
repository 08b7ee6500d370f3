/*
 * Puts the activity's ad view into the pick-weight-record ad layout after an ad loads, and only
 * while the activity still holds an ad view.
 */
package com.brinoto.android.weightmeter;

import android.widget.LinearLayout;

import com.brinoto.android.weightmeterfree.R;
import com.google.android.gms.ads.AdListener;

class PickWeightRecordAdListener extends AdListener {

  final PickWeightRecordActivity activity;

  PickWeightRecordAdListener(PickWeightRecordActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onAdLoaded() {
    if (activity.adView != null) {
      final LinearLayout localAdLayout = (LinearLayout) activity.findViewById(R.id.pickWeightRecord_adLayout);
      // An empty-layout check keeps a repeated load callback from adding the same view a second
      // time, which would throw.
      if (localAdLayout.getChildCount() == 0) {
        localAdLayout.addView(activity.adView);
      }
    }
  }
}
