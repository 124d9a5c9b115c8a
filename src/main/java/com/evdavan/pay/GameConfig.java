/*
 * Holds the game's settings (app id, app key, channel id, screen orientation, full-screen and
 * debug-log switches), which are filled and saved as a whole. appId and channelId have getters
 * only, so only deserialization sets them.
 */
package com.evdavan.pay;

/**
 * 游戏配置，由 ConfigStore 以 Gson 存取
 */
public class GameConfig {

    private int appId;
    private String appKey;
    private int channelId;
    private int screenOrientation;
    /**
     * Gson builds this class through its no-argument constructor, so a stored config without
     * fullScreen still reads as true.
     */
    private boolean fullScreen = true;
    private boolean debugLog;

    public int getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }
}
