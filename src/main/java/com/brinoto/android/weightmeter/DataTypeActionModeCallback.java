/*
 * Shows a contextual action bar from which the user picks the data series the chart plots: weight,
 * BMI, estimated body fat, calculated body fat, or one of up to ten custom items. When the mode
 * opens, the menu is inflated and then prepared. Preparing hides the calculated-body-fat entry for
 * the activity's special user and titles and shows one entry per custom item, in list order. A
 * click maps the menu id to a data type number from 0 to 13 and stores it in the activity's shared
 * field. The chart is reloaded only when that number changed, and the mode then closes, which
 * clears the activity's reference to it.
 */
package com.brinoto.android.weightmeter;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.brinoto.android.weightmeter.parcel.CustomItemParcel;
import com.brinoto.android.weightmeterfree.R;

import java.util.ArrayList;

/**
 * Action mode callback to pick the data type
 * shown in the chart.
 */
final class DataTypeActionModeCallback implements ActionMode.Callback
{
    /**
     * The activity whose dataType field, reloadChart method and mode reference this callback reads
     * and writes.
     */
    final ChartStatisticActivity activity;
    /**
     * Raw list whose elements are cast to CustomItemParcel; position i in the list labels custom
     * menu entry i.
     */
    private ArrayList customItems;

    public DataTypeActionModeCallback( ChartStatisticActivity activity, ArrayList customItems )
    {
        this.activity = activity;
        this.customItems = customItems;
    }
    
    /**
     * Select a new data type and reload the chart.
     *
     * @param dataType
     */
    private void selectDataType( int dataType )
    {
        // Picking the type already shown finishes the mode without reloading the chart.
        if ( activity.dataType != dataType )
        {
            activity.dataType = dataType;
            activity.reloadChart();
        }
    }
    
    @Override
    public boolean onActionItemClicked( ActionMode mode, MenuItem item )
    {
        switch ( item.getItemId() )
        {
            // Ids map to fixed type numbers: 0 to 3 for the built-in series, and 4 plus the slot
            // for custom item slots 00 to 09 (slot 02 gives 6).
            case R.id.chart_contextmenu_dataWeight:
                selectDataType( 0 );
                mode.finish();
                break;
            case R.id.chart_contextmenu_dataBmi:
                selectDataType( 1 );
                mode.finish();
                break;
            case R.id.chart_contextmenu_dataBodyfatEstimated:
                selectDataType( 2 );
                mode.finish();
                break;
            case R.id.chart_contextmenu_dataBodyfatCalculated:
                selectDataType( 3 );
                mode.finish();
                break;
            case R.id.chart_contextmenu_customItem_00:
                selectDataType( 4 );
                mode.finish();
                break;
            case R.id.chart_contextmenu_customItem_01:
                selectDataType( 5 );
                mode.finish();
                break;
            case R.id.chart_contextmenu_customItem_02:
                selectDataType( 6 );
                mode.finish();
                break;
            case R.id.chart_contextmenu_customItem_03:
                selectDataType( 7 );
                mode.finish();
                break;
            case R.id.chart_contextmenu_customItem_04:
                selectDataType( 8 );
                mode.finish();
                break;
            case R.id.chart_contextmenu_customItem_05:
                selectDataType( 9 );
                mode.finish();
                break;
            case R.id.chart_contextmenu_customItem_06:
                selectDataType( 10 );
                mode.finish();
                break;
            case R.id.chart_contextmenu_customItem_07:
                selectDataType( 11 );
                mode.finish();
                break;
            case R.id.chart_contextmenu_customItem_08:
                selectDataType( 12 );
                mode.finish();
                break;
            case R.id.chart_contextmenu_customItem_09:
                selectDataType( 13 );
                mode.finish();
                break;
            // Any other item closes the mode and leaves the data type unchanged.
            default:
                mode.finish();
        }
        // Returning true reports every click as handled, including the default case.
        return true;
    }
    
    @Override
    public boolean onCreateActionMode( ActionMode mode, Menu menu )
    {
        // The menu is only inflated here; hiding and labelling of entries happens in
        // onPrepareActionMode.
        activity.getMenuInflater().inflate( R.menu.contextmenu_ui_chart_pick_data_type, menu );
        return true;
    }
    
    @Override
    public void onDestroyActionMode( ActionMode mode )
    {
        // any clean-up you need to do for closing the action mode.
        activity.dataTypeActionMode = null;
    }
    
    @Override
    public boolean onPrepareActionMode( ActionMode mode, Menu menu )
    {
        // For the special user the calculated body fat entry (type 3) is hidden, so it cannot be
        // picked.
        if ( activity.isSpecialUser == true )
        {
            menu.findItem( R.id.chart_contextmenu_dataBodyfatCalculated ).setVisible( false );
        }
        
        // A null or empty list leaves every custom entry as the inflated menu defines it.
        if ( customItems != null && !customItems.isEmpty() )
        {
            MenuItem customItem = menu.findItem( R.id.chart_contextmenu_customItem_00 );
            // Only the first custom entry is asked to show in the bar with its text when there is
            // room.
            MenuItemCompat.setShowAsAction( customItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT );
            
            int size = customItems.size();
            for ( int i = 0; i < size; i++ )
            {
                int menuItemId = -1;
                // Only positions 0 to 9 have a menu slot; for an eleventh item or more the id
                // stays -1 and it is skipped.
                switch ( i )
                {
                    case 0:
                        menuItemId = R.id.chart_contextmenu_customItem_00;
                        break;
                    case 1:
                        menuItemId = R.id.chart_contextmenu_customItem_01;
                        break;
                    case 2:
                        menuItemId = R.id.chart_contextmenu_customItem_02;
                        break;
                    case 3:
                        menuItemId = R.id.chart_contextmenu_customItem_03;
                        break;
                    case 4:
                        menuItemId = R.id.chart_contextmenu_customItem_04;
                        break;
                    case 5:
                        menuItemId = R.id.chart_contextmenu_customItem_05;
                        break;
                    case 6:
                        menuItemId = R.id.chart_contextmenu_customItem_06;
                        break;
                    case 7:
                        menuItemId = R.id.chart_contextmenu_customItem_07;
                        break;
                    case 8:
                        menuItemId = R.id.chart_contextmenu_customItem_08;
                        break;
                    case 9:
                        menuItemId = R.id.chart_contextmenu_customItem_09;
                        break;
                }
                if ( menuItemId != -1 )
                {
                    MenuItem menuItem = menu.findItem( menuItemId );
                    // The slot's title becomes the item's name, so slot i and data type 4 + i
                    // refer to list element i.
                    menuItem.setTitle( ((CustomItemParcel)customItems.get( i ) ).getName() );
                    menuItem.setVisible( true );
                }
            }
        }
        // return false if nothing is done, or true to update the
        // menu.
        return true;
    }
}
