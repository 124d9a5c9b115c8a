/*
 * Gives HttpConnector's fetchString, fetchBytes and postMultipart the names the passport client
 * uses; only upload adds logic, the secure switch to https.
 */
package com.jaldanix.sdk.http;

import com.jaldanix.pay.http.HttpConnector;

import java.util.Map;

/**
 * The pay module's HttpConnector, under the names the passport client uses. A body the server
 * sends, such as "tokenError" for a refused token, is returned as it is.
 */
public class HttpExecutor extends HttpConnector {

    public String execute(HttpRequest request) {
        return fetchString(request);
    }

    public byte[] executeForBytes(HttpRequest request) {
        return fetchBytes(request);
    }

    public String upload(String url, Map<String, String> headers, Map<String, String> params,
                         boolean secure, String fileField, String filePath) {
        if (secure && url.startsWith("http:")) {
            url = url.replaceFirst("http:", "https:");
        }
        return postMultipart(url, headers, params, fileField, filePath);
    }
}
