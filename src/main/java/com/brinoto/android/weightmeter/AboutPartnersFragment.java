/*
 * Shows the partners screen as a list whose rows come from AffiliateProductAdapter and whose taps
 * are handled by AffiliateProductClickListener.
 */
package com.brinoto.android.weightmeter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brinoto.android.weightmeterfree.R;

public class AboutPartnersFragment extends Fragment {
	
	public static AboutPartnersFragment newInstance() {
        AboutPartnersFragment f = new AboutPartnersFragment();
        Bundle b = new Bundle();
        f.setArguments(b);
        return f;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View layout = inflater.inflate(R.layout.ui_about_03partners, container, false);
		
		final ListView listView = (ListView)layout.findViewById(R.id.about_view03_listView);
		// The click listener receives this fragment, while the adapter receives only the activity
		// as its context; both are attached before the view is returned.
		listView.setOnItemClickListener(new AffiliateProductClickListener(this));
		listView.setAdapter(new AffiliateProductAdapter(getActivity()));
    	
    	return layout;
	}
	
}
