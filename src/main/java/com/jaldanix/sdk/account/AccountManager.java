/*
 * Keeps the signed-in account in step across CorePlatform, the AccountDBManager store and
 * in-process listeners, and runs nickname and avatar changes as background tasks. Login code calls
 * setCurrentAccount or clearToken to publish or revoke an account. The update tasks call the
 * server through PassportClient, write the new value to the database, republish the account to
 * CorePlatform, then fan it out through notifyAccountDataUpdate. The two listener lists are the
 * only state held here, and the instance from getInstance is shared by every caller, including the
 * tasks themselves.
 */
package com.jaldanix.sdk.account;

import android.content.Context;
import android.text.TextUtils;

import com.lanbedor.main.DynamicFixManager;
import com.jaldanix.sdk.CorePlatform;
import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.ResponseCode;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.bean.ApiResult;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.db.AccountDBManager;
import com.jaldanix.sdk.http.ImageLoader;
import com.jaldanix.sdk.http.PassportClient;
import com.jaldanix.sdk.ui.BaseResultAsyncTask;
import com.jaldanix.sdk.util.StringUtils;
import com.jaldanix.sdk.util.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class AccountManager {

    private static AccountManager instance = new AccountManager();
    /**
     * Each call hands the stored instance to DynamicFixManager and keeps whatever it returns, so
     * the static field and every later caller see that returned object.
     */
    public static AccountManager getInstance() {
        //加入动态修复模块
        instance = DynamicFixManager.getInstance().resolveFix(instance);
        return instance;
    }
	
	/**
	 * Plain ArrayLists with no locking that the notify methods iterate directly, so a listener
	 * must not add or remove listeners from inside its callback or the for-each loop throws
	 * ConcurrentModificationException.
	 */
	protected List<AccountDataListener> accountDataListeners  = new ArrayList<AccountDataListener>();
	protected List<AccountRefreshListener> refreshListeners  = new ArrayList<AccountRefreshListener>();

	
	/**
	 * Sets the current-login flag to 1 on the given account object before saving, so the row
	 * written to the database carries the flag; CorePlatform receives that same object.
	 */
	public void setCurrentAccount(Context context, Account account) {
		account.setIsCurrentLoginAccount((short)1);
		CorePlatform.getInstance().setCurrentAccount(account);
		AccountDBManager.getInstance(context).saveAccount(account);
  }
  
  /**
   * A null account is ignored. The token is blanked on the object first, CorePlatform is updated
   * only when the database's current-login row has the same user id, and the database token is
   * cleared for any account.
   */
  public void clearToken(Context context, Account account){
        if (account != null) {
            account.setToken("");
            Account lastLogin = AccountDBManager.getInstance(context).getCurrentLoginAccount();
            if (lastLogin != null && account.getUserId() == lastLogin.getUserId()) {
                CorePlatform.getInstance().setCurrentAccount(account);
            }

            AccountDBManager.getInstance(context).clearToken(account);
        }
  }
  
  public void deleteOtherTempAccounts(Context context,Account account){
      // Only the user id is passed; which rows count as other temp accounts is decided by
      // AccountDBManager.
      AccountDBManager.getInstance(context).deleteOtherTempAccounts(account.getUserId());
  }
  
	public Account getSavedAccount(Context context) {
		// Reads the last login from the database, not the in-memory account held by CorePlatform.
		return AccountDBManager.getInstance(context).getLastLoginAccount();
	}
  
    public void deleteAccountRecord(Context context, Account account) {
        AccountDBManager.getInstance(context).deleteAccount(account.getUserId());
    }
    
    
    public static interface AccountDataListener {
        public void onAccountDataUpdate(Account a);
    }
    
    public void addAccountDataListener(AccountDataListener l) {
        // Null and already-registered listeners, by equals, are skipped, so each listener gets
        // every update once.
        if (l != null && !accountDataListeners.contains(l)) {
            accountDataListeners.add(l);
        }
    }
    
    public void removeAccountDataListener(AccountDataListener l) {
        if (l != null && accountDataListeners.contains(l)) {
        	accountDataListeners.remove(l);
        }
    }
    
    public void notifyAccountDataUpdate(Account a) {
        // Callbacks run synchronously on the caller's thread in registration order; the update
        // tasks below call this from onSuccess.
        for (AccountDataListener l : accountDataListeners) {
            l.onAccountDataUpdate(a);
        }
    }    
    
    
    public static interface AccountRefreshListener {
        public void onRefresh();
    }
    
    public void addRefreshListener(AccountRefreshListener l) {
        if (l != null && !refreshListeners.contains(l)) {
            refreshListeners.add(l);
        }
    }
    
    public void removeRefreshListener(AccountRefreshListener l) {
        if (l != null && refreshListeners.contains(l)) {
        	refreshListeners.remove(l);
        }
    }
    
    public void notifyRefresh() {
        for (AccountRefreshListener l : refreshListeners) {
            l.onRefresh();
        }
    }   

	// update nick name
	public boolean checkNickname(Context context, String nick, String curNick) {

		// Checks run in order and stop at the first failure, each with its own toast: empty,
		// unchanged, then length.
		if (StringUtils.isEmpty(nick)) {
			ToastUtils.showToast(context, 
					ResourceUtils.getString(context,"AccountManager_check_nick_empty"));
			return false;
		}

		if (nick.equals(curNick)) {
			ToastUtils.showToast(context, 
					ResourceUtils.getString(context,"AccountManager_check_nick_same"));
			return false;
		}

		try {
			// Length is counted in GBK bytes, where ASCII takes one byte and a Chinese character
			// two: "a" (1) is rejected, "ab" (2) passes, ten Chinese characters (20) pass and
			// eleven (22) are rejected.
			if (nick.getBytes("GBK").length <2 ||  nick.getBytes("GBK").length > 20) {
				ToastUtils.showToast(context, 
						ResourceUtils.getString(context,"AccountManager_check_nick_size_incorrect"));
				return false;
			}
		} catch (UnsupportedEncodingException e) {
			// If GBK is unavailable, the length check is skipped and the nickname is accepted.
			e.printStackTrace();
		}
		return true;
	}
	
	public void updateNick(Context context, String nick,
			final Account user,JaldaNixPlatform.OnAccountListener onAccountListener) {
		// The argument 0 reaches doInBackground, but the request does not read it.
		new NickUpdateTask(context, nick, user,onAccountListener).execute(0);
	}

	private class NickUpdateTask extends BaseResultAsyncTask {
		private String nick;
		private Account account;
		private Context mContext;
		private JaldaNixPlatform.OnAccountListener listener;

		public NickUpdateTask(Context context, String nick,
				final Account user,JaldaNixPlatform.OnAccountListener onAccountListener) {
			super(context, ResourceUtils.getString(context,"AccountManager_update_nick_loading"));
			mContext = context;
			this.nick = nick;
			account = user;
			listener = onAccountListener;

			// With no account, the task is cancelled in its constructor, before execute is called.
			if (account == null) {
				cancel(true);
			}
		}

		@Override
        protected ApiResult<?> doInBackground(Object... params) {
            return requestNickUpdate(params);
        }

        protected ApiResult<?> requestNickUpdate(Object... params) {
            // Sends the new nickname together with the token stored on the account passed in.
            return PassportClient.getInstance(mContext).updateNickname(nick, account.getToken());
        }

		@Override
		protected void onSuccess(ApiResult<?> result) {
			ToastUtils.showToast(mContext, ResourceUtils.getString(mContext,"AccountManager_update_nick_success"));
			// The database row is updated by user id first; then the same in-memory account is
			// edited, republished to CorePlatform and broadcast to data listeners before the
			// callback gets success.
			AccountDBManager.getInstance(mContext).updateNickName(account.getUserId(), nick);
			if (account != null) {
				account.setNick(nick);
				CorePlatform.getInstance().setCurrentAccount(account);
				AccountManager.getInstance().notifyAccountDataUpdate(account);
				notifyListener(ResponseCode.PLATFORM_ACCOUNT_UPDATE_SUCCESS);
			} else {
				notifyListener(ResponseCode.PLATFORM_ACCOUNT_UPDATE_FAIL);
			}
		}

		@Override
		protected void onFinish(ApiResult<?> result) {
			// Always reports failure to the callback, with no toast.
			notifyListener(ResponseCode.PLATFORM_ACCOUNT_UPDATE_FAIL);
		}
		
        private void notifyListener(int status) {
            if (listener != null){
            	listener.onCallBack(status);
            }
        }
	}
	
	//update avatar
	public void updateAvatar(Context context, String avatarPath,
			Account user,JaldaNixPlatform.OnAccountListener onAccountListener) {
		new AvatarUpdateTask(context, avatarPath, user,onAccountListener).execute(0);
	}
	
    private class AvatarUpdateTask extends BaseResultAsyncTask {
        private String avatarPath;
        private Account account;
        private Context mContext;
        private JaldaNixPlatform.OnAccountListener listener;

        public AvatarUpdateTask(Context context, String avatarPath, Account user,
        		JaldaNixPlatform.OnAccountListener onAccountListener) {
            super(context, ResourceUtils.getString(context,"AccountManager_update_avatar_loading"));
            mContext = context;
            this.account = user;
            this.avatarPath = avatarPath;
            this.listener = onAccountListener;
            if (account == null) {
                cancel(true);
            }
        }

        @Override
        protected ApiResult<?> doInBackground(Object... params) {
            return uploadAvatar(params);
        }

        protected ApiResult<?> uploadAvatar(Object... params) {
            // Uploads the file at avatarPath with the token of the account passed in.
            return PassportClient.getInstance(mContext).uploadAvatar(account.getToken(), avatarPath);
        }

        @Override
        protected void onSuccess(ApiResult<?> result) {
            String url = (String) result.getResult();
            // The new url goes onto CorePlatform's current account, not the account passed in; an
            // empty url or no current account ends in the failure toast and callback.
            Account currentAccount = CorePlatform.getInstance().getCurrentAccount(mContext);
            if (!StringUtils.isEmpty(url) && currentAccount != null) {
                AccountDBManager.getInstance(mContext).updateAvatar(currentAccount.getUserId(), url);
                currentAccount.setAvatar(url);
                CorePlatform.getInstance().setCurrentAccount(currentAccount);
                // Drops the head cache entry for the new url before listeners are told, so they do
                // not get an image already cached under that url.
                ImageLoader.getInstance(mContext).removeHeadCache(url);
                AccountManager.getInstance().notifyAccountDataUpdate(currentAccount);
                ToastUtils.showToast(mContext, ResourceUtils.getString(mContext,"AccountManager_update_avatar_success"));
                notifyListener(ResponseCode.PLATFORM_ACCOUNT_UPDATE_SUCCESS);
            }else{
            	 ToastUtils.showToast(mContext, ResourceUtils.getString(mContext,"AccountManager_update_avatar_fail"));
            	 notifyListener(ResponseCode.PLATFORM_ACCOUNT_UPDATE_FAIL); 
            }
        }

        @Override
        protected void onFinish(ApiResult<?> result) {
            // The retry toast appears only when there is a result whose message is empty; the
            // failure callback is sent in every case.
            if (result != null && TextUtils.isEmpty(result.getMessage())) {
                ToastUtils.showToast(mContext, ResourceUtils.getString(mContext,"AccountManager_update_avatar_fail_retry"));
            }
            notifyListener(ResponseCode.PLATFORM_ACCOUNT_UPDATE_FAIL);
        }
        
        private void notifyListener(int status) {
            if (listener != null){
            	listener.onCallBack(status);
            }
        }
    }


}
