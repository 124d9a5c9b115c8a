/*
 * Declares the game-facing account, login, logout, account-center and payment calls, which
 * GameCommonImpl implements on top of CorePlatform. The four loginForGame overloads differ only in
 * listener and auto-login flag; in GameCommonImpl the shorter ones default to a null listener and
 * true.
 */
package com.jaldanix.sdk.game;

import android.content.Context;

import com.jaldanix.pay.bean.JaldaNixOrder;
import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.bean.Account;

public interface GameCommon {

    /**
     * 获取当前帐号信息
     */
    Account getCurrentAccount(Context context);

    /**
     * 获取当前登录状态
     *
     * @return 当前登录状态，未登录时为0
     */
    int getLoginStatus(Context context);

    /**
     * GameCommonImpl hands the listener to CorePlatform, and loginForGame and doJaldaNixLogin set
     * it again from their own argument, null included.
     */
    void setLoginListener(JaldaNixPlatform.OnLoginListener l);

    /**
     * 检查登录状态，如果没有自动登陆，则开启登录页面
     */
    void loginForGame(Context context);

    /**
     * 检查登录状态，如果没有自动登陆，则开启登录页面
     */
    void loginForGame(Context context, boolean isAutoLogin);

    /**
     * 检查登录状态，如果没有自动登陆，则开启登录页面
     */
    void loginForGame(Context context, JaldaNixPlatform.OnLoginListener l);

    /**
     * 检查登录状态，如果没有自动登录，则开启登录页面
     */
    void loginForGame(Context context, JaldaNixPlatform.OnLoginListener l, boolean isAutoLogin);

    /**
     * 退出当前账户
     */
    void logoutAccount(Context context);

    /**
     * Opens the local login screen directly, without the token check that loginForGame makes.
     */
    void doJaldaNixLogin(Context context);

    void doJaldaNixLogin(Context context, JaldaNixPlatform.OnLoginListener l);

    /**
     * 检查当前帐号，临时帐号时显示提示页面
     */
    void checkGuestAccount(Context context);

    /**
     * 显示账户中心
     */
    void startAccountHome(Context context);

    /**
     * 充值接口
     *
     * @param context
     * @param order 订单
     * @param callback 充值过程监听
     */
    void payment(Context context, JaldaNixOrder order, JaldaNixPlatform
            .OnPayProcessListener callback);

}
