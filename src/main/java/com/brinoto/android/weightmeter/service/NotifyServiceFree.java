package com.brinoto.android.weightmeter.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.brinoto.android.weightmeter.WeightMeterActivity;
import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.pojos.Alarm;
import com.brinoto.android.weightmeterfree.R;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Runs when a scheduled alarm fires; the intent action carries the alarm id as a decimal string.
 */
public class NotifyServiceFree extends Service {

	/**
	 * Display a status bar notification using a {@link android.app.NotificationManager}.
	 *
	 * @param context      Context of the app
	 * @param title        Title to display for the notification
	 * @param text         Text to display for the notification
	 * @param notification ID that identifies a notification.
	 */
	private void showNotification(Context context, String title, String text, int notification) {

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context)
						.setSmallIcon(R.drawable.ic_stat_alarm)
						.setContentTitle(title)
						.setContentText(text);

		Intent resultIntent = new Intent(context, WeightMeterActivity.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// The parent stack gives the opened activity a back stack as if it had been navigated to.
		stackBuilder.addParentStack(WeightMeterActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
		// PendingIntent, updated each time.
		PendingIntent resultPendingIntent =
				stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Build the notification and issues it with notification manager.
		Notification notificationObject = mBuilder.build();
		// Tapping the notification dismisses it.
		notificationObject.flags |= Notification.FLAG_AUTO_CANCEL;
		// The same id replaces a still visible notification from the same alarm instead of adding
		// another.
		mNotificationManager.notify(notification, notificationObject);
	}

	/**
	 * Play a custom ringtone represented by {@link android.media.Ringtone}
	 *
	 * @param soundUri URI (content provider) to a sound file
	 */
	@SuppressLint("NewApi")
	private void playRingtone(Uri soundUri) {
		Ringtone ringtone;
		Uri defaultUri;

		// Fallback order is the given URI, then the default notification sound, then the default
		// ringtone; if none resolves, nothing plays. Below API 21 sound goes to the alarm stream,
		// from 21 on it is tagged as notification usage.
		if (soundUri != null) {
			ringtone = RingtoneManager.getRingtone(getApplicationContext(), soundUri);
			if (ringtone == null) {
				// ringtone can not be played for some reasons
				// -> use default ringtone
				defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				if (defaultUri == null) {
					defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
				}
				if (defaultUri != null) {
					ringtone = RingtoneManager.getRingtone(getApplicationContext(), defaultUri);
					if (ringtone != null) {
						if (Build.VERSION.SDK_INT >= 21) {
							// for API level 21+
							ringtone.setAudioAttributes(
									new AudioAttributes.Builder()
											.setUsage(AudioAttributes.USAGE_NOTIFICATION)
											.build());
						} else {
							ringtone.setStreamType(AudioManager.STREAM_ALARM);
						}
						ringtone.play();
					}
				}
			} else {
				// user specified ringtone can be played
				if (Build.VERSION.SDK_INT >= 21) {
					// for API level 21+
					ringtone.setAudioAttributes(
							new AudioAttributes.Builder()
									.setUsage(AudioAttributes.USAGE_NOTIFICATION)
									.build());
				} else {
					ringtone.setStreamType(AudioManager.STREAM_ALARM);
				}
				ringtone.play();
			}
		} else {
			// null was passed as a parameter
			// user hasn't set a ringtone yet -> play default notification or ringtone sound
			defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			if (defaultUri == null) {
				defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			}
			if (defaultUri != null) {
				ringtone = RingtoneManager.getRingtone(getApplicationContext(), defaultUri);
				if (ringtone != null) {
					if (Build.VERSION.SDK_INT >= 21) {
						// for API level 21+
						ringtone.setAudioAttributes(
								new AudioAttributes.Builder()
										.setUsage(AudioAttributes.USAGE_NOTIFICATION)
										.build());
					} else {
						ringtone.setStreamType(AudioManager.STREAM_ALARM);
					}
					ringtone.play();
				}
			}
		}
	}

	/**
	 * Compares a calendar day number from 1-7 (starting with Sunday) to a bit mask
	 * The first bit (right to left) represents monday, the second tuesday and so on.
	 *
	 * @param dayMask The bitmask which contains bits mapping to a day. If the bit of a
	 *                specified day is set to 1, the alarm is scheduled for that day.
	 * @param day     The day number to check in a calendar week (Sunday = 1, Saturday = 7)
	 * @return <code>true</code> if a the bit for day is set to 1, <code>false</code> otherwise
	 * if user has not specified a schedule and alarm needs to ring every day, dayMask will be set to 127
	 * which means bitmask represented in binary has 1111111 which is why we have to return true if it equals 127
	 */
	private boolean isScheduledForDay(int dayMask, int day) {
		// Shortcut for every day; the bit checks below give the same result for 127. Mask 0 never
		// matches.
		if (dayMask == 127) {
			return true;
		}
		// Bit 0 is Monday through bit 6 for Sunday, unlike Calendar, where Sunday is 1; e.g. mask
		// 5 (binary 101) means Monday and Wednesday.
		if ((dayMask & 1) != 0 && day == Calendar.MONDAY) {
			return true;
		}
		if ((dayMask & 2) != 0 && day == Calendar.TUESDAY) {
			return true;
		}
		if ((dayMask & 4) != 0 && day == Calendar.WEDNESDAY) {
			return true;
		}
		if ((dayMask & 8) != 0 && day == Calendar.THURSDAY) {
			return true;
		}
		if ((dayMask & 16) != 0 && day == Calendar.FRIDAY) {
			return true;
		}
		if ((dayMask & 32) != 0 && day == Calendar.SATURDAY) {
			return true;
		}
		if ((dayMask & 64) != 0 && day == Calendar.SUNDAY) {
			return true;
		}
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.d("WM_NotifyService", "notification service started");

		// A sticky restart brings a null intent and no alarm to show.
		if (intent == null) {
			stopSelf();
			return START_STICKY;
		}

		// get id of alarm to show (to the user) as a notification
		long alarmId = -1L;
		try {
			// If the action is not a number, alarmId stays -1 and that id is looked up.
			alarmId = Long.parseLong(intent.getAction());
		} catch (NumberFormatException nfe) {
			Log.e("WM_NotifyService", "error parsing string=" + intent.getAction() + " to long\n" + "error=" + nfe.toString());
		}
		Context context = getApplicationContext();
		WeightMeterDataAccess dbAccess = WeightMeterDataAccess.getInstance();
		ContentResolver resolver = context.getContentResolver();

		if (dbAccess.hasAlarm(resolver, alarmId)) {
			Alarm alarm = dbAccess.getAlarm(resolver, alarmId);
			Log.d("WM_NotifyService", alarm.toString());
			if (alarm.isActive()) {
				Calendar currentTime = Calendar.getInstance();
				currentTime.setTimeZone(TimeZone.getDefault());
				currentTime.setTimeInMillis(System.currentTimeMillis());
				// Alarms repeat daily in the AlarmManager; days not in the repeat mask are
				// filtered out here.
				if (isScheduledForDay(alarm.getRepeat(), currentTime.get(Calendar.DAY_OF_WEEK))) {
					String notificationTitle = "";
					// The first five characters of "HH:mm:ss.SSS" give "HH:mm", e.g.
					// "16:30:00.000" shows as "16:30".
					if (alarm.getTime().length() >= 5) {
						notificationTitle = alarm.getTime().substring(0, 5);
					} else {
						notificationTitle = alarm.getTime();
					}
					String alarmText = "";
					if (alarm.hasCustomAlarmText()) {
						alarmText = alarm.getCustomAlarmText();
					} else {
						alarmText = getString(R.string.alarm_notificationText);
					}
					// get phone ringer mode
					AudioManager audioManager = ((AudioManager) getSystemService(AUDIO_SERVICE));
					// Silent mode plays sound only when getSilentMode() is 2 and vibrates when it
					// is 1 or 2; vibrate mode plays sound only for 2 but vibrates whenever
					// enabled; any other mode always plays sound. Every mode shows the
					// notification.
					switch (audioManager.getRingerMode()) {
						case AudioManager.RINGER_MODE_SILENT:
							showNotification(context, notificationTitle, alarmText, (int) alarm.getAlarmId());
							if (alarm.getSilentMode() == 2) {
								// open content provider for sound, obtain a Ringtone for playback
								if (alarm.hasNotificationUri()) {
									playRingtone(Uri.parse(alarm.getNotificationUri()));
								} else {
									playRingtone(null);
								}
							}
							if ((alarm.getSilentMode() == 2 ||
									alarm.getSilentMode() == 1) && alarm.isVibrate()) {
								// vibrate
								Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
								// Pattern: wait 1500 ms, vibrate 400, pause 200, vibrate 400;
								// repeat index -1 plays it once.
								if (v != null) {
									// play vibration sequence once
									v.vibrate(new long[]{1500, 400, 200, 400}, -1);
								}
							}
							break;
						case AudioManager.RINGER_MODE_VIBRATE:
							showNotification(context, notificationTitle, alarmText, (int) alarm.getAlarmId());
							if (alarm.getSilentMode() == 2) {
								// open content provider for sound, obtain a Ringtone for playback
								if (alarm.hasNotificationUri()) {
									playRingtone(Uri.parse(alarm.getNotificationUri()));
								} else {
									playRingtone(null);
								}
							}
							if (alarm.isVibrate()) {
								// vibrate
								Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
								if (v != null) {
									// play vibration sequence once
									v.vibrate(new long[]{1500, 400, 200, 400}, -1);
								}
							}
							break;
						default:
							showNotification(context, notificationTitle, alarmText, (int) alarm.getAlarmId());
							if (alarm.hasNotificationUri()) {
								playRingtone(Uri.parse(alarm.getNotificationUri()));
							} else {
								playRingtone(null);
							}
							if (alarm.isVibrate()) {
								// vibrate
								Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
								if (v != null) {
									// play vibration sequence once
									v.vibrate(new long[]{1500, 400, 200, 400}, -1);
								}
							}
							break;
					}
				} else {
					Log.d("WM_NotifyService", "alarm=" + intent.getAction() + " is not scheduled for today");
				}
			} else {
				Log.d("WM_NotifyService", "alarm=" + intent.getAction() + " is inactive");
			}
		} else {
			Log.d("WM_NotifyService", "alarm=" + intent.getAction() + " not found in db");
		}
		// The service handles one alarm per start and then stops.
		stopSelf();                 // stop service
		return START_STICKY;
	}
}
