/*
 * Adapter for the affiliate product rows. The constructor reads five parallel resource arrays once
 * and builds one AffiliateProduct per thumbnail. getView fills a recycled or newly inflated row
 * from that array, caching the row's child views in a ViewHolder tag.
 */
package com.brinoto.android.weightmeter;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinoto.android.weightmeter.pojos.AffiliateProduct;
import com.brinoto.android.weightmeterfree.R;

public class AffiliateProductAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private final AffiliateProduct[] items;

    public AffiliateProductAdapter(Context context) {
        inflater = LayoutInflater.from(context);

        Resources resources = context.getResources();
        TypedArray thumbnails = resources.obtainTypedArray(R.array.array_affiliateProductThumbnails);
        String[] productNames = resources.getStringArray(R.array.array_affiliateProductName);
        String[] productBrands = resources.getStringArray(R.array.array_affiliateProductBrand);
        String[] couponCodes = resources.getStringArray(R.array.array_affiliateProductCouponCode);
        String[] couponDescriptions = resources.getStringArray(R.array.array_affiliateProductCouponDescription);

        // The thumbnail count sets the number of products. The name, brand, coupon code and coupon
        // description arrays must each have at least that many entries. For example, 4 thumbnails
        // and only 3 names throws ArrayIndexOutOfBoundsException on the fourth product.
        final int thumbCount = thumbnails.length();
        items = new AffiliateProduct[thumbCount];

        for (int i = 0; i < thumbCount; i++) {
            // getResourceId returns -1 for an entry that is not a resource reference.
            items[i] = new AffiliateProduct(thumbnails.getResourceId(i, -1), productNames[i], productBrands[i], couponCodes[i], couponDescriptions[i]);
        }
        // The TypedArray is released once all thumbnail ids have been read. It must not be used
        // after this call.
        thumbnails.recycle();
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the AffiliateProduct.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so click listeners can use either one as the product index.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row can be recycled. The row is inflated without attaching
        // it to parent, and its views are looked up once and stored in the tag. Later reuse reads
        // them back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ui_affiliate_list_entry_row, parent, false);
            // Save references to the elements of the view
            holder = new ViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.affiliate_rowThumbnailProduct);
            holder.productName = (TextView) convertView.findViewById(R.id.affiliate_rowProductName);
            holder.brand = (TextView) convertView.findViewById(R.id.affiliate_rowProductBrand);
            holder.couponCode = (TextView) convertView.findViewById(R.id.affiliate_rowProductCouponCode);
            holder.couponDescription = (TextView) convertView.findViewById(R.id.affiliate_rowProductCouponDescription);
            convertView.setTag(holder);
        } else {
            // The view has already been created, we recycle it and extract the tags
            holder = (ViewHolder) convertView.getTag();
        }

        holder.thumbnail.setImageResource(items[position].getThumbnailResId());
        holder.productName.setText(items[position].getProductName());
        // Marks the name view as selected, which a TextView needs before it will run a marquee.
        holder.productName.setSelected(true);
        holder.brand.setText(items[position].getBrand());
        holder.couponCode.setText(items[position].getCouponCode());
        holder.couponDescription.setText(items[position].getCouponDescription());

        return convertView;
    }
}
