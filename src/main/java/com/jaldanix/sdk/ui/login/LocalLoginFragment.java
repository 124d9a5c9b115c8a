/*
 * Account-and-password login page. onInitData takes a preset account from the arguments, and
 * onInitView inflates the layout, injects the @Tag views and wires the buttons. Forgot-password
 * and register open ActivityRegister in the matching mode. A login click trims both fields and
 * checks that they are filled, then runs LoginTask when the network is available. The inputs and
 * their focus are copied into fields before a configuration change and written back afterwards,
 * since the page uses different layouts for landscape and portrait.
 */
package com.jaldanix.sdk.ui.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldanix.sdk.account.LoginHelper;
import com.jaldanix.sdk.annotation.Tag;
import com.jaldanix.sdk.bean.ApiResult;
import com.jaldanix.sdk.ui.BaseFragment;
import com.jaldanix.sdk.ui.BaseResultAsyncTask;
import com.jaldanix.sdk.util.NetworkUtils;
import com.jaldanix.sdk.util.ToastUtils;
import com.jaldanix.sdk.util.ViewInjector;

public class LocalLoginFragment extends BaseFragment {

    @Tag(name = "lib_account", value = "id")
    private EditText accountInput;

    @Tag(name = "lib_password", value = "id")
    private EditText passwordInput;

    @Tag(name = "lib_forget_password", value = "id")
    private TextView forgetPasswordView;

    @Tag(name = "lib_register", value = "id")
    private Button registerButton;

    @Tag(name = "lib_login_button", value = "id")
    private Button loginButton;

    /**
     * Holds either the preset account from the arguments or the text saved before a configuration
     * change.
     */
    private String savedAccount;
    private String savedPassword;
    private boolean accountHadFocus;
    private boolean passwordHadFocus;

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        // An empty field is saved as an empty string, which the restore hook skips, leaving the
        // new field untouched.
        if (!TextUtils.isEmpty(accountInput.getText())) {
            savedAccount = accountInput.getText().toString();
        } else {
            savedAccount = "";
        }
        accountHadFocus = accountInput.isFocused();

        if (!TextUtils.isEmpty(passwordInput.getText())) {
            savedPassword = passwordInput.getText().toString();
        } else {
            savedPassword = "";
        }
        passwordHadFocus = passwordInput.isFocused();
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        if (!TextUtils.isEmpty(savedAccount)) {
            accountInput.setText(savedAccount);
        }
        // If neither field had focus, focus stays wherever the new layout puts it.
        if (accountHadFocus) {
            accountInput.requestFocus();
        }

        if (!TextUtils.isEmpty(savedPassword)) {
            passwordInput.setText(savedPassword);
        }
        if (passwordHadFocus) {
            passwordInput.requestFocus();
        }
    }

    @Override
    protected void onInitData() {
        setIsSameLayoutBetweenLandAndPort(false);
        // 获取Intent传递过来的参数
        if (getArguments() != null) {
            // Comes from the account extra that ActivityLogin copies into the arguments; null when
            // none was given.
            savedAccount = getArguments().getString("account");
        }
    }

    @Override
    protected void onInitTitle(boolean isShowTitle) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("LocalLoginFragment_1"));
    }

    @Override
    protected View onInitView(View rootView) {
        View view = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_local_login", "layout"), null);
        ViewInjector.injectViews(this, view);
        bindListeners();
        return view;
    }

    private void bindListeners() {
        // 获取Intent传递过来的帐号
        if (!TextUtils.isEmpty(savedAccount)) {
            // A null or empty value leaves the field as the layout defines it.
            accountInput.setText(savedAccount);
        }
        // 忘记密码
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityRegister.start(mContext, ActivityRegister.TYPE_FORGET_PASSWORD);
            }
        });
        // 注册
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityRegister.start(mContext, ActivityRegister.TYPE_REGISTER);
            }
        });
        // 登录
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                if ("JaldaNixSDK-Version".equals(account)) {// 版本彩蛋
                    ToastUtils.showToast(mContext, "JaldaNixSDK-Version:"
                            + getResString("lib_star_game_sdk_version"));
                    return;
                }
                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                    ToastUtils.showToast(mContext, getResString("LocalLoginFragment_2"));
                } else {
                    // 必须要联网
                    if (NetworkUtils.getInstance(mContext).isNetworkAvailable()) {
                        // Runs the login off the UI thread. With no network, the click does
                        // nothing further here.
                        new LoginTask(mContext, account, password).execute(new Object[]{0});
                    }
                }
            }
        });
    }

    /**
     * Background login: doInBackground calls requestLogin with the stored account and password.
     * onSuccess, called by BaseResultAsyncTask, hands the finished login to LoginHelper.
     */
    private class LoginTask extends BaseResultAsyncTask {

        private String account;
        private String password;

        public LoginTask(Context context, String account, String password) {
            super(context, LocalLoginFragment.this.getResString("LocalLoginFragment_3"));
            this.account = account;
            this.password = password;
        }

        protected ApiResult requestLogin(Object... params) {
            return LoginHelper.getInstance().loginByPassword(LocalLoginFragment.this.mContext, account, password);
        }

        @Override
        protected void onSuccess(ApiResult result) {
            LoginHelper.getInstance().onLoginSuccess(LocalLoginFragment.this.mContext);
        }

        @Override
        protected ApiResult doInBackground(Object... params) {
            return requestLogin(params);
        }

    }

}
