/*
 * Hands out one lazily built head cache and one image cache through a process-wide singleton. Each
 * getInstance call stores the application context and recomputes the static memory budgets. The
 * cache subclasses read these budgets when they build their LruCache, so the budgets must be set
 * first.
 */
package com.jaldanix.sdk.cache;

import android.app.ActivityManager;
import android.content.Context;

public class CacheManager {
	private HeadCache headCache;
	private ImageCache imageCache;

	public enum CacheType{
		TYPE_HEAD,
		TYPE_LARGE_IMAGE;
		
			public static CacheType fromName(String name) {
			// Enum.valueOf throws IllegalArgumentException for an unknown name and
			// NullPointerException for null.
			return CacheType.valueOf(CacheType.class, name);
		}

		public static CacheType[] copyValues() {
			// Returns a fresh array, so callers may change it without affecting other callers.
			return CacheType.values().clone();
		}
	}
	
	public static int headCacheSize;
	public static int imageCacheSize;
	
	private static CacheManager instance;

	private Context mContext;

	private void init(Context c) {
		mContext = c.getApplicationContext();
		
		// Memory cache
		int maxMemory = ((ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// getMemoryClass is in megabytes, so each budget is one eighth of it in bytes; a memory
		// class of 64 gives 8388608 bytes for each cache.
		headCacheSize = 1024 * 1024 * maxMemory / 8;
		imageCacheSize = 1024 * 1024 * maxMemory / 8;
	}

	public synchronized static CacheManager getInstance(Context c) {
		if (instance == null) {
			instance = new CacheManager();
		}
		instance.init(c);
		return instance;
	}
	
	public BitmapCache getCache(CacheType type) {
		BitmapCache cache = null;
		
		switch (type) {
		case TYPE_HEAD:
			if (headCache == null) {
				headCache = new HeadCache(mContext);
			}
			// Re-stores the current context on the existing cache; the caches opened at
			// construction are not reopened.
			headCache.init(mContext);
			
			cache = headCache;
			
			break;
		case TYPE_LARGE_IMAGE:
			if (imageCache == null) {
				imageCache = new ImageCache(mContext);
			}
			imageCache.init(mContext);
			
			cache = imageCache;
			
			break;
		}
		
		return cache;
	}
}
