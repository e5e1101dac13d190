/*
 * Stores decoded bitmaps in two tiers per cache name: an in-memory LruCache and a DiskLruCache,
 * each kept in a static map shared by all subclasses. save puts to memory first and writes to disk
 * only if that put succeeded. load and get check memory and then decode from disk, and a disk hit
 * is not copied back into memory. The memory maps are used under memoryLock and disk work runs
 * under diskLock. Subclasses register the caches under their name and supply getMaxSize as the
 * decode bound.
 */
package com.jaldanix.sdk.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.jaldanix.sdk.bean.BitmapWrapper;
import com.jakewharton.disklrucache.DiskLruCache;
import com.jaldanix.sdk.util.BitmapUtils;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public abstract class BitmapCache extends BaseCache {
	/**
	 * Both locks are static, so the head and image caches share one lock per tier and their disk
	 * work is serialized together.
	 */
	protected static byte[] memoryLock = new byte[1];
	protected static byte[] diskLock = new byte[1];

	/**
	 * 内存缓存引用 key为cacheName
	 */
	protected static Map<String, LruCache<String, BitmapWrapper>> memoryCaches = new HashMap<String, LruCache<String, BitmapWrapper>>();
	/**
	 * Number of values per disk cache entry: the bitmap and its update time.
	 */
	private static final int VALUE_COUNT = 2;

	
	protected BitmapCache(Context c) {
		super(c);
	}
	
	/**
	 * Writes the bitmap as quality-100 JPEG to value 0 and the current epoch millis as text to
	 * value 1, returning the compress result. The stream is closed either way, and the caller
	 * decides whether to commit or abort.
	 */
	private boolean writeBitmap(Bitmap b, DiskLruCache.Editor editor)
			throws IOException {
		OutputStream out = null;

		try {
			out = new BufferedOutputStream(editor.newOutputStream(0),
					1024);
			editor.set(1, System.currentTimeMillis() + "");

			return b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
	
	/**
	 * Despite its name, key is the raw URL and is turned into the entry key below. Returns null
	 * when the name has no disk cache, the entry is missing, decoding fails or an IOException
	 * occurs.
	 */
	public BitmapWrapper decodeFromDisk(String cacheName, String key, int width, int height) {
		BitmapWrapper result = null;
		synchronized (diskLock) {
			if (diskCaches.get(cacheName) == null) {
				return result;
			}
			DiskLruCache.Snapshot snapshot = null;

			key = buildKey(cacheName, key);
			InputStream in = null;
			try {
				snapshot = diskCaches.get(cacheName).get(key);
				if (snapshot == null) {
					return result;
				}
				
				in = snapshot.getInputStream(0);
				// Value 1 holds the millis text written by writeBitmap, so it parses back into the
				// wrapper's update time.
				String lastUpdateTime = snapshot.getString(1);
				
				if (in != null) {
					// A non-positive bound falls back to getMaxSize; for example, width 0 and
					// height 200 on a head cache decode with bounds 120 and 200.
					Bitmap b = BitmapUtils.decode(in, width <= 0 ? getMaxSize() : width, height <= 0 ? getMaxSize()
							: height);
					if (b != null) {
						result = new BitmapWrapper();
						result.setBitmap(b);
						result.setLastUpdateTime(Long.parseLong(lastUpdateTime));
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (snapshot != null) {
					snapshot.close();
				}
			}
		}
		return result;
	}
	
	/**
	 * Rejects an empty key, a null wrapper, and a null or recycled bitmap. The result is false
	 * when no memory cache is registered for the name. Putting an existing key replaces its value.
	 */
	public boolean putToMemory(String cacheName, String url, BitmapWrapper obj) {
		String key = buildKey(cacheName, url);
		
		boolean result = false;
		

		if (!TextUtils.isEmpty(key) && obj != null
				&& obj.getBitmap() != null && !obj.getBitmap().isRecycled()) {
			
			synchronized (memoryLock) {
				if (memoryCaches.get(cacheName) != null) {
					memoryCaches.get(cacheName).put(key, obj);
					result = true;
				}
			}
			
		}
		return result;
	}

	/**
	 * Decodes a disk hit at the requested size. diskLock is a reentrant monitor, so the nested
	 * lock taken again in decodeFromDisk does not block.
	 */
	public BitmapWrapper get(String cacheName, String url, int width, int height) {
		String key = buildKey(cacheName, url);
		
		BitmapWrapper b = null;
		if (TextUtils.isEmpty(key)) {
			return b;
		}
		
		b = loadFromMemory(cacheName, url);

		if (b == null) {
			synchronized (diskLock) {
				b = decodeFromDisk(cacheName, url, width, height);
			}
		}
		return b;
	}

	/**
	 * Returns false when the name has no disk cache, the key is empty, the bitmap is null or
	 * recycled, or edit returns null because the entry is already being edited.
	 */
	public boolean writeToDisk(String cacheName, String url, BitmapWrapper data) {
		synchronized (diskLock) {
			if (diskCaches.get(cacheName) == null) {
				return false;
			}
			DiskLruCache.Editor editor = null;
			try {
				String key = buildKey(cacheName, url);
				if (TextUtils.isEmpty(key)) {
					return false;
				}
				
				if (data == null || data.getBitmap() == null || data.getBitmap().isRecycled()) {
					return false;
				}

				editor = diskCaches.get(cacheName).edit(key);
				if (editor == null) {
					return false;
				}

				if (writeBitmap(data.getBitmap(), editor)) {

					diskCaches.get(cacheName).flush();
					// Committing makes both values readable through get on the disk cache; until
					// then the entry is not visible.
					editor.commit();
					return true;
				} else {

					// A failed compress aborts the edit so the partial entry is discarded and the
					// key can be edited again.
					editor.abort();
				}
			} catch (IOException e) {
				e.printStackTrace();

				if (editor != null) {
					try {
						editor.abort();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
			}

			return false;
		}
	}
	
	public abstract int getMaxSize();
	
	/**
	 * A name with no memory cache stores nothing, because the disk write only runs after a
	 * successful memory put.
	 */
	public boolean save(String cacheName, String url, BitmapWrapper data) {
		String key = buildKey(cacheName, url);
		if (TextUtils.isEmpty(key)) {
			return false;
		}
		
		if (data == null || data.getBitmap() == null || data.getBitmap().isRecycled()) {
			return false;
		}
		/**
		 * 注意putToMemory返回的结果不要取反
		 */
		if (putToMemory(cacheName, url, data)) {

			return writeToDisk(cacheName, url, data);
		}
		return false;
	}
	
	/**
	 * Decodes within getMaxSize in both dimensions, which is the bound load uses for disk hits.
	 */
	public BitmapWrapper loadFromDisk(String cacheName, String url) {
		return decodeFromDisk(cacheName, url, getMaxSize(), getMaxSize());
	}
	
	public BitmapWrapper loadFromMemory(String cacheName, String url) {		
		String key = buildKey(cacheName, url);
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		
		synchronized (memoryLock) {
			if (memoryCaches.get(cacheName) != null) {
				BitmapWrapper wrapper = memoryCaches.get(cacheName).get(key);
				// A cached bitmap that has been recycled counts as a miss but is left in the
				// memory cache.
				if (wrapper != null && wrapper.getBitmap() != null &&!wrapper.getBitmap().isRecycled()) {
					return wrapper;
				}
			}
		}

		return null;
	}
	
	public BitmapWrapper load(String cacheName, String url) {
		String key = buildKey(cacheName, url);
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		
		BitmapWrapper bm = loadFromMemory(cacheName, url);
		
		if (bm == null) {
			synchronized (diskLock) {
				bm = loadFromDisk(cacheName, url);
			}
		}
		return bm;
	}
	
	/**
	 * 删除指定的内存缓存数据
	 * 
	 * @param url
	 * @return
	 */
	@Override
	public boolean removeFromMemory(String cacheName, String url) {
		String key = buildKey(cacheName, url);
		boolean result = false;
		if (!TextUtils.isEmpty(key)) {
			synchronized (memoryLock) {
				if (memoryCaches.get(cacheName) != null) {
					memoryCaches.get(cacheName).remove(key);
					// True only means a memory cache exists for the name, not that the key was
					// present.
					result = true;
				}
			}

		}
		return result;
	}

	/**
	 * 删除指定的磁盘缓存数据
	 * 
	 * @param url
	 * @return
	 */
	@Override
	public boolean removeFromDisk(String cacheName, String url) {
		synchronized (diskLock) {
			if (diskCaches.get(cacheName) == null) {
				return false;
			}
			try {
				String key = buildKey(cacheName, url);

				if (!TextUtils.isEmpty(key)) {
					// DiskLruCache returns false here when the entry is absent or is being edited.
					return diskCaches.get(cacheName).remove(key);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return false;
		}
	}
	
	@Override
	public boolean remove(String cacheName, String url) {
		// Both removals always run; the result is true only when both succeed.
		return removeFromDisk(cacheName, url) & removeFromMemory(cacheName, url);
	}

	/**
	 * DiskLruCache keeps value 0 in a file named key + ".0", so this is the JPEG file's path, e.g.
	 * the head directory plus "head-42.0"; it is null when the entry is not on disk.
	 */
	public String getFilePath(String cacheName, String url) {
		return contains(cacheName, url) ? getPath() + buildKey(cacheName, url) + ".0"
				: null;
	}
	
	/**
	 * Empties every registered memory cache, not only this subclass's; disk entries stay.
	 */
	@Override
	public void release() {
		synchronized (memoryLock) {
			for (Map.Entry<String, LruCache<String, BitmapWrapper>> entry : memoryCaches.entrySet()) {
				entry.getValue().evictAll();
			}
		}
	}
	
	@Override
	public Object get(String cacheName, String key) {
		// The untyped get goes through load, so a disk hit is decoded at getMaxSize rather than at
		// a caller size.
		return load(cacheName, key);
	}

	@Override
	public Object getFromDisk(String cacheName, String key) {
		return loadFromDisk(cacheName, key);
	}

	@Override
	public Object getFromMemory(String cacheName, String key) {
		return loadFromMemory(cacheName, key);
	}

	@Override
	public boolean putToMemory(String cacheName, String url, Object data) {
		// A raw-typed put goes to the typed putToMemory, so it stores in memory only.
		return putToMemory(cacheName, url, (BitmapWrapper) data);
	}

	@Override
	public boolean writeToDisk(String cacheName, String url, Object data) {
		return writeToDisk(cacheName, url, (BitmapWrapper) data);
	}

	@Override
	public boolean save(String cacheName, String url, Object data) {
		// A raw-typed save goes through the typed save, so it writes memory and then disk.
		return save(cacheName, url, (BitmapWrapper) data);
	}

}
