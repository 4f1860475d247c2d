/*
 * Checks LoginAC against the test server. A user is registered before each test. Each test builds
 * the activity, idles the main looper, fills the account and key fields and clicks. Outcomes are
 * read from custom toasts, matched by text and the tv_toast_mesg view. They are also read from
 * whether the activity finishes, from the next started intent, and from values saved in PreferBox.
 */
package com.belsato.hapseemate.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.belsato.hapseemate.R;
import com.belsato.own.box.PreferBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** Login with account and password against the stand-in server, and the form's rules. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerCase {
    private StandInServer.User user;

    @Before
    public void setUp() {
        // This phone and password pass the form's checks, and the tests reuse user.phone and
        // user.pwd as the accepted credentials.
        user = addUser(5, "13800000001", "secret88");
    }

    private LoginAC open() {
        LoginAC login = Robolectric.buildActivity(LoginAC.class).setup().get();
        // Idling runs the work that setup posted to the main looper, so the views are ready before
        // any text is typed.
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /**
     * Both fields are written on every call, so each step replaces the earlier input, and an empty
     * string leaves that field blank.
     */
    private static void type(LoginAC login, String account, String key) {
        ((EditText) login.findViewById(R.id.fmLoginAccount)).setText(account);
        ((EditText) login.findViewById(R.id.fmLoginKey)).setText(key);
    }

    @Test
    public void rightPasswordStoresTokenAndOpensMain() throws Exception {
        LoginAC login = open();
        // A wrong password first shows the invalid toast and keeps the screen open, and the same
        // activity then accepts the correct password.
        type(login, user.phone, "wrong888");
        login.findViewById(R.id.fmLoginSure).performClick();
        String invalid = login.getString(R.string.user_name_or_password_invalid);
        await(() -> ShadowToast.showedCustomToast(invalid, R.id.tv_toast_mesg));
        assertFalse(login.isFinishing());

        type(login, user.phone, user.pwd);
        login.findViewById(R.id.fmLoginSure).performClick();
        await(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainBaseAC.class.getName(), next.getComponent().getClassName());
        // The server sets the user's token on a successful login, and the same value must be saved
        // under "token".
        assertNotNull(user.token);
        assertEquals(user.token, PreferBox.getString("token"));
        assertEquals(user.phone, PreferBox.getString("user_phone"));
    }

    @Test
    public void formRules() {
        LoginAC login = open();
        type(login, user.phone, "");
        // The button stays disabled while either field is empty.
        assertFalse(login.findViewById(R.id.fmLoginSure).isEnabled());
        type(login, "", "secret88");
        assertFalse(login.findViewById(R.id.fmLoginSure).isEnabled());

        type(login, "not-an-account", "secret88");
        // These format checks are asserted right after the click with no await, so they must run
        // before any server call.
        login.findViewById(R.id.fmLoginSure).performClick();
        assertTrue(ShadowToast.showedCustomToast(login.getString(R.string.fm_login_account_warn), R.id.tv_toast_mesg));
        type(login, user.phone, "short");
        login.findViewById(R.id.fmLoginSure).performClick();
        assertTrue(ShadowToast.showedCustomToast(login.getString(R.string.fm_login_key_warn_format), R.id.tv_toast_mesg));
    }

    @Test
    public void googleAndLineSignInEndCancelled() {
        LoginAC login = open();
        login.findViewById(R.id.fmThreeLogin_Google).performClick();
        // Passing RESULT_CANCELED with null data back for the started sign-in intent is treated as
        // a cancelled sign-in. Google shows the generic error string, and LINE shows its own text.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(ShadowToast.showedCustomToast(login.getString(R.string.fm_login_three_account_error), R.id.tv_toast_mesg));
        login.findViewById(R.id.fmThreeLogin_Line).performClick();
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(ShadowToast.showedCustomToast("LINE Login Canceled by user.", R.id.tv_toast_mesg));
        assertFalse(login.isFinishing());
    }
}
