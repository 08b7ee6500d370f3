/*
 * Moves the body fat edit screen's banner into its ad layout once an ad has loaded, reading the
 * AdView from the activity's adView field.
 */
package com.brinoto.android.weightmeter;

import android.widget.LinearLayout;

import com.brinoto.android.weightmeterfree.R;
import com.google.android.gms.ads.AdListener;

class BodyFatEditAdListener extends AdListener
{
    final BodyFatEditActivity activity;

    BodyFatEditAdListener(BodyFatEditActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onAdLoaded()
    {
        // Skips the work when the activity's adView field is null.
        if (activity.adView != null)
        {
            LinearLayout adLayout = (LinearLayout) activity.findViewById(R.id.bodyfatEdit_adLayout);
            // An ad can load more than once, and a view that already has a parent cannot be added
            // again, so it is added only while the layout is empty.
            if (adLayout.getChildCount() == 0)
                adLayout.addView(activity.adView);
        }
    }
}
