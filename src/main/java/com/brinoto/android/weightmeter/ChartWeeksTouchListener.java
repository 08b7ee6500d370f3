/*
 * Forwards every touch on the view it is attached to into the activity's gesture detector and
 * returns whether that detector consumed the event.
 */
package com.brinoto.android.weightmeter;

import android.view.MotionEvent;
import android.view.View;

class ChartWeeksTouchListener implements View.OnTouchListener
{
	final ChartStatisticYearlyWeeksActivity activity;
	
	ChartWeeksTouchListener(final ChartStatisticYearlyWeeksActivity activity)
	{
		this.activity = activity;
	}
	
	
	@Override
	public boolean onTouch(View task, MotionEvent me)
	{
		return this.activity.gestureDetector.onTouchEvent(me);
	}
}
