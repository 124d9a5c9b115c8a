/*
 * Runs a background request that yields an ApiResponse and reports the result on the UI thread. An
 * optional loading dialog is shown first. The subclass's doInBackground result reaches
 * handleResult through onPostExecute, which hides the dialog and routes the response by its code
 * to the onSuccess, onError, onFinish and onStop hooks that subclasses override. The task cancels
 * itself in onPreExecute when the user is not logged in. Callers start it with executeTask or
 * execute.
 */
package com.jaldanix.pay.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.jaldanix.pay.JaldaNixPayManager;
import com.jaldanix.pay.bean.ApiResponse;
import com.jaldanix.pay.http.ResultCodes;
import com.jaldanix.pay.resource.ResourceHelper;
import com.jaldanix.pay.util.DialogUtil;
import com.jaldanix.pay.util.Logger;
import com.jaldanix.pay.util.PayConfigManager;
import com.jaldanix.pay.util.ToastUtils;

public abstract class LoadingTask extends AsyncTask<Object, Object, ApiResponse<?>>
{
  public static final String TAG = LoadingTask.class.getSimpleName();
  private Context mContext;
  private Dialog loadingDialog;
  private String message;
  /**
   * When false, no dialog is ever created, so hideLoading and showDialog do nothing.
   */
  private boolean showLoading;

  public LoadingTask(Context context, String message)
  {
    this(context, message, true);
  }

  public LoadingTask(Context context, String message, boolean showLoading)
  {
    this.mContext = context;
    this.message = message;
    this.showLoading = showLoading;
  }

  private void onTokenInvalid(ApiResponse<?> response)
  {
  }

  public void executeTask()
  {
    // From API 11 on, the thread pool executor lets several tasks run at once instead of one after
    // another.
    if (Build.VERSION.SDK_INT >= 11)
    {
      executeOnExecutor(THREAD_POOL_EXECUTOR, new Object[0]);
      return;
    }
    execute(new Object[0]);
  }

  /**
   * Runs on the UI thread with the background result. AsyncTask skips onPostExecute for a
   * cancelled task, so this is not reached then.
   */
  protected void handleResult(ApiResponse<?> response)
  {
    hideLoading();
    if (this.mContext == null)
      return;
    if (response == null)
    {
      showNetworkError();
      return;
    }
    // FAILED and unknown codes call onError then onFinish. SUCCESS calls only onSuccess, so
    // onFinish does not run after success. CODE_UNSET shows a network toast and calls onFinish
    // without onError.
    switch (response.getCode())
    {
    default:
      Logger.d(TAG, "HttpResponseCode.default");
      onError(response);
      onFinish(response);
      return;
    case ResultCodes.FAILED:
      Logger.d(TAG, "HttpResponseCode.FAILED");
      onError(response);
      onFinish(response);
      return;
    case ResultCodes.SUCCESS:
      Logger.d(TAG, "HttpResponseCode.SUCCEED");
      onSuccess(response);
      return;
    case ResultCodes.CODE_UNSET:
      Logger.d(TAG, "HttpResponseCode.NETWORK_ERROR");
      ToastUtils.show(this.mContext, ResourceHelper.getString(this.mContext, "BaseResultAsyncTask_netword_error"));
      onFinish(response);
      return;
    case ResultCodes.INVALID_TOKEN:
    }
    // Reached only for INVALID_TOKEN, as every other case returns. The manager's token callback is
    // notified, and none of onSuccess, onError or onFinish runs.
    ToastUtils.show(this.mContext, ResourceHelper.getString(this.mContext, "BaseResultAsyncTask_invalid_token"));
    JaldaNixPayManager.getInstance(this.mContext).callbackOnTokenInvalid();
    onTokenInvalid(response);
  }

  protected void hideLoading()
  {
    if ((this.loadingDialog != null) && (this.loadingDialog.isShowing()))
      this.loadingDialog.dismiss();
  }

  // Cancels the task and returns true when the check fails
  protected boolean checkLogin()
  {
    if (!PayConfigManager.getInstance(this.mContext).isLoggedIn())
    {
      cancel(true);
      return true;
    }
    return false;
  }

  protected void onError(ApiResponse<?> response)
  {
    // A null response or an empty message shows nothing.
    if ((response != null) && (!TextUtils.isEmpty(response.getMessage())))
      ToastUtils.show(this.mContext, response.getMessage() + "");
  }

  protected void onFinish(ApiResponse<?> response)
  {
  }

  @Override
  protected void onPostExecute(ApiResponse<?> response)
  {
    handleResult(response);
  }

  @Override
  protected void onPreExecute()
  {
    if (this.mContext == null)
      cancel(true);
    // checkLogin runs even when showLoading is false, so a logged-out user cancels the task either
    // way. The dialog is built once and reused on later calls.
    if ((!checkLogin()) && (this.showLoading))
    {
      if (this.loadingDialog == null)
        this.loadingDialog = DialogUtil.createLoadingDialog(this.mContext, this.message, new View.OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            // Tapping the dialog's button dismisses it and cancels the task, so handleResult is
            // skipped, then lets the subclass react in onStop.
            LoadingTask.this.loadingDialog.dismiss();
            LoadingTask.this.cancel(true);
            LoadingTask.this.onStop();
          }
        });
      showDialog();
    }
  }

  protected void onStop()
  {
  }

  protected void onSuccess(ApiResponse<?> response)
  {
  }

  protected void showDialog()
  {
    if ((this.loadingDialog != null) && (!this.loadingDialog.isShowing()))
      this.loadingDialog.show();
  }

  protected void showNetworkError()
  {
    ToastUtils.show(this.mContext, "发生错误，请检查网络，或重新启动游戏！");
  }
}
