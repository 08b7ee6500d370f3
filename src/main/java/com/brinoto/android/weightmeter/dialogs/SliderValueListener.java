package com.brinoto.android.weightmeter.dialogs;

import com.brinoto.android.weightmeter.widgets.FloatValueChangeListener;

/**
 * Forwards every slider change to the fragment, which truncates the value, stores it and rewrites
 * the edit text.
 */
class SliderValueListener implements FloatValueChangeListener
{
	final InputValueFragment mInputValueFragment;
	
	/**
	 * Instance creator for SliderValueListener
	 * 
	 * @param dialog Reference to the dialog fragment object
	 */
	SliderValueListener(InputValueFragment dialog)
	{
		mInputValueFragment = dialog;
	}

	@Override
	public void onFloatValueChanged(double value)
	{
		mInputValueFragment.onSliderChanged(value);
	}

}
