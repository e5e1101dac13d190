/*
 * Stands in for the host SDK framework com.tortatix.sdk.core (not in this project): its common
 * login, answered here from the login parameters instead of a login server.
 */
package com.tortatix.sdk.core.open;

import android.app.Activity;

import com.tortatix.sdk.core.param.BaseLoginParams;
import com.tortatix.sdk.core.task.LoginTask;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Framework services a channel calls.
 */
public final class SDKCoreFacade {

    private static final SDKCoreFacade INSTANCE = new SDKCoreFacade();

    private SDKCoreFacade() {
    }

    public static SDKCoreFacade getInstance() {
        return INSTANCE;
    }

    /**
     * Builds the login parameters (basic ones, then the channel's extra ones) and answers
     * callBack: failed when the user id or token is missing or empty, otherwise succeed with
     * the parameters as a JSON object string.
     */
    public void loginCommonSDK(Activity activity, BaseLoginParams loginParams, LoginTask.LoginCallBack callBack) {
        HashMap<String, String> params = loginParams.buildParams();
        for (String key : new String[]{BaseLoginParams.USER_ID, BaseLoginParams.TOKEN}) {
            String value = params.get(key);
            if (value == null || value.length() == 0) {
                callBack.failed("missing login param " + key);
                return;
            }
        }
        callBack.succeed(new JSONObject(params).toString());
    }
}
