/*
 * Sends one form-encoded POST in an AsyncTask and hands the reply back through a Handler.
 * doInBackground builds the body from the second map, adds the optional headers from the third,
 * then writes the body and reads the reply on the worker thread. onPostExecute then posts the
 * result. The static read method is also used by the GET task.
 */
package com.belsato.own.net.httputil;

import android.os.AsyncTask;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form POST off the main thread: execute(map with the target under "url", map of form fields
 * [, map of request headers, e.g. the code session "sid"]). The reply text, or null when the request fails or the status is not 200, goes to the handler
 * as the obj of message what.
 */
public class HttpSyncPostUtil extends AsyncTask<Map<String, ?>, Integer, String> {

    private final Handler mHandler;
    private final int mWhat;

    public HttpSyncPostUtil(Handler handler, int what) {
        this.mHandler = handler;
        this.mWhat = what;
    }

    @SafeVarargs
    @Override
    protected final String doInBackground(Map<String, ?>... params) {
        try {
            // A missing "url" entry becomes the text "null", which does not parse as a URL, so the
            // task falls to the catch and delivers null.
            URL url = new URL(String.valueOf(params[0].get("url")));
            StringBuilder body = new StringBuilder();
            // Without a field map the body is empty and Content-Length is 0.
            if (params.length > 1 && params[1] != null) {
                for (Map.Entry<String, ?> e : params[1].entrySet()) {
                    if (body.length() > 0) body.append('&');
                    // A null value is sent as empty: for example, {a: null, b: "x y"} becomes
                    // "a=&b=x+y".
                    Object v = e.getValue();
                    body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(v == null ? "" : String.valueOf(v), "UTF-8"));
                }
            }
            byte[] data = body.toString().getBytes("UTF-8");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setReadTimeout(8000);
            conn.setConnectTimeout(8000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The length is the UTF-8 byte count, not the character count, so non-ASCII fields are
            // measured correctly.
            conn.setRequestProperty("Content-Length", String.valueOf(data.length));
            // Headers are applied after the defaults, so an entry named Content-Type replaces the
            // form type.
            if (params.length > 2 && params[2] != null) {
                for (Map.Entry<String, ?> e : params[2].entrySet()) {
                    conn.setRequestProperty(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            OutputStream os = conn.getOutputStream();
            os.write(data);
            os.close();
            // Only status 200 succeeds; any other 2xx status also yields null.
            if (conn.getResponseCode() != 200) {
                conn.disconnect();
                return null;
            }
            return read(conn.getInputStream());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The whole reply is decoded at once, so a multibyte character split across two 1024-byte
     * reads stays intact; the stream is closed after reading.
     */
    static String read(InputStream is) throws java.io.IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        is.close();
        return new String(bos.toByteArray(), "UTF-8");
    }

    @Override
    protected void onPostExecute(String result) {
        mHandler.sendMessage(mHandler.obtainMessage(mWhat, result));
    }
}
