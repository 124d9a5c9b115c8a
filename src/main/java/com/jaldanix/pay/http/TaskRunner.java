/*
 * Runs a network request off the main thread and routes its ApiResponse to callbacks by result
 * code, optionally showing a cancellable loading dialog. A CallbackHolder supplies the dialog tag,
 * a success listener that must be a ResponseSupplier producing the response, and an error listener
 * that receives the lifecycle calls and, as a ResultCallback, the result calls. The order is:
 * onStart, then the shouldCancel check and dialog on the main thread, then getResponse in the
 * background, then back on the main thread the dialog is dismissed, one code-specific callback
 * runs, and onFinish runs.
 */
package com.jaldanix.pay.http;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.jaldanix.pay.JaldaNixPayManager;
import com.jaldanix.pay.bean.ApiResponse;
import com.jaldanix.pay.resource.ResourceHelper;
import com.jaldanix.pay.util.DialogUtil;
import com.jaldanix.pay.util.Logger;
import com.jaldanix.pay.util.ToastUtils;

public class TaskRunner {
    private static final String TAG = TaskRunner.class.getSimpleName();
    private static final TaskRunner sInstance = new TaskRunner();

    private TaskRunner() {

    }

    public static final TaskRunner getInstance() {
        return sInstance;
    }

    public interface BaseResponse {
    }

    public interface ResponseSupplier extends BaseResponse{

        ApiResponse getResponse();
    }

    /**
     * No-op callback that never cancels and allows error toasts; subclass it and override only the
     * hooks needed.
     */
    public static class DefaultCallback implements ResultCallback {

        @Override
        public void onPrepare() {

        }

        @Override
        public void onStart() {

        }

        @Override
        public boolean shouldCancel() {
            return false;
        }

        @Override
        public void onStopLoading() {

        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onSuccess(ApiResponse result) {

        }

        @Override
        public void onTokenInvalid(ApiResponse result) {

        }

        @Override
        public void onFailure(ApiResponse result) {

        }

        @Override
        public void onNetworkError() {

        }

        @Override
        public boolean shouldShowError() {
            return true;
        }
    }

    public interface LoadingCallback {
        void onPrepare();
        void onStart();
        boolean shouldCancel();
        void onStopLoading();
        void onFinish();
        void onNetworkError();
        boolean shouldShowError();
    }

    public interface ResultCallback extends LoadingCallback {
        void onSuccess(ApiResponse result);
        void onTokenInvalid(ApiResponse result);
        void onFailure(ApiResponse result);
    }

     /**
      * An inner class, so an instance comes from TaskRunner.getInstance().new
      * ResultAsyncTask(...).
      */
     public class ResultAsyncTask extends AsyncTask<Object, Object, ApiResponse> {

        protected CallbackHolder mTaskConfig;

        protected Context mContext;

        /**
         * Created lazily on the first onPreExecute and reused by the show and dismiss helpers.
         */
        private Dialog mDialog;

        public ResultAsyncTask(Context context, CallbackHolder taskConfig) {
            mContext = context;
            mTaskConfig = taskConfig;
        }

        @Override
        protected void onPreExecute() {
            if (mTaskConfig.getErrorListener() != null) {
                mTaskConfig.getErrorListener().onStart();
            }

            // onStart is always called before the cancel check. A task cancelled here never
            // reaches onPostExecute, so onFinish is not called for it.
            if (mTaskConfig.getErrorListener() != null && mTaskConfig.getErrorListener().shouldCancel()) {
                cancel(true);
                return;
            }

            // The dialog is used only when a tag is set; without one, the task runs with no
            // visible loading state.
            if (!TextUtils.isEmpty(mTaskConfig.getTag())) {
                if (mDialog == null) {
                    mDialog = DialogUtil.createLoadingDialog(mContext, mTaskConfig.getTag(), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dismissDialog();
                            // 点击取消按钮后，表示要取消这次异步任务，直接调用cancel方法
                            cancel(true);
                            if (mTaskConfig.getErrorListener() != null) {
                                mTaskConfig.getErrorListener().onStopLoading();
                            }
                        }

                    });
                }
                showDialog();
            }
        }

        protected void showDialog() {
            if (mDialog != null && !mDialog.isShowing()) {
                mDialog.show();
            }
        }

        protected void dismissDialog() {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }

        @Override
        protected ApiResponse doInBackground(Object... params) {
            return executeRequest(params);
        }

        /**
         * With no success listener this returns null, which handleResult treats as a network
         * error. A listener that is not a ResponseSupplier throws ClassCastException.
         */
        protected ApiResponse executeRequest(Object... params) {
            if (mTaskConfig.getSuccessListener() != null) {
                return ((ResponseSupplier)mTaskConfig.getSuccessListener()).getResponse();

            }
            return null;
        }

        @Override
        protected void onPostExecute(ApiResponse result) {
            handleResult(result);
        }

        /**
         * A null context returns before any callback, onFinish included. A null result also
         * returns early, after the network error path and without onFinish. Every code-specific
         * branch casts the error listener to ResultCallback.
         */
        protected void handleResult(ApiResponse result) {
            dismissDialog();
            if (mContext == null) return;

            if (result == null) {
                showNetworkError();
                return;
            }
            switch (result.getCode()) {
                case ResultCodes.SUCCESS:
                    Logger.d(TAG, "HttpResponseCode.SUCCEED");
                    if (mTaskConfig.getErrorListener() != null) {
                        ((ResultCallback) mTaskConfig.getErrorListener()).onSuccess(result);
                    }
                    break;
                case ResultCodes.FAILED:
                    Logger.d(TAG, "HttpResponseCode.FAILED");
                    showMessage(result);

                    if (mTaskConfig.getErrorListener() != null) {
                        ((ResultCallback) mTaskConfig.getErrorListener()).onFailure(result);
                    }

                    break;
                case ResultCodes.INVALID_TOKEN:
                    Logger.d(TAG, "HttpResponseCode.INVALID_TOKEN");
                    // The token toast and the manager notice are not gated by shouldShowError.
                    ToastUtils.show(mContext, ResourceHelper.getString(mContext, "BaseResultAsyncTask_invalid_token"));
                    JaldaNixPayManager.getInstance(mContext).callbackOnTokenInvalid();

                    if (mTaskConfig.getErrorListener() != null) {
                        ((ResultCallback) mTaskConfig.getErrorListener()).onTokenInvalid(result);
                    }
                    break;
                // CODE_UNSET is handled like a missing response, but unlike that case it still
                // falls through to onFinish.
                case ResultCodes.CODE_UNSET:
                    Logger.d(TAG, "HttpResponseCode.NETWORK_ERROR");
                    showNetworkError();
                    break;
                default:
                    Logger.d(TAG, "HttpResponseCode.default");
                    showMessage(result);
                    if (mTaskConfig.getErrorListener() != null) {
                        ((ResultCallback) mTaskConfig.getErrorListener()).onFailure(result);
                    }

                    break;
            }
            if (mTaskConfig.getErrorListener() != null) {
                mTaskConfig.getErrorListener().onFinish();
            }
        }

        /**
         * Returns silently when the listener declines error display; otherwise it shows a toast
         * only if the message is non-empty.
         */
        protected void showMessage(ApiResponse<?> result) {
            if (mTaskConfig.getErrorListener() != null && !mTaskConfig.getErrorListener().shouldShowError()) {
                return;
            }

            if (result != null && !TextUtils.isEmpty(result.getMessage())) {
                ToastUtils.show(mContext, "" + result.getMessage());
            }
        }

        /**
         * This toast always shows; shouldShowError does not apply to network errors.
         */
        protected void showNetworkError() {
            ToastUtils.show(mContext, ResourceHelper.getString(mContext, "BaseResultAsyncTask_netword_error"));
            if (mTaskConfig.getErrorListener() != null) {
                mTaskConfig.getErrorListener().onNetworkError();
            }
        }

        /**
         * Must be called on the main thread, and only once per task instance, as AsyncTask
         * requires.
         */
        public void start() {
            if (Build.VERSION.SDK_INT >= 11) {
                // 默认情况下，同一版本（当时编译时的SDK版本）的多个AsyncTask是串行执行的。若要增加其并发量，
                // 可以直接调用其executeOnExecutor方法
                executeOnExecutor(THREAD_POOL_EXECUTOR);
            } else {
                execute();
            }
        }
    }
}
