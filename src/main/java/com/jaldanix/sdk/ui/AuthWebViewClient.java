/*
 * Base WebViewClient that stops page loads while the device is offline and otherwise hands each
 * URL to the subclass's onUrlOverride. Where URLs are handled depends on the API level. Above
 * HONEYCOMB_MR2 they go through shouldOverrideUrlLoading, whose return value decides whether the
 * load goes ahead. On older releases they go through onPageStarted, where the result is ignored.
 * Both paths share handleUrl's network check.
 */
package com.jaldanix.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaldanix.sdk.util.NetworkUtils;

public abstract class AuthWebViewClient extends WebViewClient {

    private Context mContext;

    private boolean firstPageLoad = true;

    protected AuthWebViewClient(Context context) {
        mContext = context;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        // Only the first offline page start returns early here, and it clears the flag. Later
        // offline starts reach handleUrl, which stops the load.
        if(firstPageLoad) {
            if(!NetworkUtils.getInstance(view.getContext()).isNetworkAvailable()) {
                firstPageLoad = false;
                return;
            }
        }

        // 旧版本WebView在页面开始加载时处理链接，新版本在shouldOverrideUrlLoading中处理
        if(!isModernWebView()) {
            handleUrl(view, url);
        }

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if(isModernWebView()) {
            return handleUrl(view, url);
        }else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    private boolean handleUrl(WebView view, String url) {
        if(!NetworkUtils.getInstance(view.getContext()).isNetworkAvailable()) {
            view.stopLoading();
            return true;
        }else {
            return onUrlOverride(view, url);
        }
    }

    public abstract boolean onUrlOverride(WebView view, String url);

    private boolean isModernWebView() {
        if(Build.VERSION.SDK_INT> Build.VERSION_CODES.HONEYCOMB_MR2) {
            return true;
        }
        return false;
    }
}
