/*
 * Applies a time picked in the date slider to the measurement being edited and keeps its local
 * date. The stored GMT timestamp is turned into local time, its time part is replaced with the
 * picked hour and minute, and the result is stored in weightData again as GMT. When body fat is
 * estimated and activityMode is not 202, the user's age is recomputed and the BMI display is
 * refreshed.
 */
package com.brinoto.android.weightmeter;

import android.text.TextUtils;
import android.util.Log;

import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.external.dateslider.DateSliderDialog;
import com.brinoto.android.weightmeter.external.dateslider.DateSliderListener;
import com.brinoto.android.weightmeter.pojos.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class WeightEditTimeListener implements DateSliderListener {

	final WeightEditActivity activity;

	WeightEditTimeListener(final WeightEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDateSet(DateSliderDialog dialog, Calendar calendar) {
		try {
			final String datetimeString = activity.weightData.getDateInGMT(); // the
																				// date
																				// in
																				// GMT

			// get local date from persistence (assuming UTC timezone)
			SimpleDateFormat timestampFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
			timestampFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			final Date utcDate = timestampFormat.parse(datetimeString);

			timestampFormat.setTimeZone(TimeZone.getDefault());
			String datetimeLocalTSString = timestampFormat.format(utcDate);
			// Index 0 of the split is the local date "yyyy-MM-dd", which is kept while the time is
			// replaced.
			final String[] dateTimePieces = TextUtils.split(
					datetimeLocalTSString, " ");

			// Seconds and milliseconds are reset, e.g. local 14:37:12.345 with a picked 09:05
			// becomes 09:05:00.000 on the same local date.
			datetimeLocalTSString = String.format(Locale.US,
					"%s %02d:%02d:00.000", dateTimePieces[0],
					calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE));

			timestampFormat.setTimeZone(TimeZone.getDefault());
			// The string is read in the local zone, so the GMT value stored below can fall on
			// another calendar day than the local date.
			final Date localDate = timestampFormat.parse(datetimeLocalTSString);

			// store the date as GMT timestamp
			timestampFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			activity.weightData.setDateInGMT(timestampFormat.format(localDate));

			activity.updateDateTimeDisplay();

			if (activity.bodyFatEstimated
					&& activity.activityMode != 202) {
				// ... update age at measurement (age at datetime)
				final User user = WeightMeterDataAccess.getInstance().getUser(
						activity.getContentResolver(),
						activity.weightData.getUserId());
				activity.ageAtMeasurement = user.getAgeOn(calendar.getTime());
				activity.updateBmiDisplay();

			}

		} catch (ParseException e) {
			// A parse failure is only logged, and the stored timestamp is left as it was.
			Log.d(WeightEditActivity.TAG, "parse exception, setting time="
					+ e.toString());
		}
		
	}

}
