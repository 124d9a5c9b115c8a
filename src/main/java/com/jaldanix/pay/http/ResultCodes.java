/*
 * Numeric API result codes: 0 success, 1 failure, 10004 invalid token, -1 not yet set.
 */
package com.jaldanix.pay.http;

public class ResultCodes {
    public static final int SUCCESS = 0;
    public static final int FAILED = 1;

    public static final int INVALID_TOKEN = 10004;
    public static final int CODE_UNSET = -1;

}
