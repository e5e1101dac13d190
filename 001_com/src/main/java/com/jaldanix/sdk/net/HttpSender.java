/*
 * Turns an HttpRequest, or a file upload, into one blocking HttpURLConnection call. send and
 * download set up their connection through openConnection, which applies the request's proxy,
 * timeouts, user agent, cookie and headers. upload builds its own connection from HttpRequest
 * defaults. The text answers of send and upload both go through readText, which turns status 401
 * into TOKEN_ERROR and returns error bodies instead of failing on them. Each public method
 * disconnects its connection in a finally block, whatever the outcome.
 */
package com.jaldanix.sdk.net;

import com.jaldanix.sdk.util.ChunkedByteBuffer;
import com.jaldanix.sdk.util.Logger;
import com.jaldanix.sdk.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/**
 * Sends requests over HttpURLConnection. Text answers come back as the response body, whatever the
 * HTTP status, except that status 401 gives the literal "tokenError". An I/O failure gives null.
 */
public class HttpSender {

    private static final String TAG = "HttpSender";

    /**
     * Returned instead of the body when the server answers 401; PassportClient maps it to 10004.
     */
    public static final String TOKEN_ERROR = "tokenError";

    /**
     * Multipart lines end in CRLF, as the form-data format requires.
     */
    private static final String LINE_END = "\r\n";

    /**
     * GET and DELETE carry the encoded params in the query string; POST and PUT send the body, or
     * the encoded params when there is no body, with the request's content type. Headers, cookie,
     * user agent, timeouts and proxy come from the request, and the answer is decoded with its
     * encoding.
     */
    public String send(HttpRequest request) {
        HttpURLConnection conn = null;
        try {
            // An empty request encoding falls back to UTF-8, both for the body bytes and for
            // decoding the reply.
            String encoding = encodingOf(request);
            String query = request.encodeParams();
            // Only POST and PUT write a body; DELETE, GET and any unknown method code put the
            // params in the URL.
            boolean hasBody = request.getMethod() == HttpRequest.METHOD_POST || request.getMethod() == HttpRequest.METHOD_PUT;
            // appendQuery joins with "&" when the URL already has a query; for example, "a?x=1"
            // with "y=2" gives "a?x=1&y=2".
            String url = hasBody ? request.getUrl() : appendQuery(request.getUrl(), query);
            conn = openConnection(url, request);
            conn.setRequestMethod(methodName(request.getMethod()));
            if (hasBody) {
                // Any non-null body, the empty string included, is sent and the params are
                // dropped. With a null body the encoded params are sent, and with both null the
                // request goes out with Content-Length 0.
                String body = request.getBody() != null ? request.getBody() : query;
                byte[] data = (body == null ? "" : body).getBytes(encoding);
                conn.setDoOutput(true);
                if (!StringUtils.isEmpty(request.getContentType())) {
                    conn.setRequestProperty("Content-Type", request.getContentType());
                }
                // Fixed-length streaming sends Content-Length instead of chunks and must be set
                // before getOutputStream.
                conn.setFixedLengthStreamingMode(data.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            }
            // The status is read inside readText, so a 4xx or 5xx answer still returns its body
            // here instead of throwing.
            return readText(conn, encoding);
        } catch (IOException e) {
            // Only the message is logged through Logger; the caller just gets null.
            Logger.d(TAG, "send " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * GET of the request's URL (plus encoded params, if any). Returns the body of a 2xx answer,
     * and null for any other status or an I/O failure.
     */
    public byte[] download(HttpRequest request) {
        HttpURLConnection conn = null;
        try {
            // The request's body and method are ignored here; download always issues a GET with
            // the params in the query.
            conn = openConnection(appendQuery(request.getUrl(), request.encodeParams()), request);
            conn.setRequestMethod("GET");
            // Checking the status first keeps getInputStream from throwing on an error answer. For
            // example, both 304 and 404 return null.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                ChunkedByteBuffer buffer = new ChunkedByteBuffer();
                buffer.readFrom(in);
                // The whole body is held in memory before it is returned.
                return buffer.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Logger.d(TAG, "download " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * POSTs multipart/form-data: each param as a text field, then the file in the part fieldName.
     * With upgradeToHttps an http: URL is sent as https:. Default timeouts and user agent of
     * HttpRequest; no proxy. Returns as send does; a missing file gives null.
     */
    public String upload(String url, Map<String, String> headers, Map<String, String> params, boolean upgradeToHttps,
                         String fieldName, String filePath) {
        if (upgradeToHttps && url.startsWith("http:")) {
            url = url.replaceFirst("http:", "https:");
        }
        HttpURLConnection conn = null;
        try {
            File file = new File(filePath);
            // Built from the current time in milliseconds; the same value separates the parts and
            // goes in the Content-Type header.
            String boundary = "----JaldaNixBoundary" + System.currentTimeMillis();
            // The whole multipart body, file included, is built in memory first, so its exact
            // length is known for fixed-length streaming.
            ChunkedByteBuffer body = new ChunkedByteBuffer();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // Null values are skipped; an empty string is still sent as an empty field.
                    if (param.getValue() == null) {
                        continue;
                    }
                    StringBuilder part = new StringBuilder();
                    part.append("--").append(boundary).append(LINE_END);
                    part.append("Content-Disposition: form-data; name=\"").append(param.getKey()).append("\"").append(LINE_END);
                    part.append(LINE_END);
                    part.append(param.getValue()).append(LINE_END);
                    body.write(part.toString().getBytes("UTF-8"));
                }
            }
            // The MIME type is guessed from the file name's extension; when nothing is recognised
            // it is null, and the default below is used.
            String mimeType = URLConnection.guessContentTypeFromName(file.getName());
            StringBuilder filePart = new StringBuilder();
            filePart.append("--").append(boundary).append(LINE_END);
            filePart.append("Content-Disposition: form-data; name=\"").append(fieldName)
                    .append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
            filePart.append("Content-Type: ").append(mimeType != null ? mimeType : "application/octet-stream").append(LINE_END);
            filePart.append(LINE_END);
            body.write(filePart.toString().getBytes("UTF-8"));
            // A missing or unreadable file throws here, before any connection is opened, and the
            // catch returns null.
            InputStream in = new FileInputStream(file);
            try {
                body.readFrom(in);
            } finally {
                in.close();
            }
            // The closing delimiter: a CRLF ending the file data, then the boundary with a
            // trailing "--".
            body.write((LINE_END + "--" + boundary + "--" + LINE_END).getBytes("UTF-8"));

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(HttpRequest.CONNECT_TIMEOUT);
            conn.setReadTimeout(HttpRequest.READ_TIMEOUT);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            // This is set before the caller's headers, so a User-Agent entry in headers replaces
            // it.
            conn.setRequestProperty("User-Agent", HttpRequest.USER_AGENT_DEFAULT);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // This is set after the caller's headers, so it always replaces any Content-Type they
            // carry.
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(body.size());
            OutputStream out = conn.getOutputStream();
            try {
                body.writeTo(out);
            } finally {
                out.close();
            }
            // The reply is always decoded as UTF-8, since upload takes no encoding.
            return readText(conn, HttpRequest.ENCODING_UTF8);
        } catch (IOException e) {
            Logger.d(TAG, "upload " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Shared setup for send and download. Headers are applied last, so a header named User-Agent
     * or Cookie replaces the value taken from the request's own field.
     */
    private HttpURLConnection openConnection(String url, HttpRequest request) throws IOException {
        Proxy proxy = request.getProxy();
        URL target = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) (proxy != null ? target.openConnection(proxy) : target.openConnection());
        conn.setConnectTimeout(request.getConnectTimeout());
        conn.setReadTimeout(request.getReadTimeout());
        conn.setUseCaches(false);
        if (!StringUtils.isEmpty(request.getUserAgent())) {
            conn.setRequestProperty("User-Agent", request.getUserAgent());
        }
        if (!StringUtils.isEmpty(request.getCookie())) {
            conn.setRequestProperty("Cookie", request.getCookie());
        }
        if (request.getHeaders() != null) {
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return conn;
    }

    /**
     * Body of the answer decoded with encoding; error statuses give their error body ("" when it
     * has none) and 401 gives TOKEN_ERROR.
     */
    private String readText(HttpURLConnection conn, String encoding) throws IOException {
        int code = conn.getResponseCode();
        // 401 is checked before any stream is opened, so its body is never read.
        if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            return TOKEN_ERROR;
        }
        // Below 400 the normal stream is read; from 400 up it is getErrorStream, which is null
        // when the server sent no body.
        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        if (in == null) {
            return "";
        }
        try {
            ChunkedByteBuffer buffer = new ChunkedByteBuffer();
            buffer.readFrom(in);
            return buffer.toString(encoding);
        } finally {
            in.close();
        }
    }

    /**
     * An empty query leaves the URL unchanged.
     */
    private static String appendQuery(String url, String query) {
        if (StringUtils.isEmpty(query)) {
            return url;
        }
        return url + (url.indexOf('?') < 0 ? "?" : "&") + query;
    }

    private static String encodingOf(HttpRequest request) {
        return StringUtils.isEmpty(request.getEncoding()) ? HttpRequest.ENCODING_UTF8 : request.getEncoding();
    }

    /**
     * Maps the HttpRequest method code to its HTTP verb; any other code becomes GET.
     */
    private static String methodName(short method) {
        switch (method) {
            case HttpRequest.METHOD_POST:
                return "POST";
            case HttpRequest.METHOD_PUT:
                return "PUT";
            case HttpRequest.METHOD_DELETE:
                return "DELETE";
            default:
                return "GET";
        }
    }
}
