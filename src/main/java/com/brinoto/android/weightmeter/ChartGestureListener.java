package com.brinoto.android.weightmeter;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gestures on the line chart: a single tap zooms in one step, the next tap zooms back out.
 * Everything else falls through to the chart view's own pan and pinch handling.
 */
class ChartGestureListener implements GestureDetector.OnGestureListener
{
	final ChartActivity activity;

	ChartGestureListener(ChartActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		if (activity.chartView == null)
		{
			return false;
		}
		if (activity.zoomTap)
		{
			activity.chartView.b();
		}
		else
		{
			activity.chartView.a();
		}
		activity.zoomTap = !activity.zoomTap;
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) { return false; }

	@Override
	public void onShowPress(MotionEvent e) { }

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { return false; }

	@Override
	public void onLongPress(MotionEvent e) { }

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { return false; }
}
