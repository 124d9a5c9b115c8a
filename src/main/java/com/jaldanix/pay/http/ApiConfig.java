/*
 * Constants for the payment HTTP API: the endpoint URLs built from a base host, and the parameter
 * names sent with requests.
 */
package com.jaldanix.pay.http;

public class ApiConfig {

    /**
     * HOST is not final, but the URL constants below are computed once when the class is
     * initialised, so assigning HOST later does not change them.
     */
    public static String HOST = "https://pay.example";

    public final static String URL_ORDER_LIST = ApiConfig.HOST + "/order/list.do"; //获取订单列表
    public final static String URL_ORDER_PAY = ApiConfig.HOST + "/order/pay.do"; //订单支付
    public final static String URL_ORDER_PAGE = ApiConfig.HOST + "/order/paypage.do"; //订单支付url

    public final static String PARAM_USER_ID = "userId"; //用户id

    public final static String PARAM_CLIENT_ID = "clientId";
    public final static String PARAM_TOKEN = "token";

    //游戏内部订单号
    public final static String PARAM_APP_ORDER = "appOrder";
    public final static String PARAM_AMOUNT = "amount"; //充值金额
    public final static String PARAM_PLATFORM = "platform"; //平台id
    public final static String PARAM_CALL_TYPE = "callType";
    public final static String PARAM_SERVER_ID = "serverId";

    public final static String PARAM_ORDER_ID = "orderId";
    public final static String PARAM_EXT = "ext";
    public final static String PARAM_DESC = "desc"; //描述
    public final static String PARAM_CHANNEL_ID = "channelId"; //渠道id
    public final static String PARAM_PAGE_SIZE = "pageSize"; //显示个数
    public final static String PARAM_PAGE_NO = "pageNo"; //分页号

    /**
     * These three keys are snake_case, unlike the camelCase parameter names above.
     */
    public final static String PARAM_DEVICE_ID = "device_id"; //手机设备id
    public final static String PARAM_DEVICE_NAME = "device_name"; //设备名
    public final static String PARAM_DEVICE_TYPE = "device_type"; //设备类型, 如安卓 苹果

}
