// Stand-in for Play Services' obfuscated GooglePlayServicesUtil (common.d): the licence text.
package com.google.android.gms.common;

import android.content.Context;

public class d {

	/** getOpenSourceSoftwareLicenseInfo */
	public static String d(Context context) {
		return "This build uses a local stand-in for Google Play services: the cloud drive keeps its files in the app's own storage.";
	}
}
