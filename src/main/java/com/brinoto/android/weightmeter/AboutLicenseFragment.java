/*
 * Shows the license screen as a list whose rows LicenseAdapter builds from paired header and body
 * string arrays.
 */
package com.brinoto.android.weightmeter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brinoto.android.weightmeterfree.R;

public class AboutLicenseFragment extends Fragment {

	public static AboutLicenseFragment newInstance() {
		AboutLicenseFragment f = new AboutLicenseFragment();
        Bundle b = new Bundle();

        f.setArguments(b);
        return f;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.ui_about_04license, container, false);
		
		final ListView listView = (ListView)layout.findViewById(R.id.about_view04_listView);
		// LicenseAdapter loads its resources through the activity's context and reuses this
		// inflater for row views; it also keeps a reference to this fragment.
		listView.setAdapter(new LicenseAdapter(this, inflater, getActivity()));
		
		return layout;
	}
}
