/*
 * Shows a time chart of the selected users' weight, BMI, body fat and custom-item data, with
 * optional goal overlays, and keeps the chart selection in step with stored user settings.
 * onCreate fills the shared fields users, chartTypes, settingsExtra and settingsNormalized, either
 * from a saved bundle or from the database. startDataLoad then passes them with a timespan id to
 * ChartDataTask. renderChart receives the first user's custom items and asks buildSeriesMap for
 * one ChartSettings per unit group, then sets titles, margins and axis ranges. Menu actions,
 * dialog picks and child-activity results edit those fields and reload, onPause writes the
 * settings back, and windowRestore carries the visible chart window across reloads and recreation.
 */
package com.brinoto.android.weightmeter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.contentprovider.WeightRecords;
import com.brinoto.android.weightmeter.dialogs.ItemPickListener;
import com.brinoto.android.weightmeter.dialogs.ItemPickerDialogFragment;
import com.brinoto.android.weightmeter.dialogs.PositiveMessageDialog;
import com.brinoto.android.weightmeter.parcel.CustomItemParcel;
import com.brinoto.android.weightmeter.parcel.WeightSelection;
import com.brinoto.android.weightmeter.parcel.WeightSelectionChart;
import com.brinoto.android.weightmeter.pojos.ChartSettings;
import com.brinoto.android.weightmeter.pojos.User;
import com.brinoto.android.weightmeter.pojos.WeightGoal;
import com.brinoto.android.weightmeter.util.UnitConverter;
import com.brinoto.android.weightmeter.util.WeightMeterUtils;
import com.brinoto.android.weightmeterfree.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartActivity extends AppCompatActivity implements View.OnClickListener, ItemPickListener{
	/** Tag for logging */
	static final String TAG = ChartActivity.class.getSimpleName();

	/**
	 * Stays -1 when no positive id was passed in or saved. It is the user key for the settings
	 * that onCreate reads and onPause writes, and it is the "_id" extra sent to UserListActivity.
	 */
	private long userId;/** User ID, database ID */
	/**
	 * Holds WeightSelectionChart entries. The add-user menu stops at four, and element 0 decides
	 * the weight unit, goal flags, date format, custom items and ad targeting.
	 */
	ArrayList users;/** List of all user ID's that are selected */
	/**
	 * Integer codes: 0 weight (the default branch of buildSeriesMap), 1 BMI, 2 and 3 body fat, 4
	 * to 13 the custom item at index code minus 4, and 14 and 15 the goal overlays for 0 and 1.
	 * Element 0 is the main type that the menus act on.
	 */
	private ArrayList chartTypes;/** Identifier for the type of chart */
	/**
	 * Set by renderChart and indexed by chart type minus 4. It stays null until a chart has been
	 * rendered or a saved list is restored.
	 */
	private ArrayList customItemsFirstUser;
	/**
	 * Four colon-separated values in the stored setting. Index 0 and index 1 are 0/1 flags that
	 * make addChartType append overlay 14 after type 0 and overlay 15 after type 1.
	 */
	private int[] settingsExtra;/** Array that holds chart settings, from the user settings */
	private final int[] defaultSettingsExtra = {1,1,0,0};/** Extra settings for the chart render */
	/**
	 * Fourteen 0/1 flags indexed by chart types 0 to 13. The raw-data menu item toggles the flag
	 * of the main type and onPause persists them as setting 12.
	 */
	int[] settingsNormalized;/** Chart settings for normalized data */
	private final int[] defaultSettingsNormalized = new int[14];/** Default chart settings */
	private String[] customItemTypes;
	private String[][] customItemSubtypes;

	private int weightUnit;
	boolean hideMeasuredBodyfat = false;
	private boolean hasWeightGoal = false;
	int maxNameLength;/** Maximal allowed length for a name */
	/**
	 * 0 from the start of startDataLoad until renderChart finishes, 1 for a single-axis chart, 2
	 * for a two-axis chart. The mode decides how many window values get captured: none, four or
	 * eight.
	 */
	private int chartMode = 0;
	private float chartValueSize;
	private float chartValueSpacing;
	/**
	 * Top, left, bottom and right margins for a one-axis chart. chartMarginsMulti shares the first
	 * three and differs only in the right margin, which leaves room for the second axis.
	 */
	private int[] chartMargins;
	private int[] chartMarginsMulti;
	/**
	 * Created once in showToast and then reused, so a new message replaces the text of the visible
	 * toast instead of queueing another one.
	 */
	private Toast toast = null;

	XYMultipleSeriesDataset chartDataset;
	XYMultipleSeriesRenderer chartRenderer;
	GraphicalView chartView = null;
	private RelativeLayout chartContainer;
	private LinearLayout statusLayout;
	private ProgressBar progressBar;
	private TextView progressText;

	AdView adView;
	private InterstitialAd interstitialAd;

	/**
	 * Each stays non-null while its action mode is open. The menu handlers and
	 * onRestoreInstanceState check for null so that no second copy of a mode is started.
	 */
	ActionMode setDataTypeActionMode, addDataTypeActionMode, exportActionMode;
	GestureDetector gestureDetector;
	/**
	 * Four values (scale 0) or eight values (scales 0 and 1) read from the renderer.
	 * buildSeriesMap writes them back once and then clears the field, so a reload or recreation
	 * keeps the user's zoom and pan.
	 */
	private double[] windowRestore = null;
	/**
	 * Saved and restored with the instance state. buildSeriesMap resets it to false on every run
	 * that has no window to restore.
	 */
	boolean zoomTap = false;
	boolean showChartValues = false;

	@Override
	public void onClick(View v) {
		// Each button works only after a chart view exists. Before the first render, presses do
		// nothing.
		switch(v.getId()) {
			case R.id.chart_buttonZoomOut:
				if(chartView != null) {
					// The rate is raised to 1.5 only for this single step and then set back to
					// 1.1, so any other zooming on the view keeps the 1.1 rate.
					chartView.setZoomRate(1.5f);
					chartView.b();
					chartView.setZoomRate(1.1f);
				}
				break;
			case R.id.chart_buttonMagnifyStd:
				if(chartView != null) {
					// Reruns buildSeriesMap with windowRestore null, which puts the axis ranges
					// back to the ones computed from the data, drops any zoom or pan and clears
					// zoomTap.
					buildSeriesMap();
					chartView.invalidate();
				}
				break;
			case R.id.chart_buttonZoomIn:
				if(chartView != null) {
					chartView.setZoomRate(1.5f);
					chartView.a();
					chartView.setZoomRate(1.1f);
				}
				break;
		}
	}

	@Override
	public void onItemPicked(DialogFragment dialog, int selection, int item) {
		// Only picks from the timespan dialog are handled here. The tag must match the one that
		// onOptionsItemSelected uses when it shows the dialog.
		if(dialog.getTag().equals("dialog_CHOOSE_TIMESPAN")) {
			// Entry 6 of array_timeSpanChart opens ChartSettingsActivity instead of loading. This
			// builds the same intent as the settings menu item, and the result comes back under
			// request code 125.
			if(selection == 6) {
				// custom timespan, open the chart settings
				Intent showChartSettings = new Intent(ChartActivity.this, ChartSettingsActivity.class);
				if(!chartTypes.isEmpty()) {
					showChartSettings.putExtra("dataType", (Serializable) chartTypes.get(0));
				}
				else {
					showChartSettings.putExtra("dataType", 0);
				}
				showChartSettings.putExtra("hideMeasuredBodyfat", hideMeasuredBodyfat);
				showChartSettings.putExtra("hasWeightGoal", hasWeightGoal);
				showChartSettings.putExtra("settingsExtra", settingsExtra);
				showChartSettings.putParcelableArrayListExtra("userList", users);
				if(customItemsFirstUser!=null && !customItemsFirstUser.isEmpty()) {
					showChartSettings.putParcelableArrayListExtra("customItemsFirstUser", customItemsFirstUser);
				}
				startActivityForResult(showChartSettings, 125);
			}
			else {
				// Any other entry index is passed on unchanged as the timespan id of the next
				// load.
				startDataLoad(selection);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode) {
			case 125:
				/*  Result from Activity "ChartSettingsActivity". */
				/* If it went well, then the intent "data" has the data type, the extra settings and the user list. */
				/* Then the view will be refreshed. */
				removeMissingUsers();
				if(resultCode == Activity.RESULT_OK) {
					// All three extras must be present. If any is missing, the earlier settings,
					// users and types stay as they were and only the reload below runs.
					if(data.hasExtra("dataType") && data.hasExtra("settingsExtra") && data.hasExtra("userList")) {
						Bundle extras = data.getExtras();
						settingsExtra = extras.getIntArray("settingsExtra");
						users = extras.getParcelableArrayList("userList");
						boolean clearTypes = true;
						// Clearing resets chartTypes to the returned type plus its goal overlay
						// when the new settingsExtra flag asks for one.
						addChartType(extras.getInt("dataType"), clearTypes);
					}
				}
				else if(resultCode == Activity.RESULT_CANCELED) {
					// the user has probably pushed back, do nothing here
					Log.d(TAG, "Activity=" + requestCode + " canceled");
				}
				else {
					Log.d(TAG, "Activity=" + requestCode + " exited with an unknown result code =" + resultCode);
				}
				// The chart reloads on every outcome, including cancel, because removeMissingUsers
				// may already have shrunk the user list.
				startDataLoad(7);
				break;
			case 128:
				/*  Result from Activity "UserListActivity". */
				/* If it went well, then the intent "data" has a user id and an activity result code of -1. */
				/* Then the view will be refreshed, using the provided user id. */
				removeMissingUsers();
				if(resultCode == Activity.RESULT_OK) {
					if(data.hasExtra("_id")) {
						Bundle extras = data.getExtras();
						long itemId = -1L;
						// A returned id of -1 or lower is not used, so -1 is what gets added in
						// that case.
						if(extras.getLong("_id") > -1L) {
							itemId = extras.getLong("_id");
						}
						users.add(new WeightSelectionChart(itemId));
					}
				}
				else if(resultCode == Activity.RESULT_CANCELED) {
					// the user has probably pushed back, do nothing here
					Log.d(TAG, "Activity=" + requestCode + " canceled");
				}
				else {
					Log.d(TAG, "Activity=" + requestCode + " exited with an unknown result code =" + resultCode);
				}
				// The chart types are reset after a user is added. Only types 0 to 3 are kept,
				// because custom-item types 4 to 13 are read from the first user only. Example:
				// [5] becomes [0], and [1, 15] becomes [1] or [1, 15], depending on
				// settingsExtra[1].
				boolean clearTypes = true;
				if(!chartTypes.isEmpty()) {
					int clearType = (int) chartTypes.get(0);
					if(clearType >= 0 && clearType <= 3) {
						addChartType(clearType, clearTypes);
					}
					else {
						addChartType(0, clearTypes);
					}
				}
				else {
					addChartType(0, clearTypes);
				}
				startDataLoad(7);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// While an interstitial is loaded, back shows the ad and does not finish the activity, so
		// the user has to press back again to leave.
		if(interstitialAd != null && interstitialAd.isLoaded()) {
			showInterstitial();
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_chart);

		ActionBar bar = getSupportActionBar();// Fixes up the action bar
		bar.setDisplayShowHomeEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowTitleEnabled(false);
		Window window = getWindow();// Makes the app fullscreen
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		gestureDetector = new GestureDetector(this, new ChartGestureListener(this));// Chart gestures

		Resources res = getResources();
		chartValueSize = res.getDimension(R.dimen.chart_chartValueSizeLineChart);
		chartValueSpacing = res.getDimension(R.dimen.chart_chartValueSpacingLineChart);
		maxNameLength = res.getInteger(R.integer.name_maxNameLengthChart);
		customItemTypes = res.getStringArray(R.array.customItem_types);
		// Rows are indexed by custom item type and columns by subtype. Row 1 has a single
		// percentage entry, and row 3 uses the weight unit list, so weightUnit selects the weight
		// axis label.
		customItemSubtypes = new String[][] {
				res.getStringArray(R.array.customItem_subtype_0),
				{ res.getString(R.string.general_textPercentage) },
				res.getStringArray(R.array.customItem_subtype_2),
				res.getStringArray(R.array.array_weightUnits),
				res.getStringArray(R.array.customItem_subtype_4),
				res.getStringArray(R.array.customItem_subtype_5),
				res.getStringArray(R.array.customItem_subtype_6),
				res.getStringArray(R.array.customItem_subtype_7),
				res.getStringArray(R.array.customItem_subtype_8)
		};

		chartMargins = new int[4];
		chartMarginsMulti = new int[4];
		chartMargins[0] = chartMarginsMulti[0] = res.getDimensionPixelSize(R.dimen.chart_marginTop);
		chartMargins[1] = chartMarginsMulti[1] = res.getDimensionPixelSize(R.dimen.chart_marginLeft);
		chartMargins[2] = chartMarginsMulti[2] = res.getDimensionPixelSize(R.dimen.chart_marginBottom);
		chartMargins[3] = res.getDimensionPixelSize(R.dimen.chart_marginRight);
		chartMarginsMulti[3] = res.getDimensionPixelSize(R.dimen.chart_marginRightMulti);
		// The renderer is built for two scales. Indices 0 and 1 are the only scale numbers that
		// the code below addresses.
		chartRenderer = new XYMultipleSeriesRenderer(2);
		chartRenderer.a(res.getDimension(R.dimen.chart_titleSize));
		chartRenderer.c(res.getDimension(R.dimen.chart_legendSizeSmall));
		chartRenderer.d(true);
		chartRenderer.f(res.getDimension(R.dimen.chart_axisTitleSize));
		chartRenderer.b(res.getDimension(R.dimen.chart_labelsSize));
		chartRenderer.c(res.getColor(R.color.chart_axes_color));
		chartRenderer.t(res.getColor(R.color.chart_grid_color));
		chartRenderer.x(res.getColor(R.color.chart_label_color));
		chartRenderer.a(0, res.getColor(R.color.chart_label_color));
		chartRenderer.a(1, res.getColor(R.color.chart_label_color));
		chartRenderer.d(res.getColor(R.color.chart_label_color));
		chartRenderer.a(true);
		chartRenderer.b(res.getColor(R.color.chart_background_color));
		chartRenderer.s(res.getColor(R.color.chart_background_color));
		chartRenderer.b(Paint.Align.LEFT, 0);
		chartRenderer.b(Paint.Align.RIGHT, 1);
		chartRenderer.a(Paint.Align.LEFT, 0);
		chartRenderer.a(Paint.Align.RIGHT, 1);
		chartRenderer.a(Paint.Align.CENTER);
		chartRenderer.b(true);
		chartRenderer.c(true);
		chartRenderer.a(true, true);
		chartRenderer.b(true, true);
		chartRenderer.f(true);
		chartRenderer.e(1.1f);
		chartRenderer.e(false);
		chartRenderer.b(res.getString(R.string.chart_X_date));
		chartRenderer.g(res.getDimension(R.dimen.chart_pointSize));

		chartDataset = new XYMultipleSeriesDataset();

		chartContainer = (RelativeLayout) findViewById(R.id.chart_layoutChartContainer);
		statusLayout = (LinearLayout) findViewById(R.id.chart_layoutStatus);
		progressBar = (ProgressBar) findViewById(R.id.chart_progressBar);
		progressText = (TextView) findViewById(R.id.chart_progressText);

		ImageButton button = (ImageButton) findViewById(R.id.chart_buttonZoomOut);
		button.setOnClickListener(this);

		button = (ImageButton) findViewById(R.id.chart_buttonZoomIn);
		button.setOnClickListener(this);

		button = (ImageButton) findViewById(R.id.chart_buttonMagnifyStd);
		button.setOnClickListener(this);

		// On recreation the state comes only from the bundle. The database settings are read only
		// on a first start.
		if(savedInstanceState != null) {
			// LOAD THE CREATION STATE
			if(savedInstanceState.containsKey("_id") && savedInstanceState.getLong("_id") > -1L) {
				userId = savedInstanceState.getLong("_id");
			}
			else {
				userId = -1L;
			}
			// onSaveInstanceState stores the lists only when they are non-empty, so a missing key
			// here means an empty user list or the single default type 0.
			if(savedInstanceState.containsKey("userList")) {
				users = savedInstanceState.getParcelableArrayList("userList");
			}
			else {
				users = new ArrayList();
			}
			if(savedInstanceState.containsKey("chartType")) {
				chartTypes = savedInstanceState.getIntegerArrayList("chartType");
			}
			else {
				chartTypes = new ArrayList();
				chartTypes.add(0);
			}
			// With no saved list this stays null until the next renderChart, and custom types are
			// then skipped by buildSeriesMap.
			if(savedInstanceState.containsKey("customItemsFirstUser")) {
				customItemsFirstUser = savedInstanceState.getParcelableArrayList("customItemsFirstUser");
			}
			if(savedInstanceState.containsKey("settingsNormalized")) {
				settingsNormalized = savedInstanceState.getIntArray("settingsNormalized");
			}
			else {
				settingsNormalized = defaultSettingsNormalized;
			}
			if(savedInstanceState.containsKey("settingsExtra")) {
				settingsExtra = savedInstanceState.getIntArray("settingsExtra");
			}
			else {
				settingsExtra = defaultSettingsExtra;
			}
			// Kept only until the startDataLoad below leads to buildSeriesMap, which restores the
			// window and clears it.
			if(savedInstanceState.containsKey("currentWindow")) {
				windowRestore = savedInstanceState.getDoubleArray("currentWindow");
			}
			if(savedInstanceState.containsKey("zoomTap")) {
				zoomTap = savedInstanceState.getBoolean("zoomTap");
			}
			else {
				zoomTap = false;
			}
			if(savedInstanceState.containsKey("showChartPointsAndValues")) {
				showChartValues = savedInstanceState.getBoolean("showChartPointsAndValues");
			}
			else {
				showChartValues = false;
			}
		}
		else {
			// LOAD THE STATE FROM EXTRAS
			Bundle extras = getIntent().getExtras();// data passed in from other activities
			users = new ArrayList();
			// A first start without a positive "_id" extra begins with no users and reads the
			// settings stored under id -1.
			if(extras != null && extras.containsKey("_id") && extras.getLong("_id") > -1L) {
				userId = extras.getLong("_id");
				users.add(new WeightSelectionChart(userId));
			}
			else {
				userId = -1L;
			}
			// Both local arrays are the default arrays themselves, so the parsed values are
			// written into those same arrays.
			int[] settings = defaultSettingsNormalized;
			int[] extra = defaultSettingsExtra;
			WeightMeterDataAccess dataAccess = WeightMeterDataAccess.getInstance();
			ContentResolver resolver = getContentResolver();

			// fetch settings for normalized real data
			String databaseSettings = dataAccess.getUserSetting(resolver, userId, 12);
			String[] normalizeds = databaseSettings.split(":");
			int normalizedSize = normalizeds.length;
			// Only exactly 14 colon-separated fields are accepted. A non-numeric field keeps the
			// default at its position, while any other field count leaves every default in place.
			if(normalizedSize == 14) {
				for(int i = 0; i < normalizedSize; i++) {
					try {
						settings[i] = Integer.valueOf(normalizeds[i]);
					}
					catch(NumberFormatException ne) {
						Log.e(TAG, "Error parsing user setting from db:\n" + ne.toString());
					}
				}
			}

			// fetch settings for special charts (goals, etc)
			String extraSettings = dataAccess.getUserSetting(resolver, userId, 13);
			String[] extras2 = extraSettings.split(":");
			int extraSize = extras2.length;
			// Same rule with four fields. Example: "0:1:0:0" gives {0, 1, 0, 0}, so type 1 would
			// get its overlay 15.
			if(extraSize == 4) {
				for(int i = 0; i < extraSize; i++) {
					try {
						extra[i] = Integer.valueOf(extras2[i]);
					}
					catch(NumberFormatException ne) {
						Log.e(TAG, "Error parsing user setting from db:\n" + ne.toString());
					}
				}
			}

			settingsNormalized = settings;
			settingsExtra = extra;

			// fetch type to display from user settings
			chartTypes = new ArrayList();
			String chartSettings = dataAccess.getUserSetting(resolver, userId, 20);
			String[] types = chartSettings.split(":");
			int typesSize = types.length;
			if(typesSize > 0) {
				ArrayList filteredTypes = new ArrayList(typesSize);
				// Custom types are accepted only if the user has that many custom items. Example:
				// with two custom items, stored "0:5:6:99" keeps 0 and 5, because 5 - 4 = 1 < 2,
				// and drops 6 and 99.
				int countCustomItems = dataAccess.countCustomItemsForUser(resolver, userId);
				for(int i = 0; i < typesSize; i++) {
					try {
						int newType = Integer.valueOf(types[i]);
						if(newType >= 0 && newType <= 3) {
							filteredTypes.add(newType);
						}
						else if(newType >= 4 && newType <= 13 && newType - 4 < countCustomItems) {
							filteredTypes.add(newType);
						}
					}
					catch(NumberFormatException number_error) {
						// skip values that are no numbers
					}
				}
				int filteredSize = filteredTypes.size();
				if(filteredSize > 0) {
					// Types are appended without clearing, so each kept 0 or 1 also brings in its
					// overlay. With settingsExtra[0] = 1, [0, 5] becomes [0, 14, 5].
					for(int i = 0; i < filteredSize; i++) {
						boolean clearTypes = false;
						addChartType((int) filteredTypes.get(i), clearTypes);
					}
				}
				else {
					boolean clearTypes = true;
					addChartType(0, clearTypes);
				}
			}
			else {
				boolean clearTypes = true;
				addChartType(0, clearTypes);
			}
		}
		// The load runs before loadAds, and both rely on users being set, because loadAds reads
		// the first user for ad targeting.
		startDataLoad(7);
		loadAds();
	}

	/**
	 * Menu creation
	 *
	 *  @param menu The menu
	 *  @return True if the menu was created
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_ui_chart, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		if(adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On devices whose brand is LGE, the menu key is consumed on key down, and onKeyUp opens
		// the options menu itself.
		if(keyCode == KeyEvent.KEYCODE_MENU && "LGE".equalsIgnoreCase(Build.BRAND)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode,KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_MENU && "LGE".equalsIgnoreCase(Build.BRAND)) {
			openOptionsMenu();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Provides handling for the menu
	 *
	 *  @param item The menu item
	 *  @return True if a menu item was selected
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean menuInteraction = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home also shows a loaded interstitial first. Only without one does it return to
				// WeightMeterActivity, clearing the activities above it and flagging an internal
				// return.
				if(interstitialAd != null && interstitialAd.isLoaded()) {
					showInterstitial();
				}
				else {
					Intent intentHome = new Intent(this, WeightMeterActivity.class);
					intentHome.putExtra("goHomeInternally", true);
					intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intentHome);
				}
				break;
			case R.id.chart_menu_pickDataType:
				if(setDataTypeActionMode == null) {
					// Custom items are offered only when exactly one user is shown, since
					// customItemsFirstUser belongs to users.get(0).
					if(users != null && users.size() == 1) {
						setDataTypeActionMode = startSupportActionMode(new DataTypePickerActionMode(this, customItemsFirstUser));
					}
					else {
						setDataTypeActionMode = startSupportActionMode(new DataTypePickerActionMode(this, null));
					}
				}
				break;
			case R.id.chart_menu_addDataType:
				if(addDataTypeActionMode == null) {
					if(users != null && users.size() == 1) {
						addDataTypeActionMode = startSupportActionMode(new DataTypeAddActionMode(this, chartTypes, customItemsFirstUser));
					}
					else {
						addDataTypeActionMode = startSupportActionMode(new DataTypeAddActionMode(this, chartTypes, null));
					}
				}
				break;
			case R.id.chart_menu_timespan:
				ItemPickerDialogFragment df = ItemPickerDialogFragment.newInstance(ChartActivity.this, 0, 0, R.array.array_timeSpanChart, -1);
				df.show(getSupportFragmentManager(), "dialog_CHOOSE_TIMESPAN");
				break;
			case R.id.chart_menu_addUser:
				// At most four users. onPrepareOptionsMenu disables this item from four users on,
				// and this check blocks the request either way.
				if(users.size() < 4) {
					Intent intent = new Intent(ChartActivity.this, UserListActivity.class);
					intent.putExtra("_id", userId);
					startActivityForResult(intent, 128);//128 = Pick a user to view additionally
				}
				break;
			case R.id.chart_menu_rawData:
				if(!chartTypes.isEmpty()) {
					int chartSelection = (int) chartTypes.get(0);
					// special case because of special ChartType "goals"
					if(chartSelection > -1 && chartSelection < 14) {
						// swap the showed values
						if(settingsNormalized[chartSelection] == 0) {
							settingsNormalized[chartSelection] = 1;
						}
						else {
							settingsNormalized[chartSelection] = 0;
						}
					}
					// The current window is captured before the reload so that buildSeriesMap can
					// put it back, which means switching between raw and normalized data keeps the
					// zoom. With chartMode 0 no chart exists yet and nothing is captured.
					switch(chartMode) {
						case 1:
							windowRestore = new double[] {
									chartRenderer.m(0),
									chartRenderer.o(0),
									chartRenderer.i(0),
									chartRenderer.k(0)
							};
							break;
						case 2:
							windowRestore = new double[] {
									chartRenderer.m(0),
									chartRenderer.o(0),
									chartRenderer.i(0),
									chartRenderer.k(0),
									chartRenderer.m(1),
									chartRenderer.o(1),
									chartRenderer.i(1),
									chartRenderer.k(1)
							};
							break;
					}
					startDataLoad(7);
				}
				break;
			case R.id.chart_menu_chartValues:
				if(chartView != null) {
					showChartValues = !showChartValues;
					applyRendererStyles();
					chartView.invalidate();
				}
				break;
			case R.id.chart_menu_extra:
				if(!chartTypes.isEmpty()) {
					int chartSelection = (int) chartTypes.get(0);
					// Only weight and BMI have goal overlays. For any other main type this item
					// does nothing, and onPrepareOptionsMenu also hides it.
					if(chartSelection == 0 || chartSelection == 1) {
						if(settingsExtra[chartSelection] == 0) {
							settingsExtra[chartSelection] = 1;
							// size is read before the loop, so appended overlays are not visited
							// again. Only the switched type gets its overlay: each 0 a 14, or each 1 a 15.
							int size = chartTypes.size();
							for(int i = 0; i < size; i++) {
								int chartSelected = (int) chartTypes.get(i);
								if(chartSelected == 0 && chartSelection == 0) { chartTypes.add(14); }
								if(chartSelected == 1 && chartSelection == 1) { chartTypes.add(15); }
							}
						}
						else {
							settingsExtra[chartSelection] = 0;
							// Walking backwards keeps the indices of unvisited entries valid while
							// matches are removed. Example: [0, 5, 14] with type 0 switched off
							// becomes [0, 5].
							int size = chartTypes.size();
							for(int i = size - 1; i >= 0; i--) {
								int chartSelected = (int) chartTypes.get(i);
								if((chartSelected == 14 && chartSelection == 0) || (chartSelected == 15 && chartSelection == 1)) {
									chartTypes.remove(i);
								}
							}
						}
						// The window is kept across the reload in the same way as in the raw-data
						// case.
						switch(chartMode) {
							case 1:
								windowRestore = new double[] {
										chartRenderer.m(0),
										chartRenderer.o(0),
										chartRenderer.i(0),
										chartRenderer.k(0)
								};
								break;
							case 2:
								windowRestore = new double[] {
										chartRenderer.m(0),
										chartRenderer.o(0),
										chartRenderer.i(0),
										chartRenderer.k(0),
										chartRenderer.m(1),
										chartRenderer.o(1),
										chartRenderer.i(1),
										chartRenderer.k(1)
								};
								break;
						}
						startDataLoad(7);
					}
				}
				break;
			case R.id.chart_menu_settings:
				Intent intent = new Intent(ChartActivity.this, ChartSettingsActivity.class);
				if(!chartTypes.isEmpty()) {
					intent.putExtra("dataType", (Serializable) chartTypes.get(0));
				}
				else {
					intent.putExtra("dataType", 0);
				}
				intent.putExtra("hideMeasuredBodyfat", hideMeasuredBodyfat);
				intent.putExtra("hasWeightGoal", hasWeightGoal);
				intent.putExtra("settingsExtra", settingsExtra);
				intent.putParcelableArrayListExtra("userList", users);
				if(customItemsFirstUser!=null && !customItemsFirstUser.isEmpty()) {
					intent.putParcelableArrayListExtra("customItemsFirstUser", customItemsFirstUser);
				}
				startActivityForResult(intent, 125);
				break;
			case R.id.chart_menu_chartExport:
				if(chartView != null) {
					String storeState = Environment.getExternalStorageState();// Check that we have write access to the SD card
					// The export mode opens only with mounted external storage. Otherwise a dialog
					// shows the storage state that was read.
					if(Environment.MEDIA_MOUNTED.equals(storeState)) {
						if(exportActionMode == null) { exportActionMode = startSupportActionMode(new ChartExportActionMode(this)); }
					}
					else {
						PositiveMessageDialog message_dialog = PositiveMessageDialog.newInstance(R.drawable.ic_dialog_no_sd_hl, R.string.ui_general_textNoSDCard, getString(R.string.general_textExternalStorageNoWritePermission, storeState), R.string.general_textOK);
						message_dialog.show(getSupportFragmentManager(), "dialog_CONFIRM");
					}
				}
				break;
			case R.id.chart_menu_help:
				PositiveMessageDialog about_dialog = PositiveMessageDialog.newInstance(R.drawable.ic_dialog_help_hl, R.string.general_textHelp, R.string.chart_helpText, R.string.general_textOK);
				about_dialog.show(getSupportFragmentManager(), "dialog_CONFIRM");// Show help dialog
				break;
			default:
				menuInteraction = super.onOptionsItemSelected(item);
		}
		return menuInteraction;
	}

	@Override
	protected void onPause() {
		if(adView != null) {
			adView.pause();
		}
		super.onPause();

		// The settings are written on every pause, under userId, which is -1 when no user was
		// given at start.
		WeightMeterDataAccess dataAccess = WeightMeterDataAccess.getInstance();
		ContentResolver resolver = getContentResolver();

		// save the normalized chart settings to the database
		dataAccess.updateUserSettingForUser(resolver, userId, 12, WeightMeterUtils.joinInts(settingsNormalized, ":"));

		// save the extra chart settings to the database
		dataAccess.updateUserSettingForUser(resolver, userId, 13, WeightMeterUtils.joinInts(settingsExtra, ":"));

		// save the type to display to the database
		int size = chartTypes.size();
		ArrayList filteredTypes = new ArrayList(size);
		for(int i = 0; i < size; i++) {
			int saveInt = (int) chartTypes.get(i);
			// filter the special charts for goals and use only acceptable values
			if(saveInt >= 0 && saveInt <= 13) { filteredTypes.add(saveInt); }
		}
		size = filteredTypes.size();
		int[] saveTypes;
		if(size > 0) {
			saveTypes = new int[size];
			for(int i = 0; i < size; i++) {
				saveTypes[i] = (int) filteredTypes.get(i);
			}
		}
		else {
			saveTypes = new int[] { 0 };
		}
		dataAccess.updateUserSettingForUser(resolver, userId, 20, WeightMeterUtils.joinInts(saveTypes, ":"));
	}

	/**
	 * Prepare the menu for drawing
	 *
	 * Dynamically switch between menu items
	 *
	 *  @param menu The menu
	 *  @return True if the menu was prepared
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// if exactly 1 user showed, allow adding data types
		int listSize = users.size();
		// With one user, add-data-type is visible and add-user moves to the overflow. With several
		// users, add-data-type is hidden and add-user goes on the bar, greyed out and disabled
		// from four users on.
		if(listSize == 1) {
			menu.findItem(R.id.chart_menu_addDataType).setVisible(true);
			MenuItem addUserTarget =  menu.findItem(R.id.chart_menu_addUser);
			MenuItemCompat.setShowAsAction(addUserTarget, MenuItem.SHOW_AS_ACTION_NEVER);
			addUserTarget.setEnabled(true);
		}
		else {
			menu.findItem(R.id.chart_menu_addDataType).setVisible(false);
			MenuItem addUserStub =  menu.findItem(R.id.chart_menu_addUser);
			MenuItemCompat.setShowAsAction(addUserStub, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			if(listSize > 3) {
				addUserStub.setIcon(R.drawable.ic_action_user_create_disabled);
				addUserStub.setEnabled(false);
			}
			else {
				addUserStub.setIcon(R.drawable.ic_action_user_create);
				addUserStub.setEnabled(true);
			}
		}

		if(showChartValues) {
			menu.findItem(R.id.chart_menu_chartValues).setTitle(R.string.general_textHideChartValues);
		}
		else {
			menu.findItem(R.id.chart_menu_chartValues).setTitle(R.string.general_textShowChartValues);
		}

		if(!chartTypes.isEmpty()) {
			// special settings for the extra chart settings, from user settings
			int chartSelection = (int) chartTypes.get(0);
			MenuItem extraSettings = menu.findItem(R.id.chart_menu_extra);
			switch(chartSelection) {
				case 0:
				case 1:
					// The goal item appears only for a weight or BMI main type when the first user
					// has weight goals. Its title reflects the current flag in settingsExtra.
					if(hasWeightGoal) {
						if(settingsExtra[chartSelection] == 1) {
							extraSettings.setTitle(R.string.chart_hideGoal);
						}
						else {
							extraSettings.setTitle(R.string.chart_showGoal);
						}
						extraSettings.setVisible(true);
					}
					else {
						extraSettings.setVisible(false);
					}
					break;
				default:
					extraSettings.setVisible(false);
					break;
			}
			// special case because of special ChartType "goals"
			if(chartSelection > -1 && chartSelection < 14) {
				MenuItem rawData = menu.findItem(R.id.chart_menu_rawData);
				// A flag of 0 shows the item as the switch to normalized data, and 1 shows it as
				// the switch to raw data.
				if(settingsNormalized[chartSelection] == 0) {
					rawData.setTitle(R.string.chart_normalizedData);
				}
				else {
					rawData.setTitle(R.string.chart_rawData);
				}
			}
		}
		else {
			menu.findItem(R.id.chart_menu_extra).setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Action modes flagged in onSaveInstanceState are reopened. Custom items are passed here
		// whatever the number of users, unlike in the menu handlers.
		if(savedInstanceState.containsKey("actionModeSetDataType") && savedInstanceState.getBoolean("actionModeSetDataType")) {
			if(setDataTypeActionMode == null) { setDataTypeActionMode = startSupportActionMode(new DataTypePickerActionMode(this, customItemsFirstUser)); }
		}
		if(savedInstanceState.containsKey("actionModeAddDataType") && savedInstanceState.getBoolean("actionModeAddDataType")) {
			if(addDataTypeActionMode == null) { addDataTypeActionMode = startSupportActionMode(new DataTypeAddActionMode(this, chartTypes, customItemsFirstUser)); }
		}
	}

	/**
	 * Prepare UI for use
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity with ItemPickerDialogFragment on every resume. onItemPicked is
		// the method that then receives the timespan picks.
		ItemPickerDialogFragment.bindListener(this);
		if(adView != null) {
			adView.resume();
		}
	}

	/**
	 * Save the state
	 *
	 * @param saveState State needed to reload the app
	 */
	@Override
	protected void onSaveInstanceState(Bundle saveState) {
		super.onSaveInstanceState(saveState);
		saveState.putLong("_id", userId);

		// The lists are stored only when they are non-empty, and onCreate fills in the defaults
		// for missing keys.
		if(users != null && !users.isEmpty()) {
			saveState.putParcelableArrayList("userList", users);
		}
		if(chartTypes != null && !chartTypes.isEmpty()) {
			saveState.putIntegerArrayList("chartType", (ArrayList) chartTypes);
		}
		if(customItemsFirstUser!=null && !customItemsFirstUser.isEmpty()) {
			saveState.putParcelableArrayList("customItemsFirstUser", customItemsFirstUser);
		}

		if(settingsNormalized != null) {
			saveState.putIntArray("settingsNormalized", settingsNormalized);
		}
		if(settingsExtra != null) {
			saveState.putIntArray("settingsExtra", settingsExtra);
		}

		// Only the fact that a mode is open is saved. onRestoreInstanceState builds the modes
		// anew.
		if(setDataTypeActionMode != null) { saveState.putBoolean("actionModeSetDataType", true); }
		if(addDataTypeActionMode != null) { saveState.putBoolean("actionModeAddDataType", true); }

		// The window shape follows chartMode: four values for one scale, eight for two, and none
		// when no chart has been rendered since the last load.
		switch(chartMode) {
			case 1:
				saveState.putDoubleArray("currentWindow", new double[] {
						chartRenderer.m(0),
						chartRenderer.o(0),
						chartRenderer.i(0),
						chartRenderer.k(0)
				});
				break;
			case 2:
				saveState.putDoubleArray("currentWindow", new double[] {
						chartRenderer.m(0),
						chartRenderer.o(0),
						chartRenderer.i(0),
						chartRenderer.k(0),
						chartRenderer.m(1),
						chartRenderer.o(1),
						chartRenderer.i(1),
						chartRenderer.k(1)
				});
				break;
		}

		saveState.putBoolean("zoomTap", zoomTap);

		saveState.putBoolean("showChartPointsAndValues", showChartValues);
	}

	/**
	 * Starts an action mode and refreshes it at once.
	 */
	@Override
	public ActionMode startSupportActionMode(ActionMode.Callback callback) {
		// Invalidating right away makes the callback prepare its menu at once, so a newly started
		// mode shows its current state.
		ActionMode mActionMode = super.startSupportActionMode(callback);
		if (mActionMode != null) {
			mActionMode.invalidate();
		}
		return mActionMode;
	}

	/**
	 * Finds the first and last record ids of a user for the given timespan.
	 */
	WeightSelectionChart fetchSelection(WeightSelectionChart chart, int selection) {
		// The result starts with only the user id, and the start and end ids are set below. With a
		// null cursor they stay as the constructor left them.
		WeightSelectionChart result = new WeightSelectionChart(chart.getUserId());

		switch(selection) {
			// Selections 0 to 4 define a window reaching back from today. Every other value,
			// including 5, takes the all-records branch.
			case 0:// one week
			case 1:// one month
			case 2:// three months
			case 3:// six months
			case 4:// one year
				Log.d(TAG, "fetching selection= " + selection + " for userId=" + result.getUserId());
				String[] selectionArgsCount = new String[] {
						String.valueOf(result.getUserId())
				};
				String[] projectionID = new String[] {
						"_id",
						"date"
				};
				Cursor cursorWeightRecordID = getContentResolver().query(WeightRecords.contentUri, projectionID, "_id_user=?", selectionArgsCount, "date DESC");
				if(cursorWeightRecordID != null) {
					int cursorWeightRecordIDCount = cursorWeightRecordID.getCount();
					// No records at all are marked with ALTERNATE_ID. A single record outside the
					// window is marked with OTHER_ID, and a single record whose date cannot be
					// parsed is marked with DEFAULT_ID.
					if(cursorWeightRecordIDCount == 0) {
						result.setWeightSelectionStartId(WeightSelection.ALTERNATE_ID);
						result.setWeightSelectionEndId(WeightSelection.ALTERNATE_ID);
					}
					else if(cursorWeightRecordIDCount == 1) {
						Calendar startDate = Calendar.getInstance();
						startDate.setTimeZone(TimeZone.getDefault());
						Calendar endDate = Calendar.getInstance();
						endDate.setTimeZone(TimeZone.getDefault());

						// endDate is now moved back by the span and startDate is tomorrow, both
						// cut to midnight local time. Example: at 14:00 on day D with selection 1,
						// the window is strictly after midnight one month before D and strictly
						// before midnight at the start of D+1.
						endDate.setTime(startDate.getTime());
						switch(selection) {
							case 0:
								endDate.add(Calendar.WEEK_OF_YEAR, -1);
								break;
							case 1:
								endDate.add(Calendar.MONTH, -1);
								break;
							case 2:
								endDate.add(Calendar.MONTH, -3);
								break;
							case 3:
								endDate.add(Calendar.MONTH, -6);
								break;
							default:
								endDate.add(Calendar.YEAR, -1);
								break;
						}
						startDate.add(Calendar.DAY_OF_WEEK, 1);// add one day, since records are only stored to days

						startDate.set(Calendar.HOUR_OF_DAY, 0);
						startDate.set(Calendar.MINUTE, 0);
						startDate.set(Calendar.SECOND, 0);
						startDate.set(Calendar.MILLISECOND, 0);

						endDate.set(Calendar.HOUR_OF_DAY, 0);
						endDate.set(Calendar.MINUTE, 0);
						endDate.set(Calendar.SECOND, 0);
						endDate.set(Calendar.MILLISECOND, 0);

						cursorWeightRecordID.moveToFirst();// records are stored in GMT
						long recordIdFirst = cursorWeightRecordID.getLong(cursorWeightRecordID.getColumnIndex("_id"));
						String bdateFirst = cursorWeightRecordID.getString(cursorWeightRecordID.getColumnIndex("date"));
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
						format.setTimeZone(TimeZone.getTimeZone("GMT"));
						// The stored text is parsed as GMT and compared in local time. A record
						// dated exactly at endDate's midnight is not after it and so falls
						// outside.
						try {
							Calendar checkDate = Calendar.getInstance();
							checkDate.setTimeZone(TimeZone.getTimeZone("GMT"));
							checkDate.setTime(format.parse(bdateFirst));
							checkDate.setTimeZone(TimeZone.getDefault());
							if(checkDate.after(endDate) && checkDate.before(startDate)) {
								// the one record lies within the timespan
								result.setWeightSelectionStartId(recordIdFirst);
								result.setWeightSelectionEndId(recordIdFirst);
							}
							else {
								result.setWeightSelectionStartId(WeightSelection.OTHER_ID);
								result.setWeightSelectionEndId(WeightSelection.OTHER_ID);
							}
						}
						catch(ParseException pe) {
							result.setWeightSelectionStartId(WeightSelection.DEFAULT_ID);
							result.setWeightSelectionEndId(WeightSelection.DEFAULT_ID);
						}
					}
					else {
						Calendar startDate = Calendar.getInstance();
						startDate.setTimeZone(TimeZone.getDefault());
						Calendar endDate = Calendar.getInstance();
						endDate.setTimeZone(TimeZone.getDefault());

						endDate.setTime(startDate.getTime());
						switch(selection) {
							case 0:
								endDate.add(Calendar.WEEK_OF_YEAR, -1);
								break;
							case 1:
								endDate.add(Calendar.MONTH, -1);
								break;
							case 2:
								endDate.add(Calendar.MONTH, -3);
								break;
							case 3:
								endDate.add(Calendar.MONTH, -6);
								break;
							default:
								endDate.add(Calendar.YEAR, -1);
								break;
						}
						startDate.add(Calendar.DAY_OF_WEEK, 1);// add one day, since records are only stored to days

						startDate.set(Calendar.HOUR_OF_DAY, 0);
						startDate.set(Calendar.MINUTE, 0);
						startDate.set(Calendar.SECOND, 0);
						startDate.set(Calendar.MILLISECOND, 0);

						endDate.set(Calendar.HOUR_OF_DAY, 0);
						endDate.set(Calendar.MINUTE, 0);
						endDate.set(Calendar.SECOND, 0);
						endDate.set(Calendar.MILLISECOND, 0);

						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
						format.setTimeZone(TimeZone.getTimeZone("GMT"));

						// DEFAULT_ID marks that no record in the window has been found yet.
						long recordIdFirst = WeightSelection.DEFAULT_ID;
						long recordIdLast = WeightSelection.DEFAULT_ID;

						// table is ordered by date descending
						// scan for the first record within the timespan
						int recordIdIndex = cursorWeightRecordID.getColumnIndex("_id");
						int recordDateIndex = cursorWeightRecordID.getColumnIndex("date");
						Calendar runWeightRecordCalendar = Calendar.getInstance();
						TimeZone storeTimeZone = TimeZone.getTimeZone("GMT");
						TimeZone useTimeZone = TimeZone.getDefault();
						// The cursor starts before the first row, so moveToNext visits the newest
						// record first. Records dated after the window are passed over, and the
						// first one inside it is the newest match.
						while(cursorWeightRecordID.moveToNext()) {
							long recordId = cursorWeightRecordID.getLong(recordIdIndex);
							String bdate = cursorWeightRecordID.getString(recordDateIndex);
							try {
								runWeightRecordCalendar.setTimeZone(storeTimeZone);
								runWeightRecordCalendar.setTime(format.parse(bdate));
								runWeightRecordCalendar.setTimeZone(useTimeZone);
								if(runWeightRecordCalendar.after(endDate) && runWeightRecordCalendar.before(startDate)) {
									recordIdFirst = recordId;
									recordIdLast = recordId;
									break;
								}
							}
							catch(ParseException pe) {
								Log.e(TAG, pe.toString());
							}
						}

						// The scan continues from that row and stops at the first record older
						// than the window. The start id therefore holds the newest matching record
						// and the end id the oldest, while the all-records branch below stores
						// oldest first. A row whose date cannot be parsed is logged and skipped.
						if(recordIdFirst != WeightSelection.DEFAULT_ID) {
							// continue from the first match until a record leaves the timespan
							while(cursorWeightRecordID.moveToNext()) {
								long recordId = cursorWeightRecordID.getLong(recordIdIndex);
								String bdate = cursorWeightRecordID.getString(recordDateIndex);
								try {
									runWeightRecordCalendar.setTimeZone(storeTimeZone);
									runWeightRecordCalendar.setTime(format.parse(bdate));
									runWeightRecordCalendar.setTimeZone(useTimeZone);
									if(runWeightRecordCalendar.after(endDate) && runWeightRecordCalendar.before(startDate)) {
										recordIdLast = recordId;
									}
									else {
										break;
									}
								}
								catch(ParseException pe) {
									Log.e(TAG, pe.toString());
								}
							}
							result.setWeightSelectionStartId(recordIdFirst);
							result.setWeightSelectionEndId(recordIdLast);
						}
						else {
							result.setWeightSelectionStartId(WeightSelection.OTHER_ID);
							result.setWeightSelectionEndId(WeightSelection.OTHER_ID);
						}
					}

					cursorWeightRecordID.close();
				}
				break;
			case 5:// all
			default:
				Log.d(TAG, "fetching all records, for userId=" + result.getUserId());
				String[] selectionArgsList = new String[] {
						String.valueOf(result.getUserId())
				};
				String[] columnsIDs = new String[] {
						"_id"
				};
				// The rows are sorted by ascending date, so the first row is the oldest record and
				// the last row the newest.
				Cursor cursorIDs = getContentResolver().query(WeightRecords.contentUri, columnsIDs, "_id_user=?", selectionArgsList, "date ASC");
				if(cursorIDs != null) {
					int selectionCount = cursorIDs.getCount();
					if(selectionCount == 0) {
						result.setWeightSelectionStartId(WeightSelection.ALTERNATE_ID);
						result.setWeightSelectionEndId(WeightSelection.ALTERNATE_ID);
					}
					else if(selectionCount == 1) {
						cursorIDs.moveToFirst();
						long onlyId = cursorIDs.getLong(cursorIDs.getColumnIndex("_id"));
						result.setWeightSelectionStartId(onlyId);
						result.setWeightSelectionEndId(onlyId);
					}
					else {
						cursorIDs.moveToFirst();
						long firstId = cursorIDs.getLong(cursorIDs.getColumnIndex("_id"));
						cursorIDs.moveToLast();
						long lastId = cursorIDs.getLong(cursorIDs.getColumnIndex("_id"));
						result.setWeightSelectionStartId(firstId);
						result.setWeightSelectionEndId(lastId);
					}
					cursorIDs.close();
				}
				break;
		}
		return result;
	}

	/**
	 * Fetch data records and load the chart.
	 */
	private void startDataLoad(int timespanId) {
		// The menu is rebuilt right away so its titles and visibility follow the new fields before
		// any data arrives.
		supportInvalidateOptionsMenu();
		// The unit and goal flags come from the first user. With no users left, the previous
		// values stay and are passed on.
		if(users.size() > 0) {
			User user = WeightMeterDataAccess.getInstance().getUser(getContentResolver(), ((WeightSelectionChart) users.get(0)).getUserId());
			weightUnit = user.getWeightUnit();
			hideMeasuredBodyfat = user.getWeightRecordHideMeasuredBodyfat() == 1;
			hasWeightGoal = user.hasWeightGoals();
		}
		// Until renderChart runs again, no window is captured from the renderer, because its
		// ranges may belong to the previous chart.
		chartMode = 0;
		ChartDataTask loadChartDataTask = new ChartDataTask(this, users, chartTypes, weightUnit, timespanId);
		loadChartDataTask.execute();
	}

	/**
	 * The request is ignored when it matches the single main type already shown. Example: [0, 14]
	 * with a request for 0 returns, because the overlay does not count as a second type, while [0,
	 * 5] with the same request resets and reloads.
	 */
	void setChartType(int chartType, boolean clear) {
		// only change if items on the pick list ARE NOT equal
		if(!chartTypes.isEmpty()) {
			if((int) chartTypes.get(0) != chartType || hasMultipleChartTypes()) {
				boolean clearTypes = clear;
				addChartType(chartType, clearTypes);
			}
			else {
				return;
			}
		}
		else {
			boolean clearTypes = clear;
			addChartType(chartType, clearTypes);
		}
		startDataLoad(7);
	}

	/**
	 * Hides the chart and shows the progress bar with the text and without an icon, the loading
	 * counterpart of showStatusMessage.
	 */
	void showStatusText(String text) {
		if(chartContainer.getVisibility() != View.GONE) { chartContainer.setVisibility(View.GONE); }
		if(statusLayout.getVisibility() != View.VISIBLE) { statusLayout.setVisibility(View.VISIBLE); }
		if(progressBar.getVisibility() != View.VISIBLE) { progressBar.setVisibility(View.VISIBLE); }
		progressText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		progressText.setText(text);
	}

	private void showToast(String text, int length) {
		if(toast == null) {
			toast = Toast.makeText(this, "", length);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		}
		toast.setText(text);
		toast.setDuration(length);
		toast.show();
	}

	@SuppressLint("NewApi")
	void renderChart(ArrayList customItems) {
		// Stored before buildSeriesMap, which reads custom types through this list.
		customItemsFirstUser = customItems;// setup custom items
		Map<Integer, ChartSettings> chartSettingsList = buildSeriesMap();// add data
		boolean isMultipleChart = false;
		if(!chartSettingsList.isEmpty()) {
			// One settings group can still hold several types. Example: [0, 14] shares the weight
			// group and gets the group's own titles, while [0, 5] with a weight-type custom item
			// also shares it but counts as several types and is titled with the first user's name.
			if(chartSettingsList.size() == 1) {
				chartRenderer.a(chartMargins);
				if(hasMultipleChartTypes()) {
					// multiple data types on one axis => single-axis chart
					// legend
					if(!users.isEmpty()) {
						chartRenderer.a(WeightMeterDataAccess.getInstance().getUser(getContentResolver(), ((WeightSelectionChart) users.get(0)).getUserId()).getName());
					}
					else {
						chartRenderer.a("");
					}
					for(ChartSettings chartSettings : chartSettingsList.values()) {
						chartRenderer.a(chartSettings.titleYScaleMulti, chartSettings.scaleXNo);
					}

				}
				else {
					// single data type with maybe multiple lines of multiple users => single-axis chart
					// legend
					for(ChartSettings chartSettings : chartSettingsList.values()) {
						chartRenderer.a(chartSettings.titleChart);
						chartRenderer.a(chartSettings.titleYScaleSingle, 0);
					}
				}
			}
			else {
				// multiple data types => multi-axis chart
				isMultipleChart = true;
				chartRenderer.a(chartMarginsMulti);
				// legend
				if(!users.isEmpty()) {
					chartRenderer.a(WeightMeterDataAccess.getInstance().getUser(getContentResolver(), ((WeightSelectionChart) users.get(0)).getUserId()).getName());
				}
				else {
					chartRenderer.a("");
				}
				for(ChartSettings chartSettings : chartSettingsList.values()) {
					chartRenderer.a(chartSettings.titleYScaleMulti, chartSettings.scaleXNo);
				}
			}
		}
		else {
			chartRenderer.a(chartMargins);
			chartRenderer.a("");
			chartRenderer.a("", 0);
		}

		// The chart view is created only once. Later calls reuse it with the updated dataset and
		// renderer.
		if(chartView == null) {
			// In these patterns '' gives a literal apostrophe, so the year shows as two digits
			// after an apostrophe. Setting 1 starts with the month, 2 starts with the year, and
			// any other value uses day first.
			String dateFormat = "dd MMM ''yy";
			if(users.size() > 0) {
				switch(WeightMeterDataAccess.getInstance().getUser(getContentResolver(), ((WeightSelectionChart) users.get(0)).getUserId()).getDateFormat()) {
					case 0:
						dateFormat = "dd MMM ''yy";
						break;
					case 1:
						dateFormat = "MMM dd ''yy";
						break;
					case 2:
						dateFormat = "''yy MMM dd";
						break;
					default:
						dateFormat = "dd MMM ''yy";
						break;
				}
			}
			chartView = ChartFactory.getTimeChartView(this, chartDataset, chartRenderer, dateFormat);
			chartView.setOnTouchListener(new ChartTouchListener(this));
			// This local layout is the one that receives the chart, while the field of the same
			// name is the outer container that is made visible below.
			LinearLayout chartContainer = (LinearLayout) findViewById(R.id.chart_layoutChart);
			chartContainer.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		// Setting the mode last lets later menu actions and saves capture the window of the chart
		// now on screen.
		chartMode = isMultipleChart ? 2:1;
		if(statusLayout.getVisibility() != View.GONE) { statusLayout.setVisibility(View.GONE); }
		if(chartContainer.getVisibility() != View.VISIBLE) { chartContainer.setVisibility(View.VISIBLE); }
		chartView.invalidate();// update the appearance
	}

	/**
	 * Prepares all data series and data for the chart view.
	 *
	 * @return The chart settings for each loaded item type
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, ChartSettings> buildSeriesMap() {
		int user_preference_weight_units = weightUnit;
		int user_count = users.size();
		int chartTypesListSize = chartTypes.size();
		// The series count is read once at the start. With none, the x range falls back to a span
		// around today.
		int chartRendererSize = chartDataset.a();
		// Keys are unit groups: 0 BMI, 1 body fat, 3 weight, and for custom items their type. A
		// new group's scale number is the map size at creation, so the first group gets 0 and the
		// second gets 1.
		Map<Integer, ChartSettings> chartSettingsList = new HashMap();

		WeightMeterDataAccess dataAccess = WeightMeterDataAccess.getInstance();
		ContentResolver resolver = getContentResolver();

		for(int chartTypesListCounter = 0; chartTypesListCounter < chartTypesListSize; chartTypesListCounter++) {
			int chartType = (int) chartTypes.get(chartTypesListCounter);
			ChartSettings chartSettings;

			switch(chartType) {
				case 1:
					for(int user_counter = 0; user_counter < user_count; user_counter++) {
						chartSettings = chartSettingsList.get(0);
						if(chartSettings == null) {
							chartSettings = new ChartSettings(
									0, 1, chartSettingsList.size(),
									getString(R.string.general_textBmi),
									getString(R.string.statisticCharts_Y_bmi),
									String.format("%s [%s]", customItemTypes[0], customItemSubtypes[0][1]));
							chartSettingsList.put(0, chartSettings);
						}

						double dailyAggregatedBmiMinValue = ((WeightSelectionChart) users.get(user_counter)).getMinValue(chartType);
						double dailyAggregatedBmiMaxValue = ((WeightSelectionChart) users.get(user_counter)).getMaxValue(chartType);

						// Both sentinels mean that the user has no value for this type and leave
						// the group's range untouched.
						if(dailyAggregatedBmiMinValue != Double.MIN_VALUE) {
							if(dailyAggregatedBmiMinValue < chartSettings.minY) {
								chartSettings.minY = dailyAggregatedBmiMinValue;
							}
						}
						if(dailyAggregatedBmiMaxValue != Double.MAX_VALUE) {
							if(dailyAggregatedBmiMaxValue > chartSettings.maxY) {
								chartSettings.maxY = dailyAggregatedBmiMaxValue;
							}
						}
					}
					break;
				case 2:
				case 3:
					for(int user_counter = 0; user_counter < user_count; user_counter++) {
						chartSettings = chartSettingsList.get(1);
						if(chartSettings == null) {
							chartSettings = new ChartSettings(
									1, 0, chartSettingsList.size(),
									getString(R.string.chart_title_bodyfat),
									getString(R.string.statisticCharts_Y_bodyfat),
									String.format("%s [%s]", customItemTypes[1], customItemSubtypes[1][0]));
							chartSettingsList.put(1, chartSettings);
						}

						double dailyAggregatedBodyfatMinValue = ((WeightSelectionChart) users.get(user_counter)).getMinValue(chartType);
						double dailyAggregatedBodyfatMaxValue = ((WeightSelectionChart) users.get(user_counter)).getMaxValue(chartType);

						if(dailyAggregatedBodyfatMinValue != Double.MIN_VALUE) {
							if(dailyAggregatedBodyfatMinValue < chartSettings.minY) {
								chartSettings.minY = dailyAggregatedBodyfatMinValue;
							}
						}
						if(dailyAggregatedBodyfatMaxValue != Double.MAX_VALUE) {
							if(dailyAggregatedBodyfatMaxValue > chartSettings.maxY) {
								chartSettings.maxY = dailyAggregatedBodyfatMaxValue;
							}
						}
					}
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
					// Custom items are read from the first user only, and a type beyond that
					// user's list is skipped instead of adding a group.
					if(users == null || users.size() < 1 || customItemsFirstUser == null || chartType - 4 >= customItemsFirstUser.size()) {
						break;
					}
					CustomItemParcel customItem = (CustomItemParcel) customItemsFirstUser.get(chartType - 4);
					chartSettings = chartSettingsList.get(customItem.getType());
					if(chartSettings == null) {
						String subtypeString = String.format("%s [%s]", customItemTypes[customItem.getType()], customItemSubtypes[customItem.getType()][customItem.getSubtype()]);
						chartSettings = new ChartSettings(
								customItem.getType(), customItem.getSubtype(), chartSettingsList.size(),
								customItem.getName(),
								subtypeString,
								subtypeString);
						chartSettingsList.put(customItem.getType(), chartSettings);
					}

					double dailyAggregateCustomFieldMinValue = ((WeightSelectionChart) users.get(0)).getMinValue(chartType);
					double dailyAggregateCustomFieldMaxValue = ((WeightSelectionChart) users.get(0)).getMaxValue(chartType);

					if(dailyAggregateCustomFieldMinValue != Double.MIN_VALUE) {
						if(dailyAggregateCustomFieldMinValue < chartSettings.minY) {
							chartSettings.minY = dailyAggregateCustomFieldMinValue;
						}
					}
					if(dailyAggregateCustomFieldMaxValue != Double.MAX_VALUE) {
						if(dailyAggregateCustomFieldMaxValue > chartSettings.maxY) {
							chartSettings.maxY = dailyAggregateCustomFieldMaxValue;
						}
					}
					break;
				case 14:
					for(int user_counter = 0; user_counter < user_count; user_counter++) {
						User goalWeightUser = dataAccess.getUser(resolver, ((WeightSelectionChart) users.get(user_counter)).getUserId());
						// Users without weight goals add nothing, so the overlay may create no
						// group at all.
						if(!goalWeightUser.hasWeightGoals()) {
							continue;
						}

						chartSettings = chartSettingsList.get(3);
						if(chartSettings == null) {
							String goalWeightMinYText;
							if(user_preference_weight_units<0 || user_preference_weight_units>customItemSubtypes[3].length-1) {
								goalWeightMinYText = getString(R.string.statisticCharts_Y_weight, "-");
							}
							else {
								goalWeightMinYText = getString(R.string.statisticCharts_Y_weight, customItemSubtypes[3][user_preference_weight_units]);
							}
							chartSettings = new ChartSettings(
									3, user_preference_weight_units, chartSettingsList.size(),
									getString(R.string.general_textWeight),
									goalWeightMinYText,
									String.format("%s [%s]", customItemTypes[3], customItemSubtypes[3][user_preference_weight_units]));
							chartSettingsList.put(3, chartSettings);
						}

						boolean historicGoals = false;
						List<WeightGoal> goalWeightUserGoalWeightList = goalWeightUser.getWeightGoalList();
						final int goalsCount = goalWeightUserGoalWeightList.size();
						for(int goalCount = 0; goalCount < goalsCount; goalCount++) {
							if(goalWeightUserGoalWeightList.get(goalCount).hasDate()) {
								historicGoals = true;
								break;
							}
						}

						// The nearest goal is used, or the last goal in the list when none is
						// found. If no goal carries a date, only that goal widens the range.
						// Otherwise every dated goal does, plus that goal when it is undated.
						WeightGoal weightGoal = goalWeightUser.getWeightGoal(WeightGoal.findNearestParcelIndex(this,
								goalWeightUser.getWeightGoalParcels(),
								goalWeightUser.getUserId(),
								goalWeightUser.getStartWeight(),
								goalWeightUser.getStartWeightDate()));
						if(weightGoal == null) {
							weightGoal = goalWeightUserGoalWeightList.get(goalsCount - 1);
						}
						if(!historicGoals) {
							double goalWeightValue = weightGoal.getGoalWeight();

							if(goalWeightValue < chartSettings.minY) {
								chartSettings.minY = goalWeightValue;
							}
							if(goalWeightValue > chartSettings.maxY) {
								chartSettings.maxY = goalWeightValue;
							}
						}
						else {
							/* Find min/max of all dated goals, then of the current goal */
							WeightGoal goalHistoric;
							for(int goalCount = 0; goalCount < goalsCount; goalCount++) {
								goalHistoric = goalWeightUserGoalWeightList.get(goalCount);
								if(!goalHistoric.hasDate()) {
									continue;
								}
								// data to track the min-max range of goals
								double goalWeightValue = goalHistoric.getGoalWeight();
								if(goalWeightValue < chartSettings.minY) {
									chartSettings.minY = goalWeightValue;
								}
								if(goalWeightValue > chartSettings.maxY) {
									chartSettings.maxY = goalWeightValue;
								}
							}

							if(!weightGoal.hasDate()) {
								// data to track the min-max range of start and goal
								double goalWeightValue = weightGoal.getGoalWeight();
								if(goalWeightValue < chartSettings.minY) {
									chartSettings.minY = goalWeightValue;
								}
								if(goalWeightValue > chartSettings.maxY) {
									chartSettings.maxY = goalWeightValue;
								}
							}
						}
					}
					break;
				case 15:
					for(int user_counter = 0; user_counter < user_count; user_counter++) {
						User bmiUser = dataAccess.getUser(resolver, ((WeightSelectionChart) users.get(user_counter)).getUserId());
						// The BMI overlay also needs a stored height, because each goal weight is
						// turned into a BMI with that height.
						if(!bmiUser.hasWeightGoals() || !bmiUser.hasHeight()) { continue; }

						chartSettings = chartSettingsList.get(0);
						if(chartSettings == null) {
							chartSettings = new ChartSettings(
									0, 1, chartSettingsList.size(),
									getString(R.string.general_textBmi),
									getString(R.string.statisticCharts_Y_bmi),
									String.format("%s [%s]", customItemTypes[0], customItemSubtypes[0][1]));
							chartSettingsList.put(0, chartSettings);
						}

						boolean historicGoals = false;
						List<WeightGoal> bmiUserGoalsList = bmiUser.getWeightGoalList();
						final int goalsCount = bmiUserGoalsList.size();
						for(int goalCount = 0; goalCount < goalsCount; goalCount++) {
							if(bmiUserGoalsList.get(goalCount).hasDate()) {
								historicGoals = true;
								break;
							}
						}

						WeightGoal weightGoal = bmiUser.getWeightGoal(WeightGoal.findNearestParcelIndex(this, bmiUser.getWeightGoalParcels(),
								bmiUser.getUserId(),
								bmiUser.getStartWeight(),
								bmiUser.getStartWeightDate()));
						if(weightGoal == null) {
							weightGoal = bmiUserGoalsList.get(goalsCount - 1);
						}
						if(!historicGoals) {
							double goalBmiValue = UnitConverter.calculateBmi(weightGoal.getGoalWeight(),
									bmiUser.getHeight());

							if(goalBmiValue < chartSettings.minY) {
								chartSettings.minY = goalBmiValue;
							}
							if(goalBmiValue > chartSettings.maxY) {
								chartSettings.maxY = goalBmiValue;
							}
						}
						else {
							/* Find min/max of all dated goals, then of the current goal */
							WeightGoal goalHistoric;
							for(int goalCount = 0; goalCount < goalsCount; goalCount++) {
								goalHistoric = bmiUserGoalsList.get(goalCount);
								if(!goalHistoric.hasDate()) {
									continue;
								}
								// data to track the min-max range of bmi goals
								double goalBmiValue = UnitConverter.calculateBmi(goalHistoric.getGoalWeight(),
										bmiUser.getHeight());
								if(goalBmiValue < chartSettings.minY) {
									chartSettings.minY = goalBmiValue;
								}
								if(goalBmiValue > chartSettings.maxY) {
									chartSettings.maxY = goalBmiValue;
								}
							}

							if(!weightGoal.hasDate()) {
								// data to track the min-max range of bmi start and bmi goal
								double goalBmiValue = UnitConverter.calculateBmi(weightGoal.getGoalWeight(),
										bmiUser.getHeight());
								if(goalBmiValue < chartSettings.minY) {
									chartSettings.minY = goalBmiValue;
								}
								if(goalBmiValue > chartSettings.maxY) {
									chartSettings.maxY = goalBmiValue;
								}
							}
						}
					}
					break;
				default:
					for(int user_counter = 0; user_counter < user_count; user_counter++) {
						chartSettings = chartSettingsList.get(3);
						if(chartSettings == null) {
							String weightMinYText;
							if(user_preference_weight_units<0 || user_preference_weight_units>customItemSubtypes[3].length-1) {
								weightMinYText = getString(R.string.statisticCharts_Y_weight, "-");
							}
							else {
								weightMinYText = getString(R.string.statisticCharts_Y_weight, customItemSubtypes[3][user_preference_weight_units]);
							}
							chartSettings = new ChartSettings(
									3, user_preference_weight_units, chartSettingsList.size(),
									getString(R.string.general_textWeight),
									weightMinYText,
									String.format("%s [%s]", customItemTypes[3], customItemSubtypes[3][user_preference_weight_units]));
							chartSettingsList.put(3, chartSettings);
						}

						// Weight values are always read with type 0, whatever code reached this
						// default branch.
						double dailyAggregatedMinWeightValue = ((WeightSelectionChart) users.get(user_counter)).getMinValue(0);
						double dailyAggregatedMaxWeightValue = ((WeightSelectionChart) users.get(user_counter)).getMaxValue(0);

						if(dailyAggregatedMinWeightValue != Double.MIN_VALUE) {
							if(dailyAggregatedMinWeightValue < chartSettings.minY) {
								chartSettings.minY = dailyAggregatedMinWeightValue;
							}
						}
						if(dailyAggregatedMaxWeightValue != Double.MAX_VALUE) {
							if(dailyAggregatedMaxWeightValue > chartSettings.maxY) {
								chartSettings.maxY = dailyAggregatedMaxWeightValue;
							}
						}
					}
					break;
			}
		}

		// Fix rendering for one label series only
		if(!chartSettingsList.isEmpty()) {
			int validSets = 0;
			for(ChartSettings chartSettings : chartSettingsList.values()) { if(chartSettings.isValid()) { validSets++; } }
			// When no group is valid, scale 0 gets the range 0 to 10, and a toast names the main
			// type, using a plural form chosen by the number of users.
			if(validSets == 0) {
				// no data, reset to a default range
				chartRenderer.c(0.0, 0);
				chartRenderer.d(10.0, 0);
				String messageNoData;
				switch((int) chartTypes.get(0)) {
					case 1:
						messageNoData = getResources().getQuantityString(R.plurals.statisticCharts_noDataBmi, user_count);
						break;
					case 2:
					case 3:
						messageNoData = getResources().getQuantityString(R.plurals.statisticCharts_noDataBodyfat, user_count);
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
						// The no-data text names the custom item only when its index is within the
						// first user's list.
						if(customItemsFirstUser != null && ((int) chartTypes.get(0)) - 4 < customItemsFirstUser.size()) {
							messageNoData = getString(R.string.statisticCharts_noCustomDataAvailable, ((CustomItemParcel) customItemsFirstUser.get(((int) chartTypes.get(0)) - 4)).getName());
						}
						else {
							messageNoData = getString(R.string.statisticCharts_noDataAvailable);
						}
						break;
					default:
						messageNoData = getResources().getQuantityString(R.plurals.statisticCharts_noDataWeight, user_count);
						break;
				}
				showToast(messageNoData, Toast.LENGTH_LONG);
			}
			else {
				for(ChartSettings chartSettings : chartSettingsList.values()) {
					if(!chartSettings.isValid()) { continue; }
					switch(chartSettings.type) {
						case 1:
							// Each value is converted from a fixed source unit to the group's
							// subtype and then padded by 2.5% below and above. Example: converted
							// values 80 and 100 become 78 and 102.5.
							chartSettings.minY = UnitConverter.convertPercentage(chartSettings.minY) * 0.975;
							chartSettings.maxY = UnitConverter.convertPercentage(chartSettings.maxY) * 1.025;
							break;
						case 2:
							chartSettings.minY = UnitConverter.convertLength(chartSettings.minY, 4,
									chartSettings.subType) * 0.975;
							chartSettings.maxY = UnitConverter.convertLength(chartSettings.maxY, 4,
									chartSettings.subType) * 1.025;
							break;
						case 3:
							chartSettings.minY = UnitConverter.convertWeight(chartSettings.minY, 5,
									chartSettings.subType) * 0.975;
							chartSettings.maxY = UnitConverter.convertWeight(chartSettings.maxY, 5,
									chartSettings.subType) * 1.025;
							break;
						case 4:
							chartSettings.minY = UnitConverter.convertEnergy(chartSettings.minY, 2,
									chartSettings.subType) * 0.975;
							chartSettings.maxY = UnitConverter.convertEnergy(chartSettings.maxY, 2,
									chartSettings.subType) * 1.025;
							break;
						case 5:
							chartSettings.minY = UnitConverter.convertVolume(chartSettings.minY, 3,
									chartSettings.subType) * 0.975;
							chartSettings.maxY = UnitConverter.convertVolume(chartSettings.maxY, 3,
									chartSettings.subType) * 1.025;
							break;
						case 6:
							chartSettings.minY = UnitConverter.convertDistance(chartSettings.minY, 0,
									chartSettings.subType) * 0.975;
							chartSettings.maxY = UnitConverter.convertDistance(chartSettings.maxY, 0,
									chartSettings.subType) * 1.025;
							break;
						case 7:
							chartSettings.minY = UnitConverter.convertPressure(chartSettings.minY, 3,
									chartSettings.subType) * 0.975;
							chartSettings.maxY = UnitConverter.convertPressure(chartSettings.maxY, 3,
									chartSettings.subType) * 1.025;
							break;
						case 8:
							chartSettings.minY = UnitConverter.convertTemperature(chartSettings.minY, 0,
									chartSettings.subType) * 0.975;
							chartSettings.maxY = UnitConverter.convertTemperature(chartSettings.maxY, 0,
									chartSettings.subType) * 1.025;
							break;
						default:
							// Groups with no conversion case are padded by 1%. Example: a BMI
							// range of 22 to 25 becomes 21.78 to 25.25.
							chartSettings.minY *= 0.99;// +/- 1%
							chartSettings.maxY *= 1.01;
							break;
					}

					chartRenderer.c(chartSettings.minY, chartSettings.scaleXNo);
					chartRenderer.d(chartSettings.maxY, chartSettings.scaleXNo);
				}
			}
		}
		else {
			chartRenderer.c(0.0, 0);
			chartRenderer.d(10.0, 0);
		}

		long globalMin = Long.MAX_VALUE;
		long globalMax = Long.MIN_VALUE;

		if(chartRendererSize != 0) {
			applyRendererStyles();

			// Min and max x axis
			for(int users_counter = 0; users_counter < user_count; users_counter++) {
				// Overlays 14 and 15 have no dates of their own and are left out of the x range.
				for(int chartTypesListCounter = 0; chartTypesListCounter < chartTypesListSize; chartTypesListCounter++) {
					int loadDataType = ((ArrayList<Integer>) chartTypes).get(chartTypesListCounter);
					switch(loadDataType) {
						case 14:
						case 15:
							break;
						default:
							long currentDataMin = ((WeightSelectionChart) users.get(users_counter)).getStartDate(loadDataType);
							long currentDataMax = ((WeightSelectionChart) users.get(users_counter)).getEndDate(loadDataType);

							// Long.MIN_VALUE for a start and Long.MAX_VALUE for an end mean that
							// the user has no data for that type.
							if(currentDataMin != Long.MIN_VALUE && currentDataMin < globalMin) {
								globalMin = currentDataMin;
							}
							if(currentDataMax != Long.MAX_VALUE && currentDataMax > globalMax) {
								globalMax = currentDataMax;
							}
							break;
					}
				}
			}
			// If nothing moved the bounds, globalMin is still above globalMax, and a window from
			// one day before now to one day after is shown. Scale 1 gets the same range only when
			// exactly two groups exist.
			if(globalMin > globalMax) {
				// no dates found, show a range around today
				Calendar defaultCal = Calendar.getInstance();
				defaultCal.setTimeZone(TimeZone.getDefault());
				defaultCal.setTimeInMillis(System.currentTimeMillis());

				defaultCal.add(Calendar.DAY_OF_YEAR, -1);
				chartRenderer.a(defaultCal.getTimeInMillis(), 0);
				if(chartSettingsList.size() == 2) {
					chartRenderer.a(defaultCal.getTimeInMillis(), 1);
				}
				defaultCal.add(Calendar.DAY_OF_YEAR, 2);
				chartRenderer.b(defaultCal.getTimeInMillis(), 0);
				if(chartSettingsList.size() == 2) {
					chartRenderer.b(defaultCal.getTimeInMillis(), 1);
				}
			}
			else {
				Calendar dataCal = Calendar.getInstance();
				dataCal.setTimeZone(TimeZone.getDefault());
				dataCal.setTimeInMillis(globalMin);
				// The data span is widened by one day on each side. Example: records from day D to
				// day E show from D-1 to E+1, keeping the records' clock times.
				dataCal.add(Calendar.DAY_OF_YEAR, -1);
				chartRenderer.a(dataCal.getTimeInMillis(), 0);
				if(chartSettingsList.size() == 2) {
					chartRenderer.a(dataCal.getTimeInMillis(), 1);
				}
				dataCal.setTimeInMillis(globalMax);
				dataCal.add(Calendar.DAY_OF_YEAR, 1);
				chartRenderer.b(dataCal.getTimeInMillis(), 0);
				if(chartSettingsList.size() == 2) {
					chartRenderer.b(dataCal.getTimeInMillis(), 1);
				}
			}
		}
		else {
			Calendar defaultCal = Calendar.getInstance();
			defaultCal.setTimeZone(TimeZone.getDefault());
			defaultCal.setTimeInMillis(System.currentTimeMillis());

			defaultCal.add(Calendar.DAY_OF_YEAR, -1);
			chartRenderer.a(defaultCal.getTimeInMillis(), 0);
			defaultCal.add(Calendar.DAY_OF_YEAR, 2);
			chartRenderer.b(defaultCal.getTimeInMillis(), 0);
		}

		// A window captured before the reload or from saved state overrides the computed ranges
		// once. Its length picks one or both scales, and any other length is ignored.
		if(windowRestore != null) {
			switch(windowRestore.length) {
				case 4:
					chartRenderer.c(windowRestore[0], 0);
					chartRenderer.d(windowRestore[1], 0);
					chartRenderer.a(windowRestore[2], 0);
					chartRenderer.b(windowRestore[3], 0);
					break;
				case 8:
					chartRenderer.c(windowRestore[0], 0);
					chartRenderer.d(windowRestore[1], 0);
					chartRenderer.a(windowRestore[2], 0);
					chartRenderer.b(windowRestore[3], 0);
					chartRenderer.c(windowRestore[4], 1);
					chartRenderer.d(windowRestore[5], 1);
					chartRenderer.a(windowRestore[6], 1);
					chartRenderer.b(windowRestore[7], 1);
					break;
			}
			windowRestore = null;
		}
		else {
			zoomTap = false;
		}
		return chartSettingsList;
	}

	final void applyRendererStyles() {
		XYSeriesRenderer renderer;

		// Series whose point style is already SQUARE are left alone. All others get their styling
		// from showChartValues and, when values are hidden, from the check on chartDataset.b(i).
		for(int i = 0, n = chartDataset.a(); i < n; i++) {
			renderer = (XYSeriesRenderer) chartRenderer.a(i);
			// With values shown, each point gets a circle and a value label formatted to two
			// decimals, using the size and spacing read in onCreate.
			if(showChartValues) {
				if(renderer.r() != PointStyle.SQUARE) {// special if needed for custom renderer
					renderer.a(PointStyle.CIRCLE);
					renderer.c(true);
					renderer.a(true);
					renderer.a(Paint.Align.LEFT);
					renderer.a(chartValueSize);
					renderer.b(chartValueSpacing);
					renderer.a(new DecimalFormat("0.00"));
				}
			}
			else {
				if(renderer.r() != PointStyle.SQUARE) {// special if needed for custom renderer
					if(chartDataset.b(i).e() == 1) {
						renderer.a(PointStyle.CIRCLE);
						renderer.c(true);
						renderer.a(false);
					}
					else {
						renderer.a(PointStyle.POINT);
						renderer.c(false);
						renderer.a(false);
					}
				}
			}
		}
	}

	private void addChartType(int chartType, boolean clear) {
		// The overlay is placed right after its main type. Example: with settingsExtra {1, 0, 0,
		// 0}, addChartType(0, true) gives [0, 14], while addChartType(1, true) gives [1].
		if(clear) { chartTypes.clear(); }
		chartTypes.add(chartType);
		boolean extrasNeeded = false;// add any extras for the main chart
		switch(chartType) {
			case 0:
				if(settingsExtra[0] == 1) { extrasNeeded = true;}
				if(extrasNeeded) { chartTypes.add(14); }
				break;
			case 1:
				if(settingsExtra[1] == 1) { extrasNeeded = true;}
				if(extrasNeeded) { chartTypes.add(15); }
				break;
		}
	}

	/**
	 * Hides the chart and the progress bar and picks an icon by comparing the text, ignoring case,
	 * with the known messages. The plural texts are resolved with the current user count, so a
	 * message built for another count gets the fallback icon.
	 */
	final void showStatusMessage(String text) {
		if(chartContainer.getVisibility() != View.GONE) { chartContainer.setVisibility(View.GONE); }
		if(progressBar.getVisibility() != View.GONE) { progressBar.setVisibility(View.GONE); }
		if(statusLayout.getVisibility() != View.VISIBLE) { statusLayout.setVisibility(View.VISIBLE); }
		if(text.equalsIgnoreCase(getString(R.string.chart_noUserSelected))) { progressText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_background_no_user_selected, 0, 0); }
		else if(text.equalsIgnoreCase(getResources().getQuantityString(R.plurals.chart_selectedUserNoData, users.size()))) { progressText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_background_no_data_chart, 0, 0); }
		else if(text.equalsIgnoreCase(getResources().getQuantityString(R.plurals.chart_selectedUserNoDataTimespan, users.size()))) { progressText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_background_no_data_chart_timespan, 0, 0); }
		else { progressText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_background_somethingwrong, 0, 0); }
		progressText.setText(text);
	}

	/**
	 * Clears all dataset series.
	 */
	final void clearSeries() {
		// Works from the highest index down and handles the dataset and renderer entries at the
		// same index together, so the lower indices still to be visited keep their positions.
		for(int rendererCounter = chartDataset.a() - 1; rendererCounter >= 0; rendererCounter--) {
			chartDataset.a(rendererCounter);
			chartRenderer.b(chartRenderer.a(rendererCounter));
		}
	}

	/**
	 * Only types 0 to 13 count, and overlays do not. The loop stops at the second match. Example:
	 * [0, 14] is false and [0, 5] is true.
	 */
	private boolean hasMultipleChartTypes() {
		if(!chartTypes.isEmpty()) {
			int chartSelectionCount = 0;
			int chartSelectionSize = chartTypes.size();
			for(int i = 0; i < chartSelectionSize; i++) {
				int chartSelection = (int) chartTypes.get(i);
				if(chartSelection>=0 && chartSelection<=13) {
					chartSelectionCount++;
					if(chartSelectionCount>1) { break; }
				}
			}
			if(chartSelectionCount>1) { return true;}
		}
		return false;
	}

	private void removeMissingUsers() {
		WeightMeterDataAccess dataAccess = WeightMeterDataAccess.getInstance();
		ContentResolver resolver = getContentResolver();

		// remove charts of users that no longer exist
		for(int i = users.size() - 1; i >= 0; i--) {
			if(!dataAccess.hasUser(resolver, ((WeightSelectionChart) users.get(i)).getUserId())) {
				users.remove(i);
			}
		}
	}

	private void loadAds() {
		WeightMeterDataAccess dataAccess = WeightMeterDataAccess.getInstance();
		ContentResolver resolver = getContentResolver();
		AdRequest.Builder adBuilder = new AdRequest.Builder();
		AdRequest.Builder interstitialBuilder = new AdRequest.Builder();

		switch(0) {
			case 1:
				// test device
				adBuilder.addTestDevice("TEST_DEVICE_ID_PLACEHOLDER");
				interstitialBuilder.addTestDevice("TEST_DEVICE_ID_PLACEHOLDER");
				break;
			case 2:
				// emulator
				adBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
				interstitialBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
				break;
			// With the switch value 0 this branch runs, adding the first user's gender and
			// birthday to both requests. Gender code 2 maps to male, 1 to female, and anything
			// else to unknown.
			default:
				// add gender and birthday of the first user to the requests
				if(users != null && users.size() > 0) {
					User firstUser = dataAccess.getUser(resolver, ((WeightSelectionChart) users.get(0)).getUserId());
					if(firstUser.getGender() == 2) {
						adBuilder.setGender(AdRequest.GENDER_MALE);
						interstitialBuilder.setGender(AdRequest.GENDER_MALE);
					}
					else if(firstUser.getGender() == 1) {
						adBuilder.setGender(AdRequest.GENDER_FEMALE);
						interstitialBuilder.setGender(AdRequest.GENDER_FEMALE);
					}
					else {
						adBuilder.setGender(AdRequest.GENDER_UNKNOWN);
						interstitialBuilder.setGender(AdRequest.GENDER_UNKNOWN);
					}

					if(firstUser.hasBirthday()) {
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
						format.setTimeZone(TimeZone.getDefault());
						Date dateBirthday;
						try {
							// The birthday must be in the form yyyy-MM-dd. Otherwise the requests
							// go out without it.
							dateBirthday = format.parse(firstUser.getBirthday());
							adBuilder.setBirthday(dateBirthday);
							interstitialBuilder.setBirthday(dateBirthday);
						}
						catch(ParseException e) {
							// no birthday for the requests
						}
					}
				}
				break;
		}

		// configure banner ad
		adView = new AdView(this);
		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdListener(new AdsListener(this));
		adView.loadAd(adBuilder.build());

		// configure interstitial ad, only if the last one is more than 24 hours ago
		boolean showInterstitial = false;
		SimpleDateFormat formatInterstitial = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
		formatInterstitial.setTimeZone(TimeZone.getTimeZone("GMT"));
		// Setting 21 holds the time the last interstitial was shown, which showInterstitial
		// writes. A value that cannot be parsed leaves showInterstitial false, so no interstitial
		// is loaded.
		String bdateInterstitial = dataAccess.getSettingValue(resolver, 21);
		Calendar storedTime = Calendar.getInstance();
		storedTime.setTimeZone(TimeZone.getDefault());
		try {
			storedTime.setTime(formatInterstitial.parse(bdateInterstitial));
			showInterstitial = true;
		}
		catch(ParseException pe) {
			showInterstitial = false;
		}
		Calendar currentTime = Calendar.getInstance();
		currentTime.setTimeZone(TimeZone.getDefault());
		if(showInterstitial) {
			// The interstitial is created only when more than 24 hours have passed. Otherwise
			// interstitialAd stays null and back and home act normally.
			if(WeightMeterUtils.hoursBetween(storedTime, currentTime) > (double) 24) {
				interstitialAd = new InterstitialAd(this);
				interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
				interstitialAd.loadAd(interstitialBuilder.build());
			}
		}
	}

	private void showInterstitial() {
		if(interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
			// Storing the current time restarts the 24-hour wait that loadAds checks on the next
			// start.
			WeightMeterDataAccess.getInstance().updateSettingValue(getContentResolver(), 21, WeightMeterUtils.getCurrentTimestampGmt());
		}
	}

	final void exportChartImage() {
		if(chartView != null) {
			// check the sd card
			String storeState = Environment.getExternalStorageState();
			if(Environment.MEDIA_MOUNTED.equals(storeState)) {
				try {
					File saveImageFile = WeightMeterUtils.getMediaFile(3);
					// The drawing cache is switched on around the bitmap capture and switched off
					// once the file is written.
					if(!chartView.isDrawingCacheEnabled()) { chartView.setDrawingCacheEnabled(true); }
					Bitmap saveBitmap = chartView.toBitmap();
					FileOutputStream saveImageStream = new FileOutputStream(saveImageFile);
					try {
						// The image is written as a JPEG at quality 100. The finally block closes
						// the stream even if compressing fails, and any exception ends in an error
						// dialog that shows its text.
						saveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, saveImageStream);
					}
					finally {
						saveImageStream.close();
					}
					chartView.setDrawingCacheEnabled(false);
					showToast(getString(R.string.general_textExportChartAsImage, saveImageFile.getAbsolutePath()), Toast.LENGTH_LONG);
				}
				catch(Exception error) {
					PositiveMessageDialog howTo = PositiveMessageDialog.newInstance(R.drawable.ic_dialog_critical_hl, R.string.ui_general_textError, getString(R.string.general_textSomethingWentWrongPleaseTryAgain) + "\n\n" + error.toString(), R.string.general_textOK);
					howTo.show(getSupportFragmentManager(), "dialog_CONFIRM");
				}
			}
			else {
				PositiveMessageDialog messageDialog = PositiveMessageDialog.newInstance(R.drawable.ic_dialog_no_sd_hl, R.string.ui_general_textNoSDCard, getString(R.string.general_textExternalStorageNoWritePermission, storeState), R.string.general_textOK);
				messageDialog.show(getSupportFragmentManager(), "dialog_CONFIRM");
			}
		}
	}

	final void shareChartImage() {
		if(chartView != null) {
			// check the sd card
			String storeState = Environment.getExternalStorageState();
			if(Environment.MEDIA_MOUNTED.equals(storeState)) {
				try {
					// Uses media file kind 4, where export uses 3, and writes the image the same
					// way as exportChartImage before handing it on.
					File saveImageFile = WeightMeterUtils.getMediaFile(4);
					if(!chartView.isDrawingCacheEnabled()) { chartView.setDrawingCacheEnabled(true); }
					Bitmap saveBitmap = chartView.toBitmap();
					FileOutputStream saveImageStream = new FileOutputStream(saveImageFile);
					try {
						saveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, saveImageStream);
					}
					finally {
						saveImageStream.close();
					}
					chartView.setDrawingCacheEnabled(false);
					// The file is shared as a file URI stream through a chooser, whose title comes
					// from general_textsendMail.
					Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
					shareIntent.setType("plain/text");
					shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(saveImageFile));
					startActivity(Intent.createChooser(shareIntent, getString(R.string.general_textsendMail)));

				}
				catch(Exception error) {
					PositiveMessageDialog howTo = PositiveMessageDialog.newInstance(R.drawable.ic_dialog_critical_hl, R.string.ui_general_textError, getString(R.string.general_textSomethingWentWrongPleaseTryAgain) + "\n\n" + error.toString(), R.string.general_textOK);
					howTo.show(getSupportFragmentManager(), "dialog_CONFIRM");
				}
			}
			else {
				PositiveMessageDialog messageDialog = PositiveMessageDialog.newInstance(R.drawable.ic_dialog_no_sd_hl, R.string.ui_general_textNoSDCard, getString(R.string.general_textExternalStorageNoWritePermission, storeState), R.string.general_textOK);
				messageDialog.show(getSupportFragmentManager(), "dialog_CONFIRM");
			}
		}
	}
}
