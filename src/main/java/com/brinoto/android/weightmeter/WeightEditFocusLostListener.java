/*
 * When the watched view loses focus, reads the weight input and updates the weight slider of
 * WeightEditActivity.
 */
package com.brinoto.android.weightmeter;

import android.view.View;

class WeightEditFocusLostListener implements View.OnFocusChangeListener {
	
	final WeightEditActivity activity;

	WeightEditFocusLostListener(final WeightEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			activity.readWeightInput();
			activity.updateWeightSlider();
		}
	}

}
