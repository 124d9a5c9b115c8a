/*
 * Implements DisplaySettings by keeping the full-screen and orientation choices in AppPrefs and
 * copying them to the pay helper, and by starting or stopping the float view through
 * FloatWindowManager. Starting a float view needs a logged-in account and an Activity context, and
 * the adsorb setting is held only in memory. onResume and onPause tie the float view to the host
 * Activity's lifecycle.
 */
package com.jaldanix.sdk.game;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.jaldanix.sdk.CorePlatform;
import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.account.AppPrefs;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.floatwindow.AbstractFloatView;
import com.jaldanix.sdk.floatwindow.FloatWindowConfig;
import com.jaldanix.sdk.floatwindow.FloatWindowManager;
import com.jaldanix.sdk.ui.ActivityContainer;
import com.jaldanix.sdk.ui.view.AlertDialog;
import com.jaldanix.sdk.util.AppSettingUtils;
import com.jaldanix.sdk.util.Logger;
import com.jaldanix.sdk.util.ToastUtils;

public class GameSettingsImpl implements DisplaySettings {

    protected static final String SCREEN_ORIENTATION_KEY = "screenOrientation";
    protected static final String FULL_SCREEN_KEY = "isFullScreen";
    /**
     * Counts setCanAdsorbMove calls: while it is 0, startFloatView uses its own canAdsorbMove
     * argument, and after any call the stored mCanAdsorbMove wins. For example,
     * setCanAdsorbMove(false) followed by startFloatView(..., true) builds a config with false.
     */
    protected int adsorbSetCount;
    protected boolean mCanAdsorbMove;

    @Override
    public void setFullScreen(Context context, boolean isFullScreen) {
        // The preference is stored first and then pushed to the pay helper, so the payment screens
        // follow the same mode.
        AppPrefs.getInstance().putBooleanPref(context, FULL_SCREEN_KEY, isFullScreen);
        CorePlatform.getInstance().getPayHelper(context)
                .setFullScreen(isFullScreen);
    }

    @Override
    public boolean isFullScreen(Context context) {
        // Returns true when nothing has been stored, which matches the full-screen setting that
        // configurePay applies.
        return AppPrefs.getInstance().getBooleanPref(context, FULL_SCREEN_KEY, true);
    }

    @Override
    public void setDebugMode(Context context, boolean useDebugLog) {
        Logger.setDebugMode(useDebugLog);
    }

    @Override
    public void setSplashStyle(Context context, int style) {
        // A context that is not an Activity is ignored without a message, and the splash intent is
        // started from the application context.
        if (context instanceof Activity) {
            Context applicationContext = context.getApplicationContext();
            applicationContext.startActivity(ActivityContainer
                    .createSplashIntent(context, style));
        }
    }

    @Override
    public void setScreenOrientation(Context context, int desiredOrientation) {
        AppPrefs.getInstance().putIntPref(context, SCREEN_ORIENTATION_KEY, desiredOrientation);
        CorePlatform.getInstance().getPayHelper(context)
                .setScreenOrientation(desiredOrientation);
    }

    @Override
    public int getScreenOrientation(Context context) {
        // Falls back to SCREEN_ORIENTATION_NO_SETTING when no orientation was stored.
        return AppPrefs.getInstance().getIntPref(context, SCREEN_ORIENTATION_KEY, JaldaNixPlatform.SCREEN_ORIENTATION_NO_SETTING);
    }

    @Override
    public void setCanAdsorbMove(boolean canAdsorbMove) {
        mCanAdsorbMove = canAdsorbMove;
        adsorbSetCount++;
    }

    @Override
    public boolean getCanAdsorbMove() {
        return mCanAdsorbMove;
    }

    @Override
    public void startFloatView(final Context context, AbstractFloatView.Direction direction, float directionY, boolean canAdsorbMove) {
        // No account means no float view, and this is checked before the context type, so no error
        // toast appears.
        if (CorePlatform.getInstance().getCurrentAccount(context) == null) {
            return;
        }
        if (rejectNonActivity(context)) {
            return;
        }
        // The settings hint is shown only once, because the flag is written right after the dialog
        // shows and later calls skip it; the settings button opens the system settings page for
        // this app's package.
        if (!AppPrefs.getInstance().getBooleanPref(context, "preference_floatview_setting_alert_state", false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, ResourceUtils.getStyleId(context, "LibDialog"));
            builder.setAlertMessage("是否已开启悬浮窗？\n[系统设置->应用程序->当前应用]")
                    .setPositiveButton("设置", new View
                            .OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppSettingUtils.openAppSettings(context, context.getPackageName());
                        }
                    })
                    .setNegativeButton("关闭", null);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            AppPrefs.getInstance().putBooleanPref(context, "preference_floatview_setting_alert_state", true);
        }
        FloatWindowConfig floatWindowConfig = new FloatWindowConfig.Builder().setDirection(direction).setDirectionY(directionY).setCanAdsorbMove(adsorbSetCount == 0 ? canAdsorbMove : mCanAdsorbMove).build();
        FloatWindowManager.getInstance().start(context, floatWindowConfig);
    }

    @Override
    public void startFloatView(Context context) {
        if (CorePlatform.getInstance().getCurrentAccount(context) == null) {
            return;
        }
        if (rejectNonActivity(context)) {
            return;
        }
        // This overload calls startService without a FloatWindowConfig, unlike the one above.
        FloatWindowManager.getInstance().startService(context);
    }

    @Override
    public void stopFloatView(Context context, boolean forceStop) {
        FloatWindowManager.getInstance().stop(context, forceStop);
    }

    @Override
    public void onResume(Context context) {
        // Resuming runs the same account and Activity checks as startFloatView(context).
        startFloatView(context);
    }

    @Override
    public void onPause(Context context) {
        stopFloatView(context, false);
    }

    protected boolean rejectNonActivity(Context context) {
        // Shows a toast and returns true when context is not an Activity, and callers stop on
        // true.
        boolean result = !(context instanceof Activity);
        if (result) {
            ToastUtils.showToast(context, "startFloatView接口传递Context参数错误！");
        }
        return result;
    }

}
