/*
 * Opens a weekday multi-choice dialog when the days field is clicked. Names come from the default
 * locale, with the days preselected from activity.bitMaskDays. The choice returns through the
 * dialog's listener under the "dialog_DIALOG_CHOOSE_DAYS" tag.
 */
package com.brinoto.android.weightmeter;

import android.view.View;

import com.brinoto.android.weightmeter.dialogs.MultiChoiceDialogFragment;
import com.brinoto.android.weightmeter.util.WeightMeterUtils;
import com.brinoto.android.weightmeterfree.R;

import java.util.Locale;

class AlarmEditDaysClickListener implements View.OnClickListener {

    final AlarmEditActivity activity;

    AlarmEditDaysClickListener(final AlarmEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Open a dialog to choose the weekdays
        MultiChoiceDialogFragment.newInstance(activity, 0, R.string.alarm_schedule,
                activity.bitMaskDays, WeightMeterUtils.getWeekdayNames(Locale.getDefault()),
                R.string.ui_general_textCancel, R.string.general_textOK)
                .show(activity.getSupportFragmentManager(), "dialog_DIALOG_CHOOSE_DAYS");
    }
}
