package com.belsato.hapseemate.net;

import android.os.AsyncTask;
import android.os.Handler;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * POST of the older screens: execute(map with the address under "url", map of fields [, map of
 * request headers]). Type 0 sends the fields as a form, type 1 as a JSON object. The reply text,
 * or null when the request fails or the status is not 200, goes to the handler as the obj of
 * message what. The setting "hapseemate.server" (a system property such as
 * http://127.0.0.1:8090), when set, takes the place of the address's scheme and host.
 */
public class HttpTask extends AsyncTask<Map<String, ?>, Integer, String> {

    static final String SERVER = "hapseemate.server";

    private final Handler handler;
    private final int what;
    private final int type;

    public HttpTask(Handler handler, int what) {
        this(handler, what, 0);
    }

    public HttpTask(Handler handler, int what, int type) {
        this.handler = handler;
        this.what = what;
        this.type = type;
    }

    /** The address with its scheme and host replaced by the setting, when it is set. */
    public static String address(String url) {
        String server = System.getProperty(SERVER);
        if (server == null || url == null) {
            return url;
        }
        int start = url.indexOf("://");
        int path = start < 0 ? -1 : url.indexOf('/', start + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }

    public static String read(InputStream is) throws java.io.IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        is.close();
        return new String(bos.toByteArray(), "UTF-8");
    }

    @SafeVarargs
    @Override
    protected final String doInBackground(Map<String, ?>... maps) {
        try {
            URL url = new URL(address(String.valueOf(maps[0].get("url"))));
            Map<String, ?> fields = maps.length > 1 ? maps[1] : null;
            String body;
            if (type == 1) {
                body = fields == null ? "{}" : new JSONObject(fields).toString();
            } else {
                StringBuilder sb = new StringBuilder();
                if (fields != null) {
                    for (Map.Entry<String, ?> e : fields.entrySet()) {
                        if (sb.length() > 0) sb.append('&');
                        sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(e.getValue() == null ? "" : String.valueOf(e.getValue()), "UTF-8"));
                    }
                }
                body = sb.toString();
            }
            byte[] data = body.getBytes("UTF-8");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setReadTimeout(8000);
            conn.setConnectTimeout(8000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", type == 1 ? "application/json;charset=UTF-8"
                    : "application/x-www-form-urlencoded; charset=UTF-8");
            if (maps.length > 2 && maps[2] != null) {
                for (Map.Entry<String, ?> e : maps[2].entrySet()) {
                    conn.setRequestProperty(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            OutputStream os = conn.getOutputStream();
            os.write(data);
            os.close();
            if (conn.getResponseCode() != 200) {
                conn.disconnect();
                return null;
            }
            return read(conn.getInputStream());
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        handler.sendMessage(handler.obtainMessage(what, result));
    }
}
