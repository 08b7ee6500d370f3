package com.brinoto.android.weightmeter.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Loads image files (paths or file uris) scaled down to fit into the given width and height.
 */
public class FitImageSource extends ImageLoader {

	private int width;
	private int height;

	public FitImageSource(Context context, int width, int height) {
		super(context);
		this.width = width;
		this.height = height;
	}

	@Override
	protected Bitmap decodeBitmap(Object data) {
		return BitmapLoader.load(String.valueOf(data), this.width, this.height, 0);
	}
}
