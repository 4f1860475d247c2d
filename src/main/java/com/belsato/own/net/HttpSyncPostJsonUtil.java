/*
 * Posts a string body to a URL on a background thread and passes the response text to a Handler.
 * execute takes the URL and then the body; doInBackground sends them with 8-second timeouts and
 * returns the body only on HTTP 200, otherwise null. onPostExecute then posts a message with code
 * mWhat and the result (possibly null) as its object. The type field chooses the Content-Type:
 * form-encoded for 0 and JSON for any other value. The static validate checks, separately, whether
 * a string parses as a JSON object.
 */
package com.belsato.own.net;

import android.os.AsyncTask;
import android.os.Handler;

import com.belsato.own.box.LogBox;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * description：
 * <p>
 * HttpURLConnection post json
 */
public class HttpSyncPostJsonUtil extends AsyncTask<String, Integer, String> {

    private Handler mHandler;
    private int mWhat;
    /**
     * 0 (the two-argument constructor's default) sends form-encoded content; any other value sends
     * JSON.
     */
    private int type = 0;

    public HttpSyncPostJsonUtil(Handler handler, int what) {
        this.mHandler = handler;
        this.mWhat = what;
    }

    public HttpSyncPostJsonUtil(Handler handler, int what, int type) {
        this.mHandler = handler;
        this.mWhat = what;
        this.type = type;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        // params comes from the execute() call: params[0] is the url.
        try {
            String str = null;
            // With fewer than two arguments no connection is opened and null is returned.
            if (params != null && params.length > 1) {
                URL url = new URL(params[0]);
                String sendData = params[1];
                HttpURLConnection uConn = (HttpURLConnection) url.openConnection();
                try {
                uConn.setRequestMethod("POST");
                uConn.setReadTimeout(8000);
                uConn.setConnectTimeout(8000);
                uConn.setRequestProperty("Connection", "keep-alive");
                if (this.type == 0) {
                    uConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                } else {
                    uConn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                }
                // Uses the same default-charset bytes that are written below, so the declared
                // length matches the body.
                uConn.setRequestProperty("Content-Length", String.valueOf(sendData.toString().getBytes().length));
                uConn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64; rv:27.0) Gecko/20100101 Firefox/27.0");
                uConn.setDoOutput(true);
                uConn.setDoInput(true);
                OutputStream os = uConn.getOutputStream();
                os.write(sendData.toString().getBytes());
                os.flush();
                os.close();
                // Any status other than 200 leaves str null; the call still logs and returns null.
                if (uConn.getResponseCode() == 200) {
                    InputStream is = uConn.getInputStream();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    while ((len = is.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                    }
                    is.close();
                    bos.close();

                    // Decoded with the platform default charset.
                    str = new String(bos.toByteArray());
                }
                LogBox.v("-----------------PostJson---------------------");
                LogBox.v("url = " + url);
                LogBox.v("data = " + sendData);
                LogBox.v("result = " + str);
                LogBox.v("-----------------PostJson---------------------");

                return str;
                } finally {
                    // Runs on every exit from the block, including exceptions, so the connection
                    // is always released.
                    uConn.disconnect();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true only for a JSON object: "{}" passes, while "[]" or any text that fails to parse
     * returns false through the catch.
     */
    public static boolean validate(String jsonStr) {
        try {
            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(jsonStr);
            if (element == null) {
                return false;
            }
            if (element.isJsonObject()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
    }

    @Override
    protected void onPostExecute(String result) {
        // A null result, from failure or a non-200 response, still sends the message, with a null
        // object.
        mHandler.sendMessage(mHandler.obtainMessage(mWhat, result));
    }

}
