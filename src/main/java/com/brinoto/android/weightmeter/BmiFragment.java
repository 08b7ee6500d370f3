/*
 * Displays the BMI category table and can tint its rows. newInstance packs an optional BMI value
 * and a highlightAll flag into the arguments, and onCreate reads them back. onCreateView inflates
 * the table and builds styled text with an inline icon and link spans. onActivityCreated applies
 * the tinting once the view exists. A single BMI tints only the category row it falls in, while
 * highlightAll tints all eight rows, each in the same colour highlightBmiLevel uses for that
 * category.
 */
package com.brinoto.android.weightmeter;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinoto.android.weightmeterfree.R;
import com.brinoto.android.weightmeter.util.WeightMeterUtils;

public class BmiFragment extends Fragment {
    
    /**
     * null means no single value is highlighted.
     */
    private Double highlightBmi;
    private boolean highlightAll;
    
    public static BmiFragment newInstance(Double bmiHighlight, boolean highlightAll) {
        BmiFragment f = new BmiFragment();

        // Supply the highlight settings as arguments.
        Bundle args = new Bundle();
        // The key is left out rather than given a placeholder, so onCreate can tell "no value"
        // from 0.0 through containsKey.
        if (bmiHighlight != null) {
            args.putDouble("bmiHighlight", bmiHighlight);
        }
        args.putBoolean("highlightAll", highlightAll);
        f.setArguments(args);

        return f;
    }

    /**
     * Colours match highlightBmiLevel category by category, so combining both modes tints the
     * chosen row identically.
     */
    private void highlightAllLevels() {
        View rootView = this.getView();
        
        ((LinearLayout) rootView.findViewById(R.id.bmiBodyfatInfo_00_layout_underweightLevel3))
            .setBackgroundColor(Color.parseColor("#200000ff"));
        
        ((LinearLayout) rootView.findViewById(R.id.bmiBodyfatInfo_00_layout_underweightLevel2))
            .setBackgroundColor(Color.parseColor("#20007eff"));
        
        ((LinearLayout) rootView.findViewById(R.id.bmiBodyfatInfo_00_layout_underweightLevel1))
            .setBackgroundColor(Color.parseColor("#2000ffff"));
        
        ((LinearLayout) rootView.findViewById(R.id.bmiBodyfatInfo_00_layout_healthyWeight))
            .setBackgroundColor(Color.parseColor("#202ed22e"));
        
        ((LinearLayout) rootView.findViewById(R.id.bmiBodyfatInfo_00_layout_overweight))
            .setBackgroundColor(Color.parseColor("#20ffff00"));
        
        ((LinearLayout) rootView.findViewById(R.id.bmiBodyfatInfo_00_layout_obeseLevel1))
            .setBackgroundColor(Color.parseColor("#20ff0000"));
        
        ((LinearLayout) rootView.findViewById(R.id.bmiBodyfatInfo_00_layout_obeseLevel2))
            .setBackgroundColor(Color.parseColor("#20ff007e"));
        
        ((LinearLayout) rootView.findViewById(R.id.bmiBodyfatInfo_00_layout_obeseLevel3))
            .setBackgroundColor(Color.parseColor("#20ff00ff"));
    }
    
    /**
     * Each band includes its lower bound and excludes its upper: below 16, 16 to 17, 17 to 18.5,
     * 18.5 to 25, 25 to 30, 30 to 35, 35 to 40, and 40 or more. For example, 24.9 lands in
     * healthyWeight and 25.0 in overweight. A negative value or NaN fails the first test and tints
     * nothing.
     */
    private void highlightBmiLevel(double bmi) {
        if (bmi >= 0) {
            if (bmi < 16.0d) {
                ((LinearLayout) this.getView().findViewById(R.id.bmiBodyfatInfo_00_layout_underweightLevel3))
                    .setBackgroundColor(Color.parseColor("#200000ff"));
            } else if (bmi >= 16.0d && bmi < 17.0d) {
                ((LinearLayout) this.getView().findViewById(R.id.bmiBodyfatInfo_00_layout_underweightLevel2))
                    .setBackgroundColor(Color.parseColor("#20007eff"));
            } else if (bmi >= 17.0d && bmi < 18.5d) {
                ((LinearLayout) this.getView().findViewById(R.id.bmiBodyfatInfo_00_layout_underweightLevel1))
                    .setBackgroundColor(Color.parseColor("#2000ffff"));
            } else if (bmi >= 18.5d && bmi < 25.0d) {
                ((LinearLayout) this.getView().findViewById(R.id.bmiBodyfatInfo_00_layout_healthyWeight))
                    .setBackgroundColor(Color.parseColor("#202ed22e"));
            } else if (bmi >= 25.0d && bmi < 30.0d) {
                ((LinearLayout) this.getView().findViewById(R.id.bmiBodyfatInfo_00_layout_overweight))
                    .setBackgroundColor(Color.parseColor("#20ffff00"));
            } else if (bmi >= 30.0d && bmi < 35.0d) {
                ((LinearLayout) this.getView().findViewById(R.id.bmiBodyfatInfo_00_layout_obeseLevel1))
                    .setBackgroundColor(Color.parseColor("#20ff0000"));
            } else if (bmi >= 35.0d && bmi < 40.0d) {
                ((LinearLayout) this.getView().findViewById(R.id.bmiBodyfatInfo_00_layout_obeseLevel2))
                    .setBackgroundColor(Color.parseColor("#20ff007e"));
            } else {
                ((LinearLayout) this.getView().findViewById(R.id.bmiBodyfatInfo_00_layout_obeseLevel3))
                    .setBackgroundColor(Color.parseColor("#20ff00ff"));
            }
        }
    }

    /**
     * Tinting happens here because getView() returns null until onCreateView has returned, and
     * onActivityCreated runs after it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (this.highlightBmi != null) {
            this.highlightBmiLevel(this.highlightBmi);
        }
        
        // Runs after the single highlight, but gives that row the same colour, so the order does
        // not change the result.
        if (this.highlightAll) {
            this.highlightAllLevels();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        
        // A fragment created without newInstance has no arguments and defaults to no highlighting.
        if (args != null) {
            // containsKey keeps highlightBmi null when no value was supplied, instead of unboxing
            // a default 0.0.
            this.highlightBmi = args.containsKey("bmiHighlight") ? args.getDouble("bmiHighlight") : null;
            this.highlightAll = args.containsKey("highlightAll") ? args.getBoolean("highlightAll") : false;
        } else {
            this.highlightBmi = null;
            this.highlightAll = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout.
        View rootView = inflater.inflate(R.layout.ui_bmi_bodyfat_info_00bmi, container, false);
        
        // Amend some views
        Resources resources = getActivity().getResources();
        // ..."In-app data" 
        CharSequence inAppText = WeightMeterUtils.applyStyleSpans(resources.getString(R.string.bmiBodyfatInfo_bmiInAppText), "##",
                new ImageSpan(getActivity(), R.drawable.ic_icon_bmi_recordedit, 1));
        ((TextView) rootView.findViewById(R.id.bmiBodyfatInfo_00_bmi_inAppText)).setText(inAppText);
        // ..."For further information"
        TextView linksTextView = (TextView) rootView.findViewById(R.id.bmiBodyfatInfo_00_bmi_textViewLinks);
        // The spans are passed as three pairs, each a size increase of a quarter followed by a
        // link whose target comes from its own string resource.
        CharSequence linksText = WeightMeterUtils.applyStyleSpans(resources.getString(R.string.bmiBodyfatInfo_furtherInfoBmi), "##",
                new RelativeSizeSpan(1.25F), new URLSpan(resources.getString(R.string.bmiBodyfatInfo_furtherInfoBmiLink1)), 
                                        new RelativeSizeSpan(1.25F), new URLSpan(resources.getString(R.string.bmiBodyfatInfo_furtherInfoBmiLink2)),
                                        new RelativeSizeSpan(1.25F), new URLSpan(resources.getString(R.string.bmiBodyfatInfo_furtherInfoBmiLink3)));
        // Without LinkMovementMethod the URLSpans would be drawn but would not respond to taps.
        linksTextView.setMovementMethod(LinkMovementMethod.getInstance());
        linksTextView.setText(linksText);
        
        return rootView;
    }

}
