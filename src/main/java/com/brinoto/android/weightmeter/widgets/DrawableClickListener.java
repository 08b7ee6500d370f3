package com.brinoto.android.weightmeter.widgets;

/**
 * Click listener for drawables in all 4 positions
 */
public interface DrawableClickListener {
    enum DrawablePosition { TOP, BOTTOM, LEFT, RIGHT }

  /**
   * Called on touch down over the compound drawable at target.
   */
  void onDrawableClick(DrawablePosition target);
}
