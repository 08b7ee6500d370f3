/*
 * Shows a body fat information table and can tint its rows (essential fat, athletes, fitness,
 * average, obese) to mark where given female and male values fall. Values travel through the
 * argument bundle: newInstance writes them, onCreate reads them into fields, and onActivityCreated
 * applies the tints once the view exists. onCreateView, meanwhile, builds the description text
 * with inline icons and a further-info link. A row keeps its tint for the life of the view, and
 * each range gets the same tint whichever path sets it.
 */
package com.brinoto.android.weightmeter;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinoto.android.weightmeter.util.WeightMeterUtils;
import com.brinoto.android.weightmeterfree.R;

/**
 * Arguments: A bundle that may contain "bfHighlightFemale" and/or
 * "bfHighlightMale" as Double, each highlighting the matching range of body
 * fat. May contain 'highlightAll' as boolean. The latter will mark all the
 * ranges: essential fat, athletes, fitness, average, obese. This allows the
 * table to be used for information purposes.
 */
public class BodyFatInfoFragment extends Fragment
{
    /**
     * Body fat percentage to mark in the female ranges, or null when nothing should be marked for
     * women.
     */
    private Double      highlightFemale;
    /**
     * Body fat percentage to mark in the male ranges, or null when nothing should be marked for
     * men.
     */
    private Double      highlightMale;
    /**
     * When true, every range row is tinted, whatever the two values are.
     */
    private boolean     highlightAll;

    public BodyFatInfoFragment()
    {
    }

    /**
     * A null value leaves its key out of the bundle, which onCreate then reads back as null;
     * highlightAll is always written.
     */
    public static BodyFatInfoFragment newInstance(Double highlightFemale, Double highlightMale,
            boolean highlightAll)
    {
        BodyFatInfoFragment fragment = new BodyFatInfoFragment();
        Bundle arguments = new Bundle();
        if (highlightFemale != null)
        {
            arguments.putDouble("bfHighlightFemale", highlightFemale.doubleValue());
        }
        if (highlightMale != null)
        {
            arguments.putDouble("bfHighlightMale", highlightMale.doubleValue());
        }
        arguments.putBoolean("highlightAll", highlightAll);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Tints all five rows with the same colors the single-range methods use. It needs the view to
     * exist, so it runs from onActivityCreated.
     */
    private void highlightAllRanges()
    {
        View view = this.getView();
        LinearLayout layoutEssentialFat = (LinearLayout) view.findViewById(R.id.bmiBodyfatInfo_01_layout_essentialFat);
        layoutEssentialFat.setBackgroundColor(Color.parseColor("#200000ff"));
        LinearLayout layoutAthletes = (LinearLayout) view.findViewById(R.id.bmiBodyfatInfo_01_layout_athletes);
        layoutAthletes.setBackgroundColor(Color.parseColor("#202ed22e"));
        LinearLayout layoutFitness = (LinearLayout) view.findViewById(R.id.bmiBodyfatInfo_01_layout_fitness);
        layoutFitness.setBackgroundColor(Color.parseColor("#1000ff00"));
        LinearLayout layoutAverage = (LinearLayout) view.findViewById(R.id.bmiBodyfatInfo_01_layout_average);
        layoutAverage.setBackgroundColor(Color.parseColor("#20ffff00"));
        LinearLayout layoutObese = (LinearLayout) view.findViewById(R.id.bmiBodyfatInfo_01_layout_obese);
        layoutObese.setBackgroundColor(Color.parseColor("#20ff0000"));
    }

    /**
     * Picks one row from half-open ranges: 2 to under 6 is essential fat, 6 to under 14 athletes,
     * 14 to under 18 fitness, 18 to under 25 average, and 25 or more obese. For example, 15.0
     * fails the first two tests and passes the third, so only the fitness row is tinted.
     */
    private void highlightMaleRange(double bodyFatMale)
    {
        // Values below 2, and NaN, tint no row at all.
        if (bodyFatMale >= 2)
        {
            if (bodyFatMale < 6)
            {
                LinearLayout essentialFatLayout = (LinearLayout) this.getView().findViewById(R.id.bmiBodyfatInfo_01_layout_essentialFat);
                essentialFatLayout.setBackgroundColor(Color.parseColor("#200000ff"));
            }
            else if (bodyFatMale >= 6 && bodyFatMale < 14)
            {
                LinearLayout athletesLayout = (LinearLayout) this.getView().findViewById(R.id.bmiBodyfatInfo_01_layout_athletes);
                athletesLayout.setBackgroundColor(Color.parseColor("#202ed22e"));
            }
            else if (bodyFatMale >= 14 && bodyFatMale < 18)
            {
                LinearLayout fitnessLayout = (LinearLayout) this.getView().findViewById(R.id.bmiBodyfatInfo_01_layout_fitness);
                fitnessLayout.setBackgroundColor(Color.parseColor("#1000ff00"));
            }
            else if (bodyFatMale >= 18 && bodyFatMale < 25)
            {
                LinearLayout averageLayout = (LinearLayout) this.getView().findViewById(R.id.bmiBodyfatInfo_01_layout_average);
                averageLayout.setBackgroundColor(Color.parseColor("#20ffff00"));
            }
            else
            {
                LinearLayout obeseLayout = (LinearLayout) this.getView().findViewById(R.id.bmiBodyfatInfo_01_layout_obese);
                obeseLayout.setBackgroundColor(Color.parseColor("#20ff0000"));
            }
        }
    }

    /**
     * Same scheme with female limits: 10 to under 14 is essential fat, 14 to under 21 athletes, 21
     * to under 25 fitness, 25 to under 32 average, and 32 or more obese. For example, 24.0 lands
     * on the fitness row, while 9.5 tints nothing.
     */
    private void highlightFemaleRange(double bodyFatFemale)
    {
        // Values below 10, and NaN, leave every row untinted.
        if (bodyFatFemale >= 10)
        {
            if (bodyFatFemale < 14)
            {
                LinearLayout essentialFatLayout = (LinearLayout) this.getView().findViewById(R.id.bmiBodyfatInfo_01_layout_essentialFat);
                essentialFatLayout.setBackgroundColor(Color.parseColor("#200000ff"));
            }
            else if (bodyFatFemale >= 14 && bodyFatFemale < 21)
            {
                LinearLayout athletesLayout = (LinearLayout) this.getView().findViewById(R.id.bmiBodyfatInfo_01_layout_athletes);
                athletesLayout.setBackgroundColor(Color.parseColor("#202ed22e"));
            }
            else if (bodyFatFemale >= 21 && bodyFatFemale < 25)
            {
                LinearLayout fitnessLayout = (LinearLayout) this.getView().findViewById(R.id.bmiBodyfatInfo_01_layout_fitness);
                fitnessLayout.setBackgroundColor(Color.parseColor("#1000ff00"));
            }
            else if (bodyFatFemale >= 25 && bodyFatFemale < 32)
            {
                LinearLayout averageLayout = (LinearLayout) this.getView().findViewById(R.id.bmiBodyfatInfo_01_layout_average);
                averageLayout.setBackgroundColor(Color.parseColor("#20ffff00"));
            }
            else
            {
                LinearLayout obeseLayout = (LinearLayout) this.getView().findViewById(R.id.bmiBodyfatInfo_01_layout_obese);
                obeseLayout.setBackgroundColor(Color.parseColor("#20ff0000"));
            }
        }
    }

    /**
     * Runs after onCreateView, so getView is non-null inside the highlight methods. The female and
     * male tints add up, so two different rows can be marked. highlightAll runs last and tints
     * every row, which hides which ranges the two values fell into.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if (highlightFemale != null)
        {
            highlightFemaleRange(highlightFemale.doubleValue());
        }
        if (highlightMale != null)
        {
            highlightMaleRange(highlightMale.doubleValue());
        }
        if (highlightAll)
        {
            highlightAllRanges();
        }
    }

    /**
     * Restores the three fields from the arguments on every creation, including re-creation, so
     * the highlighting survives a configuration change.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null)
        {
            // The key check keeps a missing value as null instead of the 0.0 that getDouble
            // returns for an absent key.
            highlightFemale = arguments.containsKey("bfHighlightFemale") ? arguments
                    .getDouble(("bfHighlightFemale")) : null;
            highlightMale = arguments.containsKey("bfHighlightMale") ? arguments
                    .getDouble(("bfHighlightMale")) : null;
            highlightAll = arguments.containsKey("highlightAll") ? arguments
                    .getBoolean(("highlightAll")) : false;
        }
        else
        {
            // Without arguments nothing is highlighted.
            highlightAll = false;
            highlightFemale = null;
            highlightMale = null;
        }
    }

    /**
     * Builds two styled texts with applyStyleSpans and the "##" marker; range tinting is left to
     * onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.ui_bmi_bodyfat_info_01bodyfat, container, false);

        // set the formatted description text
        Resources resources = getActivity().getResources();
        String rawBfDescription = resources.getString(R.string.bmiBodyfatInfo_bodyfatInAppText);
        CharacterStyle style = new StyleSpan(Typeface.ITALIC);
        // Each ImageSpan draws a drawable inline, aligned to the text baseline; the two icons are
        // separate span objects, as are the two italic styles.
        ImageSpan imageSpan = new ImageSpan(getActivity(), R.drawable.ic_icon_bodyfatest_recordedit,
                ImageSpan.ALIGN_BASELINE);
        CharacterStyle style2 = new StyleSpan(Typeface.ITALIC);
        ImageSpan imageSpan2 = new ImageSpan(getActivity(), R.drawable.ic_icon_bodyfatcalc_recordedit,
                ImageSpan.ALIGN_BASELINE);
        CharSequence rawFormattedBfText = WeightMeterUtils.applyStyleSpans(rawBfDescription, "##", style, imageSpan,
                style2, imageSpan2);
        TextView bfDescriptionTextView = (TextView) rootView.findViewById(R.id.bmiBodyfatInfo_01_bodyfat_inAppText);
        bfDescriptionTextView.setText(rawFormattedBfText);

        // set the links to further body fat info
        TextView bfLinksTextView = (TextView) rootView.findViewById(R.id.bmiBodyfatInfo_01_bodyfat_textViewLinks);
        final CharSequence rawLinksText = resources.getString(R.string.bmiBodyfatInfo_furtherInfoBodyfat);
        CharacterStyle linksStyle0 = new RelativeSizeSpan(1.25f);
        CharacterStyle linkStyle0 = new URLSpan(resources.getString(R.string.bmiBodyfatInfo_furtherInfoBodyfatLink1));
        CharSequence formattedLinksText = WeightMeterUtils.applyStyleSpans(rawLinksText, "##", linksStyle0, linkStyle0);
        // Without LinkMovementMethod the URLSpan would be drawn but would not open on tap.
        bfLinksTextView.setMovementMethod(LinkMovementMethod.getInstance());
        bfLinksTextView.setText(formattedLinksText);

        return rootView;
    }
}
