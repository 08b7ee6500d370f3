package com.brinoto.android.weightmeter;

import android.view.View;
import android.widget.AdapterView;

/**
 * Loads the subtype options when another type is picked. The first call after onCreate repeats
 * the type set there and is skipped, so the subtype index applied in onCreate stays.
 */
class CustomItemSpinnerListener implements AdapterView.OnItemSelectedListener {

	final CustomItemEditActivity activity;

	CustomItemSpinnerListener(CustomItemEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		if (pos != activity.selectedType) {
			activity.selectedType = pos;
			activity.updateSubtypeOptions(pos);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
