/*
 * Implements GameCommon by routing each call to CorePlatform, JaldaNixPlatform, LoginHelper and
 * SDK screens. loginForGame starts AutoLoginTask when a stored account has a token and otherwise
 * opens the start-account screen; the task's result goes through handleLoginResult to LoginHelper.
 * payment checks the account, builds a JaldaNixPayUser and hands the order to the pay helper,
 * whose error callback reaches the caller through the stored payListener. The isLoggingIn flag,
 * shared by loginForGame and AutoLoginTask, blocks a second login while one is running.
 */
package com.jaldanix.sdk.game;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.evdavan.pay.PaymentSdk.ErrorCallback;
import com.evdavan.pay.PaymentSdk.TokenInvalidCallback;
import com.jaldanix.pay.bean.JaldaNixOrder;
import com.jaldanix.pay.bean.JaldaNixPayUser;
import com.jaldanix.pay.util.DialogUtil;
import com.jaldanix.sdk.CorePlatform;
import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.ResponseCode;
import com.jaldanix.sdk.account.LoginHelper;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.ui.ActivityContainer;
import com.jaldanix.sdk.ui.gamedata.AccountHomeFragment;
import com.jaldanix.sdk.ui.login.ActivityLogin;
import com.jaldanix.sdk.ui.login.ActivityRegister;
import com.jaldanix.sdk.ui.login.ActivityStartAccount;
import com.jaldanix.sdk.ui.login.ActivityTempPayAlertDialog;
import com.jaldanix.sdk.ui.login.LocalLoginFragment;
import com.jaldanix.sdk.ui.login.TemporaryAccountTipsFragment;
import com.jaldanix.sdk.util.AppProcessUtil;
import com.jaldanix.sdk.util.Logger;
import com.jaldanix.sdk.util.NetworkUtils;
import com.jaldanix.sdk.util.StringUtils;
import com.jaldanix.sdk.util.ToastUtils;

public class GameCommonImpl implements GameCommon {
    protected static final String TAG = "GameCommonI";

    /**
     * Replaced by each payment that passes its checks and read by notifyPayResult, so an error
     * goes to the listener of the most recent payment.
     */
    protected JaldaNixPlatform.OnPayProcessListener payListener;
    protected boolean isLoggingIn;

    @Override
    public Account getCurrentAccount(Context context) {
        return CorePlatform.getInstance().getCurrentAccount(context);
    }

    @Override
    public int getLoginStatus(Context context) {
        Account account = getCurrentAccount(context);
        // Worked mapping: no account gives 0, platform -1 gives 2, platform 0 gives 1, and any
        // other platform gives 0 again.
        if (account == null) {
            return 0;
        }
        switch (account.getPlatform()) {
            case -1:
                return 2;
            case 0:
                return 1;
            default:
                return 0;
        }
    }

    @Override
    public void setLoginListener(JaldaNixPlatform.OnLoginListener l) {
        CorePlatform.getInstance().setLoginListener(l);
    }

    @Override
    public void loginForGame(Context context) {
        loginForGame(context, null, true);
    }

    @Override
    public void loginForGame(Context context, boolean isAutoLogin) {
        loginForGame(context, null, isAutoLogin);
    }

    @Override
    public void loginForGame(Context context, JaldaNixPlatform.OnLoginListener l) {
        loginForGame(context, l, true);
    }

    @Override
    public void loginForGame(Context context, JaldaNixPlatform.OnLoginListener l, boolean
            isAutoLogin) {
        // The login mode is set before the isLoggingIn check, so a call that is ignored during a
        // running auto login still changes it.
        CorePlatform.getInstance().setLoginMode(JaldaNixPlatform.NORMAL_LOGIN);
        if (isLoggingIn) {
            return;
        }
        // The overloads without a listener pass null here.
        CorePlatform.getInstance().setLoginListener(l);
        // If the app info cannot be loaded, the player sees a toast and the listener gets
        // PLATFORM_LOGIN_FAIL instead of a login screen.
        if (!CorePlatform.getInstance().loadAppInfo(context)) {
            Toast.makeText(context, ResourceUtils.getString(context, "lib_init_app_error"),
                    Toast.LENGTH_LONG).show();
            CorePlatform.getInstance().dispatchLoginResult(context, ResponseCode.PLATFORM_LOGIN_FAIL);
            return;
        }
        Account account = CorePlatform.getInstance().getCurrentAccount(context);
        // Only an account with a non-empty token is logged in automatically; a missing account or
        // an empty token opens the start-account screen.
        if (account != null && !StringUtils.isEmpty(account.getToken())) {
            autoLogin(context, isAutoLogin);
        } else {
            ActivityStartAccount.start(context);
        }
    }

    @Override
    public void logoutAccount(Context context) {
        Account account = CorePlatform.getInstance().getCurrentAccount(context);
        // Without a current account nothing is cleared and no PLATFORM_LOGOUT is dispatched.
        if (account != null) {
            CorePlatform.getInstance().clearAccount(context, account);
            CorePlatform.getInstance().dispatchLoginResult(context, ResponseCode.PLATFORM_LOGOUT);
        }
    }

    @Override
    public void doJaldaNixLogin(Context context) {
        doJaldaNixLogin(context, null);
    }

    @Override
    public void doJaldaNixLogin(Context context, JaldaNixPlatform.OnLoginListener l) {
        // Sets login mode 1 and opens LocalLoginFragment in a new task, skipping the token check
        // and the isLoggingIn guard of loginForGame.
        CorePlatform.getInstance().setLoginMode((short) 1);
        CorePlatform.getInstance().setLoginListener(l);
        ActivityLogin.startNewTask(context, LocalLoginFragment.class);
    }

    @Override
    public void checkGuestAccount(final Context context) {
        if (context == null) {
            Logger.e(TAG, "mContext is null");
            return;
        }
        Account account = CorePlatform.getInstance().getCurrentAccount(context);
        if (account == null) {
            return;
        }
        // Platform -1, the value that getLoginStatus maps to 2, shows the temporary-account tips;
        // any other account gets a welcome toast.
        if (account.getPlatform() == -1) {
            Context applicationContext = context.getApplicationContext();
            applicationContext.startActivity(ActivityContainer.createIntent(applicationContext,
                    TemporaryAccountTipsFragment.class));
        } else {
            showWelcomeAndExit(context.getApplicationContext(), account);
        }
    }

    @Override
    public void startAccountHome(Context context) {
        openAccountHome(context);
    }

    @Override
    public void payment(final Context context, JaldaNixOrder order, JaldaNixPlatform
            .OnPayProcessListener callback) {
        // 防止连续购买
        if (AppProcessUtil.isFastDoubleClick()) {
            return;
        }
        // Without network the payment is dropped silently and the listener is not called.
        if (!NetworkUtils.getInstance(context).isNetworkAvailable()) {
            return;
        }
        Account account = CorePlatform.getInstance().getCurrentAccount(context);
        // A temporary account is stopped here with an alert, before the app-info and order checks
        // below.
        if (account != null && account.isTempAccount()) {
            showTempAccountAlert(context);
            return;
        }
        // Only a missing account produces a toast; missing app info or a null order is only
        // logged.
        if (account == null || CorePlatform.getInstance().getAppInfo(context) == null || order ==
                null) {
            if (account == null) {
                Toast.makeText(context, ResourceUtils.getString(context, "lib_no_user_login"),
                        Toast.LENGTH_LONG).show();
            }
            Logger.e(TAG, "not login or no AppInfo or no JaldaNixOrder");
            return;
        }
        // The float view is hidden before the pay flow starts.
        JaldaNixPlatform.getInstance().stopFloatView(context, false);
        payListener = callback;

        JaldaNixPayUser jaldaNixUser = new JaldaNixPayUser();
        jaldaNixUser.setUserId(account.getUserId());
        jaldaNixUser.setUserToken(account.getToken());
        jaldaNixUser.setTempAccount(account.isTempAccount());
        // An invalid token logs the player out through CorePlatform, and any other error code is
        // passed to payListener through notifyPayResult.
        CorePlatform.getInstance().getPayHelper(context).payWithUser(order, jaldaNixUser, new
                TokenInvalidCallback() {
            @Override
            public void onTokenInvalid() {
                CorePlatform.getInstance().logout(context);
            }
        }, new ErrorCallback() {
            @Override
            public void onError(int errorCode) {
                notifyPayResult(errorCode);
            }
        });
    }

    protected void showTempAccountAlert(Context context) {
        ActivityTempPayAlertDialog.start(context);
    }

    protected void autoLogin(Context context, boolean showDialog) {
        if (NetworkUtils.getInstance(context).isNetworkAvailable()) {
            // Without network no task runs and isLoggingIn stays false; doLogin does not read the
            // argument 0.
            new AutoLoginTask(context, showDialog).execute(0);
        }
    }

    protected void openAccountHome(Context context) {
        // The checks run in order: a rapid repeat click, then no account, then no app info, and
        // each of the last two shows its own toast.
        if (AppProcessUtil.isFastDoubleClick()) {
            return;
        }
        if (CorePlatform.getInstance().getCurrentAccount(context) == null) {
            Toast.makeText(context, ResourceUtils.getString(context, "lib_no_user_login"), Toast
                    .LENGTH_LONG).show();
            return;
        }
        if (!CorePlatform.getInstance().loadAppInfo(context)) {
            Toast.makeText(context, ResourceUtils.getString(context, "lib_init_app_error"), Toast
                    .LENGTH_LONG).show();
            return;
        }
        // Status 1, an account with platform 0, opens the account center; status 2 or 0 opens the
        // register screen in temporary-account update mode with email binding.
        if (JaldaNixPlatform.getInstance().getLoginStatus(context) == 1) {
            Intent intent = ActivityContainer.createIntent(context, AccountHomeFragment.class);
            // FLAG_ACTIVITY_NEW_TASK lets the screen start from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Intent intent = ActivityRegister.createIntent(context, ActivityRegister.TYPE_UPDATE_TEMP_ACCOUNT, ResourceUtils.TYPE_BIND_EMAIL);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    protected void showWelcomeAndExit(final Context context, Account account) {
        ToastUtils.showWelcomeToast(context, account.getNick());
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread; the toast is dismissed after 5000 ms, which is five
        // seconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtils.dismissWelcomeToast(context);
            }
        }, 5000);
    }

    /**
     * Result 1 is logged as success and passed to LoginHelper.onLoginSuccess. Any other value opens
     * the login screen through LoginHelper.startLoginActivity.
     */
    protected void handleLoginResult(Context context, int loginResult) {
        if (loginResult == 1) {
            Logger.d(TAG, "Constant.LOGIN_SUCCESS");
            LoginHelper.getInstance().onLoginSuccess(context);
        } else {
            LoginHelper.getInstance().startLoginActivity(context);
        }
    }

    protected void notifyPayResult(int errorCode) {
        if (payListener != null) {
            // finishPayProcess receives the pay helper's error code unchanged.
            payListener.finishPayProcess(errorCode);
        } else {
            Logger.e(TAG, "OnPayProcessListener is null");
        }
    }

    /**
     * Runs LoginHelper.autoLogin off the main thread, shows an optional loading dialog that can be
     * cancelled, and returns a Short status for handleLoginResult.
     */
    private class AutoLoginTask extends AsyncTask<Integer, Integer, Short> {
        private Context context;
        private boolean showDialog;
        private Dialog progressDialog;

        public AutoLoginTask(Context context, boolean showDialog) {
            this.context = context;
            this.showDialog = showDialog;
            // The flag is raised in the constructor, before execute, so a loginForGame call made
            // right after is already blocked.
            isLoggingIn = true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showDialog) {
                // Tapping the dialog cancels the task, and after cancel(true) AsyncTask skips
                // onPostExecute, so this handler itself clears isLoggingIn and dispatches
                // PLATFORM_LOGIN_CANCEL.
                if (progressDialog == null) {
                    progressDialog = DialogUtil.createLoadingDialog(context, "正在自动登录...", new View
                            .OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            progressDialog.dismiss();
                            cancel(true);
                            isLoggingIn = false;
                            CorePlatform.getInstance().dispatchLoginResult(context, ResponseCode.PLATFORM_LOGIN_CANCEL);
                        }
                    });
                }
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        }

        @Override
        protected Short doInBackground(Integer... params) {
            return doLogin(params);
        }

        protected Short doLogin(Integer... params) {
            // With showDialog false no login request runs and 0 is returned, which
            // handleLoginResult treats as failure, so the login screen opens.
            if (showDialog) {
                return LoginHelper.getInstance().autoLogin(context);
            } else {
                return (short) 0;
            }
        }

        @Override
        protected void onPostExecute(Short status) {
            deliverResult(status);
        }

        protected void deliverResult(Short status) {
            super.onPostExecute(status);
            // The dialog exists only when showDialog was true, so the other path skips dismissal.
            if (showDialog && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            handleLoginResult(context, status);
            // isLoggingIn is cleared only after the result is handled, so a loginForGame call made
            // from inside onLoginSuccess is still ignored.
            isLoggingIn = false;
        }


    }
}
