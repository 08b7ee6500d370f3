/*
 * Opens ImageDetailActivity for the tapped cover-flow item, passing its id and the adapter name
 * "coverFlowWeightEdit" as extras. The result comes back under request code 117.
 */
package com.brinoto.android.weightmeter;

import android.content.Intent;
import android.view.View;

import com.brinoto.android.weightmeter.external.CoverFlowClickListener;
import com.brinoto.android.weightmeter.external.CoverFlowView;

class WeightEditCoverFlowClickListener implements CoverFlowClickListener {

	final WeightEditActivity activity;
	
	WeightEditCoverFlowClickListener(final WeightEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(CoverFlowView parent, View v, int wheelPosition,
			long id) {
		activity.clearFocusAll();
		final Intent intent = new Intent(activity, ImageDetailActivity.class);
		// The extra is stored as an int, so the long item id is narrowed by the cast.
		intent.putExtra("extra_image_id", (int) id);
		intent.putExtra("extra_adapter_name", "coverFlowWeightEdit");	
		activity.startActivityForResult(intent, 117);
	}

}
