package com.brinoto.android.weightmeter.external.dateslider;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Dialog picking a date (or, in time mode, a time of day). OK hands the listener a copy of the
 * initial Calendar with the picked date, or the picked hour and minute, set.
 */
public class DateSliderDialog extends AlertDialog {

	final DateSliderListener listener;
	final Calendar calendar;
	DatePicker datePicker;
	TimePicker timePicker;

	/**
	 * Date mode; min and max may be null.
	 */
	public DateSliderDialog(Context context, DateSliderListener listener, Calendar initial, Calendar min, Calendar max) {
		this(context, listener, initial, min, max, false);
	}

	/**
	 * @param timeMode true picks a time of day, false a date between min and max (each may be null)
	 */
	public DateSliderDialog(Context context, DateSliderListener listener, Calendar initial, Calendar min, Calendar max, boolean timeMode) {
		super(context);
		this.listener = listener;
		calendar = (Calendar) initial.clone();
		View picker;
		if (timeMode) {
			timePicker = new TimePicker(context);
			timePicker.setIs24HourView(DateFormat.is24HourFormat(context));
			timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
			picker = timePicker;
		} else {
			datePicker = new DatePicker(context);
			if (min != null) {
				datePicker.setMinDate(min.getTimeInMillis());
			}
			if (max != null) {
				datePicker.setMaxDate(max.getTimeInMillis());
			}
			datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			picker = datePicker;
		}
		setView(picker);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onOk();
			}
		});
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
	}

	void onOk() {
		if (timePicker != null) {
			timePicker.clearFocus();
			calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
			calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
		} else {
			datePicker.clearFocus();
			calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
		}
		if (listener != null) {
			listener.onDateSet(this, (Calendar) calendar.clone());
		}
	}
}
