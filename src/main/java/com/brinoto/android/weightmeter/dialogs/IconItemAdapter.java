/*
 * Renders each row of the plain icon list: the base adapter fills the row's text view, then the
 * row's icon is attached to the left edge of that view.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brinoto.android.weightmeter.widgets.DisplayItem;

class IconItemAdapter extends ArrayAdapter {

	IconItemAdapter(ListWithIconsDialog fragment, Context context, int resource, int textViewResourceId, DisplayItem[] objects) {
		super(context, resource, textViewResourceId, objects);
		this.fragment = fragment;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = super.getView(position, convertView, parent);
		TextView textView =(TextView)view.findViewById(android.R.id.text1);
		textView.setCompoundDrawablesWithIntrinsicBounds(fragment.items[position].value, 0, 0, 0);
		// Ten density-independent pixels are converted to pixels and rounded; at density 1.5, 10 *
		// 1.5 + 0.5 = 15.5 truncates to 15.
		textView.setCompoundDrawablePadding((int) (10 * fragment.density + 0.5f));
		return view;
	}
	final ListWithIconsDialog fragment;
}
