/*
 * Handles taps in the alarm list. With no action mode active, the tap opens the alarm with that
 * row id for editing. During multi-select it toggles the row's selection and invalidates the
 * action mode so its menu reflects the new selection.
 */
package com.brinoto.android.weightmeter;

import android.view.View;
import android.widget.AdapterView;

class AlarmListItemClickListener implements AdapterView.OnItemClickListener {

    final AlarmListActivity activity;

    AlarmListItemClickListener(final AlarmListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (activity.actionMode == null) {
            activity.editAlarm(id);
        } else {
            activity.adapter.toggleSelection(id);
            activity.actionMode.invalidate();
        }
    }
}
