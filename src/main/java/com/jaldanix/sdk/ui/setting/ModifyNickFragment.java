/*
 * Edits the current account's nickname. The field starts with the stored nickname and the cursor
 * at its end. Confirm needs a network and an account. An unchanged trimmed nickname just goes
 * back. Otherwise mCorePlatform.updateNick is called, and the screen closes only when its callback
 * reports PLATFORM_ACCOUNT_UPDATE_SUCCESS.
 */
package com.jaldanix.sdk.ui.setting;

import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.ResponseCode;
import com.jaldanix.sdk.annotation.Tag;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.ui.BaseFragment;
import com.jaldanix.sdk.util.NetworkUtils;
import com.jaldanix.sdk.util.ViewInjector;

/**
 * 修改昵称的界面
 */
public class ModifyNickFragment extends BaseFragment {

  /**
   * 昵称输入框
   */
  @Tag(name = "lib_nick", value = "id")
  private EditText nickEditText;

  /**
   * 确认按钮
   */
  @Tag(name = "lib_confirm", value = "id")
  private Button confirmButton;

  private Account account;
  private String nick;

  @Override
  protected void onInitData() {
    // Snapshot taken at init; if it is null, confirm does nothing at all.
    account = mCorePlatform.getCurrentAccount(mContext);
    if (account != null) {
      nick = account.getNick();
    }
  }

  @Override
  protected View onInitView(View container) {

    View contentView = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_modifynick", "layout"), null);
    ViewInjector.injectViews(this, contentView);

    if (!TextUtils.isEmpty(nick)) {
      nickEditText.setText(nick);
      // Puts the cursor after the last character so typing appends.
      nickEditText.setSelection(nick.length());
    }

    confirmButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        if (NetworkUtils.getInstance(mContext).isNetworkAvailable()) {
          if (account == null) {
            return;
          }
          // Trimmed before comparing, so "Tom " against a stored "Tom" counts as unchanged and
          // sends nothing.
          String newNick = nickEditText.getText().toString().trim();

          if (newNick.equals(account.getNick())) {
            goBack();
          }else{

            // The new nickname is sent as typed after trimming; it may be empty.
            mCorePlatform.updateNick(mContext, newNick, new JaldaNixPlatform.OnAccountListener() {

            @Override
            public void onCallBack(int responseCode) {
                // Any other response code is ignored, leaving the screen open for another try.
                switch (responseCode) {
                  case ResponseCode.PLATFORM_ACCOUNT_UPDATE_SUCCESS:
                    goBack();
                    break;
                  default:
                    break;
                }
            }
            });
          }
        }
      }
    });

    return contentView;
  }

  @Override
  protected void onInitTitle(boolean isShowTitle) {
    super.onInitTitle(true);

    mTitleLayout.setTitle(getResString("ModifyNickFragment_1"));
  }
}
