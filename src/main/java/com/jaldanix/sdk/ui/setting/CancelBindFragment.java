/*
 * Shows the account's bound phone or email with the nickname, in one of two modes set by
 * bindEmailOrPhoneState. After BindCodeFragment it shows the success mode: a reminder and a red
 * confirm button back to FragmentSetting. From FragmentSetting it shows the change mode, whose
 * button sends a check SMS via SendEmailCodeTask and then opens CancelBindCodeFragment. The image
 * depends on email versus phone, orientation and mode. Back always returns to FragmentSetting.
 */
package com.jaldanix.sdk.ui.setting;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldanix.sdk.annotation.Tag;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.bean.ApiResult;
import com.jaldanix.sdk.http.PassportClient;
import com.jaldanix.sdk.ui.BaseFragment;
import com.jaldanix.sdk.ui.BaseResultAsyncTask;
import com.jaldanix.sdk.util.NetworkUtils;
import com.jaldanix.sdk.util.StringUtils;
import com.jaldanix.sdk.util.ViewInjector;

public class CancelBindFragment extends BaseFragment {

  @Tag(name = "bind_remind_info_layout", value = "id")
  private View bindRemindInfoLayout;

  @Tag(name = "lib_cancle_bind_imageview", value = "id")
  private ImageView cancelBindImageView;

  @Tag(name = "bind_remind_info", value = "id")
  private TextView bindRemindInfo;

  @Tag(name = "lib_nickname", value = "id")
  private TextView nicknameTextView;

  @Tag(name = "lib_bind_account", value = "id")
  private TextView bindAccountTextView;

  @Tag(name = "lib_bind_tips", value = "id")
  private TextView bindTipsTextView;

  @Tag(name = "lib_change_bind", value = "id")
  private Button changeBindButton;

  /**
   * Holds the "account" argument, which may be a phone number or an email address; it stays null
   * when there are no arguments.
   */
  private String phone;
  /**
   * Snapshot taken in onInitData; SendEmailCodeTask takes its token from here, not from a fresh
   * lookup.
   */
  private Account account;

  /**
   * False when the argument is absent, as in FragmentSetting's phone row, which selects change
   * mode.
   */
  private boolean bindEmailOrPhoneState;

  @Override
  protected void onInitData() {
    // Landscape and portrait use different layouts, which is why refreshBindViews reads the
    // orientation each time it runs.
    setIsSameLayoutBetweenLandAndPort(false);
    account = mCorePlatform.getCurrentAccount(mContext);
    if (getArguments() != null) {
      phone = getArguments().getString("account");
      bindEmailOrPhoneState = getArguments().getBoolean("bindEmailOrPhoneState");
    }
  }

  @Override
  protected View onInitView(View container) {

    View contentView = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_cancel_bind", "layout"), null);
    ViewInjector.injectViews(this, contentView);
    refreshBindViews();
    return contentView;
  }

  @Override
  protected void onInitTitle(boolean isShowTitle) {
    super.onInitTitle(true);
    if (StringUtils.isEmail(phone)) {
      mTitleLayout.setTitle(getResString("BindAuthFragment_1"));
    } else {
      mTitleLayout.setTitle(getResString("BindAuthFragment_2"));
    }
  }

  private void refreshBindViews() {
    // Success mode: the reminder is shown and the button only navigates.
    if (bindEmailOrPhoneState) {
      bindRemindInfoLayout.setVisibility(View.VISIBLE);
      changeBindButton.setBackgroundResource(getResDrawableId("lib_button_red_background"));
      changeBindButton.setText(getResString("lib_confirm"));
      changeBindButton.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          // Has the same effect as goBack, so confirm and back lead to the same place.
          CancelBindFragment.this.switchFragment(FragmentSetting.class, null, true);
        }
      });
    } else {
      // The change label depends on whether the value looks like an email address.
      if (StringUtils.isEmail(phone)) {
        changeBindButton.setText(getResString("lib_change_email"));
      } else {
        changeBindButton.setText(getResString("lib_change_phone"));
      }
      bindRemindInfoLayout.setVisibility(View.GONE);
      changeBindButton.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          // Without a network, tapping does nothing.
          if (NetworkUtils.getInstance(mContext).isNetworkAvailable()) {
            new SendEmailCodeTask(mContext).executeInParallel();
          }
        }
      });
    }
    // With no current account, the nickname view keeps its layout text.
    if (account != null) {
      // The nickname, escaped, fills the "%s" placed after the resource text, inside a coloured
      // font tag rendered as HTML.
      nicknameTextView.setText(Html.fromHtml(String.format(getResString("lib_bind_account") + "<font color = '#d45c51'>%s</font>", TextUtils.htmlEncode(account.getNick()))));
    }

    // Email values fill the account text first, then pick the image by orientation and mode.
    if (StringUtils.isEmail(phone)) {
      bindAccountTextView.setText(phone);
      // Portrait is used for any orientation other than landscape.
      boolean isLandscape = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
      if (isLandscape) {
        if (bindEmailOrPhoneState) {
          cancelBindImageView.setBackgroundResource(getResDrawableId("lib_phone_success_bind_land"));
        } else {
          cancelBindImageView.setBackgroundResource(getResDrawableId("lib_mail_change_bind_land"));
        }

      } else {
        if (bindEmailOrPhoneState) {
          cancelBindImageView.setBackgroundResource(getResDrawableId("lib_phone_success_bind_port"));
        } else {
          cancelBindImageView.setBackgroundResource(getResDrawableId("lib_mail_change_bind_port"));
        }
      }
      bindTipsTextView.setText(getResString("lib_bind_email_tips"));
    } else {
      boolean isLandscape = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
      if (isLandscape) {
        if (bindEmailOrPhoneState) {
          cancelBindImageView.setBackgroundResource(getResDrawableId("lib_phone_success_bind_land"));
        } else {
          cancelBindImageView.setBackgroundResource(getResDrawableId("lib_phone_change_bind_land"));
        }

      } else {
        if (bindEmailOrPhoneState) {
          cancelBindImageView.setBackgroundResource(getResDrawableId("lib_phone_success_bind_port"));
        } else {
          cancelBindImageView.setBackgroundResource(getResDrawableId("lib_phone_change_bind_port"));
        }
      }
      bindAccountTextView.setText(phone);
      bindTipsTextView.setText(getResString("lib_bind_phone_tips"));
    }
  }

  @Override
  protected void goBack() {
    // Returns to settings rather than to whichever screen opened this one.
    switchFragment(FragmentSetting.class, null, true);
  }

  class SendEmailCodeTask extends BaseResultAsyncTask {

    public SendEmailCodeTask(Context context) {
      super(context, getResString("BindEmailFragment_3"));
    }

    protected ApiResult<?> fetchCheckCode(Object... params) {
      PassportClient client = PassportClient.getInstance(mContext);
      ApiResult<?> result = new ApiResult<Object>();
      // Only a mobile value sends the check SMS; an email value yields an empty ApiResult with no
      // request.
      if (StringUtils.isMobile(phone)) {
        result = client.sendCheckMobileSms(account.getToken());
      }
      return result;
    }

    @Override
    protected void onSuccess(ApiResult<?> result) {
      // Forwards the same value so CancelBindCodeFragment's mobile checks pass.
      Bundle bundle = new Bundle();
      bundle.putString("account", phone);
      switchFragment(CancelBindCodeFragment.class, bundle);
    }

    @Override
    protected ApiResult<?> doInBackground(Object[] params) {
      return fetchCheckCode(params);
    }

  }
}
