/*
 * Reads the height input into WeightEditActivity when the watched view loses focus. Gaining focus
 * does nothing.
 */
package com.brinoto.android.weightmeter;

import android.view.View;

class WeightEditFocusListener implements View.OnFocusChangeListener {

	final WeightEditActivity activity;

	WeightEditFocusListener(final WeightEditActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			activity.readHeightInput();
		}
	}

}
