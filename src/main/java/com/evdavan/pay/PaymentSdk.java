/*
 * Base class for the pay SDK's state: a context, a GameConfig cached in memory and mirrored to
 * ConfigStore, and the bound user with its token-invalid callback. Every config getter and setter
 * first calls ensureConfigLoaded, which reads from storage on first use. Setters write the whole
 * config back, and getters fall back to defaults when no config was ever saved. init has to set
 * the context first, since ConfigStore ignores a null context. The payment entry points are empty
 * here.
 */
package com.evdavan.pay;

import android.content.Context;

/**
 * 支付SDK
 */
public abstract class PaymentSdk {

    private Context mContext;
    private GameConfig gameConfig;
    private UserInfo userInfo;
    private TokenInvalidCallback tokenInvalidCallback;

    /**
     * Orientation codes are stored in GameConfig; NO_SETTING, 0, is also what getScreenOrientation
     * returns when no config exists.
     */
    public final static int SCREEN_ORIENTATION_NO_SETTING = 0;
    public final static int SCREEN_ORIENTATION_LAND = 1;
    public final static int SCREEN_ORIENTATION_SENSOR_LAND = 2;
    public final static int SCREEN_ORIENTATION_PORT = 3;
    public final static int SCREEN_ORIENTATION_SENSOR_PORT = 4;

    /**
     * This constructor leaves mContext null until init is called.
     */
    public PaymentSdk() {

    }

    public PaymentSdk(Context context) {
        init(context);
    }

    protected void init(Context context) {
        mContext = context;
    }

    /**
     * Replaces the cached config and saves it; a null config is cached, but ConfigStore.save
     * ignores it, so the stored copy stays.
     */
    public void applyConfig(GameConfig config) {
        gameConfig = config;
        saveConfig(config);
    }

    private void saveConfig(GameConfig config) {
        ConfigStore.save(mContext, config);
    }

    /**
     * Fills gameConfig from storage on demand. It returns false only when nothing is cached and
     * nothing is stored, which turns each setter below into a no-op and makes each getter return
     * its default.
     */
    private boolean ensureConfigLoaded() {
        if (gameConfig != null) {
            return true;
        } else {
            gameConfig = ConfigStore.load(mContext);
            return gameConfig != null;
        }
    }

    public void setScreenOrientation(int screenOrientation) {
        // The new value takes effect only once some config has been applied or is already stored.
        boolean loaded = ensureConfigLoaded();
        if (loaded) {
            gameConfig.setScreenOrientation(screenOrientation);
            ConfigStore.save(mContext, gameConfig);
        }
    }

    public int getScreenOrientation() {
        boolean loaded = ensureConfigLoaded();
        if (loaded) {
            return gameConfig.getScreenOrientation();
        } else {
            return SCREEN_ORIENTATION_NO_SETTING;
        }
    }

    /**
     * 设置界面是否全屏
     *
     * @param fullScreen 是否全屏, true 表示全屏， false 表示非全屏
     */
    public void setFullScreen(boolean fullScreen) {
        boolean loaded = ensureConfigLoaded();
        if (loaded) {
            gameConfig.setFullScreen(fullScreen);
            ConfigStore.save(mContext, gameConfig);
        }
    }

    /**
     * 获取当前界面是否是全屏显示的
     *
     * @return true 表示 全屏显示, false 表示非全屏， 默认为true
     */
    public boolean isFullScreen() {
        boolean loaded = ensureConfigLoaded();
        if (loaded) {
            return gameConfig.isFullScreen();
        } else {
            return true;
        }
    }

    public void setDebugMode(boolean debugMode) {
        boolean loaded = ensureConfigLoaded();
        if (loaded) {
            gameConfig.setDebugLog(debugMode);
            ConfigStore.save(mContext, gameConfig);
        }
    }

    public int getAppId() {
        boolean loaded = ensureConfigLoaded();
        // When unloaded, ids default to 0 and the key to an empty string.
        if (!loaded) {
            return 0;
        } else {
            return gameConfig.getAppId();
        }
    }

    public String getAppKey() {
        boolean loaded = ensureConfigLoaded();
        if (!loaded) {
            return "";
        } else {
            return gameConfig.getAppKey();
        }
    }

    public int getChannelId() {
        boolean loaded = ensureConfigLoaded();
        if (!loaded) {
            return 0;
        } else {
            return gameConfig.getChannelId();
        }
    }

    /**
     * 启动支付过程
     *
     * @param context       上下文
     * @param order         构造好的Order对象
     * @param userId        用户ID
     * @param userToken     用户Token
     * @param tokenCallback 用户Token失效时的回调
     * @param errCallback   支付错误的回调
     */
    public void payWithContext(Context context, Order order, long userId, String userToken, TokenInvalidCallback tokenCallback, ErrorCallback errCallback) {
    }

    /**
     * 启动支付过程
     *
     * @param order         构造好的Order对象
     * @param userInfo      用户信息
     * @param tokenCallback 用户Token失效时的回调
     * @param errCallback   支付错误的回调
     */
    public void payWithUser(Order order, UserInfo userInfo, TokenInvalidCallback tokenCallback, ErrorCallback errCallback) {
    }

    /**
     * 绑定用户数据，调用 {@link #callbackOnTokenInvalid()} 方法 将清除数据
     *
     * @param userId        用户的ID
     * @param userToken     用户Token
     * @param tokenCallback 用户Token失效时的回调，为空时保留之前设置的回调
     */
    public void setUser(long userId, String userToken, TokenInvalidCallback tokenCallback) {
        // The same UserInfo object is reused across calls, so a caller holding it from getUserInfo
        // sees the new id and token.
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        userInfo.setUserId(userId);
        userInfo.setUserToken(userToken);
        if (tokenCallback != null) {
            this.tokenInvalidCallback = tokenCallback;
        }
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * These return 0 or an empty string rather than null when no user is bound, including after a
     * token-invalid reset.
     */
    public long getUserId() {
        return userInfo == null ? 0 : userInfo.getUserId();
    }

    public String getUserToken() {
        return userInfo == null ? "" : userInfo.getUserToken();
    }

    /**
     * 调用Token失效回调，同时将登陆过的Activity，用户绑定的所有数据清除
     */
    public void callbackOnTokenInvalid() {
        // The user is cleared before activities are finished and before the callback runs, so the
        // callback sees getUserId as 0 and getUserToken as empty.
        userInfo = null;
        ActivityStack.getInstance().clearAll();
        if (tokenInvalidCallback != null) {
            tokenInvalidCallback.onTokenInvalid();
        }
    }

    public interface TokenInvalidCallback {
        void onTokenInvalid();
    }

    public interface ErrorCallback {

        /**
         * 该接口用于获取错误码用于提示。
         *
         * @param error 错误码
         */
        void onError(int error);

    }

}
