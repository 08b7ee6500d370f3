package com.brinoto.android.weightmeter.external;

import android.view.View;

/**
 * Told which image of a CoverFlowView was long pressed; the id equals the position. True consumes
 * the long press.
 */
public interface CoverFlowLongClickListener {
	boolean onItemLongClick(CoverFlowView parent, View v, int wheelPosition, long id);
}
