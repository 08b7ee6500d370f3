/*
 * Computes a Hamwi ideal weight from a height, gender and frame size and hands it back to the
 * caller in kilograms. The height is kept in centimetres. The text field, the slider (through
 * setWeight) and the unit dialog (through onIdPicked) convert to or from the current heightUnit,
 * and refreshHeightUnit, refreshHeightText and updateSlider show the height again in that unit.
 * updateResult shows the live result in the caller's weight unit. submit rereads the text field,
 * then either returns the value or shakes the field.
 */
package com.brinoto.android.weightmeter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brinoto.android.weightmeter.dialogs.ChoiceListener;
import com.brinoto.android.weightmeter.dialogs.SingleChoiceDialogFragment;
import com.brinoto.android.weightmeter.util.UnitConverter;
import com.brinoto.android.weightmeter.widgets.DrawableClickListener.DrawablePosition;
import com.brinoto.android.weightmeter.widgets.EditTextCompoundBack;
import com.brinoto.android.weightmeter.widgets.ValueSlider;
import com.brinoto.android.weightmeterfree.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

/**
 * Computes an ideal weight from the body height, gender and figure (frame size) after Hamwi and
 * returns it in kilograms as idealweight_RESULT. The height is entered in the chosen height unit,
 * as text or on the slider.
 */
public class CalculateIdealWeightActivity extends AppCompatActivity implements ChoiceListener {

	/** Slider step and shown decimals per height unit (customItem_subtype_2 order). */
	private static final double[] HEIGHT_STEPS = { 0.1, 0.01, 0.01, 1.0, 0.1, 0.01, 0.01, 0.00001 };
	/**
	 * Decimals shown in the text and on the slider, matching the step at the same index, e.g.
	 * index 3 has step 1.0 and 0 decimals; both arrays need an entry for every heightUnit.
	 */
	private static final int[] HEIGHT_DECIMALS = { 1, 2, 2, 0, 1, 2, 2, 5 };
	/** The slider reaches 250 cm. */
	private static final double MAX_HEIGHT = 250.0;

	AdView adView;
	/**
	 * Index into customItem_subtype_2, HEIGHT_STEPS and HEIGHT_DECIMALS; 4 is centimetres, the
	 * unit height is kept in.
	 */
	int heightUnit;
	/** 0 not specified, 1 female, 2 male (array_gender) */
	int gender;
	/** 0 small, 1 medium, 2 large frame (calculateIdealWeight_figures) */
	int figure = 1;

	/**
	 * Unit of the displayed result, an index into array_weightUnits; 5 is kilograms, the unit
	 * calculateIdealWeight returns.
	 */
	private int weightUnit;
	/** body height in cm, -1 when not set */
	private double height;
	private EditTextCompoundBack heightEdit;
	private ValueSlider heightSlider;
	private TextView resultText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_calculate_ideal_weight);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.userEdit_menu_idealWeight);

		// getExtras is null when the intent carries no extras, so an empty Bundle lets every
		// default apply: no height, cm, kg and gender unspecified.
		final Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
		height = extras.getDouble("height", -1);
		heightUnit = extras.getInt("height_unit", 4);
		weightUnit = extras.getInt("weight_unit", 5);
		gender = extras.getInt("gender", 0);

		heightEdit = (EditTextCompoundBack) findViewById(R.id.calculateIdealWeight_editHeight);
		heightEdit.setOnEditorActionListener(new CalculateIdealWeightEditorActionListener(this));
		heightEdit.setOnFocusChangeListener(new CalculateIdealWeightFocusListener(this));
		heightEdit.setImeBackListener(new CalculateIdealWeightTextListener(this));
		heightEdit.setDrawableClickListener(new CalculateIdealWeightDrawableClickListener(this));

		heightSlider = (ValueSlider) findViewById(R.id.calculateIdealWeight_slider);
		heightSlider.setFloatValueChangeListener(new CalculateIdealWeightSliderListener(this));

		final Spinner genderSpinner = (Spinner) findViewById(R.id.calculateIdealWeight_spinnerGender);
		final ArrayAdapter<CharSequence> genderAdapter = ArrayAdapter.createFromResource(this, R.array.array_gender, android.R.layout.simple_spinner_item);
		genderAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
		genderSpinner.setAdapter(genderAdapter);
		genderSpinner.setSelection(gender);
		genderSpinner.setOnItemSelectedListener(new CalculateIdealWeightUnitSpinnerListener(this));

		final Spinner figureSpinner = (Spinner) findViewById(R.id.calculateIdealWeight_spinnerFigure);
		final ArrayAdapter<CharSequence> figureAdapter = ArrayAdapter.createFromResource(this, R.array.calculateIdealWeight_figures, android.R.layout.simple_spinner_item);
		figureAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
		figureSpinner.setAdapter(figureAdapter);
		figureSpinner.setSelection(figure);
		figureSpinner.setOnItemSelectedListener(new CalculateIdealWeightOptionSpinnerListener(this));

		resultText = (TextView) findViewById(R.id.calculateIdealWeight_result);
		findViewById(R.id.calculateIdealWeight_buttonSubmit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});

		refreshHeightUnit();
		updateResult();

		adView = new AdView(this);
		adView.setAdUnitId("AD_UNIT_ID_PLACEHOLDER");
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdListener(new CalculateIdealWeightAdListener(this));
		adView.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Ideal weight in kg after Hamwi: 45.5 kg (female) or 48 kg (male) at 5 ft plus 2.2 kg or
	 * 2.7 kg per inch above; the mean of both when the gender is not specified. A small frame
	 * takes 10% off, a large frame adds 10%. Without a height the result is -1.
	 */
	static double calculateIdealWeight(double heightCm, int gender, int figure) {
		// A zero or negative height yields -1, which updateResult shows as "-" and submit rejects.
		if (heightCm <= 0) return -1;
		// Inches above 60 in (152.4 cm). Example: 170 cm gives 6.93 in, so female 60.74 kg, male
		// 66.71 kg and unspecified their mean 63.73 kg; with a small frame that becomes 57.35 kg.
		final double inches = (heightCm - 152.4) / 2.54;
		final double female = 45.5 + 2.2 * inches;
		final double male = 48.0 + 2.7 * inches;
		double weight = gender == 1 ? female : (gender == 2 ? male : (female + male) / 2);
		// Heights far below 152.4 cm can drive the weight negative, and callers treat any negative
		// result like a missing height.
		if (figure == 0) weight *= 0.9;
		else if (figure == 2) weight *= 1.1;
		return weight;
	}

	final void clearHeightFocus() {
		heightEdit.clearFocus();
	}

	/** Reads the height field; text that is no number leaves the height unchanged. */
	final void readWeightFromField() {
		try {
			// A comma decimal separator is accepted, e.g. "1,75" parses as 1.75 in the current
			// unit.
			final double value = Double.parseDouble(heightEdit.getText().toString().trim().replace(',', '.'));
			// Zero or negative input clears the height to -1 rather than keeping the old value.
			height = value > 0 ? UnitConverter.convertLength(value, heightUnit, 4) : -1;
		} catch (NumberFormatException e) {
			// keep the previous height
		}
	}

	final void updateSlider() {
		// Slider position is the height in the shown unit divided by that unit's step, e.g. 170 cm
		// at step 0.1 gives 1700; without a height the slider goes to 0.
		heightSlider.setValue(height > 0 ? Math.round(UnitConverter.convertLength(height, 4, heightUnit) / HEIGHT_STEPS[heightUnit]) : 0L);
	}

	final void updateResult() {
		final double idealWeight = calculateIdealWeight(height, gender, figure);
		if (idealWeight < 0) {
			resultText.setText("-");
		} else {
			resultText.setText(String.format(Locale.getDefault(), "%.1f %s", UnitConverter.convertWeight(idealWeight, 5, weightUnit),
					getResources().getStringArray(R.array.array_weightUnits)[weightUnit]));
		}
	}

	/** A slider move: the value is the height in the shown height unit. */
	final void setWeight(double value) {
		// A value of 0 or less, such as the slider's lower end, clears the height.
		height = value > 0 ? UnitConverter.convertLength(value, heightUnit, 4) : -1;
		// Only the text is rewritten here; the slider is left as it is, since the value came from
		// it.
		refreshHeightText();
		updateResult();
	}

	private void refreshHeightText() {
		// Locale.US keeps a dot as the decimal mark, which readWeightFromField parses; without a
		// height the field is left empty.
		heightEdit.setText(height > 0 ? String.format(Locale.US, "%." + HEIGHT_DECIMALS[heightUnit] + "f", UnitConverter.convertLength(height, 4, heightUnit)) : "");
	}

	private void refreshHeightUnit() {
		// A unit change redoes the label, the slider's format, step and maximum (250 cm in the new
		// unit, e.g. 2500 steps in cm), then the text and the slider position; height itself stays
		// in cm.
		heightEdit.setCompoundText(getResources().getStringArray(R.array.customItem_subtype_2)[heightUnit], DrawablePosition.RIGHT);
		heightSlider.setDisplayFormatAndFactor("%." + HEIGHT_DECIMALS[heightUnit] + "f", HEIGHT_STEPS[heightUnit]);
		heightSlider.setMaxValue(Math.round(UnitConverter.convertLength(MAX_HEIGHT, 4, heightUnit) / HEIGHT_STEPS[heightUnit]));
		refreshHeightText();
		updateSlider();
	}

	@Override
	public void onIdPicked(DialogFragment dialog, int which) {
		// Only the height unit dialog is handled here.
		if ("dialog_CHOOSE_HEIGHT_UNIT".equals(dialog.getTag())) {
			heightUnit = which;
			refreshHeightUnit();
		}
	}

	private void submit() {
		// Rereads the field so that typed text not yet taken in by an editor action or a focus
		// change is used.
		readWeightFromField();
		final double idealWeight = calculateIdealWeight(height, gender, figure);
		// A negative result covers a missing, zero or too small height; the field shakes and a
		// centred toast appears.
		if (idealWeight < 0) {
			heightEdit.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
			final Toast toast = Toast.makeText(this, R.string.userEdit_toastHeightInvalid, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		} else {
			// The result is in kg whatever weightUnit is.
			setResult(RESULT_OK, new Intent().putExtra("idealweight_RESULT", idealWeight));
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up returns RESULT_CANCELED with no result extra.
			setResult(RESULT_CANCELED, new Intent());
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The unit dialog reaches this activity through a static listener.
		SingleChoiceDialogFragment.bindListener(this);
		if (adView != null) adView.resume();
	}

	@Override
	protected void onPause() {
		if (adView != null) adView.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (adView != null) adView.destroy();
		super.onDestroy();
	}
}
