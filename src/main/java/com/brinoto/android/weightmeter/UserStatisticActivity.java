package com.brinoto.android.weightmeter;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.contentprovider.WeightRecords;
import com.brinoto.android.weightmeter.parcel.CustomItemStatisticParcel;
import com.brinoto.android.weightmeter.parcel.WeightSelection;
import com.brinoto.android.weightmeter.parcel.WeightSelectionStatistic;
import com.brinoto.android.weightmeter.pojos.User;
import com.brinoto.android.weightmeter.util.UnitConverter;
import com.brinoto.android.weightmeterfree.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Statistics of one user (extra "_id") for a week, month, three or six months, a year or all
 * records (spinner position = StatisticCalculationTask mode 0-5). The first start fills the
 * range with all records (mode 7); a restored screen only rebuilds incomplete selections
 * (mode 8).
 */
public class UserStatisticActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

	static String logTag = "UserStatisticActivity";

	AdView adView;
	ArrayList<WeightSelectionStatistic> selections;
	int period = 5;
	private User user;
	private String[] periodNames;
	private String[] weightUnits;
	private TextView statisticText;
	private LinearLayout customItemLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_user_statistic);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.statistic_title);

		final long userId = getIntent().getLongExtra("_id", -1);
		user = WeightMeterDataAccess.getInstance().getUser(getContentResolver(), userId);
		if (user != null)
			getSupportActionBar().setSubtitle(user.getName());
		weightUnits = getResources().getStringArray(R.array.array_weightUnits);
		// the chart's time spans without "Custom..."
		periodNames = Arrays.copyOf(getResources().getStringArray(R.array.array_timeSpanChart), 6);
		statisticText = (TextView) findViewById(R.id.statistic_textStatistic);
		customItemLayout = (LinearLayout) findViewById(R.id.statistic_layoutCustomItems);

		int mode = 7;
		if (savedInstanceState != null) {
			selections = savedInstanceState.getParcelableArrayList("selections");
			period = savedInstanceState.getInt("period");
			mode = 8;
		} else {
			selections = new ArrayList<WeightSelectionStatistic>();
			selections.add(new WeightSelectionStatistic(Long.valueOf(userId)));
		}
		final Spinner spinner = (Spinner) findViewById(R.id.statistic_spinnerPeriod);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, periodNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(period, false);
		spinner.setOnItemSelectedListener(this);

		adView = new AdView(this);
		adView.setAdUnitId("AD_UNIT_ID_PLACEHOLDER");
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdListener(new StatisticAdListener(this));
		adView.loadAd(new AdRequest.Builder().build());

		if (user != null)
			new StatisticCalculationTask(this, selections, mode).execute();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (position != period && user != null) {
			period = position;
			new StatisticCalculationTask(this, selections, position).execute();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("selections", selections);
		outState.putInt("period", period);
	}

	/**
	 * The record ids of the user's records in the mode's time span (0-4 as in
	 * ChartActivity.fetchSelection: after local midnight one span back, before tomorrow; 5 all
	 * records): first and last record, and as filter ids the first and last of them with a weight.
	 * No records gives ALTERNATE_ID, records outside the span OTHER_ID.
	 */
	WeightSelectionStatistic computeSelection(WeightSelectionStatistic selection, int mode) {
		final WeightSelectionStatistic result = new WeightSelectionStatistic(Long.valueOf(selection.getUserId()));
		final Calendar from = Calendar.getInstance();
		final Calendar to = Calendar.getInstance();
		switch (mode) {
		case 0:
			from.add(Calendar.WEEK_OF_YEAR, -1);
			break;
		case 1:
			from.add(Calendar.MONTH, -1);
			break;
		case 2:
			from.add(Calendar.MONTH, -3);
			break;
		case 3:
			from.add(Calendar.MONTH, -6);
			break;
		case 4:
			from.add(Calendar.YEAR, -1);
			break;
		}
		to.add(Calendar.DAY_OF_YEAR, 1);
		for (Calendar c : new Calendar[] { from, to }) {
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
		}
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));

		final String[] args = { String.valueOf(result.getUserId()) };
		final Cursor cursor = getContentResolver().query(WeightRecords.contentUri, new String[] { "_id", "date", "weight" }, "_id_user=?", args, "date ASC");
		if (cursor != null) {
			long first = WeightSelection.DEFAULT_ID;
			long last = first;
			long filterFirst = first;
			long filterLast = first;
			while (cursor.moveToNext()) {
				boolean inside = mode > 4;
				if (!inside) {
					try {
						final Date date = format.parse(cursor.getString(1));
						inside = date.after(from.getTime()) && date.before(to.getTime());
					} catch (ParseException pe) {
						Log.e(logTag, pe.toString());
					}
				}
				if (inside) {
					final long id = cursor.getLong(0);
					if (first == WeightSelection.DEFAULT_ID)
						first = id;
					last = id;
					if (cursor.getDouble(2) >= 0) {
						if (filterFirst == WeightSelection.DEFAULT_ID)
							filterFirst = id;
						filterLast = id;
					}
				}
			}
			if (first == WeightSelection.DEFAULT_ID) {
				final long none = cursor.getCount() == 0 ? WeightSelection.ALTERNATE_ID : WeightSelection.OTHER_ID;
				result.setRangeAndIds(none, none, none, none);
			} else if (filterFirst == WeightSelection.DEFAULT_ID) {
				result.setRangeAndIds(first, last, first, last);
			} else {
				result.setRangeAndIds(first, last, filterFirst, filterLast);
			}
			cursor.close();
		}
		return result;
	}

	/** One text slot per custom item, for the largest custom item count of the selections. */
	void updateSlotLayout(int maxCustomItemCount) {
		customItemLayout.removeAllViews();
		for (int i = 0; i < maxCustomItemCount; i++) {
			customItemLayout.addView(new TextView(this));
		}
	}

	/** Shows the statistics of the selection at index, or "no data" when it has none. */
	void refreshSelection(int index) {
		final WeightSelectionStatistic selection = selections.get(index);
		final Map stats = selection.getStatistics();
		for (int i = 0; i < customItemLayout.getChildCount(); i++) {
			((TextView) customItemLayout.getChildAt(i)).setText(null);
		}
		if (!selection.isComplete()) {
			statisticText.setText(R.string.statisticCharts_noDataAvailable);
			return;
		}
		final StringBuilder text = new StringBuilder();
		text.append(getString(R.string.statistic_entries, periodNames[period], stats.get(WeightSelectionStatistic.statDuration),
				stats.get(WeightSelectionStatistic.statEntriesCount), stats.get(WeightSelectionStatistic.statEntriesWeightCount),
				stats.get(WeightSelectionStatistic.statUserdefinedEntriesCount)));
		appendFigures(text, getString(R.string.statistic_weight), stats, true, WeightSelectionStatistic.statWeightAvg, WeightSelectionStatistic.statWeightMin,
				WeightSelectionStatistic.statWeightMax, WeightSelectionStatistic.statWeightMedian);
		appendFigures(text, getString(R.string.statisticCharts_Y_bmi), stats, false, WeightSelectionStatistic.statBmiAvg, WeightSelectionStatistic.statBmiMin,
				WeightSelectionStatistic.statBmiMax, WeightSelectionStatistic.statBmiMedian);
		appendFigures(text, getString(R.string.general_textBodyfatEstimated), stats, false, WeightSelectionStatistic.statBodyfatEstAvg,
				WeightSelectionStatistic.statBodyfatEstMin, WeightSelectionStatistic.statBodyfatEstMax, WeightSelectionStatistic.statBodyfatEstMedian);
		appendFigures(text, getString(R.string.general_textBodyfatCalculated), stats, false, WeightSelectionStatistic.statBodyfatCalcAvg,
				WeightSelectionStatistic.statBodyfatCalcMin, WeightSelectionStatistic.statBodyfatCalcMax, WeightSelectionStatistic.statBodyfatCalcMedian);

		text.append("\n\n").append(getString(R.string.statistic_change));
		final String[][] gainloss = {
				{ WeightSelectionStatistic.statGainlossWeek, WeightSelectionStatistic.statGainlossWeekPercent, WeightSelectionStatistic.statGainlossWeekRate },
				{ WeightSelectionStatistic.statGainlossMonth, WeightSelectionStatistic.statGainlossMonthPercent, WeightSelectionStatistic.statGainlossMonthRate },
				{ WeightSelectionStatistic.statGainloss3Months, WeightSelectionStatistic.statGainloss3MonthsPercent, WeightSelectionStatistic.statGainloss3MonthsRate },
				{ WeightSelectionStatistic.statGainloss6Months, WeightSelectionStatistic.statGainloss6MonthsPercent, WeightSelectionStatistic.statGainloss6MonthsRate },
				{ WeightSelectionStatistic.statGainlossYear, WeightSelectionStatistic.statGainlossYearPercent, WeightSelectionStatistic.statGainlossYearRate },
				{ WeightSelectionStatistic.statGainlossOverall, WeightSelectionStatistic.statGainlossOverallPercent, WeightSelectionStatistic.statGainlossOverallRate } };
		for (int i = 0; i < gainloss.length; i++) {
			text.append('\n').append(getString(R.string.statistic_gainloss, periodNames[i], format(number(stats, gainloss[i][0]), true),
					format(number(stats, gainloss[i][1]), false), format(number(stats, gainloss[i][2]), true)));
		}

		if (number(stats, WeightSelectionStatistic.statGoaldistAvg) != Double.MAX_VALUE) {
			text.append("\n\n").append(getString(R.string.statistic_goal, getString(R.string.statistic_weightGoal),
					goalDistance(number(stats, WeightSelectionStatistic.statGoaldistAvg)),
					goalDistance(number(stats, WeightSelectionStatistic.statGoaldistOldest)),
					goalDistance(number(stats, WeightSelectionStatistic.statGoaldistNewest)), stats.get(WeightSelectionStatistic.statGoalForecast)));
		}
		text.append("\n\n").append(getString(R.string.home_trend, getString(R.string.statistic_trendValues,
				value(stats, WeightSelectionStatistic.statTrendWeight, true), value(stats, WeightSelectionStatistic.statTrendBmi, false),
				value(stats, WeightSelectionStatistic.statTrendBodyfatEst, false), value(stats, WeightSelectionStatistic.statTrendBodyfatCalc, false))));
		statisticText.setText(text);

		final ArrayList items = selection.getCustomItems();
		for (int i = 0; i < items.size() && i < customItemLayout.getChildCount(); i++) {
			final CustomItemStatisticParcel item = (CustomItemStatisticParcel) items.get(i);
			final String[] figures = new String[4];
			for (int d = 0; d < 4; d++) {
				figures[d] = item.getDataAt(d) == -1 ? "-" : format(item.getDataAt(d), false);
			}
			((TextView) customItemLayout.getChildAt(i)).setText(getString(R.string.statistic_figures, item.getName(), figures[0], figures[1], figures[2], figures[3]));
		}
	}

	private void appendFigures(StringBuilder text, String name, Map stats, boolean weight, String avg, String min, String max, String median) {
		text.append('\n').append(getString(R.string.statistic_figures, name, value(stats, avg, weight), value(stats, min, weight),
				value(stats, max, weight), value(stats, median, weight)));
	}

	private static double number(Map stats, String key) {
		return ((Number) stats.get(key)).doubleValue();
	}

	/** A figure the task marks as not available (-1) shows as "-". */
	private String value(Map stats, String key, boolean weight) {
		final double v = number(stats, key);
		return v == -1 ? "-" : format(v, weight);
	}

	/** Weights (stored in kg) in the user's weight unit, other values as they are. */
	private String format(double v, boolean weight) {
		if (weight) {
			final int unit = user.getWeightUnit();
			return String.format("%.1f %s", UnitConverter.convertWeight(v, 5, unit), weightUnits[unit]);
		}
		return String.format("%.1f", v);
	}

	/** Goal minus weight: positive is left to gain, negative to lose. */
	private String goalDistance(double distance) {
		if (distance == 0)
			return getString(R.string.statistic_goalReached);
		return getString(R.string.statistic_goalDistance, format(Math.abs(distance), true),
				getString(distance > 0 ? R.string.statistic_toGain : R.string.statistic_toLose));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
}
