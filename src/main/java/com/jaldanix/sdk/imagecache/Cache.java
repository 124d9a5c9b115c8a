/*
 * Defines a two-level cache addressed by a cache name and a key, with separate memory and disk
 * operations plus combined ones; T is the stored value type.
 */
package com.jaldanix.sdk.imagecache;

public interface Cache<T> {
	T getMemory(String cacheName,String key);
	T getDisk(String cacheName,String key);
	T getObject(String cacheName, String key);
	boolean putToMemory(String cacheName, String key,T info);
	boolean writeToDisk(String cacheName, String key,T info);
	boolean put(String cacheName, String key,T info);
	boolean removeFromMemory(String cacheName, String key);
	boolean removeFromDisk(String cacheName, String key);
	boolean remove(String cacheName, String key);
	boolean contains(String cacheName, String key);
	String getPath();
	void release();
}
