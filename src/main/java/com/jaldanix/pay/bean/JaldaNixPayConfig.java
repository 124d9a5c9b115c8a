/*
 * Game configuration carrying a client id and a channel id. JaldaNixPayManager keeps it when
 * applyConfig receives this type and reads both ids from it.
 */
package com.jaldanix.pay.bean;

import com.evdavan.pay.GameConfig;
import com.evdavan.pay.Proguard;

public class JaldaNixPayConfig extends GameConfig implements Proguard {

    private String clientId;

    private String SGChannelId;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getSGChannelId() {
        return SGChannelId;
    }

    public void setSGChannelId(String SGChannelId) {
        this.SGChannelId = SGChannelId;
    }


}
