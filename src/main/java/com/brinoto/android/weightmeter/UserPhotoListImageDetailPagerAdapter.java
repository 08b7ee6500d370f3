/*
 * Supplies the image-detail ViewPager with one UserPhotoListImageDetailFragment per cursor row,
 * built from that row's _id. setCursor swaps the backing cursor, and destroyItem releases a page's
 * image before the base class drops the fragment. With no cursor the pager has zero pages.
 */
package com.brinoto.android.weightmeter;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

class UserPhotoListImageDetailPagerAdapter extends FragmentStatePagerAdapter {

	final UserPhotoListImageDetailActivity activity;
	private Cursor cursor;

	public UserPhotoListImageDetailPagerAdapter(final UserPhotoListImageDetailActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	/**
	 * Change the cursor of this adapter
	 * 
	 * @param cursor the new cursor
	 * @param refresh true to notify that the data set changed
	 */
   public void setCursor(final Cursor cursor, final boolean refresh) {
   	// With refresh set to false the pager is not told about the change, so getCount and the pages
   	// keep their old state until a later notify.
   	this.cursor = cursor;
   	if (refresh) {   		
   		notifyDataSetChanged();
   	}
	}
   
   /*
    * (non-Javadoc)
    * 
    * @see android.support.v4.view.PagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
    */
   @Override
   public void destroyItem(ViewGroup container, int position, Object object) {
   	// The cast holds because getItem only ever creates UserPhotoListImageDetailFragment instances.
   	final UserPhotoListImageDetailFragment f = (UserPhotoListImageDetailFragment) object;
   	f.releaseImage();
   	super.destroyItem(container, position, object);
   }
   
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.view.PagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return cursor != null ? cursor.getCount() : 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentStatePagerAdapter#getItem(int)
	 */
	@Override
	public Fragment getItem(int position) {
		// If the cursor is null or cannot move to the position, the fragment gets id -1 instead of
		// a row id.
		return UserPhotoListImageDetailFragment.newInstance(cursor != null && cursor.moveToPosition(position)
				? cursor.getLong(cursor.getColumnIndex("_id"))
				: -1L);
	}

}
