/*
 * Click handler for the affiliate list. For the tapped row it shows the product-action picker,
 * built from the array_affiliateOnClickProduct labels and the row position. It uses the tag that
 * AffiliateListActivity.onItemPicked checks before acting on the result.
 */
package com.brinoto.android.weightmeter;

import android.view.View;
import android.widget.AdapterView;

import com.brinoto.android.weightmeter.dialogs.ItemPickerDialogFragment;
import com.brinoto.android.weightmeterfree.R;

class AffiliateListItemClickListener implements AdapterView.OnItemClickListener {

    final AffiliateListActivity activity;

    AffiliateListItemClickListener(final AffiliateListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Display dialog to choose action
        ItemPickerDialogFragment.newInstance(activity, 0, 0, R.array.array_affiliateOnClickProduct, position)
                .show(activity.getSupportFragmentManager(), "dialog_CHOOSE_PRODUCT_ACTION");
    }
}
