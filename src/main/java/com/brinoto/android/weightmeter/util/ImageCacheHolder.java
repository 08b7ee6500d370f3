/*
 * Maps each cache's uniqueName to its ImageCache and is shared as a single instance through
 * InstanceHolder. Inserts and lookups key on params.uniqueName alone, so two params objects with
 * the same name map to the same cache and all other settings are ignored.
 */
package com.brinoto.android.weightmeter.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ImageCacheHolder {

	Map caches;

	ImageCacheHolder() {
		Log.d("ImageCacheHolder", "creating ImageCacheHolder instance");
		 this.caches = new HashMap();
	}

	public static ImageCacheHolder getInstance() {
		Log.d("ImageCacheHolder", "getting ImageCacheHolder singleton instance");
		return InstanceHolder.INSTANCE;
	}

	public void put(ImageCacheParams params, ImageCache cache) {
		this.caches.put(params.uniqueName, cache);
	}

	public boolean contains(ImageCacheParams params) {
		return this.caches.containsKey(params.uniqueName);
	}

	public boolean containsName(String name) {
		return this.caches.containsKey(name);
	}

	public ImageCache get(ImageCacheParams params) {
		return (ImageCache) this.caches.get(params.uniqueName);
	}

	public void remove(String name) {
		this.caches.remove(name);
	}
}
