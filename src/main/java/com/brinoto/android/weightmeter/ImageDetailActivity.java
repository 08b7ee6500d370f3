/*
 * Shows the images of a data collection full screen in a ViewPager, starting at a requested index.
 * onCreate looks up the collection by the name passed in the intent, picks an image source from
 * the collection's capacity and sizes that source by the display's longer edge. The pager adapter
 * is built with the source's item count, and getImageSource exposes the same source to other code.
 * A banner ad is set up in initAdView and follows the activity lifecycle.
 */
package com.brinoto.android.weightmeter;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.brinoto.android.weightmeter.settings.ImageWorkerAdapterImpl;
import com.brinoto.android.weightmeter.util.DataCollection;
import com.brinoto.android.weightmeter.util.FitImageSource;
import com.brinoto.android.weightmeter.util.ImageCache;
import com.brinoto.android.weightmeter.util.ImageLoader;
import com.brinoto.android.weightmeter.util.ResourceImageFetcher;
import com.brinoto.android.weightmeter.util.UrlImageFetcher;
import com.brinoto.android.weightmeterfree.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Full screen pager showing the images of a data collection.
 */
public class ImageDetailActivity extends FragmentActivity {

	private static final String classTag = ImageDetailActivity.class.getSimpleName();
	
	
	private ViewPager viewPager;
    private ImageDetailPagerAdapter pagerAdapter;
    private ImageLoader imageSource;

	AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_image_detail_pager);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int h = metrics.heightPixels;
		int w = metrics.widthPixels;
		// The longer display edge is taken so the size limit holds in either orientation; for
		// example a 1080 by 1920 screen gives 1920.
		int longerEdge = (h > w) ? h : w;

		DataCollection dataCollection;
		String id = this.getIntent().getStringExtra("extra_adapter_name");
		// Without a name extra the lookup uses the fixed name no_adapter, so it still runs with a
		// name.
		if (id != null) {
			dataCollection = ImageWorkerAdapterImpl.getOrCreateAdapter(id, 3);
		} else {
			dataCollection = ImageWorkerAdapterImpl.getOrCreateAdapter("no_adapter", 3);
		}

        // the collection selects the kind of image source
        switch (dataCollection.capacity()) {
            // Capacity 1 picks ResourceImageFetcher and capacity 2 picks FitImageSource with the
            // screen width. Every other capacity, including 0, picks UrlImageFetcher.
            case 1:
                imageSource = new ResourceImageFetcher(this, longerEdge);
                break;
            case 2:
                imageSource = new FitImageSource(this, w, longerEdge);
                break;
            default:
                imageSource = new UrlImageFetcher(4, this, longerEdge);
        }
        imageSource.setDataCollection(dataCollection);

      // image cache of the source, caching disabled
      imageSource.setImageCache(ImageCache.getInstance("images", this));
		// The shared images cache is attached first, and caching is then switched off for this
		// source.
		imageSource.setCacheEnabled(false);
		
		// The page count is read from the source once, when the adapter is built.
		pagerAdapter = new ImageDetailPagerAdapter(this, getSupportFragmentManager(), imageSource.getSource().size());
		viewPager = (ViewPager) findViewById(R.id.imageDetailActivity_pager);
		viewPager.setAdapter(pagerAdapter);
		// getDimension returns pixels as a float; the cast drops the fraction before it is passed
		// to setPageMargin.
		int margin = (int)getResources().getDimension(R.dimen.image_detail_pager_margin);
		viewPager.setPageMargin(margin);
		
		// full screen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// show image for picked id
		int imageId = getIntent().getIntExtra("extra_image_id", -1);
		// The image id is used as a page index; -1, the default when the extra is missing, leaves
		// the pager on its first page.
		if (imageId != -1) {
			viewPager.setCurrentItem(imageId);
		}

        initAdView();
    }

    /**
     * Returns the source built in onCreate; it is null before onCreate has run.
     */
    public ImageLoader getImageSource() {
    	return this.imageSource;
    }

    private void initAdView(){

        adView = new AdView(this);
        adView.setAdUnitId("AD_UNIT_ID_PLACEHOLDER");
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdListener(new ImageDetailAdListener(this));

        // The request mode is fixed at 0, so only the default branch runs and no test device is
        // added.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // ad request mode: 0 = live, 1 = test device, 2 = emulator
        switch(0) {
            case 1:
                adRequestBuilder.addTestDevice("TEST_DEVICE_ID_PLACEHOLDER");
                break;
            case 2:
                adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
                break;
            default:
                break;
        }
        adView.loadAd(adRequestBuilder.build());
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On a matching brand the menu key press is swallowed so that onKeyUp alone opens the
		// options menu.
		if ("LGE".equalsIgnoreCase(Build.BRAND)) {
			if (keyCode == KeyEvent.KEYCODE_MENU) return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if ("LGE".equalsIgnoreCase(Build.BRAND)) {
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				openOptionsMenu();
				return true;
			}
		}

		return super.onKeyUp(keyCode, event);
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

        // The ad is paused before super.onPause and destroyed before super.onDestroy, while resume
        // runs after super.onResume.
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

        super.onDestroy();
    }
}
