/*
 * Holds one configuration entry read from the XML config file. ConfigXmlHandler fills each String
 * field from the text of the child element with the same name, and ConfigLoader returns a list of
 * these objects. Nothing here converts or checks values, so version bounds stay raw text. A field
 * whose element is absent from the XML stays null.
 */
package com.lanbedor.config;

public class ConfigItem {

    private String clientId;
    private String channelId;
    /**
     * Stored exactly as written in the XML, so the min and max bounds must be parsed before any
     * numeric comparison.
     */
    private String sdkVersionMin;
    private String sdkVersionMax;
    private String oldClass;
    private String newClass;
    private String dexFileName;
    private String remoteDexPath;
    private String checkCode;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getSdkVersionMin() {
        return sdkVersionMin;
    }

    public void setSdkVersionMin(String sdkVersionMin) {
        this.sdkVersionMin = sdkVersionMin;
    }

    public String getSdkVersionMax() {
        return sdkVersionMax;
    }

    public void setSdkVersionMax(String sdkVersionMax) {
        this.sdkVersionMax = sdkVersionMax;
    }

    public String getOldClass() {
        return oldClass;
    }

    public void setOldClass(String oldClass) {
        this.oldClass = oldClass;
    }

    public String getNewClass() {
        return newClass;
    }

    public void setNewClass(String newClass) {
        this.newClass = newClass;
    }

    public String getDexFileName() {
        return dexFileName;
    }

    public void setDexFileName(String dexFileName) {
        this.dexFileName = dexFileName;
    }

    public String getRemoteDexPath() {
        return remoteDexPath;
    }

    public void setRemoteDexPath(String remoteDexPath) {
        this.remoteDexPath = remoteDexPath;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }
}
