/*
 * Sets the push alias from a non-empty device id by calling PushManager.setAlias three times; a
 * null or empty id does nothing.
 */
package com.belsato.own.box;

import android.text.TextUtils;

import com.belsato.pushutils.PushManager;

public class PushTools {

	/**
	 * 上传用户别名
	 * @param device_id 设备唯一识别的标识
	 * */
	public static void setAlias(String device_id){
		if (TextUtils.isEmpty(device_id)) {
			return;
		} else {
			for (int i = 0; i < 3; i++) {
				PushManager.setAlias(device_id);
			}
		}
	}



}
