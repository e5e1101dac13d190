/*
 * Result codes passed to the SDK's listeners, grouped as share, login, order and account update.
 * Values repeat across groups, e.g. 1 is PLATFORM_SHARE_FAIL, PLATFORM_LOGIN_SUCCESS and
 * PLATFORM_ORDER_FAIL, so a code can only be read against the group its listener uses.
 */
package com.jaldanix.sdk;

/***
 * 
 * <p>
 * 接口返回码定义。
 */
public class ResponseCode implements Proguard {

    public static final int PLATFORM_ERROR = -1;
    public static final int PLATFORM_SHARE_SUCCESS = 0;
    public static final int PLATFORM_SHARE_FAIL = 1;

    public static final int PLATFORM_LOGIN_SUCCESS = 1;
    public static final int PLATFORM_LOGIN_FAIL = 2;
    public static final int PLATFORM_LOGIN_CANCEL = 3;
    /**
     * Sent when the pay view closes; CorePlatform only logs it and passes it on.
     */
    public static final int PLATFORM_HIDDEN = 4;
    public static final int PLATFORM_LOGOUT = 5;

    public static final int PLATFORM_ORDER_SUCCESS = 0;
    public static final int PLATFORM_ORDER_FAIL = 1;
    public static final int PLATFORM_ORDER_PAY_SUCCESS = 2;
    public static final int PLATFORM_ORDER_PAY_FAIL = 3;

    public static final int PLATFORM_ACCOUNT_UPDATE_SUCCESS = 0;
    public static final int PLATFORM_ACCOUNT_UPDATE_FAIL = 1;
    public static final int PLATFORM_ACCOUNT_UPDATE_TOKEN_INVALID = 2;

}
