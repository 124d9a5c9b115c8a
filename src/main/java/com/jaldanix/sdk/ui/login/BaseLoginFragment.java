/*
 * Base for account-start pages with a close button in the top bar. initCloseButton routes its
 * clicks to onBackPressed, which finishes the host activity cast to ActivityStartAccount.
 * Subclasses also get helpers to open the local password login and to report a finished login to
 * LoginHelper.
 */
package com.jaldanix.sdk.ui.login;

import android.view.View;
import android.widget.ImageView;

import com.jaldanix.sdk.account.LoginHelper;
import com.jaldanix.sdk.annotation.Tag;
import com.jaldanix.sdk.ui.BaseFragment;

/**
 * 登录页面，顶部有关闭按钮的Fragment，其他Fragment继续该Fragment
 */
public abstract class BaseLoginFragment extends BaseFragment {

    protected static final int LOGIN_TYPE =2;

    @Tag(name = "login_start_close", value = "id")
    protected ImageView closeButton;

    protected void initCloseButton() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    protected void openLocalLogin(short platform) {
        // Only platform 0 opens the local login screen; any other value does nothing.
        if (platform == 0) {
            ActivityLogin.start(mContext, LocalLoginFragment.class, platform);
        }
    }

    protected void exitToGame(){
        LoginHelper.getInstance().onLoginSuccess(mContext);
    }

    @Override
    public void onBackPressed() {
        // 点击返回键关闭页面
        ((ActivityStartAccount) mActivity).finishSelf();
    }

}
