/*
 * Finishes the body fat edit screen with a result whenever the view it is attached to is clicked,
 * through finishWithResult.
 */
package com.brinoto.android.weightmeter;

import android.view.View;

class BodyFatEditClickListener implements View.OnClickListener
{
    final BodyFatEditActivity activity;

    BodyFatEditClickListener(BodyFatEditActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.finishWithResult();
    }
}
