/*
 * Reuses ResourceImageFetcher's size and sample settings but decodes from a local file named by a
 * URI string.
 */
package com.brinoto.android.weightmeter.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class UrlImageFetcher extends ResourceImageFetcher {

	public UrlImageFetcher(int imageWidth, Context context, int imageThumbSize) {
		super(imageWidth, context, imageThumbSize);
	}

	private Bitmap processUrl(String data) {
		Log.d("ImageFetcher", "processBitmap - " + data);
		Uri uri = Uri.parse(data);
		String path = new File(uri.getPath()).toString();
		return BitmapLoader.decodeSampledBitmapFromFile(path, this.reqWidth, this.reqHeight,
				this.sampleSize);
	}

	@Override
	protected Bitmap decodeBitmap(Object data) {
		return processUrl(String.valueOf(data));
	}

}
