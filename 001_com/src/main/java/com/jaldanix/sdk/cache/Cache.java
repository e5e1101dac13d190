package com.jaldanix.sdk.cache;

/**
 * In BitmapCache, the URL is turned into the entry key.
 */
public interface Cache<T> {

	public boolean putToMemory(String cacheName, String url, T data);
	
	/**
	 * 存储到磁盘，不再写入内存
	 */
	public boolean writeToDisk(String cacheName, String url, T data);
	
	public boolean save(String cacheName, String url, T data);
	
	/**
	 * BaseCache creates this directory before initCaches runs.
	 */
	public String getPath();
	
	/**
	 * 查询数据是否在disk内存在
	 */
	public boolean contains(String cacheName, String url);
	
	/**
	 * 删除内存中的数据
	 */
	public boolean removeFromMemory(String cacheName, String url);
	
	/**
	 * 删除文件中的数据
	 */
	public boolean removeFromDisk(String cacheName, String url);
	
	/**
	 * 删除内存及磁盘中的指定数据
	 */
	public boolean remove(String cacheName, String url);
	
	/**
	 * 释放所有内存缓存数据
	 */
	public void release();
	
	/**
	 * 从内存或者磁盘获取数据。
	 * 如果内存中取不到，则在Disk lock中尝试从磁盘获取数据。
	 */
	public T get(String cacheName, String url);
	public T getFromDisk(String cacheName, String url);
	public T getFromMemory(String cacheName, String url);
}
