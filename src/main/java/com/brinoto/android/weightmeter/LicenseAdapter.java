/*
 * Feeds a ListView from two parallel string-array resources, so row i shows headers[i] above
 * bodies[i]. Each row's background drawable is picked by its position so the list looks like one
 * rounded group. The public constructor uses the license arrays, and the package-private one
 * accepts any pair of array ids.
 */
package com.brinoto.android.weightmeter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinoto.android.weightmeterfree.R;

class LicenseAdapter extends BaseAdapter {

	final AboutLicenseFragment outerFragment;
	private LayoutInflater inflater;
	
	private final String[] headers;
	private final String[] bodies;
	
	public LicenseAdapter(final AboutLicenseFragment outerFragment, 
			final LayoutInflater inflater, final Context context) {
		this(outerFragment, inflater, context, R.array.array_license_headers, R.array.array_license_text);
	}

	/** ChangelogAdapter shows its own two arrays the same way. */
	LicenseAdapter(final AboutLicenseFragment outerFragment, 
			final LayoutInflater inflater, final Context context, final int headersId, final int bodiesId) {
		super();
		
		this.outerFragment = outerFragment;		
		this.inflater = inflater;
		
		//Load the string array resources
		final Resources resources = context.getResources();
		headers = resources.getStringArray(headersId);
		bodies = resources.getStringArray(bodiesId);
	} 
	
	@Override
	public int getCount() {
		// Both arrays must load and have equal length; a mismatch, e.g. 5 headers and 4 bodies,
		// yields 0 rows rather than indexing past the shorter array.
		if (headers != null && bodies != null && headers.length == bodies.length) {
			return headers.length;
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself; rows carry no separate item object or stable id.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		//Inflate the new view only if an old one does not exist
		if (v == null) {
			// A recycled convertView is reused as-is and only re-styled and re-filled below.
			v = inflater.inflate(R.layout.ui_about_entry_row, parent, false);
		}
		
		//Update the background as needed
		final int itemCount = headers.length;
		// With one row it gets the single drawable; with three rows, positions 0, 1 and 2 get top,
		// middle and bottom.
		if (position == 0 && itemCount == 1) {
			v.setBackgroundResource(R.drawable.listview_rounded_single_simple);
		} else {
			if (position == 0) {
				v.setBackgroundResource(R.drawable.listview_rounded_top_simple);
			} else if (position == itemCount-1) {
				v.setBackgroundResource(R.drawable.listview_rounded_bottom_simple);
			} else {
				v.setBackgroundResource(R.drawable.listview_rounded_middle_simple);
			}
		}
		
		//Get the fields to be populated
		final TextView headerView = (TextView)v.findViewById(R.id.about_entry_row_header);
		final TextView bodyView = (TextView)v.findViewById(R.id.about_entry_row_text);
		
		//Populate
		headerView.setText(headers[position]);
		bodyView.setText(bodies[position]);
		
		return v;
	}

}
