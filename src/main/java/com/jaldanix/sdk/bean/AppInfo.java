/*
 * Plain holder of three strings. Each getter returns what its setter stored, and null before that.
 */
package com.jaldanix.sdk.bean;

/**
 * The app id, app key and channel id given to initAppInfo. The client id is the app id and the
 * client secret the app key.
 */
public class AppInfo {

    private String appId;
    /**
     * The client-secret accessors are the only way to read or write this field.
     */
    private String appKey;
    private String channelId;

    public String getAppClientId() {
        return appId;
    }

    public void setAppClientId(String appId) {
        this.appId = appId;
    }

    public String getAppClientSecret() {
        return appKey;
    }

    public void setAppClientSecret(String appKey) {
        this.appKey = appKey;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
