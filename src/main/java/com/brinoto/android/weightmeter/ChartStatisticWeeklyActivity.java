/*
 * Shows one or more users' weight, BMI, body-fat or custom-item values as a bar chart covering one
 * to four weeks, with buttons to step by week or by year with data. onCreate restores or derives
 * the selected periods, data type, year, week and time span, then reloadChart starts a
 * WeeklyChartTask, and renderChart, given a week-has-data flag and the custom-item list, fills
 * titles and axes and shows the chart view. configureChartRange is shared by renderChart and the
 * magnify button: it rebuilds the day labels for the shown weeks and derives padded y bounds from
 * the per-year minimum and maximum values of the selected periods. The week and year stepping
 * methods only change currentYear and currentWeek and then call reloadChart, while a saved window
 * and the zoom flag survive recreation through the instance state. Banner and interstitial ads are
 * requested with targeting from the first user, and the interstitial is limited by a stored
 * timestamp.
 */
package com.brinoto.android.weightmeter;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.dialogs.PositiveMessageDialog;
import com.brinoto.android.weightmeter.parcel.CustomItemParcel;
import com.brinoto.android.weightmeter.parcel.StatisticChartPeriods;
import com.brinoto.android.weightmeter.pojos.User;
import com.brinoto.android.weightmeter.util.ComparableSorter;
import com.brinoto.android.weightmeter.util.UnitConverter;
import com.brinoto.android.weightmeter.util.WeightMeterUtils;
import com.brinoto.android.weightmeterfree.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartStatisticWeeklyActivity extends ChartStatisticActivity implements View.OnClickListener{
	static final String TAG = ChartStatisticWeeklyActivity.class.getSimpleName();
	//resources and chart
	private int weightUnitIndex;private String[] customItemTypes;private String[][] customItemSubtypes;private int labelIntervalWeekly;private RelativeLayout chartContainer;private LinearLayout statusLayout;private ProgressBar progressBar;private TextView progressText;
	//ui
	AdView adView;private InterstitialAd interstitialAd;GestureDetector gestureDetector;ActionMode timeSpanActionMode;ActionMode deleteUserActionMode;
	//config
	int currentYear = Integer.MAX_VALUE;int currentWeek = 1;private double[] savedWindow = null;boolean zoomTapped = false;

	@Override public void onCreate(Bundle savedInstanceState) {
		int chartVals = 0;int spn = 0;super.onCreate(savedInstanceState);setContentView(R.layout.ui_chart_statistic_periods);
		ActionBar actionBar = getSupportActionBar();actionBar.setDisplayShowHomeEnabled(true);actionBar.setDisplayHomeAsUpEnabled(true);actionBar.setDisplayShowTitleEnabled(true);actionBar.setTitle(" ");actionBar.setSubtitle(R.string.statisticChartChooser_chartWeeklyTitle);getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		gestureDetector = new GestureDetector(this, new ChartStatisticGestureListener(this));
		// customItemSubtypes is indexed first by a custom item's type and then by its subtype; row
		// 1 holds only the percentage text and row 3 is the weight unit list, which renderChart
		// also uses for the weight axis title.
		Resources res = getResources();maxNameLength = res.getInteger(R.integer.name_maxNameLengthBarchart);labelIntervalWeekly = res.getInteger(R.integer.name_labelIntervalWeeklyBarchart);customItemTypes = res.getStringArray(R.array.customItem_types);customItemSubtypes = new String[][]{res.getStringArray(R.array.customItem_subtype_0), new String[]{res.getString(R.string.general_textPercentage)}, res.getStringArray(R.array.customItem_subtype_2), res.getStringArray(R.array.array_weightUnits), res.getStringArray(R.array.customItem_subtype_4), res.getStringArray(R.array.customItem_subtype_5), res.getStringArray(R.array.customItem_subtype_6), res.getStringArray(R.array.customItem_subtype_7), res.getStringArray(R.array.customItem_subtype_8)};
		// Chart sizes, colours and margins are read from resources once here; renderChart later
		// only sets the title and axis texts before calling applyRendererStyle.
		renderer = new XYMultipleSeriesRenderer();renderer.e(100);renderer.a(res.getDimension(R.dimen.chart_titleSize));renderer.c(res.getDimension(R.dimen.chart_legendSize));renderer.d(true);renderer.f(res.getDimension(R.dimen.chart_axisTitleSize));renderer.b(res.getDimension(R.dimen.chart_labelsSize));renderer.c(res.getColor(R.color.chart_axes_color));renderer.t(res.getColor(R.color.chart_grid_color));renderer.x(res.getColor(R.color.chart_label_color));renderer.a(0, res.getColor(R.color.chart_label_color));renderer.d(res.getColor(R.color.chart_label_color));renderer.a(true);renderer.b(res.getColor(R.color.chart_background_color));renderer.s(res.getColor(R.color.chart_background_color));renderer.a(new int[]{res.getDimensionPixelSize(R.dimen.chart_marginTop), res.getDimensionPixelSize(R.dimen.chart_marginLeft), res.getDimensionPixelSize(R.dimen.chart_marginBottom), res.getDimensionPixelSize(R.dimen.chart_marginRight)});renderer.b(Paint.Align.LEFT);renderer.a(Paint.Align.CENTER);renderer.e((double) res.getDimensionPixelSize(R.dimen.chart_barSpacing));renderer.b(true);renderer.c(false);renderer.a(true, true);renderer.b(true, true);renderer.f(true);renderer.e(1.2f);renderer.e(false);renderer.q(0);
		dataset = new XYMultipleSeriesDataset();
		chartContainer = (RelativeLayout) this.findViewById(R.id.chartStatisticPeriods_layoutChartContainer);statusLayout = (LinearLayout) this.findViewById(R.id.chartStatisticPeriods_layoutStatus);progressBar = (ProgressBar) this.findViewById(R.id.chartStatisticPeriods_progressBar);progressText = (TextView) this.findViewById(R.id.chartStatisticPeriods_progressText);((ImageButton) this.findViewById(R.id.chartStatisticPeriods_buttonPreviousYear)).setOnClickListener(this);((ImageButton) this.findViewById(R.id.chartStatisticPeriods_buttonNextYear)).setOnClickListener(this);((ImageButton) this.findViewById(R.id.chartStatisticPeriods_buttonPreviousPeriod)).setOnClickListener(this);((ImageButton) this.findViewById(R.id.chartStatisticPeriods_buttonNextPeriod)).setOnClickListener(this);((ImageButton) this.findViewById(R.id.chartStatisticPeriods_buttonMagnifyStd)).setOnClickListener(this);
		// Each restored key falls back to the field's starting value when absent, e.g. currentYear
		// to Integer.MAX_VALUE, which the year stepping methods treat as no year chosen, and
		// currentWeek to 1; a stored id of -1 or less keeps selectedUserId at -1.
		if(savedInstanceState != null) {
			selectedUserId = (savedInstanceState.containsKey("_id") && savedInstanceState.getLong("_id") > -1) ? savedInstanceState.getLong("_id") : -1;if(savedInstanceState.containsKey("userList")) {selectedPeriods = savedInstanceState.getParcelableArrayList("userList");}else {selectedPeriods = new ArrayList();}if(savedInstanceState.containsKey("customItemsFirstUser")) {customItems = savedInstanceState.getParcelableArrayList("customItemsFirstUser");}showChartValues = savedInstanceState.containsKey("showChartValues") ? savedInstanceState.getInt("showChartValues") : 0;dataType = savedInstanceState.containsKey("dataType") ? savedInstanceState.getInt("dataType") : 0;currentYear = savedInstanceState.containsKey("currentYear") ? savedInstanceState.getInt("currentYear") : Integer.MAX_VALUE;currentWeek = savedInstanceState.containsKey("currentWeek") ? savedInstanceState.getInt("currentWeek") : 1;timeSpan = savedInstanceState.containsKey("currentTimeSpan") ? savedInstanceState.getInt("currentTimeSpan") : 0;savedWindow = savedInstanceState.containsKey("currentWindow") ? savedInstanceState.getDoubleArray("currentWindow") : null;zoomTapped = savedInstanceState.containsKey("zoomTap") ? savedInstanceState.getBoolean("zoomTap") : false;
		}else {
			// A period is only added for an id above -1; otherwise no period is added here and
			// selectedUserId becomes -1.
			Bundle bundle = getIntent().getExtras();if(bundle != null && bundle.containsKey("_id") && bundle.getLong("_id") > -1) {selectedUserId = bundle.getLong("_id");selectedPeriods.add(new StatisticChartPeriods(selectedUserId));}else {selectedUserId = -1;}
			// Settings 10 and 19 of the chosen user become showChartValues and timeSpan; because
			// they are parsed in that order, a parse failure leaves the failing value and any
			// later one at 0.
			try {WeightMeterDataAccess adp = WeightMeterDataAccess.getInstance();ContentResolver conres = this.getContentResolver();chartVals = Integer.valueOf(adp.getUserSetting(conres, selectedUserId, 10));spn = Integer.valueOf(adp.getUserSetting(conres, selectedUserId, 19));}catch(NumberFormatException ex) {Log.e(TAG, "Error parsing user setting from db:\n" + ex.toString());}
			showChartValues = chartVals;timeSpan = spn;
		}
		// Both the restore and the fresh path end here; loadAds uses the first selected period, if
		// any, for ad targeting.
		reloadChart();loadAds();
	}
	@Override protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Empty lists are not written, so onCreate then takes its fallback for the user list and
		// leaves customItems as it was.
		outState.putLong("_id", selectedUserId);if(selectedPeriods != null && !selectedPeriods.isEmpty()) {outState.putParcelableArrayList("userList", selectedPeriods);}if(customItems != null && !customItems.isEmpty()) {outState.putParcelableArrayList("customItemsFirstUser", customItems);}
		// The four renderer values stored as currentWindow are fed back once by
		// configureChartRange in the same order, and the action-mode flag lets
		// onRestoreInstanceState reopen the data type chooser.
		outState.putInt("showChartValues", showChartValues);outState.putInt("dataType", dataType);outState.putInt("currentYear", currentYear);outState.putInt("currentWeek", currentWeek);outState.putInt("currentTimeSpan", timeSpan);if(dataTypeActionMode != null) {outState.putBoolean("actionModeDataType", true);}if(chartView != null) {outState.putDoubleArray("currentWindow", new double[]{renderer.M(), renderer.N(), renderer.K(), renderer.L()});}outState.putBoolean("zoomTap", zoomTapped);
	}
	@Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only starts the action mode when none is open yet, so a restore never opens a second
		// one; it uses the custom items that onCreate restored before this runs.
		if(savedInstanceState.containsKey("actionModeDataType") && savedInstanceState.getBoolean("actionModeDataType") == true && dataTypeActionMode == null) {dataTypeActionMode = startSupportActionMode(new DataTypeActionModeCallback(this, customItems));}
	}
	/**
	 * The banner follows the activity lifecycle: resumed here, paused before super.onPause and
	 * destroyed before super.onDestroy.
	 */
	@Override protected void onResume() {
		super.onResume();
		if(adView != null) {adView.resume();}
	}
	@Override protected void onPause() {
		if(adView != null) {adView.pause();}
		super.onPause();
	}
	@Override protected void onDestroy() {
		if(adView != null) {adView.destroy();}
		super.onDestroy();
	}
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_ui_statistic_charts, menu);
		return true;
	}
	@Override public boolean onPrepareOptionsMenu(Menu menu) {
		// At most two users can be compared, so with two periods the add-user item is disabled;
		// reloadChart invalidates the menu so this runs again after the list changes.
		if(selectedPeriods.size() > 1) {menu.findItem(R.id.statisticCharts_menu_addUser).setEnabled(false);}else {menu.findItem(R.id.statisticCharts_menu_addUser).setEnabled(true);}
		return super.onPrepareOptionsMenu(menu);
	}
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case android.R.id.home:
				// While an interstitial is loaded, Up shows it instead of closing the screen;
				// otherwise the activity finishes with RESULT_CANCELED.
				if(interstitialAd != null && interstitialAd.isLoaded()) {showInterstitialAd();}else {setResult(RESULT_CANCELED, new Intent());finish();}break;
			case R.id.statisticCharts_menu_addUser:
				// Request code 128 ties the user list result to onActivityResult; the current user
				// id is passed along to the list.
				if(selectedPeriods.size() < 2) {Intent intent = new Intent(ChartStatisticWeeklyActivity.this, UserListActivity.class);intent.putExtra("_id", selectedUserId);startActivityForResult(intent, 128);}break;
			case R.id.statisticCharts_menu_help:
				PositiveMessageDialog.newInstance(R.drawable.ic_dialog_help_hl, R.string.general_textHelp, R.string.chartStatisticWeekly_helpText, R.string.general_textOK).show(getSupportFragmentManager(), "dialog_CONFIRM");break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
	/**
	 * On LGE devices the menu key's down event is swallowed and onKeyUp opens the options menu
	 * itself, so both handlers must be changed together.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_MENU && "LGE".equalsIgnoreCase(Build.BRAND)) {return true;}else {return super.onKeyDown(keyCode, event);}
	}
	@Override public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_MENU && "LGE".equalsIgnoreCase(Build.BRAND)) {openOptionsMenu();return true;}else {return super.onKeyUp(keyCode, event);}
	}
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Periods of users no longer in the database are dropped before the returned one is added,
		// so the size check sees the final list. With more than one user, data types above 3 fall
		// back to weight (0), since configureChartRange reads custom items only for the first
		// period. The chart reloads even after a cancel, because removals may have changed the
		// list.
		if(requestCode == 128) {removeMissingUsers();if(resultCode == RESULT_OK) {if(data.hasExtra("_id")) {long selection = Long.valueOf(-1);Bundle bundle = data.getExtras();if(bundle.getLong("_id") > -1) {selection = bundle.getLong("_id");}selectedPeriods.add(new StatisticChartPeriods(selection));}}else if (resultCode == RESULT_CANCELED) {Log.d(TAG, "Activity=" + requestCode + " canceled");}else {Log.d(TAG, "Activity=" + requestCode + " exited with an unknown result code =" + resultCode);}if(selectedPeriods.size() > 1 && (dataType < 0 || dataType > 3)) {dataType = 0;}reloadChart();}
	}
	@Override public void onBackPressed() {
		// Back behaves like Up: a loaded interstitial is shown in place of leaving.
		if(interstitialAd != null && interstitialAd.isLoaded()) {showInterstitialAd();}else {super.onBackPressed();}
	}
	@Override public void onClick(View v) {
		switch(v.getId()) {
			case R.id.chartStatisticPeriods_buttonPreviousYear:
				// The year buttons jump to the nearest year that holds data; the period buttons
				// step one week and may cross into such a year.
				moveToPreviousYearWithData(true);break;
			case R.id.chartStatisticPeriods_buttonPreviousPeriod:
				moveToPreviousWeek();break;
			case R.id.chartStatisticPeriods_buttonNextPeriod:
				moveToNextWeek();break;
			case R.id.chartStatisticPeriods_buttonNextYear:
				moveToNextYearWithData(true);break;
			case R.id.chartStatisticPeriods_buttonMagnifyStd:
				// Recomputes labels and y bounds from the data; with no saved window left this
				// also clears zoomTapped, and the existing view redraws without a reload.
				if(chartView != null) {configureChartRange();chartView.invalidate();}break;
			default:
				break;
		}
	}
	@Override public void onItemPicked(DialogFragment dialog, int which, int xtra) {
		// Only a changed choice is stored as user setting 19 for the current user and triggers a
		// reload.
		if(dialog.getTag().equalsIgnoreCase("dialog_CHOOSE_TIMESPAN") && which != timeSpan) {timeSpan = which;WeightMeterDataAccess.getInstance().updateUserSettingForUser(ChartStatisticWeeklyActivity.this.getContentResolver(), selectedUserId, 19, String.valueOf(timeSpan));reloadChart();}
	}
	/**
	 * onItemPicked stores the picked position as timeSpan, which the range code reads as 0 to 3
	 * extra weeks before the current one.
	 */
	@Override int timeSpanArray() {return R.array.array_timeSpanBarChartWeekly;}

	/**
	 * The first period's user decides the weight unit and isSpecialUser before the task starts,
	 * since the unit index is handed to WeeklyChartTask; with no periods both keep their previous
	 * values.
	 */
	final void reloadChart() {supportInvalidateOptionsMenu();if(selectedPeriods.size() > 0) {User dbUser = WeightMeterDataAccess.getInstance().getUser(ChartStatisticWeeklyActivity.this.getContentResolver(), ((StatisticChartPeriods) selectedPeriods.get(0)).getUserId());weightUnitIndex = dbUser.getWeightUnit();isSpecialUser = dbUser.getWeightRecordHideMeasuredBodyfat() == 1;}new WeeklyChartTask(this, selectedPeriods, dataType, weightUnitIndex).execute(new Void[0]);}
	void renderChart(boolean weekHasData, ArrayList customItemList) {
		customItems = customItemList;
		// configureChartRange runs first and may clamp currentWeek; the lines below repeat the
		// same clamp and left-edge walk on local copies only to build the title text.
		int currYearL = currentYear;int currWeekL = currentWeek;boolean noDataInRange = configureChartRange();
		// maxWeek depends on the default Calendar's minimal days in the first week, with Monday
		// set as first day; e.g. asking for week 53 in a year with 52 weeks shows week 52.
		Calendar tempCal = Calendar.getInstance();tempCal.setFirstDayOfWeek(Calendar.MONDAY);tempCal.set(Calendar.YEAR, currYearL);tempCal.set(Calendar.DAY_OF_YEAR, 1);tempCal.set(Calendar.HOUR_OF_DAY, 0);tempCal.set(Calendar.MINUTE, 0);tempCal.set(Calendar.SECOND, 0);tempCal.set(Calendar.MILLISECOND, 0);int maxWeek = tempCal.getActualMaximum(Calendar.WEEK_OF_YEAR);int rightmostWeek = currWeekL;if(currWeekL > maxWeek) {currentWeek = maxWeek;rightmostWeek = maxWeek;}int idx;
		int timeSpanCnt = 0;switch(timeSpan) {
			case 1:timeSpanCnt = 1;break;
			case 2:timeSpanCnt = 2;break;
			case 3:timeSpanCnt = 3;break;
			default:timeSpanCnt = 0;
		}
		// Walks back timeSpanCnt weeks from the right edge, wrapping into the previous year's last
		// week: week 2 with timeSpan 3 gives week 1, then the previous year's last week (say 52),
		// then 51.
		int leftmostYear = currYearL;int leftmostWeek = rightmostWeek;for(idx = 0; idx < timeSpanCnt; ++idx) {if(--leftmostWeek < 1) {--leftmostYear;tempCal.set(Calendar.YEAR, leftmostYear);leftmostWeek = tempCal.getActualMaximum(Calendar.WEEK_OF_YEAR);}}
		// Three formats: two full week labels when the span crosses a year, one label holding a
		// range such as "3. - 6" within a year, or one plain label for a single week.
		String timeSpanStr;if(leftmostYear != currYearL) {timeSpanStr = new StringBuffer().append(getString(R.string.statisticCharts_week, String.valueOf(leftmostWeek), String.valueOf(leftmostYear))).append(" - ").append(getString(R.string.statisticCharts_week, String.valueOf(rightmostWeek), String.valueOf(currYearL))).toString();}else {StringBuffer sb = new StringBuffer();if(leftmostWeek != rightmostWeek) {sb.append(getString(R.string.statisticCharts_week, String.valueOf(leftmostWeek) + ". - " + String.valueOf(rightmostWeek), String.valueOf(currYearL)));}else {sb.append(getString(R.string.statisticCharts_week, String.valueOf(rightmostWeek), String.valueOf(currYearL)));}timeSpanStr = sb.toString();}
		String ctitle = "";String cxaxis = "";String cyaxis = "";
		// dataType 0 and any value outside 1 to 13 use the weight title; 1 is BMI, 2 and 3 are the
		// two body-fat kinds, and 4 to 13 index the custom items.
		switch(dataType) {
			case 1:
				ctitle = getString(R.string.statisticCharts_title_avgBmiPlaceholder, timeSpanStr);cxaxis = getString(R.string.statisticCharts_X_day);cyaxis = getString(R.string.statisticCharts_Y_bmi);break;
			case 2:
				ctitle = getString(R.string.statisticCharts_title_avgBodyfatEstPlaceholder, timeSpanStr);cxaxis = getString(R.string.statisticCharts_X_day);cyaxis = getString(R.string.statisticCharts_Y_bodyfat);break;
			case 3:
				ctitle = getString(R.string.statisticCharts_title_avgBodyfatCalcPlaceholder, timeSpanStr);cxaxis = getString(R.string.statisticCharts_X_day);cyaxis = getString(R.string.statisticCharts_Y_bodyfat);break;
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
				cxaxis = getString(R.string.statisticCharts_X_day);
				// Custom titles need the item at dataType - 4; if the list is missing or shorter,
				// the title and y axis text stay empty.
				if(customItems != null && dataType - 4 < customItems.size()) {
					CustomItemParcel cParc = (CustomItemParcel) customItems.get(dataType - 4);ctitle = getString(R.string.statisticCharts_title_customItemPlaceholder, cParc.getName(), timeSpanStr);cyaxis = String.format("%s [%s]", customItemTypes[cParc.getType()], customItemSubtypes[cParc.getType()][cParc.getSubtype()]);
				}
				break;
			default:
				// weightUnitIndex picks a name from the weight unit row; an index outside that row
				// shows "-" in the axis title.
				ctitle = getString(R.string.statisticCharts_title_avgWeightPlaceholder, timeSpanStr);cxaxis = getString(R.string.statisticCharts_X_day);if(weightUnitIndex >= 0 && weightUnitIndex <= customItemSubtypes[3].length - 1) {
					cyaxis = getString(R.string.statisticCharts_Y_weight, customItemSubtypes[3][weightUnitIndex]);
				}else {
					cyaxis = getString(R.string.statisticCharts_Y_weight, "-");
				}
		}
		renderer.b(cxaxis);renderer.a(ctitle);renderer.c(cyaxis);applyRendererStyle();
		// The chart view is built once and kept; later renders only change the shared renderer and
		// dataset and invalidate it.
		if(chartView == null) {chartView = ChartFactory.getBarChartView(this, dataset, renderer, BarChart.Type.DEFAULT);chartView.setOnTouchListener(new ChartStatisticTouchListener(this));((LinearLayout) this.findViewById(R.id.chartStatisticPeriods_layoutChart)).addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));}
		if(statusLayout.getVisibility() != View.GONE) {statusLayout.setVisibility(View.GONE);}if(chartContainer.getVisibility() != View.VISIBLE) {chartContainer.setVisibility(View.VISIBLE);}
		chartView.invalidate();
		// When configureChartRange already reported a range without data, the week-level notice is
		// skipped so only one toast shows.
		if(!noDataInRange && !weekHasData) {showToast(getString(R.string.statisticCharts_noDataThisWeek), Toast.LENGTH_SHORT);}
	}

	private void loadAds() {
		WeightMeterDataAccess adp = WeightMeterDataAccess.getInstance();ContentResolver conres = this.getContentResolver();
		// request feeds the banner and request2 the interstitial; both receive the same targeting.
		AdRequest.Builder request = new AdRequest.Builder();AdRequest.Builder request2 = new AdRequest.Builder();
		switch(0) {
			case 1:
				request.addTestDevice("YOUR_TEST_DEVICE_ID");request2.addTestDevice("YOUR_TEST_DEVICE_ID");break;
			case 2:
				request.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);request2.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);break;
			default:
				// Gender 2 maps to male, 1 to female and anything else to unknown; a birthday that
				// does not parse as yyyy-MM-dd is left out of both requests.
				if(selectedPeriods != null && selectedPeriods.size() > 0) {User dbUserAds = adp.getUser(conres, ((StatisticChartPeriods) selectedPeriods.get(0)).getUserId());if(dbUserAds.getGender() == 2) {request.setGender(AdRequest.GENDER_MALE);request2.setGender(AdRequest.GENDER_MALE);}else if (dbUserAds.getGender() == 1) {request.setGender(AdRequest.GENDER_FEMALE);request2.setGender(AdRequest.GENDER_FEMALE);}else {request.setGender(AdRequest.GENDER_UNKNOWN);request2.setGender(AdRequest.GENDER_UNKNOWN);}if(dbUserAds.hasBirthday()) {SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);sdf.setTimeZone(TimeZone.getDefault());try {Date age = sdf.parse(dbUserAds.getBirthday());request.setBirthday(age);request2.setBirthday(age);}catch(ParseException e) {}}}
		}
		adView = new AdView(this);adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");adView.setAdSize(AdSize.SMART_BANNER);adView.setAdListener(new ChartStatisticAdListener(this));adView.loadAd(request.build());
		// Setting 21 holds the last interstitial time as a GMT string in yyyy-MM-dd HH:mm:ss.SSS;
		// if it does not parse, no interstitial is created.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);sdf.setTimeZone(TimeZone.getTimeZone("GMT"));String timestr = adp.getSettingValue(conres, 21);Calendar time = Calendar.getInstance();time.setTimeZone(TimeZone.getDefault());boolean isParsedSuccessfully = false;try {time.setTime(sdf.parse(timestr));isParsedSuccessfully = true;}catch(ParseException e) {}Calendar now = Calendar.getInstance();now.setTimeZone(TimeZone.getDefault());
		//interstitial at most once every 24 hours
		if(isParsedSuccessfully && WeightMeterUtils.hoursBetween(time, now) > 24.0) {interstitialAd = new InterstitialAd(this);interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");interstitialAd.loadAd(request2.build());}
	}
	/**
	 * Writing the current GMT time to setting 21 right after showing restarts the 24-hour wait
	 * checked in loadAds.
	 */
	private void showInterstitialAd() {if(interstitialAd != null && interstitialAd.isLoaded()) {interstitialAd.show();WeightMeterDataAccess.getInstance().updateSettingValue(ChartStatisticWeeklyActivity.this.getContentResolver(), 21, WeightMeterUtils.getCurrentTimestampGmt());}}

	/**
	 * Returns true when no selected data falls in the shown range; in that case it has already
	 * shown a toast and passed 0 and 10 to the renderer in place of padded bounds.
	 */
	private boolean configureChartRange() {
		int weightUnitIndex = this.weightUnitIndex;int dataType = this.dataType;
		int currYearL = currentYear;int currWeekL = currentWeek;int tspan = timeSpan;
		Calendar tempCal = Calendar.getInstance();tempCal.setFirstDayOfWeek(Calendar.MONDAY);tempCal.set(Calendar.YEAR, currYearL);tempCal.set(Calendar.DAY_OF_YEAR, 1);tempCal.set(Calendar.HOUR_OF_DAY, 0);tempCal.set(Calendar.MINUTE, 0);tempCal.set(Calendar.SECOND, 0);tempCal.set(Calendar.MILLISECOND, 0);int maxWeek = tempCal.getActualMaximum(Calendar.WEEK_OF_YEAR);
		// The clamp is written back to currentWeek, so later week steps start inside the year.
		if(currWeekL > maxWeek) {currentWeek = maxWeek;currWeekL = maxWeek;}
		// xLabelsCnt is the number of shown weeks, one more than the weeks added to the left.
		int timeSpanCnt = 0;int xLabelsCnt = 1;
		switch(tspan) {
			case 1:timeSpanCnt = 1;xLabelsCnt = 2;break;
			case 2:timeSpanCnt = 2;xLabelsCnt = 3;break;
			case 3:timeSpanCnt = 3;xLabelsCnt = 4;break;
			default:timeSpanCnt = 0;xLabelsCnt = 1;
		}
		int leftmostYear = currYearL;int leftmostWeek = currWeekL;for(int idx = 0; idx < timeSpanCnt; ++idx) {if(--leftmostWeek < 1) {--leftmostYear;tempCal.set(Calendar.YEAR, leftmostYear);leftmostWeek = tempCal.getActualMaximum(Calendar.WEEK_OF_YEAR);}}
		// lyrlab joins the previous and current year with a comma when the span crosses a year
		// boundary and goes into the no-data toasts.
		String lyrlab;if(leftmostYear != currYearL) {lyrlab = leftmostYear + ", " + currYearL;}else {lyrlab = String.valueOf(currYearL);}
		//x axis labels: seven days per shown week, thinned out for longer time spans
		renderer.Q();String[] lbls = WeightMeterUtils.getShortWeekdayNames(Locale.getDefault());int xLabelsIdx = 0;int weekIdx = 1;
		// Each pass adds seven labels, one per weekday, so xLabelsIdx ends at seven times the week
		// count, e.g. 21 for timeSpan 2; empty strings keep the positions of unlabelled days.
		while(weekIdx <= xLabelsCnt) {
			switch(tspan) {
				case 1:
					// labelIntervalWeekly is a resource value, and 1 labels more days: for two
					// weeks all seven or days 0, 2 and 4; for three or four weeks days 0, 2 and 4
					// or only 0 and 4.
					if(labelIntervalWeekly == 1) {for(int colIdx = 0; colIdx < 7; ++colIdx) {renderer.a(xLabelsIdx, lbls[colIdx]);++xLabelsIdx;}}else {for(int colIdx = 0; colIdx < 7; ++colIdx) {if(colIdx == 0  || colIdx == 2 || colIdx == 4) {renderer.a(xLabelsIdx++, lbls[colIdx]);}else {renderer.a(xLabelsIdx++, "");}}}break;
				case 2:
					if(labelIntervalWeekly == 1) {for(int colIdx = 0; colIdx < 7; ++colIdx) {if(colIdx == 0 || colIdx == 2 || colIdx == 4) {renderer.a(xLabelsIdx++, lbls[colIdx]);}else {renderer.a(xLabelsIdx++, "");}}}else {for(int colIdx = 0; colIdx < 7; ++colIdx) {if(colIdx == 0 || colIdx == 4) {renderer.a(xLabelsIdx++, lbls[colIdx]);}else {renderer.a(xLabelsIdx++, "");}}}break;
				case 3:
					if(labelIntervalWeekly == 1) {for(int colIdx = 0; colIdx < 7; ++colIdx) {if(colIdx == 0 || colIdx == 2 || colIdx == 4) {renderer.a(xLabelsIdx++, lbls[colIdx]);}else {renderer.a(xLabelsIdx++, "");}}}else {for(int colIdx = 0; colIdx < 7; ++colIdx) {if(colIdx == 0 || colIdx == 4) {renderer.a(xLabelsIdx++, lbls[colIdx]);}else {renderer.a(xLabelsIdx++, "");}}}break;
				default:
					for(int colIdx = 0; colIdx < 7; ++colIdx) {renderer.a(xLabelsIdx, lbls[colIdx]);++xLabelsIdx;}
			}
			++weekIdx;
		}
		// The renderer receives -1 and the final label count, e.g. 21 for three weeks.
		renderer.a(-1.0);renderer.b((double) xLabelsIdx);
		//edge case: none of the selected users has data for the current year
		double minY = Double.MAX_VALUE;
		// minY starts at the largest double and maxY at the smallest positive one, so if no year
		// adds a value, minY stays above maxY and the fallback below is taken.
		double maxY = Double.MIN_VALUE;
		ArrayList tempSelectedPeriods = selectedPeriods;
		int selectedPeriodsSize = tempSelectedPeriods.size();
		// The flag stays true only if no selected period has currYearL.
		boolean leftmostYearHasNoData = true;for(int idx = 0; idx < selectedPeriodsSize; ++idx) {
			leftmostYearHasNoData = ((StatisticChartPeriods) tempSelectedPeriods.get(idx)).hasYear(currYearL) ? false : leftmostYearHasNoData;
		}
		if(leftmostYearHasNoData) {
			Log.d(TAG, "processing \"year end\"/\"year start\" edge case");
			// This holds exactly when week 1 is among the shown weeks, and then the scan moves one
			// year back; a current week of 52 or later moves it one year forward.
			if(currWeekL == 1 || (currWeekL == 2 && tspan > 0) || (currWeekL == 3 && tspan > 1) || (currWeekL == 4 && tspan > 2)) {
				--leftmostYear;--currYearL;
			}
			if(currWeekL >= 52) {
				Log.e(TAG, "version 2.");
				++leftmostYear;++currYearL;
			}
		}
		// For BMI and body fat, each selected period contributes its minimum and maximum for each
		// scanned year; a minimum equal to Double.MIN_VALUE or a maximum equal to Double.MAX_VALUE
		// is ignored.
		switch(dataType) {
			case 1:
			case 2:
			case 3:
				for(int u = 0; u < selectedPeriodsSize; ++u) {
					for(int yearIdx = leftmostYear; yearIdx <= currYearL; ++yearIdx) {
						if( ( (StatisticChartPeriods) tempSelectedPeriods.get(u)).hasYear(yearIdx) ) {
							double userMinY = ( (StatisticChartPeriods) tempSelectedPeriods.get(u)).getCharts(yearIdx).getMinValue(dataType);
							double userMaxY = ( (StatisticChartPeriods) tempSelectedPeriods.get(u)).getCharts(yearIdx).getMaxValue(dataType);
							if(userMinY != Double.MIN_VALUE && userMinY < minY) {
								minY = userMinY;
							}
							if(userMaxY != Double.MAX_VALUE && userMaxY > maxY) {
								maxY = userMaxY;
							}
						}
					}
				}
				// Bounds get 7.5% padding: a range of 20 to 30 becomes 18.5 to 32.25.
				minY = minY * 0.925;
				maxY = maxY * 1.075;
				break;
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
				// Custom items are read from the first selected period only, and only when the
				// item at dataType - 4 exists.
				if(selectedPeriods != null && selectedPeriods.size() > 0 && customItems != null && dataType - 4 < customItems.size()) {
					CustomItemParcel cParc = (CustomItemParcel) customItems.get(dataType - 4);double cMinY = Double.MAX_VALUE;double cMaxY = Double.MIN_VALUE;double userMinY;double userMaxY;
					for(int yearIdx = leftmostYear; yearIdx <= currYearL; ++yearIdx) {
						if( ( (StatisticChartPeriods) tempSelectedPeriods.get(0)).hasYear(yearIdx) ) {
							userMinY = ( (StatisticChartPeriods) tempSelectedPeriods.get(0)).getCharts(yearIdx).getMinValue(dataType);
							userMaxY = ( (StatisticChartPeriods) tempSelectedPeriods.get(0)).getCharts(yearIdx).getMaxValue(dataType);
							if(userMinY != Double.MIN_VALUE && userMinY < cMinY) {
								cMinY = userMinY;
							}
							if(userMaxY != Double.MAX_VALUE && userMaxY > cMaxY) {
								cMaxY = userMaxY;
							}
						}
					}
					double yMinus = cMinY;
					double yPlus = cMaxY;
					// Stored values are converted from a fixed source unit per type into the
					// item's subtype before padding; type 1 uses the percentage conversion and
					// unknown types are only padded.
					switch(cParc.getType()) {
						case 1:yMinus = UnitConverter.convertPercentage(cMinY) * 0.925;yPlus = UnitConverter.convertPercentage(cMaxY) * 1.075;break;
						case 2:yMinus = UnitConverter.convertLength(cMinY, 4, cParc.getSubtype()) * 0.925; yPlus = UnitConverter.convertLength(cMaxY, 4, cParc.getSubtype()) * 1.075;break;
						case 3:yMinus = UnitConverter.convertWeight(cMinY, 5, cParc.getSubtype()) * 0.925; yPlus = UnitConverter.convertWeight(cMaxY, 5, cParc.getSubtype()) * 1.075;break;
						case 4:yMinus = UnitConverter.convertEnergy(cMinY, 2, cParc.getSubtype()) * 0.925; yPlus = UnitConverter.convertEnergy(cMaxY, 2, cParc.getSubtype()) * 1.075;break;
						case 5:yMinus = UnitConverter.convertVolume(cMinY, 3, cParc.getSubtype()) * 0.925; yPlus = UnitConverter.convertVolume(cMaxY, 3, cParc.getSubtype()) * 1.075;break;
						case 6:yMinus = UnitConverter.convertDistance(cMinY, 0, cParc.getSubtype()) * 0.925; yPlus = UnitConverter.convertDistance(cMaxY, 0, cParc.getSubtype()) * 1.075;break;
						case 7:yMinus = UnitConverter.convertPressure(cMinY, 3, cParc.getSubtype()) * 0.925; yPlus = UnitConverter.convertPressure(cMaxY, 3, cParc.getSubtype()) * 1.075;break;
						case 8:yMinus = UnitConverter.convertTemperature(cMinY, 0, cParc.getSubtype()) * 0.925; yPlus = UnitConverter.convertTemperature(cMaxY, 0, cParc.getSubtype()) * 1.075;break;
						default:
							yMinus = cMinY * 0.925;yPlus = cMaxY * 1.075;
					}
					minY = yMinus;maxY = yPlus;
				}
				break;
			default: //weight
				for(int u = 0; u < selectedPeriodsSize; ++u) {
					for(int yearIdx = leftmostYear; yearIdx <= currYearL; ++yearIdx) {
						if( ( (StatisticChartPeriods) tempSelectedPeriods.get(u)).hasYear(yearIdx) ) {
							double userMinY = ( (StatisticChartPeriods) tempSelectedPeriods.get(u)).getCharts(yearIdx).getMinValue(0);
							double userMaxY = ( (StatisticChartPeriods) tempSelectedPeriods.get(u)).getCharts(yearIdx).getMaxValue(0);
							if(userMinY != Double.MIN_VALUE && userMinY < minY) {
								minY = userMinY;
							}
							if(userMaxY != Double.MAX_VALUE && userMaxY > maxY) {
								maxY = userMaxY;
							}
						}
					}
				}
				// Weight bounds are converted into the user's unit before padding, e.g. 80 and 90
				// in that unit become 74 and 96.75.
				minY = UnitConverter.convertWeight(minY, 5, weightUnitIndex) * 0.925;
				maxY = UnitConverter.convertWeight(maxY, 5, weightUnitIndex) * 1.075;
		}
		//no data in the shown range: fall back to a default y range and tell the user
		boolean retval = false;
		if(minY > maxY) {
			retval = true;
			renderer.c(0.0);renderer.d(10.0);
			String toastMsg;
			// Weight, BMI and body-fat messages use plurals on the number of selected users;
			// custom items name the item, or fall back to a generic text if it cannot be found.
			switch(dataType) {
				case 1:
					toastMsg = getResources().getQuantityString(R.plurals.statisticCharts_noDataBmiPlaceholder, selectedPeriodsSize, lyrlab);break;
				case 2:
					toastMsg = getResources().getQuantityString(R.plurals.statisticCharts_noDataBodyfatEstPlaceholder, selectedPeriodsSize, lyrlab);break;
				case 3:
					toastMsg = getResources().getQuantityString(R.plurals.statisticCharts_noDataBodyfatCalcPlaceholder, selectedPeriodsSize, lyrlab);break;
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
					if(customItems != null && dataType - 4 < customItems.size()) {
						CustomItemParcel iParc = (CustomItemParcel) customItems.get(dataType - 4);toastMsg = getString(R.string.statisticCharts_noCustomDataAvailablePlaceholder, iParc.getName(), lyrlab);
					}else {
						toastMsg = getString(R.string.statisticCharts_noDataAvailable);
					}
					break;
				default:
					toastMsg = getResources().getQuantityString(R.plurals.statisticCharts_noDataWeightPlaceholder, selectedPeriodsSize, lyrlab);
			}
			showToast(toastMsg, Toast.LENGTH_LONG);
		}else {
			renderer.c(minY);renderer.d(maxY);
		}
		// A window restored from instance state overrides the computed bounds once and is then
		// cleared, so later calls, e.g. from the magnify button, use the computed bounds; an array
		// not four long is just dropped.
		if(savedWindow != null) {
			if(savedWindow.length == 4) {
				renderer.c(savedWindow[0]);renderer.d(savedWindow[1]);renderer.a(savedWindow[2]);renderer.b(savedWindow[3]);
			}
			savedWindow = null;
		}else {
			// zoomTapped survives only the pass that applies a saved window.
			zoomTapped = false;
		}
		return retval;
	}

	/**
	 * True if any selected period has data for the given year; false for an empty list.
	 */
	boolean hasPeriodDataForYear(int period) {int selPeriodsSize = selectedPeriods.size();for(int idx = 0; idx < selPeriodsSize; ++idx) {if( ( (StatisticChartPeriods) selectedPeriods.get(idx)).hasYear(period)) {return true;}}return false;}
	/**
	 * Returns 1 for no periods or a sentinel year; otherwise one more than the highest index in
	 * row 0 of any period's data for that year holding a value of 0 or more, e.g. last such index
	 * 40 gives 41. findLatestWeekYear uses the result as a day of the year.
	 */
	private int maxWeekOfYear(int year) {if(selectedPeriods.size() == 0 || year == Integer.MIN_VALUE || year == Integer.MAX_VALUE) {return 1;}else {
		ArrayList tSP = selectedPeriods;int size = tSP.size();double[] dataBlock;int retval = 0;
		for(int u = 0; u < size; ++u) {
			if( ( (StatisticChartPeriods) tSP.get(u)).hasYear(year) ) {
				dataBlock = ( (StatisticChartPeriods) tSP.get(u)).getCharts(year).getDataRow(0);
				// Scans from the end and stops at the first non-negative entry above the best
				// index so far.
				for(int idx = dataBlock.length - 1; idx >= 0; --idx) {
					if(dataBlock[idx] >= 0 && idx > retval) {
						retval = idx;break;
					}
				}
			}
		}
		return retval + 1;
	}}
	/**
	 * Walks the list backwards so removing an entry does not shift ones still to be checked.
	 */
	private void removeMissingUsers() {
		WeightMeterDataAccess adp = WeightMeterDataAccess.getInstance();
		ContentResolver conres = this.getContentResolver();
		boolean removeWasClean = false;
		for(int idx = selectedPeriods.size() - 1; idx >= 0; --idx) {
			if(!adp.hasUser(conres, ((StatisticChartPeriods) selectedPeriods.get(idx)).getUserId())) {
				removeWasClean = true;
				selectedPeriods.remove(idx);
			}
		}
		// Only after a removal, and only if no remaining period has data for currentYear, jumps to
		// the latest year with data; findLatestWeekYear also sets currentWeek.
		if(removeWasClean && ! hasPeriodDataForYear(currentYear)) {
			currentYear = findLatestWeekYear();
		}
	}

	/**
	 * Does nothing while currentYear is Integer.MAX_VALUE. Each period with data offers its
	 * getPreviousYear(currentYear); after sorting, the list is walked from the end and the first
	 * year below currentYear is taken, otherwise a toast reports no earlier data. updateChart
	 * false lets moveToPreviousWeek set the week before reloading.
	 */
	private void moveToPreviousYearWithData(boolean updateChart) {if(currentYear != Integer.MAX_VALUE) {int tempInt = Integer.MAX_VALUE;int selPeriodsSize = selectedPeriods.size();int selPeriodTxSize = 0;for(int idx = 0; idx < selPeriodsSize; ++idx) {selPeriodTxSize = ( (StatisticChartPeriods) selectedPeriods.get(idx)).getMaxYear() != Integer.MAX_VALUE ? selPeriodTxSize + 1 : selPeriodTxSize;}if(selPeriodTxSize > 0) {Integer[] years = new Integer[selPeriodTxSize];tempInt = 0;for(int idx = 0; idx < selPeriodsSize; ++idx) {if( ( (StatisticChartPeriods) selectedPeriods.get(idx)).getMaxYear() != Integer.MAX_VALUE) {years[tempInt] = ( (StatisticChartPeriods) selectedPeriods.get(idx)).getPreviousYear(currentYear);++tempInt;}}new ComparableSorter().sort(years);for(int idx = selPeriodTxSize - 1; idx >= 0; --idx) {if(years[idx] < currentYear) {tempInt = years[idx];break;}tempInt = currentYear;}if(tempInt == currentYear) {showToast(getString(R.string.statisticCharts_noDataBefore, currentYear), Toast.LENGTH_SHORT);return;}else {currentYear = tempInt;if(updateChart) {reloadChart();}}}}}
	/**
	 * Walks the sorted getNextYear values from the start and takes the first one above
	 * currentYear; if none is, the no-later-data toast shows and nothing changes.
	 */
	private void moveToNextYearWithData(boolean updateChart) {if(currentYear != Integer.MAX_VALUE) {int tempInt = Integer.MAX_VALUE;int selPeriodsSize = selectedPeriods.size();int selPeriodTxSize = 0;for(int idx = 0; idx < selPeriodsSize; ++idx) {selPeriodTxSize = ( (StatisticChartPeriods) selectedPeriods.get(idx)).getMaxYear() != Integer.MAX_VALUE ? selPeriodTxSize + 1 : selPeriodTxSize;}if(selPeriodTxSize > 0) {Integer[] years = new Integer[selPeriodTxSize];tempInt = 0;for(int idx = 0; idx < selPeriodsSize; ++idx) {if( ( (StatisticChartPeriods) selectedPeriods.get(idx)).getMaxYear() != Integer.MAX_VALUE) {years[tempInt] = ( (StatisticChartPeriods) selectedPeriods.get(idx)).getNextYear(currentYear);++tempInt;}}new ComparableSorter().sort(years);for(int idx = 0; idx < selPeriodTxSize; ++idx) {if(years[idx] > currentYear) {tempInt = years[idx];break;}tempInt = currentYear;}if(tempInt == currentYear) {showToast(getString(R.string.statisticCharts_noDataAfter, currentYear), Toast.LENGTH_SHORT);return;}else {currentYear = tempInt;if(updateChart) {reloadChart();}}}}}
	private void moveToNextWeek() {
		int currYearNonStatic = currentYear;
		int currWeekNonStatic = currentWeek;
		Calendar tempCal = Calendar.getInstance();
		tempCal.setFirstDayOfWeek(Calendar.MONDAY);
		tempCal.set(Calendar.YEAR, currYearNonStatic);
		tempCal.set(Calendar.DAY_OF_YEAR, 1);
		tempCal.set(Calendar.HOUR_OF_DAY, 0);
		tempCal.set(Calendar.MINUTE, 0);
		tempCal.set(Calendar.SECOND, 0);
		tempCal.set(Calendar.MILLISECOND, 0);
		// Steps forward within the year; from the last week it moves to week 1 of the next year
		// with data, and without one the chart stays. E.g. with 52 weeks, week 51 goes to 52 and
		// week 52 goes to week 1 of the next such year.
		if(currWeekNonStatic > 0 && currWeekNonStatic < tempCal.getActualMaximum(Calendar.WEEK_OF_YEAR)) {
			currentWeek = currentWeek + 1;reloadChart();
		}else {
			moveToNextYearWithData(false);
			if(currYearNonStatic != currentYear) {
				currentWeek = 1;reloadChart();
			}
		}
	}
	private void moveToPreviousWeek() {
		int currYearNonStatic = currentYear;
		int currWeekNonStatic = currentWeek;
		Calendar tempCal = Calendar.getInstance();
		tempCal.setFirstDayOfWeek(Calendar.MONDAY);
		tempCal.set(Calendar.YEAR, currYearNonStatic);
		tempCal.set(Calendar.DAY_OF_YEAR, 1);
		tempCal.set(Calendar.HOUR_OF_DAY, 0);
		tempCal.set(Calendar.MINUTE, 0);
		tempCal.set(Calendar.SECOND, 0);
		tempCal.set(Calendar.MILLISECOND, 0);
		// Steps back while the week is between 2 and the year's week count; from week 1 it moves
		// to the last week of the previous year with data, and without such a year nothing
		// changes.
		if(currWeekNonStatic > 1 && currWeekNonStatic < tempCal.getActualMaximum(Calendar.WEEK_OF_YEAR) + 1) {
			currentWeek = currentWeek - 1;reloadChart();
		}else {
			moveToPreviousYearWithData(false);
			if(currYearNonStatic != currentYear) {
				tempCal.set(Calendar.YEAR, currentYear);
				currentWeek = tempCal.getActualMaximum(Calendar.WEEK_OF_YEAR);reloadChart();
			}
		}
	}
	/**
	 * Takes the latest data year over all selected periods, finds the day after its last stored
	 * value via maxWeekOfYear, and stores that day's week in currentWeek. With no periods it
	 * returns Integer.MAX_VALUE and leaves currentWeek alone.
	 */
	final int findLatestWeekYear() {if(selectedPeriods.size() != 0) {
		int ls = Integer.MIN_VALUE;
		ArrayList tSP = selectedPeriods;
		int size = tSP.size();
		int yLos;
		for(int u = 0; u < size; ++u) {
			yLos = ( (StatisticChartPeriods) tSP.get(u)).getMaxYear();
			// a user without data (MAX_VALUE) does not count
			ls = yLos <= ls || yLos == Integer.MAX_VALUE ? ls : yLos;
		}
		int w = maxWeekOfYear(ls);
		Calendar tempCal = Calendar.getInstance();
		tempCal.setFirstDayOfWeek(Calendar.MONDAY);
		tempCal.set(Calendar.YEAR, ls);
		// w is used as a day of the year, so the week read below is the one holding that day.
		tempCal.set(Calendar.DAY_OF_YEAR, w);
		tempCal.set(Calendar.HOUR_OF_DAY, 0);
		tempCal.set(Calendar.MINUTE, 0);
		tempCal.set(Calendar.SECOND, 0);
		tempCal.set(Calendar.MILLISECOND, 0);
		int s = tempCal.get(Calendar.WEEK_OF_YEAR);
		//week belongs to the neighbouring year
		if(tempCal.get(Calendar.MONTH) == Calendar.DECEMBER && s == 1) {
			++ls;
		}else if (tempCal.get(Calendar.MONTH) == Calendar.JANUARY && s >= 52) {
			--ls;
		}
		// The year is corrected for weeks shared with a neighbouring year, e.g. a late December
		// day in week 1 moves the result to the next year, while currentWeek keeps the week
		// number.
		currentWeek = s;
		return ls;
		}else {
			return Integer.MAX_VALUE;
		}
	}

	/**
	 * Hides the chart, shows the spinner and text, and clears any icon left by showStatusMessage.
	 */
	void showProgress(String statustext) {if(chartContainer.getVisibility() != View.GONE) {chartContainer.setVisibility(View.GONE);}if(statusLayout.getVisibility() != View.VISIBLE) {statusLayout.setVisibility(View.VISIBLE);}if(progressBar.getVisibility() != View.VISIBLE) {progressBar.setVisibility(View.VISIBLE);}progressText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);progressText.setText(statustext);}
	/**
	 * The icon is chosen by comparing the text, ignoring case, with the no-user and no-data
	 * strings; the no-data plural uses the current number of selected periods, so the caller's
	 * text must match that count, and any other text gets the generic error icon.
	 */
	void showStatusMessage(String statustext) {if(chartContainer.getVisibility() != View.GONE) {chartContainer.setVisibility(View.GONE);}if(progressBar.getVisibility() != View.GONE) {progressBar.setVisibility(View.GONE);}if(statusLayout.getVisibility() != View.VISIBLE) {statusLayout.setVisibility(View.VISIBLE);}if(statustext.equalsIgnoreCase(getString(R.string.chart_noUserSelected))) {progressText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_background_no_user_selected, 0, 0);}else if (statustext.equalsIgnoreCase(getResources().getQuantityString(R.plurals.chart_selectedUserNoData, selectedPeriods.size()))) {progressText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_background_no_data_statistic_chart, 0, 0);}else {progressText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_background_somethingwrong, 0, 0);}progressText.setText(statustext);}
}
