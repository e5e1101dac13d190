/*
 * Holds the settings for one HTTP call (URL, method code, parameter map, charset, timeouts,
 * content type, headers, user agent, body, proxy) plus a slot for the response text. The
 * constructor picks an HTTP proxy from the current network state. encodeParams turns the parameter
 * map into a query string through a replaceable ParamEncoder. enforceHttps rewrites an http: URL
 * to https: in place. Each field keeps its class default until a setter overrides it: UTF-8, 25000
 * ms timeouts, the form content type and an empty body.
 */
package com.jaldanix.pay.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import com.jaldanix.pay.util.NetworkHelper;
import com.jaldanix.pay.util.StringUtils;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HttpRequest {

    public static final int CONNECT_TIMEOUT = 25000;
    public static final int READ_TIMEOUT = 25000;
    public static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded;charset=UTF-8";
    public static final String USER_AGENT_DEFAULT = "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/4.0; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729; .NET4.0C; .NET4.0E)";
    public static final String DEFAULT_CHARSET = "UTF-8";

    public final static short TYPE_GET = 0;
    public final static short TYPE_POST = 1;
    public final static short TYPE_PUT = 2;
    public final static short TYPE_DELETE = 3;


    /*默认的参数解析器*/
    private static ParamEncoder DEFAULT_ENCODER = new ParamEncoder() {
        @Override
        public String encode(Map<String, String> params) {
            if (params == null) {
                return null;
            }
            StringBuilder builder = new StringBuilder();
            Set<String> keys = params.keySet();
            String key = null;
            for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
                key = it.next();
                String value = params.get(key);
                if (!StringUtils.isEmpty(value)) {
                    builder.append(key).append("=").append(URLEncoder.encode(value)).append("&");
                }
            }
            // Removes the final '&'. A map with no non-empty values leaves the builder empty and
            // yields "".
            if (builder.length() > 1) {
                builder.deleteCharAt(builder.length() - 1);
            }
            return builder.toString();
        }


    };

    // Proxy
    private Proxy proxy;
    // UrlString
    private String url;
    // 请求方式
    private short method;
    // 请求参数
    private Map<String, String> params;
    // 请求字符集
    private String charset = DEFAULT_CHARSET;
    // 请求连接超时
    private int connectTimeout = CONNECT_TIMEOUT;
    // 请求读取数据超时
    private int readTimeout = READ_TIMEOUT;
    // 请求内容类型
    private String contentType = FORM_CONTENT_TYPE;
    // 请求头
    private HashMap<String, String> headers;
    //请求返回
    private String response;
    // 请求User Agent
    private String userAgent = USER_AGENT_DEFAULT;

    /**
     * Starts as an empty string, so getBody returns null only if setBody was given null.
     */
    private String body = "";
    /*设置请求参数编码器*/
    private ParamEncoder paramsEncoder = DEFAULT_ENCODER;

    /**
     * Assigned true here and in enforceHttps and nowhere else, so isUseHttps returns true whatever
     * scheme the URL has.
     */
    private boolean useHttps = true;

    public void setParamsEncoder(ParamEncoder paramsEncoder) {
        this.paramsEncoder = paramsEncoder;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    /**
     * Turns the parameter map into the string that encodeParams returns. PayClient.doRequest
     * installs one that uses a chosen charset.
     */
    public interface ParamEncoder {
        String encode(Map<String, String> params);
    }


    /**
     * Stores url, method and the params map by reference. The context is used only to reach
     * NetworkHelper for the proxy decision.
     */
    public HttpRequest(Context context, String url, short method, Map<String, String> params) {
        this.url = url;
        this.method = method;
        this.params = params;

        NetworkHelper networkHelper = NetworkHelper.getInstance(context);
        // An HTTP proxy is set only on a mobile network, when SDK_INT is JELLY_BEAN or lower and
        // the helper reports an address. Every other case leaves proxy null.
        if (networkHelper.getNetworkType() == ConnectivityManager.TYPE_MOBILE) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                InetSocketAddress address = networkHelper.getProxyAddress();
                if (address != null) {
                    proxy = new Proxy(Proxy.Type.HTTP, address);
                }
            } else {
                proxy = null;
            }
        } else {
            proxy = null;
        }
    }

    public String getResponse() {
        return response;
    }


    public HashMap<String, String> getHeaders() {
        return headers;
    }


    public short getMethod() {
        return method;
    }

    public String getCharset() {
        return charset;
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

    public Proxy getProxy() {
        return proxy;
    }

    public String getBody() {
        return body;
    }
    /*返回编码后的参数*/
    public String encodeParams() {
        // Uses whichever encoder was set last, so setParamsEncoder must be called before this to
        // take effect.
        return paramsEncoder.encode(params);
    }

    public boolean isUseHttps() {
        return useHttps;
    }

    public void enforceHttps() {
        if (!url.startsWith("https:") && url.startsWith("http:")) {
            url = url.replaceFirst("http:", "https:");
            useHttps = true;
        }
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Set connection timeout
     *
     * @param timeout
     */
    public void setConnectTimeout(int timeout) {
        this.connectTimeout = timeout;
    }

    /**
     * Set read timeout
     *
     * @param readTimeout
     */
    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }


    /**
     * Set character code
     *
     * @param charset
     */
    public void setCharset(String charset) {
        this.charset = charset;
    }

    /**
     * Set request content type
     *
     * @param contentType
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }


    /**
     * Set request body
     *
     * @param body
     */
    public void setBody(String body) {
        this.body = body;
    }
}
