/*
 * Loads avatar bitmaps into ImageViews through a shared head-image cache in BitmapCacheManager and
 * downloads misses with LoadHeadTask. The adapter form of loadImage refreshes entries older than
 * one week and tells the list adapter when a download ends. The other form uses any cached entry
 * and notifies AccountManager after a download instead. pendingUrls and waitingAdapters link each
 * request to the task that serves it, keeping one download per URL at a time.
 */
package com.jaldanix.sdk.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jaldanix.sdk.CorePlatform;
import com.jaldanix.sdk.account.AccountManager;
import com.jaldanix.sdk.bean.BitmapWrapper;
import com.jaldanix.sdk.imagecache.BitmapCacheManager;
import com.jaldanix.sdk.util.ImageUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ImageLoader {
    private static final String TAG = ImageLoader.class.getSimpleName();

    private static ImageLoader instance;
    private Context mContext;

    // 正在请求图片的urls
    private Set<String> pendingUrls = new HashSet<>(20);
    // the adapter that last asked for a pending url: a list that was rebuilt meanwhile has a new one
    private Map<String, BaseAdapter> waitingAdapters = new HashMap<>();

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public interface ResultCallback {
        void onResult(int status);
    }

    private void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The singleton is created once, but every call stores the given context's application context
     * again.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        instance.init(context);
        return instance;
    }

    public void loadImage(ImageView iv, String url, BaseAdapter adapter) {
        // A null ImageView returns at once; an empty URL clears the view and starts no download.
        if (TextUtils.isEmpty(url) || iv == null) {
            // 为了适配圆形头像，这里直接设置为null
            if (iv != null) {
                iv.setImageBitmap(null);
            }
            return;
        }
        BitmapCacheManager cacheManager = BitmapCacheManager.getInstance(mContext);
        BitmapWrapper wrapper = cacheManager.getCache(BitmapCacheManager.CacheType.TYPE_HEAD).get("head", url);

        // ONE_WEEK is 604,800,000 ms, so an entry cached eight days ago is 691,200,000 ms old,
        // fails the check and is downloaded again, while one cached six days ago is shown.
        final long ONE_DAY = 24 * 60 * 60 * 1000;
        final long ONE_WEEK = 7 * ONE_DAY;
        long now = System.currentTimeMillis();
        if (wrapper != null && now - wrapper.getLastUpdateTime() <= ONE_WEEK) {
            iv.setImageBitmap(ImageUtils.roundBitmap(mContext, wrapper.getBitmap()));
        } else {
            // The view is blanked while the download runs; when an adapter is given, the bitmap
            // reaches the view through notifyDataSetChanged and the adapter's next bind, otherwise
            // the task sets it on the view directly.
            iv.setImageBitmap(null);
            waitingAdapters.put(url, adapter);
            // A URL stays in pendingUrls until deliverBitmap removes it, so repeated binds of the
            // same row start only one download; the adapter that asked last is told when it ends.
            if (!pendingUrls.contains(url)) {
                pendingUrls.add(url);
                new LoadHeadTask(iv, url, adapter).startLoad();
            }
        }
    }

    public void loadImage(ImageView iv, String url) {
        if (TextUtils.isEmpty(url) || iv == null) {
            return;
        }
        BitmapCacheManager cacheManager = BitmapCacheManager.getInstance(mContext);
        BitmapWrapper wrapper = cacheManager.getCache(BitmapCacheManager.CacheType.TYPE_HEAD).get("head", url);
        // Any cached entry is used here whatever its age, and the bitmap is cropped to a circle
        // instead of rounded.
        if (wrapper != null) {
            iv.setImageBitmap(ImageUtils.circleBitmap(wrapper.getBitmap()));
        } else {
            if (!pendingUrls.contains(url)) {
                pendingUrls.add(url);
                // No ImageView is passed: when the download finishes, the task notifies
                // AccountManager with the current account, and the next call finds the bitmap in
                // the cache.
                new LoadHeadTask(true, url).startLoad();
            }
        }
    }

    /**
     * 删除指定頭像緩存
     */
    public void removeHeadCache(String url) {
        BitmapCacheManager cacheManager = BitmapCacheManager.getInstance(mContext);
        cacheManager.getCache(BitmapCacheManager.CacheType.TYPE_HEAD).remove("head", url);
    }


    private class LoadHeadTask extends AsyncTask<Integer, Integer, Bitmap> {

        private ImageView imageView;
        private String url;
        private BaseAdapter mAdapter;
        private boolean updateAccount;

        public LoadHeadTask(ImageView imageView, String url, BaseAdapter adapter) {
            this.imageView = imageView;
            this.url = url;
            this.mAdapter = adapter;
        }

        public LoadHeadTask(ImageView imageView, String url) {
            this.imageView = imageView;
            this.url = url;
        }

        public LoadHeadTask(boolean updateAccount, String url) {
            this.updateAccount = updateAccount;
            this.url = url;
        }

        public void startLoad() {
            // From HONEYCOMB on, downloads run on the shared thread pool so several avatars load
            // at once; earlier versions use execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // 使用多线程下载
                this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                this.execute(0);
            }
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            return loadBitmap(params);
        }

        protected Bitmap loadBitmap(Integer... params) {
            byte[] bytes = PassportClient.getInstance(mContext).fetchBytes(url);
            // Null, empty or undecodable bytes return null and cache nothing. The timestamp set
            // here drives the one-week check in loadImage.
            if (bytes != null && bytes.length != 0) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap == null) {
                    return null;
                }

                BitmapWrapper wrapper = new BitmapWrapper();
                wrapper.setBitmap(bitmap);
                wrapper.setLastUpdateTime(System.currentTimeMillis());

                BitmapCacheManager cacheManager = BitmapCacheManager.getInstance(mContext);
                cacheManager.getCache(BitmapCacheManager.CacheType.TYPE_HEAD).put("head", url, wrapper);
                return bitmap;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            deliverBitmap(bitmap);
        }

        protected void deliverBitmap(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // The URL leaves pendingUrls even on failure, so the next loadImage for it starts a
            // new download.
            pendingUrls.remove(url);
            // An adapter waiting on this URL takes precedence over the task's own adapter, and its
            // map entry is removed so it is notified at most once.
            BaseAdapter adapter = waitingAdapters.containsKey(url) ? waitingAdapters.remove(url) : mAdapter;
            // A null bitmap refreshes nothing.
            if (bitmap != null) {
                // The branches exclude each other: an adapter task refreshes the list, an account
                // task notifies AccountManager, and a view-only task sets the rounded bitmap on
                // its ImageView.
                if (mAdapter != null) {
                    adapter.notifyDataSetChanged();
                }else if(updateAccount){
                    AccountManager.getInstance().notifyAccountDataUpdate(CorePlatform.getInstance().getCurrentAccount(mContext));
                } else if (imageView != null) {
                    imageView.setImageBitmap(ImageUtils.roundBitmap(mContext, bitmap));
                }
            }
        }
    }

}
