package com.brinoto.android.weightmeter.external;

import android.view.View;

/**
 * Told which image of a CoverFlowView was tapped; the id equals the position.
 */
public interface CoverFlowClickListener {
	void onItemClick(CoverFlowView parent, View v, int wheelPosition, long id);
}
