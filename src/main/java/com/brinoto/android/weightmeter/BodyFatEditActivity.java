/*
 * Estimates body fat percent from slider-entered lengths and returns it to the caller. Each slider
 * is set up in tenths of a centimetre, and formatAndShowLength shows a length in the caller's
 * height unit and returns the centimetres the shown text stands for. The four double fields hold
 * these values, and finishWithResult applies the gender's formula to them. The female layout has
 * its own neck and waist sliders, whose values replace neckValue and abdomenValue; only the female
 * formula uses hipValue.
 */
package com.brinoto.android.weightmeter;

import java.util.Locale;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.brinoto.android.weightmeter.util.UnitConverter;
import com.brinoto.android.weightmeter.widgets.ValueSlider;
import com.brinoto.android.weightmeterfree.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Body fat from body measurements (US Navy formula). In: "gender" (User.getGender, 1 female),
 * "height" in cm and "heightUnit". Out: RESULT_OK with "bodyfat" (percent), or RESULT_CANCELED
 * when the measurements give no body fat.
 */
public class BodyFatEditActivity extends AppCompatActivity {

	AdView adView;

	double heightValue;
	double neckValue;
	double abdomenValue;
	double hipValue;

	TextView heightEdit;
	TextView neckEdit;
	TextView abdomenEdit;
	TextView femaleNeckEdit;
	TextView waistEdit;
	TextView hipEdit;

	private boolean female;
	private int heightUnit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_bodyfat_edit);

		// Any gender value other than 1 uses the male layout and formula; heightUnit defaults to
		// 4, the centimetre index.
		female = getIntent().getIntExtra("gender", 0) == 1;
		heightUnit = getIntent().getIntExtra("heightUnit", 4);
		final double height = getIntent().getDoubleExtra("height", -1);

		heightEdit = (TextView) findViewById(R.id.bodyfatEdit_height);
		neckEdit = (TextView) findViewById(R.id.bodyfatEdit_neck);
		abdomenEdit = (TextView) findViewById(R.id.bodyfatEdit_abdomen);
		femaleNeckEdit = (TextView) findViewById(R.id.bodyfatEdit_femaleNeck);
		waistEdit = (TextView) findViewById(R.id.bodyfatEdit_waist);
		hipEdit = (TextView) findViewById(R.id.bodyfatEdit_hip);
		findViewById(R.id.bodyfatEdit_male).setVisibility(female ? View.GONE : View.VISIBLE);
		findViewById(R.id.bodyfatEdit_female).setVisibility(female ? View.VISIBLE : View.GONE);

		// sliders in tenths of a centimetre
		heightValue = initSlider(R.id.bodyfatEdit_heightSlider, new BodyFatEditPrimarySliderListener(this),
				2500, height > 0 ? height : 170, heightEdit);
		neckValue = initSlider(R.id.bodyfatEdit_neckSlider, new BodyFatEditSecondarySliderListener(this), 800, 38,
				neckEdit);
		abdomenValue = initSlider(R.id.bodyfatEdit_abdomenSlider, new BodyFatEditTertiarySliderListener(this), 2000,
				90, abdomenEdit);
		// For women, the female sliders overwrite neckValue and abdomenValue, so the defaults
		// become neck 33 cm and waist 75 cm; the male sliders are still set up but hidden.
		if (female) {
			neckValue = initSlider(R.id.bodyfatEdit_femaleNeckSlider, new BodyFatEditQuaternarySliderListener(this),
					800, 33, femaleNeckEdit);
			abdomenValue = initSlider(R.id.bodyfatEdit_waistSlider, new BodyFatEditQuinarySliderListener(this), 2000,
					75, waistEdit);
		}
		hipValue = initSlider(R.id.bodyfatEdit_hipSlider, new BodyFatEditSenarySliderListener(this), 2000, 100,
				hipEdit);

		findViewById(R.id.bodyfatEdit_ok).setOnClickListener(new BodyFatEditClickListener(this));

		adView = new AdView(this);
		adView.setAdUnitId("AD_UNIT_ID_PLACEHOLDER");
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdListener(new BodyFatEditAdListener(this));
		adView.loadAd(new AdRequest.Builder().build());
	}

	private double initSlider(int sliderId, com.brinoto.android.weightmeter.widgets.FloatValueChangeListener listener,
			long max, double value, TextView target) {
		final ValueSlider slider = (ValueSlider) findViewById(sliderId);
		slider.setMaxValue(max);
		slider.setDisplayFormatAndFactor("%.1f cm", 0.1);
		// Slider positions are integer tenths: 170 cm becomes 1700, and a max of 2500 allows up to
		// 250.0 cm.
		slider.setValue(Math.round(value * 10));
		slider.setFloatValueChangeListener(listener);
		return formatAndShowLength(value, target);
	}

	/**
	 * Shows the length (cm) in the height unit with one decimal and returns the shown value in cm.
	 */
	double formatAndShowLength(double value, TextView target) {
		// Rounds to one decimal in the display unit, then converts that rounded figure back, so
		// the stored centimetres match the text; e.g. in cm, 38.04 shows as 38.0 and returns 38.0.
		final double shown = Math.round(UnitConverter.convertLength(value, 4, heightUnit) * 10) / 10.0;
		// The unit label is the first word of the unit's description, so heightUnit must index
		// array_heightUnitsWithDescription.
		final String unit = getResources().getStringArray(R.array.array_heightUnitsWithDescription)[heightUnit]
				.split(" ")[0];
		target.setText(String.format(Locale.getDefault(), "%.1f %s", shown, unit));
		return UnitConverter.convertLength(shown, heightUnit, 4);
	}

	void finishWithResult() {
		final double bodyfat;
		if (female) {
			// The log needs waist + hip − neck > 0 and a positive height; any other input gives an
			// infinite or NaN result, which is caught below.
			bodyfat = 495 / (1.29579 - 0.35004 * Math.log10(abdomenValue + hipValue - neckValue) + 0.22100
					* Math.log10(heightValue)) - 450;
		} else {
			// Example: height 180, neck 38 and abdomen 90 give 495 / (1.0324 − 0.19077·log10 52 +
			// 0.15456·log10 180) − 450 = 495 / 1.0536 − 450 ≈ 19.8%.
			bodyfat = 495 / (1.0324 - 0.19077 * Math.log10(abdomenValue - neckValue) + 0.15456
					* Math.log10(heightValue)) - 450;
		}
		// An abdomen equal to the neck makes log10(0) negative infinity, the denominator infinite
		// and the result −450; zero or negative, NaN and infinite values all return
		// RESULT_CANCELED without an extra.
		if (Double.isNaN(bodyfat) || Double.isInfinite(bodyfat) || bodyfat <= 0) {
			setResult(Activity.RESULT_CANCELED);
		} else {
			setResult(Activity.RESULT_OK, new Intent().putExtra("bodyfat", bodyfat));
		}
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
}
