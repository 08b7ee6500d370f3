/*
 * On the keyboard's done action, reads the weight input into WeightEditActivity and updates the
 * weight slider.
 */
package com.brinoto.android.weightmeter;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Listens to clicks on the 'done' button.
 *
 */
class WeightEditEditorActionListener implements TextView.OnEditorActionListener {

	final WeightEditActivity activity;
	
	WeightEditEditorActionListener(final WeightEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			activity.readWeightInput();
			activity.updateWeightSlider();
		}
		// Returning false leaves the event unconsumed, so the default handling of the done action
		// still runs.
		return false;
	}

}
