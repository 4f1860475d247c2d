/*
 * Base for POST requests. A subclass sets charset, params and the matching contents, then calls
 * onBegin, which pairs them into a map and queues a MultiRequest on VolleyBox. One or more
 * pictures, converted to bytes in the constructors, turn the request into an upload.
 */
package com.belsato.own.net.base;

import android.graphics.Bitmap;

import com.android.volley.Response;
import com.belsato.own.box.ImageBox;
import com.belsato.own.box.LogBox;
import com.belsato.own.box.StringBox;

import java.util.ArrayList;
import java.util.HashMap;

public class BasePostNet<T> {

	public static final String SEPARATOR = "&";
	public static final String EQUALS = "=";

	public Response.ErrorListener error;
	public Response.Listener<T> listener;
	public String[] contents;
	public String[] params;
	public String[] signs;
	public String charset;
	public Class<T> clazz;
	public int count;
	public String time;
	public String url;

	// 单图片上传
	public byte[] picture;
	public String name;

	// 多图片上传
	public ArrayList<byte[]> pictures;
	public ArrayList<String> names;

	public BasePostNet(String url, Class<T> clazz,
			Response.Listener<T> listener, Response.ErrorListener error) {

		time = StringBox.getTime();
		this.url = url;
		this.clazz = clazz;
		this.listener = listener;
		this.error = error;
	}

	public BasePostNet(String url, Bitmap b, String name, Class<T> clazz,
			Response.Listener<T> listener, Response.ErrorListener error) {

		time = StringBox.getTime();
		this.url = url;
		this.picture = onByte(b);
		this.name = name;
		this.clazz = clazz;
		this.listener = listener;
		this.error = error;
	}

	public BasePostNet(String url, ArrayList<Bitmap> bs, ArrayList<String> names, Class<T> clazz,
			Response.Listener<T> listener, Response.ErrorListener error) {

		time = StringBox.getTime();
		this.url = url;
		this.pictures = onByte(bs);
		this.names = names;
		this.clazz = clazz;
		this.listener = listener;
		this.error = error;
	}

	public void onBegin() {
		// params must be non-null here, and contents must be at least as long, since onCommit
		// reads contents by the same index up to count.
		signs = new String[count = params.length];
		for (int i = 0; i < count; i++) {
			if (i == 0) {
				signs[i] = params[i] + EQUALS;
			} else {
				signs[i] = SEPARATOR + params[i] + EQUALS;
			}
		}
		onCommit();
	}

	public void onCommit() {

		// A repeated param name keeps only its last value, because a later put replaces the
		// earlier one.
		HashMap<String, String> prams = new HashMap<>();
		for (int i = 0; i < count; i++) {
			LogBox.v("----请求参数key-value:"+params[i]+","+contents[i]);
			prams.put(params[i], contents[i]);
		}
		onSend(prams);
	}

	public void onSend(HashMap<String, String> prams) {
		
		// Text-only requests pass charset for decoding the reply; the picture paths pass none, so
		// MultiRequest uses the charset from the reply headers. If both picture and pictures are
		// set, the single picture wins.
		if (picture == null && pictures == null) {
			VolleyBox.getRequestQueue().add(new MultiRequest<T>(url, clazz, prams, charset, listener, error));
		} else if (picture != null) {
			VolleyBox.getRequestQueue().add(new MultiRequest<T>(url, clazz, prams, picture, name, listener, error));
		} else {
			VolleyBox.getRequestQueue().add(new MultiRequest<T>(url, clazz, prams, pictures, names, listener, error));
		}
	}

	// Convert the bitmap into bytes
	public byte[] onByte(Bitmap b) {

		return ImageBox.bitmapToByte(b, false);
	}

	public ArrayList<byte[]> onByte(ArrayList<Bitmap> bitmaps) {

		// The byte list keeps the bitmaps' order, which MultiRequest pairs with names by index.
		int size = bitmaps.size();
		ArrayList<byte[]> temps = new ArrayList<>(size);
		for (Bitmap b: bitmaps) {
			temps.add(ImageBox.bitmapToByte(b, false));
		}
		return temps;
	}

}
