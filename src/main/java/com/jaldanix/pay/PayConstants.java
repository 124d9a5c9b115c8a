/*
 * Integer codes for four payment states, from idle at 0 to failed at 3.
 */
package com.jaldanix.pay;

public class PayConstants {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PENDING = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_FAILED = 3;
}
