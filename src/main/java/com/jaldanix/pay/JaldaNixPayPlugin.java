/*
 * Plugs the payment platform in: createPlatform returns the shared JaldaNixPayManager, and
 * createConfig supplies an empty JaldaNixPayConfig to fill in.
 */
package com.jaldanix.pay;

import android.content.Context;

import com.evdavan.pay.GameConfig;
import com.evdavan.pay.PaymentSdk;
import com.evdavan.pay.PlatformFactory;
import com.jaldanix.pay.bean.JaldaNixPayConfig;

public class JaldaNixPayPlugin extends PlatformFactory {

    @Override
    public PaymentSdk createPlatform(Context context) {
        return JaldaNixPayManager.getInstance(context);
    }

    public GameConfig createConfig() {
        return new JaldaNixPayConfig();
    }
}
