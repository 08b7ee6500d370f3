/*
 * Loads each selected user's weight records off the UI thread and turns them into chart series for
 * ChartActivity. buildChartData runs the steps in a fixed order. It checks that a selected user
 * exists and has records, lets applyTimespan reset each selection's range and loads the first
 * user's custom items. fetchDatasets then fills each selection with timestamps and value rows, and
 * buildSeries turns those rows into XYSeries plus renderers for the activity's chartDataset and
 * chartRenderer. The custom item list, the colour cursor and the selections are state shared
 * between these steps, so the custom items must be loaded before fetchDatasets, indexChartTypes
 * and buildSeries read them. showResult maps the numeric result to a chart or a status message
 * once the background work ends.
 */
package com.brinoto.android.weightmeter;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;

import com.brinoto.android.weightmeter.contentprovider.CustomItemValues;
import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.contentprovider.WeightRecordsVirtualBetween;
import com.brinoto.android.weightmeter.parcel.CustomItemParcel;
import com.brinoto.android.weightmeter.parcel.WeightSelectionChart;
import com.brinoto.android.weightmeter.pojos.IdValuePair;
import com.brinoto.android.weightmeter.pojos.User;
import com.brinoto.android.weightmeter.pojos.WeightGoal;
import com.brinoto.android.weightmeter.pojos.WeightRecord;
import com.brinoto.android.weightmeter.util.UnitConverter;
import com.brinoto.android.weightmeter.util.WeightMeterUtils;
import com.brinoto.android.weightmeterfree.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * AsyncTask with no input, String progress messages and an Integer result code from 1 to 4.
 * onPreExecute, onProgressUpdate and onPostExecute call into the activity on the UI thread, while
 * doInBackground does the database and series work.
 */
class ChartDataTask extends AsyncTask<Void, String, Integer> {
	final ChartActivity activity;
	/**
	 * Holds WeightSelectionChart objects. Each carries a user id, a record range and, once
	 * fetched, the dates and value rows that buildSeries reads.
	 */
	private List selections; /* selected users */
	/**
	 * Integer chart codes: 1 BMI, 2 and 3 body fat, 4 to 13 custom items, 14 weight goal, 15 BMI
	 * goal, and any other code weight. The first code also decides whether smoothing is used.
	 */
	private List chartTypes; /* chart data series */
	/**
	 * Passed to buildSeries as the target unit for weight and weight-goal values.
	 */
	private int chartMode; /* display unit */
	/**
	 * Option handed to activity.fetchSelection in applyTimespan; 7 keeps a selection's range when
	 * it is already valid.
	 */
	private int timespan; /* timespan option selection */
	/**
	 * Twelve colours handed out in turn by nextColor, wrapping back to the first after the last.
	 */
	private int[] seriesColors;
	/**
	 * Index of the colour nextColor returns next; getPreviousColor and getCurrentColor read it
	 * without moving it.
	 */
	private int colorIndex;
	private float lineWidth;
	/**
	 * Custom item parcels of the first selected user. It is replaced in buildChartData and later
	 * passed to renderChart.
	 */
	private ArrayList customItems;
	
	/**
	 * Only stores arguments and reads resources. The order of the colour array decides which
	 * series gets which colour, first series first. The chartTime argument becomes chartTypes.
	 */
	public ChartDataTask(ChartActivity activity, List selections, List chartTime, int chartMode, int timespan) {
		this.activity = activity;
		this.selections = selections;
		this.chartTypes = chartTime;
		this.chartMode = chartMode;
		this.timespan = timespan;
		
		Resources res = activity.getResources();
		seriesColors = new int[] {
			res.getColor(R.color.chart_bar1_color), res.getColor(R.color.chart_bar2_color), 
			res.getColor(R.color.chart_line3_color), res.getColor(R.color.chart_line4_color), 
			res.getColor(R.color.chart_line5_color), res.getColor(R.color.chart_line6_color), 
			res.getColor(R.color.chart_line7_color), res.getColor(R.color.chart_line8_color),
			res.getColor(R.color.chart_line9_color), res.getColor(R.color.chart_line10_color),
			res.getColor(R.color.chart_line11_color), res.getColor(R.color.chart_line12_color)};
		colorIndex = 0;
		lineWidth = res.getDimension(R.dimen.chart_lineWidth);
		// Starts empty, so indexChartTypes and showResult get a list even when buildChartData
		// never loads one.
		customItems = new ArrayList();
	}

	/**
	 * Walks every selection and, for each one, every chart code. It builds one main series per
	 * code, plus extra marker and forecast series for the goal codes. Each series is followed by
	 * the renderer made for it, so the two activity calls stay in matching order. Every
	 * createSeriesRenderer call moves the colour cursor one step. The unit argument only affects
	 * weight and weight-goal values.
	 */
	@SuppressWarnings("all")
	private void buildSeries(int unit) {
		//map each metric group to the scale index of its series
		Map mapping = indexChartTypes();
		
		// Each selection is handled on its own; one user's missing data does not stop the others.
		int userSelections = selections.size(); //amount of user selections
		for (int i = 0; i < userSelections; i++) {
			WeightMeterDataAccess wmda = WeightMeterDataAccess.getInstance();
			ContentResolver cr = activity.getContentResolver();
			// A selection is drawn only if its user still exists and fetchDatasets gave it data.
			if (wmda.hasUser(cr, ((WeightSelectionChart)selections.get(i)).getUserId()) && ((WeightSelectionChart)selections.get(i)).hasData()) {
				if (!this.chartTypes.isEmpty()) {
					User user = wmda.getUser(cr, ((WeightSelectionChart)selections.get(i)).getUserId()); //get user from db
					
					// Smoothing depends only on the first chart code. When that code is 0 to 13
					// and the activity's settingsNormalized entry for it is 1, every metric series
					// of this user is smoothed.
					int selectedChartType = (Integer) this.chartTypes.get(0);
					boolean synchronizeDateStamps = false;
					if (selectedChartType > -1 && selectedChartType < 14) {
						if (activity.settingsNormalized[selectedChartType] == 1) {
							synchronizeDateStamps = true;
						}
					}
					
					// Codes are handled in list order, which also fixes the order in which series
					// take their colours.
					int activeOptions = chartTypes.size();
					for (int j = 0; j < activeOptions; j++) {
						int chartType = (Integer) this.chartTypes.get(j);
						switch (chartType) {
						case 1: //bmi
							long[] dates = ((WeightSelectionChart)selections.get(i)).getDates(); //get dates array
							double[] dataBmi = ((WeightSelectionChart)selections.get(i)).getDataRow(1); //get bmi array

							if (dates != null && dataBmi != null) { //we do have data
								// With a single metric, the series is named after the user and
								// drawn on scale 0. With two scales, or with two or more metric
								// codes, it takes the metric name and the scale index from
								// mapping, so each metric group gets its own axis.
								XYSeries series = new XYSeries(user.getShortName(activity.maxNameLength), 0);
								if (mapping.size() == 2 || hasMultipleMetrics()) {
									Integer iseries = (Integer) mapping.get(0);
									if (iseries != null) {
										series = new XYSeries(activity.getString(R.string.general_textBmi), iseries);
									}
								}
								
								// Dates and value rows come from the same fetch and share one
								// index per record.
								int size = dates.length;
								// Double.MAX_VALUE marks that no value has been seen yet, so the
								// first kept value starts the average unchanged.
								double valueAvg = Double.MAX_VALUE;
								for (int h = 0; h < size; h++) {
									// BMI rows hold 0 for records without a BMI, so only positive
									// values become points.
									if (dataBmi[h] > 0) {
										if (synchronizeDateStamps) {
											if (valueAvg == Double.MAX_VALUE) {
												valueAvg = dataBmi[h];
											}
											else {
												// Exponential moving average with weight 0.2. Values
												// 30, 31 and 29 give 30, 30.2 and 29.96, each point
												// moving a fifth of the way toward the new reading.
												valueAvg = valueAvg + (0.2 * (dataBmi[h] - valueAvg)); 
											}
											series.add(dates[h], valueAvg);
										}
										else {
											series.add(dates[h], dataBmi[h]);										
										}
									}
								}
								// The series and then its renderer are passed to the activity;
								// createSeriesRenderer takes the next colour here.
								activity.chartDataset.a(series);
								activity.chartRenderer.a(createSeriesRenderer());
							}
							break;
							
						// Estimated body fat from row 2. It uses scale key 1 like calculated body
						// fat, so both share an axis.
						case 2: //bodyfat (estimated)
							dates = ((WeightSelectionChart)selections.get(i)).getDates(); //get dates array
							double[] dataBodyfatEst = ((WeightSelectionChart)selections.get(i)).getDataRow(2); //get bodyfat percentage (estimated body fat) array

							if (dates != null & dataBodyfatEst != null) { //we do have data
								XYSeries series = new XYSeries(activity.getString(R.string.chart_userBodyfatEst, user.getShortName(activity.maxNameLength)), 0);
								if (mapping.size() == 2 || hasMultipleMetrics()) {
									Integer iseries = (Integer) mapping.get(1);
									if (iseries != null) {
										series = new XYSeries(activity.getString(R.string.general_textBodyfatEstimated), iseries);
									}
								}
								
								int size = dates.length;
								double valueAvg = Double.MAX_VALUE;
								for (int h = 0; h < size; h++) {
									if (dataBodyfatEst[h] > 0) {
										if (synchronizeDateStamps) {
											if (valueAvg == Double.MAX_VALUE) {
												valueAvg = dataBodyfatEst[h];
											}
											else {
												valueAvg = valueAvg + (0.2 * (dataBodyfatEst[h] - valueAvg)); 
											}
											series.add(dates[h], valueAvg);
										}
										else {
											series.add(dates[h], dataBodyfatEst[h]);										
										}
									}
								}
								activity.chartDataset.a(series);
								activity.chartRenderer.a(createSeriesRenderer());
							}
							break;
							
						// Row 3 holds the body fat stored with each record, or 0 when there is
						// none.
						case 3: //bodyfat (calculated)
							dates = ((WeightSelectionChart)selections.get(i)).getDates(); //get dates array
							double[] dataBodyfatCalc = ((WeightSelectionChart)selections.get(i)).getDataRow(3); //get bodyfat percentage (calculated body fat) array

							if (dates != null && dataBodyfatCalc != null) { //we do have data
								XYSeries series = new XYSeries(activity.getString(R.string.chart_userBodyfatCalc, user.getShortName(activity.maxNameLength)), 0);
								if (mapping.size() == 2 || hasMultipleMetrics()) {
									Integer iseries = (Integer) mapping.get(1);
									if (iseries != null) {
										series = new XYSeries(activity.getString(R.string.general_textBodyfatCalculated), iseries);
									}
								}
								
								int size = dates.length;
								double valueAvg = Double.MAX_VALUE;
								for (int h = 0; h < size; h++) {
									if (dataBodyfatCalc[h] > 0) {
										if (synchronizeDateStamps) {
											if (valueAvg == Double.MAX_VALUE) {
												valueAvg = dataBodyfatCalc[h];
											}
											else {
												valueAvg = valueAvg + (0.2 * (dataBodyfatCalc[h] - valueAvg)); 
											}
											series.add(dates[h], valueAvg);
										}
										else {
											series.add(dates[h], dataBodyfatCalc[h]);										
										}
									}
								}
								activity.chartDataset.a(series);
								activity.chartRenderer.a(createSeriesRenderer());
							}
							break;

						// BMI goal needs at least one measurement, goals and a height. It draws
						// the goal line, an optional start-weight point and an optional
						// target-date marker. When the data spans at least a week, it also draws a
						// smoothed trend forecast with a line toward the goal.
						case 15: //bmi goal
							dates = ((WeightSelectionChart)selections.get(i)).getDates(); //get dates array
							double[] dataBmiGoal = ((WeightSelectionChart)selections.get(i)).getDataRow(1); //get bmi array

							if (dates != null && dataBmiGoal != null && user.hasWeightGoals() && user.hasHeight()) { //we do have data
								int userMeasurements = dates.length;
								if (userMeasurements > 0) { //only draw a bmi goal line if actual date stamps are available
									// Kept as a local so the start-weight, target-date and
									// forecast series share the goal line's scale.
									Integer iseries = 0;
									XYSeries series = new XYSeries(activity.getString(R.string.chart_userGoal, user.getName()), iseries);
									if (mapping.size() == 2 || hasMultipleMetrics()) {
										Integer mappedSeries = (Integer) mapping.get(0);
										if (mappedSeries != null) {
											iseries = mappedSeries;
											series = new XYSeries(activity.getString(R.string.general_textBmiGoal), iseries);
										}
									}
									
									List weightGoals = user.getWeightGoalList();
									int goals = weightGoals.size();
									// One dated goal is enough to switch the goal line from a flat
									// line to a path through the dated goals.
									boolean dated = false;
									for (int x = 0; x < goals; x++) {
										WeightGoal wg = (WeightGoal) weightGoals.get(x);
										if (wg.hasDate()) {
											dated = true;
											break;
										}
									}
									
									// The flat line, the target marker and the forecast use the
									// goal picked through findNearestParcelIndex. If getWeightGoal
									// returns null, the last goal in the list is used instead.
									WeightGoal nearestGoal = user.getWeightGoal(WeightGoal.findNearestParcelIndex(activity, user.getWeightGoalParcels(), user.getUserId(), user.getStartWeight(), user.getStartWeightDate()));
									if (nearestGoal == null) {
										nearestGoal = (WeightGoal) weightGoals.get(goals - 1);
									}
									
									// The chosen goal weight is turned into a BMI with the user's
									// height.
									double bmiGoal = UnitConverter.calculateBmi(nearestGoal.getGoalWeight(), user.getHeight());
									if (dated) {
										// Holds the timestamps already used in this series. A
										// clash is moved forward by 1 ms until it is free, so no
										// two points share an x value. For example, a goal dated
										// at the first measurement's time t lands at t+1.
										Set dateCache = new HashSet();
										
										Calendar cal = Calendar.getInstance();
										cal.setTimeZone(TimeZone.getDefault());
										
										// The dated path starts at the first measured BMI.
										series.add(dates[0], dataBmiGoal[0]);
										dateCache.add(dates[0]);
										
										// The start weight appears only when it is non-negative
										// and has a date. The date string is parsed as GMT with
										// this pattern.
										if (user.getStartWeight() >= 0 && user.getStartWeightDate() != null) {
											cal.setTime(WeightMeterUtils.parseDate(user.getStartWeightDate(), "yyyy-MM-dd HH:mm:ss.SSS", "GMT"));
											long timestart = cal.getTimeInMillis();
											
											while (dateCache.contains(timestart)) {
												timestart = timestart + 1;
											}
											
											dateCache.add(timestart);
											
											double bmiStartWeight = UnitConverter.calculateBmi(user.getStartWeight(), user.getHeight());
											series.add(timestart, bmiStartWeight);
											
											// A separate one-point series lets the start weight
											// get its own circle marker from
											// createStartWeightRenderer.
											XYSeries startWeight = new XYSeries(activity.getString(R.string.userEdit_startWeight), iseries);
											startWeight.add(timestart, bmiStartWeight);
											activity.chartDataset.a(startWeight);
											activity.chartRenderer.a(createStartWeightRenderer());
										}
										
										// Dated goals are added in list order, and undated goals
										// are left out of the path.
										for (int z = 0; z < goals; z++) {
											WeightGoal wg = (WeightGoal) weightGoals.get(z);
											if (wg.hasDate()) {
												cal.setTime(wg.getParsedDate());
												long timemillis = cal.getTimeInMillis();
												while (dateCache.contains(timemillis)) {
													timemillis = timemillis + 1;
												}
												
												dateCache.add(timemillis);
												series.add(timemillis, UnitConverter.calculateBmi(wg.getGoalWeight(), user.getHeight()));
											}
										}
									}
									else {
										// With no dated goals, the goal is a flat line from the
										// first to the last measurement. The loop moves the end 1
										// ms when both timestamps are equal, but that end point is
										// added only when there are at least two measurements.
										long x = dates[0];
										long y = dates[userMeasurements - 1];
										while (y == x) {
											y = y + 1;
										}
										
										series.add(x, bmiGoal);
										if (userMeasurements > 1) {
											series.add(y, bmiGoal);
										}
									}
									activity.chartDataset.a(series);
									activity.chartRenderer.a(createSeriesRenderer());
									
									// A square marker at the chosen goal's date and BMI. It is
									// created after the goal line, so getPreviousColor gives it
									// the goal line's colour.
									if (nearestGoal.hasDate()) {
										Calendar cal = Calendar.getInstance();
										cal.setTimeZone(TimeZone.getDefault());
										cal.setTime(nearestGoal.getParsedDate());
										
										XYSeries wgd = new XYSeries(activity.getString(R.string.weightGoalEdit_targetDate), iseries);
										wgd.add(cal.getTimeInMillis(), bmiGoal);
										activity.chartDataset.a(wgd);
										activity.chartRenderer.a(createTargetDateRenderer());
									}
									
									Calendar cal = Calendar.getInstance(); //calendar at three months before the last measurement
									cal.setTimeZone(TimeZone.getDefault());
									cal.setTimeInMillis(dates[userMeasurements - 1]);
									cal.add(Calendar.MONTH, -3);
									// Clearing the time of day makes the cut compare whole days.
									cal.set(Calendar.HOUR_OF_DAY, 0);
									cal.set(Calendar.MINUTE, 0);
									cal.set(Calendar.SECOND, 0);
									cal.set(Calendar.MILLISECOND, 0);
									
									Calendar calTmp = Calendar.getInstance();
									calTmp.setTimeZone(TimeZone.getDefault());
									calTmp.setTimeInMillis(dates[0]);
									
									boolean forecast = false;
									// zoom is true when the first measurement lies on or before
									// the window start, meaning the data reaches back beyond three
									// months.
									boolean zoom = !(calTmp.after(cal));
									int zIndex = 0;
									long days;
									if (zoom) {
										// Walks back from the last measurement to the newest one
										// on or before the window start; the one after it is the
										// first inside the window. With five measurements where
										// index 1 is the last before the cut, zIndex becomes 2.
										// The clamp keeps zIndex on the last measurement when even
										// that one lies before the cut.
										for (int ii = userMeasurements - 1; ii >= 0; ii--) {
											calTmp.setTimeInMillis(dates[ii]);
											if (!calTmp.after(cal)) {
												zIndex = ii + 1;
												if (zIndex >= userMeasurements) {
													zIndex = userMeasurements - 1;
												}
												break;
											}
										}
										calTmp.setTimeInMillis(dates[zIndex]);
										cal.setTimeInMillis(dates[userMeasurements - 1]);
										days = WeightMeterUtils.daysBetween(calTmp, cal);
										// A forecast is drawn only when the span, as counted by
										// daysBetween, is seven days or more.
										forecast = (days >= 7);
									}
									else {
										// Otherwise all data lies inside the window, and the span
										// runs from the first measurement to the last.
										cal.setTimeInMillis(dates[userMeasurements - 1]);
										days = WeightMeterUtils.daysBetween(calTmp, cal);
										forecast = (days >= 7);
									}
									
									if (forecast) {
										XYSeries forecastGoalSeries = new XYSeries("forecast", iseries);
										
										// bmiStart becomes the smoothed value at zIndex and bmiEnd
										// the smoothed value at the last positive entry. Both come
										// from one 0.2 moving average over all measurements, so
										// the slope follows the trend, not single readings. If the
										// entry at zIndex is not positive, bmiStart keeps that raw
										// entry.
										double bmiStart = dataBmiGoal[zIndex];
										double bmiEnd = Double.MAX_VALUE;
										for (int z = 0; z < userMeasurements; z++) {
											if (dataBmiGoal[z] > 0) {
												if (bmiEnd == Double.MAX_VALUE) {
													bmiEnd = dataBmiGoal[z];
												}
												else {
													bmiEnd = bmiEnd + (0.2 * (dataBmiGoal[z] - bmiEnd)); 
												}
												if (z == zIndex) {
													bmiStart = bmiEnd;
												}
											}
										}
										
										// Both ends move to midnight so the forecast points sit on
										// day boundaries.
										calTmp.set(Calendar.HOUR_OF_DAY, 0);
										calTmp.set(Calendar.MINUTE, 0);
										calTmp.set(Calendar.SECOND, 0);
										calTmp.set(Calendar.MILLISECOND, 0);
										
										cal.set(Calendar.HOUR_OF_DAY, 0);
										cal.set(Calendar.MINUTE, 0);
										cal.set(Calendar.SECOND, 0);
										cal.set(Calendar.MILLISECOND, 0);
										
										forecastGoalSeries.add(calTmp.getTimeInMillis(), bmiStart);
										
										double deltaBmi = bmiEnd - bmiStart;
										double deltaDay = days;
										// Slope in BMI per day over the window; days is at least 7
										// here, so the division has a non-zero divisor.
										double forecastSlope = deltaBmi / deltaDay;
										if (forecastSlope != 0) {
											// Days after the last measurement until the trend
											// meets the goal. A start of 30 and an end of 29 over
											// 20 days give a slope of -0.05, and a goal of 27 is
											// (27 - 29) / -0.05 = 40 days away. A result of zero
											// or less means the trend moves away from the goal or
											// has already passed it.
											double daysBmiGoal = (bmiGoal - bmiEnd) / forecastSlope; //calculate amount of days to reach bmi goal
											if (daysBmiGoal > 0) {
												Log.d(ChartActivity.TAG, "3-MONTH-FORECAST: goal BMI will be reached in " + daysBmiGoal + " days");
												
												// One day is added after truncation, so 40 becomes
												// 41, and the forecast ends just past the crossing
												// at 29 - 0.05 * 41 = 26.95.
												int bmiGoalDays = (int) (daysBmiGoal + 1);
												Calendar bmiEndGoalDate = Calendar.getInstance();
												bmiEndGoalDate.setTimeZone(TimeZone.getDefault());
												bmiEndGoalDate.setTime(cal.getTime());
												bmiEndGoalDate.add(Calendar.DAY_OF_YEAR, bmiGoalDays);
												forecastGoalSeries.add(bmiEndGoalDate.getTimeInMillis(), bmiEnd + (forecastSlope * bmiGoalDays));
												
												// The goal line's shape depends on the goal set. A
												// mixed set joins the last dated goal to the
												// forecast end, a fully dated set runs flat from the
												// goal date, and an undated set runs flat from the
												// last measurement.
												if (dated && !nearestGoal.hasDate()) { //if there are dated and undated goals
													//get the last dated goal
													WeightGoal previousGoal = null;
													// Searches from the end of the list, so the dated
													// goal that comes last in list order wins.
													for (int z = goals - 1; z >= 0; z--) {
														WeightGoal wg = (WeightGoal) weightGoals.get(z);
														if (wg.hasDate()) {
															previousGoal = (WeightGoal) weightGoals.get(z);
															break;
														}
													}
													if (previousGoal != null) {
														Calendar previousGoalDate = Calendar.getInstance();
														previousGoalDate.setTimeZone(TimeZone.getDefault());
														previousGoalDate.setTime(previousGoal.getParsedDate());
														
														XYSeries forecastGoalLineSeries = new XYSeries("forecast_goal", iseries);
														forecastGoalLineSeries.add(previousGoalDate.getTimeInMillis(), UnitConverter.calculateBmi(previousGoal.getGoalWeight(), user.getHeight()));
														forecastGoalLineSeries.add(bmiEndGoalDate.getTimeInMillis(), bmiGoal);
														
														activity.chartDataset.a(forecastGoalLineSeries);
														activity.chartRenderer.a(createForecastGoalRenderer()); //add the bmi 3-month goal forecast renderer
													}
												}
												else if (dated && nearestGoal.hasDate()) { //if it's a fully dated goals set
													Calendar goalDate = Calendar.getInstance();
													goalDate.setTimeZone(TimeZone.getDefault());
													goalDate.setTime(nearestGoal.getParsedDate());
													
													XYSeries forecastGoalLineSeries = new XYSeries("forecast_goal", iseries);
													forecastGoalLineSeries.add(goalDate.getTimeInMillis(), bmiGoal);
													forecastGoalLineSeries.add(bmiEndGoalDate.getTimeInMillis(), bmiGoal);
													
													activity.chartDataset.a(forecastGoalLineSeries);
													activity.chartRenderer.a(createForecastGoalRenderer()); //add the bmi 3-month goal forecast renderer
												}
												else { //if it's a non dated (normal) goals set
													XYSeries forecastGoalLineSeries = new XYSeries("forecast_goal", iseries);
													forecastGoalLineSeries.add(cal.getTimeInMillis(), bmiGoal);
													forecastGoalLineSeries.add(bmiEndGoalDate.getTimeInMillis(), bmiGoal);
													
													activity.chartDataset.a(forecastGoalLineSeries);
													activity.chartRenderer.a(createForecastGoalRenderer()); //add the bmi 3-month goal forecast renderer
												}
											}
											else {
												Log.d(ChartActivity.TAG, "3-MONTH-FORECAST: goal BMI was reached " + Math.abs(daysBmiGoal) + " days ago, projecting 3 months into future");
												
												// When the trend has already passed the goal, the
												// forecast runs a fixed 90 days past the last
												// measurement instead.
												int bmiGoalDays = 90;
												Calendar bmiEndGoalDate = Calendar.getInstance();
												bmiEndGoalDate.setTimeZone(TimeZone.getDefault());
												bmiEndGoalDate.setTime(cal.getTime());
												bmiEndGoalDate.add(Calendar.DAY_OF_YEAR, bmiGoalDays);
												forecastGoalSeries.add(bmiEndGoalDate.getTimeInMillis(), bmiEnd + (forecastSlope * bmiGoalDays));
												
												if (dated && !nearestGoal.hasDate()) { //if there are dated and undated goals
													//get the last dated goal
													WeightGoal previousGoal = null;
													for (int z = goals - 1; z >= 0; z--) {
														WeightGoal wg = (WeightGoal) weightGoals.get(z);
														if (wg.hasDate()) {
															previousGoal = (WeightGoal) weightGoals.get(z);
															break;
														}
													}
													
													if (previousGoal != null) {
														Calendar previousGoalDate = Calendar.getInstance();
														previousGoalDate.setTimeZone(TimeZone.getDefault());
														previousGoalDate.setTime(previousGoal.getParsedDate());
														
														// daysBmiGoal is zero or negative here, so this date
														// falls on or before the last measurement's
														// midnight, and truncation moves it toward that
														// midnight.
														Calendar bmiGoalDate = Calendar.getInstance();
														bmiGoalDate.setTimeZone(TimeZone.getDefault());
														bmiGoalDate.setTime(cal.getTime());
														bmiGoalDate.add(Calendar.DAY_OF_YEAR, (int) daysBmiGoal);
														
														XYSeries forecastGoalLineSeries = new XYSeries("forecast_goal", iseries);
														forecastGoalLineSeries.add(previousGoalDate.getTimeInMillis(), UnitConverter.calculateBmi(previousGoal.getGoalWeight(), user.getHeight()));
														forecastGoalLineSeries.add(bmiGoalDate.getTimeInMillis(), bmiGoal);
														
														activity.chartDataset.a(forecastGoalLineSeries);
														// In this branch the mixed-set line uses
														// createForecastRenderer, and an undated goal set
														// gets no goal line at all.
														activity.chartRenderer.a(createForecastRenderer()); //add the bmi 3-month forecast renderer
													}
												}
												else if (dated && nearestGoal.hasDate()) { //if it's a fully dated goals set
													Calendar goalDate = Calendar.getInstance();
													goalDate.setTimeZone(TimeZone.getDefault());
													goalDate.setTime(nearestGoal.getParsedDate());
													
													Calendar bmiGoalDate = Calendar.getInstance();
													bmiGoalDate.setTimeZone(TimeZone.getDefault());
													bmiGoalDate.setTime(cal.getTime());
													bmiGoalDate.add(Calendar.DAY_OF_YEAR, (int) daysBmiGoal);
													
													XYSeries forecastGoalLineSeries = new XYSeries("forecast_goal", iseries);
													forecastGoalLineSeries.add(goalDate.getTimeInMillis(), bmiGoal);
													forecastGoalLineSeries.add(bmiGoalDate.getTimeInMillis(), bmiGoal);
													
													activity.chartDataset.a(forecastGoalLineSeries);
													activity.chartRenderer.a(createForecastGoalRenderer()); //add the bmi 3-month goal forecast renderer
												}
											}
										}
										else { //bmi stays the same
											// A zero slope gives a flat 90-day forecast at the
											// smoothed end value.
											Log.d(ChartActivity.TAG, "3-MONTH-FORECAST: constant BMI, projecting 3 months into future");
											
											int bmiGoalDays = 90;
											Calendar bmiEndGoalDate = Calendar.getInstance();
											bmiEndGoalDate.setTimeZone(TimeZone.getDefault());
											bmiEndGoalDate.setTime(cal.getTime());
											bmiEndGoalDate.add(Calendar.DAY_OF_YEAR, bmiGoalDays);
											forecastGoalSeries.add(bmiEndGoalDate.getTimeInMillis(), bmiEnd);
										}
										// The forecast series is passed after any goal line, so
										// the goal line's renderer already read the goal series'
										// colour through getPreviousColor.
										activity.chartDataset.a(forecastGoalSeries);
										activity.chartRenderer.a(createNeutralRenderer());
									}
								}
							} 
							break;
							
						// Weight goal runs the same steps as the BMI goal, on weight row 0, and
						// needs no height. Every plotted value goes through
						// UnitConverter.convertWeight into the chart unit.
						case 14: //weight goal
							dates = ((WeightSelectionChart)selections.get(i)).getDates(); //get dates array
							double[] dataWeight = ((WeightSelectionChart)selections.get(i)).getDataRow(0); //get weight array

							if (dates != null && dataWeight != null && user.hasWeightGoals()) { //we do have data
								int userMeasurements = dates.length;
								if (userMeasurements > 0) { //only draw a weight goal line if actual date stamps are available
									Integer iseries = 0;
									// As for the BMI goal, iseries stays 0 unless several metrics
									// put weight on its own mapped scale.
									XYSeries series = new XYSeries(activity.getString(R.string.chart_userGoal, user.getShortName(activity.maxNameLength)), iseries);
									if (mapping.size() == 2 || hasMultipleMetrics()) {
										Integer mappedSeries = (Integer) mapping.get(3);
										if (mappedSeries != null) {
											iseries = mappedSeries;
											series = new XYSeries(activity.getString(R.string.statistic_weightGoal), iseries);
										}
									}
									
									List weightGoals = user.getWeightGoalList();
									int goals = weightGoals.size();
									boolean dated = false;
									for (int x = 0; x < goals; x++) {
										WeightGoal wg = (WeightGoal) weightGoals.get(x);
										if (wg.hasDate()) {
											dated = true;
											break;
										}
									}
									
									WeightGoal nearestGoal = user.getWeightGoal(WeightGoal.findNearestParcelIndex(activity, user.getWeightGoalParcels(), user.getUserId(), user.getStartWeight(), user.getStartWeightDate()));
									if (nearestGoal == null) {
										nearestGoal = (WeightGoal) weightGoals.get(goals - 1);
									}
									
									// Converted for plotting only; the forecast below compares the
									// trend against the unconverted goal weight.
									double weightGoal = UnitConverter.convertWeight(nearestGoal.getGoalWeight(), 5, unit);
									if (dated) {
										Set dateCache = new HashSet();
										
										Calendar cal = Calendar.getInstance();
										cal.setTimeZone(TimeZone.getDefault());
										
										series.add(dates[0], UnitConverter.convertWeight(dataWeight[0], 5, unit));
										dateCache.add(dates[0]);
										
										// Same start-weight rule as the BMI goal, with the value
										// converted to the chart unit.
										if (user.getStartWeight() >= 0 && user.getStartWeightDate() != null) {
											cal.setTime(WeightMeterUtils.parseDate(user.getStartWeightDate(), "yyyy-MM-dd HH:mm:ss.SSS", "GMT"));
											long timestart = cal.getTimeInMillis();

											while (dateCache.contains(timestart)) {
												timestart = timestart + 1;
											}
											
											dateCache.add(timestart);
											
											double weightStart = UnitConverter.convertWeight(user.getStartWeight(), 5, unit);
											series.add(timestart, weightStart);
											
											XYSeries startWeight = new XYSeries(activity.getString(R.string.userEdit_startWeight), iseries);
											startWeight.add(timestart, weightStart);
											activity.chartDataset.a(startWeight);
											activity.chartRenderer.a(createStartWeightRenderer());
										}
										
										for (int z = 0; z < goals; z++) {
											WeightGoal wg = (WeightGoal) weightGoals.get(z);
											if (wg.hasDate()) {
												cal.setTime(wg.getParsedDate());
												long timemillis = cal.getTimeInMillis();
												while (dateCache.contains(timemillis)) {
													timemillis = timemillis + 1;
												}
												
												dateCache.add(timemillis);
												series.add(timemillis, UnitConverter.convertWeight(wg.getGoalWeight(), 5, unit));
											}
										}
									}
									else {
										long x = dates[0];
										long y = dates[userMeasurements - 1];
										while (y == x) {
											y = y + 1;
										}
										
										series.add(x, weightGoal);
										if (userMeasurements > 1) {
											series.add(y, weightGoal);
										}
									}
									activity.chartDataset.a(series);
									activity.chartRenderer.a(createSeriesRenderer());
									
									// Target marker at the chosen goal's date, in the goal line's
									// colour through getPreviousColor.
									if (nearestGoal.hasDate()) {
										Calendar cal = Calendar.getInstance();
										cal.setTimeZone(TimeZone.getDefault());
										cal.setTime(nearestGoal.getParsedDate());
										
										XYSeries wgd = new XYSeries(activity.getString(R.string.weightGoalEdit_targetDate), iseries);
										wgd.add(cal.getTimeInMillis(), weightGoal);
										activity.chartDataset.a(wgd);
										activity.chartRenderer.a(createTargetDateRenderer());
									}
									
									// Same three-month window and zIndex search as in the BMI goal
									// case.
									Calendar cal = Calendar.getInstance(); //calendar at three months before the last measurement
									cal.setTimeZone(TimeZone.getDefault());
									cal.setTimeInMillis(dates[userMeasurements - 1]);
									cal.add(Calendar.MONTH, -3);
									cal.set(Calendar.HOUR_OF_DAY, 0);
									cal.set(Calendar.MINUTE, 0);
									cal.set(Calendar.SECOND, 0);
									cal.set(Calendar.MILLISECOND, 0);
									
									Calendar calTmp = Calendar.getInstance();
									calTmp.setTimeZone(TimeZone.getDefault());
									calTmp.setTimeInMillis(dates[0]);
									
									boolean forecast = false;
									boolean zoom = !(calTmp.after(cal));
									int zIndex = 0;
									long days;
									if (zoom) {
										for (int i2 = userMeasurements - 1; i2 >= 0; i2--) {
											calTmp.setTimeInMillis(dates[i2]);
											if (!calTmp.after(cal)) {
												zIndex = i2 + 1;
												if (zIndex >= userMeasurements) {
													zIndex = userMeasurements - 1;
												}
												break;
											}
										}
										calTmp.setTimeInMillis(dates[zIndex]);
										cal.setTimeInMillis(dates[userMeasurements - 1]);
										days = WeightMeterUtils.daysBetween(calTmp, cal);
										forecast = (days >= 7);
									}
									else {
										cal.setTimeInMillis(dates[userMeasurements - 1]);
										days = WeightMeterUtils.daysBetween(calTmp, cal);
										forecast = (days >= 7);
									}
									
									if (forecast) {
										XYSeries forecastGoalSeries = new XYSeries("forecast", iseries);
										
										double weightStart = dataWeight[zIndex];
										double weightEnd = Double.MAX_VALUE;
										for (int z = 0; z < userMeasurements; z++) {
											// Weight rows use -1 for missing values, so zero and
											// above count here, unlike the positive-only test in
											// the BMI forecast.
											if (dataWeight[z] >= 0) {
												if (weightEnd == Double.MAX_VALUE) {
													weightEnd = dataWeight[z];
												}
												else {
													weightEnd = weightEnd + (0.2 * (dataWeight[z] - weightEnd)); 
												}
												if (z == zIndex) {
													weightStart = weightEnd;
												}
											}
										}
										
										calTmp.set(Calendar.HOUR_OF_DAY, 0);
										calTmp.set(Calendar.MINUTE, 0);
										calTmp.set(Calendar.SECOND, 0);
										calTmp.set(Calendar.MILLISECOND, 0);
										
										cal.set(Calendar.HOUR_OF_DAY, 0);
										cal.set(Calendar.MINUTE, 0);
										cal.set(Calendar.SECOND, 0);
										cal.set(Calendar.MILLISECOND, 0);
										
										// Smoothing and slope work in stored units, and each point
										// is converted only when it is added.
										forecastGoalSeries.add(calTmp.getTimeInMillis(), UnitConverter.convertWeight(weightStart, 5, unit));
										
										double deltaWeight = weightEnd - weightStart;
										double deltaDay = days;
										double forecastSlope = deltaWeight / deltaDay; // if slope == 0, then the weight stays exactly the same
										
										if (forecastSlope != 0) { //--> if weight changes
											// The goal and the trend are both in stored units
											// here. Dividing by a negative slope, such as a
											// falling trend, turns a lower goal into a positive
											// day count.
											double daysWeightGoal = (nearestGoal.getGoalWeight() - weightEnd) / forecastSlope; //calculate amount of days to reach goal weight
											if (daysWeightGoal > 0) {
												Log.d(ChartActivity.TAG, "3-MONTH-FORECAST: goal weight will be reached in " + daysWeightGoal + " days");
												
												int weightGoalDays = (int) (daysWeightGoal + 1);
												Calendar weightEndGoalDate = Calendar.getInstance();
												weightEndGoalDate.setTimeZone(TimeZone.getDefault());
												weightEndGoalDate.setTime(cal.getTime());
												weightEndGoalDate.add(Calendar.DAY_OF_YEAR, weightGoalDays);
												// The end value is the trend extended one day past
												// the crossing, then converted to the chart unit.
												forecastGoalSeries.add(weightEndGoalDate.getTimeInMillis(), UnitConverter.convertWeight(weightEnd + (forecastSlope * weightGoalDays), 5, unit));
												
												if (dated && !nearestGoal.hasDate()) { //if there are dated and undated goals
													//get the last dated goal
													WeightGoal previousGoal = null;
													for (int z = goals - 1; z >= 0; z--) {
														WeightGoal wg = (WeightGoal) weightGoals.get(z);
														if (wg.hasDate()) {
															previousGoal = (WeightGoal) weightGoals.get(z);
															break;
														}
													}
													if (previousGoal != null) {
														Calendar previousGoalDate = Calendar.getInstance();
														previousGoalDate.setTimeZone(TimeZone.getDefault());
														previousGoalDate.setTime(previousGoal.getParsedDate());
														
														XYSeries forecastGoalLineSeries = new XYSeries("forecast_goal", iseries);
														forecastGoalLineSeries.add(previousGoalDate.getTimeInMillis(), UnitConverter.convertWeight(previousGoal.getGoalWeight(), 5, unit));
														forecastGoalLineSeries.add(weightEndGoalDate.getTimeInMillis(), weightGoal);
														
														activity.chartDataset.a(forecastGoalLineSeries);
														activity.chartRenderer.a(createForecastGoalRenderer()); //add the goal forecast renderer
													}
												}
												else if (dated && nearestGoal.hasDate()) { //if it's a fully dated goals set
													Calendar goalDate = Calendar.getInstance();
													goalDate.setTimeZone(TimeZone.getDefault());
													goalDate.setTime(nearestGoal.getParsedDate());
													
													XYSeries forecastGoalLineSeries = new XYSeries("forecast_goal", iseries);
													forecastGoalLineSeries.add(goalDate.getTimeInMillis(), weightGoal);
													forecastGoalLineSeries.add(weightEndGoalDate.getTimeInMillis(), weightGoal);
													
													activity.chartDataset.a(forecastGoalLineSeries);
													activity.chartRenderer.a(createForecastGoalRenderer()); //add the goal forecast renderer
												}
												else { //if it's a non dated (normal) goals set
													XYSeries forecastGoalLineSeries = new XYSeries("forecast_goal", iseries);
													forecastGoalLineSeries.add(cal.getTimeInMillis(), weightGoal);
													forecastGoalLineSeries.add(weightEndGoalDate.getTimeInMillis(), weightGoal);
													
													activity.chartDataset.a(forecastGoalLineSeries);
													activity.chartRenderer.a(createForecastGoalRenderer()); //add the goal forecast renderer
												}
											}
											else {
												Log.d(ChartActivity.TAG, "3-MONTH-FORECAST: goal weight was reached " + Math.abs(daysWeightGoal) + " days ago, projecting 3 months into future");
												
												// When the trend has passed the goal, the forecast
												// extends a fixed 90 days instead.
												int weightGoalDays = 90;
												Calendar weightEndGoalDate = Calendar.getInstance();
												weightEndGoalDate.setTimeZone(TimeZone.getDefault());
												weightEndGoalDate.setTime(cal.getTime());
												weightEndGoalDate.add(Calendar.DAY_OF_YEAR, weightGoalDays);
												forecastGoalSeries.add(weightEndGoalDate.getTimeInMillis(), UnitConverter.convertWeight(weightEnd + (forecastSlope * weightGoalDays), 5, unit));
												
												if (dated && !nearestGoal.hasDate()) { //if there are dated and undated goals
													//get the last dated goal
													WeightGoal previousGoal = null;
													for (int z = goals - 1; z >= 0; z--) {
														WeightGoal wg = (WeightGoal) weightGoals.get(z);
														if (wg.hasDate()) {
															previousGoal = (WeightGoal) weightGoals.get(z);
															break;
														}
													}
													
													if (previousGoal != null) {
														Calendar previousGoalDate = Calendar.getInstance();
														previousGoalDate.setTimeZone(TimeZone.getDefault());
														previousGoalDate.setTime(previousGoal.getParsedDate());
														
														Calendar weightGoalDate = Calendar.getInstance();
														weightGoalDate.setTimeZone(TimeZone.getDefault());
														weightGoalDate.setTime(cal.getTime());
														weightGoalDate.add(Calendar.DAY_OF_YEAR, (int) daysWeightGoal);
														
														XYSeries forecastGoalLineSeries = new XYSeries("forecast_goal", iseries);
														forecastGoalLineSeries.add(previousGoalDate.getTimeInMillis(), UnitConverter.convertWeight(previousGoal.getGoalWeight(), 5, unit));
														forecastGoalLineSeries.add(weightGoalDate.getTimeInMillis(), weightGoal);
														
														activity.chartDataset.a(forecastGoalLineSeries);
														activity.chartRenderer.a(createForecastRenderer());
													}
												}
												else if (dated && nearestGoal.hasDate()) { //if it's a fully dated goals set
													Calendar goalDate = Calendar.getInstance();
													goalDate.setTimeZone(TimeZone.getDefault());
													goalDate.setTime(nearestGoal.getParsedDate());
													
													Calendar weightGoalDate = Calendar.getInstance();
													weightGoalDate.setTimeZone(TimeZone.getDefault());
													weightGoalDate.setTime(cal.getTime());
													weightGoalDate.add(Calendar.DAY_OF_YEAR, (int) daysWeightGoal);
													
													XYSeries forecastGoalLineSeries = new XYSeries("forecast_goal", iseries);
													forecastGoalLineSeries.add(goalDate.getTimeInMillis(), weightGoal);
													forecastGoalLineSeries.add(weightGoalDate.getTimeInMillis(), weightGoal);
													
													activity.chartDataset.a(forecastGoalLineSeries);
													activity.chartRenderer.a(createForecastGoalRenderer());
												}
											}
										}
										else { //weight stays the same
											Log.d(ChartActivity.TAG, "3-MONTH-FORECAST: constant weight, projecting 3 months into future");
											
											// The same flat 90-day projection as the BMI case,
											// converted to the chart unit.
											int bmiGoalDays = 90;
											Calendar bmiEndGoalDate = Calendar.getInstance();
											bmiEndGoalDate.setTimeZone(TimeZone.getDefault());
											bmiEndGoalDate.setTime(cal.getTime());
											bmiEndGoalDate.add(Calendar.DAY_OF_YEAR, bmiGoalDays);
											forecastGoalSeries.add(bmiEndGoalDate.getTimeInMillis(), UnitConverter.convertWeight(weightEnd, 5, unit));
										}
										activity.chartDataset.a(forecastGoalSeries);
										// createNeutralRenderer does not take a colour from the
										// cursor, so forecasts leave the colour sequence of later
										// series unchanged.
										activity.chartRenderer.a(createNeutralRenderer());
									}
								}
							}
							break;

						// Codes 4 to 13 select the custom item at position code - 4 of each
						// user's list. That limits the chart to ten custom items.
						case 4: //custom items
						case 5:
						case 6:
						case 7:
						case 8:
						case 9:
						case 10:
						case 11:
						case 12:
						case 13:
							dates = ((WeightSelectionChart)selections.get(i)).getDates(); //get dates array
							// Custom values sit in row chartType, because fetchDatasets puts the
							// item at list position k in row 4 + k.
							double[] dataCustom = ((WeightSelectionChart)selections.get(i)).getDataRow(chartType); //get custom values arrays
							
							// The first selection reuses the list loaded in buildChartData, while
							// other users' lists are read again, so position chartType - 4 refers
							// to each user's own list.
							List userCustomItems = (i == 0) ? customItems : wmda.getCustomItemParcels(cr, user.getUserId());
							// A code past the end of this user's list draws nothing.
							if (dates != null && dataCustom != null && (chartType - 4) < userCustomItems.size()) { //we do have data
								// The item type picks the conversion and the scale key, and the
								// subtype is passed as the target unit of the conversion.
								int customItemType = ((CustomItemParcel)userCustomItems.get(chartType - 4)).getType(); //get custom item type from offset position
								int customItemSubtype = ((CustomItemParcel)userCustomItems.get(chartType - 4)).getSubtype();
								XYSeries series = new XYSeries(user.getShortName(activity.maxNameLength), 0);
								if (mapping.size() == 2 || hasMultipleMetrics()) {
									// The scale is looked up by item type, so custom items of one
									// type share an axis. Types 1 and 3 use the same keys as body
									// fat and weight and share their axes.
									Integer iseries = (Integer) mapping.get(customItemType);
									if (iseries != null) {
										series = new XYSeries(((CustomItemParcel) userCustomItems.get(chartType - 4)).getName(), iseries);
									}
								}
								
								int size = dates.length;
								double valueAvg = Double.MAX_VALUE;
								for (int h = 0; h < size; h++) {
									// Custom rows hold -1 where a record has no value, so zero
									// values are kept.
									if (dataCustom[h] >= 0) {
										double value = dataCustom[h];
										//convert the stored value into the item's display unit
										switch (customItemType) {
										case 1: value = UnitConverter.convertPercentage(dataCustom[h]); break;
										case 2: value = UnitConverter.convertLength(dataCustom[h], 4, customItemSubtype); break;
										case 3: value = UnitConverter.convertWeight(dataCustom[h], 5, customItemSubtype); break;
										case 4: value = UnitConverter.convertEnergy(dataCustom[h], 2, customItemSubtype); break;
										case 5: value = UnitConverter.convertVolume(dataCustom[h], 3, customItemSubtype); break;
										case 6: value = UnitConverter.convertDistance(dataCustom[h], 0, customItemSubtype); break;
										case 7: value = UnitConverter.convertPressure(dataCustom[h], 3, customItemSubtype); break;
										case 8: value = UnitConverter.convertTemperature(dataCustom[h], 0, customItemSubtype); break;
										}
										// Here smoothing runs on converted values, while the
										// weight series averages first and converts afterwards.
										if (synchronizeDateStamps) {
											if (valueAvg == Double.MAX_VALUE) {
												valueAvg = value;
											}
											else {
												valueAvg = valueAvg + (0.2 * (value - valueAvg)); 
											}
											series.add(dates[h], valueAvg);
										}
										else {
											series.add(dates[h], value);										
										}
									}
								}
								activity.chartDataset.a(series);
								activity.chartRenderer.a(createSeriesRenderer());
							}
							break;
								
						// Any code outside 1 to 15 plots weight from row 0, converted to the chart
						// unit.
						default: //weight
							dates = ((WeightSelectionChart)selections.get(i)).getDates(); //get dates array
							dataWeight = ((WeightSelectionChart)selections.get(i)).getDataRow(0); //get weight array

							if (dates != null & dataWeight != null) { //we do have data
								XYSeries series = new XYSeries(user.getShortName(activity.maxNameLength), 0);
								if (mapping.size() == 2 || hasMultipleMetrics()) {
									Integer iseries = (Integer) mapping.get(3);
									if (iseries != null) {
										series = new XYSeries(activity.getString(R.string.general_textWeight), iseries);
									}
								}
									
								int size = dates.length;
								double valueAvg = Double.MAX_VALUE;
								for (int h = 0; h < size; h++) {
									// Weight rows start at -1, so a stored 0 is still plotted.
									if (dataWeight[h] >= 0) {
										if (synchronizeDateStamps) {
											if (valueAvg == Double.MAX_VALUE) {
												valueAvg = dataWeight[h];
											}
											else {
												valueAvg = valueAvg + (0.2 * (dataWeight[h] - valueAvg)); 
											}
											// The average runs in stored units, and each point is
											// converted after it.
											series.add(dates[h], UnitConverter.convertWeight(valueAvg, 5, unit));
										}
										else {
											series.add(dates[h], UnitConverter.convertWeight(dataWeight[h], 5, unit));										
										}
									}
								}
								activity.chartDataset.a(series);
								activity.chartRenderer.a(createSeriesRenderer());
							}
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Fills every selection that has no data yet with a timestamp array and value rows. Row 0 is
	 * weight, 1 BMI, 2 estimated body fat and 3 stored body fat, and rows from 4 hold custom items
	 * in the user's list order. It skips selections whose user, range or start or end record is
	 * missing, and leaves a selection without data when the records query returns null.
	 */
	@SuppressLint("UseSparseArrays")
	@SuppressWarnings("unchecked")
	private void fetchDatasets() {
		int selectedUsers = selections.size(); //amount of selected user datasets
		
		WeightMeterDataAccess wmda = WeightMeterDataAccess.getInstance();
		ContentResolver cr = activity.getContentResolver();
		
		for (int z = 0; z < selectedUsers; z++) {
			// Data already on a selection is kept, so repeated runs only query selections without
			// data.
			if (((WeightSelectionChart)selections.get(z)).hasData()) {
				Log.d(ChartActivity.TAG, "selection dataset found for userId=" + ((WeightSelectionChart)selections.get(z)).getUserId() + ", no need to refetch");
				continue;
			}
			
			if (!wmda.hasUser(cr, ((WeightSelectionChart)selections.get(z)).getUserId()) || !((WeightSelectionChart)selections.get(z)).isValidRange()) {
				continue;
			}
			
			if (!wmda.hasWeightRecord(cr, ((WeightSelectionChart)selections.get(z)).getWeightSelectionStartId()) || !wmda.hasWeightRecord(cr, ((WeightSelectionChart)selections.get(z)).getWeightSelectionEndId())) {
				continue;
			}
			
			//get the user from db to get correct height and gender later on
			User user = wmda.getUser(cr, ((WeightSelectionChart)selections.get(z)).getUserId());
			
			//get the selected start and end records for later!
			WeightRecord startRecord = wmda.getWeightRecordOnly(cr, ((WeightSelectionChart)selections.get(z)).getWeightSelectionStartId());
			WeightRecord endRecord = wmda.getWeightRecordOnly(cr, ((WeightSelectionChart)selections.get(z)).getWeightSelectionEndId());
			
			//make sure the start date precedes the end date
			if (startRecord.getParsedDate().compareTo(endRecord.getParsedDate()) > 0) {
				WeightRecord buffer = startRecord;
				startRecord = endRecord;
				endRecord = buffer;
			}
			
			//the custom items of the first selection are already loaded
			List customItems;
			// Selection 0 shares this.customItems, so its row numbers match the list that
			// buildSeries and renderChart use.
			if (z == 0) {
				customItems = this.customItems;
			}
			else {
				customItems = wmda.getCustomItemParcels(cr, user.getUserId());
			}
			
			int sizeCustomItems = customItems.size();
			Map map2 = new HashMap();
			if (sizeCustomItems > 0) {
				// Custom item ids map to row numbers starting at 4. With items of ids 17 and 9 in
				// that order, 17 goes to row 4 and 9 to row 5.
				int id = 4;
				Map mapItemsPosition = new HashMap();
				for (int z2 = 0; z2 < sizeCustomItems; z2++) {
					CustomItemParcel cip = (CustomItemParcel) customItems.get(z2);
					mapItemsPosition.put(cip.getId(), id++);
				}
				
				String[] columns = {"_id_weight_record", "_id_custom_item", "value"};
				String[] selectionParams = {String.valueOf(user.getUserId())};
				// Reads all custom values of the user and groups them by weight record id, so each
				// record can find its values with one map lookup.
				Cursor queryCustomItemValues = cr.query(CustomItemValues.contentUri, columns, "_id_user=?", selectionParams, null);
				if (queryCustomItemValues != null) {
					int columnIndexIdWeightRecord = queryCustomItemValues.getColumnIndex("_id_weight_record");
					int columnIndexIdCustomItem = queryCustomItemValues.getColumnIndex("_id_custom_item");
					int columnIndexValue = queryCustomItemValues.getColumnIndex("value");
					while (queryCustomItemValues.moveToNext()) {
						long lWeightRecordId = queryCustomItemValues.getLong(columnIndexIdWeightRecord);
						long lCustomItemId = queryCustomItemValues.getLong(columnIndexIdCustomItem);
						double dValue = queryCustomItemValues.getDouble(columnIndexValue);
						if (!map2.containsKey(lWeightRecordId)) {
							map2.put(lWeightRecordId, new ArrayList());
						}
					
						// Values of items missing from the list have no row and are dropped; the
						// record still gets an empty list.
						Integer lComparedCustomItemId = (Integer) mapItemsPosition.get(lCustomItemId);
						if (lComparedCustomItemId != null) {
							((List) map2.get(lWeightRecordId)).add(new IdValuePair(lComparedCustomItemId, dValue));
						}
					}
					queryCustomItemValues.close();
				}			
			}
			
			// The user id, start date and end date are passed in that order as selection
			// arguments, with no selection string.
			String[] selectionParams = {String.valueOf(user.getUserId()), startRecord.getDate(), endRecord.getDate()};
			String[] columns = {"_id", "weight", "height", "bodyfat", "date"};
			Cursor queryWeightRecords = cr.query(WeightRecordsVirtualBetween.contentUri, columns, null, selectionParams, null);
			if (queryWeightRecords != null) {
				Log.d(ChartActivity.TAG, "getting data from db for userId=" + user.getUserId());
				
				Calendar cal = Calendar.getInstance();
				cal.setTimeZone(TimeZone.getDefault());
				// Record dates are parsed as GMT strings with this pattern. The calendar, in the
				// default zone, then gives each record's timestamp and year.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
				sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
				
				// Arrays are sized from the cursor count, one slot per record in query order.
				int size = queryWeightRecords.getCount();
				
				// Estimated body fat needs an age of at least 0 and a gender index other than -1.
				int genderIndex = user.getGenderIndex();
				int age = user.getAge();
				// The current year is read before cal is reused for record dates, and the age at
				// each record is derived from it.
				int year = cal.get(Calendar.YEAR);
				double h = user.getHeight();
				
				int columnIndexId = queryWeightRecords.getColumnIndex("_id");
				int columnIndexWeight = queryWeightRecords.getColumnIndex("weight");
				int columnIndexHeight = queryWeightRecords.getColumnIndex("height");
				int columnIndexPercentage = queryWeightRecords.getColumnIndex("bodyfat");
				int columnIndexDate = queryWeightRecords.getColumnIndex("date");
				
				long[] d = new long[size];
				// Initial values mark missing data: -1 for weight and custom rows, and 0 for BMI
				// and body fat rows. These match the >= 0 and > 0 tests in buildSeries.
				double[][] datasets = new double[4 + sizeCustomItems][size];
				Arrays.fill(datasets[0], -1.0);
				Arrays.fill(datasets[1], 0.0);
				Arrays.fill(datasets[2], 0.0);
				Arrays.fill(datasets[3], 0.0);
				for (int z2 = 4; z2 < datasets.length; z2++) {
					Arrays.fill(datasets[z2], -1.0);
				}
				
				// Tracks the timestamps used within this selection only.
				Set dateCache = new HashSet();
				int index = 0;
				while (queryWeightRecords.moveToNext()) {
					long id = queryWeightRecords.getLong(columnIndexId);
					double weight = queryWeightRecords.getDouble(columnIndexWeight);
					// bmi is filled from the height column and then used as the height in
					// calculateBmi.
					double bmi = queryWeightRecords.getDouble(columnIndexHeight);
					double bodyfatCalc = queryWeightRecords.getDouble(columnIndexPercentage);
					String date = queryWeightRecords.getString(columnIndexDate);
					try {
						cal.setTime(sdf.parse(date));
						
						d[index] = cal.getTimeInMillis();
						// Equal timestamps are moved forward by 1 ms, so three records at time t
						// become t, t+1 and t+2.
						if (!dateCache.contains(d[index])) {
							dateCache.add(d[index]);
						}
						else {
							long l = d[index];
							while (dateCache.contains(l)) {
								l++;
							}
							d[index] = l;
							dateCache.add(l);
						}
						if (weight >= 0) {
							datasets[0][index] = weight;
							// A record without a positive height uses the user's height h. If both
							// are missing, BMI and estimated body fat stay 0.
							if (bmi <= 0) bmi = h;
							if (bmi > 0) {
								datasets[1][index] = UnitConverter.calculateBmi(weight, bmi);
								
								//estimate the body fat percentage from BMI, age and gender
								if (age >= 0 && genderIndex != -1) {
									// Age at the record date counts whole calendar years, not
									// birthdays. A user aged 40 now with a record from three
									// calendar years ago gives 37.
									int currentAge = age - (year - cal.get(Calendar.YEAR));
									//fall back to the current age if the age at the record date is negative
									if (currentAge < 0) {
										currentAge = age;
									}
									double bmi2 = datasets[1][index];
									datasets[2][index] = UnitConverter.estimateBodyfat(bmi2, currentAge, genderIndex);
								}
							}
						}
						
						// Only positive stored body fat values are kept; the rest leave 0.
						if (bodyfatCalc > 0) {
							datasets[3][index] = bodyfatCalc;
						}
						
						if (sizeCustomItems > 0) {
							// A record id without custom values has no list and keeps -1 in every
							// custom row.
							List mapItems = (List) map2.get(id);
							if (mapItems != null) {
								int sizeMapItems = mapItems.size();
								for (int z2 = 0; z2 < sizeMapItems; z2++) {
									datasets[((IdValuePair)mapItems.get(z2)).id][index] = ((IdValuePair)mapItems.get(z2)).value;
								}
							}
						}
					}
					catch (ParseException e) {
						// A record with an unparsable date is placed at time 0, and its value rows
						// keep their missing markers.
						d[index] = 0;
					}
					// index also advances for failed rows, so array slots stay aligned with cursor
					// rows.
					index++;
				}
				
				// The per-user lookup map and timestamp set are emptied once the rows are built.
				map2.clear();
				dateCache.clear();
				
				((WeightSelectionChart)selections.get(z)).setData(d, datasets);
				queryWeightRecords.close();
			}
		}
	}
	
	/**
	 * Replaces each selection's range with the one activity.fetchSelection returns for the
	 * timespan option, copied in through copyFrom. Option 7 keeps a valid current range and asks
	 * for option 5 only when the range is not valid.
	 */
	private void applyTimespan() {
		int users = selections.size();
		for (int i = 0; i < users; i++) {
			WeightSelectionChart wsc = (WeightSelectionChart) selections.get(i);
			if (timespan == 7) {
				if (!wsc.isValidRange()) {
					wsc.copyFrom(activity.fetchSelection(wsc, 5));
				}
			}
			else {
				wsc.copyFrom(activity.fetchSelection(wsc, timespan));
			}
		}
	}
	
	/**
	 * Returns true when two or more chart codes fall in 0 to 13; goal codes 14 and 15 and other
	 * codes are not counted. Codes 0 and 14 give false, codes 0 and 1 give true, and a duplicated
	 * code counts each time.
	 */
	private boolean hasMultipleMetrics() {
		boolean needsExplicitNames = false;
		if (!chartTypes.isEmpty()) {
			int activeOptions = chartTypes.size();
			int metrics = 0;
			for (int i = 0; i < activeOptions; i++) {
				int chartType = (Integer) chartTypes.get(i);
				if (chartType >= 0 && chartType <= 13) {
					metrics++;
					// Stops at the second match, since only more than one matters.
					if (metrics > 1) {
						break;
					}
				}
			}
			if (metrics > 1) {
				needsExplicitNames = true;
			}
		}
		return needsExplicitNames;
	}
	
	/**
	 * Each call uses up one colour, so the order of series creation decides their colours.
	 */
	private XYSeriesRenderer createSeriesRenderer() {
		XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
		seriesRenderer.a(nextColor());
		seriesRenderer.c(lineWidth);
		return seriesRenderer;
	}
	
	/**
	 * Takes no colour from the cursor, so later series keep the colours they would otherwise get.
	 */
	private XYSeriesRenderer createNeutralRenderer() {
		XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
		seriesRenderer.a(Color.GRAY);
		seriesRenderer.setStroke(BasicStroke.b);
		seriesRenderer.b(false);
		seriesRenderer.c(lineWidth);
		return seriesRenderer;
	}
	
	/**
	 * Uses getPreviousColor, so the goal line matches the series built just before it with
	 * createSeriesRenderer.
	 */
	private XYSeriesRenderer createForecastGoalRenderer() {
		XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
		seriesRenderer.a(getPreviousColor());
		seriesRenderer.setStroke(BasicStroke.c);
		seriesRenderer.b(false);
		seriesRenderer.c(lineWidth);
		return seriesRenderer;
	}
	
	/**
	 * Same colour rule as createForecastGoalRenderer, with a different BasicStroke constant.
	 */
	private XYSeriesRenderer createForecastRenderer() {
		XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
		seriesRenderer.a(getPreviousColor());
		seriesRenderer.setStroke(BasicStroke.a);
		seriesRenderer.b(false);
		seriesRenderer.c(lineWidth);
		return seriesRenderer;
	}
	
	/**
	 * Colour of the last series that took one, so the target marker matches its goal line.
	 */
	private XYSeriesRenderer createTargetDateRenderer() {
		XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
		seriesRenderer.a(getPreviousColor());
		seriesRenderer.b(true);
		seriesRenderer.setPointStyle(PointStyle.SQUARE);
		seriesRenderer.c(true);
		seriesRenderer.c(lineWidth);
		return seriesRenderer;
	}
	
	/**
	 * Uses getCurrentColor, the colour nextColor gives next. The start-weight series is created
	 * just before the goal line, so both end up with the same colour.
	 */
	private XYSeriesRenderer createStartWeightRenderer() {
		XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
		seriesRenderer.a(getCurrentColor());
		seriesRenderer.b(false);
		seriesRenderer.setPointStyle(PointStyle.CIRCLE);
		seriesRenderer.c(true);
		seriesRenderer.c(lineWidth);
		return seriesRenderer;
	}
	
	/**
	 * Index one below the cursor, clamped to 0. A cursor of 3 returns colour 2, and a cursor of 0
	 * returns colour 0; an index past the array end also falls back to 0.
	 */
	private int getPreviousColor() {
		int id = this.colorIndex - 1;
		if (id < 0) {
			id = 0;
		}
		if (id > seriesColors.length - 1) {
			id = 0;
		}
		
		return seriesColors[id];
	}
	
	/**
	 * Returns the colour at the cursor and moves the cursor on. After the twelfth colour the
	 * cursor is 12, and the next call wraps to colour 0.
	 */
	private int nextColor() {
		if (colorIndex < 0) {
			colorIndex = 0;
		}

		if (colorIndex > seriesColors.length - 1) {
			colorIndex = 0;
		}
		
		return seriesColors[colorIndex++];
	}
	
	/**
	 * Reads the cursor without moving it. At 12 it returns colour 0, the same colour nextColor
	 * returns next.
	 */
	private int getCurrentColor() {
		int id = this.colorIndex;
		if (id < 0) {
			id = 0;
		}

		if (id > seriesColors.length - 1) {
			id = 0;
		}
		
		return seriesColors[id];
	}

	/**
	 * True if at least one selected user still exists.
	 */
	private boolean hasSelectedUser() {
		boolean hasUser = false;
		
		int size = selections.size();
		WeightMeterDataAccess wmda = WeightMeterDataAccess.getInstance();
		ContentResolver cr = activity.getContentResolver();
		for (int i = 0; i < size; i++) {
			if (wmda.hasUser(cr, ((WeightSelectionChart)selections.get(i)).getUserId())) {
				hasUser = true;
				break;
			}
		}
		
		return hasUser;
	}
	
	/**
	 * True if at least one selected user has any weight records, whatever the selected range.
	 */
	private boolean hasUserData() {
		boolean hasData = false;
		
		int size = selections.size();
		WeightMeterDataAccess wmda = WeightMeterDataAccess.getInstance();
		ContentResolver cr = activity.getContentResolver();
		for (int i = 0; i < size; i++) {
			if (wmda.hasWeightRecordsForUser(cr, ((WeightSelectionChart)selections.get(i)).getUserId())) {
				hasData = true;
				break;
			}
		}
		
		return hasData;
	}
	
	/**
	 * True when any selection has a valid range after applyTimespan; false leads buildChartData to
	 * result 4.
	 */
	private boolean hasUnfetchedSelection() {
		boolean hasUnfetched = false;
		
		int size = selections.size();
		for (int i = 0; i < size; i++) {
			if (((WeightSelectionChart)selections.get(i)).isValidRange()) {
				hasUnfetched = true;
				break;
			}
		}
		
		return hasUnfetched;
	}
	
	/**
	 * Runs on the background thread and returns the code showResult maps: 2 when no selected user
	 * exists, 3 when none has records, 4 when no selection has a valid range, and 1 when the data
	 * was built.
	 */
	protected Integer buildChartData(Void... args) {
		Integer result = null;
		
		if (hasSelectedUser()) {
			if (hasUserData()) {
				publishProgress(activity.getString(R.string.chart_preparingUserData));
				
				// Ranges must be set before hasUnfetchedSelection checks them and before
				// fetchDatasets reads them.
				applyTimespan();
				
				if (hasUnfetchedSelection()) {
					if (selections.size() > 0) {
						// Loaded before fetchDatasets, which reuses the list for selection 0, and
						// before buildSeries, whose indexChartTypes call reads it.
						this.customItems = WeightMeterDataAccess.getInstance().getCustomItemParcels(activity.getContentResolver(), ((WeightSelectionChart)selections.get(0)).getUserId()); //get basic custom item data
					}
					
					//build the chart datasets
					fetchDatasets();
					
					publishProgress(activity.getString(R.string.chart_creatingChartData));
					
					//build the series render types
					buildSeries(this.chartMode);
					result = 1;
				}
				else {
					result = 4; 
				}
			}
			else {
				result = 3;
			}
		}
		else {
			result = 2;
		}
		
		return result;
	}
	
	/**
	 * Assigns scale indices 0, 1, 2 and so on to metric groups in the order they first appear in
	 * chartTypes. Keys are 0 for BMI, 1 for body fat, 3 for weight and the item type for custom
	 * items, so codes of one group share a scale. Codes 0, 1, 2 give {3: 0, 0: 1, 1: 2}. Custom
	 * codes beyond the first user's item list get no key.
	 */
	@SuppressLint("UseSparseArrays")
	@SuppressWarnings("unchecked")
	public Map indexChartTypes() {
		int activeOptions = chartTypes.size();
		Map mapIndex = new HashMap();
		int index = 0;
		for (int i = 0; i < activeOptions; i++) {
			int chartType = (Integer) this.chartTypes.get(i);
			switch (chartType) {
			case 1: //bmi
				if (mapIndex.get(0) == null) {
					mapIndex.put(0, index++);
				}
				break;
			case 2: //bodyfat
			case 3:
				if (mapIndex.get(1) == null) {
					mapIndex.put(1, index++);
				}
				break;
			case 4: //custom items, grouped by their type
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
				// Positions come from the first user's list only, even when later users' lists
				// differ.
				if (customItems != null && (chartType - 4) < customItems.size()) {
					CustomItemParcel customItemParcel = (CustomItemParcel) this.customItems.get(chartType - 4);
					if (mapIndex.get(customItemParcel.getType()) == null) {
						mapIndex.put(customItemParcel.getType(), index++);
					}
				}
				break;
			case 14: //goals share the scale of their metric
			case 15:
				break;
			default: //weight
				if (mapIndex.get(3) == null) {
					mapIndex.put(3, index++);
				}
				break;
			}
		}
		return mapIndex;
	}
	
	/**
	 * Codes other than 1 to 4 show a generic error. The plural messages choose their form from the
	 * size of activity.users.
	 */
	protected void showResult(Integer result) {
		switch(result) {
		case 1: activity.renderChart(customItems); break; //everything ok
		case 2: activity.showStatusMessage(activity.getString(R.string.chart_noUserSelected)); break; //no user selected
		case 3: activity.showStatusMessage(activity.getResources().getQuantityString(R.plurals.chart_selectedUserNoData, activity.users.size())); break; //selected user(s) have no data entries
		case 4: activity.showStatusMessage(activity.getResources().getQuantityString(R.plurals.chart_selectedUserNoDataTimespan, activity.users.size())); break; //selected user(s) have data but the selected timespan does not covers any data
		default: activity.showStatusMessage(activity.getString(R.string.general_textSomethingWentWrongPleaseTryAgain));
		}
	}
	
	/**
	 * Only updates carrying one string are shown; each publishProgress call here passes exactly
	 * one.
	 */
	protected void showProgress(String... values) {
		if (values.length == 1) {
			activity.showStatusText(values[0]);
		}
	}
	
	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, blanking the status text and calling
		// clearSeries before any new series are built.
		activity.showStatusText("");
		activity.clearSeries();
	}
	
	@Override
	protected Integer doInBackground(Void... args) {
		// All data work runs here, off the UI thread.
		return buildChartData(args);
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		// Progress strings from publishProgress reach the activity on the UI thread.
		showProgress(values);
	}

	@Override
	protected void onPostExecute(Integer result) {
		// The result code is turned into a chart or a message on the UI thread.
		showResult(result);
	}
}
