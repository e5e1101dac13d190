/*
 * Builds parameter maps for the order-list, pay-order and pay-page endpoints and sends them as GET
 * or POST calls. A call flows sendStandardPost or sendStandardGet → sendPost or sendGet →
 * doRequest. doRequest wraps the URL and map in an HttpRequest with a charset-aware encoder and
 * hands it to the shared HttpClient, and ResponseParser turns the returned text into a
 * StandardBaseResult. getPayPageUrl only builds a GET URL and sends nothing. getInstance caches
 * one instance but passes it through DynamicFixManager.fixObject on every call and stores the
 * result, which may differ from the object first constructed.
 */
package com.jaldanix.pay.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.jaldanix.pay.resource.ResourceUtil;
import com.lanbedor.main.DynamicFixManager;
import com.google.gson.reflect.TypeToken;
import com.evdavan.pay.UserInfo;
import com.jaldanix.pay.JaldaNixPayManager;
import com.jaldanix.pay.bean.OrderResult;
import com.jaldanix.pay.bean.PayRecordList;
import com.jaldanix.pay.bean.StandardBaseResult;
import com.jaldanix.pay.util.DebugSwitch;
import com.jaldanix.pay.util.StringUtils;
import com.jaldanix.sdk.util.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PayClient {
    protected static final String TAG = PayClient.class.getSimpleName();
    protected Context mContext;



    protected HttpClient httpClient;

    /**
     * Keeps the application context rather than the caller's, because the cached instance outlives
     * any single screen. One HttpClient serves every request.
     */
    public PayClient(Context context) {
        mContext = context.getApplicationContext();
        httpClient = new HttpClient();
    }

    private static PayClient instance;
    /**
     * The context is used to construct the instance only on the first call. Every call still
     * passes it to fixObject, whose return value replaces the cached instance.
     */
    public static PayClient getInstance(Context context) {

        if (instance == null) {
            instance = new PayClient(context);
        }
        instance = DynamicFixManager.getInstance().fixObject(instance, context);
        return instance;
    }


    protected <T> StandardBaseResult<T> sendStandardPost(String url, Map<String, String> params, TypeToken<StandardBaseResult<T>> type) {
        return sendStandardPost(url, params, true, type);

    }

    /**
     * When the response is empty or parsing throws, the method returns the freshly constructed
     * StandardBaseResult instead of an exception. The parse error is only logged.
     */
    protected <T> StandardBaseResult<T> sendStandardPost(String url, Map<String, String> params, boolean useHttps, TypeToken<StandardBaseResult<T>> type) {
        StandardBaseResult<T> result = new StandardBaseResult<T>();
        String response = sendPost(url, params, useHttps);
        if (!TextUtils.isEmpty(response)) {
            try {
                result = ResponseParser.fromJson(response, type);
            } catch (Exception e) {
                DebugSwitch.log(TAG, "sendStandardPostRequest " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Both helpers send over the URL's own scheme, because useHttps is false and enforceHttps is
     * skipped.
     */
    protected String postRequest(String url, HashMap<String, String> params) {
        return sendPost(url, params, false);
    }

    protected String getRequest(String url, Map<String, String> params) {
        return sendGet(url, params, false);
    }

    /**
     * A timeout of -1, which sendGet and sendPost pass, keeps HttpRequest's 25000 ms default; 0 or
     * any larger value is applied. The encoder captures charset, and if that charset name is
     * unsupported it returns "" rather than failing.
     */
    protected String doRequest(String url, Map<String, String> params, int connectTimeout, int readTimeout, final String charset, short method, boolean useHttps) {
        HttpRequest httpRequest = new HttpRequest(mContext, url, method, params);
        if (useHttps) {
            httpRequest.enforceHttps();
            url = httpRequest.getUrl();
        }
        httpRequest.setHeaders(new HashMap<String, String>());
        httpRequest.setParamsEncoder(new HttpRequest.ParamEncoder() {
            @Override
            public String encode(Map<String, String> params) {
                try {
                    return buildQueryString(params, charset);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return "";
            }
        });
        if (connectTimeout > -1) {
            httpRequest.setConnectTimeout(connectTimeout);
        }
        if (readTimeout > -1) {
            httpRequest.setReadTimeout(readTimeout);
        }
        return httpClient.execute(httpRequest);
    }


    /**
     * Rewrites a leading http: to https: when useHttps is set. It then appends '?' and the encoded
     * query only if params has an entry; params must not be null. Example: the pay-page URL with
     * {orderId=5, clientId=7} becomes its https: form followed by "?orderId=5&clientId=7", in the
     * map's iteration order. A map whose values are all empty still gets a bare '?'.
     */
    protected String generateGetUrlWithParams(String url, Map<String, String> params, boolean useHttps) {
        if (useHttps && !url.startsWith("https:") && url.startsWith("http:")) {
            url = url.replaceFirst("http:", "https:");
        }
        StringBuilder builder = new StringBuilder(url);
        if (params.entrySet().iterator().hasNext()) {
            builder.append("?");
            try {
                builder.append(buildQueryString(params, HttpRequest.DEFAULT_CHARSET));
            } catch (UnsupportedEncodingException e) {
                DebugSwitch.log(TAG, "generateGetUrlWithParams error");
            }
        }
        return builder.toString();
    }


    /**
     * Follows the same steps as HttpRequest's default encoder but encodes values with the given
     * charset, falling back to UTF-8 when it is empty. An unknown charset name throws
     * UnsupportedEncodingException. Example: {a=1, b=""} gives "a=1"; a null map gives null.
     */
    protected String buildQueryString(Map<String, String> params, String charset) throws UnsupportedEncodingException {
        if (params == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        if (TextUtils.isEmpty(charset)) {
            charset = HttpRequest.DEFAULT_CHARSET;
        }
        Set<String> keys = params.keySet();
        String key = null;
        for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
            key = it.next();
            String value = params.get(key);
            if (!TextUtils.isEmpty(value)) {
                builder.append(key).append("=").append(URLEncoder.encode(value, charset)).append("&");
            }
        }
        if (builder.length() > 1) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }


    /**
     * Without a user, userId and token are left out. Order number, price, server id, client id and
     * channel id are read from JaldaNixPayManager at call time.
     */
    protected HashMap<String, String> buildPayParams(UserInfo user, int callType) {

        HashMap<String, String> params = new HashMap<>();
        if (user != null) {
            params.put(PayConstants.USER_ID, String.valueOf(user.getUserId()));
            params.put(PayConstants.TOKEN, String.valueOf(user.getToken()));
        }

        params.put(PayConstants.APP_ORDER, String.valueOf(JaldaNixPayManager.getInstance(mContext).getOrderNo()));
        params.put(PayConstants.AMOUNT, String.valueOf(JaldaNixPayManager.getInstance(mContext).getPrice()));
        // The platform value is the fixed string "2" on every pay order.
        params.put(PayConstants.PLATFORM, String.valueOf(2));
        params.put(PayConstants.CALL_TYPE, String.valueOf(callType));
        params.put(PayConstants.SERVER_ID, String.valueOf(JaldaNixPayManager.getInstance(mContext).getServerId()));

        // ext and desc enter the map only when non-empty, unlike the other fields, which are
        // always put.
        String ext = JaldaNixPayManager.getInstance(mContext).getExt();
        if (!TextUtils.isEmpty(ext)) {
            params.put(PayConstants.EXT, ext);
        }
        String desc = JaldaNixPayManager.getInstance(mContext).getDescription();
        if (!TextUtils.isEmpty(desc)) {
            params.put(PayConstants.DESC, desc);
        }
        params.put(PayConstants.CLIENT_ID, String.valueOf(JaldaNixPayManager.getInstance(mContext).getClientId()));
        params.put(PayConstants.CHANNEL_ID, String.valueOf(JaldaNixPayManager.getInstance(mContext).getSGChannelId()));

        //设备相关属性
        params.put(PayConstants.DEVICE_ID, String.valueOf(DeviceInfo.getDeviceId(mContext)));
        params.put(PayConstants.DEVICE_NAME, String.valueOf(Build.MODEL));
        // device_type prefers DeviceInfo.getDeviceName() and falls back to Build.MODEL when that
        // is empty, in which case it equals device_name.
        params.put(PayConstants.DEVICE_TYPE, String.valueOf(StringUtils.isEmpty(DeviceInfo.getDeviceName()) ? Build.MODEL : DeviceInfo.getDeviceName()));

        return params;

    }

    /**
     * Page number and size are sent as decimal strings, together with the client id and, when a
     * user is given, the user's credentials.
     */
    protected HashMap<String, String> buildListParams(UserInfo user, int pageNo, int pageSize) {

        HashMap<String, String> params = new HashMap<>();
        if (user != null) {
            params.put(PayConstants.USER_ID, String.valueOf(user.getUserId()));
            params.put(PayConstants.TOKEN, String.valueOf(user.getToken()));
        }

        params.put(PayConstants.CLIENT_ID, String.valueOf(JaldaNixPayManager.getInstance(mContext).getClientId()));
        params.put(PayConstants.PAGE_NO, String.valueOf(pageNo));
        params.put(PayConstants.PAGE_SIZE, String.valueOf(pageSize));

        return params;

    }

    protected HashMap<String, String> buildOrderParams(UserInfo user, long orderId) {

        HashMap<String, String> params = new HashMap<>();
        if (user != null) {
            params.put(PayConstants.USER_ID, String.valueOf(user.getUserId()));
            params.put(PayConstants.TOKEN, String.valueOf(user.getToken()));
        }

        params.put(PayConstants.ORDER_ID, String.valueOf(orderId));
        params.put(PayConstants.CLIENT_ID, String.valueOf(JaldaNixPayManager.getInstance(mContext).getClientId()));

        return params;

    }

    public StandardBaseResult<PayRecordList> getOrderList(UserInfo user, int pageNo) {
        // Sends a POST over https, because the four-argument sendStandardPost defaults useHttps to
        // true, with ResourceUtil.PAGE_SIZE as the page size.
        return getOrderListPaged(user, pageNo, ResourceUtil.PAGE_SIZE);
    }

    public StandardBaseResult<PayRecordList> getOrderListPaged(UserInfo user, int pageNo, int pageSize) {
        HashMap<String, String> params = buildListParams(user, pageNo, pageSize);
        return sendStandardPost(PayConstants.ORDER_LIST_URL, params, new TypeToken<StandardBaseResult<PayRecordList>>() {
        });
    }

    protected <T> StandardBaseResult<T> sendStandardGet(String url, Map<String, String> params, boolean useHttps, TypeToken<StandardBaseResult<T>> type) {
        StandardBaseResult<T> result = new StandardBaseResult<T>();
        String response = sendGet(url, params, useHttps);
        if (!TextUtils.isEmpty(response)) {
            try {
                result = ResponseParser.fromJson(response, type);
            } catch (Exception e) {
                DebugSwitch.log(TAG, "sendStandardGetRequest " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Returns an https URL with the order parameters in its query string; no request is made here.
     */
    public String getPayPageUrl(UserInfo user, long orderId) {
        HashMap<String, String> params = buildOrderParams(user, orderId);
        return generateGetUrlWithParams(PayConstants.PAY_PAGE_URL, params, true);
    }

    protected String sendGet(String url, Map<String, String> params, boolean useHttps) {
        return doRequest(url, params, -1, -1, HttpRequest.DEFAULT_CHARSET, HttpRequest.TYPE_GET, useHttps);
    }


    /**
     * Sent as a GET over https, so all pay parameters travel in the query string.
     */
    public StandardBaseResult<OrderResult> createPayOrder(UserInfo user, int callType) {
        HashMap<String, String> params = buildPayParams(user, callType);
        return sendStandardGet(PayConstants.PAY_URL, params, true, new TypeToken<StandardBaseResult<OrderResult>>() {
        });
    }

    protected String sendPost(String url, Map<String, String> params, boolean useHttps) {
        return doRequest(url, params, -1, -1, HttpRequest.DEFAULT_CHARSET, HttpRequest.TYPE_POST, useHttps);

    }
}
