/*
 * Renders rows of the single-choice icon list: the base adapter inflates the radio-button layout
 * and sets the text, then the row's icon is placed on its left.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brinoto.android.weightmeter.widgets.DisplayItem;

class SingleChoiceIconAdapter extends ArrayAdapter {

	SingleChoiceIconAdapter(ListWithIconsDialog fragment, Context context, int resource, int textViewResourceId, DisplayItem[] objects) {
		super(context, resource, textViewResourceId, objects);
		this.fragment = fragment;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = super.getView(position, convertView, parent);
		TextView textView =(TextView)view.findViewById(android.R.id.text1);
		textView.setCompoundDrawablesWithIntrinsicBounds(fragment.items[position].value, 0, 0, 0);
		// Ten dp of padding converted to pixels and rounded: at density 2, 10 * 2 + 0.5 = 20.5
		// truncates to 20.
		textView.setCompoundDrawablePadding((int) (10 * fragment.density + 0.5f));
		return view;
	}
	final ListWithIconsDialog fragment;
}
