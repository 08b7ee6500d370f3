/*
 * On click, closes the info activity, setting RESULT_OK with an empty result intent for whichever
 * activity started it for a result.
 */
package com.brinoto.android.weightmeter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class BmiBodyfatInfoCloseListener implements View.OnClickListener {
    
    final BmiBodyfatInfoActivity activity;
    
    BmiBodyfatInfoCloseListener(BmiBodyfatInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent result = new Intent();
        
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
    
}
