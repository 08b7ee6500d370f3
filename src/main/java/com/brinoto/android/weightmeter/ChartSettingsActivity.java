/*
 * Fills a spinner with the offered data types and shows the goal checkbox, both from the intent
 * extras, and sets the date pickers. On save it turns the picked days into GMT bounds and queries
 * each user's records within them. It returns the chosen type, the goal flags and one selection
 * per user. onClick depends on the types list that onCreate builds.
 */
package com.brinoto.android.weightmeter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.Spinner;

import com.brinoto.android.weightmeter.contentprovider.WeightRecords;
import com.brinoto.android.weightmeter.parcel.CustomItemParcel;
import com.brinoto.android.weightmeter.parcel.WeightSelection;
import com.brinoto.android.weightmeter.parcel.WeightSelectionChart;
import com.brinoto.android.weightmeterfree.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Chart settings, started for result by ChartActivity (request 125): the data type, the goal
 * overlay of weight and BMI, and a custom date range. The range is handed back as the first and
 * last record of each user within it.
 */
public class ChartSettingsActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Goal flags indexed by data type; only weight (0) and BMI (1) are changed here, and the rest
	 * pass back as received.
	 */
	private int[] settingsExtra;
	/**
	 * Only each entry's user id is read, by casting it to WeightSelectionChart.
	 */
	private ArrayList users;
	/** The data type of each spinner entry. */
	private ArrayList types = new ArrayList();
	private Spinner typeSpinner;
	private CheckBox goalCheck;
	private DatePicker startPicker, endPicker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_chart_settings);
		Bundle extras = getIntent().getExtras();
		// Unboxing throws NullPointerException if the extra is missing.
		int dataType = (Integer) extras.getSerializable("dataType");
		settingsExtra = extras.getIntArray("settingsExtra");
		users = extras.getParcelableArrayList("userList");
		ArrayList customItems = extras.getParcelableArrayList("customItemsFirstUser");

		ArrayList labels = new ArrayList();
		String[] builtIn = { getString(R.string.general_textWeight), getString(R.string.general_textBmi),
				getString(R.string.general_textBodyfatEstimated), getString(R.string.general_textBodyfatCalculated) };
		for(int i = 0; i < builtIn.length; i++) {
			// Type 3 is left out when hideMeasuredBodyfat is set, and types stays aligned with
			// labels. For example, with it hidden types is [0,1,2], so spinner position 2 means
			// type 2.
			if(i != 3 || !extras.getBoolean("hideMeasuredBodyfat")) {
				types.add(i);
				labels.add(builtIn[i]);
			}
		}
		// Custom items take types 4 and up, at most ten of them, so types 4 to 13.
		for(int i = 0; customItems != null && i < customItems.size() && i < 10; i++) {
			types.add(i + 4);
			labels.add(((CustomItemParcel) customItems.get(i)).getName());
		}
		typeSpinner = (Spinner) findViewById(R.id.chartSettings_spinnerDataType);
		typeSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, labels));
		// indexOf gives -1 for a type not offered, such as 3 while hidden, and the max turns that
		// into the first entry.
		typeSpinner.setSelection(Math.max(0, types.indexOf(dataType)));

		goalCheck = (CheckBox) findViewById(R.id.chartSettings_checkGoal);
		goalCheck.setVisibility(extras.getBoolean("hasWeightGoal") ? View.VISIBLE : View.GONE);
		// Only weight and BMI carry a goal flag; other types start unchecked.
		goalCheck.setChecked(dataType <= 1 && settingsExtra[Math.max(0, dataType)] == 1);

		startPicker = (DatePicker) findViewById(R.id.chartSettings_dateStart);
		endPicker = (DatePicker) findViewById(R.id.chartSettings_dateEnd);
		Calendar start = Calendar.getInstance();
		// The start picker defaults to one month before today.
		start.add(Calendar.MONTH, -1);
		startPicker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));

		findViewById(R.id.chartSettings_buttonSave).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int dataType = (Integer) types.get(typeSpinner.getSelectedItemPosition());
		// The flag is written only when the checkbox was shown, so a hidden box leaves the
		// received value.
		if(dataType <= 1 && goalCheck.getVisibility() == View.VISIBLE) {
			settingsExtra[dataType] = goalCheck.isChecked() ? 1 : 0;
		}
		// The range runs from the start day's local midnight to the end of the end day, compared
		// with the records' GMT time stamps.
		Calendar from = Calendar.getInstance();
		from.clear();
		from.set(startPicker.getYear(), startPicker.getMonth(), startPicker.getDayOfMonth());
		Calendar to = Calendar.getInstance();
		to.clear();
		to.set(endPicker.getYear(), endPicker.getMonth(), endPicker.getDayOfMonth());
		// Adding a day makes the upper bound exclusive: an end day of 5 gives day 6 at midnight,
		// and date<? keeps all of day 5.
		to.add(Calendar.DAY_OF_MONTH, 1);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
		// Local midnights shift when formatted in GMT: two hours ahead of GMT, midnight becomes
		// 22:00 of the previous day. The fixed-width format makes the string comparison follow
		// time order.
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		String fromDate = format.format(from.getTime());
		String toDate = format.format(to.getTime());

		ArrayList result = new ArrayList();
		for(Object user : users) {
			long userId = ((WeightSelectionChart) user).getUserId();
			WeightSelectionChart selection = new WeightSelectionChart(userId);
			// A user with no record in the range still gets an entry, holding OTHER_ID at both
			// ends.
			selection.setWeightSelectionStartId(WeightSelection.OTHER_ID);
			selection.setWeightSelectionEndId(WeightSelection.OTHER_ID);
			Cursor cursor = getContentResolver().query(WeightRecords.contentUri, new String[] { "_id" }, "_id_user=? AND date>=? AND date<?",
					new String[] { String.valueOf(userId), fromDate, toDate }, "date ASC");
			if(cursor != null) {
				if(cursor.moveToFirst()) {
					selection.setWeightSelectionStartId(cursor.getLong(0));
					// Rows are in ascending date order, so the first row is the earliest id and
					// the last row the latest. With a single row, start and end are the same id.
					cursor.moveToLast();
					selection.setWeightSelectionEndId(cursor.getLong(0));
				}
				cursor.close();
			}
			result.add(selection);
		}
		Intent data = new Intent();
		data.putExtra("dataType", dataType);
		data.putExtra("settingsExtra", settingsExtra);
		// One entry per incoming user, in the same order.
		data.putParcelableArrayListExtra("userList", result);
		setResult(Activity.RESULT_OK, data);
		finish();
	}
}
