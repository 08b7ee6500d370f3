/*
 * Checks the free home-screen widget under Robolectric. Creating a widget, the main screen, or a
 * tap on the widget starts WidgetProviderServiceFree, which fills the widget's views for a user.
 * The test's shadow application only records started services, so runStartedService takes the next
 * one and runs a start command on it by hand. The text helper then reads the views the shadow
 * widget manager holds for a widget id. The tests cover the shown name, last weight and trend, the
 * main screen refreshing the widget, paging to the next user, and dropping a widget's setting on
 * delete.
 */
package com.brinoto.android.weightmeter.appwidgetprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.brinoto.android.weightmeter.WeightMeterActivity;
import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeterfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = app.getContentResolver();
	private final WeightMeterDataAccess access = WeightMeterDataAccess.getInstance();
	/**
	 * Shadow of the widget manager, used to create widgets and read back the views rendered for
	 * them.
	 */
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

	/** A user who weighs in pounds (unit 1) with two records stored in kg. */
	private long createUser(String name) {
		// Each user gets 70.0 and 80.0 records a week apart, so their last weight shows as 176.37
		// lb.
		final long userId = access.createUser(resolver, name, 2, "1980-01-01 00:00:00.000", 1, 180.0, 4, 0, null, 0, 0, 0,
				"-1:-2:-3", null, null, null, 0, 0, null);
		access.createWeightRecord(resolver, userId, 70.0, 180.0, -1, "2026-01-01 07:00:00.000", 700, null);
		access.createWeightRecord(resolver, userId, 80.0, 180.0, -1, "2026-01-08 07:00:00.000", 700, null);
		return userId;
	}

	/** Runs the update service the provider started, as Android would. */
	private void runStartedService() {
		// Flushes the main looper first so the provider has made its start request.
		shadowOf(Looper.getMainLooper()).idle();
		final Intent started = shadowOf(app).getNextStartedService();
		assertEquals(WidgetProviderServiceFree.class.getName(), started.getComponent().getClassName());
		// Creates the service and sends one start command (flags 0, start id 1), running the
		// update once as the system would after startService.
		Robolectric.buildService(WidgetProviderServiceFree.class, started).create().startCommand(0, 1);
	}

	private String text(int widgetId, int viewId) {
		return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
	}

	@Test
	public void updateShowsTheActiveUsersNameLastWeightAndTrend() {
		final long userId = createUser("Ben");
		access.updateSettingValue(resolver, 1, String.valueOf(userId));
		// Creating the widget triggers the provider, which starts the update service.
		final int widgetId = widgets.createWidget(WidgetProviderFree.class, R.layout.ui_app_widget);
		runStartedService();

		assertEquals("Ben", text(widgetId, R.id.appWidget_userName));
		assertEquals("176.37 lb", text(widgetId, R.id.appWidget_lastValue));
		// The trend text is passed as the failure message, so a mismatch shows what was rendered.
		assertTrue(text(widgetId, R.id.appWidget_trend), text(widgetId, R.id.appWidget_trend).endsWith(" lb"));
	}

	@Test
	public void theMainScreenRefreshesTheWidgetWithItsUser() throws Exception {
		final long userId = createUser("Ben");
		final int widgetId = widgets.createWidget(WidgetProviderFree.class, R.layout.ui_app_widget);
		shadowOf(Looper.getMainLooper()).idle();
		// Starts recorded when the widget was created are dropped, so the service run below is the
		// one started after the main screen loads; setting 1 is never set, so the user comes from
		// the "_id" extra.
		shadowOf(app).clearStartedServices();
		final WeightMeterActivity activity = Robolectric.buildActivity(WeightMeterActivity.class,
				new Intent(app, WeightMeterActivity.class).putExtra("_id", userId)).setup().get();
		// Same wait as in the main-screen tests: poll dataLoaded for up to 5 seconds while running
		// the main looper.
		for (long end = SystemClock.uptimeMillis() + 5000; !activity.dataLoaded && SystemClock.uptimeMillis() < end; ) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		runStartedService();
		assertEquals("Ben", text(widgetId, R.id.appWidget_userName));
		assertEquals("176.37 lb", text(widgetId, R.id.appWidget_lastValue));
	}

	@Test
	public void tappingThePhotoPagesToTheNextUserAndDeletingTheWidgetDropsItsSetting() {
		final long first = createUser("Ben");
		createUser("Cleo");
		access.updateSettingValue(resolver, 1, String.valueOf(first));
		final int widgetId = widgets.createWidget(WidgetProviderFree.class, R.layout.ui_app_widget);
		runStartedService();
		assertEquals("Ben", text(widgetId, R.id.appWidget_userName));

		// Tapping the user image pages on to the next user; once the service runs, the widget
		// shows Cleo and a setting exists for this widget id.
		widgets.getViewFor(widgetId).findViewById(R.id.appWidget_userImage).performClick();
		runStartedService();
		assertEquals("Cleo", text(widgetId, R.id.appWidget_userName));
		assertTrue(access.hasWidgetSetting(resolver, widgetId));

		// Sends the deleted broadcast straight to the provider; after the looper runs, the setting
		// for this widget id is gone.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, WidgetProviderFree.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(access.hasWidgetSetting(resolver, widgetId));
	}
}
