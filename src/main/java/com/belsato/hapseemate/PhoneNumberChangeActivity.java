/*
 * Runs the two-step screen that changes the account's bound phone number or email. If an account
 * is already bound, a code is sent to that account and checked, and then a slide animation shows
 * the second layout; if none is bound, that layout is shown at once. In step two the new account
 * is format-checked and account-checked, a code is sent to it and checked, and then the update is
 * sent and the new value is returned as the result. Every request replies through the shared
 * handler, whose what value picks the branch, while codeSent, sid, flowType and inputAccount carry
 * state between replies.
 */
package com.belsato.hapseemate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsato.hapseemate.adapter.LoadingDialog;
import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.commutil.DensityUtils;
import com.belsato.hapseemate.device.ApiResponse;
import com.belsato.hapseemate.net.HttpTask;
import com.belsato.hapseemate.util.SharedPrefs;
import com.belsato.hapseemate.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改手机号/邮箱页面
 */
public class PhoneNumberChangeActivity extends AppCompatActivity implements
		View.OnClickListener {
	/**
	 * Layout for the old-account step; it slides out in showPasswordLayout, or is set GONE when
	 * there is no old account to verify.
	 */
	private LinearLayout layoutVfCode;
	/**
	 * Layout for the second step, where newPwdInput is read as the new phone or email and
	 * vfCodeInput1 as its code.
	 */
	private LinearLayout layoutChangePwd;
	private TextView oldMsgView;
	private TextView tipView;
	private TextView titleView;
	private Button getVfCodeButton;
	private Button getVfCodeButton1;
	private Button sureButton;
	private Button nextButton;
	private EditText vfCodeInput;
	private EditText vfCodeInput1;
	private EditText newPwdInput;

	/**
	 * Only a get-code reply with code "0" sets this; Next and Sure send no check while it is
	 * false, and passing step one clears it, so step two needs a fresh code.
	 */
	private boolean codeSent = false; // 表明验证码是否送出
	/**
	 * Decremented once per second while a get-code button is disabled; reset to 60 when it reaches
	 * zero and before each new-account check.
	 */
	private int countdownSeconds = 60; // 验证码重新获取的倒计时
	/**
	 * Taken from the data of the last successful get-code reply and sent with every code check.
	 */
	private String sid;
	private String mode;
	private String oldAccount;
	/**
	 * It also picks which get-code button the countdown updates and what a successful check leads
	 * to.
	 */
	private int flowType = 1; // 为1表示验证旧手机/邮箱，为2表示绑定新手机/邮箱
	private LoadingDialog loadingDialog;
	/**
	 * New account typed in step two; the account check and the code request use it, and it is the
	 * value returned in the result.
	 */
	private String inputAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chang_phone_number);
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Drops queued countdown ticks and other pending handler messages, so none run after
		// destroy.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initViews() {

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleView = (TextView) findViewById(R.id.tv_title);
		toolbar.setTitle("");
		this.setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 单独先获取 更改密码布局和更改密码 的验证码布局
		layoutVfCode = (LinearLayout) findViewById(R.id.ll_get_vfcode);
		layoutChangePwd = (LinearLayout) findViewById(R.id.ll_chang_pwd);

		nextButton = (Button) findViewById(R.id.btn_next);
		nextButton.setOnClickListener(this);
		oldMsgView = (TextView) findViewById(R.id.tv_old_msg);
		tipView = (TextView) findViewById(R.id.tv_tishi);
		getVfCodeButton = (Button) findViewById(R.id.btn_get_vfcode);
		getVfCodeButton1 = (Button) findViewById(R.id.btn_get_vfcode1);
		sureButton = (Button) findViewById(R.id.btn_sure);
		vfCodeInput = (EditText) findViewById(R.id.et_vfcode_in);
		vfCodeInput1 = (EditText) findViewById(R.id.et_vfcode1);
		newPwdInput = (EditText) findViewById(R.id.et_new_pwd);
		getVfCodeButton1.setOnClickListener(this);
		getVfCodeButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		// mode must be supplied by the launching intent because it is dereferenced with equals
		// below.
		mode = getIntent().getStringExtra("mode"); // phone or email
		oldAccount = getIntent().getStringExtra("msg");
		// An empty old account or the unbind text means nothing is bound, so the old-account step
		// is skipped and the screen opens on the second layout.
		if (TextUtils.isEmpty(oldAccount) | getString(R.string.unbind).equals(oldAccount) ) {

			layoutVfCode.setVisibility(View.GONE);
			layoutChangePwd.setVisibility(View.VISIBLE);
			codeSent = false; // 表明还没有获取验证码
			flowType = 2; // 直接进入绑定新手机/邮箱流程

			if (mode.equals("phone")) {
				titleView.setText(R.string.input_phone);
				tipView.setText(R.string.input_phoe_tip);

			} else {
				titleView.setText(R.string.input_email);
				tipView.setText(R.string.input_email_tip);

			}
		} else {
			if (mode.equals("phone")) {
				titleView.setText(R.string.change_phone);
				oldMsgView.setText(getString(R.string.comfirm_old_phone)
						+ oldAccount);
				tipView.setText(R.string.comfirm_old_phone_tip);

			} else {

				titleView.setText(R.string.change_email);
				oldMsgView.setText(getString(R.string.comfirm_old_email)
						+ oldAccount);
				tipView.setText(R.string.comfirm_old_email_tip);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Step one: requests a code for the old account, with the reply handled by case 2.
		case R.id.btn_get_vfcode:
			requestVfCode(oldAccount, mode);
			break;
		case R.id.btn_get_vfcode1:
			// The typed account must match the current mode's format before anything is sent; for
			// example, in phone mode an input failing SharedPrefs.isPhone only shows the
			// account-rule toast.
			inputAccount = newPwdInput.getText().toString();
			if("phone".equals(mode) ? SharedPrefs.isPhone(inputAccount) : SharedPrefs.isEmail(inputAccount)){
				loadingDialog = new LoadingDialog(this,getString(R.string.dialog_checking),false);
				loadingDialog.show();

				// Stops any countdown left from step one so the second button counts down from 60
				// once the new code is sent.
				handler.removeMessages(1);
				flowType = 2;
				countdownSeconds = 60;
				Map<String, String> params = new HashMap<String, String>();
				params.put("email_phone", inputAccount);
				Map<String, String> headParams = new HashMap<String, String>();
				headParams.put("url", "https://www.service.example/user/checkaccount.html");
				// Account check; its reply comes back as case 5.
				new HttpTask(handler, 5).execute(headParams, params);
			}else{
				ToastUtil.show(this,getString(R.string.login_account_rule));
				
			}
			
			break;
		case R.id.btn_next:

			// With no code sent, an empty input shows the invalid-code toast and any other input
			// the timed-out toast; no check is sent in either case.
			if (codeSent) {
				checkVfCode(vfCodeInput.getText().toString());

			} else {
				if (TextUtils.isEmpty(vfCodeInput.getText().toString()))
					ToastUtil.show(this, getString(R.string.vf_code_invalid));
				else {
					ToastUtil.show(this, getString(R.string.vf_code_over_time));
					return;
				}
			}
			break;
		case R.id.btn_sure:
			// The account is checked again because it may have been edited after the code was
			// sent.
			inputAccount = newPwdInput.getText().toString();
			if("phone".equals(mode) ? SharedPrefs.isPhone(inputAccount) : SharedPrefs.isEmail(inputAccount)){
				if (codeSent) {
					checkVfCode(vfCodeInput1.getText().toString());
				} else {
					ToastUtil.show(this, getString(R.string.vf_code_invalid));
				}
			}else{
				ToastUtil.show(this,getString(R.string.login_account_rule));
			}
			
			break;
		default:
			break;
		}

	}

	/**
	 * An empty code only shows a toast; otherwise the code is sent with the package name, a secret
	 * and the last sid, which goes in a third map. The reply is handled by case 3.
	 */
	private void checkVfCode(String vfCode) {
		if (TextUtils.isEmpty(vfCode))
			ToastUtil.show(this, getString(R.string.vf_code_input));
		else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("appkey", getPackageName());
			params.put("secret", "YOUR_APP_SECRET");
			params.put("vfcode", vfCode);
			Map<String, String> headParams = new HashMap<String, String>();
			headParams.put("url", "https://www.service.example/user/check_vfcode.html");
			Map<String, String> paramToken = new HashMap<String, String>();
			paramToken.put("sid", sid);
			new HttpTask(handler, 3).execute(headParams, params, paramToken);
			Log.e("PhoneNumb", "sid的值:" + sid);
		}
	}

	/**
	 * Sends nothing unless both arguments are non-null; type is "4" for email and "2" for phone,
	 * and the device language is sent as well. The reply arrives as case 2.
	 */
	private void requestVfCode(String emailOrPhone, String mode) {
		if (emailOrPhone == null || mode == null)
			return;
		String nMode = null;

		if ("email".equals(mode))
			nMode = "4";
		if ("phone".equals(mode))
			nMode = "2";
		Map<String, String> params = new HashMap<String, String>();
		params.put("email_phone", emailOrPhone);
		params.put("type", nMode);
		params.put("lang", DensityUtils.getLanguage((Context) this));
		Map<String, String> headParams = new HashMap<String, String>();
		headParams.put("url", "https://www.service.example/user/getvfcode.html");
		new HttpTask(handler, 2).execute(headParams, params);
		Log.e("PhoneNumberCh", "getVfCode email_phone的值:" + emailOrPhone
				+ ",,,,,,,type的值:" + nMode + "..........lang的值:" + DensityUtils.getLanguage((Context) this));
	}

	/**
	 * Sends the stored login token and the new account to the phone or email update request chosen
	 * by mode; both replies come back as case 4.
	 */
	private void updateAccount(String account) {
		String token = CommonUtil.getValue(this, "token");
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		if (mode.equals("phone")) {
			params.put("phone", account);
			Map<String, String> headParams = new HashMap<String, String>();
			headParams.put("url", "https://www.service.example/user/modphone.html");
			new HttpTask(handler, 4).execute(headParams, params);
		} else {
			params.put("email", account);
			Map<String, String> headParams = new HashMap<String, String>();
			headParams.put("url", "https://www.service.example/user/modemail.html");
			new HttpTask(handler, 4).execute(headParams, params);
		}

	}

	/**
	 * Built with the no-argument constructor while the activity is created, so it runs on the main
	 * thread's looper, and each HttpTask tag in this class has its own case.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// While the count is above zero, each tick posts the next one a second later; for
			// example, from 60 the button reads 59s after one second and is re-enabled on the
			// sixtieth tick, when the count reaches 0.
			case 1:// 倒计时
				countdownSeconds--;
				if (flowType == 1) {

					getVfCodeButton.setText(countdownSeconds + "s");
					if (countdownSeconds > 0) {
						Message msg2 = handler.obtainMessage(1);
						handler.sendMessageDelayed(msg2, 1000);
						getVfCodeButton.setEnabled(false);
					} else {
						getVfCodeButton.setEnabled(true);
						getVfCodeButton.setText(R.string.get_vf_code);
						countdownSeconds = 60;
					}
				} else {
					getVfCodeButton1.setText(countdownSeconds + "s");
					if (countdownSeconds > 0) {
						Message msg2 = handler.obtainMessage(1);
						handler.sendMessageDelayed(msg2, 1000);
						getVfCodeButton1.setEnabled(false);
					} else {
						getVfCodeButton1.setEnabled(true);
						getVfCodeButton.setText(R.string.get_vf_code);// 修改手机页面
						getVfCodeButton1.setText(R.string.get_vf_code);
																		
						countdownSeconds = 60;
					}
				}
				break;

			case 2:

				// Get-code reply: code "0" marks the code as sent, stores the sid and starts the
				// countdown, while the other listed codes only show a toast.
				Object obj00 = msg.obj;
				if (obj00 != null) {
					Gson gson = new Gson();
					ApiResponse<String> getCodeResponse = gson.fromJson(obj00
							.toString(), new TypeToken<ApiResponse<String>>() {
					}.getType());
					String resCode0 = getCodeResponse.getCode();
					if ("0".equals(resCode0)) {// 获取成功

						codeSent = true;
						sid = getCodeResponse.getData();
						// Clearing pending ticks first keeps two countdowns from running at once
						// when a code is requested again.
						handler.removeMessages(1);
						Message msg2 = handler.obtainMessage(1);
						handler.sendMessageDelayed(msg2, 1000);
					} else if ("-2".equals(resCode0)) {
						ToastUtil.show(PhoneNumberChangeActivity.this,
								getString(R.string.phone_number_wrong));
					} else if ("-3".equals(resCode0)) {
						ToastUtil.show(PhoneNumberChangeActivity.this, getString(R.string.get_verify_code_too_frequent));
					} else if ("-4".equals(resCode0)) {
						ToastUtil.show(PhoneNumberChangeActivity.this, getString(R.string.email_or_phone_invalid));
						
						
					}
				} else {
					ToastUtil.show(PhoneNumberChangeActivity.this, getString(R.string.sys_err));

				}
				break;
			case 3:// 验证码校验结果
				// On "0", step one moves to the second layout and step two goes on to the update.
				Object  obj = msg.obj;
				Log.e("PhoneNumbe", "CHECK_VFCODE js:" + obj);
				if (obj != null) {
					Gson gson = new Gson();
					ApiResponse<String> jsCode = gson.fromJson(obj.toString(),
							new TypeToken<ApiResponse<String>>() {
							}.getType());
					String resCode2 = jsCode.getCode();
					if ("-6".equals(resCode2)) {
						ToastUtil.show(PhoneNumberChangeActivity.this, getString(R.string.vf_code_invalid));
					} else if ("-7".equals(resCode2)) {
						ToastUtil.show(PhoneNumberChangeActivity.this, getString(R.string.vf_code_over_time));
					} else if ("0".equals(resCode2)) {
						if (flowType == 1) {// 验证旧手机通过 修改密码布局
							showPasswordLayout();
							codeSent = false;// 验证码过期 重新获取
						} else {// 验证新手机通过，进行下一步操作

							// Read again from the field; a blank value stops the update with a
							// toast.
							String inputAccount = newPwdInput.getText()
									.toString();
							if (!inputAccount.trim().equals("")) {// 验证通过了
								/**	此时需要获取新的手机号，执行修改手机号操作
								 */
								updateAccount(inputAccount);
								Log.e("PhoneNumbe", "执行修改手机号");
							} else {
								ToastUtil.show(PhoneNumberChangeActivity.this, getString(R.string.phone_empt));
							}
						}
					} else if ("-2".equals(resCode2) || "-3".equals(resCode2)) {
						ToastUtil.show(PhoneNumberChangeActivity.this, getString(R.string.verification_code_overdue));
						
					} else if ("-4".equals(resCode2)) {
						ToastUtil.show(PhoneNumberChangeActivity.this, getString(R.string.verification_code_error));
					}
				} else {
					ToastUtil.show(PhoneNumberChangeActivity.this, getString(R.string.sys_err));

				}
				break;
			case 4:// 修改手机号和邮箱
				// On "0", mode and inputAccount are returned under the mode and phone_emali extras
				// with RESULT_OK, and the screen closes.
				Object obj2 = msg.obj;
				if (obj2 != null) {
					Gson gson = new Gson();
					ApiResponse<String> resCode = gson.fromJson(obj2.toString(),
							new TypeToken<ApiResponse<String>>() {
							}.getType());
					String resCode2 = resCode.getCode();
					if ("0".equals(resCode2)) {
						ToastUtil.show(PhoneNumberChangeActivity.this, getString(R.string.host_setting_success));
						Intent intent = new Intent();
						intent.putExtra("mode", mode);
						intent.putExtra("phone_emali", inputAccount);
						PhoneNumberChangeActivity.this.setResult(RESULT_OK,
								intent);
						PhoneNumberChangeActivity.this.finish();
					} else if ("-2".equals(resCode2)) {
						ToastUtil.show(PhoneNumberChangeActivity.this, getString(R.string.system_error_please_connect_system_managers));
					} else if ("-3".equals(resCode2)) {
						ToastUtil.show(PhoneNumberChangeActivity.this, getString(R.string.the_token_overdue_invalid));
					}

				} else {

					ToastUtil.show(PhoneNumberChangeActivity.this, getString(R.string.sys_err));

				}
				break;
				case 5:
					// The account-check dialog is closed before the reply is parsed, even when the
					// reply is null.
					if (loadingDialog != null) {
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}
					}
					Object object = msg.obj;
					if (object != null) {
						Gson gson = new Gson();
						ApiResponse<String> resCode = gson.fromJson(object.toString(),
								new TypeToken<ApiResponse<String>>() {
								}.getType());
						String result = resCode.getCode();
						// Only "-3" goes on to request a code for the new account.
						if ("-3".equals(result)) {
							requestVfCode(inputAccount, mode);
						} else if ("-2".equals(result)){
							ToastUtil.show(PhoneNumberChangeActivity.this, getString(R.string.email_or_phone_invalid));
						} else if ("-3".equals(result)) {
							ToastUtil.show(PhoneNumberChangeActivity.this, getString(R.string.the_phone_or_email_can_use));
						} else if ("-4".equals(result)){
							ToastUtil.show(PhoneNumberChangeActivity.this, getString(R.string.the_user_has_been_existed));
						} else if ("-5".equals(result)) {
							ToastUtil.show(PhoneNumberChangeActivity.this, getString(R.string.the_email_or_phone_is_invalid));
						}

					} else {
						ToastUtil.show(PhoneNumberChangeActivity.this,getString(R.string.sys_err));

					}
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The second layout becomes visible as soon as the slide-out starts, so both layouts are on
	 * screen during the slide, and step one is set GONE only when the slide ends.
	 */
	private void showPasswordLayout() {
		// 动画
		final Animation slide_in = AnimationUtils.loadAnimation(this,
				R.anim.anim_right_to_left_in);
		Animation slide_out = AnimationUtils.loadAnimation(this,
				R.anim.anim_right_to_left_out);
		layoutVfCode.startAnimation(slide_out);
		slide_out.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				layoutChangePwd.setVisibility(View.VISIBLE);
				layoutChangePwd.startAnimation(slide_in);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				layoutVfCode.setVisibility(View.GONE);
			}
		});
	}

}
