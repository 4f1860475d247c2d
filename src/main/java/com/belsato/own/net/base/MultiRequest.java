/*
 * A Volley POST request that sends either a plain form or, when picture bytes are present, a
 * multipart body built with BodyBox. It parses the reply with fastjson into the given class.
 * BasePostNet picks the constructor: text only with a reply charset, one picture, or several
 * pictures. Parsing, error mapping and retry settings match FsonRequest.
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
import java.util.ArrayList;
import java.util.Map;

public final class MultiRequest<T> extends Request<T> {

    // Dispose Text and Picture
    public BodyBox bodyBox = new BodyBox();

    // Volley Agent
    public final Response.Listener<T> listener;
    public final Response.ErrorListener err;

    // Interactive data
    public Class<T> clazz;

    // Http parameters
    public final Map<String, String> params;
    /**
     * charset only affects how the reply is decoded; the request body does not use it.
     */
    public String charset;

    // Single picture
    public final byte[] picture;
    /**
     * name is the file name for the single picture, sent in the part named file.
     */
    public final String name;

    // Multiple pictures
    public final ArrayList<byte[]> pictures;
    /**
     * names pairs with pictures by index and needs at least as many entries.
     */
    public final ArrayList<String> names;

    public MultiRequest(int method, String url, Class<T> clazz, Map<String, String> params, byte[] picture, String name, ArrayList<byte[]> pictures, ArrayList<String> names, String charset, Response.Listener<T> listener, Response.ErrorListener err) {

        super(method, url, null);
        this.clazz = clazz;
        this.params = params;
        this.picture = picture;
        this.name = name;
        this.pictures = pictures;
        this.names = names;
        this.charset = charset;
        this.listener = listener;
        this.err = err;
        // 3000 ms per attempt and one retry, whose timeout grows to 6000 ms under backoff
        // multiplier 1.
        setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1f));
    }

    public MultiRequest(String url, Class<T> clazz, Map<String, String> params, Response.Listener<T> listener, Response.ErrorListener err) {

        // Every short constructor uses POST, and those without a charset leave decoding to the
        // reply headers.
        this(Method.POST, url, clazz, params, null, null, null, null,null, listener, err);
    }

    public MultiRequest(String url, Class<T> clazz, Map<String, String> params, String charset, Response.Listener<T> listener, Response.ErrorListener err) {

        this(Method.POST, url, clazz, params, null, null, null, null,charset, listener, err);
    }

    public MultiRequest(String url, Class<T> clazz, Map<String, String> params, byte[] picture, String name, Response.Listener<T> listener, Response.ErrorListener err) {

        this(Method.POST, url, clazz, params, picture, name, null, null,null, listener, err);
    }

    public MultiRequest(String url, Class<T> clazz, Map<String, String> params, ArrayList<byte[]> pictures, ArrayList<String> names, Response.Listener<T> listener, Response.ErrorListener err) {

        this(Method.POST, url, clazz, params, null, null, pictures, names,null, listener, err);
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {

        // Volley builds the plain form body from this map when no picture is set.
        return params != null ? params : super.getParams();
    }

    // Analyze original data and transferring to T class
    @Override
    public Response<T> parseNetworkResponse(NetworkResponse source) {
        try {
            // Errors map by cause as in FsonRequest: null data gives RedirectError, blank text
            // NetworkError, a fastjson failure TimeoutError, an unknown charset ParseError, and
            // anything else ServerError.
            if (source.data == null) {
                return Response.error(new RedirectError());
            } else {

                String temp = new String(source.data, StringBox.isBlank(charset) ? 
                					HttpHeaderParser.parseCharset(source.headers) : charset);
                LogBox.v("url："+getUrl()+" "+temp);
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

    // after dealed with data
    @Override
    public void deliverResponse(T t) {

        if (listener != null) {
            listener.onResponse(t);
        }
    }

    // Error callback
    @Override
    public void deliverError(VolleyError error) {

        if (err != null) {
            err.onErrorResponse(error);
        }
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        
        // Each body starts from a new BodyBox rather than the one an earlier call filled, and
        // getBodyContentType reads this same field.
        bodyBox = new BodyBox();
        if (picture == null && pictures == null) {
            // Without pictures the body is Volley's own form encoding of getParams.
            return super.getBody();
        } else if (picture != null) {
        	// add text
            for (Map.Entry<String, String> item : params.entrySet()) {
                // Null values become empty text parts; params must be non-null on both picture
                // paths.
                bodyBox.addText(item.getKey(), item.getValue()==null?"":item.getValue());
            }
            // add image
            bodyBox.addImage("file", name, picture);
            // The single picture goes in the part named file.
            return bodyBox.commit();
        } else {
            for (Map.Entry<String, String> item : params.entrySet()) {
                bodyBox.addText(item.getKey(), item.getValue()==null?"":item.getValue());
            }
            int size = pictures.size();
            for (int i = 0; i < size; i++) {
                // Parts are named file1, file2 and so on, so three pictures give file1 to file3,
                // each with names.get(i) as its file name.
                bodyBox.addImage("file"+(i+1), names.get(i), pictures.get(i));
            }
            return bodyBox.commit();
        }
    }

    @Override
    public String getBodyContentType() {
        
        // Multipart requests take their content type from bodyBox, which getBody replaces on each
        // call, so the type comes from the box that built the latest body.
        if (picture == null && pictures == null) {
            return super.getBodyContentType();
        } 
        return bodyBox.getBodyContentType();
    }
}
