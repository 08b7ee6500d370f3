/*
 * ImageLoader that decodes bitmaps from app resources, scaled toward a requested width and height.
 * The loader's background task passes its data object to decodeBitmap, which parses it as an int
 * resource id and hands it to BitmapLoader with the stored sizes and sample size.
 */
package com.brinoto.android.weightmeter.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;

public class ResourceImageFetcher extends ImageLoader {

	protected int reqWidth;
	protected int reqHeight;
	/**
	 * Zero unless the first constructor sets it, which takes the value from its imageWidth
	 * argument.
	 */
	protected int sampleSize;

	public ResourceImageFetcher(int imageWidth, Context appContext,
			int imageThumbSize) {
		super(appContext);
		setSize(imageThumbSize);
		this.sampleSize = imageWidth;
	}

	public ResourceImageFetcher(Context context, int imageThumbSize) {
		super(context);
		setSize(imageThumbSize);
		this.sampleSize = 0;
	}

	public ResourceImageFetcher(Context context, int width, int height) {
		super(context);
		setSize(width, height);
		this.sampleSize = 0;
	}

	private Bitmap decodeResource(int resId) {
		Log.d("ImageFromResource", "processBitmap - " + resId);
		Resources res = this.context.getResources();
		return BitmapLoader.decodeSampledBitmapFromResource(res, resId, this.reqWidth,
				this.reqHeight, this.sampleSize);
	}

	@Override
	protected Bitmap decodeBitmap(Object data) {
		// Going through String.valueOf accepts both Integer and numeric-string data; for example,
		// 42 or "42" gives id 42, and anything non-numeric throws NumberFormatException.
		return decodeResource(Integer.parseInt(String.valueOf(data)));
	}

	public void setSize(int size) {
		setSize(size, size);
	}

	public void setSize(int width, int height) {
		this.reqWidth = width;
		this.reqHeight = height;
	}
}
