/*
 * Sends JSON POSTs to the account server. The builder collects a path, a body and headers, build
 * fixes them into a Request, and enqueue sends that Request on a new thread and reports back
 * through an ApiCallback on the main thread. A failure to connect or read becomes status -1 with
 * the exception's message. A 401 on a request that carried an Authorization value also calls
 * forceOffline.
 */
package com.ny.data;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nr.datalog.api.NRDataApi;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds a JSON POST to the account server at AppConstants.baseUrl + path.
 */
public final class RequestBuilder {
    /**
     * When path is left empty, build targets baseUrl itself.
     */
    private String path = "";
    /**
     * An empty JSON object is sent when body is never called.
     */
    private String body = "{}";
    /**
     * Public and changeable until build copies it into the Request.
     */
    public Map<String, String> headers = new HashMap<>();

    public RequestBuilder path(String path) {
        this.path = path;
        return this;
    }

    public RequestBuilder body(String body) {
        this.body = body;
        return this;
    }

    /**
     * The url and headers are fixed here, so later changes to SessionStore do not reach this
     * request.
     */
    public Request build() {
        return new Request(AppConstants.baseUrl + path, body, new HashMap<>(headers));
    }

    public static final class Request {
        public final String url;
        public final String body;
        public final Map<String, String> headers;

        public Request(String url, String body, Map<String, String> headers) {
            this.url = url;
            this.body = body;
            this.headers = headers;
        }

        /**
         * Sends on a background thread; the callback runs on the main thread.
         */
        public void enqueue(final ApiCallback callback) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            // onStart is posted before the thread starts, on the same handler as the result, so it
            // always runs ahead of onSuccess or onError.
            mainHandler.post(callback::onStart);
            new Thread(() -> {
                int status;
                String text;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(15000);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        // Empty values are skipped, so SessionStore's empty Authorization for a
                        // signed-out session sends no Authorization header at all.
                        if (!TextUtils.isEmpty(entry.getValue())) {
                            conn.setRequestProperty(entry.getKey(), entry.getValue());
                        }
                    }
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                    status = conn.getResponseCode();
                    // From 400 upward the body is on the error stream, because getInputStream
                    // throws for those statuses.
                    text = read(status < 400 ? conn.getInputStream() : conn.getErrorStream());
                    conn.disconnect();
                } catch (Exception e) {
                    // -1 covers a bad url, a timeout, no network or a failed read, and deliver
                    // passes the exception message through unchanged.
                    status = -1;
                    text = "" + e.getMessage();
                }
                final int code = status;
                final String answer = text;
                Logger.log("Request:: " + url + " -> " + code + " " + answer);
                mainHandler.post(() -> deliver(callback, code, answer));
            }).start();
        }

        private void deliver(ApiCallback callback, int code, String answer) {
            // Only 2xx counts as success. For example, a 404 with body {"code":7,"msg":"no user"}
            // reaches onError as (404, "no user").
            if (code >= 200 && code < 300) {
                callback.onSuccess(answer);
            } else {
                callback.onError(code, code == -1 ? answer : message(answer));
            }
            // onFinish runs after either outcome, and before the offline check below.
            callback.onFinish();
            // A refused token means the account has signed in on another device.
            if (code == 401 && !TextUtils.isEmpty(headers.get("Authorization"))) {
                NRDataApi.getInstance().forceOffline();
            }
        }

        /**
         * The "msg" of a {"code":..,"msg":..} answer, else the answer text.
         */
        private static String message(String answer) {
            try {
                // optString falls back to the whole answer when msg is missing, and a body that is
                // not a JSON object, such as an HTML page, throws and is returned whole.
                return new JSONObject(answer).optString("msg", answer);
            } catch (Exception e) {
                return answer;
            }
        }

        private static String read(InputStream in) throws java.io.IOException {
            if (in == null) {
                // getErrorStream gives null when there is no body, which yields an empty answer.
                return "";
            }
            try (InputStream input = in) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = input.read(chunk)) != -1) {
                    buf.write(chunk, 0, n);
                }
                // Decoding once at the end keeps a multi-byte UTF-8 character whole even when it
                // is split across two 4096-byte chunks.
                return buf.toString("UTF-8");
            }
        }
    }
}
