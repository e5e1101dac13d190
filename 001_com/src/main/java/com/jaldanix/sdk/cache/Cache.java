package com.jaldanix.sdk.cache;

/**
 * In BitmapCache, key1 is the cache name and key2 the URL that is turned into the entry key.
 */
public interface Cache<T> {

	public boolean putToMemory(String key1, String key2, T data);
	
	/**
	 * 存储到磁盘，不再写入内存
	 */
	public boolean writeToDisk(String key1, String key2, T data);
	
	public boolean save(String key1, String key2, T data);
	
	/**
	 * BaseCache creates this directory before initCaches runs.
	 */
	public String getPath();
	
	/**
	 * 查询数据是否在disk内存在
	 */
	public boolean contains(String key1, String key2);
	
	/**
	 * 删除内存中的数据
	 */
	public boolean removeFromMemory(String key1, String key2);
	
	/**
	 * 删除文件中的数据
	 */
	public boolean removeFromDisk(String key1, String key2);
	
	/**
	 * 删除内存及磁盘中的指定数据
	 */
	public boolean remove2(String key1, String key2);
	
	/**
	 * 释放所有内存缓存数据
	 */
	public void release();
	
	/**
	 * 从内存或者磁盘获取数据。
	 * 如果内存中取不到，则在Disk lock中尝试从磁盘获取数据。
	 */
	public T get2(String key1, String key2);
	public T getFromDisk(String key1, String key2);
	public T getFromMemory(String key1, String key2);
}
