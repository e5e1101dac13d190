/*
 * Parameter names and endpoint URLs for the pay server; the three URLs share one host taken from a
 * system property.
 */
package com.jaldanix.pay.net;

public class PayConstants {
    public static final String USER_ID = "userId";
    public static final String CLIENT_ID = "clientId";
    public static final String TOKEN = "token";
    public static final String APP_ORDER = "appOrder";
    public static final String AMOUNT = "amount";
    public static final String PLATFORM = "platform";
    public static final String CALL_TYPE = "callType";
    public static final String SERVER_ID = "serverId";
    public static final String ORDER_ID = "orderId";
    public static final String EXT = "ext";
    public static final String DESC = "desc";
    public static final String CHANNEL_ID = "channelId";

    public static final String PAGE_SIZE = "pageSize";
    public static final String PAGE_NO = "pageNo";

    public static final String DEVICE_ID = "device_id";
    public static final String DEVICE_NAME = "device_name";
    public static final String DEVICE_TYPE = "device_type";

    /**
     * Read once from the system property jaldanix.pay.host, with the default given here. The three
     * URL constants are concatenated at class initialisation, so assigning HOST later does not
     * change them.
     */
    public static String HOST = System.getProperty("jaldanix.pay.host", "http://pay.vendor.example");


    public static final String ORDER_LIST_URL = HOST + "/order/list.do";

    public static final String PAY_URL = HOST + "/order/pay.do";

    public static final String PAY_PAGE_URL = HOST + "/order/paypage.do";
}
