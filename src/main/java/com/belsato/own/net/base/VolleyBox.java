package com.belsato.own.net.base;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * Holds the one Volley request queue of the app; App.onCreate initializes it.
 */
public final class VolleyBox {

    private static RequestQueue queue;

    public static synchronized void initialize(Context context) {
        if (queue == null) {
            // What Volley.newRequestQueue builds on current Android, without its legacy HttpClient
            // path, which the platform no longer ships.
            File cache = new File(context.getApplicationContext().getCacheDir(), "volley");
            queue = new RequestQueue(new DiskBasedCache(cache), new BasicNetwork(new HurlStack()));
            queue.start();
        }
    }

    public static RequestQueue getRequestQueue() {
        return queue;
    }
}
