/*
 * Provides shared setup and key building for caches backed by a DiskLruCache. The constructor
 * stores the context, creates the directory given by getPath, and then calls the subclass's
 * initCache, so getPath must work with only mContext set. Disk caches live in a static map shared
 * by every instance and indexed by cache name, and contains looks up an entry there using the key
 * from buildKey.
 */
package com.jaldanix.sdk.imagecache;

import android.content.Context;
import android.text.TextUtils;

import com.jaldanix.sdk.account.StorageDirs;
import com.jakewharton.disklrucache.DiskLruCache;
import com.jaldanix.sdk.util.FileNameUtils;
import com.jaldanix.sdk.util.StringUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseDiskCache<T> implements Cache<T> {
	protected Context mContext;
	
	/**
	 * Static, so each subclass registers its DiskLruCache under its own name and any instance can
	 * reach it by that name.
	 */
	protected static Map<String, DiskLruCache> diskCaches = new ConcurrentHashMap<>();
	
	protected BaseDiskCache(Context context){
		init(context);
		
		// The directory must exist before initCache opens a disk cache inside it.
		StorageDirs.createDir(getPath());
		
		initCache();
	}
	
	void init(Context context){
		this.mContext = context;
	}
	
	protected abstract void initCache();
	
	/**
	 * Replaces ':' with '+', '/' with '_' and '.' with '-', so "a:b/c.png" becomes "a+b_c-png";
	 * null or empty input gives null.
	 */
	protected String safeName(String name) {
		if(!TextUtils.isEmpty(name)) {
			return name.replace(":", "+").replace("/", "_").replace(".", "-");
		}
		return null;
	}
	
	/**
	 * The result is the cache name followed by the 32 hex digits of the key's MD5, so distinct
	 * keys get distinct entries. It is null if either part is empty.
	 */
	protected String buildKey(String cacheName, String key) {
		if(StringUtils.isEmpty(cacheName) || StringUtils.isEmpty(key)) {
			return null;
		}
		key = safeName(key);
		return cacheName+FileNameUtils.generateFileName(key);
	}
	
	@Override
	public boolean contains(String cacheName, String key) {
		key = buildKey(cacheName, key);
		DiskLruCache.Snapshot snapshot = null;
		try {
			// A non-null snapshot means the entry exists; it is closed in finally so its open
			// streams are released.
			snapshot = diskCaches.get(cacheName).get(key);
			return snapshot != null;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if(snapshot != null) {
				snapshot.close();
			}
		
		}
	}

}
