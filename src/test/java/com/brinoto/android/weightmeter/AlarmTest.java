/*
 * Robolectric tests for the reminder flow. They create an alarm through the list and editor
 * screens, check the stored record, the alarm scheduled by BootUpServiceFree and the listed row,
 * then check that NotifyServiceFree posts a notification only on a due weekday, and that a boot
 * broadcast reschedules stored alarms. Alarms are read and created through the
 * WeightMeterDataAccess singleton and the application's content resolver. runStartedBootUpService
 * needs something to have started the boot service first, and it reads the service intent that was
 * started.
 */
package com.brinoto.android.weightmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.pojos.Alarm;
import com.brinoto.android.weightmeter.service.BootUpServiceFree;
import com.brinoto.android.weightmeter.service.NotifyServiceFree;
import com.brinoto.android.weightmeterfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = app.getContentResolver();
	private final WeightMeterDataAccess access = WeightMeterDataAccess.getInstance();

	/**
	 * Takes the next service start recorded by the application shadow, checks that it targets
	 * BootUpServiceFree, runs that service, and returns every alarm the shadow AlarmManager now
	 * holds.
	 */
	private List<ShadowAlarmManager.ScheduledAlarm> runStartedBootUpService() {
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(BootUpServiceFree.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(BootUpServiceFree.class, started).create().startCommand(0, 1);
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/**
	 * Depth-first search through the dialog's view tree. Returns the first TimePicker found, or
	 * null if there is none.
	 */
	private static TimePicker findTimePicker(View view) {
		if (view instanceof TimePicker) {
			return (TimePicker) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TimePicker found = findTimePicker(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void reminderCreatedInTheEditorIsListedAndArmed() {
		ActivityController<AlarmListActivity> list = Robolectric.buildActivity(AlarmListActivity.class,
				new Intent(app, AlarmListActivity.class)).setup();
		shadowOf(list.get()).clickMenuItem(R.id.alarmList_menu_add);
		Intent editIntent = shadowOf(list.get()).getNextStartedActivityForResult().intent;
		ActivityController<AlarmEditActivity> editor = Robolectric.buildActivity(AlarmEditActivity.class, editIntent).setup();
		AlarmEditActivity edit = editor.get();

		// time 07:30 through the time picker
		edit.findViewById(R.id.alarmEdit_buttonTime).performClick();
		// The time dialog isn't a fragment, so the latest shown dialog is taken to be it.
		android.app.AlertDialog timeDialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		TimePicker picker = findTimePicker(timeDialog.getWindow().getDecorView());
		picker.setCurrentHour(7);
		picker.setCurrentMinute(30);
		timeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main-looper tasks posted by the button click, so the time button's text is
		// updated before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("07:30", ((TextView) edit.findViewById(R.id.alarmEdit_buttonTime)).getText().toString());

		// untick Sunday (bit 6) in the weekday dialog
		edit.findViewById(R.id.alarmEdit_buttonDays).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The weekday dialog is a support DialogFragment, found by its tag.
		AlertDialog daysDialog = (AlertDialog) ((DialogFragment) edit.getSupportFragmentManager()
				.findFragmentByTag("dialog_DIALOG_CHOOSE_DAYS")).getDialog();
		ListView days = daysDialog.getListView();
		// Position 6 toggles Sunday. The later check for 63 shows the other six days stay ticked.
		days.performItemClick(null, 6, 6);
		daysDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the chosen time and weekdays outlive a rotation
		edit = editor.recreate().get();
		assertEquals("07:30", ((TextView) edit.findViewById(R.id.alarmEdit_buttonTime)).getText().toString());

		((CheckBox) edit.findViewById(R.id.alarmEdit_checkActive)).setChecked(true);
		((EditText) edit.findViewById(R.id.alarmEdit_editCustomText)).setText("Step on the scale");
		// Called on the recreated activity, so the saved values are the ones restored after
		// recreation.
		edit.findViewById(R.id.alarmEdit_buttonSave).performClick();
		assertTrue(edit.isFinishing());

		List alarms = access.getAllAlarms(resolver);
		assertEquals(1, alarms.size());
		Alarm alarm = (Alarm) alarms.get(0);
		assertEquals("07:30:00.000", alarm.getTime());
		// 63 sets bits 0 to 5, Monday to Saturday: 127 with Sunday's bit 6 cleared.
		assertEquals(63, alarm.getRepeat());
		assertTrue(alarm.isActive());
		assertEquals("Step on the scale", alarm.getCustomAlarmText());

		List<ShadowAlarmManager.ScheduledAlarm> scheduled = runStartedBootUpService();
		assertEquals(1, scheduled.size());
		// The reminder repeats every day, while the weekday check happens when the notification is
		// due.
		assertEquals(AlarmManager.INTERVAL_DAY, scheduled.get(0).interval);
		// The alarm's PendingIntent uses the alarm id as its action, the same way the notification
		// test addresses NotifyServiceFree.
		assertEquals(String.valueOf(alarm.getAlarmId()), shadowOf(scheduled.get(0).operation).getSavedIntent().getAction());

		// back on the list the new reminder is shown
		list.pause().resume();
		ListView listView = (ListView) list.get().findViewById(R.id.alarmList_listView);
		assertEquals(1, listView.getAdapter().getCount());
		View row = listView.getAdapter().getView(0, null, listView);
		assertEquals("07:30", ((TextView) row.findViewById(R.id.alarmList_rowTime)).getText().toString());
	}

	@Test
	public void notificationShowsOnlyOnADueWeekday() {
		// This maps Calendar's DAY_OF_WEEK onto the Monday-first bits. Monday (2) gives bit 0 and
		// Sunday (1) gives bit 6; on a Wednesday (4) it gives (4 + 5) % 7 = 2, so todayBit is 4.
		int todayBit = 1 << ((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7);
		long due = access.createAlarm(resolver, true, "08:00:00.000", todayBit, null, false, 0, "Weigh in");
		// Every day except today, so this alarm is never due when the test runs.
		long notDue = access.createAlarm(resolver, true, "08:00:00.000", 127 & ~todayBit, null, false, 0, null);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		Robolectric.buildService(NotifyServiceFree.class, new Intent(app, NotifyServiceFree.class)
				.setAction(String.valueOf(notDue))).create().startCommand(0, 1);
		assertEquals(0, shadowOf(manager).getAllNotifications().size());
		// a sticky restart brings no intent and shows nothing
		Robolectric.buildService(NotifyServiceFree.class).create().get().onStartCommand(null, 0, 2);
		assertEquals(0, shadowOf(manager).getAllNotifications().size());

		Robolectric.buildService(NotifyServiceFree.class, new Intent(app, NotifyServiceFree.class)
				.setAction(String.valueOf(due))).create().startCommand(0, 1);
		// The notification id is the alarm id cast to int.
		Notification notification = shadowOf(manager).getNotification((int) due);
		// The title shows the stored time shortened to hours and minutes.
		assertEquals("08:00", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Weigh in", notification.extras.getString(Notification.EXTRA_TEXT));
		// Only the last of the saved intents is checked against WeightMeterActivity.
		Intent[] tapIntents = shadowOf(notification.contentIntent).getSavedIntents();
		assertEquals(WeightMeterActivity.class.getName(),
				tapIntents[tapIntents.length - 1].getComponent().getClassName());
	}

	@Test
	public void bootCompletedRearmsStoredReminders() {
		access.createAlarm(resolver, true, "06:15:00.000", 127, null, true, 0, null);
		access.createAlarm(resolver, false, "21:00:00.000", 1, null, true, 2, null);

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Running the looper delivers the broadcast; the receiver then starts BootUpServiceFree,
		// which runStartedBootUpService picks up.
		shadowOf(Looper.getMainLooper()).idle();

		// Each of the two stored alarms is scheduled again, whatever its first flag or repeat
		// mask.
		assertEquals(2, runStartedBootUpService().size());
	}
}
