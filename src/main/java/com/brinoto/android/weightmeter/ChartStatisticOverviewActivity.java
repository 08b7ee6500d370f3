/*
 * onCreate hides the period and year navigation, which move ignores, and starts the first load.
 * updateChart labels each bar with its year and titles the chart with the span of years found. The
 * status and clear methods hand off to the base class helpers.
 */
package com.brinoto.android.weightmeter;

import com.brinoto.android.weightmeter.parcel.StatisticDataChartsOverview;
import com.brinoto.android.weightmeterfree.R;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.model.XYSeries;

/**
 * Overview bar chart: the yearly averages of all years for one or two users, loaded by
 * OverviewChartTask.
 */
public class ChartStatisticOverviewActivity extends StatisticBarChartActivity {
	static final String logTag = ChartStatisticOverviewActivity.class.getSimpleName();
	/**
	 * This is the same list object as selectedPeriods, not a copy.
	 */
	List selectedUsers;

	@Override public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);selectedUsers = selectedPeriods;
		findViewById(R.id.chartStatisticPeriods_buttonPreviousYear).setVisibility(android.view.View.GONE);findViewById(R.id.chartStatisticPeriods_buttonNextYear).setVisibility(android.view.View.GONE);findViewById(R.id.chartStatisticPeriods_buttonPreviousPeriod).setVisibility(android.view.View.GONE);findViewById(R.id.chartStatisticPeriods_buttonNextPeriod).setVisibility(android.view.View.GONE);
		reloadChart();
	}
	@Override int subtitle() {return R.string.statisticChartChooser_chartOverviewTitle;}
	@Override Object newPeriod(long userId) {return new StatisticDataChartsOverview(userId);}
	@Override void reloadChart() {
		// Skipped when no user is selected.
		if(selectedPeriods.size() > 0) {readFirstUser(((StatisticDataChartsOverview) selectedPeriods.get(0)).getUserId());}
		// the task casts its parameters to Void[]
		new OverviewChartTask(this, selectedPeriods, dataType, weightUnitIndex).execute(new Void[0]);
	}
	/** All years are shown at once. */
	@Override void move(int step, boolean years) {}
	/** Labels each bar with its year (x). */
	void updateChart(ArrayList customItems) {
		// first and last start at opposite extremes, so if no point passes the filter first stays
		// above last.
		renderer.Q();int first = Integer.MAX_VALUE;int last = Integer.MIN_VALUE;
		// Points with x at or below -1000 get no label and don't widen the range. For example,
		// points at x 5 and 9 give first 5 and last 9.
		for(int i = 0; i < dataset.a(); i++) {XYSeries s = dataset.b(i);for(int j = 0; j < s.getItemCount(); j++) {if(s.getX(j) > -1000) {int year = (int) s.getX(j);renderer.a(year, String.valueOf(year));first = Math.min(first, year);last = Math.max(last, year);}}}
		// With no valid point the title is empty instead of a reversed span.
		showChart(first <= last ? years(first, last) : "", R.string.statisticCharts_X_year, customItems);
	}
	void showStatusIcon(String text) {showStatusMessage(text);}
	void showStatusText(String text) {showProgress(text);}
	void clearDataset() {clearChartSeries();}
}
