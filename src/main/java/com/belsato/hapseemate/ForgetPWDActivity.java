/*
 * Runs a password reset in two screens inside one activity: the user enters an email or phone,
 * asks for a verification code, submits that code, then types and confirms a new password. Each
 * network step builds parameter maps and runs an HttpTask with the shared handler and a request
 * code (1 account check, 3 code request, 4 code check, 5 password update). The handler dispatches
 * on that code when the response comes back. A passing account check chains into the code request,
 * a passing code check slides the password layout in, and a passing update opens the login screen.
 * The handler also drives a 60-second resend countdown on the get-code button.
 */
package com.belsato.hapseemate;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import org.json.JSONObject;

public class ForgetPWDActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText accountInput;
    private EditText vfCodeInput;
    private Button getVfCodeButton;
    private Button nextButton;
    private LinearLayout getVfCodeLayout;
    private LinearLayout changePwdLayout;
    private Button surePwdButton;
    private RelativeLayout parentLayout;
    private EditText oldPwdInput;
    private EditText newPwdInput;
    private TextView titleView;
    /**
     * Set by requestVfCode and later sent as email_phone with the password update, so that update
     * depends on a code request having run first.
     */
    private String emailOrPhone;
    private String TAG = "ForgetPWDActivity";
    /**
     * Filled from the data field of a code-request response with status "0" and sent back when the
     * code is checked; it stays null until such a response arrives.
     */
    private String sid = null;
    /**
     * Seconds left before the get-code button is enabled again. It is static, so it outlives one
     * instance, which is why onDestroy and the last tick both reset it to 60.
     */
    private static int countdown=60;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        initToolbar();
        initViews();
    }

    private void initViews() {
        accountInput = (EditText)findViewById(R.id.et_account);
        vfCodeInput = (EditText)findViewById(R.id.et_vfcode_in);
        getVfCodeButton = (Button)findViewById(R.id.btn_get_vfcode);
        nextButton = (Button)findViewById(R.id.btn_next);
        getVfCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        getVfCodeLayout = (LinearLayout)findViewById(R.id.ll_get_vfcode);
        changePwdLayout = (LinearLayout)findViewById(R.id.ll_chang_pwd);
        surePwdButton = (Button)findViewById(R.id.btn_sure_pwd);
        surePwdButton.setOnClickListener(this);
        oldPwdInput = (EditText)findViewById(R.id.et_old_pwd);
        newPwdInput = (EditText)findViewById(R.id.et_new_pwd);

        parentLayout = (RelativeLayout)findViewById(R.id.rl_parent);
        parentLayout.setOnClickListener(this);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.forgot_pwd_back);
        titleView.setTextSize(20);
        titleView.setTextColor(getResources().getColor(R.color.black));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {

       // The network check comes before the switch, so even a tap on the background, which only
       // hides the keyboard, shows the offline message and does nothing else.
       if(!SharedPrefs.isNetworkConnected(this)){
            ToastUtil.show(this,getString(R.string.net_work_err));
            return;
        }
        switch (view.getId()){
            case R.id.btn_get_vfcode:
                checkAccount();
                break;
            case R.id.btn_next:

                checkVfCode();
                break;
            case R.id.btn_sure_pwd:
                String pwd1 = oldPwdInput.getText().toString();
                String pwd2 = newPwdInput.getText().toString();

                // The checks run in a set order: new password empty, then confirmation blank after
                // trimming, then the password rule applied to the first field, then equality. For
                // example, "abc123" and "abc124" get past the first three checks only if the rule
                // accepts "abc123", and then stop on the equality check.
                if (TextUtils.isEmpty(pwd1)){
                    ToastUtil.show(this,getString(R.string.forgot_new_pwd_empt));
                    return;
                }else if (pwd2.trim().equals("")) {
                    ToastUtil.show(this,getString(R.string.forgot_confirm_pwd_empt));
                    return;
                }else if(!SharedPrefs.isValidPassword(pwd1)){
                    ToastUtil.show(this,getString(R.string.login_pwd_rule));
                    return;
                }else if (!pwd1.equals(pwd2)) {
                    ToastUtil.show(this,getString(R.string.forgot_pwd_err));
                    return;
                }
                // The saved token is sent as well, and the handler shows separate messages for an
                // expired token and for not being logged in.
                String token = CommonUtil.getPrefValue(this, "token");
                Map<String, String> parmas = new HashMap<String, String>();
                parmas.put("token", token);
                parmas.put("appkey", getPackageName());
                parmas.put("secret", "YOUR_APP_SECRET");
                parmas.put("email_phone", emailOrPhone);
                parmas.put("newp", pwd2);
                parmas.put("oldp", pwd1);
                Map<String, String> header = new HashMap<String, String>();
                header.put("url", "https://www.server.example/user/forgetpwd.html");
                // Request code 5 sends the response to the password-update branch of the handler.
                HttpTask httpTask = new HttpTask(handler, 5);
                httpTask.execute(header, parmas);
                break;
            case R.id.rl_parent:
                // getCurrentFocus returns null when no view has focus, so the keyboard is hidden
                // only when something focused can own it.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                View focus = getCurrentFocus();
                if (focus != null) {
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }
                break;
        }
    }

    /**
     * Checks that the account is present and valid, then that the code is present, and only then
     * posts the code with request code 4. This path uses isValidAccount, while checkAccount tests
     * isEmail or isPhone.
     */
    private void checkVfCode(){
        String vfCode = vfCodeInput.getText().toString();
        String etAccount = accountInput.getText().toString();
        if(TextUtils.isEmpty(etAccount)){
            ToastUtil.show(this,getString(R.string.login_account_empt));
            return;
        }
        if(!SharedPrefs.isValidAccount(etAccount)){
            ToastUtil.show(this,getString(R.string.login_account_rule));
            return;
        }
        if (TextUtils.isEmpty(vfCode)){
            ToastUtil.show(this,getString(R.string.vf_code_input));
        }else{
            Map<String, String> parmas = new HashMap<String, String>();
            parmas.put("appkey", getPackageName());
            parmas.put("secret", "YOUR_APP_SECRET");
            parmas.put("vfcode", vfCode);
            Map<String, String> header1 = new HashMap<String, String>();
            header1.put("url", "https://www.server.example/user/check_vfcode.html");
            Map<String, String> header2 = new HashMap<String, String>();
            // sid travels in a third map, apart from the url header and the form parameters. It is
            // null if no code request has succeeded in this activity.
            header2.put("sid", sid);
            HttpTask httpTask = new HttpTask(handler, 4);
            httpTask.execute(header1, parmas, header2);
        }
    }

    /**
     * Called only from the handler, when the account check returns "-10". It reads the input field
     * again instead of reusing the checked value, so text edited while the check was in flight is
     * what gets sent and stored in emailOrPhone.
     */
    private void requestVfCode(){
        emailOrPhone = accountInput.getText().toString();
        if(emailOrPhone != null){
            //请求验证码
            Map<String, String> parmas = new HashMap<String, String>();
            parmas.put("email_phone", emailOrPhone);
            parmas.put("type", "1");
            parmas.put("lang", DensityUtils.getLanguage(this));
            Map<String, String> header = new HashMap<String, String>();
            header.put("url", "https://www.server.example/user/getvfcode.html");
            HttpTask httpTask = new HttpTask(handler, 3);
            httpTask.execute(header, parmas);
        }
    }

    /**
     * Rejects a blank account or one that is neither an email nor a phone number. Otherwise it
     * starts the resend countdown and posts an account check with request code 1. The code itself
     * is requested only after that check's response.
     */
    private void checkAccount() {
        String etAccount = accountInput.getText().toString();
        if(etAccount.trim().equals("")){
            ToastUtil.show(this,getString(R.string.login_account_empt));
            return;
        }else if(!(SharedPrefs.isEmail(etAccount)||SharedPrefs.isPhone(etAccount))){ //用户名既不是邮箱，也不是手机
            ToastUtil.show(this, getString(R.string.login_account_rule));
            return;
        }
        // The button is disabled and the first tick is queued one second out before the request
        // goes out, so the countdown runs whatever the server answers.
        getVfCodeButton.setEnabled(false);
        Message message=handler.obtainMessage(2);
        handler.sendMessageDelayed(message,1000);
        Map<String, String> header = new HashMap<String, String>();
        Map<String, String> parmas = new HashMap<String, String>();
        parmas.put("email_phone", etAccount);
        header.put("url", "https://www.server.example/user/checkaccount.html");
        HttpTask httpTask = new HttpTask(handler, 1);
        httpTask.execute(header, parmas);
    }

    /**
     * The field initializer runs while the activity is built on the main thread, so this handler
     * is tied to the UI thread and can update views directly. msg.what picks the branch and
     * msg.obj carries the response text, which Gson reads into an ApiResponse<String>.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Object data = msg.obj;
                    JSONObject jsonObject = null;
                    if (data != null) {
                        Gson gson = new Gson();
                        ApiResponse<String> apiResponse = gson.fromJson(data.toString(), new TypeToken<ApiResponse<String>>() {
                        }.getType());
                        String status = apiResponse.getStatus();
                        // Only "-10" moves the flow forward, by asking for the code. The other
                        // listed statuses just show a message, and any other status is left to the
                        // second pass below.
                        if ("-10".equals(status)) {
                            requestVfCode();
                        } else if ("-2".equals(status)) {
                            ToastUtil.show(ForgetPWDActivity.this, getString(R.string.email_or_phone_invalid));
                        } else if ("-3".equals(status)) {
                            ToastUtil.show(ForgetPWDActivity.this, getString(R.string.the_phone_or_email_can_use));
                        } else if ("-4".equals(status)) {
                            ToastUtil.show(ForgetPWDActivity.this, getString(R.string.the_user_has_been_existed));
                        }else if("-5".equals(status)){
                            ToastUtil.show(ForgetPWDActivity.this, getString(R.string.the_email_or_phone_is_invalid));
                        }
                    } else {
                        ToastUtil.show(ForgetPWDActivity.this, getString(R.string.sys_err));
                    }

                    // The same text is parsed again as a JSONObject so that a status outside the
                    // listed set gets a generic message, and a missing status key gets the system
                    // error. Parse failures are only printed.
                    if (data != null) {
                        try {
                            jsonObject = new JSONObject(data.toString());
                            if (jsonObject.has("status")) {
                                String status = jsonObject.getString("status");
                                if (status != null) {
                                    if ("-10".equals(status) || "-2".equals(status) || "-3".equals(status)
                                            || "-4".equals(status) || "-5".equals(status)) {
                                        // handled by the status check above
                                    } else {
                                        ToastUtil.show(ForgetPWDActivity.this, getString(R.string.forgot_invalid));
                                    }
                                } else {
                                    ToastUtil.show(ForgetPWDActivity.this, getString(R.string.sys_err));
                                }
                            } else {
                                ToastUtil.show(ForgetPWDActivity.this, getString(R.string.sys_err));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    // Each tick lowers the count and shows it. Starting from 60, the first tick
                    // shows "59s". After 60 ticks the count is 0, so no new tick is queued, the
                    // button gets its normal label back and is enabled, and the counter goes back
                    // to 60.
                    countdown--;
                    getVfCodeButton.setText(countdown+"s");
                    if(countdown>0){
                        Message message = handler.obtainMessage(2);
                        handler.sendMessageDelayed(message,1000);
                        getVfCodeButton.setEnabled(false);
                    }else{
                        getVfCodeButton.setEnabled(true);
                        getVfCodeButton.setText(getString(R.string.get_vf_code));
                        countdown=60;
                    }
                    break;
                case 3:
                    Object result = msg.obj;
                    if (result != null) {
                        Gson gson = new Gson();
                        ApiResponse<String> ap = gson.fromJson(result.toString(), new TypeToken<ApiResponse<String>>() {
                        }.getType());

                        String resVFCode = ap.getStatus();

                        // On "0" the response's data field is kept as sid for checkVfCode to send
                        // back.
                        if ("0".equals(resVFCode)) {
                            sid = ap.getData();
                            ToastUtil.show(ForgetPWDActivity.this,getString(R.string.vf_send_ok));
                        } else if ("-2".equals(resVFCode)) {
                            ToastUtil.show(ForgetPWDActivity.this,getString(R.string.phone_number_wrong));
                        } else if ("-3".equals(resVFCode)) {
                            ToastUtil.show(ForgetPWDActivity.this,getString(R.string.get_verify_code_too_frequent));
                        } else if ("-4".equals(resVFCode)) {
                            ToastUtil.show(ForgetPWDActivity.this,getString(R.string.email_or_phone_invalid));
                        }
                    } else {
                        ToastUtil.show(ForgetPWDActivity.this, getString(R.string.sys_err));
                    }
                    break;
                case 4:
                    Object data1 = msg.obj;
                    JSONObject jsonObject1;
                    if (data1 != null) {
                        Gson gson = new Gson();
                        ApiResponse<String> apiResponse = gson.fromJson(data1.toString(), new TypeToken<ApiResponse<String>>() {
                        }.getType());

                        String status = apiResponse.getStatus();
                        // "0" is the only status that leads to the password screen.
                        if ("0".equals(status)) {
                            showPwdPage();
                        } else if ("-2".equals(status) || "-3".equals(status)) {
                            ToastUtil.show(ForgetPWDActivity.this, getString(R.string.verification_code_overdue));
                        } else if ("-4".equals(status)) {
                            ToastUtil.show(ForgetPWDActivity.this, getString(R.string.verification_code_error));
                        }
                    } else {
                        ToastUtil.show(ForgetPWDActivity.this, getString(R.string.sys_err));
                    }

                    // The second pass covers statuses the first one leaves out: "-6" and "-7" get
                    // their own messages, the statuses already handled above are skipped, and
                    // anything else gets the system error. Empty or null text also ends in the
                    // system error.
                    if (data1 != null && data1.toString().length() > 0) {
                        try {
                            jsonObject1 = new JSONObject(data1.toString());
                            if (jsonObject1.has("status")) {
                                String status = jsonObject1.getString("status");
                                if (status != null) {
                                    if ("-6".equals(status)) {
                                        ToastUtil.show(ForgetPWDActivity.this, getString(R.string.vf_code_input));
                                    }else if("-7".equals(status)){
                                        ToastUtil.show(ForgetPWDActivity.this, getString(R.string.vf_code_over_time));
                                    } else if ("0".equals(status) || "-2".equals(status)
                                            || "-3".equals(status) || "-4".equals(status)) {
                                        // handled by the status check above
                                    }
                                    else {
                                        ToastUtil.show(ForgetPWDActivity.this, getString(R.string.sys_err));
                                    }
                                } else {
                                    ToastUtil.show(ForgetPWDActivity.this, (String)jsonObject1.get("error"));
                                }
                            } else {
                                ToastUtil.show(ForgetPWDActivity.this, getString(R.string.sys_err));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        ToastUtil.show(ForgetPWDActivity.this, getString(R.string.sys_err));
                    }
                    break;
                case 5:
                    Object data2 = msg.obj;
                    if (data2 != null) {
                        Gson gson = new Gson();
                        ApiResponse<String> apiResponse = gson.fromJson(data2.toString(), new TypeToken<ApiResponse<String>>() {
                        }.getType());

                        String status = apiResponse.getStatus();
                        // Success shows a message, opens the login screen and finishes this
                        // activity. The statuses are checked in two chains, "-2" to "-5" and "-6"
                        // to "-9". Because the two sets do not overlap, at most one message shows.
                        if ("0".equals(status)) {
                            ToastUtil.show(ForgetPWDActivity.this, getString(R.string.pwd_change_succes));
                            startActivity(new Intent(ForgetPWDActivity.this,LoginActivity.class));
                            finish();
                        } else if ("-2".equals(status)) {
                            ToastUtil.show(ForgetPWDActivity.this, getString(R.string.email_or_phone_invalid));
                        } else if ("-3".equals(status)) {
                            ToastUtil.show(ForgetPWDActivity.this, getString(R.string.the_token_overdue_invalid));
                        } else if ("-4".equals(status)) {
                            ToastUtil.show(ForgetPWDActivity.this, getString(R.string.not_login));
                        } else if ("-5".equals(status)) {
                            ToastUtil.show(ForgetPWDActivity.this, getString(R.string.old_pwd_error));
                        }
                        if ("-6".equals(status)) {
                            ToastUtil.show(ForgetPWDActivity.this, getString(R.string.the_new_password_or_the_old_password_is_empty));
                        } else if ("-7".equals(status)) {
                            ToastUtil.show(ForgetPWDActivity.this, getString(R.string.the_length_of_the_password_is_between_6_and_20_chars));
                        } else if ("-8".equals(status)) {
                            ToastUtil.show(ForgetPWDActivity.this, getString(R.string.update_pwd_fail_please_try_again_later));
                        } else if ("-9".equals(status)) {
                            ToastUtil.show(ForgetPWDActivity.this, getString(R.string.update_token_failed));
                        }
                    } else {
                        ToastUtil.show(ForgetPWDActivity.this, getString(R.string.sys_err));
                    }
            }
            // Every branch, including unknown codes, ends here after handling.
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        // Removes pending countdown ticks and queued responses so the handler no longer touches
        // views after the activity is gone. It resets the shared counter so the next instance
        // starts at 60.
        handler.removeCallbacksAndMessages(null);
        countdown = 60;
        super.onDestroy();
    }

    /**
     * Renames the title and slides the code layout out while the password layout slides in. The
     * password layout is shown when the outgoing animation starts, and the code layout is hidden
     * only when it ends, so both are on screen during the slide.
     */
    private void showPwdPage(){
        titleView.setText(R.string.pwd_setting);
        final Animation animOut = AnimationUtils.loadAnimation(this, R.anim.anim_right_to_left_out);
        final Animation animIn = AnimationUtils.loadAnimation(this, R.anim.anim_right_to_left_in);

        // Clearing any running animation first keeps an earlier call's animation from mixing with
        // this one.
        getVfCodeLayout.clearAnimation();
        changePwdLayout.clearAnimation();

        animIn.reset();
        animOut.reset();
        getVfCodeLayout.startAnimation(animOut);

        // startAnimation only schedules the animation for the next draw, so this listener, added
        // afterwards, still gets onAnimationStart.
        animOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                changePwdLayout.setVisibility(View.VISIBLE);
                changePwdLayout.startAnimation(animIn);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                getVfCodeLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
