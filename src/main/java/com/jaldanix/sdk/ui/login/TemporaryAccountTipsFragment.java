/*
 * Shows a prompt to complete the temporary account and closes itself after 5000 ms. Tapping the
 * prompt cancels the timer, opens the register activity in temporary-account update mode with
 * email binding, and goes back. Pausing the screen also cancels the timer and goes back.
 */
package com.jaldanix.sdk.ui.login;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.jaldanix.sdk.annotation.Tag;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.ui.BaseFragment;
import com.jaldanix.sdk.util.ViewInjector;

import java.util.Timer;
import java.util.TimerTask;

// 显示"点击完善账号"提示的界面
public class TemporaryAccountTipsFragment extends BaseFragment {

    @Tag(name = "lib_complete_account_layout", value = "id")
    private View completeAccountLayout;

    private View tipsView;

    private Handler mHandler = new Handler();

    private Timer redirectTimer = new Timer();
    /**
     * java.util.Timer runs this on its own thread, so goBack is posted through mHandler to run on
     * the looper the fragment was created on.
     */
    private TimerTask redirectTimerTask = new TimerTask() {

        @Override
        public void run() {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    TemporaryAccountTipsFragment.this.goBack();
                }
            });
        }
    };

    @Override
    protected void onInitData() {
        super.onInitData();
        setIsSameLayoutBetweenLandAndPort(false);
    }

    @Override
    protected View onInitView(View rootView) {
        setBackgroundTransparent();
        tipsView = mActivity.getLayoutInflater().inflate(
                getResId("lib_fragment_temporary_account_tips", "layout"), null);
        ViewInjector.injectViews(this, tipsView);

        setupClickListeners();

        return tipsView;
    }

    private void setupClickListeners() {
        completeAccountLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Cancelled first so the delayed goBack cannot fire after this screen has already
                // gone back.
                redirectTimer.cancel();
                // 跳转到完善账号信息的注册界面
                Intent intent = ActivityRegister.createIntent(mContext, ActivityRegister.TYPE_UPDATE_TEMP_ACCOUNT, ResourceUtils.TYPE_BIND_EMAIL);
                startActivity(intent);
                goBack();
            }
        });

        redirectTimer.schedule(redirectTimerTask, 5000);
    }

    @Override
    public void onPause() {
        super.onPause();

        redirectTimer.cancel();

        goBack();
    }

}
