/*
 * Checks the monthly, yearly and overview bar charts over two users' weight records: data points,
 * labels and titles, period navigation, data type and time span choices, and image export and
 * share. twoUsers stores the records with AsyncTasks run inline. start opens a chart for the first
 * user and adds the second through the add-user result, and assertPoints compares one series point
 * by point.
 */
package com.brinoto.android.weightmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeterfree.R;

import org.achartengine.model.XYMultipleSeriesDataset;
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

/** Monthly, yearly and overview bar charts over two users' records. */
@RunWith(RobolectricTestRunner.class)
public class StatisticChartsTest {
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	private final WeightMeterDataAccess access = WeightMeterDataAccess.getInstance();
	private long anna, ben;

	@Before
	public void twoUsers() {
		// Runs AsyncTask work on the calling thread, so chart data loaded in the background is
		// present once the main looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The first user has two June 2024 days, two records on 5 January 2025 and one on 10
		// February 2025; the second user has only 10 February 2025.
		anna = user("Anna", "2024-06-10", 70.0, "2024-06-20", 72.0, "2025-01-05", 68.0, "2025-01-05", 69.0, "2025-02-10", 66.0);
		ben = user("Ben", "2025-02-10", 90.0);
	}

	/**
	 * dayWeights alternates a "yyyy-MM-dd" day and a Double weight, and each record is stamped at
	 * noon of its day; an odd-length list throws on the missing weight.
	 */
	private long user(String name, Object... dayWeights) {
		long userId = access.createUser(resolver, name, 2, "1980-01-01", 0, 180.0, 4, 0, null, 0, 0, 0, "-1:-2:-3", null, null, null, 0, 0, null);
		for (int i = 0; i < dayWeights.length; i += 2) {
			access.createWeightRecord(resolver, userId, (Double) dayWeights[i + 1], 180.0, -1, dayWeights[i] + " 12:00:00.000", 1200, null);
		}
		return userId;
	}

	/** Starts the screen for Anna, then adds Ben through the user list as the menu does. */
	private <T extends StatisticBarChartActivity> T start(Class<T> screen) {
		// Idling right after setup lets the first user's chart finish loading before the menu is
		// used.
		T activity = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("_id", anna)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(activity).clickMenuItem(R.id.statisticCharts_menu_addUser);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The returned _id is whatever the ben field holds at call time, so a test can swap in
		// another user before calling start; the idle that follows redraws with both users.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("_id", ben));
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Expects exactly xy.length / 2 points. x must match exactly and y within 0.001, so a chart
	 * value rounded to one or two decimals has to be given rounded. With no pairs it asserts an
	 * empty series.
	 */
	private static void assertPoints(XYSeries series, double... xy) {
		assertEquals(xy.length / 2, series.getItemCount());
		for (int i = 0; i < xy.length; i += 2) {
			assertEquals(xy[i], series.getX(i / 2), 0);
			assertEquals(xy[i + 1], series.getY(i / 2), 0.001);
		}
	}

	private void click(StatisticBarChartActivity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void monthlyShowsDailyAveragesOfTheLatestMonthAndMovesBack() {
		ChartStatisticMonthlyActivity activity = start(ChartStatisticMonthlyActivity.class);
		// The records end on 10 February 2025 and currentMonth is 1, so months are counted from 0.
		assertEquals(2025, activity.currentYear);
		assertEquals(1, activity.currentMonth);
		// The monthly x value is the day minus one, so 10 February sits at 9.
		assertPoints(activity.dataset.b(0), 9, 66.0);
		assertPoints(activity.dataset.b(1), 9, 90.0);
		// the bar of the 10th is labelled by its day; the titles name data type, period and axes
		assertEquals("10", activity.renderer.xTextLabels.get(9.0));
		assertEquals("Average weight, February 2025", activity.renderer.title);
		assertEquals("Day", activity.renderer.xTitle);
		assertEquals("Weight [kg]", activity.renderer.yTitle[0]);
		// the chart ends above the button row, which would hide its x labels
		assertTrue(activity.findViewById(R.id.chartStatisticPeriods_layoutChart).getBottom()
				<= activity.findViewById(R.id.chartStatisticPeriods_layoutButtons).getTop());
		click(activity, R.id.chartStatisticPeriods_buttonPreviousPeriod);
		// 5 January holds 68 and 69, so x 4 carries their average 68.5; the other user has no
		// January records and so has no points.
		assertPoints(activity.dataset.b(0), 4, 68.5);
		assertPoints(activity.dataset.b(1));
	}

	@Test
	public void aUserWithoutRecordsDoesNotHideTheOthersData() {
		// Replaces the second user with one that has no records before start, so the picker
		// returns that empty user; the chart must still open on 2025 with the first user's data.
		ben = user("Cleo");
		ChartStatisticMonthlyActivity activity = start(ChartStatisticMonthlyActivity.class);
		assertEquals(2025, activity.currentYear);
		assertPoints(activity.dataset.b(0), 9, 66.0);
	}

	@Test
	public void yearlyShowsMonthlyAveragesAndMovesBack() {
		ChartStatisticYearlyActivity activity = start(ChartStatisticYearlyActivity.class);
		assertEquals(2025, activity.currentYear);
		// Yearly x is the month counted from 0: January 2025 averages 68 and 69 to 68.5 at 0, and
		// February's 66.0 sits at 1.
		assertPoints(activity.dataset.b(0), 0, 68.5, 1, 66.0);
		assertPoints(activity.dataset.b(1), 1, 90.0);
		assertEquals("Feb", activity.renderer.xTextLabels.get(1.0));
		click(activity, R.id.chartStatisticPeriods_buttonPreviousYear);
		// Moving back to 2024 leaves only June, where 70 and 72 average 71.0 at x 5.
		assertPoints(activity.dataset.b(0), 5, 71.0);
	}

	@Test
	public void overviewShowsYearlyAverages() {
		ChartStatisticOverviewActivity activity = start(ChartStatisticOverviewActivity.class);
		// Means are taken over records: 2024 gives (70 + 72) / 2 = 71.0 and 2025 gives (68 + 69 +
		// 66) / 3 = 67.666…. That meets 67.67 within 0.001 only because the chart value is rounded
		// to two places.
		assertPoints(activity.dataset.b(0), 2024, 71.0, 2025, 67.67);
		assertPoints(activity.dataset.b(1), 2025, 90.0);
		assertEquals("2025", activity.renderer.xTextLabels.get(2025.0));
	}

	/** Picks the row of the time span menu's list. */
	private void pickSpan(StatisticBarChartActivity a, int row) {
		// The dialog fragment is committed on the idle, so the lookup by tag
		// dialog_CHOOSE_TIMESPAN finds it. Clicking list row n picks the span, and the chart
		// reloads on the next idle.
		shadowOf(a).clickMenuItem(R.id.statisticCharts_menu_timespan);
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog_CHOOSE_TIMESPAN")).getDialog()).getListView().performItemClick(null, row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void monthlyDataTypeSpanAndChartValues() {
		ChartStatisticMonthlyActivity activity = start(ChartStatisticMonthlyActivity.class);
		shadowOf(activity).clickMenuItem(R.id.statisticCharts_menu_pickDataType);
		// performIdentifierAction returns true only when the BMI item of the data type action mode
		// is handled.
		assertTrue(activity.dataTypeActionMode.getMenu().performIdentifierAction(R.id.chart_contextmenu_dataBmi, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// At 180 cm, BMI is 66 / 1.8² = 20.37 and 90 / 1.8² = 27.78; the expected 20.4 and 27.8
		// show the values are rounded to one decimal.
		assertPoints(activity.dataset.b(0), 9, 20.4);
		assertPoints(activity.dataset.b(1), 9, 27.8);
		assertEquals("Average BMI, February 2025", activity.renderer.title);
		assertEquals("BMI", activity.renderer.yTitle[0]);
		// two months of three-day averages: 4-6 January is group 1, 10-12 February group 11 + 3
		pickSpan(activity, 4);
		// January's 31 days fill groups 0 to 10, which is why February's groups start at 11.
		// January's 68.5 / 3.24 = 21.14 shows as 21.1.
		assertPoints(activity.dataset.b(0), 1, 21.1, 14, 20.4);
		// The chart-values switch is set before moving back a period and must still be set on the
		// redrawn chart.
		shadowOf(activity).clickMenuItem(R.id.statisticCharts_menu_chartValues);
		click(activity, R.id.chartStatisticPeriods_buttonPreviousPeriod);
		assertTrue(activity.renderer.a(0).displayValues);
	}

	@Test
	public void yearlySpanAndExportAndShareOfTheOverview() {
		ChartStatisticYearlyActivity yearly = start(ChartStatisticYearlyActivity.class);
		pickSpan(yearly, 1);
		// Span row 1 puts two years on one axis, counting months from January 2024: June 2024 at
		// 5, January 2025 at 12 and February 2025 at 13.
		assertPoints(yearly.dataset.b(0), 5, 71.0, 12, 68.5, 13, 66.0);
		assertPoints(yearly.dataset.b(1), 13, 90.0);

		// Export writes to the public pictures directory, so external storage must report mounted
		// before the overview opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ChartStatisticOverviewActivity activity = start(ChartStatisticOverviewActivity.class);
		shadowOf(activity).clickMenuItem(R.id.statisticCharts_menu_chartExport);
		assertTrue(activity.exportActionMode.getMenu().performIdentifierAction(R.id.chart_contextmenu_exportImage, 0));
		// The count is taken right after the export and expects a single non-empty image in the
		// weightmeter folder of Pictures.
		File[] images = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "weightmeter").listFiles();
		assertEquals(1, images.length);
		assertTrue(images[0].length() > 0);
		shadowOf(activity).clickMenuItem(R.id.statisticCharts_menu_chartExport);
		assertTrue(activity.exportActionMode.getMenu().performIdentifierAction(R.id.chart_contextmenu_shareImage, 0));
		// The started activity wraps the ACTION_SEND intent in EXTRA_INTENT, as a chooser does,
		// and that intent's EXTRA_STREAM uri must point at a non-empty file.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(new File(((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
	}
}
