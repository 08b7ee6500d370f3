package com.brinoto.android.weightmeter;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.brinoto.android.weightmeterfree.R;

/**
 * Gestures on the weekly bar chart: a tap zooms in one step and the next tap back out, a
 * horizontal fling moves to the next or previous period, and a long press with two users offers
 * to take the second one off the chart. Other touches fall through to the chart view.
 */
class ChartStatisticGestureListener implements GestureDetector.OnGestureListener
{
	final ChartStatisticWeeklyActivity activity;

	ChartStatisticGestureListener(ChartStatisticWeeklyActivity activity)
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
		if (activity.zoomTapped)
		{
			activity.chartView.b();
		}
		else
		{
			activity.chartView.a();
		}
		activity.zoomTapped = !activity.zoomTapped;
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		if (e1 == null || Math.abs(velocityX) <= Math.abs(velocityY))
		{
			return false;
		}
		// The week navigation is reached through the period buttons.
		int button = velocityX < 0 ? R.id.chartStatisticPeriods_buttonNextPeriod : R.id.chartStatisticPeriods_buttonPreviousPeriod;
		activity.onClick(activity.findViewById(button));
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
		if (activity.deleteUserActionMode == null && activity.selectedPeriods.size() > 1)
		{
			activity.deleteUserActionMode = activity.startSupportActionMode(new DeleteUserActionModeCallback(activity, activity.selectedPeriods.size() - 1));
		}
	}

	@Override
	public boolean onDown(MotionEvent e) { return false; }

	@Override
	public void onShowPress(MotionEvent e) { }

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { return false; }
}
