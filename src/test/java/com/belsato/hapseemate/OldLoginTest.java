/*
 * Exercises the older sign-in pages under Robolectric. Tests that need the network start a
 * StandInServer, point the app at it through the hapseemate.server system property, and clear the
 * property and stop the server in finally; they seed or read the server's users and codes maps
 * while polling the main looper until a toast, a dialog or a started activity appears. The
 * input-rule and social sign-in tests need no server because their toasts appear right on the
 * click.
 */
package com.belsato.hapseemate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.belsato.hapseemate.commutil.CommonUtil;

import server.StandInServer;

/** The older login, registration and forgotten password against the stand-in server; the login's input rules, and QQ or Weibo ending cancelled. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OldLoginTest {

    /**
     * A wrong password must first produce the invalid-credentials toast; the right one must then
     * open MainActivity, store the token the server gave the user under "token" and set
     * CommonUtil.userId to the id as text.
     */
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
            // Polls for up to 500 rounds of 10 ms, about five seconds, idling the main looper each
            // round so callbacks posted from the network reply run.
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

    /**
     * Polls the latest toast the same way, up to about five seconds; the final assertEquals then
     * reports the last toast seen if the expected one never showed.
     */
    private static void waitForToast(String text) throws InterruptedException {
        for (int i = 0; i < 500 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each social button toasts its prefix plus the cancel string right on the click, with no
     * waiting.
     */
    @Test
    public void qqAndWeiboSignInReportCancelled() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.ibtn_qq_login).performClick();
        assertEquals("QQ: " + login.getString(R.string.cancel), ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.ibtn_weibo_login).performClick();
        assertEquals("Weibo: " + login.getString(R.string.cancel), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Checks run in order and synchronously: an empty account fails first, then an account of the
     * wrong form with a valid password, then a valid account with a two-character password.
     */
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

    /**
     * The register link opens RegisterActivity; asking for a code makes the server store one,
     * which the test copies into the form; registering creates the user, and confirming the dialog
     * that follows closes the page, opens MainActivity and stores the new user's token.
     */
    @Test
    public void registerWithTheSentCodeThenLogInOpensMain() throws Exception {
        StandInServer server = new StandInServer().start(0);
        System.setProperty("hapseemate.server", server.base());
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(R.id.tv_mesg2).performClick();
            RegisterActivity page = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
            ((EditText) page.findViewById(R.id.et_login_name)).setText("new@mail.example.com");
            ((EditText) page.findViewById(R.id.et_login_pwd)).setText("abc12345");
            page.findViewById(R.id.btn_get_vfcode).performClick();
            OldShopTest.waitFor(() -> server.codes.containsKey("new@mail.example.com"));
            ((EditText) page.findViewById(R.id.et_vfcode)).setText(server.codes.get("new@mail.example.com"));
            page.findViewById(R.id.btn_reg).performClick();
            OldShopTest.waitFor(() -> server.users.containsKey("new@mail.example.com"));
            // The wait needs both a dialog and its tv_right button, since that button is clicked
            // next.
            OldShopTest.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_right) != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
            OldShopTest.waitFor(page::isFinishing);
            assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
            assertEquals(server.users.get("new@mail.example.com").token, CommonUtil.getValue(page, "token"));
        } finally {
            System.clearProperty("hapseemate.server");
            server.stop();
        }
    }

    /**
     * Resetting happens on one page in steps: once the sent code is checked the title switches to
     * the password step, the new password typed twice is sent, and the server's stored password
     * changes before LoginActivity opens.
     */
    @Test
    public void forgottenPasswordResetWithTheSentCode() throws Exception {
        StandInServer server = new StandInServer().start(0);
        System.setProperty("hapseemate.server", server.base());
        try {
            StandInServer.User user = new StandInServer.User();
            user.email = "me@mail.example.com";
            user.pwd = "abc12345";
            server.users.put(user.email, user);
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(R.id.tv_forget_pwd).performClick();
            ForgetPWDActivity page = Robolectric.buildActivity(ForgetPWDActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
            ((EditText) page.findViewById(R.id.et_account)).setText(user.email);
            page.findViewById(R.id.btn_get_vfcode).performClick();
            waitForToast(page.getString(R.string.vf_send_ok));
            assertEquals(1, ShadowToast.shownToastCount()); // the page asks for one code
            ((EditText) page.findViewById(R.id.et_vfcode_in)).setText(server.codes.get(user.email));
            page.findViewById(R.id.btn_next).performClick();
            TextView title = page.findViewById(R.id.tv_title);
            OldShopTest.waitFor(() -> page.getString(R.string.pwd_setting).equals(title.getText().toString()));
            ((EditText) page.findViewById(R.id.et_old_pwd)).setText("new12345");
            ((EditText) page.findViewById(R.id.et_new_pwd)).setText("new12345");
            page.findViewById(R.id.btn_sure_pwd).performClick();
            OldShopTest.waitFor(page::isFinishing);
            // The server updates the same User object the test put in its map, so the field itself
            // shows the change.
            assertEquals("new12345", user.pwd);
            assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        } finally {
            System.clearProperty("hapseemate.server");
            server.stop();
        }
    }
}
