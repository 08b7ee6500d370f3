/*
 * Shows the changelog screen: the fragment inflates its layout and hands the list to a
 * ChangelogAdapter built from this fragment, the inflater and the hosting activity.
 */
package com.brinoto.android.weightmeter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brinoto.android.weightmeterfree.R;

public class ChangelogFragment extends Fragment {

  /**
   * The factory attaches an empty argument bundle, so getArguments() is non-null even though this
   * fragment reads no arguments.
   */
  public static ChangelogFragment newInstance() {
    final ChangelogFragment localFragment = new ChangelogFragment();
    final Bundle localArgBundle = new Bundle();
    localFragment.setArguments(localArgBundle);
    return localFragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View localView = inflater.inflate(R.layout.ui_about_02changelog, container, false);
    final ListView localChangelogListView = (ListView) localView.findViewById(R.id.about_view02_listView);
    // The adapter is created on every view creation, so a recreated view gets a new adapter and
    // not the old one.
    localChangelogListView.setAdapter(new ChangelogAdapter(this, inflater, getActivity()));
    return localView;
  }
}
