/*
 * Integer result codes plus the tokenError key for the http package; SUCCESS is 0, FAILED is 1 and
 * ERROR_UNKNOWN is -1.
 */
package com.jaldanix.sdk.http;

public class ErrorCodes {

    public static final String TOKEN_ERROR_KEY = "tokenError";

    public static final int SUCCESS = 0;
    public static final int FAILED = 1;
    public static final int ERROR_TOKEN_INVALID = 10004;
    public static final int ERROR_UNKNOWN = -1;
    public static final int ERROR_PARAM_INVALID = 3005;

}
