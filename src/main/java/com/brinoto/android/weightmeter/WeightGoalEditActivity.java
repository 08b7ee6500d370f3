package com.brinoto.android.weightmeter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brinoto.android.weightmeter.external.dateslider.DateSliderDialog;
import com.brinoto.android.weightmeter.external.dateslider.DateSliderListener;
import com.brinoto.android.weightmeter.util.UnitConverter;
import com.brinoto.android.weightmeterfree.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Adds or edits one weight goal: a weight in the user's weight unit and an optional target date
 * between weightgoal_MINTIME and weightgoal_MAXTIME. The result carries the weight in kg and the
 * date as local yyyy-MM-dd (or null); an edited goal also gets its weightgoal_POSITION back.
 */
public class WeightGoalEditActivity extends AppCompatActivity implements View.OnClickListener, DateSliderListener {

	private int position;
	private int weightUnit;
	private int dateFormat;
	private String minDate;
	private String maxDate;
	/** target date, local yyyy-MM-dd, null for none */
	private String date;

	private EditText weightEdit;
	private Button dateButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_weight_goal_edit);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.userEdit_weightGoal);

		final Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
		final Bundle state = savedInstanceState == null ? extras : savedInstanceState;
		position = extras.getInt("weightgoal_POSITION", -1);
		weightUnit = extras.getInt("weight_unit", 5);
		dateFormat = extras.getInt("date_format", 0);
		minDate = extras.getString("weightgoal_MINTIME");
		maxDate = extras.getString("weightgoal_MAXTIME");
		date = state.getString("date");

		weightEdit = (EditText) findViewById(R.id.weightGoalEdit_editWeight);
		if (savedInstanceState == null && extras.containsKey("weight")) {
			weightEdit.setText(String.valueOf(UnitConverter.round(UnitConverter.convertWeight(extras.getDouble("weight"), 5, weightUnit), 2, 4)));
		}
		((TextView) findViewById(R.id.weightGoalEdit_weightUnit)).setText(getResources().getStringArray(R.array.array_weightUnits)[weightUnit]);

		dateButton = (Button) findViewById(R.id.weightGoalEdit_buttonDate);
		dateButton.setOnClickListener(this);
		findViewById(R.id.weightGoalEdit_buttonNoDate).setOnClickListener(this);
		findViewById(R.id.weightGoalEdit_buttonSubmit).setOnClickListener(this);
		refreshDateText();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("date", date);
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.weightGoalEdit_buttonDate) {
			// Starts at the goal date, else today, kept within the allowed range.
			final Calendar min = parseDate(minDate);
			final Calendar max = parseDate(maxDate);
			Calendar initial = date != null ? parseDate(date) : Calendar.getInstance();
			if (min != null && initial.before(min)) initial = min;
			if (max != null && initial.after(max)) initial = max;
			new DateSliderDialog(this, this, initial, min, max).show();
		} else if (id == R.id.weightGoalEdit_buttonNoDate) {
			date = null;
			refreshDateText();
		} else if (id == R.id.weightGoalEdit_buttonSubmit) {
			saveGoal();
		}
	}

	@Override
	public void onDateSet(DateSliderDialog dialog, Calendar calendar) {
		final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		formatter.setTimeZone(TimeZone.getDefault());
		date = formatter.format(calendar.getTime());
		refreshDateText();
	}

	/** Local yyyy-MM-dd to a Calendar; null or unparsable gives null. */
	private static Calendar parseDate(String value) {
		if (value == null) return null;
		final SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		parser.setTimeZone(TimeZone.getDefault());
		try {
			final Calendar calendar = Calendar.getInstance();
			calendar.setTime(parser.parse(value));
			return calendar;
		} catch (ParseException e) {
			return null;
		}
	}

	/** Shows the date in the user's date format (array_dateFormat), or the no-date text. */
	private void refreshDateText() {
		final Calendar calendar = parseDate(date);
		if (calendar == null) {
			dateButton.setText(R.string.weightGoalEdit_noTargetDate);
		} else {
			final String pattern = dateFormat == 1 ? "MMM dd. yyyy" : (dateFormat == 2 ? "yyyy MMM dd." : "dd. MMM yyyy");
			dateButton.setText(new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime()));
		}
	}

	/** A missing or negative weight is refused with a shake and a toast; the screen stays open. */
	private void saveGoal() {
		double weight;
		try {
			weight = Double.parseDouble(weightEdit.getText().toString().trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			weight = -1;
		}
		if (weight < 0) {
			weightEdit.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
			final Toast toast = Toast.makeText(this, R.string.weightGoalEdit_toastWeightInvalid, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		} else {
			final Intent data = new Intent();
			data.putExtra("weight", UnitConverter.convertWeight(weight, weightUnit, 5));
			data.putExtra("date", date);
			if (position >= 0) data.putExtra("weightgoal_POSITION", position);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			setResult(RESULT_CANCELED, new Intent());
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
