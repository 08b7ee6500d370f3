package com.brinoto.android.weightmeter;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.brinoto.android.weightmeter.contentprovider.PhotoRecordsVirtual;
import com.brinoto.android.weightmeter.util.ImageLoader;
import com.brinoto.android.weightmeter.util.UrlImageFetcher;
import com.brinoto.android.weightmeterfree.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * The user's photos full screen, one page each (extras "_id": user id, "extra_image_id": the page
 * to open, the position in the photo grid).
 */
public class UserPhotoListImageDetailActivity extends FragmentActivity {

	AdView adView;

	private ImageLoader imageLoader;
	private Cursor cursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_image_detail_pager);

		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		imageLoader = new UrlImageFetcher(4, this, Math.max(metrics.heightPixels, metrics.widthPixels));

		cursor = getContentResolver().query(PhotoRecordsVirtual.contentUri, UserPhotoListActivity.PROJECTION,
				null, new String[] { String.valueOf(getIntent().getLongExtra("_id", -1)) },
				UserPhotoListActivity.SORT_ORDER);
		final UserPhotoListImageDetailPagerAdapter pagerAdapter = new UserPhotoListImageDetailPagerAdapter(this, getSupportFragmentManager());
		pagerAdapter.setCursor(cursor, false);
		final ViewPager viewPager = (ViewPager) findViewById(R.id.imageDetailActivity_pager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setPageMargin((int) getResources().getDimension(R.dimen.image_detail_pager_margin));
		viewPager.setCurrentItem(getIntent().getIntExtra("extra_image_id", 0));

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		adView = new AdView(this);
		adView.setAdUnitId("AD_UNIT_ID_PLACEHOLDER");
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdListener(new UserPhotoListImageDetailAdListener(this));
		adView.loadAd(new AdRequest.Builder().build());
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		if (cursor != null) {
			cursor.close();
		}
		super.onDestroy();
	}
}
