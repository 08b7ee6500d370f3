/*
 * Publishes the content URI for the provider's custom items path; BaseColumns supplies the _ID and
 * _COUNT column names.
 */
package com.brinoto.android.weightmeter.contentprovider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class CustomItems implements BaseColumns {
	public static final Uri contentUri = Uri.parse("content://com.brinoto.android.weightmeterfree.contentprovider.WeightMeterDataContentProvider/customitems");
}
