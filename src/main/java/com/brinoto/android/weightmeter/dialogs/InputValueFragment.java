/*
 * Provides a dialog for entering one number with a slider and a text field, keeping the value in
 * one fixed storage subtype per type while showing it in the subtype chosen by the caller.
 * onCreateDialog reads the arguments set by newInstance, builds the unit-name table and wires the
 * views, then calls updateText and updateSlider to convert the stored value for display. Slider
 * moves reach onSliderChanged through SliderValueListener, and parseEditText turns typed text back
 * into the stored value; both write the shared value field, where a negative number means no
 * value. The listener field is static, so all instances share whichever activity attached last.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.View;

import com.brinoto.android.weightmeter.util.UnitConverter;
import com.brinoto.android.weightmeter.widgets.DrawableClickListener.DrawablePosition;
import com.brinoto.android.weightmeter.widgets.EditTextCompoundBack;
import com.brinoto.android.weightmeter.widgets.ValueSlider;
import com.brinoto.android.weightmeterfree.R;

import java.util.Locale;

public class InputValueFragment extends DialogFragment
{
	/**
	 * Assigned in onCreateDialog from the inflated layout; updateSlider dereferences it, so it
	 * must not run before the dialog is created.
	 */
	private ValueSlider slider = null;
	/**
	 * Assigned in onCreateDialog; updateText, onSliderChanged and parseEditText all write to it.
	 */
	private EditTextCompoundBack editText = null;
	/**
	 * Picks the row of unitNames and the branch of every switch; 1 to 8 have converters, and any
	 * other value is shown and stored unconverted.
	 */
	private int type;
	private int subtype;
	/**
	 * Held in the storage subtype of its type, the fixed converter argument in updateText (4 for
	 * type 2, 5 for type 3 and so on); any negative number, -1 in practice, means empty. Saved
	 * under "mValue" across re-creation.
	 */
	double value;
	/**
	 * Overwritten from the arguments in onCreateDialog; the 0 holds only until then.
	 */
	long customItemId = 0;
	/**
	 * Indexed [type][subtype] and built in onCreateDialog with nine rows, so updateText accepts
	 * types 1 to 8 for a unit label.
	 */
	private String[][] unitNames = null;
	/**
	 * Static, so it is shared by all instances and refers to the activity of the latest
	 * attachListener call.
	 */
	static NumberPickListener listener = null;

	/**
	 * Create a new instance of the dialog fragment with the given arguments.
	 *
     * @param activity The calling activity
	 * @param iconId Resource id of the dialog icon
	 * @param title Dialog title
     * @param customItemId ID of the custom item
     * @param type Identifier for the item type (used for auto-converting)
     * @param subtype Identifier (index) for the item sub-type (used for auto-converting)
     * @param value Initial value
	 *
	 * @return DialogFragment for the edit value dialog
	 */
	public static InputValueFragment newInstance(Activity activity, int iconId, CharSequence title, long customItemId, int type, int subtype, double value)
	{
		InputValueFragment mInputValueFragment;
		Bundle args;

        /*
         * Call static method attachListener (to set the listener object).
         * Method will throw class cast exception if host activity doesn't
         * implement the callback interface
         */
        InputValueFragment.attachListener(activity);

		// create a new DialogFragment
		mInputValueFragment = new InputValueFragment();

		// set dialog arguments
		args = new Bundle();
		// Keys must match the ones read in onCreateDialog; a missing key would quietly give 0 or
		// null there.
		args.putInt("iconId", iconId);
		args.putCharSequence("title", title);
        args.putLong("customItemId", customItemId);
        args.putInt("type", type);
        args.putInt("subtype", subtype);
		args.putDouble("value", value);
		mInputValueFragment.setArguments(args);

		// return the DialogFragment
		return mInputValueFragment;
	}

	/**
	 * Updates the unit text and the value in the edit text view
	 */
	private void updateText()
	{
		double mVal = value;
		int mType = type;
		int mSubType = subtype;
		String mFormat = "%.0f";
		double mDisplayVal;

		// set the unit text
		if (mType >= 1 && mType <= (unitNames.length - 1)
				&& mSubType >= 0 && mSubType <= (unitNames[mType].length - 1))
		{
			// Row 1 has a single entry, so percent shows a unit only for subtype 0.
			editText.setCompoundText(unitNames[mType][mSubType], DrawablePosition.RIGHT);
		}
		else
		{
			// Type 0 or an out-of-range pair clears the unit label instead of indexing past the
			// arrays.
			editText.setCompoundText(null, DrawablePosition.RIGHT);
		}

		// update formats and value converters
		switch (mType)
		{
			// Each case sets decimal input, a display precision and the converter from storage
			// subtype to shown subtype; the precisions per type and subtype equal those in
			// onSliderChanged, so text from either path looks alike.
			case 1:
				editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				mFormat = "%.1f";
				mDisplayVal = UnitConverter.convertPercentage(mVal);
				break;

			case 2:
				editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				switch (mSubType)
				{
					case 0:
					case 1:
					case 2:
					case 3:
					case 5:
						mFormat = "%.1f";
						break;
					case 6:
					case 7:
						mFormat = "%.2f";
						break;
					default:
						mFormat = "%.0f";
						break;
				}
				// Converts from storage subtype 4 to the shown one; parseEditText and
				// onSliderChanged call the same converter with the two subtypes swapped.
				mDisplayVal = UnitConverter.convertLength(mVal, 4, mSubType);
				break;

			case 3:
				editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				switch (mSubType)
				{
					case 0:
					case 1:
						mFormat = "%.2f";
						break;
					case 2:
						mFormat = "%.1f";
						break;
					case 3:
						mFormat = "%.0f";
						break;
					case 4:
						mFormat = "%.2f";
						break;
					default:
						mFormat = "%.0f";
						break;
				}
				mDisplayVal = UnitConverter.convertWeight(mVal, 5, mSubType);
				break;

			case 4:
				editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				mDisplayVal = UnitConverter.convertEnergy(mVal, 2, mSubType);
				mFormat = "%.0f";
				break;

			case 5:
				editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				switch (mSubType)
				{
					case 0:
						mFormat = "%.2f";
						break;
					case 1:
					case 2:
						mFormat = "%.1f";
						break;
					case 4:
					case 5:
					case 6:
						mFormat = "%.2f";
						break;
					case 7:
						mFormat = "%.1f";
						break;
					case 8:
						mFormat = "%.0f";
						break;
					case 9:
					case 10:
					case 11:
						mFormat = "%.2f";
						break;
					case 12:
						mFormat = "%.1f";
						break;
					default:
						mFormat = "%.0f";
						break;
				}
				mDisplayVal = UnitConverter.convertVolume(mVal, 3, mSubType);
				break;

			case 6:
				editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				switch (mSubType)
				{
					case 1:
					case 2:
						mFormat = "%.1f";
						break;
					case 3:
						mFormat = "%.2f";
						break;
					case 4:
						mFormat = "%.3f";
						break;
					default:
						mFormat = "%.0f";
						break;
				}
				mDisplayVal = UnitConverter.convertDistance(mVal, 0, mSubType);
				break;

			case 7:
				editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				switch (mSubType)
				{
					case 0:
					case 1:
						mFormat = "%.1f";
						break;
					case 2:
						mFormat = "%.2f";
						break;
					default:
						mFormat = "%.0f";
						break;
				}
				mDisplayVal = UnitConverter.convertPressure(mVal, 3, mSubType);
				break;

			case 8:
				editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				switch (mSubType)
				{
					case 1:
						mFormat = "%.1f";
						break;
					default:
						mFormat = "%.2f";
						break;
				}
				mDisplayVal = UnitConverter.convertTemperature(mVal, 0, mSubType);
				break;

			// Unconverted types: subtype 1 allows decimals with one digit, any other subtype whole
			// numbers only.
			default:
				switch (mSubType)
				{
					case 1:
						editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
						mFormat = "%.1f";
						break;
					default:
						editText.setInputType(InputType.TYPE_CLASS_NUMBER);
						mFormat = "%.0f";
						break;
				}
				mDisplayVal = mVal;
				break;
		}

		// set the edit text
		if (mVal >= 0)
		{
			//default is US in order to get dot as decimal separator
			editText.setText(String.format(Locale.US, mFormat, mDisplayVal));
			// The format rounds rather than truncates, so 72.46 with %.1f shows "72.5"; the cursor
			// is then put after the text so typing continues at the end.
			editText.setSelection(editText.getText().length());
		}
		else
		{
			// A negative stored value, e.g. after a failed parse or a cleared field, shows an
			// empty field.
			editText.setText("");
		}
	}

	/**
	 * Callback method for the float value slider
	 *
	 * @param value New selected value
	 */
	void onSliderChanged(double value)
	{
		// The slider value is in the shown subtype scaled by updateSlider's factor; each case
		// multiplies it back, cuts it to that subtype's step with an (int) cast that truncates
		// toward zero, formats it, and converts it to the storage subtype before storing.
		int mType = type;
		int mSubType = subtype;
		String mFormat = "%.0f";
		double mVal = value;

		// update format and value converter and calculate new value to be set to edit text
		switch (mType)
		{
			case 1:
				// Percent: 45.67 gives 456 / 10.0 = 45.6, passed through convertPercentage for
				// both display and storage.
				mVal = UnitConverter.convertPercentage(((int) (value * 10)) / 10.0);
				mFormat = "%.1f";
				this.value = mVal;
				break;

			case 2:
				switch (mSubType)
				{
					case 0:
					case 1:
						// updateSlider gave the slider one tenth of the shown value (factor 10),
						// so this multiplies by 100 and divides by 10: 7.345 gives 734 / 10.0 =
						// 73.4.
						mVal = ((int) (value * 100)) / 10.0;
						mFormat = "%.1f";
						break;
					case 2:
						mVal = ((int) (value * 10)) / 10.0;
						mFormat = "%.1f";
						break;
					case 3:
					case 5:
						mVal = ((int) (value * 100)) / 10.0;
						mFormat = "%.1f";
						break;
					case 6:
					case 7:
						mVal = ((int) (value * 100)) / 100.0;
						mFormat = "%.2f";
						break;
					default:
						// Whole-number length subtypes, also factor 10: 7.36 gives 73.
						mVal = ((int) (value * 10));
						mFormat = "%.0f";
						break;
				}
				// mVal stays in shown units for the text, while the stored value goes back to
				// storage subtype 4.
				this.value = UnitConverter.convertLength(mVal, mSubType, 4);
				break;

			case 3:
				switch (mSubType)
				{
					case 0:
					case 1:
						mVal = ((int) (value * 10)) / 10.0;
						mFormat = "%.2f";
						break;
					case 2:
						mVal = ((int) (value * 100)) / 10.0;
						mFormat = "%.1f";
						break;
					case 3:
						// Factor 100 subtypes: 12.345 gives 1234 in whole units.
						mVal = ((int) (value * 100));
						mFormat = "%.0f";
						break;
					case 4:
						mVal = ((int) (value * 100)) / 100.0;
						mFormat = "%.2f";
						break;
					default:
						mVal = ((int) (value * 100));
						mFormat = "%.0f";
						break;
				}
				this.value = UnitConverter.convertWeight(mVal, mSubType, 5);
				break;

			case 4:
				// Energy moves in steps of ten: 12.34 gives 123, times 10.0 is 1230.0, matching
				// the factor 100 set in updateSlider.
				mVal = ((int) (value * 10)) * 10.0;
				mFormat = "%.0f";
				this.value = UnitConverter.convertEnergy(mVal, mSubType, 2);
				break;

			case 5:
				switch (mSubType)
				{
					case 0:
						mVal = ((int) (value * 10)) / 10.0;
						mFormat = "%.2f";
						break;
					case 1:
					case 2:
						mVal = ((int) (value * 100)) / 10.0;
						mFormat = "%.1f";
						break;
					case 4:
					case 5:
					case 6:
						mVal = ((int) (value * 10)) / 10.0;
						mFormat = "%.2f";
						break;
					case 7:
						mVal = ((int) (value * 100)) / 10.0;
						mFormat = "%.1f";
						break;
					case 8:
						mVal = ((int) (value * 100));
						mFormat = "%.0f";
						break;
					case 9:
					case 10:
					case 11:
						mVal = ((int) (value * 10)) / 10.0;
						mFormat = "%.2f";
						break;
					case 12:
						mVal = ((int) (value * 100)) / 10.0;
						mFormat = "%.1f";
						break;
					default:
						mVal = ((int) (value * 100));
						mFormat = "%.0f";
						break;
				}
				this.value = UnitConverter.convertVolume(mVal, mSubType, 3);
				break;

			case 6:
				switch (mSubType)
				{
					case 1:
					case 2:
						mVal = ((int) (value * 100)) / 10.0;
						mFormat = "%.1f";
						break;
					case 3:
						mVal = ((int) (value * 10)) / 10.0;
						mFormat = "%.2f";
						break;
					case 4:
						mVal = ((int) (value * 10)) / 10.0;
						mFormat = "%.3f";
						break;
					default:
						mVal = ((int) (value * 100));
						mFormat = "%.0f";
						break;
				}
				this.value = UnitConverter.convertDistance(mVal, mSubType, 0);
				break;

			case 7:
				// the edit text and the stored value are both updated here
				switch (mSubType)
				{
					case 0:
					case 1:
						// No tenths are kept here despite %.1f: 10.57 gives 105, shown as "105.0".
						mVal = ((int) (value * 10));
						mFormat = "%.1f";
						break;
					case 2:
						mVal = ((int) (value * 10)) / 10.0;
						mFormat = "%.2f";
						break;
					default:
						// Factor 1000 subtype: 1.234 gives 12, times 100.0 is 1200.0, so the value
						// moves in steps of 100.
						mVal = ((int) (value * 10)) * 100.0;
						mFormat = "%.0f";
						break;
				}
				this.value = UnitConverter.convertPressure(mVal, mSubType, 3);
				break;

			case 8:
				// the edit text and the stored value are both updated here
				switch (mSubType)
				{
					case 1:
						// 36.57 gives 365, shown as "365.0".
						mVal = ((int) (value * 10));
						mFormat = "%.1f";
						break;
					default:
						// updateSlider scaled these by 10 (factor 0.1), and here 36.57 gives 365 /
						// 100.0 = 3.65.
						mVal = ((int) (value * 10)) / 100.0;
						mFormat = "%.2f";
						break;
				}
				this.value = UnitConverter.convertTemperature(mVal, mSubType, 0);
				break;

			default:
				switch (mSubType)
				{
					case 1:
						mVal = ((int) (value * 100)) / 10.0;
						mFormat = "%.1f";
						break;
					default:
						mVal = ((int) (value * 10));
						mFormat = "%.0f";
						break;
				}
				// Types outside 1 to 8 are stored exactly as shown.
				this.value = mVal;
				break;
		}

		//default is US in order to get dot as decimal separator
		editText.setText(String.format(Locale.US, mFormat, mVal));
		editText.setSelection(editText.getText().length());
	}
	
	/**
	 * Tries to set the callback listener object passed as argument
	 * to refer to the calling activity class.
	 * If the calling activity doesn't implement the listener interface
	 * this method will throw a ClassCastException.
	 * 
	 * @param activity Calling activity
	 */
	public static void attachListener(Activity activity)
	{
		try
		{
			// On failure the exception is rethrown naming the activity, so newInstance fails
			// before any fragment is built; the original is not attached as its cause.
			listener = (NumberPickListener) activity;
		}
		catch (ClassCastException ex)
		{
			throw new ClassCastException(activity.toString()
					+ " must implement InputValueFragmentListener");
		}
	}
	
	/**
	 * Parses the field into the storage subtype and stores it in value, then calls updateText so
	 * the text is reformatted to the subtype's precision; empty or unparsable text stores -1,
	 * which updateText shows as an empty field.
	 */
	final void parseEditText()
	{
		String mStr = "";
		double mVal = -1.0;
		
		if (editText.length() > 0)
		{
			// get edit text value and replace user locale separators 
			// with '.'
			mStr = editText.getText().toString().replaceAll(",", ".");
			
			try
			{
				// Commas were turned into dots, so "72,5" parses as 72.5; text such as "1.2.3"
				// throws and ends in the catch below.
				mVal = Double.parseDouble(mStr);

				// convert value based on type and subtype
				switch (type)
				{
					case 1:
						mVal = UnitConverter.convertPercentage(mVal);
						break;

					case 2:
						// Shown subtype to storage subtype 4, the reverse of updateText's call.
						mVal = UnitConverter.convertLength(mVal, subtype, 4);
						break;

					case 3:
						mVal = UnitConverter.convertWeight(mVal, subtype, 5);
						break;

					case 4:
						mVal = UnitConverter.convertEnergy(mVal, subtype, 2);
						break;

					case 5:
						mVal = UnitConverter.convertVolume(mVal, subtype, 3);
						break;

					case 6:
						mVal = UnitConverter.convertDistance(mVal, subtype, 0);
						break;

					case 7:
						mVal = UnitConverter.convertPressure(mVal, subtype, 3);
						break;

					case 8:
						mVal = UnitConverter.convertTemperature(mVal, subtype, 0);
						break;

					// Types outside 1 to 8 keep the parsed number unchanged.
					default:
						break;
				}

				// set value
				this.value = mVal;
			}
			catch (NumberFormatException ex)
			{
				// A failed parse clears the stored value, and updateText then empties the field.
				this.value = -1.0;
				Log.e("WM_InputValueFragment", "Error parsing weight=" + editText.getText().toString() + "\n" + ex.toString());
			}
		}
		else
		{
			// no value entered
			this.value = -1.0;
		}

		// update text
		updateText();
	}

	/**
	 * Updates the slider to adjust its range of values to the current type/subtype
	 */
	final void updateSlider()
	{
		// Converts the stored value to the shown subtype, divides it by the subtype's factor and
		// gives the slider the truncated long with that factor and format; onSliderChanged
		// multiplies by the same factor when the slider moves.
		int mType = type;
		int mSubType = subtype;
		double factor = 1.0;
		String format = "%.0f";
		int textSize = 18;
		double mValue = value;

		// negative values are shown as 0
		if (mValue < 0.0)
		{
			// An empty (negative) value puts the slider at 0 without changing value.
			mValue = 0.0;
		}
		else
		{
			// get value, converted to current sub-type
			switch (mType)
			{
				// Same subtype pairs as updateText, so slider and text start from the same number.
				case 1:
					mValue = UnitConverter.convertPercentage(mValue);
					break;

				case 2:
					mValue = UnitConverter.convertLength(mValue, 4, subtype);
					break;

				case 3:
					mValue = UnitConverter.convertWeight(mValue, 5, subtype);
					break;

				case 4:
					mValue = UnitConverter.convertEnergy(mValue, 2, subtype);
					break;

				case 5:
					mValue = UnitConverter.convertVolume(mValue, 3, subtype);
					break;

				case 6:
					mValue = UnitConverter.convertDistance(mValue, 0, subtype);
					break;

				case 7:
					mValue = UnitConverter.convertPressure(mValue, 3, subtype);
					break;

				case 8:
					mValue = UnitConverter.convertTemperature(mValue, 0, subtype);
					break;

				default:
					// keep it, nothing special to do here
					break;
			}
		}

		// get slider parameters based on type and sub-type
		switch (mType)
		{
			case 1:
				// Only percent sets a maximum here: 100 with factor 1.
				slider.setMaxValue(100L);
				factor = 1.0;
				format = "%.0f";
				textSize = 18;
				break;

			case 2:
				switch (mSubType)
				{
					case 0:
					case 1:
						factor = 10.0;
						format = "%.0f";
						textSize = 18;
						mValue *= 0.1;
						break;
					case 2:
						factor = 1.0;
						format = "%.0f";
						textSize = 18;
						break;
					case 3:
					case 5:
						factor = 10.0;
						format = "%.0f";
						textSize = 18;
						mValue *= 0.1;
						break;
					case 6:
					case 7:
						factor = 1.0;
						format = "%.0f";
						textSize = 18;
						break;
					default:
						factor = 10.0;
						format = "%.0f";
						textSize = 18;
						mValue *= 0.1;
						break;
				}
				break;

			case 3:
				switch (mSubType)
				{
					case 0:
					case 1:
						factor = 1.0;
						format = "%.0f";
						textSize = 18;
						break;
					case 2:
						factor = 10.0;
						format = "%.0f";
						textSize = 18;
						mValue *= 0.1;
						break;
					case 3:
						// Factor 100: a shown 1234.5 becomes 12.345 and the slider gets 12.
						factor = 100.0;
						format = "%.0f";
						textSize = 18;
						mValue *= 0.01;
						break;
					case 4:
						factor = 1.0;
						format = "%.0f";
						textSize = 18;
						break;
					default:
						factor = 100.0;
						format = "%.0f";
						textSize = 18;
						mValue *= 0.01;
						break;
				}
				break;

			case 4:
				factor = 100.0;
				format = "%.0f";
				textSize = 18;
				mValue *= 0.01;
				break;

			case 5:
				switch (mSubType)
				{
					case 0:
						factor = 1.0;
						format = "%.0f";
						textSize = 18;
						break;
					case 1:
					case 2:
						factor = 10.0;
						format = "%.0f";
						textSize = 18;
						mValue *= 0.1;
						break;
					case 4:
					case 5:
					case 6:
						factor = 1.0;
						format = "%.0f";
						textSize = 18;
						break;
					case 7:
						factor = 10.0;
						format = "%.0f";
						textSize = 18;
						mValue *= 0.1;
						break;
					case 8:
						factor = 100.0;
						format = "%.0f";
						textSize = 18;
						mValue *= 0.01;
						break;
					case 9:
					case 10:
					case 11:
						factor = 1.0;
						format = "%.0f";
						textSize = 18;
						break;
					case 12:
						factor = 10.0;
						format = "%.0f";
						textSize = 18;
						mValue *= 0.1;
						break;
					default:
						factor = 100.0;
						format = "%.0f";
						textSize = 18;
						mValue *= 0.01;
						break;
				}
				break;

			case 6:
				switch (mSubType)
				{
					case 1:
					case 2:
						factor = 10.0;
						format = "%.0f";
						textSize = 18;
						mValue *= 0.1;
						break;
					case 3:
					case 4:
						factor = 1.0;
						format = "%.0f";
						textSize = 18;
						break;
					default:
						factor = 100.0;
						format = "%.0f";
						textSize = 18;
						mValue *= 0.01;
						break;
				}
				break;

			case 7:
				switch (mSubType)
				{
					case 0:
					case 1:
						factor = 10.0;
						format = "%.0f";
						textSize = 18;
						mValue *= 0.1;
						break;
					case 2:
						factor = 1.0;
						format = "%.0f";
						textSize = 18;
						break;
					default:
						factor = 1000.0;
						format = "%.0f";
						// The one size other than 18, used with factor 1000.
						textSize = 16;
						mValue *= 0.001;
						break;
				}
				break;

			case 8:
				switch (mSubType)
				{
					case 1:
						factor = 10.0;
						format = "%.0f";
						textSize = 18;
						mValue *= 0.1;
						break;
					default:
						// Factor 0.1 with one decimal: a shown 36.6 becomes 366 on the slider.
						factor = 0.1;
						format = "%.1f";
						textSize = 18;
						mValue *= 10.0;
						break;
				}
				break;

			default:
				factor = 10.0;
				format = "%.0f";
				textSize = 18;
				mValue *= 0.1;
				break;
		}

		slider.setDisplayFormatAndFactor(format, factor);
		slider.setTextSize(textSize);
		// The long cast truncates, so the slider can start slightly below the number in the text
		// field.
		slider.setValue((long) mValue);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder;
		View customView;
		Resources resources;
		int iconId;
		CharSequence title;
		
		// get arguments
		iconId = getArguments().getInt("iconId");
		title = getArguments().getCharSequence("title");
        customItemId = getArguments().getLong("customItemId");
        type = getArguments().getInt("type");
        subtype = getArguments().getInt("subtype");
        value = getArguments().getDouble("value");

		// on re-creation restore saved values
		if (savedInstanceState != null)
		{
			// A restored state overrides the argument, so an edit survives re-creation; a missing
			// key gives -1, shown as empty.
			value = savedInstanceState.getDouble("mValue", -1);
		}
		
		// build array of unit names
		resources = getResources();
		// Row order follows type numbers 0 to 8; row 1 holds the single percent label and row 3
		// the weight unit list.
		unitNames = new String[][] 
				{
				resources.getStringArray(R.array.customItem_subtype_0),
				{resources.getString(R.string.general_textPercentage)}, // percent
				resources.getStringArray(R.array.customItem_subtype_2),
				resources.getStringArray(R.array.array_weightUnits), // weight
				resources.getStringArray(R.array.customItem_subtype_4),
				resources.getStringArray(R.array.customItem_subtype_5),
				resources.getStringArray(R.array.customItem_subtype_6),
				resources.getStringArray(R.array.customItem_subtype_7),
				resources.getStringArray(R.array.customItem_subtype_8)
				};

		// load custom dialog view
		builder = new AlertDialog.Builder(getActivity());
		// Null root because the view is handed to the builder with setView.
		customView = getActivity().getLayoutInflater().inflate(R.layout.ui_dialog_weight_edit_value, null);
		
		// load slider view from inflated custom dialog
		slider = (ValueSlider) customView
				.findViewById(R.id.dialog_weightEditValue_valueSlider);
		// Slider moves come back through SliderValueListener into onSliderChanged.
		slider.setFloatValueChangeListener(new SliderValueListener(this));
		
		// load edit text view from inflated custom dialog
		editText = (EditTextCompoundBack) customView
				.findViewById(R.id.dialog_weightEditValue_editValue);
		// Each listener receives this fragment. updateText and updateSlider below need both views
		// and unitNames already assigned, or they throw NullPointerException.
		editText.setOnEditorActionListener(new ImeDoneListener(this));
		editText.setImeBackListener(new TextChangeListener(this));
		editText.setOnFocusChangeListener(new FocusLostListener(this));

		// add custom view
		builder.setView(customView);

		// set parameters given on creation
		if (iconId > 0)
		{
			// Set only for a positive resource id; 0 leaves the dialog without an icon.
			builder.setIcon(iconId);
		}
		if (title != null)
		{
			builder.setTitle(title);
		}

		// add buttons with listeners
		builder.setNegativeButton(R.string.ui_general_textCancel,
				new DialogCancelListener(this));
		builder.setPositiveButton(R.string.general_textOK,
				new DialogConfirmListener(this));

		// build and set value to the edit text field
		updateText();
		
		// build and set the slider value to the slider view
		updateSlider();

		return builder.create();
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// Saves only value; type and subtype come again from the arguments, and onCreateDialog
		// reads this key back.
		outState.putDouble("mValue", value);
	}
	
}
