/*
 * Integer result codes for SDK callbacks, grouped by feature. Values repeat across groups, so a
 * code means something only together with the callback that delivered it. For example, 1 is
 * PLATFORM_LOGIN_SUCCESS, PLATFORM_ORDER_FAIL, PLATFORM_SHARE_FAIL and
 * PLATFORM_ACCOUNT_UPDATE_FAIL at once.
 */
package com.jaldanix.sdk;

/**
 * 接口回调的状态码
 */
public class ResponseCode implements Proguard {
    /**
     * 登录系统返回结果
     */
    public static final int PLATFORM_LOGIN_SUCCESS = 1; //用户登录成功
    public static final int PLATFORM_LOGIN_FAIL = 2;    //用户登录失败
    public static final int PLATFORM_LOGIN_CANCEL = 3;  //用户取消登录
    /**
     * Sent by CorePlatform.onLoginHidden; dispatchLoginResult only logs it before passing it to
     * the listener.
     */
    public static final int PLATFORM_HIDDEN = 4;         // 登录模块以及支付支付模块隐藏时的回调关键字
    public static final int PLATFORM_LOGOUT = 5;         // 注销时的回调关键字

    /**
     * 支付接口返回的结果
     */

    public static final int PLATFORM_ORDER_SUCCESS = 0; // 订单生成成功
    public static final int PLATFORM_ORDER_FAIL = 1;    // 订单生成失败
    public static final int PLATFORM_ORDER_PAY_SUCCESS = 2;   // 支付成功
    public static final int PLATFORM_ORDER_PAY_FAIL = 3;      // 支付失败

    /**
     * 分享返回的结果
     */
    public static final int PLATFORM_SHARE_SUCCESS = 0;   //分享成功
    public static final int PLATFORM_SHARE_FAIL = 1;      //分享失败

    /**
     * 更新用户信息返回的结果
     */
    public static final int PLATFORM_ACCOUNT_UPDATE_SUCCESS = 0;     //用户信息更新成功
    public static final int PLATFORM_ACCOUNT_UPDATE_FAIL = 1;        //用户信息更新失败
    public static final int PLATFORM_ACCOUNT_UPDATE_TOKEN_INVALID = 2;   //用户登陆状态失效

    /**
     * At -1, this lies outside the 0 to 5 range used by every group above.
     */
    public static final int PLATFORM_ERROR = -1;   //接口有错误使用
}
