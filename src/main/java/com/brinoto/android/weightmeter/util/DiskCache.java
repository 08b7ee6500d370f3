/*
 * Stores bitmaps as compressed files under one directory and reads them back, keeping an
 * access-ordered map from key to file path for least-recently-used eviction. Files are named
 * cache_ plus the URL-encoded key, so a file already on disk but missing from the map is picked up
 * on lookup and added. Each write adds the file's length to a running byte count, then evicts the
 * oldest entries while either the byte count or the entry total is over its limit. getBitmap and
 * putBitmap lock on the map; hasBitmap does not.
 */
package com.brinoto.android.weightmeter.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DiskCache {

	private static final FilenameFilter fileFilter = new CacheFileFilter();

	private Bitmap.CompressFormat compressFormat;
	private int quality;

	/**
	 * Running byte total of the mapped files, raised in addEntry and lowered in trimCache.
	 */
	private int cacheSize = 0;
	private int entryCount = 0;
	private long maxSize;
	private final int maxEntries = 64;

	private final File directory;

	private final Map entries;

	private DiskCache(File directory, long _maxSize) {
		// This value is overwritten below by the caller's limit; compression stays at JPEG quality
		// 70 until setCompressOptions changes it.
		this.maxSize = 5 * 1024 * 1024;
		this.compressFormat = Bitmap.CompressFormat.JPEG;
		this.quality = 70;

		// access-ordered so that iteration starts with the least recently used entry
		this.entries = Collections.synchronizedMap(new LinkedHashMap(32, 0.75F,
				true));

		this.directory = directory;

		this.maxSize = _maxSize;
	}

	public static DiskCache create(Context context, File directory,
			long maxSize) {
		// mkdir creates only the last directory level, and a failure shows up in the check below
		// rather than as an exception.
		if (!directory.exists())
			directory.mkdir();
		// Returns null when the directory is not usable or its free space does not exceed maxSize,
		// so callers must check for null.
		if (directory.isDirectory() && directory.canWrite())
			if (WeightMeterUtils.getAvailableBytes(directory) > maxSize) {
				return new DiskCache(directory, maxSize);
			}
		return null;
	}

	public static File getDiskCacheDir(Context context, String uniqueName) {
		String cachePath;
		// The app's internal cache dir is used only when external storage is not mounted and
		// WeightMeterUtils.isEnabled() is true; otherwise the external cache dir is used.
		if (!"mounted".equals(Environment.getExternalStorageState())
				&& WeightMeterUtils.isEnabled()) {
			cachePath = context.getCacheDir().getPath();
		} else {
			cachePath = WeightMeterUtils.getExternalCacheDirectory(context)
					.getPath();
		}
		return new File(cachePath + File.separator + uniqueName);
	}

	public static String createFilePath(File directory, String name) {
		String pathname = null;
		try {
			// Stars are removed and the rest is URL-encoded to form one file name; for example,
			// key "a b*" becomes cache_a+b.
			pathname = directory.getAbsolutePath() + File.separator + "cache_"
					+ URLEncoder.encode(name.replace("*", ""), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("DiskLruCache", "createFilePath - " + e);
		}
		return pathname;
	}

	private static void deleteCacheFiles(File directory) {
		File[] files = directory.listFiles(fileFilter);
		for (int x = 0; x < files.length; ++x)
			files[x].delete();
	}

	private void addEntry(String name, String path) {
		this.entries.put(name, path);
		this.entryCount = this.entries.size();
		// The size is read from the file now on disk, so the file must be fully written before the
		// entry is added.
		this.cacheSize = (int) (this.cacheSize + new File(path).length());
	}

	private boolean writeBitmap(Bitmap bitmap, String path) throws IOException {
		OutputStream os = null;
		try {
			os = new BufferedOutputStream(new FileOutputStream(path), 8192);
			// When compress returns false, putBitmap records no entry for this path.
			return bitmap.compress(this.compressFormat, this.quality, os);
		} finally {
			if (os != null)
				os.close();
		}
	}

	// removes at most four of the oldest entries per call while over the limits
	private void trimCache() {
		for (int x = 0; x < 4; ++x)
			if ((this.entryCount <= this.maxEntries)
					&& (this.cacheSize <= this.maxSize))
				break;
			else {
				// Access order makes the first entry the least recently used; for example, with 65
				// entries and a limit of 64, a single removal ends the loop.
				Map.Entry entry = (Map.Entry) this.entries.entrySet().iterator()
						.next();
				File file = new File((String) entry.getValue());
				long size = file.length();

				this.entries.remove(entry.getKey());
				file.delete();
				this.entryCount = this.entries.size();
				this.cacheSize = (int) (this.cacheSize - size);

				Log.d("DiskLruCache", "flushCache - Removed cache file, "
						+ file + ", " + size);
			}
	}

	public Bitmap getBitmap(String key) {
		// Locking the map's own monitor makes the lookup and any entry insertion one step.
		synchronized (entries) {
			Bitmap disBitmap = null;

			String entry = (String) this.entries.get(key);

			if (entry != null) {
				Log.d("DiskLruCache", "Disk cache hit");
				disBitmap = BitmapFactory.decodeFile(entry);
			} else {
				// On a map miss, a matching file already on disk is adopted into the map before it
				// is decoded.
				String path = createFilePath(this.directory, key);
				File file = new File(path);
				if (file.exists()) {
					addEntry(key, path);
					Log.d("DiskLruCache", "Disk cache hit (existing file)");
					disBitmap = BitmapFactory.decodeFile(path);
				}
			}
			return disBitmap;
		}
	}

	public void clearCache() {
		// Deletes only files with the cache_ prefix; the map and counters are left as they are.
		deleteCacheFiles(this.directory);
	}

	public void setCompressOptions(Bitmap.CompressFormat format, int quality) {
		this.compressFormat = format;
		this.quality = quality;
	}

	public void putBitmap(String key, Bitmap data) {
		synchronized (entries) {
			// A key already in the map is never rewritten, so a new bitmap under an existing key
			// is ignored.
			if (this.entries.get(key) == null) {
				try {
					String path = createFilePath(this.directory, key);
					if (writeBitmap(data, path)) {
						addEntry(key, path);
						// Trimming after adding lets the new file's bytes count toward the limits,
						// and the new entry, being the most recent, is evicted last.
						trimCache();
					}
				} catch (FileNotFoundException e) {
					Log.e("DiskLruCache", "Error in put: " + e.getMessage());
				} catch (IOException e) {
					Log.e("DiskLruCache", "Error in put: " + e.getMessage());
				}

			}
		}
	}

	public boolean hasBitmap(String key) {
		boolean disBitmap = false;

		// Like getBitmap, this adopts an unmapped file found on disk, but without decoding it.
		if (!this.entries.containsKey(key)) {
			String path = createFilePath(this.directory, key);
			File file = new File(path);
			if (file.exists()) {
				addEntry(key, path);
				disBitmap = true;
			}
		} else {
			disBitmap = true;
		}
		return disBitmap;
	}

	public String getFilePath(String key) {
		return createFilePath(this.directory, key);
	}

}
