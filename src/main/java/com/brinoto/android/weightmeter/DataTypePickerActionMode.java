package com.brinoto.android.weightmeter;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.brinoto.android.weightmeter.parcel.CustomItemParcel;
import com.brinoto.android.weightmeterfree.R;

import java.util.ArrayList;

/**
 * Action mode to pick the data type shown in the line chart: weight, BMI, estimated and
 * calculated body fat (types 0 to 3) and the first user's custom items (types 4 to 13).
 */
class DataTypePickerActionMode implements ActionMode.Callback
{
	/** Menu item of each data type, indexed by the type. */
	static final int[] TYPE_ITEMS = {
			R.id.chart_contextmenu_dataWeight, R.id.chart_contextmenu_dataBmi,
			R.id.chart_contextmenu_dataBodyfatEstimated, R.id.chart_contextmenu_dataBodyfatCalculated,
			R.id.chart_contextmenu_customItem_00, R.id.chart_contextmenu_customItem_01,
			R.id.chart_contextmenu_customItem_02, R.id.chart_contextmenu_customItem_03,
			R.id.chart_contextmenu_customItem_04, R.id.chart_contextmenu_customItem_05,
			R.id.chart_contextmenu_customItem_06, R.id.chart_contextmenu_customItem_07,
			R.id.chart_contextmenu_customItem_08, R.id.chart_contextmenu_customItem_09 };

	final ChartActivity activity;
	private ArrayList customItems;

	/**
	 * customItems may be null or empty, and then no custom entries are shown.
	 */
	DataTypePickerActionMode(ChartActivity activity, ArrayList customItems)
	{
		this.activity = activity;
		this.customItems = customItems;
	}

	/** Shows the picked type alone. */
	void selectDataType(int dataType)
	{
		activity.setChartType(dataType, true);
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item)
	{
		for (int type = 0; type < TYPE_ITEMS.length; type++)
		{
			if (TYPE_ITEMS[type] == item.getItemId())
			{
				selectDataType(type);
				break;
			}
		}
		mode.finish();
		return true;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu)
	{
		activity.getMenuInflater().inflate(R.menu.contextmenu_ui_chart_pick_data_type, menu);
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode)
	{
		activity.setDataTypeActionMode = null;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu)
	{
		if (activity.hideMeasuredBodyfat)
		{
			menu.findItem(R.id.chart_contextmenu_dataBodyfatCalculated).setVisible(false);
		}
		if (customItems != null && !customItems.isEmpty())
		{
			MenuItem customItem = menu.findItem(R.id.chart_contextmenu_customItem_00);
			MenuItemCompat.setShowAsAction(customItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			// Only the first ten custom items get a menu entry.
			for (int i = 0; i < customItems.size() && i < 10; i++)
			{
				MenuItem menuItem = menu.findItem(TYPE_ITEMS[i + 4]);
				menuItem.setTitle(((CustomItemParcel) customItems.get(i)).getName());
				menuItem.setVisible(true);
			}
		}
		return true;
	}
}
