package com.brinoto.android.weightmeter.contentprovider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content URI for the settings path, despite the class name ending in 2.
 */
public final class Settings2 implements BaseColumns {
	public static final Uri contentUri = Uri.parse("content://com.brinoto.android.weightmeterfree.contentprovider.WeightMeterDataContentProvider/settings");
}
