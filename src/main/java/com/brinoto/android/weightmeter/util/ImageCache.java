/*
 * Combines an optional in-memory LRU of bitmaps with an optional DiskCache, both keyed by a
 * string. getInstance reuses one ImageCache per uniqueName through the process-wide
 * ImageCacheHolder, so later params under the same name are ignored. Callers query memory and disk
 * separately, and adding a bitmap writes it to each layer that lacks the key.
 */
package com.brinoto.android.weightmeter.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

public class ImageCache {

	static final Bitmap.CompressFormat defaultFormat = Bitmap.CompressFormat.JPEG;

	private DiskCache diskCache;
	private LruCache memoryCache;

	public ImageCache(ImageCacheParams params, Context context) {
		initialize(params, context);
	}

	public static ImageCache getInstance(ImageCacheParams params,
			Context context) {
		ImageCache worker;
		ImageCacheHolder holder = ImageCacheHolder.getInstance();
		if (holder.contains(params)) {
			Log.d("ImageCache", "imagecache " + params.uniqueName + " found");
			worker = holder.get(params);
		} else {
			Log.d("ImageCache", "imagecache " + params.uniqueName
					+ " not found, creating new");
			worker = new ImageCache(params, context);
			holder.put(params, worker);
		}
		return worker;
	}

	public static ImageCache getInstance(String uniqueName, Context context) {
		return getInstance(new ImageCacheParams(uniqueName), context);
	}

	public static void removeCache(String uniqueName) {
		ImageCacheHolder holder = ImageCacheHolder.getInstance();
		if (holder.containsName(uniqueName)) {
			Log.d("ImageCache", "image cache " + uniqueName
					+ " found, deleting");
			// Only the holder's reference is dropped; files on disk are left in place.
			holder.remove(uniqueName);
		}
	}

	private void initialize(ImageCacheParams params, Context context) {
		if (params.diskCacheEnabled) {
			Log.d("ImageCache", params.uniqueName + " creating diskCache");
			DiskCache cache = DiskCache.create(context,
					DiskCache.getDiskCacheDir(context, params.uniqueName),
					params.diskCacheSize);
			this.diskCache = cache;
			// create returns null when the directory is unusable or short on space, and the disk
			// layer is then simply absent.
			if (this.diskCache != null) {
				this.diskCache.setCompressOptions(params.compressFormat,
						params.quality);
				// With default params, this deletes the existing cache files each time a new
				// instance is built.
				if (params.initDiskCacheOnCreate)
					this.diskCache.clearCache();
			}
		}

		if (params.memCacheEnabled) {
			Log.d("ImageCache", params.uniqueName + " creating memCache");
			this.memoryCache = new MemoryCache(this, params.memCacheSize);
		}
	}

	public void addBitmapToCache(String data, Bitmap value) {
		if ((data == null) || (value == null))
			return;
		// An existing memory entry is kept, not replaced.
		if (this.memoryCache != null && this.memoryCache.get(data) == null) {
			this.memoryCache.put(data, value);
		}

		if (this.diskCache != null && !this.diskCache.hasBitmap(data)) {
			this.diskCache.putBitmap(data, value);
		}
	}

	public Bitmap getBitmapFromMemoryCache(String data) {
		if (this.memoryCache != null) {
			Bitmap memValue = (Bitmap) this.memoryCache.get(data);
			if (memValue != null) {
				Log.d("ImageCache", "Memory cache hit=" + data);
				return memValue;
			}
		}
		return null;
	}

	public Bitmap getBitmapFromDiskCache(String data) {
		if (this.diskCache != null)
			return this.diskCache.getBitmap(data);
		else
			return null;
	}
}
