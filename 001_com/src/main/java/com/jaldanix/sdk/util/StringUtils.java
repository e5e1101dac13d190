package com.jaldanix.sdk.util;

import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    private static final Pattern EMAIL_PATTERN = Pattern
            .compile("^([a-z0-9A-Z]+[-_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");

    private static final Pattern PHONE_NUMBER_PATTERN = Pattern.compile("^1\\d{10}$");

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
        return str == null || str.length() == 0;
    }

    /**
     * Null is not an email address.
     */
    public static boolean isEmail(String str) {
        return str != null && EMAIL_PATTERN.matcher(str).matches();
    }

    /**
     * Eleven digits starting with 1. Null is not a phone number.
     */
    public static boolean isPhoneNumber(String str) {
        return str != null && PHONE_NUMBER_PATTERN.matcher(str).matches();
    }

    /**
     * Returns group 1 (or the whole match) of the first match, or "" when the source is empty or
     * nothing matches.
     */
    public static String extractGroup(String regex, String source, boolean ignoreCase) {
        if (isEmpty(source)) {
            return "";
        }
        Pattern pattern = ignoreCase ? Pattern.compile(regex, Pattern.CASE_INSENSITIVE) : Pattern.compile(regex);
        Matcher matcher = pattern.matcher(source);
        if (matcher.find()) {
            return matcher.groupCount() > 0 ? matcher.group(1) : matcher.group();
        }
        return "";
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
