/*
 * Caches an alarm row's four child views; AlarmListAdapter.newView fills it and stores it as the
 * row's tag.
 */
package com.brinoto.android.weightmeter;

import android.widget.ImageView;
import android.widget.TextView;

final class AlarmRowViewHolder {
                
    protected ImageView thumbnail;
    protected TextView timeText;
    protected TextView repeatText;
    protected ImageView arrow;
    
}
