/*
 * Serves three flows chosen by the extra_fragment_type argument: registering a new account,
 * starting password recovery, and turning the current temporary account into a full one.
 * onInitData reads the arguments. onInitTitle and setupByFragmentType then set the title, the
 * hints and the visible fields from them. The confirm button validates the input and starts one of
 * three background tasks, each talking to PassportClient. Registration and conversion then fetch
 * user info and store it as the current account through AccountManager, while recovery moves on to
 * ForgotVerificationFragment with the entered account.
 */
package com.jaldanix.sdk.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldanix.sdk.CorePlatform;
import com.jaldanix.sdk.account.AccountManager;
import com.jaldanix.sdk.account.LoginHelper;
import com.jaldanix.sdk.annotation.Tag;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.bean.ApiResult;
import com.jaldanix.sdk.bean.OAuthToken;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.http.ErrorCodes;
import com.jaldanix.sdk.http.PassportClient;
import com.jaldanix.sdk.ui.BaseFragment;
import com.jaldanix.sdk.ui.BaseResultAsyncTask;
import com.jaldanix.sdk.ui.gamedata.AccountHomeFragment;
import com.jaldanix.sdk.util.DeviceInfoUtil;
import com.jaldanix.sdk.util.NetworkUtils;
import com.jaldanix.sdk.util.StringUtils;
import com.jaldanix.sdk.util.ToastUtils;
import com.jaldanix.sdk.util.ViewInjector;

// 注册、找回密码及临时账号绑定界面
public class RegisterResetFragment extends BaseFragment {
	/**
	 * Passed to RegisterTask.execute, but requestInBackground never reads its args.
	 */
	private static final int TYPE_EMAIL = 0;
	private static final int TYPE_PHONE = 1;

	@Tag(name = "lib_temp_update_tip", value = "id")
	private TextView tempUpdateTip;
	@Tag(name = "lib_account", value = "id")
	private EditText accountInput;
	@Tag(name = "lib_password", value = "id")
	private EditText passwordInput;
	@Tag(name = "lib_confirm", value = "id")
	private Button confirmButton;

	/**
	 * Only the account field and its focus survive a configuration change; the password is not
	 * kept.
	 */
	private String savedAccountText;
	private boolean inputFocused;

	/**
	 * Both are read from the fragment arguments in onInitData and keep Java's default 0 when no
	 * arguments are given.
	 */
	private int fragmentType;
	private int updateAccountType;

	@Override
	protected void saveDataBeforeConfigurationChanged() {
		super.saveDataBeforeConfigurationChanged();
		// An empty field is stored as an empty string, so restoreDataFromLastConfiguration skips
		// setText and leaves the new view's text alone.
		if (!TextUtils.isEmpty(accountInput.getText().toString())) {
			savedAccountText = accountInput.getText().toString();
		} else {
			savedAccountText = "";
		}
		inputFocused = accountInput.isFocused();
	}

	@Override
	protected void restoreDataFromLastConfiguration() {
		super.restoreDataFromLastConfiguration();
		if (!TextUtils.isEmpty(savedAccountText)) {
			accountInput.setText(savedAccountText);
		}
		if (inputFocused) {
			accountInput.requestFocus();
		}
	}

	@Override
	protected void onInitData() {

		if (getArguments() != null) {

			fragmentType = getArguments().getInt(
					"extra_fragment_type");
			updateAccountType = getArguments().getInt(
					"update_temp_account_type");

		}

	};

	@Override
	protected void onInitTitle(boolean isShowTitle) {
		// The passed flag is ignored and the title bar is always shown; an update type other than
		// bind phone or bind email leaves the title unset.
		super.onInitTitle(true);
		switch (fragmentType) {
		case ActivityRegister.TYPE_UPDATE_TEMP_ACCOUNT:

			switch (updateAccountType) {
			case ResourceUtils.TYPE_BIND_PHONE:
				mTitleLayout.setTitle(getResString("SendEmailOrPhoneFragment_4"));
				break;
			case ResourceUtils.TYPE_BIND_EMAIL:
				mTitleLayout.setTitle(getResString("SendEmailOrPhoneFragment_3"));
				break;
			}
			break;
		case ActivityRegister.TYPE_REGISTER:
			mTitleLayout.setTitle(getResString("SendEmailOrPhoneFragment_1"));
			break;
		case ActivityRegister.TYPE_FORGET_PASSWORD:
			mTitleLayout.setTitle(getResString("SendEmailOrPhoneFragment_2"));
			break;
		}

	}

	@Override
	protected View onInitView(View rootView) {
		View view = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_register_reset", "layout"),
				null);
		// Injection fills the @Tag fields from the inflated view, so it must run before
		// setupByFragmentType, which dereferences them.
		ViewInjector.injectViews(this, view);
		setupByFragmentType();
		return view;
	}

	private void setupByFragmentType() {

		switch (fragmentType) {
		case ActivityRegister.TYPE_REGISTER:
			accountInput.setHint(getResString("lib_input_email_or_phone"));
			tempUpdateTip.setVisibility(View.GONE);
			break;
		case ActivityRegister.TYPE_FORGET_PASSWORD:
			accountInput.setHint(getResString("SendEmailOrPhoneFragment_forget_pwd_hint"));
			confirmButton.setText(getResString("lib_confirm_next"));
			// Recovery needs only the account, so the password field is hidden and is not
			// validated for this type.
			passwordInput.setVisibility(View.GONE);
			tempUpdateTip.setVisibility(View.GONE);
			break;
		case ActivityRegister.TYPE_UPDATE_TEMP_ACCOUNT:
			tempUpdateTip.setVisibility(View.VISIBLE);
			switch (updateAccountType) {
			case ResourceUtils.TYPE_BIND_PHONE:
				// Phone binding prefills the field with the number DeviceInfoUtil reads from the
				// device; email binding leaves the field as it is.
				accountInput.setText(DeviceInfoUtil.getPhoneNumber(mContext));
				accountInput.setHint(getResString("SendEmailOrPhoneFragment_6"));
				break;
			case ResourceUtils.TYPE_BIND_EMAIL:
				accountInput.setHint(getResString("SendEmailOrPhoneFragment_5"));
				break;
			}
			break;
		}

		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields are trimmed, so input made only of spaces counts as empty in the
				// checks below.
				String account = accountInput.getText().toString().trim();
				String password = passwordInput.getText().toString().trim();
				// Without a network the click does nothing further in this listener.
				if (NetworkUtils.getInstance(mContext).isNetworkAvailable()) {
					switch (fragmentType) {
					case ActivityRegister.TYPE_REGISTER:

						if (validateAccount(account)
								&& validatePassword(password)) {
							new RegisterTask(account, password).execute(TYPE_EMAIL);
						}

						break;
					case ActivityRegister.TYPE_FORGET_PASSWORD:
						// 此处传进去的account有可能是手机号码，也可能是邮箱

						if (TextUtils.isEmpty(account)) {
							ToastUtils.showToast(mContext,
									getResString("SendEmailOrPhoneFragment_14"));
							return;
						}

						// Unlike validateAccount, recovery accepts either an email or a mobile
						// number.
						if (!StringUtils.isEmail(account)
								&& !StringUtils.isMobile(account)) {
							ToastUtils.showToast(
									getActivity(),
									getResString("lib_toast_format_error"));
							return;
						}

						new CheckAccountTask(account).execute(0);

						break;
					case ActivityRegister.TYPE_UPDATE_TEMP_ACCOUNT: // 绑定邮箱或手机

						if (validateAccount(account)
								&& validatePassword(password)) {
							new ModifyPasswordTask(account, password).execute(0);
						}
						break;
					}
				}
			}
		});
	}

	/**
	 * Shows a toast and returns false on the first failed rule: empty first, then anything
	 * StringUtils.isEmail rejects, so a mobile number fails here.
	 */
	private boolean validateAccount(String account) {
		if (TextUtils.isEmpty(account)) {
			ToastUtils.showToast(mContext, getResString("SendEmailOrPhoneFragment_7"));
			return false;
		}
		if (!StringUtils.isEmail(account)) {
			ToastUtils.showToast(mContext, getResString("SendEmailOrPhoneFragment_8"));
			return false;
		}
		return true;
	}

	/**
	 * Only emptiness is checked; no length or strength rule applies.
	 */
	private boolean validatePassword(String password) {
		if (TextUtils.isEmpty(password)) {
			ToastUtils.showToast(mContext, getResString("SendEmailOrPhoneFragment_13"));
			return false;
		}
		return true;
	}

	/**
	 * Converts the current guest account into a registered one with the entered credentials and
	 * refreshes the stored account; on success the screen moves to AccountHomeFragment.
	 */
	private class ModifyPasswordTask extends BaseResultAsyncTask {
		private String password;
		private String account;

		public ModifyPasswordTask(String account, String password) {
			super(mContext, getResString("SendEmailOrPhoneFragment_9"));
			this.account = account;
			this.password = password;
		}

		protected ApiResult requestInBackground(Object... args) {

			// Returned unchanged when there is no current account or it has no token, so the
			// caller then gets a fresh ApiResult rather than a server reply.
			ApiResult result = new ApiResult();

			Account accountInfo = CorePlatform.getInstance()
					.getCurrentAccount(mContext);

			if (accountInfo != null
					&& !TextUtils.isEmpty(accountInfo.getToken())) {
				PassportClient client = PassportClient.getInstance(mContext);

				result = client.guestToUser(account, password,
						accountInfo.getToken());

				// User info is fetched only after a successful conversion, and it reuses the guest
				// token.
				if (result.getCode() == ErrorCodes.SUCCESS) {
					ApiResult userInfoResult = client.getUserInfo(accountInfo
							.getToken());
					// A failing or empty user-info reply is returned in place of the conversion
					// result, so the caller sees the later failure.
					if (userInfoResult.getCode() != 0
							|| userInfoResult.getResult() == null) {
						return userInfoResult;
					}
					if (userInfoResult.getResult() instanceof Account) {
						Account newAccountInfo = (Account) userInfoResult
								.getResult();
						// The user-info reply is given the old token, and its platform is derived
						// from the new guest flag through booleanToShort before it becomes the
						// current account.
						newAccountInfo.setToken(accountInfo.getToken());
						newAccountInfo.setPlatform(ResourceUtils
								.booleanToShort(newAccountInfo.isGuest()));
						AccountManager.getInstance().setCurrentAccount(
								mContext, newAccountInfo);
						return userInfoResult;
					}
				}

			}

			// Reached when the account or token is missing, when the conversion fails, or when
			// user info is not an Account.
			return result;
		}

		@Override
		protected void onSuccess(ApiResult result) {
			// 成功转换成正式用户
			switchFragment(AccountHomeFragment.class, null);
		}

		@Override
		protected ApiResult doInBackground(Object... args) {
			// Forwards to requestInBackground so the request logic sits in one method; the other
			// tasks here follow the same pattern.
			return requestInBackground(args);
		}

	}

	private class CheckAccountTask extends BaseResultAsyncTask {
		private String account;

		public CheckAccountTask(String account) {
			super(mContext, getResString("SendEmailOrPhoneFragment_10"));
			this.account = account;
		}

		/**
		 * Asks the server to begin password recovery for the entered email or number.
		 */
		protected ApiResult requestInBackground(Object... args) {

			PassportClient client = PassportClient.getInstance(mContext);

			return client.findPassword(account);
		}

		@Override
		protected void onSuccess(ApiResult result) {
			Bundle bundle = new Bundle();
			// The account is handed on under the key account so the verification screen knows
			// which account it is handling.
			bundle.putString("account", account);
			switchFragment(ForgotVerificationFragment.class, bundle);
		}

		@Override
		protected void onFinish(ApiResult<?> result) {
			super.onFinish(result);
		}

		@Override
		protected ApiResult doInBackground(Object... args) {
			return requestInBackground(args);
		}
	}

	/**
	 * Registers with the entered credentials and, when it can, makes the new account current
	 * straight away.
	 */
	private class RegisterTask extends BaseResultAsyncTask {

		private String account;
		private String password;

		public RegisterTask(String account, String password) {
			super(mContext, getResString("SendEmailOrPhoneFragment_9"));
			this.account = account;
			this.password = password;
		}

		protected ApiResult requestInBackground(Object... args) {

			ApiResult registerResult;

			PassportClient client = PassportClient.getInstance(mContext);

			// registerByEmail is called for every account given, while the follow-up below runs
			// only when the account is an email.
			registerResult = client.registerByEmail(account, password);

			if (StringUtils.isEmail(account)) {
				// The result is cast to OAuthToken here, so a successful reply with a non-null
				// result must carry that type.
				if (registerResult.getCode() == ErrorCodes.SUCCESS
						&& registerResult.getResult() != null) {
					String token = ((OAuthToken) registerResult.getResult())
							.getToken();

					if (!StringUtils.isEmpty(token)) {
						// The registration token fetches the profile; only a successful reply
						// holding an Account becomes current, with the token and platform set as
						// in ModifyPasswordTask.
						ApiResult userInfoResult = client.getUserInfo(token);
						if (userInfoResult.getCode() == ErrorCodes.SUCCESS
								&& userInfoResult.getResult() != null) {
							if (userInfoResult.getResult() instanceof Account) {
								Account newAccountInfo = (Account) userInfoResult
										.getResult();
								newAccountInfo.setToken(token);
								newAccountInfo
										.setPlatform(ResourceUtils
												.booleanToShort(newAccountInfo
														.isGuest()));
								AccountManager.getInstance().setCurrentAccount(
										mContext, newAccountInfo);
							}
						}
					}

				}
			}

			// The registration result is returned whatever the user-info step did, so a failed
			// profile fetch still reports the registration's own code.
			return registerResult;
		}

		@Override
		protected void onSuccess(ApiResult result) {
			// the new account is current: the login ends as a success
			LoginHelper.getInstance().onLoginSuccess(mContext);
		}

		@Override
		protected ApiResult doInBackground(Object... args) {
			return requestInBackground(args);
		}
	}

}
