/*
 * Click handler that calls the activity's saveAlarm on each click, ignoring the clicked view.
 */
package com.brinoto.android.weightmeter;

import android.view.View;

class AlarmEditDeleteListener implements View.OnClickListener {

    final AlarmEditActivity activity;

    AlarmEditDeleteListener(final AlarmEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.saveAlarm();
    }
}
