/*
 * Pager adapter with a page count fixed at construction. Each page is a new ImageDetailFragment
 * made for its index. A page's image is released before the base class destroys the page.
 */
package com.brinoto.android.weightmeter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

/**
 * One ImageDetailFragment per item of the image source; the page index is the item index.
 */
class ImageDetailPagerAdapter extends FragmentStatePagerAdapter {

	final ImageDetailActivity activity;
	private final int count;

	public ImageDetailPagerAdapter(final ImageDetailActivity activity, FragmentManager fm, int count) {
		super(fm);
		this.activity = activity;
		this.count = count;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		final ImageDetailFragment f = (ImageDetailFragment) object;
		// Done before super.destroyItem, so each page that leaves the pager's kept range drops its
		// image.
		f.releaseImage();
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Fragment getItem(int position) {
		return ImageDetailFragment.newInstance(position);
	}
}
