/*
 * Keeps the chart, renderer and selection state that each subclass fills in through reloadChart,
 * and routes the shared options menu to the data type and export action modes, the time span
 * picker and the chart value toggle. Export and share both first check that external storage is
 * mounted, then draw the chart view into a JPEG file; share passes that file on to a chooser.
 * Whether values are drawn on the bars is stored per user as setting 10 and is applied to every
 * series renderer by applyRendererStyle. Menu, export and toggle paths do nothing while chartView
 * is still null.
 */
package com.brinoto.android.weightmeter;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.dialogs.ItemPickListener;
import com.brinoto.android.weightmeter.dialogs.ItemPickerDialogFragment;
import com.brinoto.android.weightmeter.dialogs.PositiveMessageDialog;
import com.brinoto.android.weightmeter.util.WeightMeterUtils;
import com.brinoto.android.weightmeterfree.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * What the weekly, monthly, yearly and overview bar charts share with their action modes
 * (DataTypeActionModeCallback, ChartExportActionModeCallback): the chart, the selected users, data
 * type, time span, chart values (user setting 10), and export and share of the chart image, with
 * the menu entries that start them.
 */
abstract class ChartStatisticActivity extends AppCompatActivity implements ItemPickListener {
	/**
	 * The two action mode fields stay non-null while their mode is open, and the menu handler
	 * starts a mode only while its field is null, so a second tap does not stack modes.
	 */
	XYMultipleSeriesRenderer renderer;XYMultipleSeriesDataset dataset;int maxNameLength;GraphicalView chartView = null;ArrayList customItems;ActionMode dataTypeActionMode;ActionMode exportActionMode;private Toast toast = null;
	/**
	 * selectedUserId stays -1 until a user is known; showChartValues is 1 to draw bar values and 0
	 * to hide them; selectedPeriods holds one entry per user on the chart; timeSpan is the index
	 * last picked in the time span dialog.
	 */
	long selectedUserId = -1;int showChartValues;boolean isSpecialUser = false;ArrayList selectedPeriods = new ArrayList();int dataType = 0;int timeSpan = 0;

	/** Starts the screen's loader task. */
	abstract void reloadChart();
	/** Entries of the time span picker, 0 when the screen has none. */
	int timeSpanArray() {return 0;}

	@Override protected void onResume() {
		// Binds this activity as the receiver of ItemPickerDialogFragment picks on every resume,
		// so that onItemPicked gets the time span choice.
		super.onResume();ItemPickerDialogFragment.bindListener(this);
	}
	@Override public boolean onPrepareOptionsMenu(Menu menu) {
		// The title offers the opposite of the current state: with values shown (1) the entry
		// reads as hiding them.
		if(showChartValues == 1) {menu.findItem(R.id.statisticCharts_menu_chartValues).setTitle(R.string.general_textHideChartValues);}else {menu.findItem(R.id.statisticCharts_menu_chartValues).setTitle(R.string.general_textShowChartValues);}
		return super.onPrepareOptionsMenu(menu);
	}
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.statisticCharts_menu_pickDataType:
				// Custom item types are offered only when exactly one user is on the chart,
				// because customItems belong to the first user; with two users the callback gets
				// null instead.
				if(dataTypeActionMode == null) {if(selectedPeriods != null && selectedPeriods.size() == 1) {dataTypeActionMode = startSupportActionMode(new DataTypeActionModeCallback(this, customItems));}else {dataTypeActionMode = startSupportActionMode(new DataTypeActionModeCallback(this, null));}}break;
			case R.id.statisticCharts_menu_timespan:
				// The tag is what onItemPicked checks to recognise this dialog's answer.
				ItemPickerDialogFragment.newInstance(this, 0, 0, timeSpanArray(), -1).show(getSupportFragmentManager(), "dialog_CHOOSE_TIMESPAN");break;
			case R.id.statisticCharts_menu_chartValues:
				toggleChartValues();break;
			case R.id.statisticCharts_menu_chartExport:
				// The export mode starts only when a chart exists and storage is mounted; any
				// other storage state is shown in a dialog together with its state text.
				if(chartView != null) {String extstorstate = Environment.getExternalStorageState();if(Environment.MEDIA_MOUNTED.equals(extstorstate)) {if(exportActionMode == null) {exportActionMode = startSupportActionMode(new ChartExportActionModeCallback(this));}}else {PositiveMessageDialog.newInstance(R.drawable.ic_dialog_no_sd_hl, R.string.ui_general_textNoSDCard, getString(R.string.general_textExternalStorageNoWritePermission, extstorstate), R.string.general_textOK).show(getSupportFragmentManager(), "dialog_CONFIRM");}}break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
	@Override public ActionMode startSupportActionMode(ActionMode.Callback callback) {
		// Makes the new mode prepare its menu again straight away; the result is null when the
		// start was refused, and callers store that null.
		ActionMode mode = super.startSupportActionMode(callback);if(mode != null) {mode.invalidate();}return mode;
	}
	/** A new span reloads the chart; the weekly screen also stores it. */
	@Override public void onItemPicked(DialogFragment dialog, int which, int xtra) {
		// Picking the span that is already set does nothing, e.g. picking 2 while timeSpan is 2
		// causes no reload.
		if(dialog.getTag().equalsIgnoreCase("dialog_CHOOSE_TIMESPAN") && which != timeSpan) {timeSpan = which;reloadChart();}
	}

	/**
	 * Writes the snapshot to media file 3 at JPEG quality 100, closing the stream in finally even
	 * when compress throws; the drawing cache is switched on for the snapshot and off afterwards.
	 * Any exception shows an error dialog that includes the exception text.
	 */
	final void exportChartImage() {if(chartView != null) {String extstorstate = Environment.getExternalStorageState();if(Environment.MEDIA_MOUNTED.equals(extstorstate)) {try {File cfile = WeightMeterUtils.getMediaFile(3);if(!chartView.isDrawingCacheEnabled()) {chartView.setDrawingCacheEnabled(true);}Bitmap cbmp = chartView.e();FileOutputStream cfOut = new FileOutputStream(cfile);try {cbmp.compress(Bitmap.CompressFormat.JPEG, 100, cfOut);} finally {cfOut.close();}chartView.setDrawingCacheEnabled(false);showToast(getString(R.string.general_textExportChartAsImage, cfile.getAbsolutePath()), Toast.LENGTH_LONG);}catch(Exception e) {PositiveMessageDialog.newInstance(R.drawable.ic_dialog_critical_hl, R.string.ui_general_textError, getString(R.string.general_textSomethingWentWrongPleaseTryAgain) + "\n\n" + e.toString(), R.string.general_textOK).show(getSupportFragmentManager(), "dialog_CONFIRM");}}else {PositiveMessageDialog.newInstance(R.drawable.ic_dialog_no_sd_hl, R.string.ui_general_textNoSDCard, getString(R.string.general_textExternalStorageNoWritePermission, extstorstate), R.string.general_textOK).show(getSupportFragmentManager(), "dialog_CONFIRM");}}}
	/**
	 * Writes the same snapshot to media file 4, then offers it through an ACTION_SEND chooser as a
	 * file Uri; failures and storage states are handled as in export.
	 */
	final void shareChartImage() {if(chartView != null) {String extstorstate = Environment.getExternalStorageState();if(Environment.MEDIA_MOUNTED.equals(extstorstate)) {try {File cfile = WeightMeterUtils.getMediaFile(4);if(!chartView.isDrawingCacheEnabled()) {chartView.setDrawingCacheEnabled(true);}Bitmap cbmp = chartView.e();FileOutputStream cfOut = new FileOutputStream(cfile);try {cbmp.compress(Bitmap.CompressFormat.JPEG, 100, cfOut);} finally {cfOut.close();}chartView.setDrawingCacheEnabled(false);Intent sharingIntent = new Intent(Intent.ACTION_SEND);sharingIntent.setType("plain/text");sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(cfile));startActivity(Intent.createChooser(sharingIntent, getString(R.string.general_textsendMail)));}catch(Exception e) {PositiveMessageDialog.newInstance(R.drawable.ic_dialog_critical_hl, R.string.ui_general_textError, getString(R.string.general_textSomethingWentWrongPleaseTryAgain) + "\n\n" + e.toString(), R.string.general_textOK).show(getSupportFragmentManager(), "dialog_CONFIRM");}}else {PositiveMessageDialog.newInstance(R.drawable.ic_dialog_no_sd_hl, R.string.ui_general_textNoSDCard, getString(R.string.general_textExternalStorageNoWritePermission, extstorstate), R.string.general_textOK).show(getSupportFragmentManager(), "dialog_CONFIRM");}}}
	/**
	 * Flips 0 and 1, stores the new value as the user's setting 10 string, restyles and redraws,
	 * and refreshes the menu so the entry title follows the new state.
	 */
	final void toggleChartValues() {if(chartView != null) {showChartValues = showChartValues == 0 ? 1 : 0;WeightMeterDataAccess.getInstance().updateUserSettingForUser(getContentResolver(), selectedUserId, 10, String.valueOf(showChartValues));applyRendererStyle();chartView.invalidate();supportInvalidateOptionsMenu();}}
	/**
	 * Walks the indices from the highest down to 0 and pairs each dataset index with the renderer
	 * at the same index.
	 */
	final void clearChartSeries() {for(int idx = dataset.a() - 1; idx >= 0; --idx) {dataset.a(idx);renderer.b(renderer.a(idx));}}
	/**
	 * A single toast is reused and only its text and duration are set again, so a new message
	 * replaces the one showing instead of queuing behind it.
	 */
	final void showToast(String message, int duration) {if(toast == null) {toast = Toast.makeText(this, "", duration);toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);}toast.setText(message);toast.setDuration(duration);toast.show();}
	final void applyRendererStyle() {
		XYMultipleSeriesRenderer target = renderer;
		int displayvals = showChartValues;int seriesCount = target.c();float labelsize;
		Resources res = getResources();
		// Exactly one series uses the single-value label size; any other count uses the multiple
		// size, and with 0 series the loop below does not run.
		if(seriesCount == 1) {labelsize = res.getDimension(R.dimen.chart_chartValueSingleSize);}else {labelsize = res.getDimension(R.dimen.chart_chartValueMultipleSize);}
		// Every series gets the label size and centre alignment; the value spacing dimen is passed
		// only when showChartValues is 1.
		SimpleSeriesRenderer currRend;for(int i = 0; i < seriesCount; ++i) {currRend = target.a(i);currRend.a(labelsize);currRend.a(Paint.Align.CENTER);if(displayvals == 1) {currRend.a(true);currRend.b(res.getDimension(R.dimen.chart_chartValueSpacing));}else {currRend.a(false);}}
	}
}
