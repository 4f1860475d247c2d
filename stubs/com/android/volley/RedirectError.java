package com.android.volley;

/**
 * Stand-in for the error class that Volley 1.2 no longer ships: FsonRequest and MultiRequest
 * report a reply without a body with it.
 */
public class RedirectError extends VolleyError {

    public RedirectError() {
    }

    public RedirectError(Throwable cause) {
        super(cause);
    }

    public RedirectError(NetworkResponse response) {
        super(response);
    }
}
