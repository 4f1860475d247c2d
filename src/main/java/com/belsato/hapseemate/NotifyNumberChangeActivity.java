/*
 * Walks the user through changing the phone number that receives push notifications, in two steps
 * that share one Handler. Step one sends a code to the current number (what 2), starts a
 * per-second countdown (what 1), and verifies the typed code (what 3) against the sid that the
 * send returned. A successful check slides in the second layout. Step two repeats the send and the
 * check for the new number or email, and a successful check posts the update (what 4), which
 * closes the screen on success. The fields codeSent, sid, countdown and sendType carry state
 * between these callbacks, so the steps must run in that order.
 */
package com.belsato.hapseemate;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsato.hapseemate.device.ApiResponse;
import com.belsato.hapseemate.net.HttpTask;
import com.belsato.hapseemate.util.SharedPrefs;
import com.belsato.hapseemate.util.ToastUtil;
import com.belsato.hapseemate.commutil.DensityUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置接受推送消息的手机号码
 */

public class NotifyNumberChangeActivity extends AppCompatActivity implements View.OnClickListener {
	private TextView titleText;
	private EditText notifyNumberInput;
	private LinearLayout vfCodeLayout;
	private Button nextButton;
	private Button getVfCodeButton;
	private Button getVfCodeButton1;
	private Button sureButton;
	private LinearLayout changePwdLayout;
	private TextView oldMsgText;
	private TextView tipText;
	private EditText vfCodeInput;
	private EditText vfCodeInput1;
	private EditText newPwdInput;
	/**
	 * True once a send succeeds, and cleared when the step-one code verifies, so Next and Sure
	 * only send a check while a code is outstanding.
	 */
	private boolean codeSent = false;
	/**
	 * The raw "data" extra from the starting intent, forwarded unchanged as the "data" parameter
	 * of the update request.
	 */
	private String intentData;
	/**
	 * The number typed in step one, sent as "oldphone" when the update is posted.
	 */
	private String phoneNumber;
	private String account;
	/**
	 * Session id returned by a successful send and sent as the "sid" header of the next check,
	 * which ties the typed code to that send.
	 */
	private  String sid;
	/**
	 * Seconds left before the resend button is enabled again; each what-1 tick subtracts one, and
	 * reaching zero restores it to 60.
	 */
	private int countdown = 60 ;
	/**
	 * Also decides what a successful check does: 1 switches layouts, and 2 posts the update.
	 */
	private int sendType = 1; //倒计时所属的步骤 1：第一步 2：第二步

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chang_notify_number);
		this.intentData = getIntent().getStringExtra("data");
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Drops pending countdown ticks and any already queued messages, so the handler no longer
		// touches views after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initViews() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		this.titleText = (TextView) findViewById(R.id.tv_title);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		this.vfCodeLayout = (LinearLayout) findViewById(R.id.ll_get_vfcode);
		this.changePwdLayout = (LinearLayout) findViewById(R.id.ll_chang_pwd);
		this.nextButton = (Button) findViewById(R.id.btn_next);
		nextButton.setOnClickListener(this);
		this.oldMsgText = (TextView) findViewById(R.id.tv_old_msg);
		this.tipText = (TextView) findViewById(R.id.tv_tishi);
		this.getVfCodeButton = (Button) findViewById(R.id.btn_get_vfcode);
		this.getVfCodeButton1 = (Button) findViewById(R.id.btn_get_vfcode1);
		this.sureButton = (Button) findViewById(R.id.btn_sure);
		this.vfCodeInput = (EditText) findViewById(R.id.et_vfcode_in);
		this.vfCodeInput1 = (EditText) findViewById(R.id.et_vfcode1);
		this.newPwdInput = (EditText) findViewById(R.id.et_new_pwd);
		getVfCodeButton1.setOnClickListener(this);
		getVfCodeButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		titleText.setText(R.string.notify_change_title);
		this.notifyNumberInput = (EditText) findViewById(R.id.et_notify_number);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_get_vfcode:

				// Stored before sending so that the same number is available later as oldphone.
				this.phoneNumber = this.notifyNumberInput.getText().toString();
				if (TextUtils.isEmpty(this.phoneNumber)) {
					ToastUtil.show(this, getString(R.string.phone_empt));
					break;
				}
				requestVfCode(this.phoneNumber);
				break;
			case R.id.btn_next:
				// Without a successful send there is no sid to check against, so a typed code is
				// reported as expired instead of being sent.
				if (codeSent) {
					String code = vfCodeInput.getText().toString();
					checkVfCode(code);
				} else {
					String vfCode = vfCodeInput.getText().toString();
					if (TextUtils.isEmpty(vfCode)) {
						ToastUtil.show(this, getString(R.string.vf_code_invalid));
					} else {
						ToastUtil.show(this, getString(R.string.vf_code_over_time));
					}

				}
				break;
			case R.id.btn_get_vfcode1:
				this.account = newPwdInput.getText().toString();
				// The account is validated before any state changes; sendType and countdown are
				// only touched for an accepted account.
				if(SharedPrefs.isPhoneNumber(this.account) || SharedPrefs.isEmail(this.account)){
					// Switching to 2 makes the countdown drive the second button, and makes the
					// next successful check post the update instead of switching layouts.
					this.sendType = 2;
					// showChangePwdLayout removed the step-one ticks mid-count and left countdown
					// at whatever value it had reached (say 42), so it restarts from 60 here.
					countdown = 60;
					requestVfCode(this.account);
				}else{
					ToastUtil.show(this, getString(R.string.login_account_rule));
				}

				break;
			case R.id.btn_sure:
				this.account = newPwdInput.getText().toString();
				if(SharedPrefs.isPhoneNumber(this.account) || SharedPrefs.isEmail(this.account)){
					// Same gate as Next: after the step-one check cleared codeSent, a check is
					// only sent once the step-two send has succeeded.
					if (codeSent) {
						String vfCode = vfCodeInput1.getText().toString();
						checkVfCode(vfCode);
					} else {
						ToastUtil.show(this, getString(R.string.vf_code_invalid));
					}
				}else{
					ToastUtil.show(this, getString(R.string.login_account_rule));
				}

				break;
		}
	}

	/**
	 * 验证验证码是否有效
	 * @param vfCode 验证码
	 */
	private void checkVfCode(String vfCode) {
		// Empty input is rejected locally; otherwise the code is sent with the stored sid header,
		// and the reply comes back as what 3.
		if(TextUtils.isEmpty(vfCode)){
			ToastUtil.show(this, getString(R.string.vf_code_input));
		}else{
			Map<String, String> param = new HashMap();
			param.put("appkey", getPackageName());
			param.put("secret", "YOUR_APP_SECRET");
			param.put("vfcode",vfCode);
			Map<String, String> url = new HashMap();
			url.put("url", "https://www.service.example/user/check_vfcode.html");
			Map<String, String> headers = new HashMap<>();
			headers.put("sid", sid);
			new HttpTask(handler, 3).execute(url, param,headers);
		}
	}

	/**
	 * 请求验证码，发送到手机
	 *  @param account 手机号码
	 */
	private void requestVfCode(String account) {

		// Codes are only requested for input that SharedPrefs accepts as a phone number; type "2"
		// and the app language go with the request, and the reply comes back as what 2.
		if(SharedPrefs.isPhoneNumber(account)){
			if(account != null){
				Map<String, String> param = new HashMap();
				param.put("email_phone", account);
				param.put("type", "2");
				param.put("lang", DensityUtils.getLanguage(this));
				Map<String, String> url = new HashMap();
				url.put("url", "https://www.service.example/user/getvfcode.html");
				new HttpTask(handler, 2).execute(url, param);
			}
		}else {
			ToastUtil.show(this, getString(R.string.phone_rule));
		}

	}
	/**
	 * Created with the looper of the thread that constructs the activity, so the countdown ticks
	 * and the messages HttpTask posts here are handled one at a time in arrival order; code 4 is
	 * the update result.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case 3: // 校验验证码的结果
					Object result = msg.obj;
					// A null result shows the generic system error.
					if(result != null){
						String json = result.toString();
						Gson gson = new Gson();
						Type type = new TypeToken<ApiResponse<String>>(){}.getType();
						ApiResponse<String> apiResponse = gson.fromJson(json, type);
						String status = apiResponse.getStatus();
						if("0".equals(status)){
							// In step one the code is used up: clearing codeSent means Sure cannot
							// reuse it, and step two needs its own send.
							if(sendType == 1){
								codeSent = false;
								showChangePwdLayout();
							}else{

								// The update uses the text in the new-account field at the moment
								// of verification, not the value captured when the code was
								// requested.
								String newPwd = newPwdInput.getText().toString();
								if(!newPwd.trim().equals("")){
									updateNotifyPhone(intentData,phoneNumber,newPwd);
								}else {
									ToastUtil.show(NotifyNumberChangeActivity.this,
											getString(R.string.phone_empt));
								}

							}

						}else if("-2".equals(status) || "-3".equals(status)){
							// Statuses -2 and -3 both show the overdue message; any status not
							// listed in this chain shows nothing.
							String error = getString(R.string.verification_code_overdue);
							ToastUtil.show(NotifyNumberChangeActivity.this,error);
						}else if("-4".equals(status)){
							ToastUtil.show(NotifyNumberChangeActivity.this, getString(R.string.verification_code_error));
						}
					}else{
						ToastUtil.show(NotifyNumberChangeActivity.this,
								getString(R.string.sys_err));
					}
					break;
				case 2: // 获取验证码的结果，成功时返回sid
					Object object = msg.obj;
					if(object != null){

						String json = object.toString();
						Gson gson = new Gson();
						Type type = new TypeToken<ApiResponse<String>>(){}.getType();
						ApiResponse<String> apiResponse = gson.fromJson(json,
								type);
						String status = apiResponse.getStatus();
						if("0".equals(status)){
							// Marking the code as sent and keeping sid lets Next or Sure send a
							// check. The first tick comes one second later, so the button stays
							// enabled until then.
							codeSent = true;
							sid = apiResponse.getData();
							Message message = handler.obtainMessage(1);
							handler.sendMessageDelayed(message,1000);
						}else if("-2".equals(status)) {
							String error = getString(R.string.phone_number_wrong);
							ToastUtil.show(NotifyNumberChangeActivity.this,error);
						}else if("-3".equals(status)) {
							String error = getString(R.string.get_verify_code_too_frequent);
							ToastUtil.show(NotifyNumberChangeActivity.this,error);
						}else if("-4".equals(status)) {
							String error = getString(R.string.email_or_phone_invalid);
							ToastUtil.show(NotifyNumberChangeActivity.this,error);
						}
					}else{
						ToastUtil.show(NotifyNumberChangeActivity.this,
								getString(R.string.sys_err));
					}
					break;
				case 1: // 倒计时
					// Worked example: starting from 60, the first tick shows 59s. The sixtieth
					// tick sets 0 and shows 0s, then at once swaps in the label, re-enables the
					// button and resets to 60, so 1s is the last count the user sees.
					countdown--;

					if (sendType == 1) {
						getVfCodeButton.setText(countdown + "s");
						if (countdown > 0) {
							Message message1 = handler.obtainMessage(1);
							handler.sendMessageDelayed(message1, 1000);
							getVfCodeButton.setEnabled(false);
						} else {
							getVfCodeButton.setEnabled(true);
							getVfCodeButton.setText(R.string.get_vf_code);
							countdown = 60;
						}
					}else{
						// This is step two's counter. When it finishes it re-enables both buttons,
						// including the step-one button, whose ticks were cut off by the layout
						// switch.
						getVfCodeButton1.setText(countdown + "s");
						if (countdown > 0) {
							Message message1 = handler.obtainMessage(1);
							handler.sendMessageDelayed(message1, 1000);
							getVfCodeButton1.setEnabled(false);
						} else {
							getVfCodeButton.setEnabled(true);
							getVfCodeButton1.setEnabled(true);
							getVfCodeButton.setText(R.string.get_vf_code);
							getVfCodeButton1.setText(R.string.get_vf_code);
							countdown = 60;
						}
					}
					break;
				case 4:
					Object object1 = msg.obj;
					if(object1 != null){
						try {
							// Malformed JSON lands in the catch and shows the system error, while
							// a null result shows nothing.
							JSONObject jsonObject = new JSONObject(object1.toString());
							if(jsonObject.has("status")){
								String status = jsonObject.getString("status");
								if(status != null){
									// 0 means the number was changed and the screen closes; -42
									// has its own message; every other status shows the generic
									// failure.
									if("0".equals(status)){
										ToastUtil.show(NotifyNumberChangeActivity.this,
												getString(R.string.host_setting_success));

										finish();
									}else if("-42".equals(status)){
										ToastUtil.show(NotifyNumberChangeActivity.this,
												getString(R.string.notify_change_old_err));
									}else{
										ToastUtil.show(NotifyNumberChangeActivity.this,
												getString(R.string.host_setting_fail));
									}
								}else{
									ToastUtil.show(NotifyNumberChangeActivity.this,
											getString(R.string.sys_err));
								}
							}else{
								ToastUtil.show(NotifyNumberChangeActivity.this,
										getString(R.string.sys_err));
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.show(NotifyNumberChangeActivity.this,
									getString(R.string.sys_err));
						}
					}

					break;
			}

		}
	};

	/**
	 * 更新接受推送消息的号码
	 * @param data 页面传入的数据
	 * @param oldNumber    原始号码
	 * @param newNumber    更新号码
	 */
	private void updateNotifyPhone(String data, String oldNumber, String newNumber) {
		// newNumber is the text of the new-account field, already accepted as a phone number or an
		// email; the reply comes back as what 4.
		Map<String, String> param = new HashMap<>();
		param.put("data", data);
		param.put("oldphone", oldNumber);
		param.put("newphone", newNumber);

		Map<String, String> url = new HashMap<>();
		url.put("url", "https://push.service.example/cloudservice/updatenotifyphone.html");
		new HttpTask(handler, 4).execute(url, param);
	}

	/**
	 * 显示修改密码layout
	 */
	private void showChangePwdLayout() {
		// Stops the step-one countdown so its ticks no longer update the hidden button; countdown
		// is left at its current value.
		handler.removeMessages(1);
		final Animation enterAnim = AnimationUtils.loadAnimation(this,
				R.anim.anim_right_to_left_in);
		Animation exitAnim = AnimationUtils.loadAnimation(this,
				R.anim.anim_right_to_left_out);
		vfCodeLayout.startAnimation(exitAnim);
		// When the exit animation starts, the step-two layout is shown and animated so both slide
		// together; when it ends, the step-one layout is set to GONE.
		exitAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				changePwdLayout.setVisibility(View.VISIBLE);

				changePwdLayout.startAnimation(enterAnim);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				vfCodeLayout.setVisibility(View.GONE);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}
}
