/*
 * Holds the client id, client secret and channel id that identify the host app. The secret and the
 * channel start as empty strings, while the client id starts as null until it is set.
 */
package com.jaldanix.sdk.bean;

public class AppInfo {

    private String appClientId;
    private String appClientSecret = "";
    private String channelId = "";

    public void setAppClientId(String appClientId) {
        this.appClientId = appClientId;
    }

    public void setAppClientSecret(String appClientSecret) {
        this.appClientSecret = appClientSecret;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getAppClientId() {
        return appClientId;
    }

    public String getAppClientSecret() {
        return appClientSecret;
    }

    /**
     * super.toString appends Object's class name and hash, and the string also includes the
     * secret.
     */
    @Override
    public String toString() {
        return "AppInfo{" +
                "appClientId=" + appClientId +
                ", appClientSecret='" + appClientSecret + '\'' +
                ", channelId=" + channelId +
                "} " + super.toString();
    }
}
