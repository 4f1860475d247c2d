/*
 * Walks LoginAC through registration, the forgotten-password flow and their error paths, using the
 * server and the await, type, click, typeSentCode and addUser helpers of ServerCase. Each test
 * starts from a freshly built login screen. The flows replace one form with the next inside the
 * activity, so tests wait for the next form's view to exist before typing into it, and setKey ends
 * either flow by entering the new password twice. Success is checked on both sides: the password
 * and token the server holds, and the token the app stores in PreferBox.
 */
package com.belsato.hapseemate.fm.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ac.CountryCodeActivity;
import com.belsato.hapseemate.ac.LoginAC;
import com.belsato.hapseemate.ac.MainBaseAC;
import com.belsato.hapseemate.ac.ServerCase;
import com.belsato.own.box.PreferBox;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** Registration and the forgotten password, with the codes the stand-in server sends. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends ServerCase {
    private LoginAC login;

    @Before
    public void setUp() {
        login = Robolectric.buildActivity(LoginAC.class).setup().get();
        // Lets the login form settle before any test clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setKey(String key) throws Exception {
        // The key form takes the place of the previous one later, so its confirm button is awaited
        // first.
        await(() -> login.findViewById(R.id.fmKeySure) != null);
        type(login, R.id.fmKeyOnce, key);
        type(login, R.id.fmKeyTwice, key);
        click(login, R.id.fmKeySure);
    }

    @Test
    public void registerWithPickedCountryAndSentCodeLogsIn() throws Exception {
        click(login, R.id.fmLoginRegister);
        click(login, R.id.fmRegisterPlace);
        // Tapping the place field starts the country picker; the same intent builds the picker and
        // later routes its result back.
        Intent pick = shadowOf(login).getNextStartedActivity();
        CountryCodeActivity country = Robolectric.buildActivity(CountryCodeActivity.class, pick).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = country.findViewById(R.id.rv);
        // More than one drawn row shows the list has filled; row 0 is the one picked.
        assertTrue(list.getChildCount() > 1);
        View row = list.getChildAt(0);
        String name = ((TextView) row.findViewById(R.id.tv_country_name)).getText().toString();
        row.findViewById(R.id.content).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(country).getResultCode());
        // The picker's result is passed to the login screen by hand, matched to the intent that
        // started it.
        shadowOf(login).receiveResult(pick, Activity.RESULT_OK, shadowOf(country).getResultIntent());
        assertEquals(name, ((TextView) login.findViewById(R.id.fmRegisterPlace)).getText().toString());

        typeSentCode(login, "13900000002");
        ((CheckBox) login.findViewById(R.id.fmRegisterCheck)).setChecked(true);
        click(login, R.id.fmRegisterSure);
        setKey("newpass1");
        // LoginAC finishes once registration has logged the user in; the password and token are
        // then read from the server's user under the phone number.
        await(login::isFinishing);
        assertEquals("newpass1", server.users.get("13900000002").pwd);
        assertEquals(server.users.get("13900000002").token, PreferBox.getString("token"));
        // The last start from the login screen must be the main screen.
        assertEquals(MainBaseAC.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerAfterTurningThePhoneShowsOnlyRegister() {
        // recreate rebuilds the activity as a configuration change would, restoring its fragments.
        ActivityController<LoginAC> turned = Robolectric.buildActivity(LoginAC.class).setup().recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment held in the login container after the rebuild is the one clicked on.
        Fragment top = turned.get().getSupportFragmentManager().findFragmentById(R.id.acLoginLayout);
        top.requireView().findViewById(R.id.fmLoginRegister).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int shown = 0;
        for (Fragment f : turned.get().getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) shown++;
        }
        // Exactly one visible fragment: the register form, with no restored form still showing.
        assertEquals(1, shown);
    }

    @Test
    public void forgottenPasswordIsResetWithCode() throws Exception {
        // User 9 with an old password that the reset has to replace.
        StandInServer.User user = addUser(9, "forgot@mail.example.com", "oldpass1");
        click(login, R.id.fmLoginForget);
        typeSentCode(login, user.email);
        click(login, R.id.fmRegisterSure);
        setKey("newpass2");
        // Polls the user object addUser returned, so it passes once the server changes that same
        // object.
        await(() -> "newpass2".equals(user.pwd));
        // After the reset the login form returns, and the new password is then used to log in.
        await(() -> login.findViewById(R.id.fmLoginSure) != null);

        type(login, R.id.fmLoginAccount, user.email);
        type(login, R.id.fmLoginKey, "newpass2");
        click(login, R.id.fmLoginSure);
        await(login::isFinishing);
        assertEquals(user.token, PreferBox.getString("token"));
    }

    @Test
    public void aReplyAfterLeavingTheFormIsDropped() throws Exception {
        click(login, R.id.fmLoginForget);
        type(login, R.id.fmRegisterAccount, "nobody@mail.example.com");
        // The test holds the server's lock across the code request, the back click and one second
        // of main-thread time, and checks the form is gone before releasing it.
        synchronized (server) { // the server answers the account check once the form is left
            click(login, R.id.fmRegisterTime);
            click(login, R.id.fmRegisterBack);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertNull(login.findViewById(R.id.fmRegisterTime));
        }
        // About a second of sleeps with the main looper run each time, so the late reply gets
        // handled; the login form must still be showing afterwards.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(login.findViewById(R.id.fmLoginSure));
    }

    @Test
    public void accountAndCodeErrors() throws Exception {
        click(login, R.id.fmLoginForget);
        type(login, R.id.fmRegisterAccount, "nobody@mail.example.com");
        // An unknown account in the forgotten-password form ends in the no-account toast, with no
        // code stored on the server.
        click(login, R.id.fmRegisterTime);
        String noAccount = login.getString(R.string.forget_no_account);
        await(() -> ShadowToast.showedCustomToast(noAccount, R.id.tv_toast_mesg));
        assertTrue(server.codes.isEmpty());

        click(login, R.id.fmRegisterBack);
        click(login, R.id.fmLoginRegister);
        // The taken account is added only after the register form is open; asking for its code
        // then opens a confirm dialog with the fm_register_time_hint text.
        addUser(8, "taken@mail.example.com", "oldpass1");
        type(login, R.id.fmRegisterAccount, "taken@mail.example.com");
        click(login, R.id.fmRegisterTime);
        String exists = login.getString(R.string.fm_register_time_hint);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && exists.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dlSureText)).getText().toString()));
        // Its yes button returns to the login form, and still no code was sent.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlSureYes).performClick();
        await(() -> login.findViewById(R.id.fmLoginRegister) != null);
        assertTrue(server.codes.isEmpty());
        click(login, R.id.fmLoginRegister);
        typeSentCode(login, "wrong@mail.example.com");
        // Any code but the one sent: if the server stored 000000 the test types 111111, otherwise
        // it types 000000.
        type(login, R.id.fmRegisterCode, "000000".equals(server.codes.get("wrong@mail.example.com")) ? "111111" : "000000");
        ((CheckBox) login.findViewById(R.id.fmRegisterCheck)).setChecked(true);
        click(login, R.id.fmRegisterSure);
        setKey("newpass3");
        String wrongCode = login.getString(R.string.verification_code_invalid);
        await(() -> ShadowToast.showedCustomToast(wrongCode, R.id.tv_toast_mesg));
        // With the wrong code the account is never created on the server.
        assertFalse(server.users.containsKey("wrong@mail.example.com"));
    }
}
