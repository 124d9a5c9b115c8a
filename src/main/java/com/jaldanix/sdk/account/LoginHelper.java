/*
 * Drives the SDK's login paths: automatic login from the current account's token, guest login,
 * login with a stored temp account, and password login, plus opening the login screens. Each path
 * gets a token and asks PassportClient for the user profile with it. It then copies the token onto
 * the returned Account, sets the account's platform from isGuest and publishes it through
 * AccountManager.setCurrentAccount. fetchAccount joins these paths by falling back to guest login
 * for accounts whose platform is -1.
 */
package com.jaldanix.sdk.account;

import android.content.Context;
import android.text.TextUtils;

import com.lanbedor.main.DynamicFixManager;
import com.jaldanix.sdk.CorePlatform;
import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.bean.ApiResult;
import com.jaldanix.sdk.bean.GuestResult;
import com.jaldanix.sdk.bean.OAuthToken;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.db.AccountDBManager;
import com.jaldanix.sdk.http.ErrorCodes;
import com.jaldanix.sdk.http.PassportClient;
import com.jaldanix.sdk.ui.login.ActivityLogin;
import com.jaldanix.sdk.ui.login.ActivityStartAccount;
import com.jaldanix.sdk.ui.login.LocalLoginFragment;
import com.jaldanix.sdk.util.StringUtils;
import com.jaldanix.sdk.util.ToastUtils;

public class LoginHelper {

	private static LoginHelper instance = new LoginHelper();

	/**
	 * Same pattern as the other singletons: each call keeps whatever DynamicFixManager returns for
	 * the stored instance.
	 */
	public static LoginHelper getInstance() {
		instance = DynamicFixManager.getInstance().resolveFix(instance);
		return instance;
	}

	/**
	 * Returns 1 only when the current account has a token and the server returns an Account for
	 * it; every other case, including a failed request, returns 0 and publishes nothing.
	 */
	public Short autoLogin(Context context) {
		Account lastLogin = CorePlatform.getInstance().getCurrentAccount(context);
		if (lastLogin != null && !TextUtils.isEmpty(lastLogin.getToken())) {
			PassportClient client = PassportClient.getInstance(context);
			ApiResult<?> result = client.getUserInfo(lastLogin.getToken());
			if (result.getCode() == ErrorCodes.SUCCESS && result.getResult() != null && result.getResult() instanceof Account) {
				Account a = (Account) result.getResult();
				// The token used for the request is copied onto the returned profile before that
				// profile becomes current.
				a.setToken(lastLogin.getToken());
				a.setPlatform(ResourceUtils.booleanToShort(a.isGuest()));
				AccountManager.getInstance().setCurrentAccount(context, a);
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Returns the guest-login response, not the profile response, so a success code here does not
	 * prove an account was made current.
	 */
	public ApiResult<?> loginAsGuest(Context context) {
		PassportClient client = PassportClient.getInstance(context);
		ApiResult<?> response = client.guestLogin();
		if (response.getCode() == ErrorCodes.SUCCESS && response.getResult() != null) {
			String token = ((GuestResult) response.getResult()).getToken();
			if (!StringUtils.isEmpty(token)) {
				ApiResult<?> result = client.getUserInfo(token);

				if (result.getCode() == ErrorCodes.SUCCESS && result.getResult() != null && result.getResult() instanceof Account) {
					Account a = (Account) result.getResult();
					a.setToken(token);
					a.setPlatform(ResourceUtils.booleanToShort(a.isGuest()));
					AccountManager.getInstance().setCurrentAccount(context, a);
					// Runs only after the guest is current, removing other temp accounts while
					// passing this guest's id.
					AccountManager.getInstance().deleteOtherTempAccounts(context,a);
				}
			}
		}
		return response;
	}

	public ApiResult<?> refreshAccount(Context context, Account account) {
		return fetchAccount(context, account);
	}

	public ApiResult<?> loginWithTempAccount(Context context) {
		// With no temp account stored, a new guest login is made instead.
		Account account = AccountDBManager.getInstance(context).getTempAccount();
		if (account == null)
			return loginAsGuest(context);
		return fetchAccount(context, account);
	}

	/**
	 * Starts from a FAILED response that is returned when no branch succeeds, and takes the token
	 * from the database by user id rather than from the account object. For example, an account
	 * with platform -1 and a missing or rejected token falls back to loginAsGuest, while any other
	 * account gets FAILED and has its token cleared only on ERROR_TOKEN_INVALID.
	 */
	protected ApiResult<?> fetchAccount(Context context, Account account) {
		ApiResult<Account> response = new ApiResult<Account>();
		response.setCode(ErrorCodes.FAILED);
		PassportClient client = PassportClient.getInstance(context);
		String token = AccountDBManager.getInstance(context).getToken(account.getUserId());
		if (TextUtils.isEmpty(token)) {
			if (account.getPlatform() == -1) {
				return loginAsGuest(context);
			}
		} else {
			account.setToken(token);
			ApiResult<?> result = client.getUserInfo(token);
			if (result.getCode() == ErrorCodes.SUCCESS && result.getResult() != null) {
				Account a = (Account) result.getResult();
				a.setToken(token);
				a.setPlatform(ResourceUtils.booleanToShort(a.isGuest()));
				AccountManager.getInstance().setCurrentAccount(context, a);
				// On success the profile result itself is returned instead of the FAILED
				// placeholder.
				return result;
			} else {

				if (account.getPlatform() == -1) {
					return loginAsGuest(context);
				} else {

					if (result.getCode() == ErrorCodes.ERROR_TOKEN_INVALID) {
						AccountManager.getInstance().clearToken(context, account);
					}
				}
			}
		}

		return response;
	}

	public ApiResult<OAuthToken> loginByPassword(Context context, String name, String password) {
		PassportClient client = PassportClient.getInstance(context);
		// The login response is returned as is; the profile fetch after it only decides whether an
		// account is made current.
		ApiResult<OAuthToken> response = client.loginByAccount(name, password);

		if (response.getCode() == ErrorCodes.SUCCESS && response.getResult() != null) {
			String token = response.getResult().getToken();
			if (!StringUtils.isEmpty(token)) {
				ApiResult<?> result = client.getUserInfo(token);

				if (result.getCode() == ErrorCodes.SUCCESS && result.getResult() != null && result.getResult() instanceof Account) {
					Account a = (Account) result.getResult();
					a.setToken(token);
					a.setPlatform(ResourceUtils.booleanToShort(a.isGuest()));
					AccountManager.getInstance().setCurrentAccount(context, a);
				}
			}
		}
		return response;
	}

	public void startLoginActivity(Context context) {
		// Mode 0 opens the start-account screen and mode 1 the local login screen in a new task;
		// any other mode opens nothing.
		switch (CorePlatform.getInstance().getLoginMode()) {
		case 0:
			ActivityStartAccount.start(context);
			break;
		case 1:
			ActivityLogin.startNewTask(context, LocalLoginFragment.class);
			break;
		default:
			break;
		}
	}

	/**
	 * Dismisses the welcome toast and stops the float window that the login left running.
	 */
	public void clearLoginState(Context context) {
		ToastUtils.dismissWelcomeToast(context);
		JaldaNixPlatform.getInstance().stopFloatView(context, true);
	}

	/**
	 * The last step of every successful login: with an account current, the login result is
	 * dispatched as success.
	 */
	public void onLoginSuccess(Context context) {
		Account a = CorePlatform.getInstance().getCurrentAccount(context);
		// Without a current account nothing is dispatched, and the skip is not reported.
		if (a == null)
			return;
		CorePlatform.getInstance().onLoginSuccess(context);
	}
}
