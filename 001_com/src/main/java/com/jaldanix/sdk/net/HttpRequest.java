/*
 * Holds the settings for one HTTP request for a client to read through the getters: URL, method,
 * parameters, body, headers, cookie, timeouts, content type, user agent and proxy. Defaults come
 * from field initialisers, and the constructor picks a proxy from the network state. encodeParams
 * turns the parameter map into a query string through a replaceable ParamEncoder. upgradeToHttps
 * switches an http URL to https and marks the request secure.
 */
package com.jaldanix.sdk.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import com.jaldanix.sdk.util.NetworkUtil;
import com.jaldanix.sdk.util.StringUtils;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Wrapper of HTTP Request.
 *
 */
public class HttpRequest {
    /**
     * May be null; the default encoder then returns null rather than an empty string.
     */
    private Map<String, String> params;

    private String url;
    private String body;
    /**
     * HTTP method, one of the METHOD_* constants
     */
    private short method;
    private String encoding = ENCODING_UTF8;
    /**
     * Set only by upgradeToHttps; setUrl does not change it.
     */
    private boolean secure;
    /** The timeout until a connection is established.*/
    private int connectTimeout = CONNECT_TIMEOUT;
    private int readTimeout = READ_TIMEOUT;
    private String contentType = CONTENT_TYPE_FORM;
    private String userAgent = USER_AGENT_DEFAULT;
    /**
     * Empty, not null, until setCookie is called.
     */
    private String cookie = "";
    /**
     * Null until setHeaders is called.
     */
    private HashMap<String, String> headers;
    private Proxy proxy;

    /**
     * Both timeouts default to 25000 ms, which is 25 seconds.
     */
    public static final int CONNECT_TIMEOUT = 25000;

    public static final int READ_TIMEOUT = 25000;

    public static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded;charset=UTF-8";

    public static final String USER_AGENT_DEFAULT = "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1;"
            + " Trident/4.0; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729; .NET4.0C; .NET4.0E)";

    /**
     * Codes stored in the method field; the constructor does not check that a given value is one
     * of them.
     */
    public static final short METHOD_GET = 0x0000;
    public static final short METHOD_POST = 0x0001;
    public static final short METHOD_PUT = 0x0002;
    public static final short METHOD_DELETE = 0x0003;

    public static final String ENCODING_UTF8 = "UTF-8";

    /**
     *
     * @param context used to get information of Proxy
     * @param url URL
     * @param method HTTP method, one of the METHOD_* constants
     * @param params request parameters
     */
    public HttpRequest(Context context, String url, short method, Map<String, String> params){
        this.url = url;
        this.method = method;
        this.params = params;
        NetworkUtil networkUtil = NetworkUtil.getInstance(context);
        // An HTTP proxy is picked up only on a mobile network, when the platform is at most
        // JELLY_BEAN and an address is found. Every other case leaves the request without a proxy
        // until setProxy is called.
        if(networkUtil.getNetworkType() == ConnectivityManager.TYPE_MOBILE){
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                InetSocketAddress address = networkUtil.getProxyAddress();
                if(address != null){
                    proxy = new Proxy(Proxy.Type.HTTP,
                            address);
                }
            } else {
                proxy = null;
            }
        } else {
            proxy = null;
        }
    }

    /**
     * Default encoder shared by every request.
     */
    private static ParamEncoder QUERY_ENCODER = new ParamEncoder() {
        @Override
        public String encode(Map<String, String> params) {
            if (params == null) {
                return null;
            }
            StringBuilder buffer = new StringBuilder();
            // Pairs come out in the map's own key order.
            Iterator<String> iterator = params.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = params.get(key);
                // Null or empty values are dropped along with their key; for example a=1, b empty
                // and c='x y' give 'a=1&c=x+y'.
                if (StringUtils.isEmptyText(value)) {
                    continue;
                }
                // The one-argument URLEncoder.encode uses the platform default charset, not the
                // encoding field.
                buffer.append(key).append("=")
                        .append(URLEncoder.encode(value))
                        .append("&");
            }
            // Drops the trailing '&'; an empty map, or one whose values are all empty, gives an
            // empty string.
            if (buffer.length() > 1) {
                buffer.deleteCharAt(buffer.length() - 1);
            }
            return buffer.toString();
        }
    };

    private ParamEncoder paramEncoder = QUERY_ENCODER;

    public interface ParamEncoder {
        String encode(Map<String, String> params);
    }

    /**
     * A null encoder makes encodeParams throw a NullPointerException.
     */
    public void setParamEncoder(ParamEncoder paramEncoder) {
        this.paramEncoder = paramEncoder;
    }

    /**
     * Overrides whatever proxy the constructor chose.
     */
    public void setProxy(Proxy proxy){
        this.proxy = proxy;
    }

    public void setHeaders(HashMap<String, String> headers){
        this.headers = headers;
    }

    public String getBody() {
        return body;
    }

    public HashMap<String, String> getHeaders() { return headers; }

    public short getMethod() {
        return method;
    }

    public String getEncoding() {
        return encoding;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public String getContentType() {
        return contentType;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public Proxy getProxy(){
        return proxy;
    }

    public String getCookie() { return cookie; }

    public String encodeParams() {
        return paramEncoder.encode(params);
    }

    public boolean isSecure() {
        return secure;
    }

    public void upgradeToHttps() {
        if (!url.startsWith("https:") && url.startsWith("http:")) {
            url = url.replaceFirst("http:", "https:");
            secure = true;
        }
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getUrl() {
        return url;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setCookie(String cookie) { this.cookie = cookie; }
}
