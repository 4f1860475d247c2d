/*
 * Runs the sign-in screen: an account and password form posted to the cloud login endpoint, plus
 * buttons for QQ, Weibo, WeChat, Google, Facebook and Twitter. Network and SDK results come back
 * through loginHandler, chosen by msg.what. A third-party profile (codes -1, 0 and 4) or a social
 * callback (onLoginSuccess) becomes a request from registerThirdParty, whose reply arrives as code
 * 5. The form's reply arrives as code 3. A successful reply stores the server token and hands over
 * to MainActivity, finishing this screen, while onActivityResult forwards results to each SDK so
 * their flows can continue.
 */
package com.belsato.hapseemate;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsato.hapseemate.adapter.LoadingDialog;
import com.belsato.hapseemate.device.ApiResponse;
import com.belsato.hapseemate.device.DeviceInfo;
import com.belsato.hapseemate.device.UserInfo;
import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.registry.DeviceRegistry;
import com.belsato.hapseemate.thirdparty.social.FacebookLogin;
import com.belsato.hapseemate.thirdparty.social.GoogleLogin;
import com.belsato.hapseemate.thirdparty.social.ShareCallbacks;
import com.belsato.hapseemate.thirdparty.social.ShareResult;
import com.belsato.hapseemate.thirdparty.social.TwitterLogin;
import com.belsato.hapseemate.thirdparty.qq.QqLogin;
import com.belsato.hapseemate.thirdparty.weibo.WeiboLogin;
import com.belsato.hapseemate.util.SharedPrefs;
import com.belsato.hapseemate.util.ToastUtil;
import com.belsato.hapseemate.net.TokenLoginTask;
import com.belsato.hapseemate.net.HttpTask;
import com.belsato.hapseemate.wxapi.WeChatUtils;
import com.belsato.hapseemate.prefs.AppSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the click listener for every view wired in initViews, and is passed to the Facebook,
 * Twitter and Google helpers as both their context and their callback.
 */
public class LoginActivity extends Activity implements View.OnClickListener, ShareCallbacks.LoginCallback {

	private TextView registerLink;
	private Button loginButton;
	private TextView forgetPwdText;
	private ImageButton cancelThirdLoginButton;
	private TextView weiboLoginButton;
	private TextView qqLoginButton;
	private TextView weixinLoginButton;
	private TextView googleSignInButton;
	private TextView facebookLoginButton;
	private TextView twitterLoginButton;
	private ImageButton moreLoginButton;
	private EditText accountInput;
	private EditText passwordInput;
	private RelativeLayout thirdLoginLayout;
	private RelativeLayout thirdLoginSpanLayout;
	private RelativeLayout rootLayout;
	/**
	 * Static and public, so it outlives this instance. Holds the nickname from the latest
	 * third-party sign-in and is passed to MainActivity in the code-5 branch.
	 */
	public static String userNickname = "";
	private String deviceModel = null;
	private QqLogin qqLogin;
	/**
	 * Built either by the WeChat button or by attemptLogin. Only the code-3 branch dismisses it,
	 * and it then sets the field to null so a later tap builds a fresh dialog.
	 */
	private LoadingDialog loadingDialog;

	/**
	 * 微博登录
	 */
	public SsoHandler weiboSsoHandler;
	FacebookLogin facebookLogin;
	TwitterLogin twitterLogin;
	GoogleLogin googleLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_activity);
		deviceModel = Build.MODEL;
		// Marks the app as signed out as soon as this screen opens, before any login attempt.
		AppSettings.setLoggedIn(false);
		// Must exist before onActivityResult runs, because that method forwards every result to
		// it.
		weiboSsoHandler = new SsoHandler(LoginActivity.this, IhomeCareApp.weiboAuthInfo);
		facebookLogin = new FacebookLogin(this , this);
		twitterLogin = new TwitterLogin(this, this);
		googleLogin = new GoogleLogin(this, this);
		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		registerLink = (TextView) findViewById(R.id.tv_mesg2);
		loginButton = (Button) findViewById(R.id.btn_login);
		accountInput = (EditText) findViewById(R.id.et_login_name);
		passwordInput = (EditText) findViewById(R.id.et_login_pwd);
		registerLink.setOnClickListener(this);
		loginButton.setOnClickListener(this);

		thirdLoginLayout = (RelativeLayout) findViewById(R.id.rl_content_third_login);
		moreLoginButton = (ImageButton) findViewById(R.id.btn_more_login);
		cancelThirdLoginButton = (ImageButton) findViewById(R.id.btn_cancel_third_login);
		weiboLoginButton = (TextView) findViewById(R.id.ibtn_weibo_login);
		qqLoginButton = (TextView) findViewById(R.id.ibtn_qq_login);
		weixinLoginButton = (TextView) findViewById(R.id.ibtn_weixin_login);
		facebookLoginButton = (TextView) findViewById(R.id.ibtn_facebook_login);
		twitterLoginButton = (TextView) findViewById(R.id.ibtn_twitter_login);
		googleSignInButton = (TextView) findViewById(R.id.g_sign_in_button);

		weiboLoginButton.setOnClickListener(this);
		qqLoginButton.setOnClickListener(this);
		weixinLoginButton.setOnClickListener(this);
		facebookLoginButton.setOnClickListener(this);
		twitterLoginButton.setOnClickListener(this);
		googleSignInButton.setOnClickListener(this);
		moreLoginButton.setOnClickListener(this);
		cancelThirdLoginButton.setOnClickListener(this);

		forgetPwdText = (TextView) findViewById(R.id.tv_forget_pwd);
		forgetPwdText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, ForgetPWDActivity.class);
				startActivity(intent);
			}
		});
		thirdLoginSpanLayout = (RelativeLayout) findViewById(R.id.rl_third_login_span);

		rootLayout = (RelativeLayout) findViewById(R.id.rl_parent);
		// Taps on the background reach onClick under rl_parent, which hides the soft keyboard.
		rootLayout.setOnClickListener(this);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {

		// Each case matches an id registered in initViews. Any other id falls to default and does
		// nothing.
		switch (v.getId()) {
			case R.id.tv_mesg2:
				Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivity(i);
				break;
			case R.id.ibtn_qq_login:// qq登录
				// A new QqLogin is built on each tap. onActivityResult later uses this instance's
				// loginListener, so its QQ branch relies on this case having run first.
				qqLogin = new QqLogin(this, IhomeCareApp.tencent, loginHandler);
				qqLogin.login();
				break;

			case R.id.ibtn_weibo_login:// 新浪微博登录
				WeiboLogin weiboLogin = new WeiboLogin(this, weiboSsoHandler, loginHandler);
				weiboLogin.login();
				break;
			case R.id.ibtn_weixin_login:
				// Reuses a dialog that is already showing, so repeated taps don't stack dialogs.
				if (loadingDialog == null || !loadingDialog.isShowing()) {
					loadingDialog = new LoadingDialog(LoginActivity.this,
							getString(R.string.dialog_loading), false);
					loadingDialog.show();
				}
				String userToken = WeChatUtils.getValue(LoginActivity.this, "wx_token");
				String userOpenId = WeChatUtils.getValue(LoginActivity.this, "wx_open_id");
				// Without a stored token and open id, the app-wide WeChat login starts and reports
				// to loginHandler. With both values, they build the user-info URL, and
				// TokenLoginTask reports to the application's messageHandler with code 7, not to
				// loginHandler.
				if (TextUtils.isEmpty(userToken) || TextUtils.isEmpty(userOpenId)) {
					IhomeCareApp.getInstance().requestWechatLogin(loginHandler);
				} else {
					new TokenLoginTask(IhomeCareApp.getInstance().messageHandler, 7).execute(WeChatUtils.getUserInfoUrl(userToken, userOpenId));
				}
				break;
			case R.id.g_sign_in_button:
				googleLogin.login();
				break;
			case R.id.ibtn_facebook_login:
				facebookLogin.login();
				break;
			case R.id.ibtn_twitter_login:
				twitterLogin.login();
				break;
			case R.id.btn_more_login:
				// The span layout is shown before the panel animates in. The cancel case reverses
				// this only when its animation ends.
				thirdLoginSpanLayout.setVisibility(View.VISIBLE);
				Animation showAnim = AnimationUtils.loadAnimation(this, R.anim.popwindow_in);
				thirdLoginLayout.startAnimation(showAnim);
				thirdLoginLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.btn_cancel_third_login:
				Animation hideAnim = AnimationUtils.loadAnimation(this, R.anim.popwindow_out);
				thirdLoginLayout.startAnimation(hideAnim);
				// The views are hidden in onAnimationEnd rather than right away, so the panel
				// stays visible while it slides out.
				hideAnim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						moreLoginButton.setVisibility(View.VISIBLE);
						thirdLoginLayout.setVisibility(View.GONE);
						thirdLoginSpanLayout.setVisibility(View.GONE);
					}
				});
				break;
			case R.id.btn_login:
				// When no network is reported, form login is not attempted and a toast is shown
				// instead.
				if (SharedPrefs.isNetworkAvailable(LoginActivity.this)) {
					attemptLogin();
				} else {
					ToastUtil.show(this, getString(R.string.net_work_err));
				}
				break;
			case R.id.rl_parent:
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				View focusedView = getCurrentFocus();
				if (focusedView != null) {
					imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
				}
				break;
			default:
				break;
		}

	}

	/**
	 * 登录
	 */
	private void attemptLogin() {
		// Checks run in order and stop at the first failure: empty account, empty password, an
		// account that is neither a phone number nor an email, then the password rule. For
		// example, name "abc" with password "x" passes both empty checks but fails the phone/email
		// check, so the password rule is never tested.
		String name = accountInput.getText().toString();
		String pwd = passwordInput.getText().toString();
		// 登录名称不能为空
		if (TextUtils.isEmpty(name)) {
			ToastUtil.show(this, getString(R.string.login_account_empt));
			return;
		}
		// 密码不能为空
		else if (TextUtils.isEmpty(pwd)) {
			ToastUtil.show(this, getString(R.string.login_pwd_empt));
			return;
		}
		// 登录名不符合规则
		if (!SharedPrefs.isPhoneNumber(name) && !SharedPrefs.isEmail(name)) {
			ToastUtil.show(this, getString(R.string.login_account_rule));
			return;
		}
		// 密码规则
		else if (!SharedPrefs.isValidPassword(pwd)) {
			ToastUtil.show(this, getString(R.string.login_pwd_rule));
			return;
		}
		// Records the value ic under the key loignUse before the request is sent.
		CommonUtil.saveValue(this, "loignUse", "ic");
		loadingDialog = new LoadingDialog(LoginActivity.this, getString(R.string.dialog_loading), false);
		loadingDialog.show();
		// The body carries the package name as appkey plus the credentials. The URL travels in a
		// separate map, and HttpTask's reply returns to loginHandler as what 3.
		Map<String, String> params = new HashMap<String, String>();
		params.put("appkey", getPackageName());
		params.put("secret", "YOUR_APP_SECRET");
		params.put("name", name);
		params.put("pwd", pwd);
		Map<String, String> urlMap = new HashMap<String, String>();
		urlMap.put("url", "https://www.cloud-service.example/user/login.html");
		new HttpTask(loginHandler, 3).execute(urlMap, params);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is offered to Weibo, Twitter and Facebook. QQ receives it only for two
		// request codes, and the Google branch runs only for request code 100000001.
		super.onActivityResult(requestCode, resultCode, data);
		/**
		 * 微博回调
		 */
		if (weiboSsoHandler !=null){
			weiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		/**
		 * QQ回调
		 */
		if (requestCode == 11101 || requestCode == 10102) {
			Tencent.onActivityResultData(requestCode, resultCode, data, qqLogin.loginListener);
		}
		/**
		 * Twitter onActivityResult
		 */
		twitterLogin.getAuthClient().onActivityResult(requestCode, resultCode, data);
		/**
		 * Facebook onActivityResult
		 */
		facebookLogin.getCallbackManager().onActivityResult(requestCode, resultCode, data);
		/**
		 * Google sign in
		 */
		if (requestCode == 100000001) {
			// On RESULT_OK, googleLogin.login() is called again. Any other result goes to
			// onLoginCancel, which does nothing.
			if (resultCode == Activity.RESULT_OK) {
				googleLogin.login();
			} else {
				onLoginCancel();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		googleLogin.release();
	}

	/**
	 * Created with the no-argument Handler constructor during construction on the main thread, so
	 * it binds to that Looper and every branch may touch views.
	 */
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 微信登录
			if (msg.what == -1) {
				userNickname = msg.obj.toString();
				String openId = WeChatUtils.getValue(LoginActivity.this, "wx_open_id");
				registerThirdParty(userNickname, openId);
			}
			// qq登录成功返回信息
			else if (msg.what == 0) {
				// QQ delivers a JSONObject. If it has no nickname key, nothing happens.
				JSONObject response = (JSONObject) msg.obj;
				if (response.has("nickname")) {
					try {
						userNickname = response.getString("nickname");
						String openId = SharedPrefs.getString(LoginActivity.this, "qq_open_id", "");
						registerThirdParty(userNickname, openId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// 个人头像
			else if (msg.what == 1) {
				Bitmap myBitmap = (Bitmap) msg.obj;

			}
			else if (msg.what == 2) {

			}
			// 新浪微博登录
			else if (msg.what == 4) {
				// Weibo delivers the nickname as msg.obj, and the uid saved under wb_uid serves as
				// the open id.
				userNickname = msg.obj.toString();
				String wbUid = SharedPrefs.getString(LoginActivity.this, "wb_uid", "");
				registerThirdParty(userNickname, wbUid);
			}
			// 登录结果
			else if (msg.what == 3) {
				// The dialog is dismissed before the reply is examined, so it closes on every
				// outcome, including failures.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				Object result = msg.obj;
				if (result != null) {
					Gson gson = new Gson();
					// The raw reply is parsed as ApiResponse with UserInfo data. Code "0" means
					// success, "-2" shows the invalid-credentials toast, "-1" shows the platform
					// error, and any other code shows nothing.
					ApiResponse<UserInfo> response = gson.fromJson(result.toString(), new TypeToken<ApiResponse<UserInfo>>() {
					}.getType());
					String errorCode = response.getCode();
					if ("0".equals(errorCode)) {
						UserInfo userInfo = response.getData();
						CommonUtil.userId = userInfo.getUserId();
						CommonUtil.phone = userInfo.getPhone();
						CommonUtil.email = userInfo.getEmail();
						CommonUtil.avatar = userInfo.getAvatar();
						CommonUtil.gender = userInfo.getGender();
						CommonUtil.nickname = userInfo.getNickname();
						String token = userInfo.getToken();
						CommonUtil.saveValue(LoginActivity.this, "token", token);
						// navigateToMain finishes this activity, but the lines below still run
						// while handling this message.
						navigateToMain(CommonUtil.nickname);
						//保存上次登录用户名
						String userName = SharedPrefs.getString(LoginActivity.this, "user_name", "");
						String curUserName = accountInput.getText().toString();
						// When the typed account differs from the saved one, the new name is
						// stored and each registered device's name_m entry is blanked. For
						// example, switching from user A to user B with devices D1 and D2 clears
						// D1_m and D2_m, while signing in again as B clears nothing.
						if (!curUserName.equals(userName)) {
							SharedPrefs.putString(LoginActivity.this, "user_name", curUserName);
							for (DeviceInfo device : DeviceRegistry.devices) {
								String deviceName = device.deviceName;
								SharedPrefs.putString(LoginActivity.this, deviceName + "_m", "");
							}
						}
					} else if ("-2".equals(errorCode)) {
						ToastUtil.show(LoginActivity.this, getString(R.string.user_name_or_password_invalid));
					} else if ("-1".equals(errorCode)) {
						ToastUtil.show(LoginActivity.this, getString(R.string.platform_error));
					}
				} else {
					ToastUtil.show(LoginActivity.this, getString(R.string.sys_err));
				}
			}
			//三方登录注册
			else if (msg.what == 5) {
				Object result = msg.obj;
				if (result != null) {
					Gson gson = new Gson();
					// The reply data is a string map, and only its token is used. The token is
					// saved even when it is empty, but navigation happens only when it is
					// non-empty, after which userId, phone and email are reset to empty strings.
					ApiResponse<Map<String, String>> response = gson.fromJson(result.toString(), new TypeToken<ApiResponse<Map<String, String>>>() {
					}.getType());
					String errorCode = response.getCode();
					if ("0".equals(errorCode)) {
						String userName = response.getData().get("pwd");
						String token = response.getData().get("token");
						CommonUtil.saveValue(LoginActivity.this, "token", token);
						if (!TextUtils.isEmpty(token)) {
							navigateToMain(userNickname);
							CommonUtil.userId = "";
							CommonUtil.phone = "";
							CommonUtil.email = "";
						}
					} else if ("-2".equals(errorCode)) {
						ToastUtil.show(LoginActivity.this, getString(R.string.user_name_invalid));
					} else if ("-3".equals(errorCode)) {
						ToastUtil.show(LoginActivity.this, getString(R.string.password_invalid));
					}

				} else {
					ToastUtil.show(LoginActivity.this, getString(R.string.sys_err));
				}
			}
		}
	};

	/**
	 * Back finishes the activity, and the default key handling still runs afterwards.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sends the nickname as the nickname extra and fades between screens. It finishes this
	 * activity, so Back from MainActivity won't return here.
	 */
	private void navigateToMain(String nickname) {
		Intent intent = new Intent(LoginActivity.this, MainActivity.class);
		intent.putExtra("nickname", nickname);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		this.finish();
	}

	/**
	 * Posts the nickname and the platform's id, as openid, to the third-party registration
	 * endpoint. The reply comes back to loginHandler as what 5.
	 */
	private void registerThirdParty(String nickname, String openId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appkey", getPackageName());
		params.put("secret", "YOUR_APP_SECRET");
		params.put("name", nickname);
		params.put("openid", openId);
		Map<String, String> urlMap = new HashMap<String, String>();
		urlMap.put("url", "https://www.cloud-service.example/user/third_reg.html");
		new HttpTask(loginHandler, 5).execute(urlMap, params);
	}

	@Override
	public void onLoginSuccess(ShareResult shareResult) {
		// The profile is saved before profile_name is read back, so the name just stored is used.
		// The default "facebook" applies only when no name is stored, for example when getName()
		// returned null and putString(null) removed the key.
		saveUserProfile(shareResult);
		String nickName = PreferenceManager.getDefaultSharedPreferences(this).getString("profile_name", "facebook");
		userNickname = shareResult.getName();
		SharedPrefs.putString(LoginActivity.this, "user_name", nickName);
		registerThirdParty(nickName, shareResult.getId());
	}

	@Override
	public void onLoginCancel() {
	}

	@Override
	public void onLoginError(String error) {
		ToastUtil.show(this, getString(R.string.login_third_err));
	}

	/**
	 * Writes the social profile to the default SharedPreferences. apply() updates the in-memory
	 * values at once and writes to disk in the background, so the read in onLoginSuccess already
	 * sees them.
	 */
	private void saveUserProfile(ShareResult auth) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("user_authenticated", true);
		editor.putString("user_social", auth.getSocial());

		editor.putString("profile_name", auth.getName());

		editor.putString("profile_email", auth.getEmail());

		editor.putString("profile_image", auth.getImage());

		editor.putString("profile_cover", auth.getCover());
		editor.apply();
	}
}
