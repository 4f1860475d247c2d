/*
 * Lets a signed-in user change their password. The activity receives the current password, email
 * and phone through its intent, checks the three fields on screen locally, and then posts a change
 * request through HttpTask. The reply comes back to messageHandler, which parses it as an
 * ApiResponse<String>, shows a toast for its data code and closes the screen only on "0".
 * dispatchTouchEvent, isTouchOutside and hideKeyboard together hide the soft keyboard when the
 * user taps outside the focused text field.
 */
package com.belsato.hapseemate;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belsato.hapseemate.device.ApiResponse;
import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.util.SharedPrefs;
import com.belsato.hapseemate.util.ToastUtil;
import com.belsato.hapseemate.net.HttpTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class PwdChangeActivity extends AppCompatActivity {
    private EditText oldPwdInput;
    private EditText newPwdInput;
    private EditText confirmPwdInput;
    private Button nextButton;
    /**
     * The password the caller passed as the "old_pwd" extra; the typed old password must equal it
     * before any request is sent.
     */
    private String oldPwd;
    private String email;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_change);
        initViews();
        // getStringExtra returns null for an absent extra, and a null oldPwd makes the
        // old-password check fail for every input, because equals(null) is false.
        oldPwd = getIntent().getStringExtra("old_pwd");
        email = getIntent().getStringExtra("email");
        phone = getIntent().getStringExtra("phone");
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        TextView titleView = (TextView)findViewById(R.id.tv_title);
        titleView.setText(R.string.pwd_setting);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        oldPwdInput = (EditText) findViewById(R.id.et_old_pwd);
        newPwdInput = (EditText) findViewById(R.id.et_new_pwd);
        confirmPwdInput = (EditText) findViewById(R.id.et_new_pwd1);
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPwdChange();
            }
        });
    }

    /**
     * Runs the checks in order and stops at the first failure, showing that check's toast: old
     * password matches, new password is not blank, SharedPrefs.isValidPwd accepts it, and the
     * confirmation matches. The request is sent asynchronously only when all four pass, and its
     * result arrives in messageHandler.
     */
    public void submitPwdChange() {
        String oldPwdText = oldPwdInput.getText().toString();
        String newPwdText = newPwdInput.getText().toString();
        String confirmPwdText = confirmPwdInput.getText().toString();
        // 校验原密码
        if (!oldPwdText.equals(oldPwd)) {
            ToastUtil.show(this, getString(R.string.host_setting_old_pwd_err));
            return;
        }
        // 新密码不能为空
        if (newPwdText.trim().equals("")) {
            ToastUtil.show(this, getString(R.string.host_setting_old_pwd_empt));
            return;
        }
        // 校验新密码规则
        if (!SharedPrefs.isValidPwd(newPwdText)) {
            ToastUtil.show(this, getString(R.string.login_pwd_rule));
            return;
        }
        // 校验确认密码
        if (!confirmPwdText.equals(newPwdText)) {
            ToastUtil.show(this, getString(R.string.host_setting_comfirm_err));
            return;
        }
        String token = CommonUtil.readPref(this, "token");
        // 修改密码参数
        Map<String, String> httpParams = new HashMap<>();
        httpParams.put("token", token);
        httpParams.put("appkey", this.getPackageName());
        httpParams.put("secret", "YOUR_APP_SECRET");
        // The phone is sent when it has any non-space character; a blank phone such as "" sends
        // the email instead.
        if (!phone.trim().equals("")) {
            httpParams.put("email_phone", phone);
        } else {
            httpParams.put("email_phone", email);
        }
        httpParams.put("newp", newPwdText);
        httpParams.put("oldp", oldPwdText);
        Map<String, String> pathParams = new HashMap<>();
        pathParams.put("url", "https://www.service.example/user/forgetpwd.html");
        // The 1 passed here is the message code that case 1 of messageHandler handles. The call
        // returns at once.
        new HttpTask(messageHandler, 1).execute(pathParams, httpParams);
    }

    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1: {
                    // A null obj is treated as a failed request and shows the generic system
                    // error.
                    if (msg.obj != null) {
                        Gson gSon = new Gson();
                        ApiResponse<String> response = gSon.fromJson(msg.obj.toString(), new TypeToken<ApiResponse<String>>() {}.getType());
                        String res = response.getData();

                        // Only "0" closes the screen. Each code from "-2" to "-9" shows its own
                        // toast and leaves the form open for another try, and any other value
                        // shows nothing.
                        if ("0".equals(res)) {
                            ToastUtil.show(PwdChangeActivity.this, PwdChangeActivity.this.getString(R.string.host_setting_success));
                            finish();
                        } else {
                            if ("-2".equals(res)) {
                                ToastUtil.show(PwdChangeActivity.this, PwdChangeActivity.this.getString(R.string.email_or_phone_invalid));
                            } else if ("-3".equals(res)) {
                                ToastUtil.show(PwdChangeActivity.this, PwdChangeActivity.this.getString(R.string.the_token_overdue_invalid));
                            } else if ("-4".equals(res)) {
                                ToastUtil.show(PwdChangeActivity.this, PwdChangeActivity.this.getString(R.string.not_login));
                            } else if ("-5".equals(res)) {
                                ToastUtil.show(PwdChangeActivity.this, PwdChangeActivity.this.getString(R.string.old_pwd_error));
                            }
                            if ("-6".equals(res)) {
                                ToastUtil.show(PwdChangeActivity.this, PwdChangeActivity.this.getString(R.string.the_new_password_or_the_old_password_is_empty));
                            } else if ("-7".equals(res)) {
                                ToastUtil.show(PwdChangeActivity.this, PwdChangeActivity.this.getString(R.string.the_length_of_the_password_is_between_6_and_20_chars));
                            } else if ("-8".equals(res)) {
                                ToastUtil.show(PwdChangeActivity.this, PwdChangeActivity.this.getString(R.string.update_pwd_fail_please_try_again_later));
                            } else if ("-9".equals(res)) {
                                ToastUtil.show(PwdChangeActivity.this, PwdChangeActivity.this.getString(R.string.update_token_failed));
                            }
                        }
                    } else {
                        ToastUtil.show(PwdChangeActivity.this, PwdChangeActivity.this.getString(R.string.sys_err));
                    }
                    break;
                }
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The check runs only on ACTION_DOWN, and the event still goes to super so the touched
        // view receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutside(v, ev)) {
                // v is non-null here because isTouchOutside returns false for a null view.
                hideKeyboard(v.getWindowToken());
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its window
     * bounds; any other focus, or none, gives false. Edges count as outside because the
     * comparisons are strict: with left 40 and width 200, right is 240, so a touch at x = 240
     * returns true.
     */
    private boolean isTouchOutside(View v, MotionEvent event) {
        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = {0, 0};

            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();

            if ((event.getX() > left) && (event.getX() < right)
                    && (event.getY() > top) && (event.getY() < bottom)) {
                return false;
            } else {
                return true;
            }
        }

        return false;
    }

    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
