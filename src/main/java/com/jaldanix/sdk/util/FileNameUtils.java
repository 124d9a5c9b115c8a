/*
 * The name depends only on value, so the same input always yields the same file name across runs.
 */
package com.jaldanix.sdk.util;

import com.jaldanix.pay.util.StringUtils;

/**
 * Stable names safe for the file system: the 32 lowercase hex digits of the MD5 of the input
 * (com.jaldanix.pay.util.StringUtils.MD5).
 */
public class FileNameUtils {

    public static String generateFileName(String value) {
        return StringUtils.MD5(value);
    }
}
