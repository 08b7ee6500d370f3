/*
 * Covers the weight goal editor and the ideal weight calculator, using intents whose extras match
 * what the user editor sends. The goal tests type a weight in pounds, since goalIntent sets weight
 * unit 1, and expect it back in kilograms, with the date read from a DatePicker found by walking
 * the dialog's view tree. The ideal weight tests submit a height, a gender and a figure and
 * compare the returned result with the formula worked out by hand. They also cover the refusal
 * when no height is known and a height typed in inches.
 */
package com.brinoto.android.weightmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.brinoto.android.weightmeter.widgets.DrawableClickListener.DrawablePosition;
import com.brinoto.android.weightmeterfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The weight goal editor and the ideal weight calculator, started with the intents
 * UserEditActivity builds (requests 129/130 and 145). The height field draws its unit as a
 * bitmap, which needs native graphics.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class GoalAndIdealWeightTest {
	/**
	 * Exact pound-to-kilogram factor, used both for expected results and for turning stored
	 * kilograms into the pounds shown.
	 */
	private static final double KG_PER_LB = 0.45359237;

	private static Intent goalIntent() {
		// as UserEditActivity.addWeightGoal
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeightGoalEditActivity.class);
		intent.putExtra("weightgoal_MINTIME", "2026-01-01");
		intent.putExtra("weight_unit", 1);
		intent.putExtra("date_format", 0);
		intent.putExtra("height", 170.0);
		intent.putExtra("height_unit", 4);
		intent.putExtra("birthday", (String) null);
		intent.putExtra("gender", 1);
		return intent;
	}

	private static DatePicker findDatePicker(View view) {
		// Depth-first search of the view tree that returns the first DatePicker it meets, or null
		// if there is none.
		if (view instanceof DatePicker) return (DatePicker) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				DatePicker found = findDatePicker(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void newGoalComesBackInKgWithItsDate() {
		WeightGoalEditActivity activity = Robolectric.buildActivity(WeightGoalEditActivity.class, goalIntent()).setup().get();
		((EditText) activity.findViewById(R.id.weightGoalEdit_editWeight)).setText("150");
		activity.findViewById(R.id.weightGoalEdit_buttonDate).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Month index 5 is the sixth month, which is why the result date carries month 06.
		findDatePicker(dialog.getWindow().getDecorView()).updateDate(2026, 5, 15);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.weightGoalEdit_buttonSubmit).performClick();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		// 150 lb × 0.45359237 ≈ 68.039 kg; a new goal returns no position extra.
		assertEquals(150 * KG_PER_LB, result.getDoubleExtra("weight", -1), 1e-9);
		assertEquals("2026-06-15", result.getStringExtra("date"));
		assertFalse(result.hasExtra("weightgoal_POSITION"));
	}

	@Test
	public void editedGoalKeepsItsPositionAndRefusesAnEmptyWeight() {
		// as UserEditActivity.openWeightGoalEditor
		Intent intent = goalIntent();
		intent.putExtra("weightgoal_POSITION", 2);
		// 81.6466266 kg / 0.45359237 ≈ 180.0 lb, which is what the weight field must show in the
		// user's unit.
		intent.putExtra("weight", 81.6466266);
		intent.putExtra("date", "2026-03-01");
		intent.putExtra("weightgoal_MAXTIME", "2026-12-31");
		WeightGoalEditActivity activity = Robolectric.buildActivity(WeightGoalEditActivity.class, intent).setup().get();
		EditText weight = (EditText) activity.findViewById(R.id.weightGoalEdit_editWeight);
		assertEquals("180.0", weight.getText().toString());

		weight.setText("");
		// An empty weight is refused, so the activity stays open.
		activity.findViewById(R.id.weightGoalEdit_buttonSubmit).performClick();
		assertFalse(activity.isFinishing());

		weight.setText("170");
		// The no-date button clears the date, so the result carries no date extra.
		activity.findViewById(R.id.weightGoalEdit_buttonNoDate).performClick();
		activity.findViewById(R.id.weightGoalEdit_buttonSubmit).performClick();
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(2, result.getIntExtra("weightgoal_POSITION", -1));
		assertEquals(170 * KG_PER_LB, result.getDoubleExtra("weight", -1), 1e-9);
		assertNull(result.getStringExtra("date"));
	}

	private static Intent idealIntent(double height, int gender) {
		// as UserEditActivity's ideal weight menu item
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalculateIdealWeightActivity.class);
		intent.putExtra("height", height);
		intent.putExtra("height_unit", 4);
		intent.putExtra("weight_unit", 5);
		intent.putExtra("birthday", (String) null);
		intent.putExtra("date_format", 0);
		intent.putExtra("gender", gender);
		return intent;
	}

	@Test
	public void idealWeightForHeightGenderAndFigure() {
		CalculateIdealWeightActivity activity = Robolectric.buildActivity(CalculateIdealWeightActivity.class, idealIntent(180.0, 2)).setup().get();
		((Spinner) activity.findViewById(R.id.calculateIdealWeight_spinnerFigure)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.calculateIdealWeight_buttonSubmit).performClick();

		// Hamwi, male: 48 kg at 152.4 cm plus 2.7 kg per inch; a large frame adds 10%
		double expected = (48.0 + 2.7 * (180.0 - 152.4) / 2.54) * 1.1;
		// Worked through: 180 cm is 27.6 cm, about 10.87 inches, above 152.4 cm, giving 48 + 29.34
		// = 77.34 kg; the large frame makes that about 85.07 kg.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(expected, shadowOf(activity).getResultIntent().getDoubleExtra("idealweight_RESULT", -1), 1e-9);
	}

	@Test
	public void idealWeightNeedsAHeightAndReadsItInTheChosenUnit() {
		// A height of -1 means none is known, so submit is refused and the activity stays open.
		CalculateIdealWeightActivity activity = Robolectric.buildActivity(CalculateIdealWeightActivity.class, idealIntent(-1, 0)).setup().get();
		activity.findViewById(R.id.calculateIdealWeight_buttonSubmit).performClick();
		assertFalse(activity.isFinishing());

		// inches, picked in the unit dialog; not specified gender takes the mean of both formulas
		new CalculateIdealWeightDrawableClickListener(activity).onDrawableClick(DrawablePosition.RIGHT);
		// Tapping the right-hand drawable opens the unit dialog, and idling shows it before it is
		// fetched as the latest dialog.
		shadowOf(Looper.getMainLooper()).idle();
		android.support.v7.app.AlertDialog unitDialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		unitDialog.getListView().performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		EditText height = (EditText) activity.findViewById(R.id.calculateIdealWeight_editHeight);
		height.setText("70");
		// The done action commits the typed 70 before submit.
		height.onEditorAction(EditorInfo.IME_ACTION_DONE);
		activity.findViewById(R.id.calculateIdealWeight_buttonSubmit).performClick();

		// 70 in is 10 in over 60 in, so the female formula gives 45.5 + 22 = 67.5 kg and the male
		// formula 48 + 27 = 75 kg; their mean is 71.25 kg.
		double expected = ((45.5 + 2.2 * 10) + (48.0 + 2.7 * 10)) / 2;
		assertEquals(expected, shadowOf(activity).getResultIntent().getDoubleExtra("idealweight_RESULT", -1), 1e-9);
	}
}
