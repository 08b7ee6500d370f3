/*
 * Checks the statistics screen for one user: average, minimum, maximum, median, gain or loss over
 * periods, trend and body fat estimate, BMI, custom item figures and the shown text. Records are
 * dated relative to now so the week, month and six-month periods hold known records. AsyncTasks
 * run inline, and each test reads the first selection's statistics map after the main looper has
 * idled.
 */
package com.brinoto.android.weightmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.parcel.CustomItemStatisticParcel;
import com.brinoto.android.weightmeter.parcel.WeightSelectionStatistic;
import com.brinoto.android.weightmeterfree.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Statistics of the active user, opened as the main screen's menu does (extra "_id"). */
@RunWith(RobolectricTestRunner.class)
public class UserStatisticActivityTest {
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	private final WeightMeterDataAccess access = WeightMeterDataAccess.getInstance();

	@Before
	public void runTasksInline() {
		// Background statistics work runs on the calling thread, so one idle of the main looper
		// after setup is enough to see its results.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** gender code 2 male, 0 unknown; body fat handling 2 hides the estimate */
	private long user(int gender, int bodyfatHandling) {
		return access.createUser(resolver, "Ben", gender, "1980-01-01", 0, 180.0, 4, 0, null, 0, 0, bodyfatHandling,
				"-1:-2:-3", null, null, null, 0, 0, null);
	}

	/** A record the given number of days before now (one minute earlier); returns its id. */
	private long record(long userId, int daysAgo, double weight) {
		// Dates are written in GMT. The extra minute taken off keeps a record from "0 days ago"
		// before the current time.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		// For example, daysAgo 3 gives now − 259 200 000 ms − 60 000 ms.
		String date = format.format(new Date(System.currentTimeMillis() - daysAgo * 86400000L - 60000L));
		return access.createWeightRecord(resolver, userId, weight, 180.0, -1, date, 1200, null);
	}

	private UserStatisticActivity start(long userId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserStatisticActivity.class).putExtra("_id", userId);
		UserStatisticActivity activity = Robolectric.buildActivity(UserStatisticActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static Map stats(UserStatisticActivity activity) {
		// Index 0 is the selection the screen shows, and after a spinner change it holds the newly
		// chosen period's figures. The map is raw, so callers cast its values.
		return activity.selections.get(0).getStatistics();
	}

	/**
	 * Each figure is compared with a 1e-9 tolerance, so a sum such as 396 / 5 = 79.2 must come out
	 * to that precision.
	 */
	private static void assertFigures(Map stats, double avg, double min, double max, double median, double change) {
		assertEquals(avg, (Double) stats.get(WeightSelectionStatistic.statWeightAvg), 1e-9);
		assertEquals(min, (Double) stats.get(WeightSelectionStatistic.statWeightMin), 1e-9);
		assertEquals(max, (Double) stats.get(WeightSelectionStatistic.statWeightMax), 1e-9);
		assertEquals(median, (Double) stats.get(WeightSelectionStatistic.statWeightMedian), 1e-9);
		assertEquals(change, (Double) stats.get(WeightSelectionStatistic.statGainlossOverall), 1e-9);
	}

	private static String text(UserStatisticActivity activity) {
		return ((TextView) activity.findViewById(R.id.statistic_textStatistic)).getText().toString();
	}

	@Test
	public void weekMonthAndAllTimeFiguresFollowTheRecords() {
		long userId = user(2, 0);
		record(userId, 100, 82.0);
		record(userId, 20, 80.0);
		record(userId, 10, 79.0);
		record(userId, 3, 78.0);
		record(userId, 0, 77.0);
		UserStatisticActivity activity = start(userId);

		// all records: 82, 80, 79, 78, 77; the median of an odd count is the middle one
		Map all = stats(activity);
		// 82 + 80 + 79 + 78 + 77 = 396 gives the average 79.2. The overall change is newest minus
		// oldest, 77 − 82 = −5.0.
		assertFigures(all, 79.2, 77.0, 82.0, 79.0, -5.0);
		assertEquals(-5.0 / 82.0 * 100, (Double) all.get(WeightSelectionStatistic.statGainlossOverallPercent), 1e-9);
		// the periods back from the newest record: 3 days ago, 20 days ago, 100 days ago
		assertEquals(-1.0, (Double) all.get(WeightSelectionStatistic.statGainlossWeek), 1e-9);
		assertEquals(-3.0, (Double) all.get(WeightSelectionStatistic.statGainlossMonth), 1e-9);
		assertEquals(-5.0, (Double) all.get(WeightSelectionStatistic.statGainloss6Months), 1e-9);
		assertEquals(5, all.get(WeightSelectionStatistic.statEntriesCount));
		// trend 82 -> 81.6 -> 81.08 -> 80.464 -> 79.7712; male estimate 1.2 BMI + 0.23 age - 16.2
		assertEquals(79.7712, (Double) all.get(WeightSelectionStatistic.statTrendWeight), 1e-9);
		double trendBmi = 79.7712 / (1.8 * 1.8);
		// The age is read from the stored user, so the expected estimate follows the current date
		// rather than a fixed number.
		int age = access.getUser(resolver, userId).getAge();
		assertEquals(1.2 * trendBmi + 0.23 * age - 16.2, (Double) all.get(WeightSelectionStatistic.statTrendBodyfatEst), 1e-9);
		assertTrue(text(activity), text(activity).contains("Weight: average 79.2 kg, min 77.0 kg, max 82.0 kg, median 79.0 kg"));

		// one week: 78, 77; an even count takes the upper middle value
		Spinner spinner = (Spinner) activity.findViewById(R.id.statistic_spinnerPeriod);
		// Position 0 is one week, which holds the records from 3 days ago and from now; the
		// figures are recomputed once the looper idles.
		spinner.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// (78 + 77) / 2 = 77.5, and the change is 77 − 78 = −1.0.
		assertFigures(stats(activity), 77.5, 77.0, 78.0, 78.0, -1.0);
		assertTrue(text(activity).startsWith("One week"));

		// one month: 80, 79, 78, 77
		spinner.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Sorted 77, 78, 79, 80: the upper middle is 79, the average 314 / 4 = 78.5 and the change
		// 77 − 80 = −3.0.
		assertFigures(stats(activity), 78.5, 77.0, 80.0, 79.0, -3.0);
	}

	@Test
	public void oneRecordGivesItsValueNoChangeAndNoEstimateForUnknownGender() {
		long userId = user(0, 0);
		record(userId, 2, 70.0);
		UserStatisticActivity activity = start(userId);

		Map stats = stats(activity);
		// With a single record, the average, minimum, maximum and median all equal 70.0 and the
		// overall change is 0.0.
		assertFigures(stats, 70.0, 70.0, 70.0, 70.0, 0.0);
		assertEquals(0.0, (Double) stats.get(WeightSelectionStatistic.statGainlossWeek), 0);
		assertEquals("0 days", stats.get(WeightSelectionStatistic.statDuration));
		// At 180 cm the BMI is 70 / 3.24 ≈ 21.6.
		assertEquals(70.0 / (1.8 * 1.8), (Double) stats.get(WeightSelectionStatistic.statBmiAvg), 1e-9);
		// gender not set: no body fat estimate (it used to be worked out as female)
		assertEquals(-1.0, (Double) stats.get(WeightSelectionStatistic.statBodyfatEstAvg), 0);
		assertEquals(-1.0, (Double) stats.get(WeightSelectionStatistic.statTrendBodyfatEst), 0);

		// a user without records: no data
		UserStatisticActivity empty = start(user(2, 0));
		// A user without records shows only the no-data string in place of figures.
		assertEquals(activity.getString(R.string.statisticCharts_noDataAvailable), text(empty));
	}

	@Test
	public void customItemStatisticsAppear() {
		long userId = user(2, 2);
		long waist = access.createCustomItem(resolver, userId, "Waist", 2, 4, 0);
		double[] values = { 90.0, 86.0, 88.0, 85.0 };
		for (int i = 0; i < values.length; i++) {
			// Records 10, 9, 8 and 7 days ago weigh 80 down to 77, and each carries one waist
			// value.
			long recordId = record(userId, 10 - i, 80.0 - i);
			access.createCustomItemValue(resolver, recordId, userId, waist, values[i]);
		}
		UserStatisticActivity activity = start(userId);

		WeightSelectionStatistic selection = activity.selections.get(0);
		assertEquals(1, selection.getCustomItemCount());
		CustomItemStatisticParcel item = (CustomItemStatisticParcel) selection.getCustomItems().get(0);
		// Indexes 0 to 3 hold average, minimum, maximum and median: 349 / 4 = 87.25, then 85, 90,
		// and 88 as the upper middle of 85, 86, 88, 90.
		assertEquals(87.25, item.getDataAt(0), 1e-9);
		assertEquals(85.0, item.getDataAt(1), 0);
		assertEquals(90.0, item.getDataAt(2), 0);
		assertEquals(88.0, item.getDataAt(3), 0);
		assertEquals(4, selection.getStatistics().get(WeightSelectionStatistic.statUserdefinedEntriesCount));
		LinearLayout slots = (LinearLayout) activity.findViewById(R.id.statistic_layoutCustomItems);
		assertEquals(1, slots.getChildCount());
		// There is one row per custom item, and the average is shown to one decimal, so 87.25
		// becomes 87.3.
		assertEquals("Waist: average 87.3, min 85.0, max 90.0, median 88.0", ((TextView) slots.getChildAt(0)).getText().toString());
		// the user hides the estimated body fat
		assertEquals(-1.0, (Double) selection.getStatistics().get(WeightSelectionStatistic.statBodyfatEstAvg), 0);
	}
}
