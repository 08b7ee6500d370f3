/*
 * Loads one bitmap off the UI thread for an ImageView and hands it back when done. doInBackground
 * first tries the owning ImageLoader's disk cache, then decodes through the loader, and stores any
 * result in the cache; onPostExecute sets the result on the view. Each step is skipped once the
 * task is cancelled, the loader sets exitTasksEarly, or the view is bound to a different task.
 */
package com.brinoto.android.weightmeter.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

class BitmapWorkerTask extends AsyncTask {
	private final WeakReference imageViewReference;
	final ImageLoader imageWorker;
	Object params;

	public BitmapWorkerTask(ImageLoader imageWorker, ImageView imageView) {
		this.imageWorker = imageWorker;
		this.imageViewReference = new WeakReference<ImageView>(imageView);
	}

	// the view is returned only while this task is still the one bound to it
	private ImageView getAttachedImageView() {
		ImageView imageView = (ImageView) this.imageViewReference.get();

		if (this != ImageLoader.getBitmapWorkerTask(imageView)) {
			imageView = null;
		}

		return imageView;
	}

	protected Bitmap loadBitmap(Object[] params) {
		// The first argument is the data to load, and its string form is the cache key; for
		// example, resource id 42 gives key "42".
		this.params = (params)[0];

		String dataKey = String.valueOf(this.params);
		Bitmap bitmap = null;

		if ((this.imageWorker.imageCache != null) && (!isCancelled()))
			if ((getAttachedImageView() != null) && (!this.imageWorker.exitTasksEarly))
				bitmap = this.imageWorker.imageCache.getBitmapFromDiskCache(dataKey);
		// Decoding runs on a disk miss, and also when there is no image cache at all.
		if ((bitmap == null) && !isCancelled() && (getAttachedImageView() != null)
				&& !this.imageWorker.exitTasksEarly) {
			bitmap = this.imageWorker.decodeBitmap(params[0]);
		}

		// The result is offered to the cache even when it came from disk; ImageCache skips any
		// layer that already holds the key.
		if ((bitmap != null) && (this.imageWorker.imageCache != null)) {
			this.imageWorker.imageCache.addBitmapToCache(dataKey, bitmap);
		}

		return bitmap;
	}

	protected void deliverBitmap(Bitmap loadedImage) {
		// A stale result is dropped rather than set, so a reused view never shows another task's
		// image.
		if ((isCancelled()) || (this.imageWorker.exitTasksEarly)) {
			loadedImage = null;
		}

		ImageView imageView = getAttachedImageView();
		if ((loadedImage != null) && (imageView != null)) {
			this.imageWorker.setImageBitmap(imageView, loadedImage);
		}
	}

	@Override
	protected Object doInBackground(Object[] values) {
		return loadBitmap(values);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverBitmap((Bitmap) result);
	}
}
