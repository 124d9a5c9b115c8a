/*
 * Shows a payment page in a WebView and reports a status to JaldaNixPayManager when destroyed.
 * onInitData reads payType and url from the arguments. onInitView builds the WebView with a
 * progress dialog, client hooks and a JavaScript bridge named "pay", then loads the url. The page
 * can start an Alipay plugin payment through the bridge, whose result reaches mHandler as message
 * 1000. A navigation to a URL containing "order/ret.do" sets payStatus from its code parameter and
 * goes back. Leaving asks for confirmation until payStatus is 2, and goBack first prompts
 * temporary accounts.
 */
package com.jaldanix.pay.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.jaldanix.pay.JaldaNixPayManager;
import com.jaldanix.pay.alipayplugin.MobileSecurePayer;
import com.jaldanix.pay.bean.AlipayPluginResult;
import com.jaldanix.pay.http.ResponseParser;
import com.jaldanix.pay.util.Logger;
import com.jaldanix.pay.util.ToastUtils;

import java.net.URLDecoder;

/**
 * 支付界面 支付功能-支付组件入口界面
 */
public class PaymentFragment extends BaseFragment {
    private static final String TAG = "PaymentFragment";

    public static final int PAY_TYPE_ORDER = 1;

    private String title;

    private int payType = PAY_TYPE_ORDER;

    private ProgressDialog mDialog;

    private WebView webView;

    private String url;

    /**
     * 支付返回状态，界面销毁时回调给客户端
     */
    private int payStatus = 0;

    /**
     * Its pay call reports back through mHandler with what set to 1000.
     */
    private MobileSecurePayer payer = new MobileSecurePayer();

    /**
     * Set when the bridge starts a payment and cleared when message 1000 arrives; bridge calls
     * made in between return at once.
     */
    private boolean isPaying;

    /**
     * Bound to the looper of the thread that constructs the fragment; bridge calls post here to
     * leave the JavaScript thread.
     */
    private Handler mHandler = new  Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Carries the payer's result string, which ResponseParser turns into an
                // AlipayPluginResult.
                case 1000:{
                    // 隐藏进度条
                    dismissProgressDialog();
                    isPaying = false;

                    String strRet = msg.obj.toString();
                    Logger.v(TAG, msg.obj.toString());
                    AlipayPluginResult apr =
                            ResponseParser.parsePayResult(strRet);

                    // When parsing yields null, only the dialog and isPaying are reset, and no
                    // toast is shown.
                    if (apr != null) {
                        if (apr.isSuccess()) {
                            ToastUtils.show(mContext, "付款成功");
                            // Only order payments record status 2 and leave; other types stay on
                            // the page after the toast.
                            if (payType == PAY_TYPE_ORDER) {
                                webView.clearCache(true);
                                payStatus = 2;
                                // 跳回到游戏
                                goBack();
                            }
                        } else if (!TextUtils.isEmpty(apr.getMsg())){
                            ToastUtils.show(mContext, apr.getMsg() + "");
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onInitData() {
        if (getArguments() != null) {
            // getInt returns 0 for a missing key, which matches no case below, so title stays null
            // and onDestroy reports nothing.
            payType = getArguments().getInt("payType");
            // Marks records stale as soon as the screen opens with arguments, whether or not
            // payment succeeds.
            JaldaNixPayManager.getInstance(mContext).setRecordsStale(true);

            url = getArguments().getString("url");

            switch (payType){
                case PAY_TYPE_ORDER:
                    title = "支付订单";
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected View onInitView(View rootView) {
        // Inflated without a parent; the base class adds it to mContentView.
        View view =
        		getActivity().getLayoutInflater()
                .inflate(getResId("pay_webview", "layout"), null);

        // 初始化进度条
        mDialog = new ProgressDialog(getActivity());
        // One dialog serves both page loads and payment calls, through the show and dismiss
        // helpers.
        mDialog.setMessage("正在加载，请稍候...");
        mDialog.setCanceledOnTouchOutside(false);

        webView = (WebView) view.findViewById(getResId("lib_pay_webview", "id"));
        // Page starts and ends drive the progress dialog; URL routing goes through the base
        // client's load check.
        webView.setWebViewClient(new PaymentWebViewClient());
        webView.setWebChromeClient(new PaymentChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes ObjectForJS to page scripts as window.pay; on API 17 and above only its
        // @JavascriptInterface methods are callable.
        webView.addJavascriptInterface(new ObjectForJS(), "pay");
        webView.loadUrl(url);

        return view;
    }

    @Override
    protected void onInitTitle(boolean isShowTitle) {
        // Ignores the argument and always shows the title bar, whose return button is rebound to
        // exitPayment instead of onBackPressed.
        super.onInitTitle(true);
        titleLayout.setTitle(title);

        titleLayout.setReturnTextViewText("返回游戏");
        titleLayout.setReturnTextViewDrawable(0);
        titleLayout.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPayment();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the loading dialog when the fragment pauses; the next page start or payment call
        // shows it again.
        dismissProgressDialog();
    }

    @Override
    public void onBackPressed() {
        // The back key first steps back through WebView history, and asks about exiting only on
        // the first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            exitPayment();
        }
    }

    /**
     * 退出支付
     */
    private void exitPayment() {
        // 判断是否支付未完成，如果未完成就提示是否需要返回游戏
        if (payStatus != 2) {
            // Any status other than 2 counts as unfinished, including 3 after a failed ret.do
            // code.
            showExitConfirm(title + "还未完成，确定要返回游戏？");
        } else {
            goBack();
        }
    }

    @Override
    protected void goBack() {
        // For temporary accounts both buttons leave. PaymentFragment.super.goBack skips this
        // override, so the prompt is not shown again, and the first button also calls
        // notifyPayError.
        if (JaldaNixPayManager.getInstance(mContext).isTempAccount()) {
            showTwoButtonDialog("为了保证你的财产安全，建议完善此账号的密码、手机号或邮箱。",
                    "完善账号",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PaymentFragment.super.goBack();
                            JaldaNixPayManager.getInstance(mContext).notifyPayError();
                        }
                    }, "以后再说", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PaymentFragment.super.goBack();
                        }
                    });
        } else {
            super.goBack();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.v(TAG, "onDestroy");
        // The WebView is destroyed before the result is reported.
        webView.destroy();

        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }

        if (payType == PAY_TYPE_ORDER) {
            // Reports 0 if nothing changed the status, 2 after success, or 3 after a ret.do with a
            // non-zero or unparsable code.
            JaldaNixPayManager.getInstance(mContext).notifyResult(payStatus);
        }
    }

    private void dismissProgressDialog() {
    	// Guards against a dialog not yet created or already closed.
    	if ((mDialog != null) && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void showProgressDialog() {
    	// Prevents stacking show calls when a page start and a payment call overlap.
    	if ((mDialog != null) && (!mDialog.isShowing())) {
            mDialog.show();
        }
    }

    private class PaymentChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            AlertDialog.Builder b = new AlertDialog.Builder(mContext);
            b.setMessage(message).setPositiveButton("确定", null);
            b.create().show();
            // The alert is confirmed at once, so the script continues without waiting for the
            // dialog.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view,
                                   String url,
                                   String message,
                                   final JsResult result) {
            new AlertDialog.Builder(mContext)
                    .setMessage(message)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    })
                    .create()
                    .show();
            // Returning true makes the page wait until result.confirm() or result.cancel() is
            // called from a button, or cancel() when the back key closes the dialog.
            return true;
        }

    }

    private class PaymentWebViewClient extends BaseWebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the dialog shown in onPageStarted once the page finishes.
            dismissProgressDialog();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.v(TAG, url);
            // Runs after the base class has done its load check and dispatch, for every page
            // start.
            showProgressDialog();
        }

        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler,
                                       SslError error) {
            // Any SSL error cancels the load instead of proceeding.
            handler.cancel();
        }

        @Override
        public boolean handleUrl(WebView view, String url) {
            // Example: ".../order/ret.do?code=0&x=1" gives params "code=0&x=1", so code is 0 and
            // payStatus becomes 2. A non-numeric value throws, is caught, and leaves code at -1,
            // so payStatus becomes 3. Without "?", indexOf gives -1 and the whole URL is scanned.
            if (url.contains("order/ret.do")) {

                int code = -1;
                try {
                    String temp = URLDecoder.decode(url);
                    String params =
                            temp.substring(temp.indexOf("?") + 1);
                    String[] strs = params.split("\\&");
                    if ((strs != null) && (strs.length > 0)) {
                        for (String str : strs) {
                            // The first pair containing "code=" anywhere is used, and its value is
                            // everything after its first "=".
                            if (str.contains("code=")) {
                                code = Integer.parseInt(str.substring(str.indexOf("=") + 1));
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                if (payType == PAY_TYPE_ORDER) {
                    if (code == 0) {
                        payStatus = 2;
                    } else {
                        payStatus = 3;
                    }
                }

                view.stopLoading();

                // 跳回到游戏
                getActivity().setResult(Activity.RESULT_OK);
                // Goes through the overridden goBack, so temporary accounts still get the prompt.
                goBack();
                return true;
            }
            // Returning false lets the WebView load every other URL itself.
            return false;
        }

    }

    private class ObjectForJS {

        @JavascriptInterface
        public void callAlipayPlugin(final String orderInfo) {
            Logger.d(TAG, "callAlipayPlugin : " + orderInfo);
            if (isPaying) {
                return;
            }
            isPaying = true;
            // Bridge methods run on a WebView background thread, so the UI and payer work is
            // posted to mHandler.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    showProgressDialog();
                    // The result comes back to mHandler as message 1000, which clears isPaying.
                    payer.pay(orderInfo, mHandler, 1000, getActivity());
                }

            });
        }

        @JavascriptInterface
        public void callbackOnTokenInvalid() {
            Logger.d(TAG, "callbackOnTokenInvalid");
            // Posting runs the manager callback on mHandler's thread instead of the JavaScript
            // thread.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    JaldaNixPayManager.getInstance(mContext).callbackOnTokenInvalid();
                }

            });
        }
    }

}
