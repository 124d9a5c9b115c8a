/*
 * Runs a background request whose result is an ApiResult and handles the common outcomes for
 * subclasses, which supply doInBackground and override the hooks. Before the work, onPreExecute
 * cancels the task if there is no context or no network, and otherwise may show a loading dialog
 * that the user can cancel. After the work, onPostExecute passes the result to handleResult.
 * handleResult closes the dialog and picks a branch by result code: onSuccess, a toast plus
 * onFinish, or clearing the token and logging out. Only success reaches onSuccess, and a null
 * result or an invalid-token code reaches neither hook.
 */
package com.jaldanix.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.jaldanix.sdk.CorePlatform;
import com.jaldanix.sdk.account.AccountManager;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.bean.ApiResult;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.http.ErrorCodes;
import com.jaldanix.sdk.util.DialogUtils;
import com.jaldanix.sdk.util.Logger;
import com.jaldanix.sdk.util.NetworkUtils;
import com.jaldanix.sdk.util.ToastUtils;

/**
 * <pre/>
 *
 * @func 自动处理常用状态的异步任务
 * <p>
 * <pre/>
 */
public abstract class BaseResultAsyncTask extends AsyncTask<Object, Object, ApiResult<?>> {

    public static final String TAG = BaseResultAsyncTask.class.getSimpleName();

    private Context mContext;
    private String mMessage;
    private Dialog mLoadingDialog;
    /**
     * Decides whether onPreExecute builds and shows the loading dialog; the two-argument
     * constructor sets it to true.
     */
    private boolean mShowDialog;

    public BaseResultAsyncTask(Context context, String message) {
        this(context, message, true);
    }

    public BaseResultAsyncTask(Context context, String message, boolean showDialog) {
        this.mContext = context;
        this.mMessage = message;
        this.mShowDialog = showDialog;
    }

    @Override
    protected void onPreExecute() {
        // A task cancelled here does not get onPostExecute under AsyncTask rules, so handleResult
        // and its hooks are skipped.
        if (mContext == null)
            cancel(true);

        // cancelIfOffline returns true when the network is unavailable and cancels the task. The
        // dialog appears only when the network is up and mShowDialog is set.
        if (!cancelIfOffline() && mShowDialog) {
            // The dialog is built once per task and reused. Its click listener dismisses it and
            // cancels the task, so onPostExecute will not follow. That makes onStop the only hook
            // a subclass gets when the user cancels.
            if (mLoadingDialog == null) {
                mLoadingDialog = DialogUtils.createLoadingDialog(mContext, mMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mLoadingDialog.dismiss();
                        BaseResultAsyncTask.this.cancel(true);
                        onStop();
                    }
                });
            }
            showDialog();
        }
    }

    /**
     * Empty by default; override it to react when the user cancels through the loading dialog.
     */
    protected void onStop() {
    }

    /**
     * Cancels the task and returns true when the check fails.
     *
     * @return
     */
    protected boolean cancelIfOffline() {
        // Called from onPreExecute, so an offline device cancels the task before doInBackground
        // runs and before any dialog is shown.
        if (!NetworkUtils.getInstance(mContext).isNetworkAvailable()) {
            cancel(true);
            return true;
        } else
            return false;
    }

    protected void showDialog() {
        // The isShowing check makes repeated calls harmless, and a null dialog (showDialog false)
        // is skipped.
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    protected void dismissDialog() {
        // Also runs when no dialog was ever created, since handleResult always calls it first.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * The dialog is dismissed before any branch so it never outlives the result, including a null
     * one.
     */
    protected void handleResult(ApiResult<?> result) {
        dismissDialog();

        if (mContext == null)
            return;

        if (result == null) {
            showErrorMessage();
            return;
        }

        // Branches by code: SUCCESS calls only onSuccess. FAILED and unlisted codes toast the
        // server message and call onFinish. ERROR_PARAM_INVALID calls onFinish silently.
        // ERROR_UNKNOWN toasts a network error and calls onFinish. ERROR_TOKEN_INVALID calls no
        // hook.
        switch (result.getCode()) {
            case ErrorCodes.SUCCESS: // succeed
                Logger.d(TAG, "HttpResponseCode.SUCCEED");
                onSuccess(result);
                break;
            case ErrorCodes.FAILED: // failed
                Logger.d(TAG, "HttpResponseCode.FAILED");
                showResultMessage(result);
                onFinish(result);
                break;
            case ErrorCodes.ERROR_PARAM_INVALID:
                onFinish(result);
                break;
            case ErrorCodes.ERROR_UNKNOWN: // network error
                Logger.d(TAG, "HttpResponseCode.NETWORK_ERROR");
                ToastUtils.showToast(mContext, ResourceUtils.getString(mContext, "BaseResultAsyncTask_netword_error"));
                onFinish(result);
                break;
            case ErrorCodes.ERROR_TOKEN_INVALID: // invalid token
                // The toast and token clearing happen only when an account is signed in, but
                // logout runs in every case.
                Account account = CorePlatform.getInstance().getCurrentAccount(mContext);
                if (null != account) {
                    ToastUtils.showToast(mContext, ResourceUtils.getString(mContext, "BaseResultAsyncTask_invalid_token"));
                    clearAccount(mContext, account);
                }

                CorePlatform.getInstance().logout(mContext);
                break;
            default:
                Logger.d(TAG, "HttpResponseCode.default");
                showResultMessage(result);
                onFinish(result);
                break;
        }
    }

    private void clearAccount(Context context, Account account) {
        if (null != account) {
            AccountManager.getInstance().clearToken(context, account);
        }
    }

    protected void showResultMessage(ApiResult<?> result) {
        if (result != null && !TextUtils.isEmpty(result.getMessage())) {
            // Empty or null messages show nothing, so a FAILED result without text only reaches
            // onFinish.
            ToastUtils.showToast(mContext, "" + result.getMessage());
        }
    }

    protected void showErrorMessage() {
        // Used only for a null result, which handleResult treats as a general failure.
        ToastUtils.showToast(mContext, "发生错误，请检查网络，或重新启动游戏！");
    }


    protected void onSuccess(ApiResult<?> result) {
    }

    protected void onFinish(ApiResult<?> result) {
    }

    /**
     * From Honeycomb on, plain execute() runs tasks one at a time, so this uses
     * THREAD_POOL_EXECUTOR to let tasks run at the same time. Older versions fall back to
     * execute().
     */
    public void executeInParallel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(THREAD_POOL_EXECUTOR);
        } else {
            execute();
        }
    }

    @Override
    protected void onPostExecute(ApiResult<?> result) {
        handleResult(result);
    }
}
