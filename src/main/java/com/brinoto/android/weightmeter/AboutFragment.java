/*
 * Builds the about screen: it inflates the layout, fills in the version line from string
 * resources, turns two description strings into styled, tappable text through
 * WeightMeterUtils.applyStyleSpans with a "##" marker, and hands rate-button clicks to
 * AboutRateClickListener. All view setup happens in onCreateView, and the fragment keeps no fields
 * of its own.
 */
package com.brinoto.android.weightmeter;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.RelativeSizeSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brinoto.android.weightmeter.util.WeightMeterUtils;
import com.brinoto.android.weightmeterfree.R;

public class AboutFragment extends Fragment
{
    /**
     * Public no-argument constructor, required because the framework re-creates fragments through
     * it; code should create instances with newInstance.
     */
    public AboutFragment()
    {
    }

    public static AboutFragment newInstance()
    {
        AboutFragment fragment = new AboutFragment();
        Bundle arguments = new Bundle();
        // An empty bundle is attached so getArguments returns a non-null value, although
        // onCreateView never reads any argument.
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.ui_about_00about, container, false);

        // Get resources, version name and link movement
        Resources resources = this.getActivity().getResources();
        final CharSequence linkSequence = resources.getString(R.string.app_version);
        // LinkMovementMethod.getInstance returns a shared instance, so this one reference serves
        // both link text views below.
        final MovementMethod movementMethod = LinkMovementMethod.getInstance();

        // Set version number text
        TextView textfieldVersion = (TextView) rootView.findViewById(R.id.about_view00_textviewVersion);
        // The version name string is passed as a format argument into the about_currentVersion
        // string.
        textfieldVersion.setText(resources.getString(R.string.about_currentVersion, linkSequence));

        // Text field, set link to home page
        TextView textfieldHomeLink = (TextView) rootView.findViewById(R.id.about_view00_textviewLink);
        final CharSequence rawDescriptionText = resources.getString(R.string.about_descriptionText_00);
        CharacterStyle style0 = new RelativeSizeSpan(1.17f);
        // The URLSpan only reacts to taps because the link movement method is set on this TextView
        // before the text is shown.
        CharacterStyle webStyle0 = new URLSpan(resources.getString(R.string.constant_domainUrl));
        CharacterStyle style2 = new RelativeSizeSpan(1.17f);
        // The spans are passed in order after the "##" marker, each a fresh object rather than one
        // RelativeSizeSpan shared between sections or text views.
        CharSequence groupedDescriptionText = WeightMeterUtils.applyStyleSpans(rawDescriptionText, "##", style0,
                webStyle0, style2);
        textfieldHomeLink.setMovementMethod(movementMethod);
        textfieldHomeLink.setText(groupedDescriptionText);

        // Text field, set link to the full version
        TextView textfieldPlayStoreLink = (TextView) rootView.findViewById(R.id.about_view00_textviewLinkFeature);
        final CharSequence rawPlayStoreLinkText = this.getString(R.string.about_descriptionText_02);
        CharacterStyle style3 = new RelativeSizeSpan(1.17f);
        CharacterStyle webStyle3 = new URLSpan(this.getString(R.string.constant_weightmeterFullUrl));
        CharSequence groupedPlayStoreLinkText = WeightMeterUtils.applyStyleSpans(rawPlayStoreLinkText, "##", style3,
                webStyle3);
        textfieldPlayStoreLink.setMovementMethod(movementMethod);
        textfieldPlayStoreLink.setText(groupedPlayStoreLinkText);

        // Button, rate the app
        Button rateButton = (Button) rootView.findViewById(R.id.about_view00_buttonRate);
        // The listener receives this fragment, so the rating action runs with access to the
        // fragment and its activity.
        rateButton.setOnClickListener(new AboutRateClickListener(this));

        return rootView;
    }
}
