/*
 * Sets up the app process: it keeps a static reference to itself, creates the WeChat, Tencent and
 * Weibo SDK handles once in onCreate, and installs MultiDex before that. requestWechatLogin starts
 * a WeChat authorization and remembers the caller's handler; messageHandler then drives the token
 * exchange step by step, each TokenLoginTask being given the code of the branch that parses its
 * result. A successful chain ends by sending the user's nickname to the remembered handler with
 * what -1, and a missing field or any exception starts the authorization again.
 */
package com.belsato.hapseemate;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import androidx.multidex.MultiDex;

import com.belsato.hapseemate.net.TokenLoginTask;
import com.belsato.hapseemate.wxapi.WeChatUtils;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

public class IhomeCareApp extends Application {
	/**
	 * Set in onCreate, so getInstance returns null before that; volatile makes the write visible
	 * to other threads.
	 */
	private static volatile IhomeCareApp instance;
	/**
	 * Handler of the latest requestWechatLogin caller; a new request replaces it, and retries
	 * reuse it.
	 */
	private Handler callbackHandler;
	public static IWXAPI wxApi;
	public static Tencent tencent;

	public static AuthInfo weiboAuthInfo;

	public static IhomeCareApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IhomeCareApp.instance = this;
		IhomeCareApp.wxApi = WXAPIFactory.createWXAPI(this,
				"YOUR_WECHAT_APP_ID", false);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		IhomeCareApp.tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				this.getApplicationContext());

		weiboAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex is installed here, before onCreate runs, so classes in secondary dex files can
		// load.
		MultiDex.install(this);
	}

	public void requestWechatLogin(Handler handler) {
		callbackHandler = handler;
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		// No result returns here; branch 5 of messageHandler takes the authorization code once it
		// is posted with arg1 0.
		wxApi.sendReq(req);
	}

	public Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String resp = "";
			try {
				// Branch 5 turns the code in msg.obj into an access token request whose answer is
				// parsed under 6.
				if (msg.what == 5
						&& msg.arg1 == 0) {
					resp = msg.obj.toString();
					new TokenLoginTask(this, 6)
							.execute(WeChatUtils.getAccessTokenUrl(resp));
				} else if (msg.what == 6) {
					resp = msg.obj.toString();
					JSONObject jsonObj = new JSONObject(resp);

					// A reply missing any token field restarts authorization instead of trying a
					// refresh.
					if (jsonObj == null || !jsonObj.has("access_token")
							|| !jsonObj.has("openid")
							|| !jsonObj.has("refresh_token")) {
						IhomeCareApp.getInstance().requestWechatLogin(
								callbackHandler);
					} else {
						String access_token = jsonObj.getString("access_token");
						String openid = jsonObj.getString("openid");
						String refresh_token = jsonObj
								.getString("refresh_token");
						WeChatUtils.saveTokens(IhomeCareApp.getInstance(),
								access_token, refresh_token, openid);
						new TokenLoginTask(this, 7)
								.execute(WeChatUtils.getUserInfoUrl(access_token, openid));
					}
				} else if (msg.what == 7) {
					resp = msg.obj.toString();
					JSONObject jsonObj = new JSONObject(resp);
					// A reply without a nickname triggers the stored refresh token under 8, or a
					// new login when no refresh token is saved.
					if (jsonObj != null && jsonObj.has("nickname")) {
						String nickname = jsonObj.getString("nickname");

						if (callbackHandler != null) {
							Message m = callbackHandler.obtainMessage(-1,
									nickname);
							callbackHandler.sendMessage(m);
						}
					} else {
						String refresh_token = WeChatUtils
								.readValue(IhomeCareApp.getInstance(),
										"wx_refresh_token");
						if (refresh_token == null || "".equals(refresh_token)) {
							IhomeCareApp.getInstance().requestWechatLogin(
									callbackHandler);
						} else {
							new TokenLoginTask(this,
									8)
									.execute(WeChatUtils
											.getRefreshTokenUrl(refresh_token));
						}
					}
				} else if (msg.what == 8) {
					// Branch 8 saves the refreshed tokens and then requests user info again under
					// 7.
					resp = msg.obj.toString();
					JSONObject jsonObj = new JSONObject(resp);

					if (jsonObj == null || !jsonObj.has("access_token")
							|| !jsonObj.has("openid")
							|| !jsonObj.has("refresh_token")) {
						IhomeCareApp.getInstance().requestWechatLogin(
								callbackHandler);
					} else {
						String access_token = jsonObj.getString("access_token");
						String openid = jsonObj.getString("openid");
						String refresh_token = jsonObj
								.getString("refresh_token");
						WeChatUtils.saveTokens(IhomeCareApp.getInstance(),
								access_token, refresh_token, openid);
						new TokenLoginTask(this, 7)
								.execute(WeChatUtils.getUserInfoUrl(access_token, openid));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including a null msg.obj or malformed JSON, falls back to a fresh
				// authorization with the same handler.
				IhomeCareApp.getInstance().requestWechatLogin(callbackHandler);
			}
		}
	};
}
