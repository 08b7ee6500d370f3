/*
 * Holds the five child views of an affiliate row. AffiliateProductAdapter stores it as the row's
 * tag, so recycled rows skip findViewById.
 */
package com.brinoto.android.weightmeter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    protected ImageView thumbnail;
    protected TextView productName;
    protected TextView brand;
    protected TextView couponCode;
    protected TextView couponDescription;
}
