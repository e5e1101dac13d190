/*
 * Turns one HttpRequest into a single blocking HttpURLConnection call and returns the reply text.
 * execute reads the method, URL, params, body, headers, proxy, timeouts, user agent, content type
 * and charset from the request. It writes a body only for POST and PUT, reads the whole reply
 * through ChunkedByteBuffer, and writes the text back into the same request with setResponse. The
 * calling thread waits until the reply is read or a timeout fires.
 */
package com.jaldanix.pay.net;

import android.text.TextUtils;

import com.jaldanix.pay.util.DebugSwitch;
import com.jaldanix.sdk.util.ChunkedByteBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends one HttpRequest over HttpURLConnection with the request's own settings.
 */
public class HttpClient {

    private static final String TAG = HttpClient.class.getSimpleName();

    /**
     * GET and DELETE append the encoded params to the URL after '?'. POST and PUT send them as the
     * body with the request's content type, or the request body when there are no params. The
     * reply is decoded with the request charset and also stored through setResponse. Returns null
     * on any IO error, an HTTP error status included.
     */
    public String execute(HttpRequest request) {
        // An empty charset falls back to HttpRequest.DEFAULT_CHARSET, both for encoding the body
        // and for decoding the reply.
        String charset = TextUtils.isEmpty(request.getCharset()) ? HttpRequest.DEFAULT_CHARSET : request.getCharset();
        String params = request.encodeParams();
        String method;
        // Any method code other than POST, PUT or DELETE, an unknown one included, is sent as GET.
        switch (request.getMethod()) {
            case HttpRequest.TYPE_POST:
                method = "POST";
                break;
            case HttpRequest.TYPE_PUT:
                method = "PUT";
                break;
            case HttpRequest.TYPE_DELETE:
                method = "DELETE";
                break;
            default:
                method = "GET";
                break;
        }
        boolean hasBody = "POST".equals(method) || "PUT".equals(method);
        String url = request.getUrl();
        // Params are added with "?" only for methods without a body; for POST and PUT they go in
        // the body instead.
        if (!hasBody && !TextUtils.isEmpty(params)) {
            url = url + "?" + params;
        }

        HttpURLConnection connection = null;
        try {
            URL target = new URL(url);
            // The request's proxy is used when it has one; otherwise the system's default route is
            // taken.
            connection = (HttpURLConnection) (request.getProxy() != null
                    ? target.openConnection(request.getProxy()) : target.openConnection());
            connection.setRequestMethod(method);
            connection.setConnectTimeout(request.getConnectTimeout());
            connection.setReadTimeout(request.getReadTimeout());
            connection.setUseCaches(false);
            if (request.getHeaders() != null) {
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // This is set after the header loop, so a non-empty user agent replaces any User-Agent
            // entry in the headers.
            if (!TextUtils.isEmpty(request.getUserAgent())) {
                connection.setRequestProperty("User-Agent", request.getUserAgent());
            }
            if (hasBody) {
                // Params win over the body. With params "a=1" and body "{}", only "a=1" is sent;
                // with neither, the body is empty.
                String body = TextUtils.isEmpty(params) ? request.getBody() : params;
                byte[] data = (body == null ? "" : body).getBytes(charset);
                connection.setDoOutput(true);
                if (!TextUtils.isEmpty(request.getContentType())) {
                    connection.setRequestProperty("Content-Type", request.getContentType());
                }
                // This makes the connection send Content-Length instead of chunks, and it has to
                // be called before getOutputStream.
                connection.setFixedLengthStreamingMode(data.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            }

            InputStream in = connection.getInputStream();
            ChunkedByteBuffer buffer = new ChunkedByteBuffer();
            try {
                buffer.readFrom(in);
            } finally {
                in.close();
            }
            String response = buffer.toString(charset);
            // The request keeps the text as well, so callers holding the request can read it after
            // execute returns.
            request.setResponse(response);
            return response;
        } catch (IOException e) {
            // Only the exception's class name is logged, and only when DebugSwitch is on.
            DebugSwitch.log(TAG, method + " request failed: " + e.getClass().getSimpleName());
            return null;
        } finally {
            if (connection != null) {
                // Runs on success and on failure, so the connection is released before execute
                // returns.
                connection.disconnect();
            }
        }
    }
}
