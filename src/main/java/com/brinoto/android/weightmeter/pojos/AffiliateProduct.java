/*
 * Immutable value object for one partner product entry: a drawable resource id for the thumbnail
 * plus name, brand, coupon code and coupon description strings, all set once in the constructor
 * and exposed only through getters.
 */
package com.brinoto.android.weightmeter.pojos;

/**
 * One partner product row: thumbnail resource, name, brand and coupon.
 */
public class AffiliateProduct {

	private final int thumbnailResId;
	private final String productName;
	private final String brand;
	private final String couponCode;
	private final String couponDescription;

	/**
	 * No argument is checked, so null strings are stored as given.
	 */
	public AffiliateProduct(int thumbnailResId, String productName, String brand, String couponCode, String couponDescription) {
		this.thumbnailResId = thumbnailResId;
		this.productName = productName;
		this.brand = brand;
		this.couponCode = couponCode;
		this.couponDescription = couponDescription;
	}

	public int getThumbnailResId() { return this.thumbnailResId; }

	public String getProductName() { return this.productName; }

	public String getBrand() { return this.brand; }

	public String getCouponCode() { return this.couponCode; }

	public String getCouponDescription() { return this.couponDescription; }
}
