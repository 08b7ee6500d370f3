/*
 * Listener that hides an AnimatedLinearLayout and clears its animating flag once its animation
 * ends.
 */
package com.brinoto.android.weightmeter.widgets;

import android.view.View;
import android.view.animation.Animation;

/**
 * Ends the fade-out of an AnimatedLinearLayout and hides it.
 */
class HideAnimationListener implements Animation.AnimationListener {
    final AnimatedLinearLayout layout;

    HideAnimationListener(AnimatedLinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Sets GONE when the animation ends, so the view stays visible while it fades out.
        layout.setVisibility(View.GONE);
        layout.animating = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
