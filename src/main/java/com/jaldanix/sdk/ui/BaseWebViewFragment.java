/*
 * Fragment base that shows a JavaScript-enabled WebView in BaseFragment's content area, with the
 * title bar always visible. Setup inflates the layout, injects the webView field and adds focus
 * handling. It then wires a chrome client that feeds load progress to the title bar, and a web
 * view client that shows and hides the title's progress bar and routes URLs to onUrlOverride.
 * Last, it calls the subclass's loadContent. Back presses walk the page history before leaving the
 * fragment.
 */
package com.jaldanix.sdk.ui;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.jaldanix.sdk.annotation.Marked;
import com.jaldanix.sdk.annotation.Tag;
import com.jaldanix.sdk.util.Logger;
import com.jaldanix.sdk.util.ViewInjector;

@Marked
public abstract class BaseWebViewFragment extends BaseFragment{

    public static final String TAG = "BaseWebViewFragment";

    @Tag(name = "lib_webview", value = "id")
    protected WebView webView;

    @Override
    protected void onInitTitle(boolean isShowTitle) {
        // Ignores its argument, so the title bar shows even though initTitle passes false.
        super.onInitTitle(true);
    }

    @Override
    protected View onInitView(View rootView) {
        View view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_general_webview"), null);
        ViewInjector.injectViewsToBase(this, view);
        setupWebView();
        return view;

    }

    private void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down and up events give the WebView focus when it lacks it; returning false lets
                // the WebView still handle the touch.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        webView.setWebChromeClient(new ProgressWebChromeClient());
        webView.setWebViewClient(new ProgressWebViewClient() {

            @Override
            public boolean onUrlOverride(WebView view, String url) {
                return BaseWebViewFragment.this.onUrlOverride(view, url);
            }
        });

        // Runs last, after both clients are attached, so the first page already reports progress
        // and goes through onUrlOverride.
        loadContent();
    }

    protected abstract void loadContent();

    /**
     * The default false lets the WebView load the URL itself; handleUrl's network check has
     * already run by the time this is called.
     */
    public boolean onUrlOverride(WebView view, String url) {
        return false;
    }

    @Override
    public void onBackPressed() {
        if(webView.canGoBack()) {
            webView.goBack();
        }else {
            super.onBackPressed();
        }
    }

    protected abstract class ProgressWebViewClient extends AuthWebViewClient {

        protected ProgressWebViewClient(){
            super(BaseWebViewFragment.this.mContext);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // super runs AuthWebViewClient's first-load and network handling; the progress bar is
            // shown afterwards even when that handling returns early.
            super.onPageStarted(view, url, favicon);
            Logger.d(TAG, "onPageStarted: " + url);
            mTitleLayout.setProgressBarVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.d(TAG, "onPageFinished: " + url);
            mTitleLayout.setProgressBarVisibility(View.GONE);
        }

    }

    protected class ProgressWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            mTitleLayout.setProgress(newProgress);
        }
    }
}
