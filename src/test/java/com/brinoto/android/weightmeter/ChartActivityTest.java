/*
 * Drives the chart screen under Robolectric against the real content resolver. It seeds one user's
 * five weight records and checks the plotted values, the custom date range returned by the
 * settings screen, image export and the state with no data. The @Before step makes AsyncTasks run
 * on the calling thread, and startChart then idles the main looper, so the data load has finished
 * and its posted results are applied when it returns. assertSeries turns each expected day at noon
 * GMT into epoch milliseconds, compares those with the series X values, and matches Y values
 * within 0.01.
 */
package com.brinoto.android.weightmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;

import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeterfree.R;

import org.achartengine.model.XYSeries;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ChartActivityTest {
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	private final WeightMeterDataAccess access = WeightMeterDataAccess.getInstance();
	/** Weights in kg on 2026-03-01, -15, 04-01, -15 and 05-01 (GMT, noon). */
	private final double[] weights = { 80.0, 79.0, 78.5, 77.0, 76.0 };
	/**
	 * Indexed in parallel with weights; assertSeries reads these by offset to rebuild the expected
	 * X value of each point.
	 */
	private final String[] dates = { "2026-03-01", "2026-03-15", "2026-04-01", "2026-04-15", "2026-05-01" };

	@Before
	public void runTasksInline() {
		// With every AsyncTask run inline, a background load completes synchronously and leaves
		// only main-looper callbacks, which an idle() call then flushes.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** A user in pounds (unit 1), 180 cm, with the records above. */
	private long userWithRecords() {
		// The 180 cm height passed here and again for each record is what the BMI expectations
		// below divide by.
		long userId = access.createUser(resolver, "Ben", 2, "1980-01-01", 1, 180.0, 4, 0, null, 0, 0, 0, "-1:-2:-3", null, null, null, 0, 0, null);
		for (int i = 0; i < weights.length; i++) {
			// Each record is stored at noon with the time field 1200, matching the noon timestamps
			// that assertSeries rebuilds.
			access.createWeightRecord(resolver, userId, weights[i], 180.0, -1, dates[i] + " 12:00:00.000", 1200, null);
		}
		return userId;
	}

	static ChartActivity startChart(long userId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChartActivity.class).putExtra("_id", userId);
		// setup() runs create, start and resume; the idle that follows delivers whatever the load
		// posted to the main thread.
		ChartActivity activity = Robolectric.buildActivity(ChartActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void assertSeries(XYSeries series, int from, double[] expected) throws Exception {
		// A GMT zone and a fixed locale make the expected X values independent of the JVM default
		// zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		assertEquals(expected.length, series.getItemCount());
		for (int i = 0; i < expected.length; i++) {
			// The method is static, so it reaches the instance field dates through a fresh
			// instance; from shifts the day index so that a narrowed series can start at a later
			// record.
			assertEquals(format.parse(new ChartActivityTest().dates[from + i] + " 12:00:00.000").getTime(), series.getX(i), 0);
			assertEquals(expected[i], series.getY(i), 0.01);
		}
	}

	/** Clicks an item of the action mode a menu entry opened. */
	private static void clickInActionMode(ChartActivity activity, int menuId, android.support.v7.view.ActionMode mode, int itemId) {
		assertNotNull(mode);
		assertTrue(mode.getMenu().performIdentifierAction(itemId, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void chartShowsWeightsInUserUnitThenBmiForPickedType() throws Exception {
		ChartActivity activity = startChart(userWithRecords());

		assertEquals(View.VISIBLE, activity.findViewById(R.id.chart_layoutChartContainer).getVisibility());
		assertNotNull(activity.chartView);
		double[] pounds = new double[weights.length];
		double[] bmis = new double[weights.length];
		for (int i = 0; i < weights.length; i++) {
			// The user shows weights in pounds, so the expected values are kilograms divided by
			// the exact factor, for example 80 / 0.45359237 ≈ 176.37.
			pounds[i] = weights[i] / 0.45359237;
			// BMI is kilograms over the height in metres squared, for example 80 / (1.8 × 1.8) ≈
			// 24.69.
			bmis[i] = weights[i] / (1.8 * 1.8);
		}
		assertSeries(activity.chartDataset.b(0), 0, pounds);

		shadowOf(activity).clickMenuItem(R.id.chart_menu_pickDataType);
		// The menu entry opens an action mode; picking BMI in it ends that mode, so the field is
		// expected to be null afterwards and the plot to hold BMI values.
		clickInActionMode(activity, R.id.chart_menu_pickDataType, activity.setDataTypeActionMode, R.id.chart_contextmenu_dataBmi);
		assertNull(activity.setDataTypeActionMode);
		assertSeries(activity.chartDataset.b(0), 0, bmis);
	}

	@Test
	public void customRangeFromSettingsNarrowsThePoints() throws Exception {
		ChartActivity activity = startChart(userWithRecords());
		shadowOf(activity).clickMenuItem(R.id.chart_menu_settings);
		Intent settingsIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ChartSettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());

		// DatePicker months count from zero, so the month indexes 2 and 3 set below give a span
		// that contains only the second, third and fourth record days.
		ChartSettingsActivity settings = Robolectric.buildActivity(ChartSettingsActivity.class, settingsIntent).setup().get();
		((DatePicker) settings.findViewById(R.id.chartSettings_dateStart)).updateDate(2026, 2, 10);
		((DatePicker) settings.findViewById(R.id.chartSettings_dateEnd)).updateDate(2026, 3, 15);
		settings.findViewById(R.id.chartSettings_buttonSave).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

		// The settings result is handed back by hand, and the idle that follows applies the reload
		// it triggers.
		shadowOf(activity).receiveResult(settingsIntent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		// Only records 1 to 3 remain, still converted to pounds.
		assertSeries(activity.chartDataset.b(0), 1, new double[] { 79.0 / 0.45359237, 78.5 / 0.45359237, 77.0 / 0.45359237 });
	}

	@Test
	public void exportWritesAnImageFile() {
		// Storage is marked as mounted before the screen starts, because the export writes to
		// public storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ChartActivity activity = startChart(userWithRecords());
		shadowOf(activity).clickMenuItem(R.id.chart_menu_chartExport);
		clickInActionMode(activity, R.id.chart_menu_chartExport, activity.exportActionMode, R.id.chart_contextmenu_exportImage);

		// Exactly one non-empty JPEG is expected in a weightmeter folder under the public Pictures
		// directory.
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "weightmeter");
		File[] files = dir.listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().endsWith(".jpg") && files[0].length() > 0);
	}

	@Test
	public void userWithoutRecordsShowsNoDataState() {
		// No weight records are created for this user.
		long userId = access.createUser(resolver, "Cleo", 1, "1990-01-01", 0, 165.0, 4, 0, null, 0, 0, 0, "-1:-2:-3", null, null, null, 0, 0, null);
		ChartActivity activity = startChart(userId);

		// With no data the chart container is hidden, the progress text shows the quantity-1
		// plural, and no chart view is built.
		assertEquals(View.GONE, activity.findViewById(R.id.chart_layoutChartContainer).getVisibility());
		assertEquals(activity.getResources().getQuantityString(R.plurals.chart_selectedUserNoData, 1),
				((android.widget.TextView) activity.findViewById(R.id.chart_progressText)).getText().toString());
		assertNull(activity.chartView);
	}
}
