package com.jaldanix.sdk.util;

import android.net.Uri;

/**
 * The SDK's string checks; the patterns are the pay package's StringUtils.
 */
public class StringUtils {

    /**
     * True for null, "" and text made only of whitespace.
     */
    public static boolean isEmptyText(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * True for null and ""; whitespace counts as content.
     */
    public static boolean isEmpty(String str) {
        return com.jaldanix.pay.util.StringUtils.isEmpty(str);
    }

    /**
     * Null is not an email address.
     */
    public static boolean isEmail(String str) {
        return str != null && com.jaldanix.pay.util.StringUtils.isEmail(str);
    }

    /**
     * Eleven digits starting with 1. Null is not a phone number.
     */
    public static boolean isPhoneNumber(String str) {
        return str != null && com.jaldanix.pay.util.StringUtils.isPhoneNumber(str);
    }

    /**
     * Returns group 1 (or the whole match) of the first match, or "" when the source is empty or
     * nothing matches.
     */
    public static String extractGroup(String regex, String source, boolean ignoreCase) {
        return com.jaldanix.pay.util.StringUtils.extractGroup(regex, source, ignoreCase);
    }

    /**
     * File path of a file: URI (or a URI without scheme). Other URIs, such as content:, need a
     * ContentResolver and give null, as does a null URI.
     */
    public static String uriToPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        return null;
    }
}
