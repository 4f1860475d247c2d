/*
 * A Volley request that decodes the reply body to text and parses it with fastjson into the given
 * class, passing the result or a Volley error to optional listeners. BaseGetNet uses its GET
 * constructors.
 */
package com.belsato.own.net.base;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.RedirectError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.belsato.own.box.LogBox;
import com.belsato.own.box.StringBox;

import java.io.UnsupportedEncodingException;
import java.util.Map;

// 解析器
public final class FsonRequest<T> extends Request<T> {

	public final Map<String, String> params;
	public final Response.Listener<T> listener;
	public final Response.ErrorListener err;
	public String charset;
	public Class<T> clazz;

	public FsonRequest(int method, String url, Class<T> clazz,
			Map<String, String> params, String charset,
			Response.Listener<T> listener, Response.ErrorListener err) {

		super(method, url, null);
		this.clazz = clazz;
		this.params = params;
		this.charset = charset;
		this.listener = listener;
		this.err = err;
		// Each attempt has a 3000 ms timeout and there is one retry; Volley's backoff with
		// multiplier 1 grows the retry's timeout to 6000 ms.
		setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1f));
	}
	
	public FsonRequest(String url, Class<T> clazz,
			Response.Listener<T> listener, Response.ErrorListener err) {
		// The GET forms pass no params, and a null charset makes parsing use the charset from the
		// reply headers.
		this(Method.GET, url, clazz, null, null, listener, err);
	}

	public FsonRequest(String url, Class<T> clazz,String charset,
			Response.Listener<T> listener, Response.ErrorListener err) {
		this(Method.GET, url, clazz, null, charset, listener, err);
	}

	@Override
	public Map<String, String> getParams() throws AuthFailureError {

		return params != null ? params : super.getHeaders();
	}

	// Parsing original data and transferring to T class
	@Override
	public Response<T> parseNetworkResponse(NetworkResponse source) {
		try {
			// Failures are reported by cause: no data as RedirectError, blank text as
			// NetworkError, a fastjson failure as TimeoutError, an unknown charset as ParseError
			// and anything else as ServerError.
			if (source.data == null) {
				return Response.error(new RedirectError());
			} else {
				// A non-blank charset overrides the header charset; an unknown name throws
				// UnsupportedEncodingException.
				String temp = new String(source.data, StringBox.isBlank(charset) ? HttpHeaderParser.parseCharset(source.headers) : charset);
				LogBox.v(temp);
				if (StringBox.isBlank(temp)) {
					return Response.error(new NetworkError());
				} else {
					return Response.success(JSON.parseObject(temp, clazz), HttpHeaderParser.parseCacheHeaders(source));
				}
			}
		} catch (JSONException e) {
			return Response.error(new TimeoutError());
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError());
		} catch (Exception e) {
			return Response.error(new ServerError());
		}

	}

	// after deal with the data
	@Override
	public void deliverResponse(T t) {

		// Either callback may be null, and then the result or error is dropped.
		if(listener != null) {
		   listener.onResponse(t);
		}
	}

	@Override
	public void deliverError(VolleyError error) {
		if(err != null) {
			err.onErrorResponse(error);
		}
	}
}
