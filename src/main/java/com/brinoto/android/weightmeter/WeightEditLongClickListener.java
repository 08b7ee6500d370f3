/*
 * Starts the image action mode with an ImageActionCallback on a long press of a cover-flow item,
 * unless a mode is already stored in the activity. It returns true only when it starts a mode.
 */
package com.brinoto.android.weightmeter;

import android.view.View;

import com.brinoto.android.weightmeter.external.CoverFlowView;
import com.brinoto.android.weightmeter.external.CoverFlowLongClickListener;

class WeightEditLongClickListener implements CoverFlowLongClickListener {
	
	final WeightEditActivity activity;

	WeightEditLongClickListener(final WeightEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(CoverFlowView parent, View v,
			int wheelPosition, long id) {
		activity.clearFocusAll();
		boolean retValue = false;
		// A non-null imageActionMode means a mode is already running, so no second one is started
		// and the long click is not consumed.
		if (activity.imageActionMode == null) {
			activity.imageActionMode = activity.startSupportActionMode(new ImageActionCallback(
					activity));
			retValue = true;
		}
		return retValue;
	}

}
