package com.brinoto.android.weightmeter;

import android.view.MotionEvent;
import android.view.View;

/**
 * Passes touch events on the chart to the activity's gesture detector.
 */
class ChartStatisticTouchListener implements View.OnTouchListener
{
    final ChartStatisticWeeklyActivity activity;
    
    ChartStatisticTouchListener( ChartStatisticWeeklyActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public boolean onTouch( View v, MotionEvent event )
    {
        // Returning the detector's result marks the touch as consumed only when a gesture handled
        // it.
        return activity.gestureDetector.onTouchEvent( event );
    }
}
