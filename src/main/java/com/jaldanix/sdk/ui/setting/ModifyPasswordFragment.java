/*
 * Lets the signed-in user change their password from a settings screen. onInitView inflates the
 * layout and fills the four @Tag fields through ViewInjector. The confirm handler trims the three
 * inputs and checks them with validateInput. If an account is loaded and the network is up, it
 * starts ChangePasswordTask, which sends the old and new passwords with the account token through
 * PassportClient. A returned OAuthToken replaces the account token and is stored through
 * AccountManager, then the screen switches to FragmentSetting; field text and focus survive
 * configuration changes through the saved* fields.
 */
package com.jaldanix.sdk.ui.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jaldanix.sdk.annotation.Tag;
import com.jaldanix.sdk.account.AccountManager;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.bean.ApiResult;
import com.jaldanix.sdk.bean.OAuthToken;
import com.jaldanix.sdk.http.PassportClient;
import com.jaldanix.sdk.ui.BaseFragment;
import com.jaldanix.sdk.ui.BaseResultAsyncTask;
import com.jaldanix.sdk.util.NetworkUtils;
import com.jaldanix.sdk.util.StringUtils;
import com.jaldanix.sdk.util.ToastUtils;
import com.jaldanix.sdk.util.ViewInjector;

public class ModifyPasswordFragment extends BaseFragment {

    /**
     * ViewInjector.injectViews sets these four view fields from the id resource named in each Tag,
     * so they stay null until onInitView has run.
     */
    @Tag(name="lib_oldpwd", value="id")
    private EditText oldPasswordEdit;

    @Tag(name="lib_newpwd", value="id")
    private EditText newPasswordEdit;

    @Tag(name="lib_checknewpwd", value="id")
    private EditText confirmPasswordEdit;

    @Tag(name="lib_confirm", value="id")
    private Button confirmButton;

    /**
     * This can be null when no account is current, and the confirm handler then sends no request.
     */
    private Account account;

    /**
     * The saved* and *Focused fields hold each field's raw, untrimmed text and focus between
     * saveDataBeforeConfigurationChanged and restoreDataFromLastConfiguration.
     */
    private String savedOldPassword;

    private String savedNewPassword;

    private String savedConfirmPassword;

    private boolean oldPasswordFocused;

    private boolean newPasswordFocused;

    private boolean confirmPasswordFocused;


    @Override protected void onInitData() {
        account = mCorePlatform.getCurrentAccount(mContext);
    }

    @Override protected View onInitView(View parentView) {
        View rootView = mActivity.getLayoutInflater().inflate(
                getResId("lib_fragment_modifypwd", "layout"), null);

        // Injection has to come before the listener is attached, because until then confirmButton
        // is null.
        ViewInjector.injectViews(this, rootView);

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String oldPassword = oldPasswordEdit.getText().toString().trim();
                String newPassword = newPasswordEdit.getText().toString().trim();
                String confirmPassword = confirmPasswordEdit.getText().toString().trim();
                if (validateInput(oldPassword, newPassword, confirmPassword)) {
                    // With no account or no network this handler does nothing else and shows no
                    // message.
                    if (account != null && NetworkUtils.getInstance(mContext).isNetworkAvailable()) {
                        // The 0 reaches doInBackground as params, but requestChangePassword never
                        // reads it.
                        new ChangePasswordTask(mContext, oldPassword, newPassword).execute(0);
                    }
                }
            }
        });

        return rootView;
    }

    @Override protected void onInitTitle(boolean isShowTitle) {
        // This always passes true, whatever the caller asked, so the title bar is always shown.
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("ModifyPasswordFragment_2"));
    }


    @Override
    protected void saveDataBeforeConfigurationChanged() {

        // An empty field is stored as "", and restore then skips it.
        if (!TextUtils.isEmpty(oldPasswordEdit.getText().toString())) {
            savedOldPassword = oldPasswordEdit.getText().toString();
        } else {
            savedOldPassword = "";
        }
        oldPasswordFocused = oldPasswordEdit.isFocused();

        if (!TextUtils.isEmpty(newPasswordEdit.getText().toString())) {
            savedNewPassword = newPasswordEdit.getText().toString();
        } else {
            savedNewPassword = "";
        }
        newPasswordFocused = newPasswordEdit.isFocused();

        if (!TextUtils.isEmpty(confirmPasswordEdit.getText().toString())) {
            savedConfirmPassword = confirmPasswordEdit.getText().toString();
        } else {
            savedConfirmPassword = "";
        }
        confirmPasswordFocused = confirmPasswordEdit.isFocused();
    }


    @Override
    protected void restoreDataFromLastConfiguration() {

        // Text is restored only when non-empty. If more than one focus flag is set, the last
        // requestFocus call, for the confirm field, wins.
        if (!TextUtils.isEmpty(savedOldPassword)) {
            oldPasswordEdit.setText(savedOldPassword);
        }
        if (oldPasswordFocused) {
            oldPasswordEdit.requestFocus();
        }

        if (!TextUtils.isEmpty(savedNewPassword)) {
            newPasswordEdit.setText(savedNewPassword);
        }
        if (newPasswordFocused) {
            newPasswordEdit.requestFocus();
        }

        if (!TextUtils.isEmpty(savedConfirmPassword)) {
            confirmPasswordEdit.setText(savedConfirmPassword);
        }
        if (confirmPasswordFocused) {
            confirmPasswordEdit.requestFocus();
        }
    }


    /**
     * The checks run in this order and stop at the first failure, which shows a toast. Callers
     * pass trimmed text, so "  abc12 " has length 5 and fails the 6–20 range with message _4. The
     * confirm value is not range-checked on its own, but it has to equal the new password.
     */
    private boolean validateInput(String oldPassword, String newPassword, String confirmPassword) {
        if (StringUtils.isEmpty(oldPassword) || StringUtils.isEmpty(newPassword)
                || StringUtils.isEmpty(confirmPassword)) {
            ToastUtils.showToast(mContext, getResString("ModifyPasswordFragment_3"));
            return false;
        }
        if (oldPassword.length() < 6 || oldPassword.length() > 20) {
            ToastUtils.showToast(mContext, getResString("ModifyPasswordFragment_4"));
            return false;
        }
        if (newPassword.length() < 6 || newPassword.length() > 20) {
            ToastUtils.showToast(mContext, getResString("ModifyPasswordFragment_4"));
            return false;
        }
        if (!newPassword.equals(confirmPassword)) {
            ToastUtils.showToast(mContext, getResString("ModifyPasswordFragment_5"));
            return false;
        }
        return true;
    }


    /**
     * This is an inner class, so it reads the fragment's account, mContext and resource strings as
     * they are when it runs.
     */
    class ChangePasswordTask extends BaseResultAsyncTask {

        private String oldPassword;
        private String newPassword;

        public ChangePasswordTask(Context context, String oldPassword, String newPassword) {
            super(context, ModifyPasswordFragment.this.getResString("ModifyPasswordFragment_6"));
            this.oldPassword = oldPassword;
            this.newPassword = newPassword;
        }

        @Override
        protected ApiResult<?> doInBackground(Object... params) {
            return requestChangePassword(params);
        }

        /**
         * account.getToken() assumes account is non-null, which the click handler checks before it
         * starts the task.
         */
        protected ApiResult<OAuthToken> requestChangePassword(Object... params) {
            PassportClient client = PassportClient.getInstance(ModifyPasswordFragment.this.mContext);
            return client.changePassword(oldPassword, newPassword,
                    account.getToken());
        }

        @Override
        protected void onSuccess(ApiResult<?> result) {
            // When the result holds no OAuthToken, nothing happens here: no token update, no
            // toast, and the screen stays as it is.
            if (result.getResult() != null && result.getResult() instanceof OAuthToken) {
                String token = ((OAuthToken)result.getResult()).getToken();
                // The new token is written into the account and the account is made current again,
                // so later requests use the updated token.
                if (account != null) {
                    account.setToken(token);
                    AccountManager.getInstance().setCurrentAccount(ModifyPasswordFragment.this.mContext, account);
                }
                ToastUtils.showToast(ModifyPasswordFragment.this.mContext, getResString("ModifyPasswordFragment_7"));
                switchFragment(FragmentSetting.class, null, true);
            }
        }
    }

}
