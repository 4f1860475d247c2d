/*
 * Registers the phone's push settings for cameras with a server by posting a form to the sync URL.
 * It uses one of two channels, chosen by the camera or by a flag: the older channel decodes the
 * reply as GB2312 and the mob push channel decodes it as UTF-8. Each constructor reads the stored
 * push OS choice, the push token and the phone identifier, fills the index-aligned contents and
 * params arrays for its case, and then calls onBegin, which sends the request at once. The reply
 * is parsed into MidBag and handed to a Util.SyncEvent listener, with no error listener.
 * createJson builds the device list sent in the dids field.
 */
package com.belsato.own.net;

import android.content.Context;

import com.belsato.own.app.OWN;
import com.belsato.own.app.Power;
import com.belsato.own.box.LanguageBox;
import com.belsato.own.box.LogBox;
import com.belsato.own.box.PreferBox;
import com.belsato.own.box.PushBox;
import com.belsato.own.box.StringBox;
import com.belsato.own.box.Util;
import com.belsato.own.md.mate.CameraMate;
import com.belsato.own.md.net.MidBag;
import com.belsato.own.net.base.BasePostNet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 同步推送信息网络请求
public final class SyncNet extends BasePostNet<MidBag> {

	/**
	 * Syncs one camera. On the older channel the request goes out only when a phone identifier, a
	 * stored OS choice and a token all exist; otherwise the object is built and nothing is sent.
	 * On the mob push channel a request is always sent, with fields left out or substituted as the
	 * identifier and token allow.
	 */
	public SyncNet(Context context, CameraMate camera) {
		
		// The camera and its channel flag go to the success listener; the null last argument
		// leaves errors without a callback.
		super(Power.Url.SYNC_MOB, MidBag.class,
			  new Util.SyncEvent(camera, camera.isMobPush), null);
		if (!camera.isMobPush) {
			// charset only decides how the reply text is decoded, and it must be set before
			// onBegin because onBegin queues the request right away.
			charset = "GB2312";
			String IMEI = Util.getPhoneIMEINew(context);
			if (!StringBox.isBlank(IMEI)) {
				// 已关联
				int os = PreferBox.getInt("p_push_using", -1);
				String token = PushBox.onPushKey(os);
				// dids here carries every older-channel camera not in AP mode, through
				// createJson(false), not only the camera passed in.
				if (os != -1 && token != null) {
					// 已注册推送
					contents = new String[] { "ANDROID",
											  context.getPackageName(),
											  IMEI,
											  token,
											  String.valueOf(os),
											  createJson(false),
											  LanguageBox.onCheckForString() };
					// params[i] names contents[i], so both arrays must keep the same length and
					// order: onBegin counts params and reads contents by the same index.
					params = new String[] { "platform",
										 	"pkgname",
										 	"imei",
										 	"token",
										 	"os",
										 	"dids",
										 	"lang" };
					onBegin();
				}
			}
		} else {
			// mobpush
			charset = "UTF-8";
			int os = PreferBox.getInt("p_push_using", -1);
			// On the mob push channel an unset OS choice (-1) falls back to 1 instead of stopping
			// the request.
			if (os==-1) {
				os = 1;
			}
			String token = PushBox.onPushKey(os);
			String IMEI = Util.getPhoneIMEINew(context);
			LogBox.v("-----单个-MobPush IMEI>"+IMEI+",token>"+token+",DID:"+camera.did);
			// Four cases follow from a blank or present identifier and a null or present token. A
			// missing value is left out of both arrays, except that a present identifier with no
			// token is also sent as the token.
			if (StringBox.isBlank(IMEI)) {
				// 未关联
				if (token==null) {
					// alias comes from onCount, which gives the stored phone or else the stored
					// email; userId is the app user's ID as text.
					contents = new String[] { "ANDROID",
							  context.getPackageName(),
							  String.valueOf(os),
							  createJson(camera),
							  LanguageBox.onCheckForString(),
							  onCount(),
							  String.valueOf(OWN.own().getUserID())
							  };
					params = new String[] { "platform",
							 	"pkgname",
							 	"os",
							 	"dids",
							 	"lang",
							 	"alias",
							 "userId" };
				} else {
					contents = new String[] { "ANDROID",
							  context.getPackageName(),
							  token,
							  String.valueOf(os),
							  createJson(camera),
							  LanguageBox.onCheckForString(),
							  onCount(),
							  String.valueOf(OWN.own().getUserID())
							   };
					params = new String[] { "platform",
							 	"pkgname",
							 	"token",
							 	"os",
							 	"dids",
							 	"lang",
							 	"alias",
							 	"userId"};
				}
			} else {		
				// 已关联
				if (token==null) {
					LogBox.v("-----单个-key0999999");
					// With no token, the phone identifier fills both the imei and the token
					// fields.
					contents = new String[] { "ANDROID",
							  context.getPackageName(),
							  IMEI,
							  IMEI,
							  String.valueOf(os),
							  createJson(camera),
							  LanguageBox.onCheckForString(),
							  onCount(),
							  String.valueOf(OWN.own().getUserID())
							  };
					params = new String[] { "platform",
							 	"pkgname",
							 	"imei",
							 	"token",
							 	"os",
							 	"dids",
							 	"lang",
							 	"alias",
							 	"userId"};
				} else {
					LogBox.v("-----单个-key1999999,,os:"+os);
					contents = new String[] { "ANDROID",
							  context.getPackageName(),
							  IMEI,
							  token,
							  String.valueOf(os),
							  createJson(camera),
							  LanguageBox.onCheckForString(),
							  onCount(),
							  String.valueOf(OWN.own().getUserID())
					  		};
					params = new String[] { "platform",
							 	"pkgname",
							 	"imei",
							 	"token",
							 	"os",
							 	"dids",
							 	"lang",
							 	"alias",
							 	"userId"};
				}
			}
			// This is reached in every mob push case, unlike the guarded send on the older
			// channel.
			onBegin();
		}
	}

	/**
	 * Syncs all mob push cameras at once; when isMobPush is false only super runs and nothing is
	 * sent. The identifier and token cases mirror the single-camera constructor, but dids covers
	 * every mob push camera not in AP mode.
	 */
	public SyncNet(Context context, boolean isMobPush) {
		
		super(Power.Url.SYNC_MOB, MidBag.class,
			  new Util.SyncEvent(null, isMobPush), null);
		if (isMobPush) {
			// mobpush
			charset = "UTF-8";
			int os = PreferBox.getInt("p_push_using", -1);
			if (os==-1) {
				os = 1;
			}
			String token = PushBox.onPushKey(os);
			String IMEI = Util.getPhoneIMEINew(context);
			LogBox.v("----所有--MobPush IMEI>"+IMEI+",token>"+token);
			if (StringBox.isBlank(IMEI)) {
				// 未关联
				if (token==null) {
					contents = new String[] { "ANDROID",
							  context.getPackageName(),
							  String.valueOf(os),
							  createJson(true),
							  LanguageBox.onCheckForString(),
							  onCount(),
							  String.valueOf(OWN.own().getUserID())
							 };
					params = new String[] { "platform",
							 	"pkgname",
							 	"os",
							 	"dids",
							 	"lang",
							 	"alias",
							 	"userId"};
				} else {
					contents = new String[] { "ANDROID",
							  context.getPackageName(),
							  token,
							  String.valueOf(os),
							  createJson(true),
							  LanguageBox.onCheckForString(),
							  onCount(),
							  String.valueOf(OWN.own().getUserID())
							   };
					params = new String[] { "platform",
							 	"pkgname",
							 	"token",
							 	"os",
							 	"dids",
							 	"lang",
							 	"alias",
							 	"userId"};
				}
			} else {		
				// 已关联
				if (token==null) {
					contents = new String[] { "ANDROID",
							  context.getPackageName(),
							  IMEI,
							  IMEI,
							  String.valueOf(os),
							  createJson(true),
							  LanguageBox.onCheckForString(),
							  onCount(),
							  String.valueOf(OWN.own().getUserID())
							   };
					params = new String[] { "platform",
							 	"pkgname",
							 	"imei",
							 	"token",
							 	"os",
							 	"dids",
							 	"lang",
							 	"alias",
							 	"userId"};
				} else {
					LogBox.v("-----os->"+os);
					contents = new String[] { "ANDROID",
							  context.getPackageName(),
							  IMEI,
							  token,
							  String.valueOf(os),
							  createJson(true),
							  LanguageBox.onCheckForString(),
							  onCount(),
							  String.valueOf(OWN.own().getUserID())
					  		};
					params = new String[] { "platform",
							 	"pkgname",
							 	"imei",
							 	"token",
							 	"os",
							 	"dids",
							 	"lang",
							 	"alias",
							 	"userId"};
				}
			}
			onBegin();
		}
	}

	/**
	 * Picks the account sent as alias: the stored phone if non-empty, otherwise the stored email,
	 * otherwise an empty string.
	 */
	private String onCount(){
		String phone = PreferBox.getString("user_phone", "");
		if(phone!=null && !"".equals(phone)){
			return phone;
		}
		
		String email = PreferBox.getString("user_email", "");
		if(email!=null && !"".equals(email)){
			return email;
		}
		
		return "";
	}
	
    // 单个数据格式 {"size":1,"data":[{"did":"...","devtype":"..."}]}
	public String createJson(CameraMate camera) {
		// The array always holds one entry, so size is always 1; the key order in the output text
		// follows JSONObject, not the format shown above.
		JSONObject json = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			JSONObject obj = new JSONObject();
			obj.put("did", camera.did);
			obj.put("devtype", camera.dev_type);
			array.put(obj);

			int size = array.length();
			json.put("data", array);
			json.put("size", size);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If building the JSON fails, an empty string is sent as dids.
		return "";
	}
	
    /**
     * Collects each app camera that is on the requested channel and not in AP mode, with an ispush
     * value read as text from the preference did+"_switch", default 1. Example: with cameras A
     * (mob push), B (mob push, AP mode) and C (older channel), createJson(true) lists only A with
     * size 1, and createJson(false) lists only C. No match gives an empty data array and size 0.
     */
    public String createJson(boolean isMobPush) {
		JSONObject json = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			for (CameraMate camera: OWN.own().getCameras()) {
				if (isMobPush) {
					if (camera.isMobPush && !camera.isApMode) {
						int on = PreferBox.getInt(camera.did+"_switch", 1);
						JSONObject obj = new JSONObject();
						obj.put("did", camera.did);
						obj.put("devtype", camera.dev_type);
						obj.put("ispush", String.valueOf(on));
						array.put(obj);
					}
				} else {
					if (!camera.isMobPush && !camera.isApMode) {
						int on = PreferBox.getInt(camera.did+"_switch", 1);
						JSONObject obj = new JSONObject();
						obj.put("did", camera.did);
						obj.put("devtype", camera.dev_type);
						obj.put("ispush", String.valueOf(on));
						array.put(obj);
					}
				}
			}
			// size counts the cameras kept after filtering.
			int size = array.length();
			json.put("data", array);
			json.put("size", size);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

}
