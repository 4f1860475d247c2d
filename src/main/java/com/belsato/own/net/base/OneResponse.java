package com.belsato.own.net.base;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Listener for one request sent through BaseGetNet/BasePostNet: the parsed answer goes to
 * onResponse, a failed request to onErrorResponse; both do nothing unless overridden.
 */
public abstract class OneResponse<T> implements Response.Listener<T>, Response.ErrorListener {

    @Override
    public void onResponse(T response) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
