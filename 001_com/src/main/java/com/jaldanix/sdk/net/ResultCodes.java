/*
 * Constants for request results: 0 means success, 1 failure, -1 unknown, 10004 server error and
 * 3005 login required, plus a string that marks a token error.
 */
package com.jaldanix.sdk.net;

public class ResultCodes {
    /**
     * "fail"
     */
    public static final int FAILED = 1;

    /**
     * 10004 Server error
     */
    public static final int ERROR_CODE_SERVER = 10004;

    /**
     * 0 RESPONSE CODE - Success
     */
    public static final int SUCCESS_CODE = 0;

    public static final int ERROR_CODE_UNKNOWN = -1;
    public static final int ERROR_CODE_LOGIN_REQUIRED = 3005;//当前用户信息尚未登陆
    /**
     * auth error
     */
    public static final String TOKEN_ERROR = "tokenError";
}
