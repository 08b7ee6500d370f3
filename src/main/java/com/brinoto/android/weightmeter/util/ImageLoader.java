package com.brinoto.android.weightmeter.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Loads images into ImageViews off the main thread through BitmapWorkerTask. Subclasses decode
 * one item in decodeBitmap. An item comes either directly (e.g. a photo uri) or, when a data
 * collection is set, as an int position in that collection.
 */
public abstract class ImageLoader {

	protected Context context;

	/** cache used by BitmapWorkerTask, null while caching is disabled */
	ImageCache imageCache;
	boolean exitTasksEarly = false;

	private ImageCache cache;
	private boolean cacheEnabled = true;
	private Bitmap placeholder;
	private int loadTimeout = 0;
	private DataCollection dataCollection;

	protected ImageLoader(Context context) {
		this.context = context;
	}

	/**
	 * Runs on the worker thread; returns null when the item cannot be decoded.
	 */
	protected abstract Bitmap decodeBitmap(Object data);

	/**
	 * Shows the memory cached bitmap at once, otherwise the placeholder while a BitmapWorkerTask
	 * loads the item. A null item shows the placeholder only.
	 */
	public void loadImage(Object data, ImageView imageView) {
		if (this.dataCollection != null && data instanceof Integer) {
			data = this.dataCollection.get(((Integer) data).intValue());
		}
		if (data == null) {
			cancelWork(imageView);
			imageView.setImageBitmap(this.placeholder);
			return;
		}

		Bitmap bitmap = null;
		if (this.imageCache != null) {
			bitmap = this.imageCache.getBitmapFromMemoryCache(String.valueOf(data));
		}
		if (bitmap != null) {
			cancelWork(imageView);
			imageView.setImageBitmap(bitmap);
		} else if (cancelPotentialWork(data, imageView)) {
			final BitmapWorkerTask task = new BitmapWorkerTask(this, imageView);
			imageView.setImageDrawable(new AsyncDrawable(this.context.getResources(), this.placeholder, task));
			task.execute(data);
			if (this.loadTimeout > 0) {
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						task.cancel(true);
					}
				}, this.loadTimeout);
			}
		}
	}

	/**
	 * Cancels the task loading into the view, if any.
	 */
	public static void cancelWork(ImageView imageView) {
		BitmapWorkerTask task = getBitmapWorkerTask(imageView);
		if (task != null) {
			task.cancel(true);
		}
	}

	/**
	 * Returns false when the view's task already loads this item; otherwise cancels that task.
	 */
	private static boolean cancelPotentialWork(Object data, ImageView imageView) {
		BitmapWorkerTask task = getBitmapWorkerTask(imageView);
		if (task != null) {
			if (data.equals(task.params)) {
				return false;
			}
			task.cancel(true);
		}
		return true;
	}

	static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				return ((AsyncDrawable) drawable).getTask();
			}
		}
		return null;
	}

	protected void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * Image shown while loading and for a missing item.
	 */
	public void setPlaceholder(int resId) {
		this.placeholder = BitmapFactory.decodeResource(this.context.getResources(), resId);
	}

	/**
	 * A load still running after the given milliseconds is cancelled; 0 means no limit.
	 */
	public void setLoadTimeout(int milliseconds) {
		this.loadTimeout = milliseconds;
	}

	public void setImageCache(ImageCache imageCache) {
		this.cache = imageCache;
		this.imageCache = this.cacheEnabled ? imageCache : null;
	}

	/**
	 * Switches the use of the image cache set by setImageCache on or off.
	 */
	public void setCacheEnabled(boolean enabled) {
		this.cacheEnabled = enabled;
		this.imageCache = enabled ? this.cache : null;
	}

	public void setDataCollection(DataCollection dataCollection) {
		this.dataCollection = dataCollection;
	}

	public DataCollection getSource() {
		return this.dataCollection;
	}
}
