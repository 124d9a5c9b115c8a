/*
 * The forgotten-password step of the SMS verification flow. requestSendCode asks the server for a
 * code for the account, and requestVerifyCode checks the code the user typed. onVerifyResult moves
 * to ResetPasswordFragment and passes the account and code as arguments for the reset request.
 */
package com.jaldanix.sdk.ui.login;

import android.os.Bundle;
import android.text.TextUtils;

import com.jaldanix.sdk.bean.ApiResult;
import com.jaldanix.sdk.http.PassportClient;
import com.jaldanix.sdk.ui.SmsVerificationFragment;

public class ForgotVerificationFragment extends SmsVerificationFragment {

    @Override
    protected void onInitTitle(boolean isShowTitle) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("PasswordForgotVerificationFragment_1"));
    }

    @Override
    protected ApiResult requestVerifyCode(String account, String code) {
        return PassportClient.getInstance(mContext).checkCode(account, code);
    }

    @Override
    protected void onVerifyResult(ApiResult result, String account, String code) {
        Bundle bundle = new Bundle();
        bundle.putString("account", account);
        bundle.putString("captcha", code);
        // 跳过去设置密码
        switchFragment(ResetPasswordFragment.class, bundle);
    }

    @Override
    protected ApiResult<?> requestSendCode(String account) {
        PassportClient client = PassportClient.getInstance(mContext);
        if (!TextUtils.isEmpty(account)) {
            return client.findPassword(account);
        }
        // An empty account sends no request and gives the caller null.
        return null;
    }

}
