/*
 * Drives the action mode menu that lets the user pick which data row the weekly chart shows.
 * onCreateActionMode inflates the menu. onPrepareActionMode hides or titles entries based on the
 * activity's flag and the custom item list. A click maps the tapped entry to a data type from 0 to
 * 13, stores it in the activity and refreshes only when the type changes. Ending the mode clears
 * the activity's reference to it.
 */
package com.brinoto.android.weightmeter;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.brinoto.android.weightmeter.parcel.CustomItemParcel;
import com.brinoto.android.weightmeterfree.R;

import java.util.ArrayList;

final class ChartDataTypeMenuCallback implements ActionMode.Callback
{
	final ChartStatisticYearlyWeeksActivity activity;
	/**
	 * Custom item definitions whose list order matches data types 4 onward: item 0 is type 4 and
	 * item 9 is type 13.
	 */
	private ArrayList items;
	
	public ChartDataTypeMenuCallback(final ChartStatisticYearlyWeeksActivity activity,
			final ArrayList items)
	{
		this.activity = activity;
		this.items = items;
	}
	
	
	/**
	 * Skips refreshData when the type already selected is picked again, so reselecting does not
	 * reload.
	 */
	private void selectDataType(final int newDataType)
	{
		if(this.activity.dataType != newDataType)
		{
			this.activity.dataType = newDataType;
			this.activity.refreshData();
		}
	} // selectDataType(...)
	
	
	@Override
	public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem)
	{
		// Every branch finishes the action mode, including for unknown items, and the click is
		// always reported as handled.
		switch(menuItem.getItemId())
		{
		case R.id.chart_contextmenu_dataWeight:
			this.selectDataType(0);
			actionMode.finish();
			break;
			
		case R.id.chart_contextmenu_dataBmi:
			this.selectDataType(1);
			actionMode.finish();
			break;
			
		case R.id.chart_contextmenu_dataBodyfatEstimated:
			this.selectDataType(2);
			actionMode.finish();
			break;
			
		case R.id.chart_contextmenu_dataBodyfatCalculated:
			this.selectDataType(3);
			actionMode.finish();
			break;
			
		case R.id.chart_contextmenu_customItem_00:
			this.selectDataType(4);
			actionMode.finish();
			break;
			
		case R.id.chart_contextmenu_customItem_01:
			this.selectDataType(5);
			actionMode.finish();
			break;
			
		case R.id.chart_contextmenu_customItem_02:
			this.selectDataType(6);
			actionMode.finish();
			break;
			
		case R.id.chart_contextmenu_customItem_03:
			this.selectDataType(7);
			actionMode.finish();
			break;
			
		case R.id.chart_contextmenu_customItem_04:
			this.selectDataType(8);
			actionMode.finish();
			break;
			
		case R.id.chart_contextmenu_customItem_05:
			this.selectDataType(9);
			actionMode.finish();
			break;
			
		case R.id.chart_contextmenu_customItem_06:
			this.selectDataType(10);
			actionMode.finish();
			break;
			
		case R.id.chart_contextmenu_customItem_07:
			this.selectDataType(11);
			actionMode.finish();
			break;
			
		case R.id.chart_contextmenu_customItem_08:
			this.selectDataType(12);
			actionMode.finish();
			break;
			
		case R.id.chart_contextmenu_customItem_09:
			this.selectDataType(13);
			actionMode.finish();
			break;
			
		default:
			actionMode.finish();
			break;
		}// switch
		
		return true;
	} // onActionItemClicked(...)

	@Override
	public boolean onCreateActionMode(ActionMode actionMode, Menu menu)
	{
		MenuInflater inflater = this.activity.getMenuInflater();
		inflater.inflate(R.menu.contextmenu_ui_chart_pick_data_type, menu);
		
		return true;
	} // onCreateActionMode(...)

	@Override
	public void onDestroyActionMode(ActionMode actionMode)
	{
		// The activity's reference is cleared whenever the mode ends, whether through a click or
		// in any other way.
		this.activity.dataTypeActionMode = null;
	} // onDestroyActionMode(...)

	@Override
	public boolean onPrepareActionMode(ActionMode actionMode, Menu menu)
	{
		int menuItemResourceId, size, i;
		MenuItem bodyfatInfoItem;
		
		// With hasFlagSet the calculated body fat entry is hidden; when custom items exist, the
		// same entry is looked up again below and given a show-as-action setting.
		if(this.activity.hasFlagSet)
		{
			menu.findItem(R.id.chart_contextmenu_dataBodyfatCalculated).setVisible(false);
		}
		
		if(this.items == null)
		{
			size = 0;
		}
		else
		{
			size = this.items.size();
		}
		
		menuItemResourceId = -1;
		
		if(size > 0)
		{
			bodyfatInfoItem = menu.findItem(R.id.chart_contextmenu_dataBodyfatCalculated);
			MenuItemCompat.setShowAsAction(bodyfatInfoItem,
					MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			
			// Only the first ten custom items get an entry: from the eleventh on, the id stays -1
			// and nothing is shown. The entries for indices 00 to 09 are titled with the item
			// names and made visible.
			for(i = 0; i < size; i++)
			{
				switch(i)
				{
				case 0:
					menuItemResourceId = R.id.chart_contextmenu_customItem_00;
					break;
					
				case 1:
					menuItemResourceId = R.id.chart_contextmenu_customItem_01;
					break;
					
				case 2:
					menuItemResourceId = R.id.chart_contextmenu_customItem_02;
					break;
					
				case 3:
					menuItemResourceId = R.id.chart_contextmenu_customItem_03;
					break;
					
				case 4:
					menuItemResourceId = R.id.chart_contextmenu_customItem_04;
					break;
					
				case 5:
					menuItemResourceId = R.id.chart_contextmenu_customItem_05;
					break;
					
				case 6:
					menuItemResourceId = R.id.chart_contextmenu_customItem_06;
					break;
					
				case 7:
					menuItemResourceId = R.id.chart_contextmenu_customItem_07;
					break;
					
				case 8:
					menuItemResourceId = R.id.chart_contextmenu_customItem_08;
					break;
					
				case 9:
					menuItemResourceId = R.id.chart_contextmenu_customItem_09;
					break;
					
				default:
					menuItemResourceId = -1;
					break;
				}
				
				if(menuItemResourceId != -1)
				{
					bodyfatInfoItem = menu.findItem(menuItemResourceId);
					bodyfatInfoItem.setTitle(((CustomItemParcel)this.items.get(i)).getName());
					bodyfatInfoItem.setVisible(true);
				}
			}
		}
		
		return false;
	} // onPrepareActionMode(...)
}
