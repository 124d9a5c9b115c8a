/*
 * Each member forwards to the pay HttpRequest under another name. Encoder adds nothing to
 * ParamsEncoder, so any Encoder can be used where a ParamsEncoder is expected.
 */
package com.jaldanix.sdk.http;

import android.content.Context;

import java.util.Map;

/**
 * The pay module's request, under the names the passport client uses.
 */
public class HttpRequest extends com.jaldanix.pay.http.HttpRequest {

    public interface Encoder extends ParamsEncoder {
    }

    public HttpRequest(Context context, String url, short method, Map<String, String> params) {
        super(context, url, method, params);
    }

    public void upgradeToHttps() {
        switchToHttps();
    }

    public void setParamEncoder(Encoder encoder) {
        setParamsEncoder(encoder);
    }
}
