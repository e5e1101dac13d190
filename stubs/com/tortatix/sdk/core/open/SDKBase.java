/*
 * Stands in for the host SDK framework com.tortatix.sdk.core (not in this project): the base of a
 * channel adapter, and the entry points through which a game drives it.
 */
package com.tortatix.sdk.core.open;

import android.app.Activity;

import com.tortatix.sdk.core.config.ConfigReader;
import com.tortatix.sdk.core.param.OrderParams;
import com.tortatix.sdk.core.param.Param;
import com.tortatix.sdk.core.ui.floatview.FloatViewItem;
import com.tortatix.sdk.core.util.LogUtil;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;

/**
 * A channel adapter. The game calls init, login, pay, logout, onResume and onPause; the channel
 * does the work in the *Impl methods and reports through initSucceed, loginSucceed and the
 * others, which the framework passes to the game's SDKInterface.EventListener.
 */
public abstract class SDKBase {

    private static final String TAG = "SDKBase";

    private Activity activity;
    private HashMap<String, Param> initConfig;
    private SDKInterface.EventListener listener;
    private String commonOrderId;

    /**
     * Reads the channel init JSON through the channel's ConfigReader and starts the channel; a
     * read that fails reports "initFailed" with the error message instead.
     *
     * @param initJson the channel init JSON, e.g. for this project's channel
     *                 {"clientId":"…","clientSecret":"…","channelId":"…","orientation":"true"}
     * @param listener told what the channel reports, may be null
     */
    public void init(Activity activity, String initJson, SDKInterface.EventListener listener) {
        this.activity = activity;
        this.listener = listener;
        LogUtil.d(TAG, "init " + getChannelName() + "(" + getChannelId() + ") " + getVersion());
        try {
            initConfig = getConfigReader().read(initJson);
        } catch (JSONException e) {
            report("initFailed", e.getMessage());
            return;
        }
        initImpl();
    }

    public void login() {
        doLoginImpl();
    }

    /**
     * Gives the order a fresh common order id, then hands it to the channel.
     */
    public void pay(OrderParams orderParams) {
        commonOrderId = UUID.randomUUID().toString().replace("-", "");
        doPayImpl(orderParams);
    }

    public void logout() {
        doLogoutImpl();
    }

    public void onResume(SDKInterface.CompleteCallBack completeCallBack) {
        LogUtil.d(TAG, "onResume");
        if (completeCallBack != null) {
            completeCallBack.onComplete();
        }
    }

    public void onPause(SDKInterface.CompleteCallBack completeCallBack) {
        LogUtil.d(TAG, "onPause");
        if (completeCallBack != null) {
            completeCallBack.onComplete();
        }
    }

    protected abstract void initImpl();

    protected abstract void doLoginImpl();

    protected abstract void doPayImpl(OrderParams orderParams);

    protected abstract void doLogoutImpl();

    protected abstract String getVersion();

    protected abstract ConfigReader getConfigReader();

    public abstract int getChannelId();

    public abstract String getChannelName();

    protected abstract FloatViewItem[] getFloatViewItemImpl();

    protected Activity getActivity() {
        return activity;
    }

    /**
     * @return the values the channel's ConfigReader read in init, by key
     */
    protected HashMap<String, Param> getInitConfig() {
        return initConfig;
    }

    /**
     * @return the common order id of the current pay call
     */
    protected String getCommonOrderId() {
        return commonOrderId;
    }

    protected void initSucceed(String msg) {
        report("initSucceed", msg);
    }

    protected void loginSucceed(String data) {
        report("loginSucceed", data);
    }

    protected void loginFailed(String msg) {
        report("loginFailed", msg);
    }

    protected void loginCancelled() {
        report("loginCancelled", null);
    }

    protected void logoutSucceed() {
        report("logoutSucceed", null);
    }

    protected void payOrdered(String msg) {
        report("payOrdered", msg);
    }

    protected void paySucceed(String msg) {
        report("paySucceed", msg);
    }

    protected void payFailed(String msg) {
        report("payFailed", msg);
    }

    private void report(String event, String data) {
        LogUtil.d(TAG, event + ": " + data);
        if (listener != null) {
            listener.onEvent(event, data);
        }
    }
}
