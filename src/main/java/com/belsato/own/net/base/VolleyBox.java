package com.belsato.own.net.base;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue of the app; App.onCreate initializes it.
 */
public final class VolleyBox {

    private static RequestQueue queue;

    public static synchronized void initialize(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    public static RequestQueue m() {
        return queue;
    }
}
