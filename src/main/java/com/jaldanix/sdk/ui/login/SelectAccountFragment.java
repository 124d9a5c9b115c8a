/*
 * Lets the user pick one of the saved accounts and log in with it. The header shows the selected
 * account, starting from AccountManager's saved account. Tapping the header opens a HiddenPopUp
 * list that onResume fills from AccountDBManager, and the list's footer leads to
 * LocalLoginFragment. Deleting an entry asks for confirmation, logs the game user out when it is
 * the same user and removes the entry; an emptied list switches to StartAccountFragment. Logging
 * in runs SelectedAccountLoginTask, which refreshes the chosen account through LoginHelper.
 */
package com.jaldanix.sdk.ui.login;

import android.content.res.Configuration;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.account.AccountManager;
import com.jaldanix.sdk.account.AppPrefs;
import com.jaldanix.sdk.account.LoginHelper;
import com.jaldanix.sdk.annotation.Tag;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.bean.ApiResult;
import com.jaldanix.sdk.db.AccountDBManager;
import com.jaldanix.sdk.ui.BaseResultAsyncTask;
import com.jaldanix.sdk.ui.view.HiddenPopUp;
import com.jaldanix.sdk.util.DensityUtil;
import com.jaldanix.sdk.util.NetworkUtils;
import com.jaldanix.sdk.util.ToastUtils;
import com.jaldanix.sdk.util.ViewInjector;

import java.util.List;

// 选择账号登录界面
public class SelectAccountFragment extends BaseLoginFragment {

	@Tag(name = "lib_selected_account_layout_main", value = "id")
	private View selectedAccountLayoutMain;
	@Tag(name = "lib_selected_account_layout", value = "id")
	private View selectedAccountLayout;
	@Tag(name = "lib_platform_tip", value = "id")
	private ImageView platformTipImage;
	@Tag(name = "lib_name", value = "id")
	private TextView mNicknameTextView;
	@Tag(name = "lib_select_account_layout", value = "id")
	private View selectAccountLayout;
	@Tag(name = "lib_select_account", value = "id")
	private ImageView selectAccountImage;
	@Tag(name = "lib_popup_window_anchor", value = "id")
	private View popupAnchor;
	@Tag(name = "lib_login_layout", value = "id")
	private View loginLayout;

	/**
	 * Created in onInitData, before onInitView uses it in setupAccountList.
	 */
	protected HiddenPopUp accountPopup;

	private AccountAdapter accountAdapter;

	/**
	 * Shared with the adapter: once it exists, onResume refills this same list object instead of
	 * replacing it.
	 */
	private List<Account> accountList;
	/**
	 * The account shown in the header and used for login; null means nothing is selected.
	 */
	private Account currentAccount;

	@Override
	protected void onInitData() {
		setIsSameLayoutBetweenLandAndPort(false);
		accountPopup = new HiddenPopUp(mContext);
		// May be null when no account was saved; refreshCurrentAccount and the login click both
		// handle that case.
		currentAccount = AccountManager.getInstance().getSavedAccount(mContext);
	}

	@Override
	protected View onInitView(View rootView) {
		setBackgroundTransparent();
		View view = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_select_account", "layout"),
				null);
		ViewInjector.injectViewsToDepth(this, view, 2);

		setupClickListeners();
        return view;
	}

    private void setupClickListeners() {
        // Runs first so the header shows the saved account before any click can happen.
        refreshCurrentAccount();

        initCloseButton();

        setupAccountList();

        selectedAccountLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleAccountPopup();
            }
        });

        selectAccountLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleAccountPopup();
            }
        });

        // 账号登录
        loginLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (currentAccount == null) {
                    ToastUtils.showToast(mContext, getResString("SelectAccountFragment_1"));
                    return;
                }

                // Without a network the click does nothing further here.
                if (NetworkUtils.getInstance(mContext).isNetworkAvailable()) {
                    // 账号登录
                    new SelectedAccountLoginTask().execute(0);

                }

            }
        });
    }

    private void refreshCurrentAccount() {
        // With no account only the nickname is cleared, and the logo keeps its last image.
        if (currentAccount != null) {
            setPlatformLogo(currentAccount.getPlatform());
            mNicknameTextView.setText(currentAccount.getNick());
        } else {
            mNicknameTextView.setText("");
        }
    }

    /**
     * 设置账号列表
     * */
    private void setupAccountList() {
        View footerView = mActivity.getLayoutInflater().inflate(
                getResLayoutId("lib_account_list_foot_view"), null);
        footerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchFragment(LocalLoginFragment.class, null);
                accountPopup.hidePopupWindow();
            }
        });

        accountPopup.setListView(getResId("lib_listview_select_account", "layout"));
        accountPopup.setBackground(getResId("lib_select_account_pop_window_background", "drawable"));
        // The footer has its own click listener, which switches to LocalLoginFragment and closes
        // the popup.
        accountPopup.getListView().addFooterView(footerView);
        accountPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (accountList != null) {
                    // position indexes accountList directly, and the adapter was built on this
                    // same list.
                    currentAccount = accountList.get(position);

                    refreshCurrentAccount();

                    accountPopup.hidePopupWindow();
                }
            }
        });

        accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // The height is reset to 0 on every dismiss, so toggleAccountPopup sets a fixed
                // height only for longer lists.
                accountPopup.setPopupWindowHeight(0);
            }
        });
    }

	public void setPlatformLogo(short platform) {
		// Platform -1, the temporary account in the delete path, gets the temporary logo and 0
		// gets the other one; any other value leaves the image unchanged.
		switch (platform) {
		case -1:
			platformTipImage.setImageResource(getResId("lib_logo_temp", "drawable"));
			break;
		case 0:
			platformTipImage.setImageResource(getResId("lib_logo_star_game", "drawable"));
			break;
		}

	}


	/**
	 * Does nothing with a null or empty list. Width follows selectedAccountLayoutMain. For
	 * example, portrait with 3 accounts gets 105 dp and landscape with 2 gets 80 dp, while
	 * portrait with 2 keeps the height of 0 left by the last dismiss.
	 */
	private void toggleAccountPopup() {
		if (accountList != null && accountList.size() > 0) {
			accountPopup.setPopupWindowWidth(selectedAccountLayoutMain.getWidth());
			if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
				if (accountList != null && accountList.size() >= 3) {
					accountPopup.setPopupWindowHeight(DensityUtil.dip2px(mContext, 105));
				}
			} else {
				if (accountList != null && accountList.size() >= 2) {
					accountPopup.setPopupWindowHeight(DensityUtil.dip2px(mContext, 80));
				}
			}
			accountPopup.showAndHideInMiddle(popupAnchor);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on every resume; a null result leaves the current list and adapter untouched.
		List<Account> list = AccountDBManager.getInstance(mContext).getAccountList();

		if (list != null) {
			if (accountList == null) {
				accountList = list;
			} else {
				// The existing list is refilled in place so the adapter, which holds this same
				// object, sees the new entries.
				accountList.clear();
				accountList.addAll(list);
			}

			initAccountAdapter();

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The popup's size depends on mOrientation and the old layout width, so an open popup is
		// hidden.
		if (accountPopup != null && accountPopup.isShowing()) {
			accountPopup.hidePopupWindow();
		}
	}

	/**
	 * The first call builds the adapter with its delete handler and attaches it to the popup;
	 * later calls only pass the list again.
	 */
	private void initAccountAdapter() {
		if (accountAdapter == null) {
			accountAdapter = new AccountAdapter(mContext, accountList);
			accountAdapter.setDeleteListener(new AccountAdapter.OnAccountDeleteListener() {
				@Override
				public void onDelete(final Account account) {

					showConfirmDialog(getResString("AccountAdapter_dialog_alert1") + account.getNick() + getResString("AccountAdapter_dialog_alert2"),
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									// 如果是当前已登录游戏的用户，退出登录
									Account currentAccount = mCorePlatform.getCurrentAccount(mContext);
									if (currentAccount != null) {
										if (currentAccount.getUserId() == account.getUserId()) {
											JaldaNixPlatform.getInstance().logoutAccount(mContext);
										}
									}

									// 删除用户
									if (account.getPlatform() == -1) {
										// 临时用户
										AppPrefs.getInstance().putBooleanPref(mContext,
												"is_temp_account_show", false);
									} else {
										// Other platforms lose their stored record, while the
										// temporary account only has its is_temp_account_show flag
										// cleared.
										AccountManager.getInstance().deleteAccountRecord(mContext, account);
									}

									// The list and adapter are updated before onAccountRemoved,
									// which relies on the new size.
									accountList.remove(account);

									accountAdapter.notifyDataSetChanged();
									onAccountRemoved(account);

								}
							});
				}
			});
			accountPopup.setAdapter(accountAdapter);
		} else {

			accountAdapter.setAccounts(accountList);

		}

	}

	/**
	 * If the removed account was selected, the header falls back to the platform 0 logo with an
	 * empty name and no selection. The popup is then laid out again for the shorter list, which
	 * toggleAccountPopup skips when it is empty, and an empty list closes the popup and returns to
	 * StartAccountFragment.
	 */
	private void onAccountRemoved(Account account) {
		if (currentAccount != null) {
			if (currentAccount.getUserId() == account.getUserId()) {
				setPlatformLogo((short) 0);
				mNicknameTextView.setText("");
				currentAccount = null;
			}
		}
		toggleAccountPopup();
		if (!accountPopup.isShowing()) {
			toggleAccountPopup();
		}

		if (accountList == null || accountList.size() == 0) {
			accountPopup.hidePopupWindow();
			switchFragment(StartAccountFragment.class, null);
		}

	}

	private class SelectedAccountLoginTask extends BaseResultAsyncTask {

		public SelectedAccountLoginTask() {
			super(mContext, getResString("SelectAccountFragment_2"));
		}

		protected ApiResult<?> requestInBackground(Object... args) {

			// Uses currentAccount, which the login click has already checked for null.
			return LoginHelper.getInstance().refreshAccount(mContext, currentAccount);

		}

		@Override
		protected void onSuccess(ApiResult result) {
			exitToGame();
		}

		@Override
		protected void onFinish(ApiResult<?> result) {

			// Platform 0 reopens the login activity at LocalLoginFragment with the account's
			// email, and platform -1 shows a toast.
			if (currentAccount.getPlatform() == 0) {
				ActivityLogin.startWithAccount(mContext, LocalLoginFragment.class, currentAccount.getPlatform(),
						currentAccount.getEmail());
			} else if (currentAccount.getPlatform() == -1) {
				ToastUtils.showToast(mContext, getResString("SelectAccountFragment_3"));
			}

		}

		@Override
		protected ApiResult<?> doInBackground(Object... args) {
			return requestInBackground(args);
		}

	}

}
