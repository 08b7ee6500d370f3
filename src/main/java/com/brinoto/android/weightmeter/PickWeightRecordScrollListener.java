/*
 * Shows a floating month and year label while the record list scrolls. On each scroll event, it
 * reads the static label text and color that the cursor adapter last wrote while binding rows. It
 * shows the overlay if the text changed, and pushes back the delayed controller callback.
 */
package com.brinoto.android.weightmeter;

import android.view.View;
import android.widget.AbsListView;

class PickWeightRecordScrollListener implements AbsListView.OnScrollListener {

  final PickWeightRecordActivity activity;

  PickWeightRecordScrollListener(final PickWeightRecordActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onScrollStateChanged(final AbsListView view, final int scrollState) {
    // Do nothing
  }

  @Override
  public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
    if (activity.resumed) {
      // The overlay is made visible only when it is not already showing and the text differs from
      // the last one shown.
      if (!activity.overlayShowing && !PickWeightRecordActivity.pendingMessage.equalsIgnoreCase(activity.statusText)) {
        activity.overlayShowing = true;
        activity.overlayView.setVisibility(View.VISIBLE);
      }
      activity.overlayView.setText(PickWeightRecordActivity.pendingMessage);
      // The color is the translucent month color the adapter stored for the last row it bound.
      activity.overlayView.setBackgroundColor(PickWeightRecordActivity.sessionCount);
      
      // Removing the callback before posting it means only the latest scroll counts, so the
      // controller runs 1500 ms after scrolling stops.
      activity.handler.removeCallbacks(activity.controller);
      activity.handler.postDelayed(activity.controller, 1500);
      
      // Remembered so the next scroll event can tell whether the label actually changed.
      activity.statusText=PickWeightRecordActivity.pendingMessage;
    }
  }
}
