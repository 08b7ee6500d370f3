/*
 * Same product-action picker as in the activity list, opened from AboutPartnersFragment. The host
 * activity serves as both the context and the fragment manager source. The shared tag lets that
 * activity's onItemPicked handle the result.
 */
package com.brinoto.android.weightmeter;

import android.view.View;
import android.widget.AdapterView;

import com.brinoto.android.weightmeter.dialogs.ItemPickerDialogFragment;
import com.brinoto.android.weightmeterfree.R;

class AffiliateProductClickListener implements AdapterView.OnItemClickListener {

    final AboutPartnersFragment fragment;

    AffiliateProductClickListener(final AboutPartnersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Display dialog to choose action
        ItemPickerDialogFragment.newInstance(fragment.getActivity(), 0, 0, R.array.array_affiliateOnClickProduct, position)
                .show(fragment.getActivity().getSupportFragmentManager(), "dialog_CHOOSE_PRODUCT_ACTION");
    }
}
