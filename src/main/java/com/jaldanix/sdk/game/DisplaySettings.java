package com.jaldanix.sdk.game;

import android.content.Context;

import com.jaldanix.sdk.floatwindow.AbstractFloatView;

public interface DisplaySettings {

    /**
     * 设置是否全屏显示
     *
     * @param isFullScreen 是否全屏
     */
    void setFullScreen(Context context, boolean isFullScreen);
    /**
     * In GameSettingsImpl, returns true when the flag was never stored.
     */
    boolean isFullScreen(Context context);


    void setDebugMode(Context context, boolean useDebugLog);

    /**
     * 插屏页样式设置<br/>
     *
     * @param context 上下文
     * @param style 插屏页样式
     */
    void setSplashStyle(Context context, int style);

    /**
     * 屏幕方向设置<br/>
     *
     * @param desiredOrientation 横屏，竖屏
     */
    void setScreenOrientation(Context context, int desiredOrientation);

    /**
     * Returns the last orientation stored, or 0 if none was stored.
     */
    int getScreenOrientation(Context context);

    /**
     * 设置悬浮窗位置
     *
     * @param direction     悬浮窗初始吸附位置
     * @param directionY    悬浮窗初始纵向位置
     * @param canAdsorbMove 是否可以吸附移动
     */
    void startFloatView(Context context, AbstractFloatView.Direction direction, float directionY, boolean canAdsorbMove);

    /**
     * Needs an Activity context and a logged-in account, otherwise it does nothing.
     */
    void startFloatView(Context context);

    void stopFloatView(Context context, boolean forceStop);

    /**
     * 设置悬浮窗吸附移动
     *
     * @param canAdsorbMove - 是否可以吸附移动
     */
    void setCanAdsorbMove(boolean canAdsorbMove);

    /**
     * Returns the last value given to setCanAdsorbMove.
     */
    boolean getCanAdsorbMove();

    void onResume(Context context);

    void onPause(Context context);


}
