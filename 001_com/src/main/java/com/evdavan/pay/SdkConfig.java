/*
 * Plain holder for app id, key, channel, screen orientation, full-screen and debug-log flags. Gson
 * serializes its private fields by name, so these field names are the JSON keys that ConfigStorage
 * stores; renaming one makes older saved values load as defaults.
 */
package com.evdavan.pay;

public class SdkConfig {
    private boolean isDebugLog;
    private int appId;
    private String appKey;
    private int channelId;
    /**
     * Meant to hold one of PaySdk's SCREEN_ORIENTATION_* codes, 0 to 4; nothing here checks the
     * range.
     */
    private int screenOrientation;//屏幕方向
    /**
     * A new instance starts false, while PaySdk.isFullScreen returns true when no config is stored
     * at all.
     */
    private boolean isFullScreen;//全屏

    public int getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public boolean isDebugLog() {
        return isDebugLog;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setDebugLog(boolean debugLog) {
        isDebugLog = debugLog;
    }

    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    @Override
    public String toString() {
        // appKey is printed in full, so this text contains the key.
        return "Config{" +
                "isDebugLog=" + isDebugLog +
                ", appId=" + appId +
                ", appKey='" + appKey + '\'' +
                ", channelId=" + channelId +
                ", screenOrientation=" + screenOrientation +
                ", isFullScreen=" + isFullScreen +
                '}';
    }
}
