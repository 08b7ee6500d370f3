/*
 * Runs the weekly statistic chart against real stored records, seeded per user as a varargs list
 * of day and weight pairs, and checks the points plotted for the latest week with data. The first
 * test adds a second user through the user-list result, steps one week back and forward, and then
 * removes that user through a long-press action mode. The second test covers a user with no
 * records. Tasks are made synchronous in the @Before step, so each main-looper idle after an
 * action leaves the dataset settled.
 */
package com.brinoto.android.weightmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeterfree.R;

import org.achartengine.model.XYSeries;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChartStatisticWeeklyActivityTest {
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	private final WeightMeterDataAccess access = WeightMeterDataAccess.getInstance();

	@Before
	public void runTasksInline() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** A user in kg with weights on the given days (noon GMT), given as day, weight pairs. */
	private long user(String name, Object... dayWeights) {
		long userId = access.createUser(resolver, name, 2, "1980-01-01", 0, 180.0, 4, 0, null, 0, 0, 0, "-1:-2:-3", null, null, null, 0, 0, null);
		for (int i = 0; i < dayWeights.length; i += 2) {
			// Pairs are read two at a time and the weight is cast to Double, so weights must be
			// written as double literals such as 80.0; an int literal autoboxes to Integer and the
			// cast throws. An odd count reads past the end of the array.
			access.createWeightRecord(resolver, userId, (Double) dayWeights[i + 1], 180.0, -1, dayWeights[i] + " 12:00:00.000", 1200, null);
		}
		return userId;
	}

	private static void assertPoints(XYSeries series, double... xy) {
		// X values are compared exactly and Y values within 0.001; half the varargs length is the
		// expected item count, so a call with no pairs asserts an empty series.
		assertEquals(xy.length / 2, series.getItemCount());
		for (int i = 0; i < xy.length; i += 2) {
			assertEquals(xy[i], series.getX(i / 2), 0);
			assertEquals(xy[i + 1], series.getY(i / 2), 0.001);
		}
	}

	@Test
	public void weeklyAveragesOfTwoUsersWithNavigationAndRemoval() {
		// Monday 2025-12-01 to Sunday 2025-12-07 is the latest week with data; 2025-11-25 lies in
		// the week before.
		long anna = user("Anna", "2025-11-25", 82.0, "2025-12-01", 80.0, "2025-12-01", 81.0, "2025-12-03", 79.0);
		long ben = user("Ben", "2025-12-01", 60.0, "2025-12-05", 61.0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChartStatisticWeeklyActivity.class).putExtra("_id", anna);
		ChartStatisticWeeklyActivity activity = Robolectric.buildActivity(ChartStatisticWeeklyActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, activity.dataset.a());
		// X is the day's offset from the week's Monday: the two Monday weights 80 and 81 average
		// to 80.5 at 0, and the single Wednesday value 79 sits at 2.
		assertPoints(activity.dataset.b(0), 0, 80.5, 2, 79.0);

		// the main screen's user list hands back a second user
		shadowOf(activity).clickMenuItem(R.id.statisticCharts_menu_addUser);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(UserListActivity.class.getName(), pick.getComponent().getClassName());
		// The result is injected as if the user list had returned Ben's id.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("_id", ben));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, activity.dataset.a());
		assertPoints(activity.dataset.b(0), 0, 80.5, 2, 79.0);
		// Ben's Monday 60 plots at 0 and his Friday 61 at 4, while Anna's points stay as before.
		assertPoints(activity.dataset.b(1), 0, 60.0, 4, 61.0);

		activity.findViewById(R.id.chartStatisticPeriods_buttonPreviousPeriod).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The week before holds only Anna's Tuesday 82 at offset 1; Ben has nothing there, so his
		// series is asserted empty.
		assertPoints(activity.dataset.b(0), 1, 82.0);
		assertPoints(activity.dataset.b(1));
		activity.findViewById(R.id.chartStatisticPeriods_buttonNextPeriod).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Stepping forward again restores Ben's latest-week points.
		assertPoints(activity.dataset.b(1), 0, 60.0, 4, 61.0);

		// a long press on the chart offers to take the second user off
		long down = SystemClock.uptimeMillis();
		activity.chartView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Holding the touch for one second of looper time outlasts the long-press timeout, which
		// opens deleteUserActionMode.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(activity.deleteUserActionMode.getMenu().performIdentifierAction(R.id.statisticCharts_contextmenu_deleteUser, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// After the removal only one selected entry is left, and Anna's latest-week points are the
		// same as at the start.
		assertEquals(1, activity.selectedPeriods.size());
		assertEquals(1, activity.dataset.a());
		assertPoints(activity.dataset.b(0), 0, 80.5, 2, 79.0);
	}

	@Test
	public void userWithoutRecordsShowsNoDataState() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChartStatisticWeeklyActivity.class).putExtra("_id", user("Cleo"));
		ChartStatisticWeeklyActivity activity = Robolectric.buildActivity(ChartStatisticWeeklyActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// With no records the chart container is hidden and the progress text shows the quantity-1
		// no-data plural.
		assertEquals(View.GONE, activity.findViewById(R.id.chartStatisticPeriods_layoutChartContainer).getVisibility());
		assertEquals(activity.getResources().getQuantityString(R.plurals.chart_selectedUserNoData, 1),
				((TextView) activity.findViewById(R.id.chartStatisticPeriods_progressText)).getText().toString());
	}
}
