package com.brinoto.android.weightmeter.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

/**
 * Decodes bitmaps subsampled to about the requested size. maxSampleSize above 0 limits the
 * subsampling (the decoder rounds it down to a power of two); 0 leaves it to the requested size.
 */
public class BitmapLoader {

	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight,
			int maxSampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight, maxSampleSize);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight, int maxSampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight, maxSampleSize);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Decodes a file, given as path or file uri, and scales it down to fit into width x height
	 * keeping its aspect ratio. Returns null when the file cannot be decoded.
	 */
	public static Bitmap load(String uriOrPath, int width, int height, int maxSampleSize) {
		String path = uriOrPath.startsWith("file:") ? Uri.parse(uriOrPath).getPath() : uriOrPath;
		Bitmap bitmap = decodeSampledBitmapFromFile(path, width, height, maxSampleSize);
		if (bitmap == null) {
			return null;
		}
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		if (scale >= 1f) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	/**
	 * Largest power of two that keeps both sides at least the requested size, limited by
	 * maxSampleSize when that is above 0.
	 */
	private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight,
			int maxSampleSize) {
		int sampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			while (options.outWidth / (sampleSize * 2) >= reqWidth
					&& options.outHeight / (sampleSize * 2) >= reqHeight) {
				sampleSize *= 2;
			}
		}
		if (maxSampleSize > 0 && sampleSize > maxSampleSize) {
			sampleSize = maxSampleSize;
		}
		return sampleSize;
	}
}
