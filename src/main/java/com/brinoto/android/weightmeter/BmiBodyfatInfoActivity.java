/*
 * Hosts the BMI and body fat info pages in a ViewPager fed by BmiBodyfatInfoPagerAdapter, with a
 * close button and a banner ad. The adapter gets this activity along with its fragment manager.
 * The ad is loaded in onCreate and is resumed, paused and destroyed together with the activity.
 */
package com.brinoto.android.weightmeter;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.brinoto.android.weightmeterfree.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Two pages on BMI and body fat. The extras "bmiHighlight", "bfHighlightFemale",
 * "bfHighlightMale" and "highlightAll" choose the marked ranges (see BmiBodyfatInfoPagerAdapter).
 */
public class BmiBodyfatInfoActivity extends AppCompatActivity {

    AdView adView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_bmi_bodyfat_info);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager pager = (ViewPager) findViewById(R.id.bmiBodyfatInfo_pager);
        // This activity is passed both as the first argument and as the last one.
        pager.setAdapter(new BmiBodyfatInfoPagerAdapter(this, getSupportFragmentManager(), this));
        findViewById(R.id.bmiBodyfatInfo_buttonClose).setOnClickListener(new BmiBodyfatInfoCloseListener(this));

        adView = new AdView(this);
        adView.setAdUnitId("AD_UNIT_ID_PLACEHOLDER");
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdListener(new BmiBodyfatInfoAdListener(this));
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Up simply closes the screen, as the close button does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onPause() {
        // The ad is paused before super.onPause and destroyed before super.onDestroy, so the
        // AdView stops first.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
