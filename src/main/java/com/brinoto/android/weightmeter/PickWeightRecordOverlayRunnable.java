/*
 * Marks PickWeightRecordActivity as resumed and attaches its overlay text view to the window
 * manager as a small floating window.
 */
package com.brinoto.android.weightmeter;

import android.graphics.PixelFormat;
import android.view.WindowManager;

class PickWeightRecordOverlayRunnable implements Runnable {

  final PickWeightRecordActivity activity;

  PickWeightRecordOverlayRunnable(final PickWeightRecordActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void run() {
    // Set before the view is added, because the scroll listener only updates the overlay while
    // this flag is true.
    activity.resumed = true;
    // The window wraps its content, is translucent, and neither takes touches nor gets focus, so
    // the list below stays usable.
    final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
    activity.windowManager.addView(activity.overlayView, params);
  }
}
