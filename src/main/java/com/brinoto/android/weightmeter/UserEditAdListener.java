package com.brinoto.android.weightmeter;

import android.widget.LinearLayout;

import com.brinoto.android.weightmeterfree.R;
import com.google.android.gms.ads.AdListener;

class UserEditAdListener extends AdListener
{
    final UserEditActivity activity;

    UserEditAdListener(UserEditActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded()
    {
        // The ad view is added at most once. A repeated onAdLoaded would otherwise add a view that
        // already has a parent.
        if (activity.adView != null)
        {
            LinearLayout adLayout = (LinearLayout) activity.findViewById(R.id.userEdit_adLayout);

            if (adLayout.getChildCount() == 0)
            {
                adLayout.addView(activity.adView);
            }
        }
    }
}
