/*
 * Runs a PayTask on a new thread so the pay call stays off the caller's thread. It posts the raw
 * result string back through the caller's Handler as a Message whose what is the caller-chosen
 * code.
 */
package com.jaldanix.pay.alipayplugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

public class MobileSecurePayer {

    static String TAG = "MobileSecurePayer";

    public void pay(final String strOrderInfo, final Handler callback, final int myWhat,
                    final Activity activity) {
        Thread payThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);

                // 调用支付接口
                String result = alipay.pay(strOrderInfo);
                // The Handler decides which thread sees the result; msg.obj carries the unparsed
                // string.
                Message msg = new Message();
                msg.what = myWhat;
                msg.obj = result;
                callback.sendMessage(msg);
            }
        });
        payThread.start();
    }
}
