package com.brinoto.android.weightmeter;

import com.brinoto.android.weightmeter.parcel.StatisticChartPeriods;
import com.brinoto.android.weightmeterfree.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;

/**
 * Yearly bar chart: monthly averages of one year, or 1 to 3 years, for one or two users, loaded
 * by ChartDataLoader.
 */
public class ChartStatisticYearlyActivity extends StatisticBarChartActivity {
	static final String TAG = ChartStatisticYearlyActivity.class.getSimpleName();
	List userPeriods;int currentYear = Integer.MAX_VALUE;

	@Override public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);userPeriods = selectedPeriods;
		reloadChart();
	}
	@Override int subtitle() {return R.string.statisticChartChooser_chartYearlyTitle;}
	@Override int timeSpanArray() {return R.array.array_timeSpanBarChartYearly;}
	@Override Object newPeriod(long userId) {return new StatisticChartPeriods(userId);}
	@Override void reloadChart() {
		if(selectedPeriods.size() > 0) {readFirstUser(((StatisticChartPeriods) selectedPeriods.get(0)).getUserId());}
		new ChartDataLoader(this, selectedPeriods, dataType, weightUnitIndex).execute(new Void[0]);
	}
	@Override void move(int step, boolean years) {
		if(currentYear != Integer.MAX_VALUE) {currentYear += step;reloadChart();}
	}
	/** Latest year with data over the users; a user without data is left out. */
	int findMaxYear() {
		int latest = Integer.MAX_VALUE;
		for(Object p : selectedPeriods) {int year = ((StatisticChartPeriods) p).getMaxYear();if(year != Integer.MAX_VALUE && (latest == Integer.MAX_VALUE || year > latest)) {latest = year;}}
		return latest;
	}
	/**
	 * Labels the bars with their month; ChartDataLoader puts the span's first year at x 0 to 11. As
	 * on the weekly chart, longer spans get fewer labels: every third or sixth month of two or three
	 * years, January by its year.
	 */
	void loadChart(ArrayList customItems) {
		String[] months = new DateFormatSymbols().getShortMonths();renderer.Q();
		for(int x = 0; x < 12 * (timeSpan + 1); x += timeSpan == 0 ? 1 : 3 * timeSpan) {renderer.a(x, timeSpan > 0 && x % 12 == 0 ? String.valueOf(currentYear - timeSpan + x / 12) : months[x % 12]);}
		showChart(years(currentYear - timeSpan, currentYear), R.string.statisticCharts_X_month, customItems);
	}
}
