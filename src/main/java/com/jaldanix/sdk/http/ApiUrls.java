/*
 * Holds the endpoint URLs the HTTP client posts to: the passport account and user endpoints are
 * built from one base address, and a separate address points to a dynamic config file.
 */
package com.jaldanix.sdk.http;

public class ApiUrls
{
  /**
   * This field is not final, but every derived URL below is concatenated once, when the class
   * initializes. Reassigning baseUrl afterwards changes none of them, and dynamicConfigUrl never
   * uses it.
   */
  public static String baseUrl = "http://passport.vendor.example/api";
  public static final String resetPwdUrl = baseUrl + "/acc/reset_pwd";
  public static final String loginUrl = baseUrl + "/acc/login";
  public static final String checkCodeUrl = baseUrl + "/acc/check_code";
  public static final String registerUrl = baseUrl + "/acc/register";
  public static final String guestUrl = baseUrl + "/acc/guest";
  public static final String findPwdUrl = baseUrl + "/acc/find_pwd";
  public static final String meUrl = baseUrl + "/user/me";
  public static final String guestToUserUrl = baseUrl + "/user/guest2user";
  public static final String myAppsUrl = baseUrl + "/user/my_apps";
  public static final String updNicknameUrl = baseUrl + "/user/upd_nickname";
  public static final String changePwdUrl = baseUrl + "/user/change_pwd";
  public static final String updAvatarUrl = baseUrl + "/user/upd_avatar";
  public static final String sendBindSmsUrl = baseUrl + "/user/send_bind_sms";
  public static final String bindMobileUrl = baseUrl + "/user/bind_mobile";
  public static final String sendCheckMobileSmsUrl = baseUrl + "/user/send_check_user_mobile_sms";
  public static final String checkUserMobileCodeUrl = baseUrl + "/user/check_user_mobile_code";
  public static final String strategyUrl = baseUrl + "/acc/strategy_url";
  public static final String dynamicConfigUrl = "http://static.vendor.example/sdkfix/sdk.DynamicConfig.xml";
}
