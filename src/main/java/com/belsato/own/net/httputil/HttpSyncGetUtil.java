package com.belsato.own.net.httputil;

import android.os.AsyncTask;
import android.os.Handler;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET off the main thread: execute(url). The reply text, or null when the request fails or the
 * status is not 200, goes to the handler as the obj of message what.
 */
public class HttpSyncGetUtil extends AsyncTask<String, Integer, String> {

    private final Handler mHandler;
    private final int mWhat;

    public HttpSyncGetUtil(Handler handler, int what) {
        this.mHandler = handler;
        this.mWhat = what;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
            conn.setReadTimeout(8000);
            conn.setConnectTimeout(8000);
            if (conn.getResponseCode() != 200) {
                conn.disconnect();
                return null;
            }
            return HttpSyncPostUtil.read(conn.getInputStream());
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        mHandler.sendMessage(mHandler.obtainMessage(mWhat, result));
    }
}
