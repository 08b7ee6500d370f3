/*
 * Shows the about screens as swipeable pages titled from array_aboutHeadings, and opens a partner
 * product's info, video or store page when the partners page's picker reports a choice. The pager
 * adapter builds each page's fragment on demand from its position. onResume binds this activity as
 * the picker's listener so that onItemPicked receives the pick.
 */
package com.brinoto.android.weightmeter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.brinoto.android.weightmeter.dialogs.ItemPickListener;
import com.brinoto.android.weightmeter.dialogs.ItemPickerDialogFragment;
import com.brinoto.android.weightmeterfree.R;

/**
 * About, contact, changelog, partners, licenses and Google Drive terms on one pager. The partners
 * page's product picker reports back here.
 */
public class AboutActivity extends AppCompatActivity implements ItemPickListener {

    static final String TAG = AboutActivity.class.getSimpleName();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_about);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The heading array fixes the page count, so the number of pages follows the resource
        // rather than the switch below.
        final String[] headings = getResources().getStringArray(R.array.array_aboutHeadings);
        ((ViewPager) findViewById(R.id.about_pager)).setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return headings.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return headings[position];
            }

            @Override
            public Fragment getItem(int position) {
                // Position 0, and any position beyond 5 that extra headings would add, falls to
                // the default and shows AboutFragment.
                switch (position) {
                    case 1: return ContactFragment.newInstance();
                    case 2: return ChangelogFragment.newInstance();
                    case 3: return AboutPartnersFragment.newInstance();
                    case 4: return AboutLicenseFragment.newInstance();
                    case 5: return AboutGoogleDriveFragment.newInstance();
                    default: return AboutFragment.newInstance();
                }
            }
        });
    }

    /**
     * Same as AffiliateListActivity: whichItem 0/1/2 opens the product's info, video or store URL.
     */
    @Override
    public void onItemPicked(final DialogFragment dialog, final int whichItem, final int position) {
        // Picks from other dialog tags and whichItem values outside 0..2 are ignored; whichItem
        // indexes urlArrays, e.g. 2 selects the store URLs.
        if (dialog.getTag().equals("dialog_CHOOSE_PRODUCT_ACTION") && whichItem >= 0 && whichItem < 3) {
            final int[] urlArrays = { R.array.array_affiliateProductInfoUrl, R.array.array_affiliateProductVideoUrl,
                    R.array.array_affiliateProductStoreUrl };
            final String[] urls = getResources().getStringArray(urlArrays[whichItem]);
            // position is the product's index into the chosen URL array; an out-of-range index
            // starts nothing.
            if ((position >= 0) && (position < urls.length)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urls[position])));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Up simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The picker's listener is static, so it is bound to the current instance
        ItemPickerDialogFragment.bindListener(this);
    }
}
