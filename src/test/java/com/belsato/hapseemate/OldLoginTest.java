package com.belsato.hapseemate;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The older login: its input rules, and sign-in through QQ or Weibo ends cancelled. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OldLoginTest {

    @Test
    public void qqAndWeiboSignInReportCancelled() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.ibtn_qq_login).performClick();
        assertEquals("QQ: " + login.getString(R.string.cancel), ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.ibtn_weibo_login).performClick();
        assertEquals("Weibo: " + login.getString(R.string.cancel), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountAndPasswordRules() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText name = login.findViewById(R.id.et_login_name);
        EditText pwd = login.findViewById(R.id.et_login_pwd);

        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.login_account_empt), ShadowToast.getTextOfLatestToast());

        name.setText("not-an-account");
        pwd.setText("abc12345");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.login_account_rule), ShadowToast.getTextOfLatestToast());

        name.setText("user@mail.example.com");
        pwd.setText("ab");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.login_pwd_rule), ShadowToast.getTextOfLatestToast());
    }
}
