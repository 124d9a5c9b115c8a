/*
 * Sends account and user-profile calls to the passport endpoints in ApiUrls and turns the JSON
 * replies into ApiResult objects. Each public method fills a parameter map, picks headers and
 * passes a TypeToken naming the expected payload. Calls made before sign-in use Basic headers
 * built from the app client id and secret; user calls use Bearer headers from an access token. The
 * call then runs through sendStandardRequest, sendRequest and sendRequestFull, which build an
 * HttpRequest, upgrade it to HTTPS, attach headers and a query-string encoder, and execute it on
 * the shared HttpExecutor. The client must be built with a non-null Context before any request.
 */
package com.jaldanix.sdk.http;

import android.content.Context;
import android.text.TextUtils;

import com.lanbedor.main.DynamicFixManager;
import com.google.gson.reflect.TypeToken;
import com.jaldanix.sdk.CorePlatform;
import com.jaldanix.sdk.bean.Account;
import com.jaldanix.sdk.bean.ApiResult;
import com.jaldanix.sdk.bean.GameInfo;
import com.jaldanix.sdk.bean.GuestResult;
import com.jaldanix.sdk.bean.OAuthToken;
import com.jaldanix.sdk.device.DeviceParamsProvider;
import com.jaldanix.sdk.device.LogParams;
import com.jaldanix.sdk.util.Base64Utils;
import com.jaldanix.sdk.util.Logger;
import com.jaldanix.sdk.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PassportClient {
   /**
    * Not referenced by the logging below, which passes the literal "Downloader" directly.
    */
   protected static final String TAG = "Downloader";
   /**
    * Cached by getInstance. Each call overwrites it with whatever DynamicFixManager.resolveFix
    * returns, so it may not be the object first constructed.
    */
   private static PassportClient instance;
   protected HttpExecutor executor;
   protected Context mContext;

   /**
    * Keeps the application context rather than the caller's. A null context returns early and
    * leaves mContext and executor null, so a usable client needs a non-null context.
    */
   public PassportClient(Context context) {
      if(null == context) {
         return;
      }
      this.mContext = context.getApplicationContext();
      this.executor = new HttpExecutor();
   }

   /**
    * Only the first call constructs a client from its context. Later calls keep the cached one but
    * still hand the current context to resolveFix, and the value it returns replaces the cache
    * before being returned.
    */
   public static PassportClient getInstance(Context context) {
      if(instance == null) {
         instance = new PassportClient(context);
      }

      instance = DynamicFixManager.getInstance().resolveFix(instance, context);
      return instance;
   }

   protected <T> ApiResult<T> sendStandardRequest(String url, HashMap<String, String> headers, Map<String, String> params, boolean secure, TypeToken<ApiResult<T>> token) {
      // The raw type lets the parsed generic result be assigned to it. This default object is what
      // callers get when the reply is empty or parsing throws.
      ApiResult result = new ApiResult();
      String response = this.sendRequest(url, headers, params, secure);
      if(TextUtils.isEmpty(response)) {
         return result;
      } else if (response.equals("tokenError")) {
         // the server rejected the access token
         result.setCode(ErrorCodes.ERROR_TOKEN_INVALID);
         return result;
      } else {
         try {
            // If parse throws, result keeps the default object, so the caller sees an empty
            // ApiResult rather than an exception.
            result = JsonHelper.parse(response, token);
         } catch (Exception e) {
            Logger.d("Downloader", "sendStandardPostRequest " + e.getMessage());
         }

         return result;
      }
   }

   /**
    * Handles results the same way as sendStandardRequest, except that a "tokenError" reply is not
    * mapped to an error code. The upload goes straight to executor.upload, so neither the
    * parameter encoder nor the timeouts from sendRequestFull apply.
    */
   protected <T> ApiResult<T> uploadFile(String url, Map<String, String> headers, Map<String, String> params, boolean secure, String fileField, String filePath, TypeToken<ApiResult<T>> token) {
      ApiResult result = new ApiResult();
      String response = this.executor.upload(url, headers, params, secure, fileField, filePath);
      if(TextUtils.isEmpty(response)) {
         return result;
      } else {
         try {
            result = JsonHelper.parse(response, token);
         } catch (Exception e) {
            Logger.d("Downloader", "getUploadFileResult " + e.getMessage());
         }

         return result;
      }
   }

   /**
    * Yields an empty map unless both the client id and the secret are set; sendRequestFull then
    * adds no headers. With id "abc" and secret "xyz", the header is "Basic " followed by the
    * Base64 of the bytes of "abc:xyz", taken in the platform default charset.
    */
   protected HashMap<String, String> buildBasicAuthHeaders() {
      String clientId = CorePlatform.getInstance().getAppInfo(this.mContext).getAppClientId();
      String clientSecret = CorePlatform.getInstance().getAppInfo(this.mContext).getAppClientSecret();
      HashMap headers = new HashMap();
      if(!StringUtils.isEmpty(clientId) && !StringUtils.isEmpty(clientSecret)) {
         headers.put("Authorization", "Basic " + Base64Utils.encode((clientId + ":" + clientSecret).getBytes()));
      }

      return headers;
   }

   /**
    * An empty token gives an empty map, and the request is still built without an Authorization
    * header.
    */
   protected HashMap<String, String> buildBearerHeaders(String accessToken) {
      HashMap headers = new HashMap();
      if(!StringUtils.isEmpty(accessToken)) {
         headers.put("Authorization", "Bearer " + accessToken);
      }

      return headers;
   }

   /**
    * Reads deviceParams without a null check, so getParams() must return a value here. The "" +
    * prefix turns a null id or model into the text "null", which is then sent. device_name falls
    * back to the model when the name is empty.
    */
   public ApiResult<GuestResult> guestLogin() {
      HashMap headers = this.buildBasicAuthHeaders();
      LogParams deviceParams = DeviceParamsProvider.getInstance(this.mContext).getParams();
      HashMap params = new HashMap();
      params.put("channel_id", "" + String.valueOf(CorePlatform.getInstance().getAppInfo(this.mContext).getChannelId()));
      params.put("device_id", "" + deviceParams.getUniqueId());
      params.put("device_type", "" + deviceParams.getDeviceModel());
      params.put("device_name", StringUtils.isEmpty(deviceParams.getDeviceName())?deviceParams.getDeviceModel():deviceParams.getDeviceName());
      TypeToken<ApiResult<GuestResult>> token = new TypeToken<ApiResult<GuestResult>>() {
      };
      return this.sendStandardRequest(ApiUrls.guestUrl, headers, params, true, token);
   }

   /**
    * Device fields are added only when device parameters exist; otherwise only login and password
    * go out. device_type has no "" + prefix here, so a null model stays null in the map.
    */
   public ApiResult<OAuthToken> loginByAccount(String login, String password) {
      HashMap headers = this.buildBasicAuthHeaders();
      HashMap params = new HashMap();
      params.put("login", login);
      params.put("password", password);
      LogParams deviceParams = DeviceParamsProvider.getInstance(this.mContext).getParams();
      if(deviceParams != null) {
         params.put("channel_id", "" + String.valueOf(CorePlatform.getInstance().getAppInfo(this.mContext).getChannelId()));
         params.put("device_id", "" + deviceParams.getUniqueId());
         params.put("device_type", deviceParams.getDeviceModel());
         params.put("device_name", StringUtils.isEmpty(deviceParams.getDeviceName())?deviceParams.getDeviceModel():deviceParams.getDeviceName());
      }

      TypeToken<ApiResult<OAuthToken>> token = new TypeToken<ApiResult<OAuthToken>>() {
      };
      return this.sendStandardRequest(ApiUrls.loginUrl, headers, params, true, token);
   }

   /**
    * Uses the same device-field block as loginByAccount, posted to registerUrl with email in place
    * of login.
    */
   public ApiResult<OAuthToken> registerByEmail(String email, String password) {
      HashMap headers = this.buildBasicAuthHeaders();
      HashMap params = new HashMap();
      params.put("email", email);
      params.put("password", password);
      LogParams deviceParams = DeviceParamsProvider.getInstance(this.mContext).getParams();
      if(deviceParams != null) {
         params.put("channel_id", "" + String.valueOf(CorePlatform.getInstance().getAppInfo(this.mContext).getChannelId()));
         params.put("device_id", "" + deviceParams.getUniqueId());
         params.put("device_type", deviceParams.getDeviceModel());
         params.put("device_name", StringUtils.isEmpty(deviceParams.getDeviceName())?deviceParams.getDeviceModel():deviceParams.getDeviceName());
      }

      TypeToken<ApiResult<OAuthToken>> token = new TypeToken<ApiResult<OAuthToken>>() {
      };
      return this.sendStandardRequest(ApiUrls.registerUrl, headers, params, true, token);
   }

   /**
    * Sends no parameters; identity comes only from the Bearer header, and the empty map makes
    * buildQueryString return an empty query.
    */
   public ApiResult<Account> getUserInfo(String accessToken) {
      HashMap headers = this.buildBearerHeaders(accessToken);
      HashMap params = new HashMap();
      TypeToken<ApiResult<Account>> token = new TypeToken<ApiResult<Account>>() {
      };
      return this.sendStandardRequest(ApiUrls.meUrl, headers, params, true, token);
   }

   /**
    * A Basic-auth call that sends only dest; the reply's payload is typed as Object.
    */
   public ApiResult findPassword(String dest) {
      HashMap headers = this.buildBasicAuthHeaders();
      HashMap params = new HashMap();
      params.put("dest", dest);
      TypeToken<ApiResult<Object>> token = new TypeToken<ApiResult<Object>>() {
      };
      return this.sendStandardRequest(ApiUrls.findPwdUrl, headers, params, true, token);
   }

   /**
    * Sends dest and code together and, like findPassword, uses client credentials rather than a
    * user token.
    */
   public ApiResult checkCode(String dest, String code) {
      HashMap headers = this.buildBasicAuthHeaders();
      HashMap params = new HashMap();
      params.put("dest", dest);
      params.put("code", code);
      TypeToken<ApiResult<Object>> token = new TypeToken<ApiResult<Object>>() {
      };
      return this.sendStandardRequest(ApiUrls.checkCodeUrl, headers, params, true, token);
   }

   /**
    * Takes the same dest and code fields as checkCode, plus the new password. It adds the same
    * device fields as loginByAccount and parses the reply as an OAuthToken.
    */
   public ApiResult<OAuthToken> resetPassword(String dest, String code, String password) {
      HashMap headers = this.buildBasicAuthHeaders();
      HashMap params = new HashMap();
      params.put("dest", dest);
      params.put("code", code);
      params.put("password", password);
      LogParams deviceParams = DeviceParamsProvider.getInstance(this.mContext).getParams();
      if(deviceParams != null) {
         params.put("channel_id", "" + String.valueOf(CorePlatform.getInstance().getAppInfo(this.mContext).getChannelId()));
         params.put("device_id", "" + deviceParams.getUniqueId());
         params.put("device_type", deviceParams.getDeviceModel());
         params.put("device_name", StringUtils.isEmpty(deviceParams.getDeviceName())?deviceParams.getDeviceModel():deviceParams.getDeviceName());
      }

      TypeToken<ApiResult<OAuthToken>> token = new TypeToken<ApiResult<OAuthToken>>() {
      };
      return this.sendStandardRequest(ApiUrls.resetPwdUrl, headers, params, true, token);
   }

   /**
    * Authorized by the accessToken passed in rather than by client credentials; sends email and
    * password to guestToUserUrl.
    */
   public ApiResult guestToUser(String email, String password, String accessToken) {
      HashMap headers = this.buildBearerHeaders(accessToken);
      HashMap params = new HashMap();
      params.put("email", email);
      params.put("password", password);
      TypeToken<ApiResult<Object>> token = new TypeToken<ApiResult<Object>>() {
      };
      return this.sendStandardRequest(ApiUrls.guestToUserUrl, headers, params, true, token);
   }

   /**
    * The payload is a list of GameInfo, so the anonymous TypeToken subclass is what keeps the
    * element type available at runtime despite erasure.
    */
   public ApiResult<List<GameInfo>> getMyApps(String accessToken) {
      HashMap headers = this.buildBearerHeaders(accessToken);
      HashMap params = new HashMap();
      TypeToken<ApiResult<List<GameInfo>>> token = new TypeToken<ApiResult<List<GameInfo>>>() {
      };
      return this.sendStandardRequest(ApiUrls.myAppsUrl, headers, params, true, token);
   }

   public ApiResult updateNickname(String nickname, String accessToken) {
      HashMap headers = this.buildBearerHeaders(accessToken);
      HashMap params = new HashMap();
      params.put("nickname", nickname);
      TypeToken<ApiResult<Object>> token = new TypeToken<ApiResult<Object>>() {
      };
      return this.sendStandardRequest(ApiUrls.updNicknameUrl, headers, params, true, token);
   }

   /**
    * Sends both the old and the new password under Bearer auth, and parses the reply as an
    * OAuthToken.
    */
   public ApiResult<OAuthToken> changePassword(String oldPassword, String password, String accessToken) {
      HashMap headers = this.buildBearerHeaders(accessToken);
      HashMap params = new HashMap();
      params.put("old_password", oldPassword);
      params.put("password", password);
      TypeToken<ApiResult<OAuthToken>> token = new TypeToken<ApiResult<OAuthToken>>() {
      };
      return this.sendStandardRequest(ApiUrls.changePwdUrl, headers, params, true, token);
   }

   /**
    * Sends the file at filePath under the form field "file" with no other parameters, through
    * uploadFile rather than sendRequestFull.
    */
   public ApiResult<String> uploadAvatar(String accessToken, String filePath) {
      HashMap headers = this.buildBearerHeaders(accessToken);
      HashMap params = new HashMap();
      TypeToken<ApiResult<String>> token = new TypeToken<ApiResult<String>>() {
      };
      return this.uploadFile(ApiUrls.updAvatarUrl, headers, params, true, "file", filePath, token);
   }

   /**
    * Sends only the mobile number, authorized by the access token.
    */
   public ApiResult sendBindSms(String mobile, String accessToken) {
      HashMap headers = this.buildBearerHeaders(accessToken);
      HashMap params = new HashMap();
      params.put("mobile", mobile);
      TypeToken<ApiResult<Object>> token = new TypeToken<ApiResult<Object>>() {
      };
      return this.sendStandardRequest(ApiUrls.sendBindSmsUrl, headers, params, true, token);
   }

   /**
    * Pairs the mobile number with a code under the same Bearer auth as sendBindSms.
    */
   public ApiResult bindMobile(String mobile, String code, String accessToken) {
      HashMap headers = this.buildBearerHeaders(accessToken);
      HashMap params = new HashMap();
      params.put("mobile", mobile);
      params.put("code", code);
      TypeToken<ApiResult<Object>> token = new TypeToken<ApiResult<Object>>() {
      };
      return this.sendStandardRequest(ApiUrls.bindMobileUrl, headers, params, true, token);
   }

   /**
    * Sends no parameters besides the token carried in the header.
    */
   public ApiResult sendCheckMobileSms(String accessToken) {
      HashMap headers = this.buildBearerHeaders(accessToken);
      HashMap params = new HashMap();
      TypeToken<ApiResult<Object>> token = new TypeToken<ApiResult<Object>>() {
      };
      return this.sendStandardRequest(ApiUrls.sendCheckMobileSmsUrl, headers, params, true, token);
   }

   public ApiResult checkUserMobileCode(String code, String accessToken) {
      HashMap headers = this.buildBearerHeaders(accessToken);
      HashMap params = new HashMap();
      params.put("code", code);
      TypeToken<ApiResult<Object>> token = new TypeToken<ApiResult<Object>>() {
      };
      return this.sendStandardRequest(ApiUrls.checkUserMobileCodeUrl, headers, params, true, token);
   }

   /**
    * Takes channelId from the caller instead of reading it from app info as the login methods do.
    */
   public ApiResult getStrategyUrl(String channelId) {
      HashMap params = new HashMap();
      params.put("channel_id", channelId);
      HashMap headers = this.buildBasicAuthHeaders();
      TypeToken<ApiResult<Object>> token = new TypeToken<ApiResult<Object>>() {
      };
      return this.sendStandardRequest(ApiUrls.strategyUrl, headers, params, true, token);
   }

   /**
    * A plain GET with no parameters, no headers and no HTTPS upgrade; it returns whatever
    * executeForBytes gives for the URL.
    */
   public byte[] fetchBytes(String url) {
      HttpRequest request = new HttpRequest(this.mContext, url, HttpRequest.METHOD_GET, null);
      return this.executor.executeForBytes(request);
   }

   /**
    * Sends no headers, and the -1 timeouts leave the HttpRequest defaults in place.
    */
   protected String postForm(String url, Map<String, String> params, boolean secure) {
      return this.sendRequestWithCharset(url, params, -1, -1, "UTF-8", HttpRequest.METHOD_POST, secure);
   }

   /**
    * A POST with UTF-8 and default timeouts; every call routed through sendStandardRequest reaches
    * the executor here.
    */
   protected String sendRequest(String url, HashMap<String, String> headers, Map<String, String> params, boolean secure) {
      return this.sendRequestFull(url, headers, params, -1, -1, "UTF-8", HttpRequest.METHOD_POST, secure);
   }

   protected String sendRequestWithCharset(String url, Map<String, String> params, int connectTimeout, int readTimeout, String charset, short method, boolean secure) {
      return this.sendRequestFull(url, null, params, connectTimeout, readTimeout, charset, method, secure);
   }

   /**
    * Every public method passes secure as true, so all passport calls go through upgradeToHttps
    * despite the http scheme in ApiUrls.
    */
   protected String sendRequestFull(String url, HashMap<String, String> headers, Map<String, String> params, int connectTimeout, int readTimeout, String charset, short method, boolean secure) {
      HttpRequest request = new HttpRequest(this.mContext, url, method, params);
      if(secure) {
         request.upgradeToHttps();
      }

      if(headers != null && !headers.isEmpty()) {
         request.setHeaders(headers);
      }

      // The charset is copied into a final local so the anonymous encoder can capture it.
      final String encoding = charset;
      // Encoding is deferred to the request through this callback. If the charset is unsupported,
      // the exception is printed and the encoder returns "" instead of throwing.
      request.setParamEncoder(new HttpRequest.Encoder() {
         @Override
         public String encode(Map<String, String> values) {
            String query = "";

            try {
               query = PassportClient.this.buildQueryString(values, encoding);
            } catch (UnsupportedEncodingException e) {
               e.printStackTrace();
            }

            return query;
         }
      });
      // A value of -1 keeps the request's own timeout; zero or more is applied as given.
      if(connectTimeout > -1) {
         request.setConnectTimeout(connectTimeout);
      }

      if(readTimeout > -1) {
         request.setReadTimeout(readTimeout);
      }

      return this.executor.execute(request);
   }

   /**
    * Null params give null, and an empty map gives "". Keys are appended unencoded and values
    * URL-encoded, in HashMap iteration order rather than insertion order.
    */
   protected String buildQueryString(Map<String, String> params, String charset) throws UnsupportedEncodingException {
      if(params == null) {
         return null;
      } else {
         StringBuilder builder = new StringBuilder();
         if(StringUtils.isEmpty(charset)) {
            charset = "UTF-8";
         }

         Iterator<String> keys = params.keySet().iterator();

         // empty values are left out of the query
         while(keys.hasNext()) {
            String key = keys.next();
            String value = params.get(key);
            // For example, {login=a b, password=x&y} becomes "login=a+b&password=x%26y", though
            // the pair order may differ.
            if(!StringUtils.isEmpty(value)) {
               builder.append(key).append("=").append(URLEncoder.encode(value, charset)).append("&");
            }
         }

         // Removes the trailing '&'. Any appended pair is at least four characters long, so this
         // runs whenever something was written.
         if(builder.length() > 1) {
            builder.deleteCharAt(builder.length() - 1);
         }

         return builder.toString();
      }
   }
}
