/*
 * Sends every touch event on the chart's scroll view to the activity's gestureDetector. The
 * detector's return value decides whether the event is consumed; when it is false, the view's own
 * touch handling still runs.
 */
package com.brinoto.android.weightmeter;

import android.view.MotionEvent;
import android.view.View;

class ChartTouchListener implements View.OnTouchListener
{
    final ChartActivity activity;

    ChartTouchListener(ChartActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View scrollView, MotionEvent event)
    {
        return activity.gestureDetector.onTouchEvent(event);
    }
}
