package com.brinoto.android.weightmeter;

import com.brinoto.android.weightmeter.parcel.StatisticChartPeriods;
import com.brinoto.android.weightmeterfree.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Monthly bar chart: daily (or 3-day) averages of one month, or 1 to 3 months, for one or two
 * users, loaded by MonthlyChartTask.
 */
public class ChartStatisticMonthlyActivity extends StatisticBarChartActivity {
	static final String logTag = ChartStatisticMonthlyActivity.class.getSimpleName();
	XYMultipleSeriesDataset chartDataset;XYMultipleSeriesRenderer chartRenderer;
	int threeDayScale = 0;int timespan = 0;int currentYear = Integer.MAX_VALUE;int currentMonth = 0;

	@Override public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);chartDataset = dataset;chartRenderer = renderer;
		reloadChart();
	}
	@Override int subtitle() {return R.string.statisticChartChooser_chartMonthlyTitle;}
	@Override int timeSpanArray() {return R.array.array_timeSpanBarChartMonthly;}
	@Override Object newPeriod(long userId) {return new StatisticChartPeriods(userId);}
	@Override void reloadChart() {
		if(selectedPeriods.size() > 0) {readFirstUser(((StatisticChartPeriods) selectedPeriods.get(0)).getUserId());}
		// spans 3 to 5 are 0 to 2 with three-day averages
		timespan = timeSpan % 3;threeDayScale = timeSpan / 3;
		new MonthlyChartTask(this, selectedPeriods, dataType, weightUnitIndex).execute(new Void[0]);
	}
	@Override void move(int step, boolean years) {
		if(currentYear == Integer.MAX_VALUE) {return;}
		if(years) {currentYear += step;}else {currentMonth += step;if(currentMonth < 0) {currentMonth = 11;--currentYear;}else if(currentMonth > 11) {currentMonth = 0;++currentYear;}}
		reloadChart();
	}
	/**
	 * Latest year with data over the users, a user without data left out; the month of its last
	 * day with a weight becomes the current month.
	 */
	int getLatestYear() {
		int latest = Integer.MAX_VALUE;
		for(Object p : selectedPeriods) {int year = ((StatisticChartPeriods) p).getMaxYear();if(year != Integer.MAX_VALUE && (latest == Integer.MAX_VALUE || year > latest)) {latest = year;}}
		if(latest != Integer.MAX_VALUE) {
			int lastDay = 0;
			for(Object p : selectedPeriods) {if(((StatisticChartPeriods) p).hasYear(latest)) {double[] row = ((StatisticChartPeriods) p).getCharts(latest).getDataRow(0);for(int d = row.length - 1; d > lastDay; d--) {if(row[d] >= 0) {lastDay = d;break;}}}}
			Calendar cal = Calendar.getInstance();cal.clear();cal.set(Calendar.YEAR, latest);cal.set(Calendar.DAY_OF_YEAR, lastDay + 1);currentMonth = cal.get(Calendar.MONTH);
		}
		return latest;
	}
	/**
	 * Labels the bars with their day of month, or the first day of their three days, from the span's
	 * first month on as MonthlyChartTask counts them; as on the weekly chart, longer spans get fewer
	 * labels: every third day of one month, every sixth or ninth of two or three.
	 */
	void updateChart(boolean hasSeries, ArrayList customItems) {
		Calendar month = Calendar.getInstance();month.clear();month.set(currentYear, currentMonth, 1);month.add(Calendar.MONTH, -timespan);
		String period = new DateFormatSymbols().getMonths()[currentMonth] + " " + currentYear;if(timespan > 0) {String[] months = new DateFormatSymbols().getShortMonths();period = months[month.get(Calendar.MONTH)] + " " + month.get(Calendar.YEAR) + " - " + months[currentMonth] + " " + currentYear;}
		renderer.Q();int x = 0;
		for(int m = 0; m <= timespan; m++) {for(int day = 1; day <= month.getActualMaximum(Calendar.DAY_OF_MONTH); day += threeDayScale == 1 ? 3 : 1) {if((day - 1) % (3 * (timespan + 1)) == 0) {renderer.a(x, String.valueOf(day));}x++;}month.add(Calendar.MONTH, 1);}
		showChart(period, R.string.statisticCharts_X_day, customItems);
	}
	void showProgressText(String text) {showProgress(text);}
}
