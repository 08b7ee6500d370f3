package com.brinoto.android.weightmeter;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press starts contextual action mode with only the pressed row selected.
 */
class AlarmListItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final AlarmListActivity activity;

    AlarmListItemLongClickListener(final AlarmListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Check if the context action mode is already selected, we don't have to do anything then
        if (activity.actionMode == null) {
            // Activate the action bar and mark this entry as checked
            activity.adapter.clearSelection();
            activity.adapter.startSelection();
            activity.adapter.toggleSelection(id);
            activity.actionMode = activity.startSupportActionMode(new AlarmListActionModeCallback(activity));

            return true;
        }

        // While action mode is already active, the long press is not consumed.
        return false;
    }
}
