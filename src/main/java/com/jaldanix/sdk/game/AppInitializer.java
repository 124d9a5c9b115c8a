/*
 * Sets up the SDK for a game in one call: initAppInfo checks its input, initializes
 * DynamicFixManager and CorePlatform, then configures the payment helper, installs the crash
 * handler and starts a background fetch of a URL for the float view. configurePay builds a
 * JaldaNixPayConfig from the same app id, key and channel, and attaches a PayFlowCallback that
 * hides or shows the float view around each payment. FetchCheatUrlTask stores the fetched URL in
 * the static FloatView.URL_CONTENT, the only state it shares.
 */
package com.jaldanix.sdk.game;

import android.content.Context;

import com.lanbedor.main.DynamicFixManager;
import com.lanbedor.paths.FixerPaths;
import com.jaldanix.pay.JaldaNixPayManager;
import com.jaldanix.pay.JaldaNixPayPlugin;
import com.jaldanix.pay.bean.JaldaNixPayConfig;
import com.jaldanix.sdk.CorePlatform;
import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.account.AppPrefs;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.bean.ApiResult;
import com.jaldanix.sdk.device.CrashHandler;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.floatwindow.FloatView;
import com.jaldanix.sdk.http.PassportClient;
import com.jaldanix.sdk.ui.BaseResultAsyncTask;
import com.jaldanix.sdk.util.Logger;
import com.jaldanix.sdk.util.NetworkUtils;
import com.jaldanix.sdk.util.StringUtils;
import com.jaldanix.sdk.util.ToastUtils;

public class AppInitializer implements Initializer {

    @Override
    public void initAppInfo(Context context, String appId, String appKey, String channelId) {
        // A null context stops the call with IllegalArgumentException before anything is
        // initialized, while an empty channelId only shows a toast and the setup still runs.
        if (context == null) {
            throw new IllegalArgumentException("context is null!");
        }
        if (StringUtils.isEmpty(channelId)) {
            ToastUtils.showToast(context, ResourceUtils.getString(context, "init_toast"));
        }
        // 初始化DynamicFixManager
        DynamicFixManager
                .getInstance()
                .init(context, appId, channelId,
                        ResourceUtils.getString(context, "lib_star_game_sdk_version_code"),
                        FixerPaths.CONFIG_TYPE_DYNAMIC);
        // CorePlatform gets the app info before configurePay runs, because configurePay reads the
        // pay helper from CorePlatform.
        CorePlatform.getInstance().initAppInfo(context, appId, appKey, channelId);

        // 配置支付平台
        configurePay(context, appId, appKey, channelId);

        // 初始化全局异常捕捉器
        CrashHandler.getInstance().init(context);

        // 获取攻略URL
        fetchCheatUrl(context);
    }

    protected void configurePay(final Context context, String clientId, String appKey,
                                String channelId) {
        // The plugin's config is cast to JaldaNixPayConfig, and full screen is switched on here;
        // GameSettingsImpl.setFullScreen can change it later.
        JaldaNixPayConfig payConfig = (JaldaNixPayConfig) new JaldaNixPayPlugin().createConfig();
        payConfig.setClientId(clientId);
        payConfig.setAppKey(appKey);
        payConfig.setSGChannelId(channelId);
        payConfig.setFullScreen(true);
        CorePlatform.getInstance().getPayHelper(context)
                .applyConfig(payConfig);

        // 设置浮动窗口-支付时的显示规则
        ((JaldaNixPayManager) CorePlatform.getInstance().getPayHelper(context)).setCallback(new
                JaldaNixPayManager
                        .PayFlowCallback() {
            // The cast below requires getPayHelper to return a JaldaNixPayManager, otherwise it
            // throws ClassCastException. onPayStart shows the float view only when an account
            // exists.
            @Override
            public void onPayEnd() {
                JaldaNixPlatform.getInstance().stopFloatView(context, false);
            }

            @Override
            public void onPayStart() {
                Account account = JaldaNixPlatform.getInstance().getCurrentAccount(context);
                if (account != null) {
                    JaldaNixPlatform.getInstance().startFloatView(context);
                }
                // onLoginHidden runs on every pay start, with or without an account.
                CorePlatform.getInstance().onLoginHidden(context);
            }

            @Override
            public void onPayError() {
                // A failed payment sends the player to the account center.
                JaldaNixPlatform.getInstance().startAccountHome(context);

            }
        });
    }

    protected void fetchCheatUrl(Context context) {
        // Without network no task starts, and FloatView.URL_CONTENT keeps whatever it already
        // holds.
        if (NetworkUtils.getInstance(context).isNetworkAvailable()) {
            // The application context is passed so the background task holds no Activity.
            new FetchCheatUrlTask(context.getApplicationContext()).executeInParallel();
        }

    }

    private class FetchCheatUrlTask extends BaseResultAsyncTask {
        private Context mContext;

        public FetchCheatUrlTask(Context context) {
            super(context, "", false);
            mContext = context;
        }

        protected ApiResult<?> fetchUrl(Object... objects) {
            // The client id comes from the app info stored in AppPrefs and is turned into text
            // with String.valueOf.
            String appId = String.valueOf(AppPrefs.getInstance().loadAppInfo(mContext).getAppClientId());
            return PassportClient.getInstance(mContext).getStrategyUrl(appId);
        }

        @Override
        protected void onSuccess(ApiResult<?> apiResult) {
            if (apiResult != null) {
                // The result is cast to String, and a null apiResult leaves FloatView.URL_CONTENT
                // unchanged.
                String url = (String) apiResult.getResult();
                FloatView.URL_CONTENT = url;
                Logger.i(TAG, "url:" + url);
            }
        }


        @Override
        protected void showResultMessage(ApiResult<?> apiResult) {
            // Shows a fixed failure message whatever apiResult holds.
            ToastUtils.showToast(mContext, "获取攻略URL失败");
        }

        /**
         * The background step only forwards to fetchUrl, so a subclass can override fetchUrl to
         * change the request.
         */
        protected ApiResult<?> doInBackground(Object... objects) {
            return fetchUrl(objects);
        }
    }


}
