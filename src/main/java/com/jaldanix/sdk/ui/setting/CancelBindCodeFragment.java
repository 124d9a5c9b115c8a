/*
 * Checks that the user owns the currently bound phone before changing it. requestSendCode has an
 * SMS sent to the account's bound number, and requestVerifyCode checks the entered code; neither
 * sends the number itself, only the token. onVerifyResult opens BindPhoneFragment with
 * fromCancelBind set, and back press asks for confirmation first.
 */
package com.jaldanix.sdk.ui.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.jaldanix.sdk.bean.ApiResult;
import com.jaldanix.sdk.http.PassportClient;
import com.jaldanix.sdk.ui.SmsVerificationFragment;
import com.jaldanix.sdk.util.StringUtils;

public class CancelBindCodeFragment extends SmsVerificationFragment {

  @Override
  protected void onInitTitle(boolean isShowTitle) {
    super.onInitTitle(true);
    if (StringUtils.isEmail(account)) {
      mTitleLayout.setTitle(getResString("CancelBindAuthFragment_1"));
    } else {
      mTitleLayout.setTitle(getResString("CancelBindAuthFragment_2"));
    }
  }

  @Override
  protected ApiResult<?> requestVerifyCode(String phone, String verificationCode) {
    PassportClient client = PassportClient.getInstance(mContext);
    ApiResult<?> result = new ApiResult<Object>();
    if (TextUtils.isEmpty(phone)) {
      return result;
    }
    // The phone value only gates the request; the server is sent just the code and the account
    // token.
    if (StringUtils.isMobile(phone)) {
      result = client.checkUserMobileCode(verificationCode, mCorePlatform.getCurrentAccount(mContext).getToken());
    }
    return result;
  }

  @Override
  protected void onVerifyResult(ApiResult<?> result, String phone, String verificationCode) {
    // For a value that is not a mobile number, nothing happens and this screen stays.
    if (StringUtils.isMobile(phone)) {
      Bundle bundle = new Bundle();
      bundle.putBoolean("fromCancelBind", true);
      switchFragment(BindPhoneFragment.class, bundle);
    }
  }

  @Override
  protected ApiResult<?> requestSendCode(String phone) {
    PassportClient client = PassportClient.getInstance(mContext);
    ApiResult<?> result = new ApiResult<Object>();
    if (TextUtils.isEmpty(phone)) {
      return result;
    }
    if (StringUtils.isMobile(phone)) {
      // The SMS goes to the number the server holds for the token, not to the phone argument.
      result = client.sendCheckMobileSms(mCorePlatform.getCurrentAccount(mContext).getToken());
    }
    return result;
  }

  @Override
  public void onBackPressed() {
    // Back press goes back only when the positive button is chosen; the negative button's listener
    // does nothing.
    showConfirmDialog(getResString("lib_ensure_to_quit"), getResString("lib_alert_dialog_positive_text"), new OnClickListener() {

      @Override
      public void onClick(View v) {
        goBack();
      }
    }, getResString("lib_alert_dialog_negative_text"), new OnClickListener() {

      @Override
      public void onClick(View v) {

      }
    });
  }
}
