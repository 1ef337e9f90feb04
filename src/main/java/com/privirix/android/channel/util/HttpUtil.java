/*
 * sendHttpRequest hands the request to a shared pool of daemon threads. sendHttpReqSync does the
 * work on the calling thread in a fixed order: encode the body, open the connection with the
 * current timeouts, set headers, write the body, read the status, read and decode the reply,
 * disconnect, and finally make exactly one callback. The callback runs after the connection is
 * closed and outside the try, so an exception thrown by the callback reaches the caller instead of
 * becoming onError.
 */
package com.privirix.android.channel.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeoutException;

/**
 * HTTP(S) requests over HttpURLConnection. With an EncodeFunction the body is sent as
 * encode(body) and a 2xx reply is handed on as decode(reply); without one both are plain text.
 * A 2xx reply goes to onSuccess. Anything else goes to onError with a non-null Exception: a
 * non-2xx status gives that code and the reply text, a connect or read timeout gives a
 * TimeoutException, other failures give code -1 and the exception itself.
 */
public class HttpUtil {
    /**
     * Public and mutable, in milliseconds; each request reads them when it opens its connection,
     * so a change affects only later requests.
     */
    public static int READ_TIME_OUT = 10000;
    public static int CONNECT_TIME_OUT = 10000;

    public enum Method {
        GET, POST, PUT
    }

    public interface Callback {
        void onSuccess(String response);

        void onError(int code, String errorMsg, Exception e);
    }

    public interface EncodeFunction {
        String encode(String data);

        String decode(String data);
    }

    /**
     * A cached pool starts a new thread whenever none is idle, so simultaneous requests never
     * queue behind each other; idle threads are reused for later requests.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpUtil");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Sends on a background thread; the callback runs on that thread.
     */
    public static void sendHttpRequest(final String url, final Map<String, String> headers, final String content,
                                       final Method method, final EncodeFunction encodeFunction, final Object extra,
                                       final Callback callback) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                sendHttpReqSync(url, headers, content, method, encodeFunction, extra, callback);
            }
        });
    }

    /**
     * Sends on the calling thread and calls the callback before returning.
     */
    public static void sendHttpReqSync(String url, Map<String, String> headers, String content, Method method,
                                       EncodeFunction encodeFunction, Object extra, Callback callback) {
        // Stays -1 when the failure happens before a status is read, such as with a bad URL or a
        // failed encode.
        int code = -1;
        String reply = null;
        Exception error = null;
        HttpURLConnection conn = null;
        try {
            String body = encodeFunction != null ? encodeFunction.encode(content) : content;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIME_OUT);
            conn.setReadTimeout(READ_TIME_OUT);
            conn.setUseCaches(false);
            conn.setRequestMethod(method.name());
            // Content-Type is set before the caller's headers, so a Content-Type entry in headers
            // replaces it.
            if (body != null) {
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            }
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            code = conn.getResponseCode();
            if (code >= 200 && code < 300) {
                reply = readText(conn.getInputStream());
                if (encodeFunction != null) {
                    reply = encodeFunction.decode(reply);
                }
            } else {
                // A non-2xx status still reads the error body. getErrorStream can be null, and
                // then readText returns null, so a 404 with no body reaches onError with code 404
                // and the message "HTTP 404".
                reply = readText(conn.getErrorStream());
                error = new IOException("HTTP " + code);
            }
        } catch (SocketTimeoutException e) {
            // The SocketTimeoutException is kept as the cause, so its stack trace is not lost.
            error = new TimeoutException(e.getMessage());
            error.initCause(e);
        } catch (Exception e) {
            error = e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        if (error == null) {
            callback.onSuccess(reply);
        } else {
            callback.onError(code, reply != null ? reply : error.getMessage(), error);
        }
    }

    /**
     * Reads to the end and always decodes as UTF-8, whatever charset the response declares; the
     * stream is closed even when reading fails. A null stream gives null.
     */
    private static String readText(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
