package com.belsato.hapseemate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.belsato.hapseemate.commutil.CommonUtil;

import server.StandInServer;

/** The older login: against the stand-in server, its input rules, and QQ or Weibo ending cancelled. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OldLoginTest {

    @Test
    public void loginAgainstServerOpensMainWithToken() throws Exception {
        StandInServer server = new StandInServer().start(0);
        System.setProperty("hapseemate.server", server.base());
        try {
            StandInServer.User user = new StandInServer.User();
            user.id = 7;
            user.email = "user@mail.example.com";
            user.pwd = "abc12345";
            server.users.put(user.email, user);
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.et_login_name)).setText(user.email);
            ((EditText) login.findViewById(R.id.et_login_pwd)).setText("wrong123");
            login.findViewById(R.id.btn_login).performClick();
            waitForToast(login.getString(R.string.user_name_or_password_invalid));

            ((EditText) login.findViewById(R.id.et_login_pwd)).setText(user.pwd);
            login.findViewById(R.id.btn_login).performClick();
            Intent next = null;
            for (int i = 0; i < 500 && next == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(login).getNextStartedActivity();
            }
            assertNotNull(next);
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(user.token, CommonUtil.getValue(login, "token"));
            assertEquals("7", CommonUtil.userId);
        } finally {
            System.clearProperty("hapseemate.server");
            server.stop();
        }
    }

    private static void waitForToast(String text) throws InterruptedException {
        for (int i = 0; i < 500 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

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
