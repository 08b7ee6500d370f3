/*
 * Contextual action mode for a ChartStatisticActivity's bar chart image. The activity starts it
 * from its export menu entry only when a chart exists, storage is mounted and no export mode is
 * open. A click runs export or share and closes the mode.
 */
package com.brinoto.android.weightmeter;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.brinoto.android.weightmeterfree.R;

/**
 * Action mode to export a statistic bar chart as an image file or to share it.
 */
final class ChartExportActionModeCallback implements ActionMode.Callback
{
	final ChartStatisticActivity activity;

	ChartExportActionModeCallback(ChartStatisticActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.chart_contextmenu_exportImage:
				activity.exportChartImage();
				break;
			case R.id.chart_contextmenu_shareImage:
				activity.shareChartImage();
				break;
		}
		// Closes the mode after any click, even one that matches neither case.
		mode.finish();
		return true;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu)
	{
		activity.getMenuInflater().inflate(R.menu.contextmenu_ui_chart_export, menu);
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode)
	{
		// Clearing the field lets the activity's export menu entry start a new mode, since it
		// checks this field for null.
		activity.exportActionMode = null;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu)
	{
		return false;
	}
}
