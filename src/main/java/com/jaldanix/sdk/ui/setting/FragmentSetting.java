/*
 * Account settings screen. It shows the current account's avatar, email, nickname and phone, and
 * its rows lead to the nickname, password and phone screens. It also handles logout and changing
 * the avatar through PhotoSelector and onActivityResult. It registers as an AccountDataListener in
 * onInitData and unregisters in onDetach, redrawing on updates and in onResume. On onStart it
 * fetches fresh user info until one refresh has stored an Account; the showDialog argument opens
 * the photo selector after that refresh.
 */
package com.jaldanix.sdk.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.account.AccountManager;
import com.jaldanix.sdk.account.LoginHelper;
import com.jaldanix.sdk.annotation.Tag;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.bean.ApiResult;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.http.ImageLoader;
import com.jaldanix.sdk.http.PassportClient;
import com.jaldanix.sdk.ui.BaseFragment;
import com.jaldanix.sdk.ui.BaseResultAsyncTask;
import com.jaldanix.sdk.ui.PhotoSelector;
import com.jaldanix.sdk.util.Logger;
import com.jaldanix.sdk.util.StringUtils;
import com.jaldanix.sdk.util.ViewInjector;

public class FragmentSetting extends BaseFragment implements AccountManager.AccountDataListener {

  /*Avatar RelativeLayout*/
  @Tag(name = "lib_rl_avatar", value = "id")
  private RelativeLayout mAvatarLayout;

  /*Avatar ImageView*/
  @Tag(name = "lib_setting_avatar", value = "id")
  private ImageView mAvatarImageView;

  /*Nickname RelativeLayout*/
  @Tag(name = "lib_rl_name", value = "id")
  private RelativeLayout mNameLayout;

  /*Email LinearLayout*/
  @Tag(name = "lib_rl_email", value = "id")
  private LinearLayout mEmailLayout;

  /*Email TextView*/
  @Tag(name = "lib_email", value = "id")
  private TextView mEmailTextView;

  /*Nickname TextView*/
  @Tag(name = "lib_nickname", value = "id")
  private TextView mNicknameTextView;

  /*Modify password relative layout*/
  @Tag(name = "lib_rl_modifypwd", value = "id")
  private RelativeLayout mModifyPwdLayout;

  /*Phone RelativeLayout*/
  @Tag(name = "lib_rl_phone", value = "id")
  private RelativeLayout mPhoneLayout;

  /*Phone TextView*/
  @Tag(name = "lib_phone", value = "id")
  private TextView mPhoneTextView;

  /*Button to logout*/
  @Tag(name = "lib_logout", value = "id")
  private Button mLogoutCurrentAccount;


  /*Show the photo selector once the account data has been refreshed*/
  private boolean isShowDialog = false;

  /*Indicate the account data has been refreshed or not*/
  private boolean isDataRefreshed = false;

  @Override
  protected void onInitData() {
    setIsSameLayoutBetweenLandAndPort(false);
    // Paired with the removal in onDetach, so updates from other screens redraw this one while it
    // is attached.
    AccountManager.getInstance().addAccountDataListener(this);

    if (getArguments() != null) {
      isShowDialog = getArguments().getBoolean("showDialog", false);
    }

    // Created here because the avatar click set up in onInitView and onActivityResult both use it.
    mPhotoSelector = new PhotoSelector(mContext);
  }

  @Override
  protected View onInitView(View container) {

    View contentView = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_setting", "layout"), null);
    ViewInjector.injectViews(this, contentView);

    setViewActions();
    // First drawn from the cached account; RefreshAccountTask later replaces it with server data.
    setViewData(mCorePlatform.getCurrentAccount(mContext));

    return contentView;
  }

  @Override
  protected void onInitTitle(boolean isShowTitle) {
    super.onInitTitle(true);
    mTitleLayout.setTitle(getResString("SettingFragment_1"));
  }

  @Override
  public void onStart() {
    super.onStart();
    // Repeats on each onStart until a fetched Account has been stored, so an empty result retries
    // on a later start.
    if (!isDataRefreshed) {
      new RefreshAccountTask().execute(0);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Redraws on return from child screens, for example after the nickname changes.
    setViewData(mCorePlatform.getCurrentAccount(mContext));
  }

  @Override
  public void onDetach() {
    super.onDetach();
    AccountManager.getInstance().removeAccountDataListener(this);
  }

  @Override
  public void onAccountDataUpdate(Account account) {
    setViewData(account);
  }

  private void setViewData(Account account) {
    if (account != null) {
      // Empty avatar, email or nickname values leave the views as they were; only phone has a
      // fallback, the "not bound" text.
      if (!StringUtils.isEmpty(account.getAvatar())) {
        ImageLoader.getInstance(mContext).loadImage(mAvatarImageView, account.getAvatar());
      }
      if (!StringUtils.isEmpty(account.getEmail())) {
        mEmailTextView.setText(account.getEmail());
      }

      if (!StringUtils.isEmpty(account.getNick())) {
        mNicknameTextView.setText(account.getNick());
      }
      if (!StringUtils.isEmpty(account.getPhone())) {
        mPhoneTextView.setText(account.getPhone());
      } else {

        mPhoneTextView.setText(getResString("lib_not_bind"));
      }
    }
  }

  private void setViewActions() {
    mLogoutCurrentAccount.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // Logs out, then opens the login UI, as the account centre's exit does.
        JaldaNixPlatform.getInstance().logoutAccount(mContext);
        LoginHelper.getInstance().startLoginActivity(mContext);
      }
    });
    mAvatarLayout.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        mPhotoSelector.show();
      }
    });

    mNameLayout.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        switchFragment(ModifyNickFragment.class, null);
      }
    });

    mModifyPwdLayout.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // With no current account, the tap does nothing.
        if (mCorePlatform.getCurrentAccount(mContext) == null) {
          return;
        }
        switchFragment(ModifyPasswordFragment.class, null);
      }
    });

    mPhoneLayout.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        Account account = mCorePlatform.getCurrentAccount(mContext);
        if (account == null) {
          return;
        }
        // An account with no phone goes to BindPhoneFragment, prefilled with the device number. A
        // bound phone opens CancelBindFragment in change mode, because bindEmailOrPhoneState isn't
        // passed.
        if (StringUtils.isEmpty(account.getPhone())) {
          switchFragment(BindPhoneFragment.class, null);
        } else {
          Bundle bundle = new Bundle();
          bundle.putString("account", account.getPhone());
          switchFragment(CancelBindFragment.class, bundle);
        }
      }
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The selector dialog is dismissed for every result, including cancelled ones.
    mPhotoSelector.dismissDialog();
    if (resultCode == Activity.RESULT_OK) {
      // Request code 10 goes to uploadAvatar; every other successful result goes to the selector's
      // crop handling.
      if (requestCode == 10) {
        uploadAvatar(data);
      } else {
        mPhotoSelector.handleCropResult(requestCode, data);
      }
    }
  }

  private void uploadAvatar(Intent dataIntent) {
    // Reads the file path from the "save-path" extra; the null callback means this screen is not
    // told the upload's outcome.
    String filePath = dataIntent.getStringExtra("save-path");
    Logger.debug("filePath:" + filePath);
    mCorePlatform.uploadAvatar(mContext, filePath, null);
  }

  private class RefreshAccountTask extends BaseResultAsyncTask {

    public RefreshAccountTask() {
      super(FragmentSetting.this.mContext, getResString("lib_refresh_user_info"), true);
    }

    @Override
    protected ApiResult<?> doInBackground(Object... params) {
      return fetchAccount(params);
    }

    protected ApiResult fetchAccount(Object... params) {
      PassportClient client = PassportClient.getInstance(mContext);
      // Raw types: the result may hold any object, so onSuccess checks its type.
      ApiResult result = new ApiResult();
      // No account or an empty token skips the request and returns an empty ApiResult, which holds
      // no Account.
      Account current = mCorePlatform.getCurrentAccount(mContext);
      if (current != null && !StringUtils.isEmpty(current.getToken())) {
        result = client.getUserInfo(current.getToken());
      }
      return result;
    }

    @Override
    protected void onSuccess(ApiResult result) {
      // instanceof is already false for null, so only an Account result is applied.
      if (result.getResult() != null && result.getResult() instanceof Account) {
        Account account = (Account) result.getResult();
        // The token is copied from the account held before the refresh onto the fetched one. The
        // platform field comes from the guest flag through ResourceUtils.booleanToShort.
        account.setToken(mCorePlatform.getCurrentAccount(mContext).getToken());
        account.setPlatform(ResourceUtils.booleanToShort(account.isGuest()));

        // Stored before notifying, so listeners that read the current account see the new data.
        AccountManager.getInstance().setCurrentAccount(mContext, account);
        AccountManager.getInstance().notifyAccountDataUpdate(account);
        isDataRefreshed = true;
      }
      // The selector opens whenever onSuccess runs with the flag set, even if no Account came
      // back.
      if (isShowDialog) {
        mPhotoSelector.show();
      }
    }
  }
}
