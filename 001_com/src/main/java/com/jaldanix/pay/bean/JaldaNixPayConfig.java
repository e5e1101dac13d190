/*
 * Config carrying a client id and a channel id; JaldaNixPayManager.setConfig keeps it and its
 * getters read these fields, which stay null until set.
 */
package com.jaldanix.pay.bean;

import com.evdavan.pay.Proguard;
import com.evdavan.pay.SdkConfig;

public class JaldaNixPayConfig extends SdkConfig implements Proguard {

    private String clientId;
    private String SGChannelId;

    public String getClientId() {
        return clientId;
    }

    public String getSGChannelId() {
        return SGChannelId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setSGChannelId(String SGChannelId) {
        this.SGChannelId = SGChannelId;
    }
}
