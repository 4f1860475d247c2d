/*
 * Runs the sign-up screen: the user enters an email or phone number, a password and a verification
 * code, and the screen drives a chain of HTTP requests that ends by logging the new account in.
 * Each request is an HttpTask given the shared handler and a message code, and the handler reads
 * the reply body from msg.obj under that code. Requesting a code stores the returned session id
 * and starts a one-second countdown on the code button. Registering runs an account check, then a
 * code check, then registration, and each step sends the next request only on success. A confirm
 * dialog then offers login, whose success saves the token and opens MainActivity.
 */
package com.belsato.hapseemate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsato.hapseemate.adapter.ConfirmDialog;
import com.belsato.hapseemate.adapter.LoadingDialog;
import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.commutil.DensityUtils;
import com.belsato.hapseemate.device.ApiResponse;
import com.belsato.hapseemate.net.HttpTask;
import com.belsato.hapseemate.util.CheckUtil;
import com.belsato.hapseemate.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles clicks on both buttons and the root layout, and focus changes on the three inputs;
 * initViews wires all of them.
 */
public class RegisterActivity extends Activity implements
		View.OnClickListener,
		View.OnFocusChangeListener {

	private RelativeLayout rootLayout;
	private EditText accountInput;
	private EditText passwordInput;
	private EditText verifyCodeInput;
	private Button getCodeButton;
	private Button registerButton;
	/**
	 * Seconds left on the code-button countdown. It is static, so every instance shares it and it
	 * keeps its value if the activity is recreated mid-countdown; it is reset to 60 only when it
	 * reaches 0.
	 */
	private static int countdownSeconds = 60;
	/**
	 * Set true when the account check replies -3 and false on any other reply; static like the
	 * counter.
	 */
	private static boolean accountUsable = false;
	/**
	 * Handler message codes: HttpTask replies and the countdown tick are told apart by these, so
	 * each value must stay distinct.
	 */
	private static final int CHECK_ACCOUNT = 1;
	private static final int VERIFY_CODE_START = 4;
	private static final int USER_REG = 3;
	private static final int GET_VERIFY_CODE = 2;
	private static final int CHECK_VERIFY_CODE = 6;
	private static final int LOGIN = 5;
	
    /**
     * Filled from the data of a successful verification-code reply and sent as sid with the code
     * check and the registration; while it is null or empty, registration stops with a warning.
     */
    private String sessionId = null;
	/**
	 * Only one progress dialog is tracked; each request replaces it, and the reply cases dismiss
	 * it and set it to null before reading the body.
	 */
	private LoadingDialog loadingDialog;
	/**
	 * True only between a register click and the next focus loss in any input; it decides whether
	 * a usable-account reply goes on to the code check.
	 */
	private boolean isRegister = false;
	/**
	 * Username from the login reply, passed to MainActivity.
	 */
	private String name = "";
    

    @Override
	public void onClick(View v) {
		// Both request buttons check connectivity first and show a network-error toast instead of
		// sending when offline.
		switch (v.getId()) {
			case R.id.btn_get_vfcode:
				//如果发送的网络可用
				if (CheckUtil.isNetworkAvailable(RegisterActivity.this)) {
					//获取验证码开始计时
					requestVerifyCode();
				} else {
					ToastUtil.show(this, getString(R.string.net_work_err));
				}
				break;
			case R.id.btn_reg:
				if (CheckUtil.isNetworkAvailable(RegisterActivity.this)) {
					registerAccount();
				} else {
					ToastUtil.show(this, getString(R.string.net_work_err));
				}
				break;
			// Tapping empty space in the root layout hides the soft keyboard using the decor
			// view's window token.
			case R.id.rl_parent:
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
				break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Any input losing focus clears isRegister, so an account-check reply that arrives
		// afterwards only records the result and sends no code check.
		if (!hasFocus) {
            switch (v.getId()) {
                case R.id.et_login_name:
                    isRegister = false;
                    break;
                case R.id.et_login_pwd:
                    isRegister = false;
                    break;
                case R.id.et_vfcode:
                    isRegister = false;
                    break;
            }
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_activity);
		initViews();
	}

	/**
	 * 初始化变量
	 */
	private void initViews() {
		accountInput = (EditText) findViewById(R.id.et_login_name);
		passwordInput = (EditText) findViewById(R.id.et_login_pwd);
		verifyCodeInput = (EditText) findViewById(R.id.et_vfcode);
		getCodeButton = (Button) findViewById(R.id.btn_get_vfcode);
		registerButton = (Button) findViewById(R.id.btn_reg);
		getCodeButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		accountInput.setOnFocusChangeListener(this);
		passwordInput.setOnFocusChangeListener(this);
		verifyCodeInput.setOnFocusChangeListener(this);
		((TextView)findViewById(R.id.tool_bar_line)).setVisibility(View.INVISIBLE);

		rootLayout = (RelativeLayout) findViewById(R.id.rl_parent);
		rootLayout.setOnClickListener(this);
	}

	/**
	 * 注册账号
	 */
	private void registerAccount() {
		// Marks this as a real registration so the CHECK_ACCOUNT reply continues to the code
		// check.
		isRegister = true;
		String account = accountInput.getText().toString();
		String pwd = passwordInput.getText().toString(); 
		checkAccount(account, pwd);
	}
	/**
	 * 获取验证码
	 */
	private void requestVerifyCode() {
		// Checks run in order: empty account, empty password, account that is neither email nor
		// phone, then password failing isValidPassword; the first failure shows its toast and
		// nothing is sent.
		String pwd =  passwordInput.getText().toString(); 
		String account = accountInput.getText().toString();
		if(TextUtils.isEmpty(account)){
			ToastUtil.show(this, getString(R.string.login_account_empt));
			return;
		}
		if(TextUtils.isEmpty(pwd)){
			ToastUtil.show(this, getString(R.string.login_pwd_empt));
			return;
		}
		if(!CheckUtil.isEmail(account) && !CheckUtil.isPhone(account)){
			ToastUtil.show(this, getString(R.string.login_account_rule));
			return;
		}
		if(CheckUtil.isValidPassword(pwd)){
			// Dropping any pending tick keeps a single countdown chain. The first tick fires after
			// one second, so with the counter at 60 the button first reads 59s.
			handler.removeMessages(VERIFY_CODE_START);
			Message msg = handler.obtainMessage(VERIFY_CODE_START);
			handler.sendMessageDelayed(msg, 1000);	
			loadingDialog = new LoadingDialog(this,getString(R.string.dialog_loading), true);
			loadingDialog.show();	
			
			Map<String, String> params = new HashMap<String, String>();
            params.put("email_phone",account);
            params.put("type", "0");
            params.put("lang", DensityUtils.getLanguage(this));
            Map<String, String> header = new HashMap<String, String>();
            // The endpoint goes to HttpTask in the header map under the url key, the same way for
            // every request here.
            header.put("url", "https://www.service-host.example/user/getvfcode.html");
            new HttpTask(handler, GET_VERIFY_CODE).execute(header, params);
		} else {
			ToastUtil.show(this, getString(R.string.login_pwd_rule));
		}
	}
    
    /**
     * Account, password and code must be non-empty and the account an email or phone. The first
     * failing check shows its toast and returns false; otherwise the CHECK_ACCOUNT request is sent
     * and it returns true.
     */
    private boolean checkAccount(String account, String pwd){
		if(TextUtils.isEmpty(account)){
			ToastUtil.show(this, getString(R.string.login_account_empt));
			return false;
		}
		if(TextUtils.isEmpty(pwd)){
			ToastUtil.show(this, getString(R.string.login_pwd_empt));
			return false;
		}
		String vc = verifyCodeInput.getText().toString();
		if(TextUtils.isEmpty(vc)){
			ToastUtil.show(this, getString(R.string.vf_code_input));
			return false;
		}
		if(!CheckUtil.isEmail(account) && !CheckUtil.isPhone(account)){
			ToastUtil.show(this, getString(R.string.login_account_rule));
			return false;
		}
		//验证账号是否存在
		loadingDialog = new LoadingDialog(this,  getString(R.string.dialog_checking), true);
		loadingDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("email_phone", account);
		Map<String, String> header = new HashMap<String, String>();
        header.put("url", "https://www.service-host.example/user/checkaccount.html");
        new HttpTask(handler, CHECK_ACCOUNT).execute(header, params);
        return true;
    }
    
    /**
     * Called after a successful registration reply. The first listener only closes the dialog; the
     * second logs in with the account and password still in the fields.
     */
    private void registerFinished() {
        ConfirmDialog alert = new ConfirmDialog();
        alert.show(this, getString(R.string.dialog_hint), 
        		getString(R.string.dialog_login), 
        		getString(R.string.cancle),
        		getString(R.string.dialog_once_login),
        		
        		new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						alert.dismiss();
					}
				},
        		new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						loginAccount();
					}
				});
    }
    
    /**
     * Passes the username from the login reply as the nickname extra, fades between the screens
     * and finishes this activity, so back does not return to sign-up.
     */
    private void openMainActivity(String nickname){
    	Intent intent = new Intent(this,MainActivity.class);
    	intent.putExtra("nickname", nickname);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        finish();
    }
    
    /**
     * Unlike the sign-up checks, these trim the input first, so values made only of spaces also
     * stop the login.
     */
    private void loginAccount() {
		String account = accountInput.getText().toString();
		String pwd = passwordInput.getText().toString();
			
		if (account.trim().equals("")) {
			ToastUtil.show(this, getString(R.string.login_account_rule));
			return;
		}
		if (pwd.trim().equals("")) {
			ToastUtil.show(this, getString(R.string.login_pwd_rule));
			return;
		}
		// Writes ic under the loignUse key before the request is sent, whatever the login outcome.
		CommonUtil.saveString(this, "loignUse", "ic");

		loadingDialog = new LoadingDialog(this, getString(R.string.dialog_loading), true);
		loadingDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("appkey", this.getPackageName());
		params.put("secret", "YOUR_APP_SECRET");
		params.put("name", account);
		params.put("pwd", pwd);
		Map<String, String> header = new HashMap<String, String>();
		header.put("url", "https://www.service-host.example/user/login.html");
		new HttpTask(handler, LOGIN).execute(header, params);
	}
    
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the activity, and each case below can update views directly.
     */
    Handler handler = new Handler(){
    	@Override
		public void handleMessage(android.os.Message msg) {
    		switch (msg.what) {
			case VERIFY_CODE_START:
				// Each tick lowers the counter and shows it, e.g. 60 becomes 59 and the button
				// reads 59s. While the counter stays above zero, the next tick is queued and the
				// button disabled. At zero the button is re-enabled with its label and the counter
				// reset to 60.
				countdownSeconds--;
				getCodeButton.setText(countdownSeconds + "s");
				if(countdownSeconds >0){
					Message mmsg = handler.obtainMessage(VERIFY_CODE_START);
					handler.sendMessageDelayed(mmsg, 1000);
					getCodeButton.setEnabled(false);
				} else {
					getCodeButton.setEnabled(true);
					getCodeButton.setText(getString(R.string.get_vf_code));
					countdownSeconds = 60;
				}					
				break;
			case GET_VERIFY_CODE://获取验证码返回数据
				if(loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
					loadingDialog = null;
				}				
				Object codeObj = msg.obj;
				if (codeObj != null) {
					// The ret code is compared as a string. On 0 the data becomes the session id,
					// while -2, -3 and -4 each show one toast and any other code shows nothing.
					ApiResponse<String> response = new Gson().fromJson(codeObj.toString(), new TypeToken<ApiResponse<String>>(){}.getType());
					String ret = response.getRet(); 
					if("0".equals(ret)){
						sessionId = response.getData();
					} else if("-2".equals(ret)){
						ToastUtil.show(RegisterActivity.this, getString(R.string.phone_number_wrong));
					} else if("-3".equals(ret)){
						ToastUtil.show(RegisterActivity.this, getString(R.string.get_verify_code_too_frequent));
					} else if("-4".equals(ret)){
						ToastUtil.show(RegisterActivity.this, getString(R.string.email_or_phone_invalid));
					}
				} else {
					// A null body means no usable reply, so only a system-error toast is shown.
					ToastUtil.show(RegisterActivity.this, getString(R.string.sys_err));
				}					
				break;
			// Reached only from a usable-account reply. No dialog is open at this point, since
			// CHECK_ACCOUNT dismissed it before sending.
			case CHECK_VERIFY_CODE:
				Object cvcObj = msg.obj;
				if (cvcObj != null) {
					ApiResponse<String> response = new Gson().fromJson(cvcObj.toString(), new TypeToken<ApiResponse<String>>(){}.getType());
					String ret = response.getRet();
					// On 0 the fields are read again and the registration request is sent with the
					// code, and with the session id as sid in a third map.
					if ("0".equals(ret)) { //验证码成功
						String account = accountInput.getText().toString();
						String pwd = passwordInput.getText().toString();
						String vc = verifyCodeInput.getText().toString();
						loadingDialog = new LoadingDialog(RegisterActivity.this, "Register...", true);
						loadingDialog.show();
						
						Map<String, String> params = new HashMap<String, String>();
			            params.put("appkey", RegisterActivity.this.getPackageName());
			            params.put("secret", "YOUR_APP_SECRET");
			            params.put("name", account);
			            params.put("pwd", pwd);
			            params.put("pwd", pwd);
			            params.put("vfcode", vc);
			            Map<String, String> header = new HashMap<String, String>();
				        header.put("url", "https://www.service-host.example/user/reg.html");
				        Map<String, String> map = new HashMap<String, String>();
				        map.put("sid", sessionId);
				        new HttpTask(handler, USER_REG).execute(header, params, map);
					} else if("-2".equals(ret) || "-3".equals(ret)) {
						ToastUtil.show(RegisterActivity.this, getString(R.string.verification_code_overdue));
					} else if("-4".equals(ret)) {
						ToastUtil.show(RegisterActivity.this, getString(R.string.verification_code_error));
					}
				}
				break;
			case USER_REG:
				if(loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				Object object = msg.obj;
				Log.e("RegisterActivity", "USER_REG_CODE :" + object);
				if(object != null){
					ApiResponse<String> response = new Gson().fromJson(object.toString(), new TypeToken<ApiResponse<String>>(){}.getType());
					String ret = response.getRet();
					// 0 opens the dialog offering login, and each code from -2 to -7 shows one
					// toast.
					if("0".equals(ret)){
						registerFinished();
					}else if("-2".equals(ret)){
						ToastUtil.show(RegisterActivity.this, getString(R.string.verification_code_overdue));
					}else if("-3".equals(ret)){
						ToastUtil.show(RegisterActivity.this, getString(R.string.verification_code_invalid));
					}else if("-4".equals(ret)){
						ToastUtil.show(RegisterActivity.this, getString(R.string.user_name_invalid));
					}else if("-5".equals(ret)){
						ToastUtil.show(RegisterActivity.this, getString(R.string.password_invalid));
					}else if("-6".equals(ret)){
						ToastUtil.show(RegisterActivity.this, getString(R.string.email_invalid));
					}else if("-7".equals(ret)){
						ToastUtil.show(RegisterActivity.this, getString(R.string.phone_is_invalid));						
					}
				}else{
					ToastUtil.show(RegisterActivity.this, getString(R.string.sys_err));
				}
				break;
			case CHECK_ACCOUNT:
				if(loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
					loadingDialog = null;
				}				
				Object accountObj = msg.obj;
				if (accountObj != null) {
					ApiResponse<String> response = new Gson().fromJson(accountObj.toString(), new TypeToken<ApiResponse<String>>(){}.getType());
					String ret = response.getRet();
					// Only -3 is treated as an available account: accountUsable is set and, while
					// isRegister is still true, the code check is sent.
					if("-3".equals(ret)){
						accountUsable = true;
						if(isRegister){
							String vc = verifyCodeInput.getText().toString();
							// The code field and session id are checked again here because they
							// are read only now. Either return leaves handleMessage early,
							// skipping super.handleMessage.
							if(vc.equals("")){
								ToastUtil.show(RegisterActivity.this, getString(R.string.vf_code_input));
								return;
							}
							if(sessionId == null || sessionId.length() <=0){
								ToastUtil.show(RegisterActivity.this, getString(R.string.vf_code_over_time_warning));
								return;
							}
							Map<String, String> params = new HashMap<String, String>();
				            params.put("appkey", RegisterActivity.this.getPackageName());
				            params.put("secret", "YOUR_APP_SECRET");
				            params.put("vfcode", vc);
				            Map<String, String> header = new HashMap<String, String>();
					        header.put("url", "https://www.service-host.example/user/check_vfcode.html");
					        Map<String, String> map = new HashMap<String, String>();
					        map.put("sid", sessionId);
					        new HttpTask(handler, CHECK_VERIFY_CODE).execute(header, params, map);
						}
					} else {
						// Any other ret marks the account unusable, and -1, -2, -4 and -5 each
						// show their own toast.
						accountUsable = false;
						if("-1".equals(ret)){
							ToastUtil.show(RegisterActivity.this, getString(R.string.platform_error));
						}else if("-2".equals(ret)){
							ToastUtil.show(RegisterActivity.this, getString(R.string.email_or_phone_invalid));
						}else if("-3".equals(ret)){
							ToastUtil.show(RegisterActivity.this, getString(R.string.the_phone_or_email_can_use));
						}else if("-4".equals(ret)){
							ToastUtil.show(RegisterActivity.this, getString(R.string.the_user_has_been_existed));
						}else if("-5".equals(ret)){
							ToastUtil.show(RegisterActivity.this, getString(R.string.the_email_or_phone_is_invalid));
						}
					}
				}else{
					ToastUtil.show(RegisterActivity.this, getString(R.string.sys_err));
				}
				break;
			case LOGIN:		
				if(loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				Object responseObj = msg.obj;
				if (responseObj != null) {
					// Login data is parsed as a string map: its token is saved under the token key
					// and its username becomes name before MainActivity opens.
					ApiResponse<Map<String, String>> response = new Gson().fromJson(responseObj.toString(), new TypeToken<ApiResponse<Map<String, String>>>(){}.getType());
					String ret = response.getRet();
					if("0".equals(ret)){
						Map<String, String> result = response.getData();
						String token = result.get("token");
						name = result.get("username");
						CommonUtil.saveString(RegisterActivity.this, "token", token);
						openMainActivity(name);
					} else if("-2".equals(ret)) {
						ToastUtil.show(RegisterActivity.this, getString(R.string.user_name_or_password_invalid));
					} else if("-1".equals(ret)) {
						ToastUtil.show(RegisterActivity.this, getString(R.string.platform_error));
					}
				} else {
					ToastUtil.show(RegisterActivity.this, getString(R.string.sys_err));
				}
				break;
			}
    		// Passes every message, handled or not, to the base Handler after the switch.
    		super.handleMessage(msg);
    	};
    };
}
