package com.brinoto.android.weightmeter;

import android.support.v7.view.ActionMode;
import android.view.Menu;

import java.util.ArrayList;
import java.util.List;

/**
 * Action mode to add a data type to the line chart of one user; the types already shown are not
 * offered.
 */
final class DataTypeAddActionMode extends DataTypePickerActionMode
{
	private List chartTypes;

	DataTypeAddActionMode(ChartActivity activity, List chartTypes, ArrayList customItems)
	{
		super(activity, customItems);
		this.chartTypes = chartTypes;
	}

	/** Appends the picked type to the types shown. */
	@Override
	void selectDataType(int dataType)
	{
		activity.setChartType(dataType, false);
	}

	@Override
	public void onDestroyActionMode(ActionMode mode)
	{
		activity.addDataTypeActionMode = null;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu)
	{
		super.onPrepareActionMode(mode, menu);
		for (Object type : chartTypes)
		{
			if ((Integer) type < TYPE_ITEMS.length)
			{
				menu.findItem(TYPE_ITEMS[(Integer) type]).setVisible(false);
			}
		}
		return false;
	}
}
