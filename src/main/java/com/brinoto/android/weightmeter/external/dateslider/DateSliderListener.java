package com.brinoto.android.weightmeter.external.dateslider;

import java.util.Calendar;

/**
 * Receives the date or time picked in a DateSliderDialog.
 */
public interface DateSliderListener {
	void onDateSet(DateSliderDialog dialog, Calendar calendar);
}
