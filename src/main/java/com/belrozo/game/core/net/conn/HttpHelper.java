/*
 * Runs plain HTTP GET and form POST requests without blocking the caller: the public methods queue
 * request on GameCore.EXECUTOR, which opens an HttpURLConnection, reads the whole body as UTF-8
 * and posts the outcome to GameCore.HANDLER, so callbacks run on the main thread. A 2xx status
 * goes to onSuccess with the body, other statuses go to onFailure with the status and the error
 * body or status message, and exceptions go to onFailure with -1.
 */
package com.belrozo.game.core.net.conn;

import com.belrozo.game.core.GameCore;
import com.belrozo.game.core.net.conn.callback.INetCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * HTTP requests with HttpURLConnection on GameCore.EXECUTOR; answers come on the main thread.
 */
public final class HttpHelper {

    /**
     * Used for both the connect and the read timeout; a wait longer than 15 seconds throws and
     * ends in onFailure with -1.
     */
    private static final int TIMEOUT_MS = 15000;
    private static volatile HttpHelper instance;

    private HttpHelper() {
    }

    /**
     * Double-checked locking; instance is volatile, so no thread sees a partly built HttpHelper.
     */
    public static HttpHelper getInstance() {
        if (instance == null) {
            synchronized (HttpHelper.class) {
                if (instance == null) {
                    instance = new HttpHelper();
                }
            }
        }
        return instance;
    }

    public void sendGETStringRequest(String url, INetCallback<String> callback) {
        // A null body tells request to send a GET.
        GameCore.EXECUTOR.execute(() -> request(url, null, callback));
    }

    /** POSTs params as an application/x-www-form-urlencoded body. */
    public void sendPOSTStringRequest(String url, Map<String, String> params, INetCallback<String> callback) {
        // formBody never returns null, so even an empty or null map yields a POST with an empty
        // body.
        GameCore.EXECUTOR.execute(() -> request(url, formBody(params), callback));
    }

    private static String formBody(Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A separator goes before every pair but the first, in the map's iteration order;
                // e.g. a=1 and b=x y become a=1&b=x+y, since URLEncoder turns spaces into +.
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            }
        }
        return body.toString();
    }

    private static String encode(String value) {
        try {
            // A null key or value is sent as empty text; UTF-8 is always supported, so the
            // IllegalStateException path does not run in practice.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** GET when body is null, else POST of the form body. */
    private static void request(String url, String body, INetCallback<String> callback) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (body != null) {
                // setDoOutput must precede getOutputStream; the body is fully written and its
                // stream closed before the status is read.
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            // Only 200 to 299 count as success; e.g. 204 gives onSuccess with an empty string, 404
            // gives onFailure(404, ...).
            boolean ok = code >= 200 && code < 300;
            // getErrorStream may return null when there is no error body; read turns that into an
            // empty string.
            String text = read(ok ? conn.getInputStream() : conn.getErrorStream());
            if (ok) {
                // text and code are captured by the posted lambdas, so the callback still has them
                // after the connection is closed in finally.
                GameCore.HANDLER.post(() -> callback.onSuccess(text));
            } else {
                // Falls back to the status line's message when the error body is empty;
                // String.valueOf keeps msg non-null even if that message is null too.
                String msg = text.isEmpty() ? String.valueOf(conn.getResponseMessage()) : text;
                GameCore.HANDLER.post(() -> callback.onFailure(code, msg));
            }
        } catch (Exception e) {
            // Covers bad URLs, timeouts and IO errors; whichever path is taken, the callback gets
            // exactly one answer.
            GameCore.LOGGER.error("HttpHelper", url + " : " + e);
            GameCore.HANDLER.post(() -> callback.onFailure(-1, String.valueOf(e)));
        } finally {
            if (conn != null) {
                // Runs on every path, after the body has been read.
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        // Closes the given stream when done; 8 KB chunks are gathered and decoded as UTF-8 only at
        // the end, so a multi-byte character split across chunks still decodes correctly.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
