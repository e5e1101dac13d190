/*
 * Holds a game's configuration and the current user's id and token for payment calls. The config
 * is read from ConfigStorage the first time a getter or setter needs it, cached in gameConfig, and
 * written back whole after each change. init, run by the context constructor or a subclass, must
 * come first, or there is no context to load or save with. callbackOnTokenInvalid drops the user,
 * finishes every activity in ActivityStack and then tells the registered listener.
 */
package com.evdavan.pay;

import android.content.Context;

public abstract class PaySdk {
    /**
     * 没有横竖屏要求。游戏支持横屏或者竖屏均可的情况下，传SCREEN_ORIENTATION_NO_SETTING即可。
     */
    public static final int SCREEN_ORIENTATION_NO_SETTING = 0;
    /**
     * 横屏
     */
    public static final int SCREEN_ORIENTATION_LAND = 1;
    /**
     * 横屏(有重力感应)
     */
    public static final int SCREEN_ORIENTATION_SENSOR_LAND = 2;
    /**
     * 竖屏
     */
    public static final int SCREEN_ORIENTATION_PORT = 3;
    /**
     * 竖屏(有重力感应)
     */
    public static final int SCREEN_ORIENTATION_SENSOR_PORT = 4;

    private Context mContext;

    /**
     * Cached config; it stays null until setConfig or a successful load, and getters return
     * defaults while it is null.
     */
    private SdkConfig gameConfig;

    /**
     * Replaced only when setUserInfo gets a non-null listener, so passing null keeps the earlier
     * one.
     */
    private TokenInvalidListener tokenInvalidListener;

    private UserInfo userInfo;

    public PaySdk() {

    }

    public PaySdk(Context context) {
        this.init(context);
    }

    protected void init(Context c) {
        this.mContext = c;
    }

    private void saveConfig(SdkConfig config) {
        ConfigStorage.save(mContext, config);
    }

    /**
     * Reads storage only while the cache is null. It returns false when nothing is stored, and
     * callers then use their defaults (0, "", NO_SETTING, full screen true) instead of
     * dereferencing null.
     */
    private boolean ensureConfigLoaded() {
        if (gameConfig == null) {
            gameConfig = ConfigStorage.load(mContext);
            if (gameConfig == null) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Reuses an existing UserInfo and overwrites its id and token, so getUserInfo callers holding
     * it see the change.
     */
    public void setUserInfo(long uid, String accessToken, TokenInvalidListener tokenInvalidListener) {
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        userInfo.setUserId(uid);
        userInfo.setToken(accessToken);

        if (tokenInvalidListener != null) {
            this.tokenInvalidListener = tokenInvalidListener;
        }
    }

    public void payWithContext(Context c, Order order, long uid, String token, TokenInvalidListener tokenInvalidListener,
                               PayCallback payCallback) {

    }

    public void payWithUserInfo(Order order, UserInfo userInfo, TokenInvalidListener tokenInvalidListener, PayCallback payCallback) {

    }

    /**
     * Caches and saves together. Passing null empties the cache, but ConfigStorage.save ignores
     * null, so the stored copy remains and the next getter reloads it.
     */
    public void setConfig(SdkConfig config) {
        this.gameConfig = config;
        saveConfig(config);
    }

    /**
     * The user is cleared before the listener runs, so inside onTokenInvalid getUserId gives 0 and
     * getToken gives "".
     */
    public void callbackOnTokenInvalid() {
        userInfo = null;
        ActivityStack.getInstance().clearAll();
        if (tokenInvalidListener != null) {
            tokenInvalidListener.onTokenInvalid();
        }

    }

    public int getAppId() {
        if (!ensureConfigLoaded()) {
            return 0;
        }
        return gameConfig.getAppId();
    }

    public String getAppKey() {
        if (!ensureConfigLoaded()) {
            return "";
        }
        return gameConfig.getAppKey();
    }

    public int getChannelId() {
        if (!ensureConfigLoaded()) {
            return 0;
        }
        return gameConfig.getChannelId();
    }

    public int getScreenOrientation() {
        if (!ensureConfigLoaded()) {
            return SCREEN_ORIENTATION_NO_SETTING;
        }
        return gameConfig.getScreenOrientation();
    }

    public boolean isFullScreen() {
        if (!ensureConfigLoaded()) {
            return true;
        }
        return gameConfig.isFullScreen();
    }

    /**
     * Does nothing until some config exists; the flag is set on the cached object and then the
     * whole config is saved.
     */
    public void setDebugMode(boolean debuggingLog) {
        if (ensureConfigLoaded()) {
            gameConfig.setDebugLog(debuggingLog);
            ConfigStorage.save(mContext, gameConfig);
        }
    }

    public void setFullScreen(boolean isFullScreen) {
        if (ensureConfigLoaded()) {
            gameConfig.setFullScreen(isFullScreen);
            ConfigStorage.save(mContext, gameConfig);
        }
    }

    public void setScreenOrientation(int screenOrientation) {
        if (ensureConfigLoaded()) {
            gameConfig.setScreenOrientation(screenOrientation);
            ConfigStorage.save(mContext, gameConfig);
        }
    }

    public interface PayCallback {
        void onResult(int resultCode);
    }

    public interface TokenInvalidListener {
        void onTokenInvalid();
    }

    /**
     * 0 and "" stand for "no user", for example after callbackOnTokenInvalid.
     */
    public long getUserId() {
        return userInfo == null ? 0 : userInfo.getUserId();
    }

    public String getToken() {
        return userInfo == null ? "" : userInfo.getToken();
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
