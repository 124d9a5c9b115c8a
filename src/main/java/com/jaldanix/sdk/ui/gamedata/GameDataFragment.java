package com.jaldanix.sdk.ui.gamedata;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.jaldanix.sdk.annotation.Tag;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.ui.BaseFragment;
import com.jaldanix.sdk.util.ViewInjector;

public class GameDataFragment extends BaseFragment {

    /**
     * Default scheme added to a URL argument that has none.
     */
    public static final String PREFIX = "http://";
    @Tag(name = "progressBar", value = "id")
    private ProgressBar mProgressBar;

    @Tag(name = "close_btn", value = "id")
    private Button closeButton;

    @Tag(name = "webview", value = "id")
    private WebView webView;
    @Tag(name = "backward_btn", value = "id")
    private ImageButton backButton;

    @Tag(name = "forward_btn", value = "id")
    private ImageButton forwardButton;

    @Tag(name = "home_btn", value = "id")
    private ImageButton homeButton;

    @Tag(name = "refresh_btn", value = "id")
    private ImageButton refreshButton;

    private String url;


    @Override
    protected void onInitData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.url = bundle.getString("URL");
            url = url.startsWith(PREFIX) || url.startsWith("https://") ? url : PREFIX + url;
        }
    }

    @Override
    protected View onInitView(View rootView) {

        View view = mActivity.getLayoutInflater().inflate(ResourceUtils.getLayoutId(mContext, "lib_fragment_gamedata"), null);
        ViewInjector.injectViews(this, view);
        initListeners();
        return view;
    }

    private void initListeners() {

        // Runs first so the clients and settings are in place before the first loadUrl at the end
        // of this method.
        this.initWebView();

        // Both history buttons start disabled and are first updated when a page finishes loading.
        backButton.setEnabled(false);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        forwardButton.setEnabled(false);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the normalized start URL, not the current page.
                webView.loadUrl(url);
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close leaves through the base class's goBack rather than the web history.
                goBack();
            }
        });

        webView.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        // suppot building-in zoom
        webSettings.setBuiltInZoomControls(true);
        // support js
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every link itself, so navigation stays
                // inside this view and its history feeds the buttons.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Recomputed after every finished page, so the buttons follow the WebView's back
                // and forward history.
                if (webView.canGoBack()) {
                    backButton.setEnabled(true);
                } else {
                    backButton.setEnabled(false);
                }
                if (webView.canGoForward()) {
                    forwardButton.setEnabled(true);
                } else {
                    forwardButton.setEnabled(false);
                }
            }

        });


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // Once loading reaches 100 the bar is reset to 0, so a finished page shows an
                // empty bar.
                if (newProgress >= 100) {
                    mProgressBar.setProgress(0);
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // The back key steps through web history first and only falls back to the base behaviour
        // on the first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

}
