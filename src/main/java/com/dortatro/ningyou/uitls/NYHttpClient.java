/*
 * Sends requests to the game server or to the cloud save address and hands back the response body
 * as text. DoRequest and the config request POST to the meta-data server URL with a request name
 * appended. UploadCloudData PUTs to the save address. DoRequestCloudData reads a save either from
 * that address or through NYABTestManager. The network requests go through send, which does the
 * blocking I/O on a new thread.
 */
package com.dortatro.ningyou.uitls;

import com.dortatro.ningyou.callback.NYStringResultCB;
import com.dortatro.ningyou.manager.NYABTestManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Game-server client. Requests run on a background thread; every callback is posted to the main
 * thread with the answer's text, or null on an error status or when the server can't be reached.
 */
public class NYHttpClient {

    public static String getServerUrl() {
        // The base URL is read from the ny_serverUrl meta-data on every call, and request names
        // are appended directly, so the configured value needs its own trailing separator.
        return NYUitls.getMetaDataValue(NYAppConfig.getContext(), "ny_serverUrl");
    }

    public static void DoRequest(String reqName, JSONObject body, NYStringResultCB cb) {
        send("POST", getServerUrl() + reqName, body.toString(), cb);
    }

    public static void DoRequestGameConfig_Online(String param, NYStringResultCB cb) {
        send("POST", getServerUrl() + "ReqGameConfig", param, cb);
    }

    public static void UploadCloudData(String val, NYStringResultCB cb) {
        // An empty cloudUploadUrl makes new URL throw inside send, which is caught and reported as
        // a null result.
        send("PUT", NYAppConfig.cloudUploadUrl, val, cb);
    }

    /** cb gets the stored save text, "" when there is none. */
    public static void DoRequestCloudData(NYStringResultCB cb) {
        String url = NYAppConfig.cloudUploadUrl;
        if (url != null && !url.isEmpty()) {
            send("GET", url, null, result -> cb.OnResult(result == null ? "" : result));
            return;
        }
        // With no save address the save is read through NYABTestManager, whose answer is JSON
        // holding the save text in data; an answer that doesn't parse yields an empty string.
        NYABTestManager.getInstance().readCloudData(result -> {
            String data = "";
            try {
                data = new JSONObject(result).optString("data", "");
            } catch (Exception e) {
                NYLogHelper.printE("DoRequestCloudData: " + e.getMessage());
            }
            cb.OnResult(data);
        });
    }

    private static void send(String method, String url, String body, NYStringResultCB cb) {
        NYLogHelper.printI("http " + method + " " + url + " " + (body == null ? "" : body));
        new Thread(() -> {
            String result = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod(method);
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                if (body != null) {
                    conn.setDoOutput(true);
                    // A body turns on output; PUT uploads are sent as plain text and every other
                    // method as JSON.
                    conn.setRequestProperty("Content-Type", "PUT".equals(method) ? "text/plain; charset=utf-8" : "application/json; charset=utf-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int code = conn.getResponseCode();
                // Statuses outside 2xx are logged with their code and the body is not read.
                if (code >= 200 && code < 300) {
                    try (InputStream in = conn.getInputStream()) {
                        ByteArrayOutputStream buf = new ByteArrayOutputStream();
                        byte[] b = new byte[4096];
                        for (int n; (n = in.read(b)) != -1; ) buf.write(b, 0, n);
                        result = buf.toString("UTF-8");
                    }
                } else {
                    NYLogHelper.printE("http " + url + " status " + code);
                }
                conn.disconnect();
            } catch (Exception e) {
                NYLogHelper.printE("http " + url + " failed: " + e);
            }
            // The result is copied into an effectively final local so the posted lambda can
            // capture it.
            String answer = result;
            NYGlobalHandler.getInstance().handler.post(() -> cb.OnResult(answer));
        }).start();
    }
}
