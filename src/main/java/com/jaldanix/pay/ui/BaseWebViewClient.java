/*
 * Gates a WebView's URL handling on PayConfigManager's isLoadAllowed and passes allowed URLs to
 * the subclass's handleUrl. On API level 14 and above the check runs in shouldOverrideUrlLoading;
 * below that it runs in onPageStarted.
 */
package com.jaldanix.pay.ui;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaldanix.pay.util.PayConfigManager;

/**
 * Web View Client 基类
 *
 */
public abstract class BaseWebViewClient extends WebViewClient {

    /**
     * If loading is not allowed, the first page start only clears this flag without dispatching.
     */
    private boolean firstLoad = true;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (firstLoad && !PayConfigManager.getInstance(view.getContext()).isLoadAllowed()) {
            firstLoad = false;
        } else if (!supportsNewWebApi()) {
            // 旧版本系统在页面开始加载时处理url
            dispatchUrl(view, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (supportsNewWebApi()) {
            return dispatchUrl(view, url);
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    private boolean dispatchUrl(WebView view, String url) {
        if (!PayConfigManager.getInstance(view.getContext()).isLoadAllowed()) {
            // Stopping the load and returning true keeps the WebView from loading the URL.
            view.stopLoading();
            return true;
        } else {
            return handleUrl(view, url);
        }
    }

    private boolean supportsNewWebApi() {
    	// True for API level 14 and above.
    	if (Build.VERSION.SDK_INT > 13) {
    		return true;
    	} else {
    		return false;
    	}
    }

    public abstract boolean handleUrl(WebView view, String url);

}
