/*
 * Fades a LinearLayout in when it is GONE and out otherwise, using a linear alpha animation whose
 * duration comes from a style attribute. toggleFade starts the animation and hands this layout to
 * a show or hide listener for the end of the animation.
 */
package com.brinoto.android.weightmeter.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.brinoto.android.common.Styleable;

/**
 * LinearLayout that animates its show and hide with an alpha transition
 */
public class AnimatedLinearLayout extends LinearLayout {
    /**
     * Milliseconds; 300 unless the style attribute at index 0 gives another value. The
     * one-argument constructor keeps the default.
     */
    private int animationDuration = 300;
    boolean animating = false;

    public AnimatedLinearLayout(Context context) {
        super(context);
    }

    public AnimatedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs, 0);
    }

    public AnimatedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs, defStyleAttr);
    }

    /**
     * Show a gone view or hide a shown view with fade transition (using alpha)
     */
    public void toggleFade() {
        // While animating is true further toggles are ignored, so a second call during a fade
        // starts nothing.
        if(!animating) {
            animating = true;

            AlphaAnimation animation;
            // Only GONE counts as hidden; an INVISIBLE layout takes the fade-out path. Showing
            // sets VISIBLE first so the fade-in can be seen.
            if(getVisibility() == GONE) {
                setVisibility(VISIBLE);
                animation = new AlphaAnimation(0f, 1f);
                animation.setInterpolator(new LinearInterpolator());
                animation.setAnimationListener(new ShowAnimationListener(this));
            } else {
                animation = new AlphaAnimation(1f, 0f);
                animation.setInterpolator(new LinearInterpolator());
                animation.setAnimationListener(new HideAnimationListener(this));
            }
            animation.setDuration(animationDuration);
            startAnimation(animation);
        }
    }

    /**
     * Load view attributes to set animation values
     */
    public void loadAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
                Styleable.AnimatedLinearLayout, defStyle, 0);
        animationDuration = styledAttributes.getInt(0, 300);

        styledAttributes.recycle();
    }
}
