/*
 * Listener that clears an AnimatedLinearLayout's animating flag once its show animation ends,
 * leaving its visibility as it is.
 */
package com.brinoto.android.weightmeter.widgets;

import android.view.animation.Animation;

/**
 * Ends the fade-in of an AnimatedLinearLayout.
 */
class ShowAnimationListener implements Animation.AnimationListener {
    final AnimatedLinearLayout layout;

    ShowAnimationListener(AnimatedLinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The layout stays visible, so the only thing to undo here is the in-progress flag.
        layout.animating = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
