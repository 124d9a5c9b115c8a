/*
 * Last step of password recovery: the user types a new password twice. The page sends it together
 * with the account and code received from ForgotVerificationFragment. ResetPasswordTask resets the
 * password in the background. When the server returns a token, the task fetches the user info and
 * stores it as the current account. onSuccess then reports a login to LoginHelper. Input text and
 * focus survive a configuration change through the save and restore hooks.
 */
package com.jaldanix.sdk.ui.login;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldanix.sdk.account.AccountManager;
import com.jaldanix.sdk.account.LoginHelper;
import com.jaldanix.sdk.annotation.Tag;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.bean.ApiResult;
import com.jaldanix.sdk.bean.OAuthToken;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.http.ErrorCodes;
import com.jaldanix.sdk.http.PassportClient;
import com.jaldanix.sdk.ui.BaseFragment;
import com.jaldanix.sdk.ui.BaseResultAsyncTask;
import com.jaldanix.sdk.util.NetworkUtils;
import com.jaldanix.sdk.util.StringUtils;
import com.jaldanix.sdk.util.ToastUtils;
import com.jaldanix.sdk.util.ViewInjector;

/**
 * 忘记密码页面
 *
 */
public class ResetPasswordFragment extends BaseFragment {

    @Tag(name = "lib_new_pwd", value = "id")
    private EditText newPasswordInput;

    @Tag(name = "lib_check_pwd", value = "id")
    private EditText confirmPasswordInput;

    @Tag(name = "lib_confirm", value = "id")
    private Button confirmButton;

    /**
     * Set from the arguments in onInitData, together with captcha; password is filled from the
     * confirm field just before the task runs.
     */
    private String account;

    private String captcha;
    private String password;

    private TextView hintView;

    private String savedNewPassword;
    private String savedConfirmPassword;
    private boolean newPasswordHadFocus;
    private boolean confirmHadFocus;

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        if (!TextUtils.isEmpty(newPasswordInput.getText().toString())) {
            savedNewPassword = newPasswordInput.getText().toString();
        } else {
            savedNewPassword = "";
        }
        newPasswordHadFocus = newPasswordInput.isFocused();

        if (!TextUtils.isEmpty(confirmPasswordInput.getText().toString())) {
            savedConfirmPassword = confirmPasswordInput.getText().toString();
        } else {
            savedConfirmPassword = "";
        }
        confirmHadFocus = confirmPasswordInput.isFocused();
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        super.restoreDataFromLastConfiguration();
        if (!TextUtils.isEmpty(savedNewPassword)) {
            newPasswordInput.setText(savedNewPassword);
        }
        if (newPasswordHadFocus) {
            newPasswordInput.requestFocus();
        }

        if (!TextUtils.isEmpty(savedConfirmPassword)) {
            confirmPasswordInput.setText(savedConfirmPassword);
        }
        if (confirmHadFocus) {
            confirmPasswordInput.requestFocus();
        }
    }

    @Override
    protected void onInitData() {
        if (getArguments() != null) {
            account = getArguments().getString("account");
            captcha = getArguments().getString("captcha");
        }
    }

    @Override
    protected void onInitTitle(boolean isShowTitle) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("PasswordForgotResetPasswordFragment_1"));
    }

    @Override
    protected View onInitView(View rootView) {
        View view = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_reset_password", "layout"), null);
        ViewInjector.injectViews(this, view);
        bindListeners();
        return view;
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String pwd = newPasswordInput.getText().toString().trim();
                String checkPwd = confirmPasswordInput.getText().toString().trim();
                if (validatePasswords(pwd, checkPwd)) {
                    password = checkPwd;
                    // 联网修改密码
                    if (NetworkUtils.getInstance(mContext).isNetworkAvailable()) {
                        new ResetPasswordTask().execute(new Object[]{0});
                    }
                }
            }
        });
    }

    private boolean validatePasswords(String pwd, String checkPwd) {
        // The checks run in a fixed order and stop at the first failure with one toast: both
        // filled, then a confirm length of 6 to 20 characters inclusive, then equality. For
        // example, "abc" and "abd" fail on length, not on mismatch, because 3 < 6 is checked
        // first.
        if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(checkPwd)) {// 有一个为空
            ToastUtils.showToast(mContext, getResString("PasswordForgotResetPasswordFragment_2"));
            return false;
        }
        // Only the confirm value's length is tested; the equality check that follows holds the
        // other value to the same range.
        if (checkPwd.length() < 6 || checkPwd.length() > 20) {
            ToastUtils.showToast(mContext, getResString("PasswordForgotResetPasswordFragment_3"));
            return false;
        }
        if (!pwd.equals(checkPwd)) {
            ToastUtils.showToast(mContext, getResString("PasswordForgotResetPasswordFragment_4"));
            return false;
        }
        return true;
    }

    private class ResetPasswordTask extends BaseResultAsyncTask {

        public ResetPasswordTask() {
            super(ResetPasswordFragment.this.mContext, ResetPasswordFragment.this.getResString("PasswordForgotResetPasswordFragment_5"));
        }

        /**
         * Reset first. On SUCCESS with a result, read the token; if it is non-empty, fetch the
         * user info with it. If that also succeeds with an Account, attach the token, derive the
         * platform from the guest flag and make it the current account. A failure after the reset
         * skips the remaining steps, and the reset result is always what the task returns, never
         * the user-info result.
         */
        protected ApiResult resetPassword(Object... params) {
            PassportClient client = PassportClient.getInstance(ResetPasswordFragment.this.mContext);
            ApiResult apiResult = client.resetPassword(account, captcha, password);
            if (apiResult.getCode() == ErrorCodes.SUCCESS && apiResult.getResult() != null) {
                // A successful reset is expected to carry an OAuthToken as its result.
                String token = ((OAuthToken) apiResult.getResult()).getToken();
                if (!StringUtils.isEmpty(token)) {
                    ApiResult userInfoResult = client.getUserInfo(token);
                    if (userInfoResult.getCode() == ErrorCodes.SUCCESS && userInfoResult.getResult() != null && userInfoResult.getResult() instanceof Account) {
                        // This local account shadows the account name field inside the block.
                        Account account = (Account) userInfoResult.getResult();
                        account.setToken(token);
                        account.setPlatform(ResourceUtils.booleanToShort(account.isGuest()));
                        AccountManager.getInstance().setCurrentAccount(ResetPasswordFragment.this.mContext, account);
                    }
                }
            }
            return apiResult;
        }

        @Override
        protected void onSuccess(ApiResult result) {
            // Does not check whether a current account was stored; it reacts only to the reset
            // result that doInBackground returned.
            LoginHelper.getInstance().onLoginSuccess(ResetPasswordFragment.this.mContext);
        }

        @Override
        protected ApiResult doInBackground(Object... params) {
            return resetPassword(params);
        }

    }

}
