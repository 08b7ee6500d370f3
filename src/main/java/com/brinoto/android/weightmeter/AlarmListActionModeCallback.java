/*
 * Runs the contextual action bar for the alarm list. It inflates an edit/delete menu and enables
 * those items according to how many rows the activity's adapter has selected. Clicks are routed to
 * the activity's edit or delete methods, and on teardown the activity's actionMode reference and
 * the adapter's selection are cleared. The callback reads and writes the activity's adapter and
 * actionMode fields directly, so it shares that state with the activity. Every click ends by
 * finishing the mode, which leads to onDestroyActionMode and the selection reset.
 */
package com.brinoto.android.weightmeter;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.brinoto.android.weightmeterfree.R;

final class AlarmListActionModeCallback implements ActionMode.Callback {
    
    /**
     * The owning activity; its adapter supplies the selection and its actionMode field is reset
     * here when the mode ends.
     */
    final AlarmListActivity activity;
    
    public AlarmListActionModeCallback(AlarmListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
        case R.id.contextmenu_general_edit:
            (activity).editAlarmSettings((activity).adapter.getFirstSelectedId());
            // The selected id is read as an argument before finish runs, which matters because
            // finishing leads to onDestroyActionMode, and that clears the selection.
            mode.finish();
            return true;
        case R.id.contextmenu_general_delete:
            (activity).deleteAlarm(activity.adapter.getSelectedIds());
            // The id array is built before finishing for the same reason: the selection is emptied
            // once the mode is destroyed.
            mode.finish();
            return true;
        // Unknown items still close the mode and report the click as handled.
        default:
            mode.finish();
            return true;
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = (activity).getMenuInflater();
        inflater.inflate(R.menu.contextmenu_general_edit_delete, menu);
        
        return true;
    }

    /**
     * Nulling actionMode tells the activity no mode is active, and clearSelection also leaves
     * selection mode and redraws the rows.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        (activity).actionMode = null;
        (activity).adapter.clearSelection();
    }

    /* 
     * Activate/deactivate context menu items.
     * Edit, if one alarm is selected.
     * Delete, if at least one alarm is selected.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // With 0 selected, both items are disabled; with 1, both are enabled; with 2 or more, only
        // delete is enabled, since edit works on a single alarm.
        int selectedItems = (activity).adapter.getSelectedCount();
        
        if (selectedItems == 0) {
            menu.findItem(R.id.contextmenu_general_edit).setEnabled(false).setIcon(R.drawable.ic_action_edit_disabled);
            menu.findItem(R.id.contextmenu_general_delete).setEnabled(false).setIcon(R.drawable.ic_action_delete_disabled);
        } else if (selectedItems == 1) {
            menu.findItem(R.id.contextmenu_general_edit).setEnabled(true).setIcon(R.drawable.ic_action_edit);
            menu.findItem(R.id.contextmenu_general_delete).setEnabled(true).setIcon(R.drawable.ic_action_delete);
        } else {
            menu.findItem(R.id.contextmenu_general_edit).setEnabled(false).setIcon(R.drawable.ic_action_edit_disabled);
            menu.findItem(R.id.contextmenu_general_delete).setEnabled(true).setIcon(R.drawable.ic_action_delete);
        }
        
        return false;
    }
    
}
