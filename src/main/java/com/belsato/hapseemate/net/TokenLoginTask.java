package com.belsato.hapseemate.net;

import android.os.AsyncTask;
import android.os.Handler;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET of the older sign-in chain: execute(url). The reply text, or null when the request fails
 * or the status is not 200, goes to the handler as the obj of message what.
 */
public class TokenLoginTask extends AsyncTask<String, Integer, String> {

    private final Handler handler;
    private final int what;

    public TokenLoginTask(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(HttpTask.address(urls[0])).openConnection();
            conn.setReadTimeout(8000);
            conn.setConnectTimeout(8000);
            if (conn.getResponseCode() != 200) {
                conn.disconnect();
                return null;
            }
            return HttpTask.read(conn.getInputStream());
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        handler.sendMessage(handler.obtainMessage(what, result));
    }
}
