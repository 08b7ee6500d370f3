/*
 * Holds the single content URI that addresses the settings path of the weight meter data content
 * provider.
 */
package com.brinoto.android.weightmeter.contentprovider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content URI for the settings path.
 */
public final class Settings implements BaseColumns {
	public static final Uri contentUri = Uri.parse("content://com.brinoto.android.weightmeterfree.contentprovider.WeightMeterDataContentProvider/settings");
}
