/*
 * When run, hides the overlay of PickWeightRecordActivity.
 */
package com.brinoto.android.weightmeter;

final class PickWeightRecordRefreshRunnable implements Runnable {

  final PickWeightRecordActivity activity;

  PickWeightRecordRefreshRunnable(final PickWeightRecordActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void run() {
    activity.hideOverlay();
  }
}
