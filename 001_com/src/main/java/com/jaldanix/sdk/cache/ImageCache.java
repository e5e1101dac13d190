/*
 * Large image cache registered under "image", built the same way as the head cache. It keeps a
 * byte-sized LruCache from CacheManager.imageCacheSize and a 20 MB DiskLruCache in the "image/"
 * images subdirectory. Both tiers are created during base construction and put into the shared
 * static maps. Disk decoding is bounded at 480 pixels.
 */
package com.jaldanix.sdk.cache;

import android.content.Context;
import android.support.v4.util.LruCache;

import com.jaldanix.sdk.account.StoragePaths;
import com.jaldanix.sdk.bean.BitmapWrapper;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;

public class ImageCache extends BitmapCache {
	public static final String IMAGE_NAME = "image";

	protected LruCache<String, BitmapWrapper> memoryCache;

	protected DiskLruCache diskCache;
	private final static int DISK_SIZE = 1024 * 1024 * 20;
	private final static String imageDir = "image/";

	public ImageCache(Context c) {
		super(c);
	}

	private void createMemoryCache() {
		synchronized (memoryLock) {
			// Set up cache.
			memoryCache = new LruCache<String, BitmapWrapper>(
					CacheManager.imageCacheSize) {

				/**
				 * Measure item size in bytes rather than units which is more
				 * practical for a bitmap cache
				 */
				@Override
				protected int sizeOf(String key, BitmapWrapper value) {
					/**
					 * value不为空时，bitmap一定不为空
					 */
					return (value != null ? value.getBitmap().getRowBytes()
							* value.getBitmap().getHeight() + 4 : 4);
				}

				// Removal does nothing, so evicted bitmaps are not recycled.
				@Override
				protected void entryRemoved(boolean evicted, String key,
						BitmapWrapper oldValue, BitmapWrapper newValue) {

				}
			};
		}
		memoryCaches.put(IMAGE_NAME, memoryCache);
	}

	/**
	 * A failed open leaves the "image" name without a disk tier, so save returns false after the
	 * memory put.
	 */
	private void createDiskCache() {
		File diskCacheDir = new File(getPath());

		try {
			// two values per entry: bitmap and update time
			diskCache = DiskLruCache.open(diskCacheDir, 1, 2,
					DISK_SIZE);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (diskCache != null) {
			diskCaches.put(IMAGE_NAME, diskCache);
		}
	}

	@Override
	protected void initCaches() {
		createMemoryCache();
		createDiskCache();
	}

	@Override
	public int getMaxSize() {
		// Used as the decode bound when a caller gives no positive size.
		return 480;
	}

	@Override
	public String getPath() {
		return StoragePaths.getImagesDir(mContext) + imageDir;
	}
}
