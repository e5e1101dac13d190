package com.jaldanix.sdk.util;

public class HashUtil {

    /**
     * MD5 as 32 lowercase hex digits, so the result is safe as a file name.
     */
    public static String hash(String value) {
        return com.jaldanix.pay.util.StringUtils.MD5(value);
    }
}
