package com.brinoto.android.weightmeter;

/**
 * Closes the weekly chart's delete-user action mode when it is still open after its delay.
 */
final class DelayedTaskRunnable implements Runnable
{
	final ChartStatisticWeeklyActivity activity;

	DelayedTaskRunnable(ChartStatisticWeeklyActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		if (activity.deleteUserActionMode != null)
		{
			activity.deleteUserActionMode.finish();
		}
	}
}
