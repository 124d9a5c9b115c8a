/*
 * Keeps bitmaps at two levels: an LruCache per cache name in the static memoryCaches map, and a
 * DiskLruCache per name in diskCaches. put stores into memory and then on disk, while get and
 * getScaled try memory first and fall back to decoding the disk entry within size bounds. Two
 * static locks are shared by every image cache: memLock for the memory maps and diskLock for disk
 * access. Each disk entry holds two values, the JPEG bytes and the write time as text.
 */
package com.jaldanix.sdk.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.jaldanix.sdk.bean.BitmapWrapper;
import com.jakewharton.disklrucache.DiskLruCache;
import com.jaldanix.sdk.util.ImageUtils;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseImageCache extends BaseDiskCache {

	private static final int diskCount = 2;
	
	/**
	 * One lock object for all instances, so memory caches of different subclasses are also
	 * serialized against each other.
	 */
	protected static byte[] memLock = new byte[1];
	
	protected static byte[] diskLock = new byte[1];
	
	/**
	 * Filled by each subclass's setupMemoryCache under its cache name; lookups in this class go
	 * through memLock.
	 */
	protected static Map<String, LruCache<String, BitmapWrapper>> memoryCaches = new HashMap<>();

	protected BaseImageCache(Context context) {
		super(context);
	}
	
	/**
	 * Uses getMaxDimension for both bounds, e.g. 120×120 for HeadCache.
	 */
	public BitmapWrapper getFromDisk(String cacheName, String key) {
		return readFromDisk(cacheName, key, getMaxDimension(), getMaxDimension());
	}
	
	public abstract int getMaxDimension();
	
	/**
	 * The path is the cache directory, the built key and ".0", which is where DiskLruCache keeps
	 * value 0 (the JPEG) of a committed entry; null when contains finds no entry.
	 */
	public String getFilePath(String cacheName, String key) {
		if(contains(cacheName,key)) {
			return getPath()+buildKey(cacheName, key)+".0";
		}
		return null;
	}
	
	/**
	 * Returns null when no disk cache has that name, the entry is missing, decoding yields no
	 * bitmap, or an IOException occurs; otherwise the wrapper carries the decoded bitmap and its
	 * stored write time.
	 */
	public BitmapWrapper readFromDisk(String cacheName, String key, int maxWidth, int maxHeight) {
		synchronized (diskLock) {
			if(diskCaches.get(cacheName) == null) {
				return null;
			}
			key = buildKey(cacheName, key);
			
			DiskLruCache.Snapshot snapshot = null;
			InputStream in = null;
			try {
				
				snapshot = diskCaches.get(cacheName).get(key);
				if(snapshot == null) {
					return null;
				}
				in = snapshot.getInputStream(0);
				// Value 1 is the millisecond timestamp written as text by writeBitmap.
				String date = snapshot.getString(1);
				if(in != null) {
					// A bound of zero or less falls back to the subclass default: on
					// LargeImageCache, maxWidth 0 becomes 480.
					maxWidth = maxWidth > 0? maxWidth : getMaxDimension();
					maxHeight = maxHeight > 0 ? maxHeight : getMaxDimension();
					Bitmap bitmap = ImageUtils.decodeBitmap(in, maxWidth, maxHeight);
					if(bitmap == null) {
						return null;
					}
					BitmapWrapper info = new BitmapWrapper();
					info.setBitmap(bitmap);
					info.setLastUpdateTime(Long.parseLong(date));
					
					return info;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally { 
				// The stream is closed before the snapshot that owns it.
				try {
					if(in != null) {
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(snapshot != null) {
					snapshot.close();
				}
			}
		}
		return null;
		
	}
	
	/**
	 * A recycled bitmap counts as a miss, so it is not handed out even though it is still in the
	 * LruCache.
	 */
	public BitmapWrapper getFromMemory(String cacheName, String key) {
		key = buildKey(cacheName, key);
		if(TextUtils.isEmpty(key)) {
			return null;
		}
		synchronized (memLock) {
			if(memoryCaches.get(cacheName)!= null) {
				BitmapWrapper info = memoryCaches.get(cacheName).get(key);
				if(info != null && info.getBitmap() != null && ! info.getBitmap().isRecycled()) {
					return info;
				}
			} 
			return null;
		}
	}
	//memory-get->disk-get
	public BitmapWrapper get(String cacheName, String key) {
		if(TextUtils.isEmpty(buildKey(cacheName, key))) {
			return null;
		}
		BitmapWrapper info = getFromMemory(cacheName, key);
		if(info != null) {
			return info;
		}
		synchronized (diskLock) {
			info = getFromDisk(cacheName, key);
		}
		return info;
	}
	
	//memory-get->disk-get  with scale_option
	public BitmapWrapper getScaled(String cacheName, String key, int maxWidth, int maxHeight) {
		if(TextUtils.isEmpty(buildKey(cacheName, key))) {
			return null;
		}
		
		BitmapWrapper info = getFromMemory(cacheName, key);
		if(info != null) {
			return info;
		}
		synchronized (diskLock) {
			info = readFromDisk(cacheName, key, maxWidth, maxHeight);
		}
		return info;
	}
	
	/**
	 * Fails when no memory cache is registered under cacheName or the bitmap is absent or
	 * recycled; an existing value under the same key is replaced.
	 */
	public boolean putToMemory(String cacheName,String key, BitmapWrapper info) {
		key = buildKey(cacheName, key);
		
		if(TextUtils.isEmpty(key) || info == null 
			|| info.getBitmap() == null 
			|| info.getBitmap().isRecycled()) {
			return false;
		}
		
		synchronized (memLock) {
			if(memoryCaches.get(cacheName) != null) {
				memoryCaches.get(cacheName).put(key, info);
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Writes the JPEG and a timestamp into a new edit of the entry. edit gives null while another
	 * edit of that key is open, which returns false. A failed compress or an IOException aborts
	 * the edit so no half-written entry is committed.
	 */
	public boolean writeToDisk(String cacheName,String key, BitmapWrapper info) {
		synchronized (diskLock) {
			if(diskCaches.get(cacheName) == null) {
				return false;
			}
			
			DiskLruCache.Editor editor = null;
			
			try {
				key = buildKey(cacheName, key);
				
				if(TextUtils.isEmpty(key) || info == null 
						|| info.getBitmap() == null 
						|| info.getBitmap().isRecycled()) {
					return false;
				}
				
				editor = diskCaches.get(cacheName).edit(key);
				if(editor == null) {
					return false;
				}
				if(writeBitmap(info.getBitmap(), editor)) {
					diskCaches.get(cacheName).flush();
					editor.commit();
					return true;
				} else {
					editor.abort();
				}
			} catch (IOException e) {
				e.printStackTrace();
				try {
					if (editor != null) {
						editor.abort();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return false;
		}
	}
	
	
	// value 0 holds the JPEG data, value 1 the write time
	private boolean writeBitmap(Bitmap bitmap, DiskLruCache.Editor editor) throws IOException {
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(editor.newOutputStream(0), 1024);
			// Value 1 is set before compressing, so both values are in place by the time the
			// caller commits.
			editor.set(1, System.currentTimeMillis()+"");
			// Quality 100; the result of compress decides whether the caller commits or aborts.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			if(out != null) {
				out.close();
			}
		}
	}
	
	/**
	 * The disk write runs only after the memory store succeeds, so a false result can still leave
	 * the bitmap in memory when only the disk write failed.
	 */
	public boolean put(String cacheName, String key, BitmapWrapper info) {
		if(TextUtils.isEmpty(buildKey(cacheName, key)) || info == null 
				|| info.getBitmap() == null 
				|| info.getBitmap().isRecycled()) {
			return false;
		}
		
		if(putToMemory(cacheName, key, info)) {
			return writeToDisk(cacheName, key, info);
		} 
		return false;
	}

	@Override
	public void release() {
		synchronized (memLock) {
			for(Map.Entry<String, LruCache<String, BitmapWrapper>> entry : memoryCaches.entrySet()) {
				entry.getValue().evictAll();
			}
		}
	}

	@Override
	public boolean removeFromMemory(String cacheName,String key) {
		key = buildKey(cacheName, key);
		
		if(TextUtils.isEmpty(key)) {
			return false;
		}
		synchronized (memLock) {
			if(memoryCaches.get(cacheName) != null) {
				memoryCaches.get(cacheName).remove(key);
				return true;
			} 
			return false;
		}
	}

	@Override
	public boolean removeFromDisk(String cacheName,String key) {
		synchronized (diskLock) {
			if(diskCaches.get(cacheName) == null) {
				return false;
			}
			try {
				key = buildKey(cacheName, key);
				
				if(TextUtils.isEmpty(key)) {
					return false;
				}
				if(diskCaches.get(cacheName).remove(key)) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean remove(String cacheName,String key) {
		// Both copies are removed; true only when both removals succeeded.
		boolean removedFromDisk = removeFromDisk(cacheName, key);
		// Disk removal is done first into a variable so the short-circuit && cannot skip it.
		return removeFromMemory(cacheName, key) && removedFromDisk;
	}
	
	/**
	 * These overrides adapt the Cache interface, inherited raw and so taking Object, to the
	 * BitmapWrapper overloads; any other argument type throws ClassCastException.
	 */
	@Override
	public boolean put(String cacheName, String key,
			Object info) {
		return put(cacheName,key,(BitmapWrapper)info);
	}

	@Override
	public boolean writeToDisk(String cacheName, String key,
			Object info) {
		return writeToDisk(cacheName, key,(BitmapWrapper)info);
	}

	@Override
	public boolean putToMemory(String cacheName,String key, Object info) {
		return putToMemory(cacheName, key, (BitmapWrapper)info);
	}

	@Override
	public Object getObject(String cacheName, String key) {
		return get(cacheName, key);
	}

	@Override
	public Object getDisk(String cacheName, String key) {
		return getFromDisk(cacheName, key);
	}

	@Override
	public Object getMemory(String cacheName, String key) {
		return getFromMemory(cacheName, key);
	}
}
