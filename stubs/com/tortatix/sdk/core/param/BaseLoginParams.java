/*
 * Stands in for the host SDK framework com.tortatix.sdk.core (not in this project): the
 * parameters of its common login.
 */
package com.tortatix.sdk.core.param;

import java.util.HashMap;

/**
 * Login parameters a channel fills in for SDKCoreFacade.loginCommonSDK: the basic user id and
 * token, plus whatever the channel adds in addExtraParams.
 */
public abstract class BaseLoginParams {

    public static final String USER_ID = "userId";
    public static final String TOKEN = "token";

    private final HashMap<String, String> basicParams = new HashMap<String, String>();

    public void setBasicParams(String userId, String token) {
        basicParams.put(USER_ID, userId);
        basicParams.put(TOKEN, token);
    }

    /**
     * @return the basic parameters with the channel's extra parameters added
     */
    public HashMap<String, String> buildParams() {
        return addExtraParams(new HashMap<String, String>(basicParams));
    }

    /**
     * Adds the channel's own login fields to params and returns the map to send.
     */
    public abstract HashMap<String, String> addExtraParams(HashMap<String, String> params);
}
