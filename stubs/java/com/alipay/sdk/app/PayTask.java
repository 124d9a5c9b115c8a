// Stand-in for the Alipay payment SDK's PayTask: it charges nothing and answers unpaid (6001) unless a test calls setPaidForTest(true).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile boolean paid;

    /**
     * The activity is ignored here, whereas the real PayTask uses it to open the Alipay payment
     * screen.
     */
    public PayTask(Activity activity) {
    }

    /** For tests only: true makes later pay() calls answer paid (9000), false unpaid again. */
    public static void setPaidForTest(boolean answerPaid) {
        paid = answerPaid;
    }

    /** Every value is wrapped in braces, as ResponseParser.parsePayResult strips one char at each end. */
    public String pay(String orderInfo) {
        if (paid) {
            return "resultStatus={9000};memo={};result={}";
        }
        return "resultStatus={6001};memo={not paid: no payment service here};result={}";
    }
}
