/*
 * Supplies the pages of the BMI/body-fat info screen. Page count and titles come from a string
 * array resource. Each page is built on demand from the hosting activity's intent extras. Position
 * 1 builds a body-fat fragment with optional female and male highlight values; position 0 and any
 * other position build the BMI fragment. Both pages read the highlightAll flag from the extras.
 */
package com.brinoto.android.weightmeter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.brinoto.android.weightmeterfree.R;

class BmiBodyfatInfoPagerAdapter extends FragmentStatePagerAdapter {
    
    final BmiBodyfatInfoActivity activity;
    
    /**
     * Index i is the title of page i; getCount treats a null array as zero pages.
     */
    private String[] headings;
    
    public BmiBodyfatInfoPagerAdapter(BmiBodyfatInfoActivity activity, FragmentManager fm, Context context) {
        super(fm);
        this.activity = activity;
        
        // Get headings from resources
        headings = context.getResources().getStringArray(R.array.array_bmiBodyfatInfoHeading);
    }

    @Override
    public int getCount() {
        if (headings != null) {
            return headings.length;
        } else {
            return 0;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
          // The pager asks only for positions below getCount, so the index stays within the array.
          return headings[position];
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        
        switch (position) {
        // Each highlight stays null when its key is absent, so the fragment receives no value
        // rather than 0.0.
        case 1:
            // Body fat
            Double bfHighlightFemale;
            Double bfHighlightMale = null;
            boolean highlightAllBf = false;
            
            Bundle bfExtras = activity.getIntent().getExtras();
            if ( (bfExtras != null) ) {
                if (bfExtras.containsKey("bfHighlightFemale")) {
                    bfHighlightFemale = bfExtras.getDouble("bfHighlightFemale");
                } else {
                    bfHighlightFemale = null;
                }
                
                if (bfExtras.containsKey("bfHighlightMale")) {
                    bfHighlightMale = bfExtras.getDouble("bfHighlightMale");
                }
                
                // Only the key's presence is checked, so an extra holding false still turns
                // highlightAll on.
                if (bfExtras.containsKey("highlightAll")) {
                    highlightAllBf = true;
                }
            } else {
                bfHighlightFemale = null;
            }
            
            fragment = BodyFatInfoFragment.newInstance(bfHighlightFemale, bfHighlightMale, highlightAllBf);
            break;
        // Every position other than 1 falls here, so a title array longer than two would repeat
        // the BMI page from position 2 onward.
        case 0:
        default:
            // BMI
            Double bmiHighlight = null;
            boolean highlightAllBmi = false;
            
            Bundle bmiExtras = activity.getIntent().getExtras();
            if ( (bmiExtras != null) ) {
                if (bmiExtras.containsKey("bmiHighlight")) {
                    bmiHighlight = bmiExtras.getDouble("bmiHighlight");
                }
                
                if (bmiExtras.containsKey("highlightAll")) {
                    highlightAllBmi = true;
                }
            }
            
            fragment = BmiFragment.newInstance(bmiHighlight, highlightAllBmi);
            break;
        }

        return fragment;
    }
    
}
