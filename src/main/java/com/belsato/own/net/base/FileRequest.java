/*
 * A Volley GET request that hands back the raw NetworkResponse instead of a parsed body.
 * parseNetworkResponse succeeds only when the body has bytes. The listener then gets that response
 * cast to T, and failures go to err. It uses a 3000 ms timeout with one retry and runs at low
 * priority.
 */
package com.belsato.own.net.base;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

public final class FileRequest<T> extends Request<T> {

    public final Response.Listener<T> listener;
    public final Response.ErrorListener err;

    public FileRequest(String url, Response.Listener<T> listener, Response.ErrorListener err) {
        super(Request.Method.GET, url, null);
        this.listener = listener;
        this.err = err;
        // Initial timeout is 3000 ms with one retry, and the timeout grows by the default backoff
        // multiplier before that retry.
        setRetryPolicy(new DefaultRetryPolicy(3000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public Response parseNetworkResponse(NetworkResponse response) {
        byte[] image = response.data;
        if (image != null && image.length > 0) {
            // 原样返回网络响应
            return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
        } else {
            // A null or empty body becomes an error, so err is called instead of listener.
            return Response.error(new VolleyError());
        }
    }

    @Override
    public void deliverResponse(Object response) {
        // Either callback may be null, and then nothing is delivered.
        if (listener != null) {
            listener.onResponse((T) response);
        }
    }

    @Override
    public void deliverError(final VolleyError error) {
        if (err != null) {
            err.onErrorResponse(error);
        }
    }


    @Override
    public Priority getPriority() {
        return Priority.LOW;
    }
}
