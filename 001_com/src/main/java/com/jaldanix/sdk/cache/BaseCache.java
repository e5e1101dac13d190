/*
 * Base for caches that keep one DiskLruCache per cache name in a static map shared by every
 * subclass. It turns a cache name plus URL into the entry key. Construction stores the context,
 * creates the directory named by getPath and then calls initCaches, where subclasses open and
 * register their caches. contains checks only the disk tier.
 */
package com.jaldanix.sdk.cache;

import android.content.Context;
import android.text.TextUtils;

import com.jaldanix.sdk.account.StoragePaths;
import com.jakewharton.disklrucache.DiskLruCache;
import com.jaldanix.sdk.util.StringUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseCache<T> implements Cache<T> {
	
	protected Context mContext;

	/**
	 * 磁盘缓存引用 key为cacheName
	 */
	protected static Map<String, DiskLruCache> diskCaches = new ConcurrentHashMap<String, DiskLruCache>();
	
	/**
	 * 初始化所有缓存
	 */
	protected abstract void initCaches();

	protected String toSafeName(String url) {
		return !TextUtils.isEmpty(url) ? url.replace(":", "+").replace("/", "_")
				.replace(".", "-") : null;
	}

	
	void init(Context c) {
		mContext = c;
	}
	
	/**
	 * The context is stored first because subclasses build getPath from it; initCaches runs last,
	 * still inside this constructor, so subclass constructor bodies have not run yet.
	 */
	protected BaseCache(Context c) {
		init(c);
		
		StoragePaths.createDir(getPath());
		
		initCaches();
	}
	
	protected String buildKey(String cacheName, String url) {
		if (StringUtils.isEmptyText(cacheName) || StringUtils.isEmptyText(url)) {
			return null;
		}
		// The key is the cache name followed by the int hash of the safe name, which may be
		// negative: "head" with hash -42 gives "head-42". Two URLs with equal hashes map to one
		// entry.
		return cacheName + toSafeName(url).hashCode();
	}
	
	@Override
	public boolean contains(String cacheName, String url) {
		String key = buildKey(cacheName, url);
		if (diskCaches.get(cacheName) == null) {
			return false;
		}
		DiskLruCache.Snapshot snapshot = null;
		try {
			snapshot = diskCaches.get(cacheName).get(key);
			return snapshot != null;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (snapshot != null) {
				snapshot.close();
			}
		}
		return false;
	}
}
