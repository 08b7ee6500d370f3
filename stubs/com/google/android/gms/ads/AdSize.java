// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads): only the banner size the app uses.
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize SMART_BANNER = new AdSize(50);

	final int heightDp;

	private AdSize(int heightDp) {
		this.heightDp = heightDp;
	}
}
