/*
 * Puts the activity's ad view into the import screen's ad layout once an ad has loaded, and only
 * while the activity still holds an ad view.
 */
package com.brinoto.android.weightmeter;

import android.widget.LinearLayout;

import com.brinoto.android.weightmeterfree.R;
import com.google.android.gms.ads.AdListener;

class ImportCsvAdListener extends AdListener {

  final ImportCsvActivity activity;

  ImportCsvAdListener(final ImportCsvActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onAdLoaded() {
    if (activity.adView != null) {
      final LinearLayout localAdLayout = (LinearLayout) activity.findViewById(R.id.importCsv_adLayout);
      // Skips adding when the layout already has a child, so a repeated onAdLoaded does not add
      // the same view twice. Adding a view that already has a parent would throw.
      if (localAdLayout.getChildCount() == 0) {
        localAdLayout.addView(activity.adView);
      }
    }
  }
}
