/*
 * LRU memory cache of bitmaps whose limit counts bytes, because each entry weighs
 * WeightMeterUtils.getBitmapSize of its bitmap rather than one.
 */
package com.brinoto.android.weightmeter.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

class MemoryCache extends LruCache {
	final ImageCache cache;

	MemoryCache(ImageCache imageCache, int size) {
		super(size);
		this.cache = imageCache;
	}

	protected int bitmapSize(String data, Bitmap bitmap) {
		return WeightMeterUtils.getBitmapSize(bitmap);
	}

	@Override
	protected int sizeOf(Object key, Object value) {
		return bitmapSize((String) key, (Bitmap) value);
	}

}
