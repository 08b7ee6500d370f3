/*
 * Settings for one ImageCache, with defaults the caller can change before use: 5 MiB of memory, 10
 * MiB of disk, JPEG at quality 70, both layers on, and the disk cleared on creation.
 */
package com.brinoto.android.weightmeter.util;

import android.graphics.Bitmap;

public class ImageCacheParams {

	public int memCacheSize;
	public int diskCacheSize;

	public String uniqueName;

	public Bitmap.CompressFormat compressFormat;
	public int quality;

	public boolean memCacheEnabled;
	public boolean diskCacheEnabled;
	public boolean initDiskCacheOnCreate;

	public ImageCacheParams(String uniqueName) {
		this.memCacheSize = 5 * 1024 * 1024;
		this.diskCacheSize = 10 * 1024 * 1024;

		this.compressFormat = ImageCache.defaultFormat;
		this.quality = 70;

		this.memCacheEnabled = true;
		this.diskCacheEnabled = true;
		this.initDiskCacheOnCreate = true;
		
		this.uniqueName = uniqueName;
	}
}
