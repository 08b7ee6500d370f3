/*
 * Turns a date chosen in a DateSliderDialog into a yyyy-MM-dd string on the edited user, then
 * refreshes the birthday text.
 */
package com.brinoto.android.weightmeter;

import com.brinoto.android.weightmeter.external.dateslider.DateSliderDialog;
import com.brinoto.android.weightmeter.external.dateslider.DateSliderListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Stores the picked birthday as local yyyy-MM-dd.
 */
class BirthdayPickedListener implements DateSliderListener {

	final UserEditActivity activity;

	BirthdayPickedListener(final UserEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDateSet(DateSliderDialog dialog, Calendar calendar) {
		final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		// Formatting in the calendar's own time zone keeps the picked day rather than shifting it
		// to a neighbouring one; Locale.US keeps the digits ASCII.
		formatter.setTimeZone(calendar.getTimeZone());
		activity.dataUser.setBirthDay(formatter.format(calendar.getTime()));
		activity.refreshBirthdayText();
	}
}
