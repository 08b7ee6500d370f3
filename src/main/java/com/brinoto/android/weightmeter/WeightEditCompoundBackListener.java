/*
 * When text is entered in an EditTextCompoundBack, reads the weight input into the
 * WeightEditActivity and then updates its weight slider.
 */
package com.brinoto.android.weightmeter;

import com.brinoto.android.weightmeter.widgets.EditTextCompoundBack;
import com.brinoto.android.weightmeter.widgets.TextEditListener;

class WeightEditCompoundBackListener implements TextEditListener {
	
	final WeightEditActivity activity;

	WeightEditCompoundBackListener(final WeightEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextEntered(EditTextCompoundBack editText, String text) {
		activity.readWeightInput();
		activity.updateWeightSlider();
	}

}
