package com.jaldanix.sdk.util;

import android.net.Uri;

/**
 * The sdk names for the checks in com.jaldanix.pay.util.StringUtils, which holds the logic.
 */
public class StringUtils {

    public static boolean isEmpty(String string) {
        return com.jaldanix.pay.util.StringUtils.isEmpty(string);
    }

    /**
     * False for null: the account or phone passed by the screens may be missing.
     */
    public static boolean isEmail(String email) {
        return !isEmpty(email) && com.jaldanix.pay.util.StringUtils.isEmail(email);
    }

    /**
     * Eleven digits starting with 1; false for null.
     */
    public static boolean isMobile(String mobile) {
        return !isEmpty(mobile) && com.jaldanix.pay.util.StringUtils.isPhoneNumber(mobile);
    }

    /**
     * Group 1 of the first match (the whole match when the pattern has no group), or "".
     */
    public static String extractFirst(String regex, String content, boolean ignoreCase) {
        return com.jaldanix.pay.util.StringUtils.findFirst(regex, content, ignoreCase);
    }

    /**
     * The file path of a file: URI; any other URI (content:) is returned as its string.
     */
    public static String uriToPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        return uri.toString();
    }
}
