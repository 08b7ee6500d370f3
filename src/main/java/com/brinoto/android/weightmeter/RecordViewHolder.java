/*
 * Groups references to the TextView, ImageView and layout objects of a row into one object. It has
 * no constructor logic or methods, so every field starts null and is assigned only by code in this
 * package or in subclasses.
 */
package com.brinoto.android.weightmeter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class RecordViewHolder {
	protected ImageView[] iconViews;
	protected ImageView[][] iconGrid;

	protected TextView dateView;
	protected TextView monthView;
	protected TextView yearView;
	protected TextView hourView;
	protected TextView minuteView;
	protected TextView weightView;
	protected TextView weightSubView;
	protected TextView unitView;
	protected ImageView noteIcon;
	
	protected TextView changeView; 
	protected TextView goalView; 
	protected TextView trendView; 
	
	protected TextView remainingView; 
	
	protected ImageView iconView;	
	protected ImageView leftIcon;
	protected ImageView rightIcon;
	protected TextView noteView;
	protected View separatorView;
	
	protected TextView subtitleView; 
	protected TextView labelView; 
	protected TextView valueView;
	protected TextView[] extraViews;	
	protected ImageView badgeIcon; 
	protected View dividerView; 
	protected LinearLayout containerLayout; 
}
