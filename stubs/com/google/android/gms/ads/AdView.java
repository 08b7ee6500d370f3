// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads): a blank banner-sized placeholder; loadAd reports onAdLoaded so the screen places it.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Unlike the Google Mobile Ads AdView, which is a ViewGroup, this is a plain View that draws
 * nothing.
 */
public class AdView extends View {

	private AdSize adSize = AdSize.SMART_BANNER;
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * No ad is fetched: the listener hears onAdLoaded at once, on the calling thread.
	 */
	public void loadAd(AdRequest request) {
		if (adListener != null) {
			adListener.onAdLoaded();
		}
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		adListener = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (adSize.heightDp * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}
}
