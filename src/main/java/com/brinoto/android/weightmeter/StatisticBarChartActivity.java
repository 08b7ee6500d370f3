/*
 * Builds the bar chart screen shell. onCreate sets up the layout, renderer style and buttons and
 * takes the first user from the "_id" extra; the subclass then loads data and calls showChart,
 * which titles the axes, fits the ranges and creates the chart view on first use. The status area
 * and the chart container take turns: showProgress and showStatusMessage hide the chart, and
 * showChart hides the status. A second user returns from UserListActivity as a new period entry,
 * which resets custom data types and reloads.
 */
package com.brinoto.android.weightmeter;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.parcel.CustomItemParcel;
import com.brinoto.android.weightmeter.pojos.User;
import com.brinoto.android.weightmeterfree.R;

import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * The part the monthly, yearly and overview bar charts share with the weekly one
 * (ChartStatisticWeeklyActivity): its layout, renderer style, status texts, previous/next
 * buttons and adding a second user (UserListActivity, request 128). Each screen keeps its own
 * loader task and the member names its task calls.
 */
abstract class StatisticBarChartActivity extends ChartStatisticActivity implements View.OnClickListener {
	/**
	 * customItemSubtypes is indexed by custom item type; row 1 holds only the percentage text, and
	 * row 3 holds the weight units, which are also used for the weight y axis title.
	 */
	private RelativeLayout chartContainer;private LinearLayout statusLayout;private ProgressBar progressBar;private TextView progressText;private String[] customItemTypes;private String[][] customItemSubtypes;
	/**
	 * Set by readFirstUser from the first selected user and used as an index into the weight unit
	 * row.
	 */
	int weightUnitIndex = 0;

	/** Subtitle string of the screen. */
	abstract int subtitle();
	/** New period entry of a user. */
	abstract Object newPeriod(long userId);
	/** Previous (-1) or next (1) period, or year when years is true. */
	abstract void move(int step, boolean years);

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);setContentView(R.layout.ui_chart_statistic_periods);
		// The title is left blank so that the subtitle names the screen.
		ActionBar actionBar = getSupportActionBar();actionBar.setDisplayHomeAsUpEnabled(true);actionBar.setTitle(" ");actionBar.setSubtitle(subtitle());
		Resources res = getResources();maxNameLength = res.getInteger(R.integer.name_maxNameLengthBarchart);customItemTypes = res.getStringArray(R.array.customItem_types);customItemSubtypes = new String[][]{res.getStringArray(R.array.customItem_subtype_0), new String[]{res.getString(R.string.general_textPercentage)}, res.getStringArray(R.array.customItem_subtype_2), res.getStringArray(R.array.array_weightUnits), res.getStringArray(R.array.customItem_subtype_4), res.getStringArray(R.array.customItem_subtype_5), res.getStringArray(R.array.customItem_subtype_6), res.getStringArray(R.array.customItem_subtype_7), res.getStringArray(R.array.customItem_subtype_8)};
		// Sizes, colours and margins all come from resources; the margin array follows its dimen
		// names in the order top, left, bottom, right.
		renderer = new XYMultipleSeriesRenderer();renderer.a(res.getDimension(R.dimen.chart_titleSize));renderer.c(res.getDimension(R.dimen.chart_legendSize));renderer.d(true);renderer.f(res.getDimension(R.dimen.chart_axisTitleSize));renderer.b(res.getDimension(R.dimen.chart_labelsSize));renderer.c(res.getColor(R.color.chart_axes_color));renderer.t(res.getColor(R.color.chart_grid_color));renderer.x(res.getColor(R.color.chart_label_color));renderer.a(0, res.getColor(R.color.chart_label_color));renderer.d(res.getColor(R.color.chart_label_color));renderer.a(true);renderer.b(res.getColor(R.color.chart_background_color));renderer.s(res.getColor(R.color.chart_background_color));renderer.a(new int[]{res.getDimensionPixelSize(R.dimen.chart_marginTop), res.getDimensionPixelSize(R.dimen.chart_marginLeft), res.getDimensionPixelSize(R.dimen.chart_marginBottom), res.getDimensionPixelSize(R.dimen.chart_marginRight)});renderer.b(Paint.Align.LEFT);renderer.a(Paint.Align.CENTER);renderer.e((double) res.getDimensionPixelSize(R.dimen.chart_barSpacing));renderer.a(true, true);renderer.b(true, true);renderer.f(true);renderer.e(1.2f);renderer.e(false);
		dataset = new XYMultipleSeriesDataset();
		chartContainer = (RelativeLayout) findViewById(R.id.chartStatisticPeriods_layoutChartContainer);statusLayout = (LinearLayout) findViewById(R.id.chartStatisticPeriods_layoutStatus);progressBar = (ProgressBar) findViewById(R.id.chartStatisticPeriods_progressBar);progressText = (TextView) findViewById(R.id.chartStatisticPeriods_progressText);
		// The magnify button has no case of its own in onClick and is handled by the default
		// branch.
		int[] buttons = {R.id.chartStatisticPeriods_buttonPreviousYear, R.id.chartStatisticPeriods_buttonNextYear, R.id.chartStatisticPeriods_buttonPreviousPeriod, R.id.chartStatisticPeriods_buttonNextPeriod, R.id.chartStatisticPeriods_buttonMagnifyStd};
		for(int id : buttons) {findViewById(id).setOnClickListener(this);}
		// A missing extra or an "_id" of -1 leaves no user selected, and selectedUserId stays -1.
		Bundle bundle = getIntent().getExtras();if(bundle != null && bundle.getLong("_id", -1) > -1) {selectedUserId = bundle.getLong("_id");selectedPeriods.add(newPeriod(selectedUserId));}
		// A stored value that is not a number, or a missing one, is caught here and leaves
		// showChartValues at 0, so values are hidden.
		try {showChartValues = Integer.valueOf(WeightMeterDataAccess.getInstance().getUserSetting(getContentResolver(), selectedUserId, 10));}catch(NumberFormatException ex) {}
	}
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_ui_statistic_charts, menu);
		// the help text tells of weeks
		menu.findItem(R.id.statisticCharts_menu_help).setVisible(false);menu.findItem(R.id.statisticCharts_menu_timespan).setVisible(timeSpanArray() != 0);
		return true;
	}
	@Override public boolean onPrepareOptionsMenu(Menu menu) {
		// Adding a user is enabled only while fewer than two users are on the chart.
		menu.findItem(R.id.statisticCharts_menu_addUser).setEnabled(selectedPeriods.size() < 2);
		return super.onPrepareOptionsMenu(menu);
	}
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case android.R.id.home:
				finish();return true;
			case R.id.statisticCharts_menu_addUser:
				// Passes the current user's id to the list; request code 128 is the one matched in
				// onActivityResult.
				if(selectedPeriods.size() < 2) {Intent intent = new Intent(this, UserListActivity.class);intent.putExtra("_id", selectedUserId);startActivityForResult(intent, 128);}return true;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Types above 3 are the first user's custom items, so adding a user falls back to weight,
		// e.g. dataType 6 becomes 0 before the reload.
		if(requestCode == 128 && resultCode == RESULT_OK && data != null && data.hasExtra("_id")) {selectedPeriods.add(newPeriod(data.getLongExtra("_id", -1)));if(dataType > 3) {dataType = 0;}reloadChart();}
	}
	@Override public void onClick(View v) {
		switch(v.getId()) {
			case R.id.chartStatisticPeriods_buttonPreviousYear:move(-1, true);break;
			case R.id.chartStatisticPeriods_buttonNextYear:move(1, true);break;
			case R.id.chartStatisticPeriods_buttonPreviousPeriod:move(-1, false);break;
			case R.id.chartStatisticPeriods_buttonNextPeriod:move(1, false);break;
			// The magnify button and any other view routed here refit the ranges to the data and
			// redraw.
			default:if(chartView != null) {fitRange();chartView.invalidate();}
		}
	}
	/**
	 * Shows the chart of the loaded series; customItems are the first user's. As on the weekly chart,
	 * the title names the data type and the period, the y axis the data type (1 BMI, 2 and 3 body
	 * fat, 4 to 13 custom item dataType - 4, else weight), and xTitle the x axis.
	 */
	final void showChart(String period, int xTitle, ArrayList customItems) {
		// customItems is kept for the data type action mode, which offers custom types from it.
		this.customItems = customItems;String title = "";String yTitle = "";
		switch(dataType) {
			case 1:title = getString(R.string.statisticCharts_title_avgBmiPlaceholder, period);yTitle = getString(R.string.statisticCharts_Y_bmi);break;
			case 2:title = getString(R.string.statisticCharts_title_avgBodyfatEstPlaceholder, period);yTitle = getString(R.string.statisticCharts_Y_bodyfat);break;
			case 3:title = getString(R.string.statisticCharts_title_avgBodyfatCalcPlaceholder, period);yTitle = getString(R.string.statisticCharts_Y_bodyfat);break;
			case 4:case 5:case 6:case 7:case 8:case 9:case 10:case 11:case 12:case 13:
				// dataType 6 uses custom item 2; when that index is not in the list, or the list
				// is null, the title and y title stay empty. The y title reads as "type
				// [subtype]".
				if(customItems != null && dataType - 4 < customItems.size()) {CustomItemParcel item = (CustomItemParcel) customItems.get(dataType - 4);title = getString(R.string.statisticCharts_title_customItemPlaceholder, item.getName(), period);yTitle = String.format("%s [%s]", customItemTypes[item.getType()], customItemSubtypes[item.getType()][item.getSubtype()]);}break;
			default:
				// A unit index outside the unit array shows "-" as the unit.
				title = getString(R.string.statisticCharts_title_avgWeightPlaceholder, period);yTitle = getString(R.string.statisticCharts_Y_weight, weightUnitIndex >= 0 && weightUnitIndex < customItemSubtypes[3].length ? customItemSubtypes[3][weightUnitIndex] : "-");
		}
		// The ranges are fitted before restyling, and both happen before the redraw below.
		renderer.a(title);renderer.b(getString(xTitle));renderer.c(yTitle);fitRange();applyRendererStyle();
		// The chart view is created and added to the layout only once; later calls reuse it with
		// the updated dataset and renderer.
		if(chartView == null) {chartView = ChartFactory.getBarChartView(this, dataset, renderer, BarChart.Type.DEFAULT);((LinearLayout) findViewById(R.id.chartStatisticPeriods_layoutChart)).addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));}
		statusLayout.setVisibility(View.GONE);chartContainer.setVisibility(View.VISIBLE);chartView.invalidate();
	}
	/** X and y range around the points, the placeholder at x = -1000 left out. */
	private void fitRange() {
		// Starting minX at the largest value and maxX at the most negative one lets the first
		// point set both; maxY starts at 0.
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = 0;
		// Points at x -1000 or below are the placeholder and are skipped.
		for(int i = 0; i < dataset.a(); i++) {XYSeries s = dataset.b(i);for(int j = 0; j < s.getItemCount(); j++) {if(s.getX(j) > -1000) {minX = Math.min(minX, s.getX(j));maxX = Math.max(maxX, s.getX(j));maxY = Math.max(maxY, s.getY(j));}}}
		// With no real point minX stays above maxX and the ranges are left as they were. For x 0
		// to 6 with a top value of 80 the values passed are -1, 7, 0 and 86.
		if(minX <= maxX) {renderer.a(minX - 1);renderer.b(maxX + 1);renderer.c(0.0);renderer.d(maxY * 1.075);}
	}
	/**
	 * Clears any status icon left from an earlier message before showing the spinner.
	 */
	final void showProgress(String text) {chartContainer.setVisibility(View.GONE);statusLayout.setVisibility(View.VISIBLE);progressBar.setVisibility(View.VISIBLE);progressText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);progressText.setText(text);}
	final void showStatusMessage(String text) {
		chartContainer.setVisibility(View.GONE);progressBar.setVisibility(View.GONE);statusLayout.setVisibility(View.VISIBLE);
		// The icon is chosen by comparing the text, ignoring case, with the no-user string and
		// with the no-data plural for the current user count; any other text gets the error icon.
		if(text.equalsIgnoreCase(getString(R.string.chart_noUserSelected))) {progressText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_background_no_user_selected, 0, 0);}else if(text.equalsIgnoreCase(getResources().getQuantityString(R.plurals.chart_selectedUserNoData, selectedPeriods.size()))) {progressText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_background_no_data_statistic_chart, 0, 0);}else {progressText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_background_somethingwrong, 0, 0);}
		progressText.setText(text);
	}
	/** A span of years, or the one year. */
	static String years(int first, int last) {return first == last ? String.valueOf(last) : first + " - " + last;}
	/** Weight unit and special flag of the first selected user. */
	final void readFirstUser(long userId) {User user = WeightMeterDataAccess.getInstance().getUser(getContentResolver(), userId);weightUnitIndex = user.getWeightUnit();isSpecialUser = user.getWeightRecordHideMeasuredBodyfat() == 1;}
}
