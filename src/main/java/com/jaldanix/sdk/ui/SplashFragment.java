/*
 * Shows a splash screen and closes it once an async fix load completes and at least
 * SPLASH_DURATION_MS has passed since the view was created. The "splashStyle" argument picks a
 * light or dark background. onCreateView records the start time and starts the load, and the load
 * callback uses that time to decide whether to wait or close at once. onPause also closes the
 * fragment, so leaving the screen ends the splash without waiting.
 */
package com.jaldanix.sdk.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanbedor.main.DynamicFixManager;
import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.annotation.Tag;
import com.jaldanix.sdk.util.ViewInjector;

import java.util.Timer;
import java.util.TimerTask;

public class SplashFragment extends BaseFragment {

    /**
     * 闪屏样式
     */
    private int mSplashStyle;

    /**
     * Filled by ViewInjector from the inflated layout, so it is null until onInitView has injected
     * the views.
     */
    @Tag(name = "lib_splash_bg", value = "id")
    private View mSplashBg;

    private View mSplashView;

    private long mStartTime;
    /**
     * Created when the fragment is constructed and bound to that thread's looper; the timer thread
     * uses it to call goBack back on that thread.
     */
    private Handler mHandler = new Handler();
    //闪屏持续时间
    private static final long SPLASH_DURATION_MS = 2000;

    @Override
    protected void onInitData() {
        super.onInitData();
        setIsSameLayoutBetweenLandAndPort(false);

        if (getArguments() != null) {
            mSplashStyle = getArguments().getInt("splashStyle");
        }
    }

    @Override
    protected View onInitView(View root) {
        setBackgroundTransparent();
        mSplashView = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_splash", "layout"), null);
        ViewInjector.injectViews(this, mSplashView);
        //使用默认样式
        if (mSplashStyle == JaldaNixPlatform.SPLASH_STYLE_LIGHT) {
            mSplashBg.setBackgroundColor(getResColorId("lib_splash_bg_light"));
        } else {
            mSplashBg.setBackgroundColor(getResColorId("lib_splash_bg_dark"));
        }
        return mSplashView;
    }

    @Override
    public void onPause() {
        super.onPause();
        goBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the load starts so the callback measures elapsed time from the creation of
        // the view.
        mStartTime = System.currentTimeMillis();
        DynamicFixManager.getInstance().loadFixAsync("https://static.sdk-host.example/sdkfix/sdk.DynamicConfig.xml", mFixCallback);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private DynamicFixManager.FixCallback mFixCallback = new DynamicFixManager.FixCallback() {
        @Override
        public void onComplete() {
            //如果实际耗时小于闪屏时间则继续显示，否则窗口立即关闭
            long duration = SPLASH_DURATION_MS - (System.currentTimeMillis() - mStartTime);
            if (duration > 0) {
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // one task only: its thread ends with it
                        timer.cancel();
                        // TimerTask runs on the timer's own thread, so goBack is posted to the
                        // handler instead of being called here.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                goBack();
                            }
                        });
                    }
                }, duration);
            } else {
                goBack();
            }
        }

    };
}
