/*
 * Second step of binding a mobile number, filling SmsVerificationFragment's hooks. requestSendCode
 * asks the server for a bind SMS, and requestVerifyCode submits the number with the entered code;
 * both use the current account's token. onVerifyResult writes the number onto the current account,
 * in the database and through AccountManager, then opens CancelBindFragment in its just-bound
 * state.
 */
package com.jaldanix.sdk.ui.setting;

import android.os.Bundle;
import android.text.TextUtils;

import com.jaldanix.sdk.account.AccountManager;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.bean.ApiResult;
import com.jaldanix.sdk.db.AccountDBManager;
import com.jaldanix.sdk.http.PassportClient;
import com.jaldanix.sdk.ui.SmsVerificationFragment;
import com.jaldanix.sdk.util.StringUtils;

public class BindCodeFragment extends SmsVerificationFragment {

  @Override
  protected void onInitTitle(boolean isShowTitle) {
    super.onInitTitle(true);

    // The title depends only on whether the inherited account value looks like an email address; a
    // phone number gets the second title.
    if (StringUtils.isEmail(account)) {
      mTitleLayout.setTitle(getResString("BindAuthFragment_1"));
    } else {
      mTitleLayout.setTitle(getResString("BindAuthFragment_2"));
    }
  }

  @Override
  protected ApiResult<?> requestVerifyCode(String phone, String verificationCode) {
    PassportClient client = PassportClient.getInstance(mContext);
    ApiResult<?> result = new ApiResult<Object>();
    // Empty input returns a fresh, empty ApiResult and sends nothing; input that is not a mobile
    // number falls through to the same empty result.
    if (TextUtils.isEmpty(phone)) {
      return result;
    }
    if (StringUtils.isMobile(phone)) {
      result = client.bindMobile(phone, verificationCode, mCorePlatform.getCurrentAccount(mContext).getToken());

    }
    return result;
  }

  @Override
  protected void onVerifyResult(ApiResult<?> result, String phone, String verificationCode) {
    Account currentAccount = mCorePlatform.getCurrentAccount(mContext);
    if (currentAccount != null) {

      // Only a mobile number is written onto the account, but the AccountManager update and the
      // navigation below still run.
      if (StringUtils.isMobile(phone)) {
        currentAccount.setPhone(phone);
        mCorePlatform.setCurrentAccount(currentAccount);
        AccountDBManager.getInstance(mContext).updatePhone(currentAccount);
      }
      AccountManager.getInstance().setCurrentAccount(mContext, currentAccount);
      // Listeners such as FragmentSetting redraw from this account, so its phone row shows the new
      // number.
      AccountManager.getInstance().notifyAccountDataUpdate(currentAccount);

      Bundle bundle = new Bundle();
      bundle.putString("account", phone);
      // True makes CancelBindFragment show its success layout, whose button returns to
      // FragmentSetting.
      bundle.putBoolean("bindEmailOrPhoneState", true);
      switchFragment(CancelBindFragment.class, bundle);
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
      result = client.sendBindSms(phone, mCorePlatform.getCurrentAccount(mContext).getToken());
    }
    return result;
  }
}
