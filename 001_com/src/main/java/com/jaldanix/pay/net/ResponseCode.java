/*
 * Result codes that RequestTask.handleResult switches on.
 */
package com.jaldanix.pay.net;

public class ResponseCode {

    public static final int SUCCEED = 0;
    public static final int FAILED = 1;
    public static final int INVALID_TOKEN = 10004;
    public static final int NETWORK_ERROR = -1;

}
