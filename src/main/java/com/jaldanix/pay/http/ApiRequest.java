/*
 * Builds request parameters from the user and from values read off JaldaNixPayManager, sends them
 * over HTTP and turns the reply into an ApiResponse. Each public request method builds a map and
 * hands it to postStandardHttps or getStandard. Those go through sendPost or sendGet to
 * executeRequest, which runs one HttpRequest on the shared HttpConnector and returns the body as
 * text, which ResponseParser then maps with Gson. An empty body or a parse failure gives back a
 * freshly constructed ApiResponse rather than null. getPayUrl only builds a URL and sends nothing.
 */
package com.jaldanix.pay.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lanbedor.main.DynamicFixManager;
import com.google.gson.reflect.TypeToken;
import com.evdavan.pay.UserInfo;
import com.jaldanix.pay.JaldaNixPayManager;
import com.jaldanix.pay.bean.ApiResponse;
import com.jaldanix.pay.bean.OrderResult;
import com.jaldanix.pay.bean.PayRecordList;
import com.jaldanix.pay.resource.ResourceHelper;
import com.jaldanix.pay.util.DeviceUtils;
import com.jaldanix.pay.util.Logger;
import com.jaldanix.pay.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ApiRequest {
    protected static final String TAG = ApiRequest.class.getSimpleName();
    protected HttpConnector mExecutor;
    protected Context mContext;
    private static ApiRequest sInstance;

    /**
     * The first call creates the instance from the given context. Every call, later ones included,
     * replaces sInstance with what resolveFix returns, so the object handed back can differ from
     * the one built here.
     */
    public static ApiRequest getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ApiRequest(context);
        }
        sInstance = DynamicFixManager.getInstance().resolveFix(sInstance, context);
        return sInstance;
    }

    public ApiRequest(Context context) {
        // Keep the application context
        mContext = context.getApplicationContext();
        // Each instance owns one connector, and executeRequest reuses it for every call.
        mExecutor = new HttpConnector();
    }


    /**
     * userId and token are sent only when userInfo is non-null, and ext and desc only when
     * non-empty. platform is always "2". device_type uses DeviceUtils.getDeviceName() and falls
     * back to Build.MODEL when that is empty. Each manager value is read again from its singleton
     * on every call.
     */
    protected HashMap<String,String> buildOrderParams(final UserInfo userInfo, final int callType){
        HashMap param = new HashMap<String,String>();
        if(userInfo != null){
            param.put("userId",String.valueOf(userInfo.getUserId()));
            param.put("token",String.valueOf(userInfo.getUserToken()));
        }
        param.put("appOrder",String.valueOf(JaldaNixPayManager.getInstance(mContext).getOrderNo()));
        param.put("amount",String.valueOf(JaldaNixPayManager.getInstance(mContext).getPrice()));
        param.put("platform",String.valueOf(2));
        param.put("callType",String.valueOf(callType));
        param.put("serverId",String.valueOf(JaldaNixPayManager.getInstance(mContext).getServerId()));
        String ext = JaldaNixPayManager.getInstance(mContext).getExt();
        if(!TextUtils.isEmpty(ext)){
            param.put("ext",ext);
        }
        String desc = JaldaNixPayManager.getInstance(mContext).getDescription();
        if(!TextUtils.isEmpty(desc)){
            param.put("desc",desc);
        }
        param.put("clientId",String.valueOf(JaldaNixPayManager.getInstance(mContext).getClientId()));
        param.put("channelId",String.valueOf(JaldaNixPayManager.getInstance(mContext).getSGChannelId()));
        param.put("device_id",String.valueOf(DeviceUtils.getDeviceId(mContext)));
        param.put("device_name",String.valueOf(Build.MODEL));
        param.put("device_type",String.valueOf(!StringUtils.isEmpty(DeviceUtils.getDeviceName()) ? DeviceUtils.getDeviceName() : Build.MODEL ));
        return param;
    }

    /**
     * Parameters for one order: the optional user pair, orderId as a decimal string, and clientId.
     */
    protected HashMap<String,String> buildOrderQueryParams(final UserInfo userInfo,final long orderId){
        HashMap param = new HashMap<String,String>();
        if(userInfo != null){
            param.put("userId",String.valueOf(userInfo.getUserId()));
            param.put("token",String.valueOf(userInfo.getUserToken()));
        }
        param.put("orderId",String.valueOf(orderId));
        param.put("clientId",String.valueOf(JaldaNixPayManager.getInstance(mContext).getClientId()));
        return param;
    }

    /**
     * Paging parameters: the optional user pair, clientId, and pageNo and pageSize passed through
     * as decimal strings with no range check.
     */
    protected HashMap<String,String> buildPageParams(final UserInfo userInfo,final int pageNo,final int pageSize){
        HashMap param = new HashMap<String,String>();
        if(userInfo != null){
            param.put("userId",String.valueOf(userInfo.getUserId()));
            param.put("token",String.valueOf(userInfo.getUserToken()));
        }
        param.put("clientId",String.valueOf(JaldaNixPayManager.getInstance(mContext).getClientId()));
        param.put("pageNo",String.valueOf(pageNo));
        param.put("pageSize",String.valueOf(pageSize));
        return param;
    }

    /*******************  standard request *****************/

    protected <T> ApiResponse<T> postStandard(final String url,final Map<String,String> params, boolean secure,final TypeToken<ApiResponse<T>> typeToken) {
        // Start from an empty response so a blank body leaves the caller a non-null object to
        // inspect.
        ApiResponse<T> result = new ApiResponse<T>();
        String res = sendPost(url,params,secure);
        if(TextUtils.isEmpty(res)){
            return result;
        }
        try {
            // Any parse exception is only logged, and the default response from above is returned.
            result = ResponseParser.parseResponse(res,typeToken);
        } catch (Exception e) {
            Logger.d(TAG, "sendStandardPostRequest " + e.getMessage());
        }
        return result;
    }

    /**
     * Same as postStandard with secure forced to true.
     */
    protected <T> ApiResponse<T> postStandardHttps(final String url,final Map<String,String> params,final TypeToken<ApiResponse<T>> typeToken) {
        return postStandard(url,params,true,typeToken);
    }

    /**
     * GET counterpart of postStandard, with the same default-on-empty and swallow-on-parse-error
     * behaviour.
     */
    protected <T> ApiResponse<T> getStandard(final String url,final Map<String,String> param, boolean secure,final TypeToken<ApiResponse<T>> typeToken) {
        ApiResponse<T> result = new ApiResponse<T>();
        String res = sendGet(url,param,secure);
        if(TextUtils.isEmpty(res)){
            return result;
        }
        try {
            result = ResponseParser.parseResponse(res,typeToken);
        } catch (Exception e) {
            Logger.d(TAG, "sendStandardGetRequest " + e.getMessage());
        }
        return result;
    }

    protected String buildGetUrl(final String url, final Map<String,String> param, boolean secure){
        String httpsUrl = url;
        if (secure) {
            if (!httpsUrl.startsWith("https:") && httpsUrl.startsWith("http:")) {
                httpsUrl = httpsUrl.replaceFirst("http:", "https:");
            }
        }
        StringBuilder builder = new StringBuilder(httpsUrl);
        boolean appendQuery = true;
        Iterator<Map.Entry<String, String>> iterator = param.entrySet().iterator();
        while (iterator.hasNext()) {
            appendQuery = false;
            break;
        }
        if (!appendQuery) {
            builder.append("?");
            try {
                builder.append(buildQueryString(param, "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                Logger.d(TAG, "generateGetUrlWithParams error");
            }
        }
        return builder.toString();
    }


    /*******************  biz request ******************/

    public ApiResponse<PayRecordList> queryOrders(final UserInfo userInfo,final int pageNo) {
        // Page size is fixed at PAGE_SIZE here; use queryOrdersPaged for any other size.
        return queryOrdersPaged(userInfo, pageNo, ResourceHelper.PAGE_SIZE);
    }

    /**
     * Posts the paging parameters over https to the order list endpoint.
     */
    public ApiResponse<PayRecordList> queryOrdersPaged(final UserInfo userInfo, final int pageNo, final int pageSize) {
        HashMap<String, String> params = buildPageParams(userInfo, pageNo, pageSize);
        return postStandardHttps(ApiConfig.URL_ORDER_LIST, params, new TypeToken<ApiResponse<PayRecordList>>(){});
    }

    /**
     * Sends the order parameters as an https GET, so they travel in the query string.
     */
    public ApiResponse<OrderResult> queryPayInfo(final UserInfo userInfo,final int callType) {
        HashMap<String, String> params = buildOrderParams(userInfo, callType);
        return getStandard(ApiConfig.URL_ORDER_PAY,params,true,new TypeToken<ApiResponse<OrderResult>>(){});
    }

    /**
     * Returns the order page URL with the query already encoded, for the caller to load; no
     * request is made here.
     */
    public String getPayUrl(final UserInfo userInfo,final long orderId){
        HashMap<String,String> params = buildOrderQueryParams(userInfo,orderId);
        return buildGetUrl(ApiConfig.URL_ORDER_PAGE,params,true);
    }

    /**************** low level http call *******************/

    protected String sendGet(String url,Map<String,String> param,boolean secure){
        // Timeouts of -1 make executeRequest keep HttpRequest's own defaults.
        return executeRequest(url, param, -1, -1, "UTF-8", HttpRequest.METHOD_GET, secure);
    }

    /**
     * Plain-http variant of sendGet.
     */
    protected String sendGetPlain(String url,Map<String,String> param) {
        return sendGet(url,param,false);
    }

    /**
     * Same defaults as sendGet, sent as POST.
     */
    protected String sendPost(String url,Map<String,String> param,boolean secure) {
        return executeRequest(url, param, -1, -1, "UTF-8", HttpRequest.METHOD_POST, secure);
    }

    protected String sendPostPlain(final String url,final HashMap<String,String> param) {
       return  sendPost(url,param,false);
    }

    /**
     * A new HttpRequest is built per call, and the request body or query is encoded by the encoder
     * set below, using charset. A timeout is applied only when it is above -1, so 0 is passed
     * through to the request. The result is whatever fetchString returns; callers above treat an
     * empty string as no response.
     */
    protected String executeRequest(final String url,final Map<String,String> param,
                                           final int connectTimeout, final int socketTimeout, final String charset,
                                           short method, boolean secure) {
        HttpRequest request = new HttpRequest(mContext, url, method, param);

		/* Switch to https if "secure == true" */
        if (secure) {
            request.switchToHttps();
            request.getUrl();
        }
        // Start each request with an empty header map.
        request.setHeaders(new HashMap<String, String>());
        request.setParamsEncoder(new HttpRequest.ParamsEncoder() {
            @Override
            public String encode(Map<String, String> params) {
                try {
                    // If encoding fails, the encoder falls back to an empty parameter string.
                    return buildQueryString(params, charset);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return "";
            }
        });

        if (connectTimeout > -1) {
            request.setConnectTimeout(connectTimeout);
        }
        if (socketTimeout > -1) {
            request.setReadTimeout(socketTimeout);
        }
        return mExecutor.fetchString(request);
    }

    /**
     * A null map gives null, and an empty charset falls back to UTF-8. Entries with null or empty
     * values are dropped. Values are URL-encoded but keys are not, so {a="x y", b=""} yields
     * "a=x+y".
     */
    protected String buildQueryString(Map<String, String> params, String charset) throws UnsupportedEncodingException {
        if (params == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        if (TextUtils.isEmpty(charset)) {
            charset = "UTF-8";
        }

        for (String key : params.keySet()) {
            String value = params.get(key);
            if (!TextUtils.isEmpty(value)) {
                builder.append(key).
                        append("=").
                        append(URLEncoder.encode(value, charset)).
                        append("&");
            }
        }

        // Every appended pair ends in "&", so when anything was written the last character is
        // always that separator; an empty builder is left as "".
        if (builder.length() > 1) {
            builder.deleteCharAt(builder.length() - 1);
        }

        return builder.toString();
    }
}
