/*
 * Builds a GET URL from index-aligned params and contents and queues it as an FsonRequest on
 * VolleyBox. Subclasses fill the arrays and then call onBegin.
 */
package com.belsato.own.net.base;

import com.android.volley.Response;

public class BaseGetNet<T> {

	public static final String SEPARATOR = "&";	
	public static final String EQUALS = "=";
	public Class<T> clazz;
	public Response.Listener<T> listener;
	public Response.ErrorListener error;
	public String[] contents;
	public String[] params;
	public String[] signs;
	public String charset;
	public String urlParams;
	public String url;
	public int count;
	
	/**
	 * This default charset is passed unchanged to FsonRequest, which uses it to decode the reply.
	 */
	public BaseGetNet(String url, Class<T> clazz,
			Response.Listener<T> listener, Response.ErrorListener error) {

		this.charset = "text/plain; charset=UTF-8";	
		this.url = url;
		this.clazz = clazz;
		this.listener = listener;
		this.error = error;
	}
	
	public BaseGetNet(String url, Class<T> clazz,String charset,
			Response.Listener<T> listener, Response.ErrorListener error) {
	  
		this.url = url;
		this.clazz = clazz;
		this.listener = listener;
		this.error = error;
		this.charset = charset;	
	}
	
	public void onBegin() {
		if(params!=null) {
		 // count is set here and bounds onCombine, so contents needs at least as many entries as
		 // params; with params null, count stays 0.
		 signs = new String[count = params.length];
		 for (int i = 0; i < count; i++) {
			if (i == 0) {
				signs[i] = params[i] + EQUALS;
			} else {
				signs[i] = SEPARATOR + params[i] + EQUALS;
			}
		 }
	    }
		onCommit();
	}
	
	public void onCommit() {
	   if(params!=null) {
		 urlParams = onCombine();
	   }
	   // With params {"a","b"} and contents {"1","2"}, urlParams is "a=1&b=2" and is appended
	   // directly after url with nothing between. With params null, the plain url is requested.
	   VolleyBox.getRequestQueue().add(new FsonRequest<T>(params==null?url:url+urlParams, clazz, charset, listener, error));
   }

	public String onCombine() {
		
		StringBuilder prams = new StringBuilder();
		for (int i = 0; i < count; i++) {
			prams.append(signs[i]).append(contents[i]);
		}
		return prams.toString();
	}

}
