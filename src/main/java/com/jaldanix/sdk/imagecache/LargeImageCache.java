/*
 * Caches larger bitmaps under the name "image", built the same way as HeadCache but with the
 * image/ subdirectory and the BitmapCacheManager.imageCacheSize memory budget. Construction fills
 * the shared static maps of the base classes with this cache's LruCache and DiskLruCache. Disk
 * reads without explicit bounds are decoded within 480×480.
 */
package com.jaldanix.sdk.imagecache;

import android.content.Context;
import android.support.v4.util.LruCache;

import com.jaldanix.sdk.account.StorageDirs;
import com.jaldanix.sdk.bean.BitmapWrapper;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;

public class LargeImageCache extends BaseImageCache {
	private static final int diskSize = 1024*1024*20;

	private static final String imageDir = "image/";

	public static final String IMAGE_KEY = "image";
	
	/**
	 * No initializer here, since initCache sets these from the super constructor and an
	 * initializer would later reset them.
	 */
	protected LruCache<String, BitmapWrapper> imageMemoryCache;
	
	protected DiskLruCache imageDiskCache;

	public LargeImageCache(Context context) {
		super(context);
	}
	
	protected void initCache() {
		setupMemoryCache();

		setupDiskCache();
	}

	private void setupMemoryCache() {
		synchronized (memLock) {

			imageMemoryCache = new LruCache<String, BitmapWrapper>(
					BitmapCacheManager.imageCacheSize) {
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

		memoryCaches.put(IMAGE_KEY, imageMemoryCache);
	}

	private void setupDiskCache() {
		File file = new File(getPath());
		try {
			// App version 1, two values per entry for the JPEG and its write time, with a
			// 20,971,520-byte limit.
			imageDiskCache = DiskLruCache.open(file, 1, 2, diskSize);
		} catch (IOException e) {
			e.printStackTrace();
		}
		diskCaches.put(IMAGE_KEY, imageDiskCache);
	}

	@Override
	public String getPath() {
		return StorageDirs.getImageDir(mContext) + imageDir;
	}

	@Override
	public int getMaxDimension() {
		// Default decode bound applied by getFromDisk and by readFromDisk when a bound is zero or
		// less.
		return 480;
	}


}
