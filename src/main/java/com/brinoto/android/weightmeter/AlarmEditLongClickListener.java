/*
 * Long-click handler that plays the activity's preview sound. It returns true to consume the
 * event, so no ordinary click follows.
 */
package com.brinoto.android.weightmeter;

import android.view.View;

class AlarmEditLongClickListener implements View.OnLongClickListener {

    final AlarmEditActivity activity;

    AlarmEditLongClickListener(final AlarmEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        activity.playPreviewSound();
        return true;
    }
}
