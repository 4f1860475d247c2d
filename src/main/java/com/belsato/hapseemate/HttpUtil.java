package com.belsato.hapseemate;

import com.belsato.hapseemate.net.HttpTask;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * A GET on the calling thread: the reply text, or null when it fails. The address goes through
 * the same server setting as HttpTask.
 */
public final class HttpUtil {

    private HttpUtil() {
    }

    public static String get(String address, Map<String, String> headers) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(HttpTask.address(address)).openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            if (conn.getResponseCode() != 200) {
                conn.disconnect();
                return null;
            }
            return HttpTask.read(conn.getInputStream());
        } catch (Exception e) {
            return null;
        }
    }
}
