package com.belsato.own.net.httputil;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain GET on the calling thread (never the main thread).
 */
public class httpdeom {

    /**
     * The reply text of url, with param (a query string such as "a=1&b=2") appended when given;
     * null when the request fails or the status is not 200.
     */
    public static String sendGet(String url, String param) {
        try {
            String target = param == null || param.isEmpty() ? url : url + "?" + param;
            HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            if (conn.getResponseCode() != 200) {
                conn.disconnect();
                return null;
            }
            return HttpSyncPostUtil.read(conn.getInputStream());
        } catch (Exception e) {
            return null;
        }
    }
}
