package com.brinoto.android.weightmeter;

import android.os.Handler;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.brinoto.android.weightmeterfree.R;

/**
 * This callback is called if a user will be deleted from the chart.
 */
final class DeleteUserActionModeCallback implements ActionMode.Callback
{
    final ChartStatisticWeeklyActivity activity;
    private int userIndex;

    /**
     * Must be created on a thread with a Looper, since the Handler posts to it. The delayed task
     * is posted however the mode ends.
     */
    public DeleteUserActionModeCallback( ChartStatisticWeeklyActivity activity, int userIndex )
    {
        this.activity = activity;
        this.userIndex = userIndex; 
        
        // start delayed task after 3 seconds.
        new Handler().postDelayed( new DelayedTaskRunnable( activity ), 3000 );
    }
    
    @Override
    public boolean onActionItemClicked( ActionMode mode, MenuItem item )
    {
        switch ( item.getItemId() )
        {
            // The index is checked at click time because the list may have changed since the mode
            // started. An out-of-range index only closes the mode.
            case R.id.statisticCharts_contextmenu_deleteUser:
                // make sure the index is in the bounds of the list.
                if ( userIndex >= 0 && userIndex < activity.selectedPeriods.size() )
                {
                    // remove the selected user.
                    activity.selectedPeriods.remove( userIndex );
                    
                    // no data left in the current year ? pick another year.
                    if ( !activity.hasPeriodDataForYear( activity.currentYear ) )
                    {
                        // Chosen after the removal, so the removed user's data no longer counts.
                        activity.currentYear = activity.findLatestWeekYear();
                    }
                    
                    if ( activity.selectedPeriods.isEmpty() )
                    {
                        // With no users left, the data type falls back to weight.
                        activity.dataType = 0;
                    }
                    
                    // repaint chart.
                    activity.reloadChart();
                }
                mode.finish();
                break;
            default:
                mode.finish();
                break;
        }
        return true;
    }
    
    @Override
    public boolean onCreateActionMode( ActionMode mode, Menu menu )
    {
        activity.getMenuInflater().inflate( R.menu.contextmenu_ui_statistic_charts_delete_user, menu );
        return true;
    }
    
    @Override
    public void onDestroyActionMode( ActionMode mode )
    {
        // any clean-up you need to do for closing the action mode.
        activity.deleteUserActionMode = null;
    }
    
    @Override
    public boolean onPrepareActionMode( ActionMode mode, Menu menu )
    {
        return false;
    }
}
