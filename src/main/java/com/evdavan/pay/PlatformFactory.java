/*
 * Both factory methods return null unless a subclass overrides them.
 */
package com.evdavan.pay;

import android.content.Context;

public abstract class PlatformFactory {

    public PaymentSdk createDefaultPlatform() {
        return null;
    }

    public PaymentSdk createPlatform(Context context) {
        return null;
    }
}
