/*
 * First step of binding a phone: the user enters a mobile number, which is trimmed and validated
 * before a background task sends a bind SMS. When that task succeeds, BindCodeFragment opens with
 * the number. The fromCancelBind argument decides whether the field starts with the device's own
 * number. Text and focus are saved and restored across configuration changes through the phone and
 * phoneFocused fields.
 */
package com.jaldanix.sdk.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.jaldanix.sdk.annotation.Tag;
import com.jaldanix.sdk.bean.ApiResult;
import com.jaldanix.sdk.http.PassportClient;
import com.jaldanix.sdk.ui.BaseFragment;
import com.jaldanix.sdk.ui.BaseResultAsyncTask;
import com.jaldanix.sdk.util.DeviceInfoUtil;
import com.jaldanix.sdk.util.NetworkUtils;
import com.jaldanix.sdk.util.StringUtils;
import com.jaldanix.sdk.util.ToastUtils;
import com.jaldanix.sdk.util.ViewInjector;

public class BindPhoneFragment extends BaseFragment {

  /**
   * CancelBindCodeFragment sets this to true so the user types a new number; Bundle.getBoolean
   * yields false when the key is missing.
   */
  private boolean fromCancelBind;
  /**
   * 手机输入框
   */
  @Tag(name = "lib_bind_account", value = "id")
  private EditText phoneEditText;

  /**
   * 确认按钮
   */
  @Tag(name = "lib_confirm", value = "id")
  private Button confirmButton;

  /**
   * Holds the trimmed input at confirm time, and the raw field text saved before a configuration
   * change.
   */
  private String phone;

  private boolean phoneFocused;

  @Override
  protected void onInitData() {
    if (getArguments() != null) {
      fromCancelBind = getArguments().getBoolean("fromCancelBind");
    }
  }

  @Override
  protected View onInitView(View container) {

    View contentView = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_bind", "layout"), null);
    ViewInjector.injectViews(this, contentView);

    phoneEditText.setHint(getResString("lib_input_phone"));

    // Prefilled only for a first-time bind, with whatever DeviceInfoUtil returns for this device.
    if (!fromCancelBind) {
      phoneEditText.setText(DeviceInfoUtil.getPhoneNumber(mContext));
    }
    confirmButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // Trimming means an input such as " 13800000000 " is validated and sent without the
        // spaces.
        phone = phoneEditText.getText().toString().trim();

        // Validation runs first, so its toasts appear even when offline; the network check runs
        // only for a valid number, and no task starts without a network.
        if (validatePhone(phone) && NetworkUtils.getInstance(mContext).isNetworkAvailable()) {
          // The argument 0 is passed to doInBackground, which ignores it.
          new SendPhoneCodeTask(mContext, phone).execute(0);
        }

      }
    });

    return contentView;
  }

  @Override
  protected void onInitTitle(boolean isShowTitle) {
    super.onInitTitle(true);

    mTitleLayout.setTitle(getResString("BindAuthFragment_2"));
  }

  /**
   * 屏幕旋转之前保存当前数据
   */
  @Override
  protected void saveDataBeforeConfigurationChanged() {
    super.saveDataBeforeConfigurationChanged();

    // Untrimmed text is saved here, unlike the confirm path; an empty field saves "".
    if (!TextUtils.isEmpty(phoneEditText.getText().toString())) {
      phone = phoneEditText.getText().toString();
    }
    else {
      phone = "";
    }

    phoneFocused = phoneEditText.isFocused();
  }

  /**
   * 屏幕旋转之后恢复以前的数据
   */
  @Override
  protected void restoreDataFromLastConfiguration() {
    super.restoreDataFromLastConfiguration();

    // An empty saved value leaves the field's current text untouched.
    if (!TextUtils.isEmpty(phone)) {
      phoneEditText.setText(phone);
    }

    if (phoneFocused) {
      phoneEditText.requestFocus();
    }
  }

  /**
   * 验证手机号是否合法
   */
  private boolean validatePhone(String phone) {
    boolean validateResult = true;

    // Empty and non-mobile input each show a different toast and return false; only input
    // StringUtils.isMobile accepts returns true, with no toast.
    if (StringUtils.isEmpty(phone)) {
      validateResult = false;
      ToastUtils.showToast(mContext, getResString("BindPhoneFragment_1"));
    }
    else if (StringUtils.isMobile(phone)) {
      validateResult = true;
    }
    else {
      validateResult = false;
      ToastUtils.showToast(mContext, getResString("BindPhoneFragment_2"));
    }

    return validateResult;
  }

  /**
   * Keeps its own copy of the number, which shadows the outer field, so later edits to that field
   * don't change what is sent or forwarded.
   */
  class SendPhoneCodeTask extends BaseResultAsyncTask {
    private String phone = "";

    public SendPhoneCodeTask(Context context, String phone) {
      super(context, getResString("BindPhoneFragment_3"));
      this.phone = phone;
    }

    protected ApiResult<?> fetchPhoneCode(Object... params) {
      PassportClient client = PassportClient.getInstance(mContext);
      return client.sendBindSms(phone, mCorePlatform.getCurrentAccount(mContext).getToken());
    }

    @Override
    protected void onSuccess(ApiResult<?> result) {
      // The number goes to BindCodeFragment under "account".
      Bundle bundle = new Bundle();
      bundle.putString("account", phone);
      switchFragment(BindCodeFragment.class, bundle);

    }

    @Override
    protected ApiResult<?> doInBackground(Object[] params) {
      return fetchPhoneCode(params);
    }

  }
}
