/*
 * Base screen for checking an SMS verification code sent to the account passed in the arguments.
 * When the account is a mobile number, a receiver fills the code field from incoming messages.
 * While a countdown that the shared Handler ticks once a second is running, the resend button
 * stays disabled; it is re-enabled when the countdown ends. Resend and confirm clicks run
 * background tasks that call the subclass hooks requestSendCode and requestVerifyCode, and a
 * successful verification goes to onVerifyResult. onDestroy stops both the receiver and the
 * countdown.
 */
package com.jaldanix.sdk.ui;

import android.content.IntentFilter;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldanix.sdk.annotation.Marked;
import com.jaldanix.sdk.annotation.Tag;
import com.jaldanix.sdk.bean.ApiResult;
import com.jaldanix.sdk.common.SMSReceiver;
import com.jaldanix.sdk.util.NetworkUtils;
import com.jaldanix.sdk.util.StringUtils;
import com.jaldanix.sdk.util.ToastUtils;
import com.jaldanix.sdk.util.ViewInjector;

/**
 * 短信验证Fragment基类
 */
@Marked
public abstract class SmsVerificationFragment extends BaseFragment {

    private static final int authCodeType = 2;
    //接收验证码的账号
    protected String account;

    @Tag(name = "lib_verification_code" , value = "id")
    private EditText verificationCodeInput; //验证码输入框
    @Tag(name = "lib_phonenum" , value = "id")
    private TextView phoneNumberText;                       //账号文本
    @Tag(name = "lib_confirm" , value = "id")
    private Button confirmButton;                    //确定按钮
    @Tag(name = "lib_again_send" , value = "id")
    private Button resendButton;                   //重新发送验证码按钮

    /**
     * One Handler posts every countdown tick, so removeCallbacks on it clears any pending tick.
     */
    private Handler mHandler = new Handler();
    /**
     * 倒计时任务
     */
    private Runnable countdownTask = new Runnable() {

        // Lives inside the Runnable rather than the view, so it survives removeCallbacks and a
        // view rebuild; only reaching the end resets it to 60.
        private int secondsLeft = 60;

        @Override
        public void run() {
            // Each tick shows the count and reposts itself 1 s later: 60 shows at 0 s and 0 shows
            // at 60 s. The tick at 61 s finds -1, resets to 60 and re-enables resend.
            if(secondsLeft >=0) {
                resendButton.setText(secondsLeft + getResString("SendEmailOrPhone_time_interval"));
                --secondsLeft;
                mHandler.postDelayed(this, 1000);
            }else {
                secondsLeft = 60;
                resendButton.setEnabled(true);
                resendButton.setText(getResString("SendEmailOrPhone_again"));
            }
        }
    };

    private SMSReceiver smsReceiver;
    private SMSReceiver.OnAuthCodeListener smsCodeListener = new SMSReceiver.OnAuthCodeListener() {

        @Override
        public void onAuthCodeReceived(String authCode) {
            verificationCodeInput.setText(authCode);
        }
    };

    @Override
    protected void onInitData() {
        // account stays null when no arguments were given.
        if(getArguments()!=null) {
            account = getArguments().getString("account");
        }
        // The receiver is registered only for mobile accounts; unregisterSmsReceiver skips the
        // call when it never was.
        if(StringUtils.isMobile(account)) {
            registerSmsReceiver();
        }
    }

    @Override
    protected View onInitView(View rootView) {
        View view = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_verification","layout"), null);
        ViewInjector.injectViewsToBase(this,view);
        setupViews();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterSmsReceiver();
        // the countdown stops with the screen
        mHandler.removeCallbacks(countdownTask);
    }

    private void setupViews() {

        // The tips string and a coloured %s placeholder are joined and passed through
        // String.format, so the account is inserted in colour before Html.fromHtml renders it.
        phoneNumberText.setText(Html.fromHtml(String.format(getResString("lib_send_authcode_tips") + "<font color = '#db1c80'>%s</font>", account)));

        resendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Offline clicks do nothing. The button stays disabled until the countdown ends,
                // so no second countdown chain can start from here.
                if(NetworkUtils.getInstance(mContext).isNetworkAvailable()) {
                    //重新发送验证码
                    resendButton.setEnabled(false);
                    mHandler.postDelayed(countdownTask,0);
                    new ResendCodeTask().execute(0);
                }
            }

        });

        // The input is trimmed both for the emptiness check and for the task, so surrounding
        // spaces never reach requestVerifyCode; offline confirms with a code do nothing.
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //确定验证动作
                if(!StringUtils.isEmpty(verificationCodeInput.getText().toString().trim())) {
                    if(NetworkUtils.getInstance(mContext).isNetworkAvailable()) {
                        new VerifyCodeTask(verificationCodeInput.getText().toString().trim()).execute(0);
                    }
                }else {
                    ToastUtils.showToast(mContext, getResString("SendEmailOrPhone_check_code_empty"));
                }
            }
        });

        // Each time the view is built, the resend button starts disabled with a running countdown.
        // A countdown still posted from an earlier view is removed first, so only one chain runs.
        resendButton.setEnabled(false);
        mHandler.removeCallbacks(countdownTask);
        mHandler.postDelayed(countdownTask, 0);
    }

    private void registerSmsReceiver() {
        smsReceiver = new SMSReceiver(smsCodeListener);
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Requests the highest possible filter priority for the SMS broadcast.
        filter.setPriority(Integer.MAX_VALUE);
        mContext.registerReceiver(smsReceiver, filter);
    }

    private void unregisterSmsReceiver() {
        if(smsReceiver!=null) {
            mContext.unregisterReceiver(smsReceiver);
        }
    }

    /**
     * 发送验证码
     */
    private class ResendCodeTask extends BaseResultAsyncTask {
        public ResendCodeTask() {
            // Passes an empty message to the base task; the verify task below passes a loading
            // text instead.
            super(mContext, "", false);
        }

        @Override
        protected ApiResult<?> doInBackground(Object... params) {
            return requestSendCode(account);
        }
    }

    /**
     * 验证
     */
    private class VerifyCodeTask extends BaseResultAsyncTask{

        private String code;

        public VerifyCodeTask(String code) {
            super(mContext, getResString("SendEmailOrPhone_check_code_loading"));
            this.code = code;
        }

        @Override
        protected ApiResult<?> doInBackground(Object... params) {
            // Called from doInBackground with the trimmed code captured when confirm was pressed.
            return requestVerifyCode(account, code);
        }

        @Override
        protected void onSuccess(ApiResult<?> apiResult) {
            onVerifyResult(apiResult, account, code);
        }

        @Override
        protected void showResultMessage(ApiResult<?> apiResult) {
            // Replaces the base message with one fixed failure toast, whatever apiResult holds.
            ToastUtils.showToast(mContext, getResString("SendEmailOrPhone_check_code_fail"));
        }
    }

    /**
     * 返回
     */
    @Override
    public void onBackPressed() {
        // Back asks for confirmation first; only the positive button calls goBack, and the
        // negative listener does nothing.
        showConfirmDialog(getResString("lib_ensure_to_quit"), getResString("lib_alert_dialog_positive_text"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                },
                getResString("lib_alert_dialog_negative_text"),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });
    }

    //发送验证码
    protected abstract ApiResult<?> requestSendCode(String account);

    //验证验证码
    protected abstract ApiResult<?> requestVerifyCode(String account, String code);

    //验证结果
    protected abstract void onVerifyResult(final ApiResult<?> apiResult, final String account, String code);
}
