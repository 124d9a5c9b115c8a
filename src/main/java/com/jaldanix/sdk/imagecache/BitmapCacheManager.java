/*
 * Hands out the two image caches from one process-wide instance. getInstance sets the static
 * memory budgets that each cache reads when it builds its LruCache, so it must run before a cache
 * is created. Each cache is built on its first request and then reused.
 */
package com.jaldanix.sdk.imagecache;

import android.app.ActivityManager;
import android.content.Context;

public class BitmapCacheManager {

	private static BitmapCacheManager instance;

	/**
	 * Byte budgets for the LruCaches, read once when each cache is built.
	 */
	public static int headCacheSize;

	public static int imageCacheSize;

	public enum CacheType {
		TYPE_HEAD, TYPE_LARGE_IMAGE; 
		
		public static CacheType[] valuesCopy() {
	        return values().clone();
	    }
		
		public static CacheType fromString(String name) {
			return Enum.valueOf(CacheType.class, name);
		}

	}

	private Context mContext;

	private HeadCache headCache;
	private LargeImageCache imageCache;

	public synchronized static BitmapCacheManager getInstance(Context context) {
		if (instance == null) {
			instance = new BitmapCacheManager();
		}

		// Runs on every call, so the budgets and stored context follow the latest context passed
		// in.
		instance.init(context);

		return instance;
	}

	private void init(Context context) {
		mContext = context.getApplicationContext();
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		int memoryClass = am.getMemoryClass();
		// getMemoryClass is in megabytes; one eighth of it in bytes, so a memory class of 64 gives
		// 1024·1024·64/8 = 8,388,608 bytes.
		headCacheSize = 1024 * 1024 * memoryClass / 8;
		imageCacheSize = 1024 * 1024 * memoryClass / 8;
	}

	public BaseImageCache getCache(CacheType type) {

		switch (type) {
		case TYPE_HEAD:
			if (headCache == null) {
				headCache = new HeadCache(mContext);
			}
			// init only replaces the stored context; the memory and disk caches built at
			// construction are kept.
			headCache.init(mContext);
			return headCache;
		case TYPE_LARGE_IMAGE:
			if (imageCache == null) {
				imageCache = new LargeImageCache(mContext);
			}
			imageCache.init(mContext);
			return imageCache;
		}
		return null;
	}
}
