/*
 * Inflates the about-screen layout that holds the terms text. When the library call
 * d.d(getActivity()) returns a non-null string, that string is shown in the terms text view;
 * otherwise the view keeps whatever the layout defines.
 */
package com.brinoto.android.weightmeter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinoto.android.weightmeterfree.R;
import com.google.android.gms.common.d;

public class AboutGoogleDriveFragment extends Fragment {

    /**
     * The arguments bundle is empty, so instances made here carry a non-null, empty arguments
     * bundle.
     */
    public static AboutGoogleDriveFragment newInstance() {
        AboutGoogleDriveFragment f = new AboutGoogleDriveFragment();
        Bundle b = new Bundle();
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.ui_about_05google_drive, container, false);
        String googleDriveTerms = null;

        // Any Throwable, errors included, is caught and only logged, so a failing call leaves the
        // text unset instead of breaking the view.
        try {
            googleDriveTerms = d.d(getActivity());
        } catch (Throwable t) {
            Log.d(AboutActivity.TAG, "loading google drive terms and conditions failed, " + t.toString());
        }

        if (googleDriveTerms != null) {
            ((TextView)layout.findViewById(R.id.about_view05_google_drive_terms)).setText(googleDriveTerms);
        }

        return layout;
    }

}
