/*
 * Holds everything HttpConnector needs for one request: URL, method code, parameters, headers,
 * referer, timeouts, proxy, and an encoder that turns the parameter map into a query string or
 * form body. The constructor decides the proxy from PayConfigManager. During a request, getStream
 * writes back the response content type and any redirect URL, so a reused instance carries those
 * values from its previous response.
 */
package com.jaldanix.pay.http;

import android.content.Context;
import android.os.Build;

import com.jaldanix.pay.util.PayConfigManager;
import com.jaldanix.pay.util.StringUtils;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
    /**
     * openConnection matches these codes. Any other value makes it throw
     * IllegalArgumentException.
     */
    public static final short METHOD_GET = 0;
    public static final short METHOD_POST = 1;
    public static final short METHOD_PUT = 2;
    public static final short METHOD_DELETE = 3;

    /**
     * Produces the text used both as the GET query and as the POST or PUT body; setParamsEncoder
     * replaces the default encoder below.
     */
    public interface ParamsEncoder {
        String encode(Map<String, String> params);
    }

    public static final String DEFAULT_CHARSET = "UTF-8";
    // 默认25秒超时
    public static final int DEFAULT_CONNECT_TIMEOUT = 25000; // in milliseconds
    // 默认读取超时为25秒
    public static final int DEFAULT_READ_TIMEOUT = 25000; // in milliseconds
    /**
     * openConnection sends this on every POST.
     */
    public static final String DEFAULT_CONTENT_TYPE = "application/x-www-form-urlencoded;charset=UTF-8";
    public static final String DEFAULT_USER_AGENT = "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/4.0; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729; .NET4.0C; .NET4.0E)";

    private String url;
    private short method;
    private Map<String, String> params;
    private String charset = DEFAULT_CHARSET;
    private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
    private int readTimeout = DEFAULT_READ_TIMEOUT;
    private String contentType = DEFAULT_CONTENT_TYPE;
    private String userAgent = DEFAULT_USER_AGENT;
    /**
     * Starts empty and is set by getStream from a 200 response; fetchString reads it.
     */
    private String responseContentType = "";
    private Proxy proxy = null;

    private String referer;
    private HashMap<String, String> headers;
    private ParamsEncoder paramsEncoder = DEFAULT_ENCODER;
    /**
     * There is no setter, and switchToHttps only ever sets this to true, so it is true for every
     * instance.
     */
    private boolean trustAllCerts = true;

    /**
     * @param url     连接
     * @param params  请求参数
     *                构造一个HttpRequest对象
     */
    public HttpRequest(Context context, String url, short method,
                       Map<String, String> params) {
        this.url = url;
        this.method = method;
        this.params = params;

        // A proxy is built only when the manager reports network type 0, the API level is 16 or
        // below and a proxy address is known; every other case leaves proxy null. params is kept
        // by reference, so later changes to the map affect the request.
        PayConfigManager mgr = PayConfigManager.getInstance(context);

        if (mgr.getNetworkType() == 0) {

            if (Build.VERSION.SDK_INT <= 16) {
                InetSocketAddress proxyAddress = mgr.getProxyAddress();
                if (proxyAddress != null) {
                    proxy = new Proxy(Proxy.Type.HTTP, proxyAddress);
                }
            } else {
                proxy = null;
            }

        } else {
            proxy = null;
        }


    }

    /**
     * Skips null and empty values, URL-encodes values but not keys with the platform default
     * charset, and joins pairs with "&". For example, {a="1 2", b=""} gives "a=1+2", an empty map
     * gives "", and a null map gives null. Pair order follows the map's iteration order.
     */
    private static ParamsEncoder DEFAULT_ENCODER = new ParamsEncoder() {
        @Override
        public String encode(Map<String, String> params) {
            if (params == null) {
                return null;
            }

            StringBuilder sb = new StringBuilder();


            for (String key : params.keySet()) {
                String value = params.get(key);
                if(!StringUtils.isEmpty(value)) {
                    sb.append(key) .append("=").append(URLEncoder.encode(value)).append("&");

                }
            }

            // Removes the "&" left after the last pair; an empty builder is left as it is.
            if(sb.length() > 1) {
                sb.deleteCharAt(sb.length() - 1);
            }

            return sb.toString();
        }
    };

    public void setParamsEncoder(ParamsEncoder paramsEncoder) {
        this.paramsEncoder = paramsEncoder;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public short getMethod() {
        return method;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public Proxy getProxy() {
        return proxy;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    public String getResponseContentType() {
        return responseContentType;
    }

    public void setResponseContentType(String responseContentType) {
        this.responseContentType = responseContentType;
    }

    /**
     * Returns null when params is null; openConnection checks params before calling this.
     */
    public String buildQueryString() {
        return paramsEncoder.encode(params);
    }

    public boolean isTrustAllCerts() {
        return trustAllCerts;
    }

    public void switchToHttps() {
        if (!url.startsWith("https:") && url.startsWith("http:")) {
            url = url.replaceFirst("http:", "https:");
            trustAllCerts = true;
        }
    }

}
