/*
 * Caches small bitmaps under the name "head". During construction initCache builds an LruCache
 * sized by BitmapCacheManager.headCacheSize and opens a DiskLruCache in the head/ subdirectory,
 * putting each into the shared static maps of the base classes. Disk reads without explicit bounds
 * are decoded within 120×120.
 */
package com.jaldanix.sdk.imagecache;

import android.content.Context;
import android.support.v4.util.LruCache;

import com.jaldanix.sdk.account.StorageDirs;
import com.jaldanix.sdk.bean.BitmapWrapper;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;

public class HeadCache extends BaseImageCache {
	private static final int diskSize = 1024*1024*20;

	private static final String headDir = "head/";

	public static final String HEAD_KEY = "head";
	
	/**
	 * These fields have no initializer because initCache assigns them while the super constructor
	 * runs; an initializer would run afterwards and overwrite them.
	 */
	protected LruCache<String, BitmapWrapper> headMemoryCache;
	
	protected DiskLruCache headDiskCache;

	public HeadCache(Context context) {
		super(context);
	}
	
	protected void initCache() {
		setupMemoryCache();

		setupDiskCache();
	}

	private void setupMemoryCache() {
		synchronized (memLock) {

			headMemoryCache = new LruCache<String, BitmapWrapper>(
					BitmapCacheManager.headCacheSize) {
				@Override
				protected int sizeOf(String key, BitmapWrapper info) {
					if (info != null) {
						return info.getBitmap().getRowBytes()
								* info.getBitmap().getHeight() + 4;
					}
					return 4;
				}

				@Override
				protected void entryRemoved(boolean evicted, String key,
						BitmapWrapper oldValue, BitmapWrapper newValue) {
					if (oldValue != null) {
						oldValue = null;
					}
				}
			};
		}
		memoryCaches.put(HEAD_KEY, headMemoryCache);
	}

	private void setupDiskCache() {

		File file = new File(getPath());
		try {
			// App version 1, two values per entry (JPEG and timestamp), at most 20,971,520 bytes
			// on disk.
			headDiskCache = DiskLruCache.open(file, 1, 2, diskSize);
		} catch (IOException e) {
			e.printStackTrace();
		}
		diskCaches.put(HEAD_KEY, headDiskCache);
	}

	@Override
	public String getPath() {
		// The path ends with "/" so getFilePath can append a key directly.
		return StorageDirs.getImageDir(mContext) + headDir;
	}

	@Override
	public int getMaxDimension() {
		return 120;
	}

}
