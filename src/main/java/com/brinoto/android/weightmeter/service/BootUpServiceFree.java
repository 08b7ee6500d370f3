package com.brinoto.android.weightmeter.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.pojos.Alarm;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reschedules every alarm stored in the db, then stops itself; started from
 * BootUpServiceFreeStarter.
 */
public class BootUpServiceFree extends Service {

	/**
	 * Schedule an alarm into the AlarmManager.
	 * Create an Intent that calls {@link com.brinoto.android.weightmeter.service.NotifyServiceFree} which
	 * will handle notification of alarm to the user, if alarm is enabled and its time has come.
	 *
	 * @param alarmId An id represented by a <code>long</code>, distinguishes
	 *                alarms and identifies them in db
	 * @param time    A time represented by a <code>String</code> in the format
	 *                "HH:mm:ss.SSS", e.g. 16:30:00.000
	 */
	private void scheduleAlarm(long alarmId, String time) {
		Calendar currentTime = Calendar.getInstance();
		currentTime.setTimeZone(TimeZone.getDefault());
		currentTime.setTimeInMillis(System.currentTimeMillis());

		// we need this to parse the string representation of the desired alarm time to
		// a more usable Calendar object, which we then can compare/check to the current time
		final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
		sdf.setTimeZone(TimeZone.getDefault());
		try {
			Calendar alarmTime = Calendar.getInstance();
			alarmTime.setTimeZone(TimeZone.getDefault());
			// Parsing only a time of day yields that time on 1 January 1970, so the date is moved
			// to today below; e.g. "16:30:00.000" becomes 16:30 today.
			alarmTime.setTime(sdf.parse(time));
			alarmTime.set(Calendar.SECOND, 0);      // only considering HH:mm when scheduling an alarm
			alarmTime.set(Calendar.MILLISECOND, 0);
			alarmTime.set(Calendar.DAY_OF_YEAR, currentTime.get(Calendar.DAY_OF_YEAR));
			alarmTime.set(Calendar.YEAR, currentTime.get(Calendar.YEAR));

			// if time has already passed for today, add one day (set for tomorrow)
			if (currentTime.after(alarmTime)) {
				// E.g. at 17:00 an alarm for 16:30 is first due at 16:30 tomorrow, then repeats
				// daily.
				alarmTime.add(Calendar.DAY_OF_YEAR, 1);
			}

			Intent notifyServiceIntent = new Intent(this, NotifyServiceFree.class);
			// The alarm id in both data URI and action makes each PendingIntent distinct despite
			// the shared request code, so alarms don't replace one another; NotifyServiceFree
			// reads the id back from the action.
			notifyServiceIntent.setData(Uri.parse("custom://" + alarmId));
			notifyServiceIntent.setAction(String.valueOf(alarmId));

			AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
			// With flags 0 an existing matching PendingIntent is reused, so rescheduling the same
			// alarm replaces its earlier AlarmManager entry. Weekday filtering happens when the
			// alarm fires, not here.
			PendingIntent notifyServicePendingIntent = PendingIntent.getService(this,
					150,
					notifyServiceIntent,
					0);
			// schedule every 24 hours (AlarmManager.INTERVAL_DAY)
			alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY,
					notifyServicePendingIntent);

			Log.d("WM_BootUpService", "alarm with id=" + alarmId + " created");
		} catch (Exception e) {
			Log.e("WM_BootUpService", "creating alarm with id=" + alarmId + " failed\n" + e.toString());
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.d("WM_BootUpService", "bootup service started");

		Context context = getApplicationContext();
		WeightMeterDataAccess dbAccess = WeightMeterDataAccess.getInstance();
		ContentResolver resolver = context.getContentResolver();

		// reschedule all alarms stored in the db
		if (dbAccess.countAlarms(resolver) > 0) {
			List<Alarm> alarms = dbAccess.getAllAlarms(resolver);
			int numberOfAlarms = alarms.size();
			Alarm alarm = null;
			for (int i = 0; i < numberOfAlarms; i++) {
				alarm = alarms.get(i);
				scheduleAlarm(alarm.getAlarmId(), alarm.getTime());
			}
		}
		stopSelf();
		return START_STICKY;
	}
}
