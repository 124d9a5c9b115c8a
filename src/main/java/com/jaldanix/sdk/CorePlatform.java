/*
 * Holds the SDK's shared runtime state and drives the login, logout and profile flows. App info is
 * stored through AppPrefs and reloaded from there when memory is empty, and the current account is
 * read from the account database whenever the cached value is null. Every login result passes
 * through dispatchLoginResult in three steps: network-state side effects, then the registered
 * listener, then a guest-account check on success. Logout clears the session, the stored account
 * and the login state before it dispatches PLATFORM_LOGOUT.
 */
package com.jaldanix.sdk;

import android.content.Context;

import com.lanbedor.main.DynamicFixManager;
import com.evdavan.pay.PaymentSdk;
import com.jaldanix.pay.JaldaNixPayPlugin;
import com.jaldanix.sdk.account.AccountManager;
import com.jaldanix.sdk.account.AppPrefs;
import com.jaldanix.sdk.account.LoginHelper;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.bean.AppInfo;
import com.jaldanix.sdk.db.AccountDBManager;
import com.jaldanix.sdk.ui.ActivityTracker;
import com.jaldanix.sdk.util.Logger;
import com.jaldanix.sdk.util.NetworkUtils;

/**
 * 存放SDK共享内存和处理核心业务逻辑
 */
public class CorePlatform {

    protected static final String TAG = "CorePlatform";

    /**
     * Created eagerly; getInstance may replace it with whatever resolveFix returns.
     */
    private static CorePlatform instance = new CorePlatform();

    public static CorePlatform getInstance() {
        // Each call stores the resolved object back into the static field, so every later caller
        // sees that replacement.
        instance = DynamicFixManager.getInstance().resolveFix(instance);
        return instance;
    }

    //账号信息是从数据库里获取，这里保存当前账号信息
    protected Account account;

    //应用信息
    protected AppInfo appInfo;
    //支付管理器
    protected PaymentSdk payHelper;
    //登录接口观察者
    protected JaldaNixPlatform.OnLoginListener loginListener;

    /**
     * Defaults to NORMAL_LOGIN, which is 0.
     */
    protected short loginMode = JaldaNixPlatform.NORMAL_LOGIN;


    /**
     * Reuses the in-memory AppInfo if one exists, overwrites its three fields, and writes it back
     * through AppPrefs.
     */
    public void initAppInfo(Context context, String appId, String appKey, String channelId) {
        if (appInfo == null) {
            appInfo = new AppInfo();
        }
        appInfo.setAppClientId(appId);
        appInfo.setAppClientSecret(appKey);
        appInfo.setChannelId(channelId);
        AppPrefs.getInstance().saveAppInfo(context, appInfo);
    }

    /**
     * 提供给SDK内部逻辑调用
     * @return
     */
    public AppInfo getAppInfo(Context context) {
        // The boolean from loadAppInfo is ignored here, so this returns null when the context is
        // null and nothing is cached or stored.
        loadAppInfo(context);
        return appInfo;
    }

    /**
     * 设置当前的账号
     * @param account
     */
    public synchronized void setCurrentAccount(Account account) {
        this.account = account;
    }

    /**
     * 获取当前的账号
     * @return
     */
    public synchronized Account getCurrentAccount(Context context) {
        //判断当前的account是否为空，如果为空则从数据库查询
        if (account == null) {
            // The database is read only while the cache is null; clearAccount sets it back to null
            // to force the next read.
            account = AccountDBManager.getInstance(context).getCurrentLoginAccount();
        }
        return Account.newAccount(account);
    }

    /**
     * A null argument is ignored, so this method cannot clear an existing listener.
     */
    public void setLoginListener(JaldaNixPlatform.OnLoginListener l) {
        if (l != null) {
            loginListener = l;
        }
    }

    /**
     * 支付
     *
     * @param context
     * @return
     */
    public PaymentSdk getPayHelper(Context context) {
        // Each call builds a new instance from a new JaldaNixPayPlugin.
        return new JaldaNixPayPlugin().createPlatform(context);
    }

    /**
     * 设置登录模式
     *
     * @param loginMode
     */
    public void setLoginMode(short loginMode) {
        this.loginMode = loginMode;
    }

    /**
     * 获取登录模式
     *
     * @return
     */
    public short getLoginMode() {
        return loginMode;
    }

    /**
     * 加载初始化的用户信息
     *
     * @param context
     * @return
     */
    public boolean loadAppInfo(Context context) {
        if (context == null) {
            Logger.e(TAG, "context is null");
            return false;
        }

        // An AppInfo already in memory takes precedence over the stored copy.
        if (appInfo == null) { //如果APP信息为空，则直接从shareprefrance 里提取存储的数据
            appInfo = AppPrefs.getInstance().loadAppInfo(context);
        }

        if (appInfo != null) {
            return true;
        }

        return false;
    }


    /**
     * 注销账号所执行的操作
     *
     * @param context
     * @param account
     */
    public void clearAccount(Context context, Account account) {
        //清除Session
        resetSession(context);
        //修改数据库
        AccountDBManager.getInstance(context).setAccountLogout(account);
        //置空内存，留待下次加载账号信息
        setCurrentAccount(null);
    }


    /**
     * 登录成功回调
     *
     * @param context
     */
    public void onLoginSuccess(Context context) {
        // Tracked activities are cleared before the listener hears about the success.
        ActivityTracker.getInstance().clearAll();
        dispatchLoginResult(context, ResponseCode.PLATFORM_LOGIN_SUCCESS);
    }

    public void onLoginHidden(Context context) {
        dispatchLoginResult(context, ResponseCode.PLATFORM_HIDDEN);
    }



    /**
     * 登陆结果分发
     *
     * @param context
     * @param responseCode
     */
    public void dispatchLoginResult(Context context, int responseCode) {
        // Only success, hidden and logout have cases; PLATFORM_LOGIN_FAIL and
        // PLATFORM_LOGIN_CANCEL fall to the default branch and only log.
        switch (responseCode) {
            case ResponseCode.PLATFORM_LOGIN_SUCCESS:
                Logger.d(TAG, "ResponseCode.PLATFORM_LOGIN_SUCCES");
                NetworkUtils.getInstance(context).onLogin();
                resetSession(context);
                break;
            case ResponseCode.PLATFORM_HIDDEN: // 关闭登录模块回调
                Logger.d(TAG, "ResponseCode.PLATFORM_HIDDEN");
                break;
            case ResponseCode.PLATFORM_LOGOUT: //注销状态回调
                Logger.d(TAG, "ResponseCode.PLATFORM_LOGOUT");
                NetworkUtils.getInstance(context).onLogout();
                break;
            default:
                Logger.d(TAG, "Default");
                break;
        }

        // The listener runs after the network-state updates above, so it sees the logged-in or
        // logged-out network state.
        if (loginListener != null) {
            loginListener.finishLoginProgress(responseCode);
        } else {
            Logger.e(TAG, "OnLoginListener is null");
        }

        //处理种子用户
        switch (responseCode) {
            // The guest-account check runs only on success and only after the listener has been
            // told.
            case ResponseCode.PLATFORM_LOGIN_SUCCESS:
                JaldaNixPlatform.getInstance().checkGuestAccount(context);
                break;
            default:
                break;
        }
    }

    public void logout(Context context) {
        Account acc = getCurrentAccount(context);

        // A missing account or a userId of 0 or less makes logout do nothing, so no
        // PLATFORM_LOGOUT reaches the listener.
        if (acc != null && acc.getUserId() > 0) {
            //清除存储的Account信息
            clearAccount(context, acc);
            //清除登录信息,取消登录
            LoginHelper.getInstance().clearLoginState(context);
            dispatchLoginResult(context, ResponseCode.PLATFORM_LOGOUT);
        }
    }


    public void updateNick(final Context context, String newName, JaldaNixPlatform.OnAccountListener listener) {
        Account acc = getCurrentAccount(context);
        // The conditions short-circuit in order: no current account, a nickname rejected against
        // the current nick, or no network each stop the update, and the listener is not called.
        if ((acc != null) &&
                (AccountManager.getInstance().checkNickname(context,
                        newName, acc.getNick())) &&
                (NetworkUtils.getInstance(context).isNetworkAvailable())) {
            AccountManager.getInstance().updateNick(context,
                    newName, acc, listener);
        }
    }

    public void uploadAvatar(Context context, String path, JaldaNixPlatform.OnAccountListener listener) {
        Account acc = getCurrentAccount(context);
        // The same guard as updateNick, but without a check on the input. When it fails, the
        // listener is never called.
        if ((acc != null) &&
                (NetworkUtils.getInstance(context).isNetworkAvailable())) {
            AccountManager.getInstance().updateAvatar(context, path, acc, listener);
        }
    }

    /**
     * A token refused by a server: the token is cleared, then the account is logged out.
     */
    public void handleTokenInvalid(Context context) {
        // The token is cleared on the account read before logout; logout then reads the account
        // again itself.
        AccountManager.getInstance().clearToken(context, getCurrentAccount(context));
        logout(context);
    }

    public void resetSession(Context ctx) {
    }

}
