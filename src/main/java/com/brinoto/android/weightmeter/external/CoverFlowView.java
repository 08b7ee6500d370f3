/*
 * Shows every view of a BaseAdapter side by side in a horizontally scrolling LinearLayout and
 * turns taps and long presses on them into listener calls that carry the position. setAdapter
 * moves the DataSetObserver to the new adapter and rebuilds the strip. The observer rebuilds it
 * again whenever the adapter reports a change or an invalidation. fill recreates all item views
 * from scratch, so each click handler it attaches captures that item's position at build time.
 */
package com.brinoto.android.weightmeter.external;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontal strip of the views of an adapter (the record's photos). Tap and long press report the
 * position, which is also the item id.
 */
public class CoverFlowView extends HorizontalScrollView {

	private final LinearLayout strip;
	private BaseAdapter adapter;
	private CoverFlowClickListener clickListener;
	private CoverFlowLongClickListener longClickListener;
	private int selectedPosition = -1;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public CoverFlowView(Context context) {
		this(context, null);
	}

	public CoverFlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		strip = new LinearLayout(context);
		strip.setOrientation(LinearLayout.HORIZONTAL);
		addView(strip);
	}

	public void setAdapter(BaseAdapter adapter) {
		// Unregistering first keeps the old adapter from rebuilding this strip after it has been
		// replaced.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fill();
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}

	public void setOnItemClickListener(CoverFlowClickListener listener) {
		clickListener = listener;
	}

	public void setOnItemLongClickListener(CoverFlowLongClickListener listener) {
		longClickListener = listener;
	}

	/**
	 * The position last tapped or long pressed, -1 before any.
	 */
	public int getSelectedItemPosition() {
		return selectedPosition;
	}

	void fill() {
		// Item views are never recycled: getView gets null as convertView, and each fill starts
		// from an empty strip.
		strip.removeAllViews();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int position = 0; position < count; position++) {
			final int itemPosition = position;
			View item = adapter.getView(position, null, strip);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedPosition = itemPosition;
					if (clickListener != null) {
						clickListener.onItemClick(CoverFlowView.this, v, itemPosition, itemPosition);
					}
				}
			});
			item.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					selectedPosition = itemPosition;
					// Without a long-click listener the long press is not consumed, but the
					// selected position is still recorded.
					return longClickListener != null
							&& longClickListener.onItemLongClick(CoverFlowView.this, v, itemPosition, itemPosition);
				}
			});
			strip.addView(item);
		}
	}
}
