/*
 * Click handler that only opens the activity's time picker through showTimePicker. It saves
 * nothing itself.
 */
package com.brinoto.android.weightmeter;

import android.view.View;

class AlarmEditSaveListener implements View.OnClickListener {

    final AlarmEditActivity activity;

    AlarmEditSaveListener(final AlarmEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Display the time picker
        activity.showTimePicker();
    }
}
