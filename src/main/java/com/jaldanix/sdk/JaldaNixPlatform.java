package com.jaldanix.sdk;

import android.content.Context;

import com.lanbedor.main.DynamicFixManager;
import com.jaldanix.pay.bean.JaldaNixOrder;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.game.AppInitializer;
import com.jaldanix.sdk.game.DisplaySettings;
import com.jaldanix.sdk.game.GameCommon;
import com.jaldanix.sdk.game.GameCommonImpl;
import com.jaldanix.sdk.game.GameMarker;
import com.jaldanix.sdk.game.GameMarkerImpl;
import com.jaldanix.sdk.game.GameSettingsImpl;
import com.jaldanix.sdk.game.Initializer;
import com.jaldanix.sdk.floatwindow.AbstractFloatView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 提供给游戏开发者与SDK交互的api
 */
public class JaldaNixPlatform implements Proguard, Initializer, GameCommon,
        GameMarker, DisplaySettings, InvocationHandler{

    /**
     * Every API call is routed through a dynamic proxy around one lazily created implementation
     * per interface group.
     */
    protected static final String TAG = "JaldaNixPlatform";

    /**
     * Created eagerly. getInstance replaces it with whatever resolveFix returns.
     */
    private static JaldaNixPlatform INSTANCE = new JaldaNixPlatform();

    /**
     * 屏幕方向未定义
     */
    public static final int SCREEN_ORIENTATION_NO_SETTING = 0x0;
    /**
     * 屏幕方向，横屏
     */
    public static final int SCREEN_ORIENTATION_LAND = 0x1;
    /**
     * 屏幕方向，横屏
     */
    public static final int SCREEN_ORIENTATION_SENSOR_LAND = 0x2;
    /**
     * 屏幕方向，竖屏
     */
    public static final int SCREEN_ORIENTATION_PORT = 0x3;
    /**
     * 屏幕方向，竖屏
     */
    public static final int SCREEN_ORIENTATION_SENSOR_PORT = 0x4;

    /**
     * 闪屏风格设置，浅色背景
     */
    public static final int SPLASH_STYLE_LIGHT = 0x0;
    /**
     * 闪屏风格设置，深色背景
     */
    public static final int SPLASH_STYLE_DARK = 0x1;

    /**
     * 普通登陆模式
     */
    public static final short NORMAL_LOGIN = 0;
    /**
     * 同一账号在当前渠道只能在一个设备上登陆，它人登陆后当前登陆账号将被踢下线
     */
    public static final short STAR_GAME_LOGIN_UNIQUE = 1;

    /**
     * Each call passes the stored instance through resolveFix and keeps the result, so later
     * callers get that object rather than the first one. There is no locking.
     */
    public static JaldaNixPlatform getInstance(){
        INSTANCE = DynamicFixManager.getInstance().resolveFix(INSTANCE);
        return INSTANCE;
    }

    /**
     * Held per thread: invoke forwards to the target of the latest initProxy call on the calling
     * thread, which is the target of the proxy that thread has just built.
     */
    protected ThreadLocal<Object> mTarget = new ThreadLocal<Object>();
    protected Initializer mGameAppImpl;
    protected DisplaySettings mGameSystemImpl;
    protected GameCommon mGameCommonImpl;
    protected GameMarker mGameCooperateImpl;

    /**
     * 为每一个接口生成动态代理实体
     * @param target
     * @return
     */
    private Object initProxy(Object target) {
        mTarget.set(target);
        // getInterfaces returns only the interfaces that the target's own class declares, not
        // those of its superclasses. The casts in the API methods therefore need each
        // implementation class to declare its interface directly; otherwise they throw
        // ClassCastException.
        return Proxy.newProxyInstance(target.getClass().getClassLoader(),
                target.getClass().getInterfaces(), this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // args is null for a method without parameters, and Method.invoke accepts that. An
        // exception thrown by the target arrives wrapped in InvocationTargetException and is
        // unwrapped, so callers see the original exception type.
        try {
            return method.invoke(mTarget.get(), args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /**
     * 初始化一个app接口实体
     * @return
     */
    private Initializer getGameAppImpl() {
        // The implementation is created once, but it goes through resolveFix on every call, and
        // the stored field takes the result. A replacement returned once is kept and passed in
        // again next time.
        if (mGameAppImpl == null) {
            mGameAppImpl = new AppInitializer();
        }
        mGameAppImpl = DynamicFixManager.getInstance().resolveFix(mGameAppImpl);
        return mGameAppImpl;
    }

    /**
     * 初始化一个系统设置的实体
     * @return
     */
    private DisplaySettings getGameSystemImpl() {
        if (mGameSystemImpl == null) {
            mGameSystemImpl = new GameSettingsImpl();
        }
        mGameSystemImpl = DynamicFixManager.getInstance().resolveFix(mGameSystemImpl);
        return mGameSystemImpl;
    }

    /**
     * 获取游戏基础功能
     * @return
     */
    private GameCommon getGameCommonImpl() {
        if (mGameCommonImpl == null) {
            mGameCommonImpl = new GameCommonImpl();
        }
        mGameCommonImpl = DynamicFixManager.getInstance().resolveFix(mGameCommonImpl);
        return mGameCommonImpl;
    }

    /**
     * 获得游戏接入接口
     * @return
     */
    private GameMarker getGameCooperateImpl() {
        if (mGameCooperateImpl == null) {
            mGameCooperateImpl = new GameMarkerImpl();
        }
        mGameCooperateImpl = DynamicFixManager.getInstance().resolveFix(mGameCooperateImpl);
        return mGameCooperateImpl;
    }


    /**
     * 初始化应用信息
     *
     * @param context
     * @param appId
     * @param appKey
     * @param channelId
     */
    @Override
    public void initAppInfo(Context context, String appId, String appKey, String channelId) {
        ((Initializer) initProxy(getGameAppImpl())).initAppInfo(context, appId, appKey, channelId);
    }

    /**
     * 获取当前账号登录状态
     *
     * @param context
     * @return 登录状态
     */
    @Override
    public synchronized int getLoginStatus(Context context) {
        // Only this call is synchronized on the platform instance; the other API methods take no
        // lock.
        return ((GameCommon) initProxy(getGameCommonImpl())).getLoginStatus(context);
    }

    /**
     * 设置登录的 观察者
     *
     * @param loginListener //游戏业务代码的观察者，监听用户是否登录成功
     */
    @Override
    public void setLoginListener(OnLoginListener loginListener) {
        ((GameCommon) initProxy(getGameCommonImpl())).setLoginListener(loginListener);
    }

    /**
     * 登陆帐号
     *
     * @param context
     */
    @Override
    public void loginForGame(Context context) {
        ((GameCommon) initProxy(getGameCommonImpl())).loginForGame(context);
    }

    /**
     * 登陆帐号
     *
     * @param context
     * @param isAutoLogin 是否自动登录
     */
    @Override
    public void loginForGame(Context context, boolean isAutoLogin) {
        ((GameCommon) initProxy(getGameCommonImpl())).loginForGame(context, isAutoLogin);
    }

    /**
     * 登陆帐号，并设置登录的观察者
     *
     * @param context
     * @param loginListener 游戏基础登录的观察者
     */
    @Override
    public void loginForGame(Context context, OnLoginListener loginListener) {
        ((GameCommon) initProxy(getGameCommonImpl())).loginForGame(context, loginListener);
    }

    /**
     * 登陆帐号，并设置登录的观察者
     *
     * @param context
     * @param loginListener 游戏登录的观察者
     * @param isAutoLogin   是否自动登录
     */
    @Override
    public void loginForGame(Context context, OnLoginListener loginListener, boolean isAutoLogin) {
        ((GameCommon) initProxy(getGameCommonImpl())).loginForGame(context, loginListener, isAutoLogin);
    }

    /**
     * 注销帐号
     *
     * @param context
     */
    @Override
    public void logoutAccount(Context context) {
        ((GameCommon) initProxy(getGameCommonImpl())).logoutAccount(context);
    }

    /**
     * 直接登陆帐号
     *
     * @param context
     */
    @Override
    public void doJaldaNixLogin(Context context) {
        ((GameCommon) initProxy(getGameCommonImpl())).doJaldaNixLogin(context);
    }

    /**
     * 登陆帐号
     *
     * @param context
     * @param onLoginListener
     */
    @Override
    public void doJaldaNixLogin(Context context, OnLoginListener onLoginListener) {
        ((GameCommon) initProxy(getGameCommonImpl())).doJaldaNixLogin(context, onLoginListener);
    }

    /**
     * 处理游客账号
     *
     * @param context
     */
    @Override
    public void checkGuestAccount(Context context) {
        ((GameCommon) initProxy(getGameCommonImpl())).checkGuestAccount(context);
    }

    /**
     * 跳转到账号中心
     *
     * @param context
     */
    @Override
    public void startAccountHome(Context context) {
        ((GameCommon) initProxy(getGameCommonImpl())).startAccountHome(context);
    }

    /**
     * 用于游戏与支付交互的接口
     *
     * @param context
     * @param order                游戏订单信息
     * @param onPayProcessListener 支付观察者
     */
    @Override
    public void payment(Context context, JaldaNixOrder order, OnPayProcessListener onPayProcessListener) {
        ((GameCommon) initProxy(getGameCommonImpl())).payment(context, order, onPayProcessListener);
    }

    /**
     * 设置是否全屏
     *
     * @param context
     * @param isFullScreen
     */
    @Override
    public void setFullScreen(Context context, boolean isFullScreen) {
        ((DisplaySettings) initProxy(getGameSystemImpl())).setFullScreen(context, isFullScreen);
    }

    /**
     * 查询是否是全屏
     *
     * @param context
     * @return
     */
    @Override
    public boolean isFullScreen(Context context) {
        // The return value comes unchanged from the display settings implementation through the
        // proxy.
        return ((DisplaySettings) initProxy(getGameSystemImpl())).isFullScreen(context);
    }

    /**
     * 设置是否是Debug的sdk，并且打印log
     *
     * @param context
     * @param useDebugLog
     */
    @Override
    public void setDebugMode(Context context, boolean useDebugLog) {
        ((DisplaySettings) initProxy(getGameSystemImpl())).setDebugMode(context, useDebugLog);
    }

    /**
     * 设置启动页的风格
     *
     * @param context
     * @param style
     */
    @Override
    public void setSplashStyle(Context context, int style) {
        ((DisplaySettings) initProxy(getGameSystemImpl())).setSplashStyle(context, style);
    }

    /**
     * 设置屏幕方向
     *
     * @param context
     * @param screenOrientation
     */
    @Override
    public void setScreenOrientation(Context context, int screenOrientation) {
        ((DisplaySettings) initProxy(getGameSystemImpl())).setScreenOrientation(context, screenOrientation);
    }

    /**
     * 获得当前屏幕方向
     *
     * @param context
     * @return
     */
    @Override
    public int getScreenOrientation(Context context) {
        // The returned value is expected among the SCREEN_ORIENTATION_* constants. The proxy
        // passes it through unchecked.
        return ((DisplaySettings) initProxy(getGameSystemImpl())).getScreenOrientation(context);
    }

    /**
     * 初始化悬浮框
     *
     * @param context
     * @param direction     靠近某个方位
     * @param directionY
     * @param canAdsorbMove 是否可以移动
     */
    @Override
    public void startFloatView(Context context, AbstractFloatView.Direction direction, float
            directionY, boolean canAdsorbMove) {
        ((DisplaySettings) initProxy(getGameSystemImpl())).startFloatView(context, direction, directionY, canAdsorbMove);
    }

    /**
     * 设置该悬浮框是否可以移动
     *
     * @param canAdsorbMove
     */
    @Override
    public void setCanAdsorbMove(boolean canAdsorbMove) {
        ((DisplaySettings) initProxy(getGameSystemImpl())).setCanAdsorbMove(canAdsorbMove);
    }

    /**
     * 返回悬浮框是否可以停靠
     *
     * @return
     */
    @Override
    public boolean getCanAdsorbMove() {
        // The returned value is read from the display settings implementation, the same object
        // that setCanAdsorbMove writes to.
        return ((DisplaySettings) initProxy(getGameSystemImpl())).getCanAdsorbMove();
    }

    /**
     * 开启游戏悬浮框窗口
     *
     * @param context
     */
    @Override
    public void startFloatView(Context context) {
        ((DisplaySettings) initProxy(getGameSystemImpl())).startFloatView(context);
    }

    /**
     * 关掉游戏悬浮框窗口
     * @param context
     * @param forceStop
     */
    @Override
    public void stopFloatView(Context context, boolean forceStop) {
        ((DisplaySettings) initProxy(getGameSystemImpl())).stopFloatView(context, forceStop);
    }

    /*****************************  供应用调用的接口  *********************************************/
    /**
     * 获取当前的用户账号
     *
     * @param context
     * @return 当前账号信息
     */
    @Override
    public Account getCurrentAccount(Context context) {
        // The account comes from the GameCommon implementation, not directly from CorePlatform.
        return ((GameCommon) initProxy(getGameCommonImpl())).getCurrentAccount(context);
    }

    /**
     * The lifecycle calls go to the display settings implementation, not to GameCommon.
     */
    @Override
    public void onResume(Context context) {
        ((DisplaySettings) initProxy(getGameSystemImpl())).onResume(context);
    }

    /**
     * This is forwarded the same way as onResume, through a fresh proxy around the display
     * settings implementation.
     */
    @Override
    public void onPause(Context context) {
        ((DisplaySettings) initProxy(getGameSystemImpl())).onPause(context);
    }

    /* *****************************  功能性接口回调的定义 *****************/

    /**
     * 登陆结果通知接口
     * 游戏业务需要监听此接口
     *
     */
    public interface OnLoginListener {
        /* ************* 返回参数结果及说明 [int]
        * ResponseCode.PLATFORM_LOGIN_SUCCESS  登陆成功       <br>
        * ResponseCode.PLATFORM_LOGIN_FAIL    登陆失败       <br>
        * ResponseCode.PLATFORM_LOGIN_CANCEL   取消登陆       <br>
        **************** 返回参数结果及说明*/
        void finishLoginProgress(int responseCode);
    }

    /**
     * 支付结果通知接口
     * 游戏业务需要监听此接口
     *
     */
    public interface OnPayProcessListener {
        /* ************* 返回参数结果及说明 [int]
        * ResponseCode.PLATFORM_ORDER_SUCCESS     订单生成成功              <br>
        * ResponseCode.PLATFORM_ORDER_FAIL        订单生成失败               <br>
        * ResponseCode.PLATFORM_ORDER_PAY_SUCCESS 支付成功                  <br>
        * ResponseCode.PLATFORM_ORDER_PAY_FAIL    支付失败                  <br>
        **************** 返回参数结果及说明*/
        void finishPayProcess(int responseCode);
    }

    /**
     * 账户操作结果通知接口
     * 游戏业务需要监听此接口
     *
     */
    public interface OnAccountListener {
        /* ************* 返回参数结果及说明 [int]
        * ResponseCode.PLATFORM_ACCOUNT_UPDATE_SUCCESS            账户更新成功                                               <br>
        * ResponseCode.PLATFORM_ACCOUNT_UPDATE_FAIL               账户更新失败                                               <br>
        * ResponseCode.PLATFORM_ACCOUNT_UPDATE_TOKEN_INVALID      账户登陆态失效                                                <br>
        **************** 返回参数结果及说明*/
        void onCallBack(int responseCode);
    }

}
