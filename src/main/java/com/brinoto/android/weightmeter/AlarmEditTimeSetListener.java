/*
 * Receives the time chosen in the date-slider dialog and stores it in activity.time as a 24-hour
 * "HH:mm:00.000" string. It then asks the activity to refresh its label.
 */
package com.brinoto.android.weightmeter;

import com.brinoto.android.weightmeter.external.dateslider.DateSliderDialog;
import com.brinoto.android.weightmeter.external.dateslider.DateSliderListener;

import java.util.Calendar;
import java.util.Locale;

class AlarmEditTimeSetListener implements DateSliderListener {

    final AlarmEditActivity activity;

    AlarmEditTimeSetListener(final AlarmEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DateSliderDialog dateSliderDialog, Calendar calendar) {
        // Seconds and milliseconds are discarded
        activity.time = String.format(Locale.US, "%02d:%02d:00.000", calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE));
        // Runs after the field is set so the label shows the new value. Example: 7:05 pm becomes
        // "19:05:00.000". Locale.US keeps the digits ASCII whatever the device locale is.
        activity.updateTimeLabel();
    }
}
