/*
 * Shows a notice over a transparent page, built with AlertDialog, urging a guest account to add a
 * password, phone number or email. The positive button opens the account home and the negative one
 * starts the floating view. Both buttons and a cancel then call goBack to leave the page. Touches
 * outside do not cancel the dialog. Pausing also dismisses it and leaves the page.
 */
package com.jaldanix.sdk.ui.login;

import android.content.DialogInterface;
import android.view.View;

import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.annotation.Tag;
import com.jaldanix.sdk.ui.BaseFragment;
import com.jaldanix.sdk.ui.view.AlertDialog;

/**
 * 游客提示账号没有账号密码等信息
 */

public class TempPayAlertFragment extends BaseFragment {

    @Tag(name = "ll", value = "id")
    private View rootLayout;

    private AlertDialog alertDialog;

    @Override
    protected void onInitData() {
        super.onInitData();
    }

    @Override
    protected View onInitView(View rootView) {
        setBackgroundTransparent();
        // This layout is only the page content returned to the host; the prompt itself is the
        // dialog built below.
        rootLayout = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_temporary_pay_alert_dialog", "layout"), null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, getResStyleId("PayDialog"));
        builder.setAlertMessage("为了保证你的财产安全，建议完善此账号的密码、手机号或邮箱。");
        builder.setPositiveButton("完善账号", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JaldaNixPlatform.getInstance().startAccountHome(mContext);
                goBack();
            }
        });
        builder.setNegativeButton("以后再说", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JaldaNixPlatform.getInstance().startFloatView(mContext);
                goBack();
            }
        });
        alertDialog = builder.create();
        // The cancel listener still catches other kinds of cancel, so leaving the dialog any way
        // ends the page.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                goBack();
            }
        });
        // Shown while the view is being built, so the prompt appears as soon as the page is
        // created.
        alertDialog.show();
        return rootLayout;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing closes the alert and leaves the page as well, so the alert is not kept behind
        // another screen.
        alertDialog.dismiss();
        goBack();
    }
}
