/*
 * Start screen offering a quick start with a temporary account or a switch to the account login.
 * Quick start sets the is_temp_account_show preference and runs QuickStartTask, which asks
 * LoginHelper for a temporary-account login and returns to the game on success.
 */
package com.jaldanix.sdk.ui.login;

import android.view.View;

import com.jaldanix.sdk.account.AppPrefs;
import com.jaldanix.sdk.account.LoginHelper;
import com.jaldanix.sdk.annotation.Tag;
import com.jaldanix.sdk.bean.GuestResult;
import com.jaldanix.sdk.bean.ApiResult;
import com.jaldanix.sdk.http.ErrorCodes;
import com.jaldanix.sdk.ui.BaseResultAsyncTask;
import com.jaldanix.sdk.util.NetworkUtils;
import com.jaldanix.sdk.util.ToastUtils;
import com.jaldanix.sdk.util.ViewInjector;

public class StartAccountFragment extends BaseLoginFragment {

    @Tag(name = "lib_quick_start_layout", value = "id")
    private View quickStartLayout;
    @Tag(name = "lib_sg_account_start_layout", value = "id")
    private View sgAccountStartLayout;

    @Override
    protected void onInitData() {
        setIsSameLayoutBetweenLandAndPort(false);
    }

    @Override
    protected View onInitView(View rootView) {
        setBackgroundTransparent();
        View view = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_start_account", "layout"),
                null);
        ViewInjector.injectViewsToDepth(this, view, 2);

        setupClickListeners();

        return view;
    }

    private void setupClickListeners() {

        initCloseButton();

        // 快速开始
        quickStartLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (NetworkUtils.getInstance(mContext).isNetworkAvailable()) {
                    // This is the flag SelectAccountFragment clears when the temporary account is
                    // deleted; it is set before the request is sent.
                    AppPrefs.getInstance().putBooleanPref(mContext,
                            "is_temp_account_show", true);
                    new QuickStartTask().execute(0);

                }
            }
        });

        // Platform 0 is the same value SelectAccountFragment uses to reopen LocalLoginFragment.
        sgAccountStartLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳转到登录的SG账号登录界面
                openLocalLogin((short) 0);
            }
        });
    }

    private class QuickStartTask extends BaseResultAsyncTask {

        public QuickStartTask() {
            super(mContext, getResString("StartAccountFragment_1"));
        }

        protected ApiResult<?> requestInBackground(Object... args) {

            return LoginHelper.getInstance().loginWithTempAccount(mContext);

        }

        @Override
        protected void onSuccess(ApiResult result) {
            exitToGame();
        }

        @Override
        protected void onFinish(ApiResult<?> result) {
            // ERROR_PARAM_INVALID with a GuestResult payload opens LocalLoginFragment for platform
            // 0 with that payload's email; the same code without that payload does nothing, and
            // any other code shows a toast.
            if (result.getCode() == ErrorCodes.ERROR_PARAM_INVALID) {
                if (result.getResult() instanceof GuestResult) {
                    ActivityLogin.startWithAccount(mContext, LocalLoginFragment.class,
                            (short) 0, ((GuestResult) result.getResult()).getEmail());
                }

            } else {
                ToastUtils.showToast(mContext, getResString("StartAccountFragment_2"));
            }

        }

        @Override
        protected ApiResult<?> doInBackground(Object... args) {
            return requestInBackground(args);
        }
    }

}
